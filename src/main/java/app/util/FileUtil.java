/*
 * Reads and writes whole files, mostly under the app's external files directory for a given
 * folder, and builds cache file names. Every byte write goes through writeBytes and every byte
 * read goes through readBytes. Both share one read-write lock, so a write shuts out reads and
 * other writes while reads may overlap. The string helpers encode text as UTF-8 and, for one app
 * type, XOR it on write and again on read, so writeStringToDir and readStringFromDir must be
 * called with matching flags. Failures come back as null, an empty string or false rather than as
 * exceptions.
 */
package app.util;

import android.content.Context;

import app.config.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileUtil {
    public static final String TAG = "h";
    /**
     * writeBytes holds the write side and readBytes the read side; the lock lives in this process
     * only, so it orders calls within the app and not calls from other processes.
     */
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Returns fileName on success and an empty string on any exception; isAppend true adds to the
     * end of the file, false replaces its contents.
     */
    public static String writeBytes(String fileName, byte[] data, boolean isAppend) {
        try {
            // The unlock in finally runs on both paths, so a failed open or write still releases
            // the lock.
            lock.writeLock().lock();
            FileOutputStream fos = new FileOutputStream(fileName, isAppend);
            fos.write(data);
            fos.close();
            return fileName;
        } catch (Exception e) {
            return "";
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The target is the external files directory for folderName plus fileName, and the directory
     * is created when absent. A directory that cannot be made gives null, which callers can tell
     * apart from the empty string writeBytes returns on a failed write.
     */
    public static String writeBytesToDir(Context context, String folderName, String fileName, byte[] data, boolean isAppend) {
        String path = context.getExternalFilesDir(folderName).getPath() + "/";
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                Logger.error(TAG, "fail to mk dir:" + path, new Throwable());
                return null;
            }
        }
        return writeBytes(path + fileName, data, isAppend);
    }

    /**
     * Overwrites rather than appends.
     */
    public static String writeBytesToDir(Context context, String folderName, String fileName, byte[] data) {
        return writeBytesToDir(context, folderName, fileName, data, false);
    }

    /**
     * Defaults hideData to true, as the three-argument readStringFromDir does, so the two calls
     * round-trip.
     */
    public static String writeStringToDir(Context context, String folderName, String fileName, String msg) {
        return writeStringToDir(context, folderName, fileName, msg, true);
    }

    /**
     * Always overwrites; hideData is passed on as useDefaultKey.
     */
    public static String writeStringToDir(Context context, String folderName, String fileName, String msg, boolean hideData) {
        return writeStringToDir(context, folderName, fileName, msg, false, hideData);
    }

    public static String writeStringToDir(Context context, String folderName, String fileName, String msg, boolean isAppend, boolean useDefaultKey) {
        // Encodes as UTF-8, the same charset readStringFromDir decodes with.
        byte[] data = msg.getBytes(Charset.forName("UTF-8"));
        // readStringFromDir applies the same XOR, which undoes this one because XOR is its own
        // inverse. Both sides must keep the same key and the same AppConstants.APP_TYPE
        // condition, or stored text reads back garbled.
        if (useDefaultKey && AppConstants.APP_TYPE == 2) {
            // The XOR result is cast to byte, so only the key's low eight bits reach the data.
            for (int i = 0, l = data.length; i < l; i++)
                data[i] = (byte) (data[i] ^ 0x716);
        }
        return writeBytesToDir(context, folderName, fileName, data, isAppend);
    }

    /**
     * Returns the file's whole contents, or null for a null or empty name, a missing file, an
     * empty file or a read exception.
     */
    public static byte[] readBytes(String fileName) {
        if (fileName == null || "".equals(fileName)) {
            return null;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            lock.readLock().lock();
            FileInputStream fis = new FileInputStream(file);
            // available() serves as the size; a zero value skips the read and falls through to the
            // final null.
            int fileSize = fis.available();
            if (fileSize > 0) {
                byte[] data = new byte[fileSize];
                int readSize = fis.read(data);
                fis.close();
                // A short read is logged, but the full-size buffer is still returned, holding
                // zeroes past the bytes actually read.
                if (readSize != fileSize) {
                    Logger.error(TAG, "err to read:" + fileName + " filesize" + fileSize + " readSize" + readSize, new Throwable());
                }
                return data;
            }
            fis.close();
        } catch (Exception e) {
            // read failure falls through to null
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Resolves the same directory path as writeBytesToDir, so a file written there with the same
     * folder and name is found here.
     */
    public static byte[] readBytesFromDir(Context context, String folderName, String fileName) {
        String path = context.getExternalFilesDir(folderName).getPath() + "/";
        return readBytes(path + fileName);
    }

    public static String readStringFromDir(Context context, String folderName, String fileName) {
        return readStringFromDir(context, folderName, fileName, true);
    }

    /**
     * Applies the XOR only under the same condition as writeStringToDir, then decodes UTF-8; null
     * comes back whenever readBytes returns null.
     */
    public static String readStringFromDir(Context context, String folderName, String fileName, boolean hideData) {
        byte[] data = readBytesFromDir(context, folderName, fileName);
        if (data != null) {
            if (hideData && AppConstants.APP_TYPE == 2) {
                for (int i = 0, l = data.length; i < l; i++)
                    data[i] = (byte) (data[i] ^ 0x716);
            }
            return new String(data, Charset.forName("UTF-8"));
        }
        return null;
    }

    /**
     * Builds a name from DataUtil.md5 of the whole key plus the extension of its last path
     * segment: "img/a.png" gives the hash followed by ".png". When that segment has no dot,
     * lastIndexOf returns -1 and substring throws. The catch then returns the hash alone, as
     * happens for "a.b/c" or "photo". A null or empty key gives null.
     */
    public static String hashedName(String key) {
        if (key == null || "".equals(key)) {
            return null;
        }
        try {
            if (key.contains("/")) {
                String tileNameWithFormat = key.substring(key.lastIndexOf("/"));
                return DataUtil.md5(key) + tileNameWithFormat.substring(tileNameWithFormat.lastIndexOf("."));
            } else {
                return DataUtil.md5(key) + key.substring(key.lastIndexOf("."));
            }
        } catch (StringIndexOutOfBoundsException e) {
            return DataUtil.md5(key);
        }
    }

    /**
     * Uses the same path rule as the write and read helpers, without creating the directory or
     * checking that the file exists.
     */
    public static String getFilePath(Context context, String dir, String filename) {
        return context.getExternalFilesDir(dir).getPath() + "/" + filename;
    }

    /**
     * A plain file is deleted directly and a directory recursively with all its files; false when
     * nothing exists at the path.
     */
    public static boolean deleteFile(Context context, String dir, String filename) {
        String path = context.getExternalFilesDir(dir).getPath() + "/" + filename;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            return deleteDir(path, null);
        }
        return false;
    }

    /**
     * Deletes the tree at path and then the directory itself, returning true only when that final
     * delete succeeds. With delExtension null every file goes. Otherwise only files whose text
     * after the last dot equals delExtension are deleted, with no dot given, so "tmp" matches
     * "a.tmp". Files the filter leaves keep the directory non-empty, so its own delete fails with
     * false, and a false from any child stops the walk at once.
     */
    public static boolean deleteDir(String path, String delExtension) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // listFiles gives null on an I/O error; in that case this returns true without deleting
        // the directory.
        if (files == null) {
            return flag;
        }
        for (File file : files) {
            if (file.isFile()) {
                if (delExtension != null) {
                    String filename = file.getName();
                    int index = filename.lastIndexOf(".");
                    // Once index is not negative the upper bound always holds; a name ending in a
                    // dot yields an empty extension.
                    if (index >= 0 && index < filename.length())
                        if (filename.substring(index + 1).equals(delExtension)) {
                            flag = file.delete();
                        }
                } else {
                    flag = file.delete();
                }
                if (!flag)
                    break;
            } else if (file.isDirectory()) {
                flag = deleteDir(file.getAbsolutePath(), delExtension);
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        //Delete the current directory
        return dirFile.delete();
    }

    public static boolean fileExists(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        File file = new File(name);
        return file.exists();
    }

    /**
     * Drops the query string except the first parameter containing "x-oss-process", which is
     * appended straight onto the path.
     */
    public static String cacheKeyFromUrl(String url) {
        String name = url;
        // Trace: "img/a.jpg?t=1" keeps only "img/a.jpg", so the key matches the bare path and
        // hashedName appends ".jpg". A kept parameter is glued on with no separator, and if it
        // holds a slash it becomes the last segment that hashedName takes the extension from.
        if (url.contains("?")) {
            String[] splitStr = url.split("[?]");
            String path = splitStr[0];
            if (splitStr.length > 1) {
                String[] params = splitStr[1].split("&");
                for (String param : params) {
                    if (param.contains("x-oss-process")) {
                        path += param;
                        break;
                    }
                }
            }
            name = path;
        }
        return FileUtil.hashedName(name);
    }
}
