/*
 * Pushes phone notifications to the handring under command 4: an incoming call, off-hook and idle
 * states, text messages, a lattice return, and UTF-8 forms of the call and message alerts. Timed
 * alerts turn the epoch-millisecond time into day of month, hour (0–23) and minute through a
 * Calendar in the default time zone; month and year are not sent. The older call and SMS forms put
 * Strings and their char counts in params. The Utf8 forms encode to UTF-8 byte arrays and send
 * byte counts, so the lengths differ once the text goes beyond ASCII.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.RemindProto;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BTRemind extends BTBase{

    //静态单例
    private static BTRemind mInstance = null;

    public static BTRemind GetInstance() {
        if (mInstance == null) {
            mInstance = new BTRemind(RemindProto.COMMAND);
        }
        return mInstance;
    }

    public BTRemind(int command){
        super(command);
    }

    public void SendPhoneRinging(long time, String name, String number, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.PHONE_RINGING;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // The name must be non-null. It is cut to its first 15 chars, so a 20-char name keeps
        // chars 0 to 14.
        if (name.length() > 15) {
            name = name.substring(0, 15);
        }

        // The number may be null. It is truncated when long and then replaced by an empty string,
        // so a null number gives NumLen 0.
        if (number != null && number.length() > 15) {
            number = number.substring(0, 15);
        }

        if (number == null) {
            number = "";
        }

        Map<String, Object> params = new HashMap<>();
        params.put("Day", day);
        params.put("Hour", hour);
        params.put("Minute", min);
        params.put("NumText", number);
        params.put("NameText", name);
        // Both lengths are char counts of the Strings, not byte counts; turning the strings into
        // bytes is left to Request.
        params.put("NumLen", number.length());
        params.put("NameLen", name.length());

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    /**
     * Sends key 2 with no params. It differs from SendPhoneIdle (key 3) only in the key.
     */
    public void SendPhoneOffhook(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.PHONE_OFFHOOK;


        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendPhoneIdle(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.PHONE_IDLE;


        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSMS(long time, String titleName, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.SMS_REMIND;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        Map<String, Object> params = new HashMap<>();
        params.put("Day", day);
        params.put("Hour", hour);
        params.put("Minute", min);
        // Len counts chars. The whole titleName is sent without truncation, and it must be
        // non-null.
        params.put("Len", titleName.length());
        params.put("Content", titleName);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendReturnLattice(int result, int type, String playload, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.RETURN_LATTICE;

        Map<String, Object> params = new HashMap<>();
        params.put("Type", type);
        // The result argument is what goes out under "Length"; type and playload keep their own
        // names.
        params.put("Length", result);
        params.put("Content", playload.getBytes(Charset.forName("UTF-8")));

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendPhoneRingingUtf8(long time, String name, String number, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.PHONE_RINGING_UTF8;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        if (name.length() > 15) {
            name = name.substring(0, 15);
        }


        // Here null is replaced first, so the length check below always sees a String.
        if (number == null) {
            number = "";
        }
        if (number != null && number.length() > 15) {
            number = number.substring(0, 15);
        }
        // The lengths sent below are UTF-8 byte counts taken after the 15-char cut, so they can
        // exceed 15: 15 chars that each take three bytes give a length of 45.
        byte[] numText = number.getBytes(Charset.forName("UTF-8"));
        byte[] nameText = name.getBytes(Charset.forName("UTF-8"));

        Map<String, Object> params = new HashMap<>();
        params.put("Day", day);
        params.put("Hour", hour);
        params.put("Minute", min);
        params.put("NumText", numText);
        params.put("NameText", nameText);
        params.put("NumLen", numText.length);
        params.put("NameLen", nameText.length);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSMSUtf8(long time, String title, String content, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = RemindProto.KEYS.SMS_REMIND_UTF8;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // Neither title nor content is truncated, and both must be non-null. TitleLen and
        // ContentLen are byte counts: a 4-char ASCII title gives 4, but 4 three-byte chars give
        // 12.
        byte[] titleText = title.getBytes(Charset.forName("UTF-8"));
        byte[] contentText = content.getBytes(Charset.forName("UTF-8"));

        Map<String, Object> params = new HashMap<>();
        params.put("Day", day);
        params.put("Hour", hour);
        params.put("Minute", min);
        params.put("TitleLen", titleText.length);
        params.put("TitleText", titleText);
        params.put("ContentLen", contentText.length);
        params.put("ContentText", contentText);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }
    
}
