/*
 * Builds a notification that shows the app name and a message, plays the bundled ringtone raw
 * resource repeatedly, and opens the app's launch activity when tapped. createNotificationBuilder
 * supplies the builder; on Android O and later it first creates a dedicated channel that carries
 * the same sound.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.ixtetec.device.R;

public class NotificationHelper {
    /**
     * Stays -1 until a caller assigns a drawable id; every notification uses whatever value is
     * here when it is built.
     */
    public static int smallIcon = -1;

    public static android.app.Notification buildNotification(Context context, int msgId) {
        String msg = ResourceUtil.getString2(msgId);
        return buildNotification(context, msg);
    }

    public static android.app.Notification buildNotification(Context context, String msg) {
        Notification.Builder builder = createNotificationBuilder(context);
        builder.setSmallIcon(smallIcon)
                .setContentTitle(AppInfo.getAppName(context))
                .setContentText(msg)
                .setWhen(DateUtils.getCurrentTime())
                .setShowWhen(true)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone));
        Notification notification = builder.build();
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
        // notification window is opened. On Android O and later the channel's sound is what plays,
        // so the sound set here matters on older versions.
        notification.flags |= Notification.FLAG_INSISTENT;
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone);
        // Request code 0 with flags 0 targets the package's launch intent; repeated calls with an
        // equal intent get the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()), 0);
        notification.contentIntent = pendingIntent;
        return notification;
    }

    public static Notification.Builder createNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel's sound is fixed once the channel exists, so the lookup creates it only
            // the first time, and a different sound set below does not reach devices that already
            // have this channel id.
            String channelId = context.getPackageName() + "ringtone";
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, "FindPhoneNotify", NotificationManager.IMPORTANCE_DEFAULT);
                Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone);
                notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            return new Notification.Builder(context.getApplicationContext(), channelId);
        } else {
            return new Notification.Builder(context.getApplicationContext());
        }
    }
}
