/*
 * Stateless text helpers for hashing, JSON decoding, binary-string conversion and path handling;
 * each method stands alone, except that getByte builds on binaryToDecimal.
 */
package com.ixtetec.framework.utils;

import android.support.annotation.NonNull;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StringUtil {
    @NonNull
    public static String MD5(String key) {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = key.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte widens with sign extension, so the mask keeps only the high nibble
                // after the shift: byte 0xA5 gives 'a' and then '5'.
                str[k++] = digits[byte0 >>> 4 & 0xf];
                str[k++] = digits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only for a String that is not empty, "null" or "NULL". Any other type, numbers
     * included, gives false, while mixed case such as "Null" passes.
     */
    public static boolean isValid(Object value) {
        return value instanceof String && !"".equals(value) && !"null".equals(value) && !"NULL".equals(value);
    }

    @SuppressWarnings("rawtypes")
    public static Object jsonDecode(Object json) {
        Object result = null;
        if (json instanceof String) {
            JSONTokener tokener = new JSONTokener((String) json);
            try {
                json = tokener.nextValue();
            } catch (JSONException ignored) {
            }
        }
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            result = new HashMap(jsonObject.length());
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = jsonObject.opt(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = jsonDecode(value);
                }
                if (value == null) continue;
                @SuppressWarnings({"unchecked"})
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                map.put(key, value);
            }
        } else if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            result = new ArrayList(jsonArray.length());
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                Object value = jsonArray.opt(i);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = jsonDecode(value);
                }
                if (value == null) continue;
                @SuppressWarnings({"unchecked"})
                ArrayList<Object> list = (ArrayList<Object>) result;
                list.add(value);
            }
        }

        return result;
    }

    public static String decimalToBinary(int value) {
        // Negative values keep a minus sign: 5 gives "101" and -5 gives "-101".
        BigInteger big = new BigInteger(String.valueOf(value));
        return big.toString(2);
    }

    public static int binaryToDecimal(String value) {
        // Converts through a decimal string, so a value outside int range throws
        // NumberFormatException; "101" gives 5.
        BigInteger big = new BigInteger(value, 2);
        return Integer.parseInt(big.toString());
    }

    /**
     * Packs the flags into bits with the first element as the lowest bit: {true, false, true}
     * builds "101" and gives 5. Only results up to 127 fit; a set eighth flag yields 128 or more,
     * which Byte.parseByte rejects with NumberFormatException. Null or empty input gives 0.
     */
    public static byte getByte(boolean[] bools) {
        if (bools != null && bools.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (boolean bool : bools) {
                if (bool)
                    builder.insert(0, 1);
                else
                    builder.insert(0, 0);
            }
            return Byte.parseByte("" + binaryToDecimal("" + builder.toString()));
        }
        return 0;
    }

    /**
     * Keeps the text after the last slash: "a/b.txt" gives "b.txt", and "a/" gives the empty
     * string.
     */
    public static String getFilename(String name) {
        if (name == null) return null;
        int index = name.lastIndexOf("/");
        if (index != -1)
            name = name.substring(index + 1);
        return name;
    }

    /**
     * True for an http:// or https:// address, in any letter case; null and local paths give
     * false.
     */
    public static boolean isNetUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Returns the text after the last "." of the file name, or null when the name has none. A dot
     * in a folder name does not count: "a.b/c" gives null.
     */
    public static String getFilenameExtension(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        // "a.tar.gz" gives "gz", and a name ending in a dot gives the empty string.
        if (dot == -1 || path.indexOf('/', dot) != -1) return null;
        return path.substring(dot + 1);
    }

    /**
     * Splits at each occurrence of the delimiter, keeping empty parts: "a//b" with "/" gives
     * {"a", "", "b"}. Null text gives an empty array, and an empty or null delimiter gives the
     * whole text as the only part.
     */
    public static String[] delimitedListToStringArray(String str, String delimiter) {
        if (str == null) return new String[0];
        if (delimiter == null || delimiter.isEmpty()) return new String[]{str};
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        // The search resumes after the whole delimiter, so multi-character delimiters work, and a
        // trailing delimiter adds a final empty part: "a/" gives {"a", ""}.
        while ((index = str.indexOf(delimiter, start)) != -1) {
            parts.add(str.substring(start, index));
            start = index + delimiter.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }
}
