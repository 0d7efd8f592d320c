/*
 * Wraps Android file storage for the app: byte and string writes and reads under per-app external
 * directories, copying bundled assets out to disk, sizing, copying and deleting directory trees,
 * hashing files, and building VIEW intents that open a file by MIME type. Most Context-taking
 * methods resolve a directory name through getExternalFilesDir and then delegate to the path-based
 * readFile and writeToFile, which are the only methods that take the shared FILE_LOCK. String data
 * is encoded as UTF-8. When the secret flag is set and AppEnv.APP_TYPE equals 2, it also gets a
 * byte-wise XOR with KEY, which the matching read undoes. Failures are mostly logged and reported
 * as null, "", false or 0 rather than thrown.
 */
package com.ixtetec.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ixtetec.framework.constants.AppEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * [文件IO管理类，底层管理类]
 */
public class FileUtil {

    public static final String LOG = FileUtil.class.getSimpleName();
    private static final String TAG = FileUtil.class.getSimpleName();

    // 缓存目录
    public static final String CACHE_DIR = "td_cache";
    // 网络目录
    public static final String NETWORK_DIR = "td_network";
    // 内置分包目录
    public static final String ASSETS_DIR = "td_assets";
    // 临时目录
    public static final String TEMP_DIR = "td_temp";
    // 下载目录
    public static final String DOWNLOAD_FIX = "td_tdfdt";

    // 文件读写锁
    public static final ReentrantReadWriteLock FILE_LOCK = new ReentrantReadWriteLock();

    /**
     * XOR mask for the secret string format. Because `bytes[i] ^= KEY` narrows back to byte, only
     * the low eight bits of KEY change the data. Applying the same XOR twice restores the original
     * bytes, so a secret write and a secret read cancel out.
     */
    private static final int KEY = 1814;

    /**
     * [写文件基础方法]
     *
     * @param dirName  [description]
     * @param contents [description]
     * @param append   [description]
     * @return [description]
     */
    public static String writeToFile(String dirName, byte[] contents, boolean append) {
        // Returns the full path on success and "" on any exception, while the Context overloads
        // return null when the directory cannot be created, so callers see two different failure
        // values. The write lock excludes readFile's read lock and other writers in this class. It
        // is reentrant, so a caller already holding it may call in again.
        try {
            FILE_LOCK.writeLock().lock();
            // append=false truncates an existing file and append=true adds to its end. The parent
            // directory must already exist, otherwise FileOutputStream throws and the method
            // returns "".
            FileOutputStream fos = new FileOutputStream(dirName, append);
            fos.write(contents);
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "fail to write:" + dirName, e);
            return "";
        } finally {
            FILE_LOCK.writeLock().unlock();
        }
        return dirName;
    }

    /**
     * [写文件基础方法]
     *
     * @param context
     * @param dirName  [description]
     * @param fileName [description]
     * @param contents [description]
     * @param append   [description]
     * @return [description]
     */
    public static String writeToFile(Context context, String dirName, String fileName, byte[] contents, boolean append) {
        // dirName is reused to hold the resolved absolute directory with a trailing slash, so
        // "td_cache" becomes the app's external files directory for td_cache plus "/".
        // getExternalFilesDir can return null when external storage is unavailable, and then
        // getPath() throws NullPointerException here.
        dirName = context.getExternalFilesDir(dirName).getPath() + "/";
        File dir = new File(dirName);
        // Only this one directory is created. A fileName containing subfolders, such as "a/b.txt",
        // needs those subfolders to exist already, which writeAssetsFileToDir arranges before
        // calling in.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogUtil.e(TAG, "fail to mk dir:" + dirName, new Throwable());
                return null;
            }
        }
        return writeToFile(dirName + fileName, contents, append);
    }

    /**
     * [写文件字节数据]
     *
     * @param context
     * @param dirName  [description]
     * @param fileName [description]
     * @param bytes    [description]
     * @return [description]
     */
    public static String writeToFile(Context context, String dirName, String fileName, byte[] bytes) {
        // The byte overload always overwrites, because append is fixed to false.
        return writeToFile(context, dirName, fileName, bytes, false);
    }

    /**
     * [写文件]
     *
     * @param context  [description]
     * @param dirName  [description]
     * @param fileName [description]
     * @param content  [description]
     * @return [description]
     */
    public static String writeToFile(Context context, String dirName, String fileName, String content) {
        // The true passed here fills the secret parameter, not append. Plain string writes are
        // therefore XOR-scrambled when AppEnv.APP_TYPE equals 2, and they always overwrite the
        // file.
        return writeToFile(context, dirName, fileName, content, true);
    }

    /**
     * 加密保存数据
     *
     * @param context  [description]
     * @param dirName  [description]
     * @param fileName [description]
     * @param content  [description]
     * @param secret   是否加密
     * @return [description]
     */
    public static String writeToFile(Context context, String dirName, String fileName, String content, boolean secret) {
        // Fixes append to false and forwards secret unchanged.
        return writeToFile(context, dirName, fileName, content, false, secret);
    }

    /**
     * 加密保存数据
     *
     * @param context
     * @param dirName
     * @param fileName
     * @param content
     * @param append
     * @param secret   是否加密
     * @return
     */
    public static String writeToFile(Context context, String dirName, String fileName, String content, boolean append, boolean secret) {
        // getBytes produces a fresh array, so the in-place XOR below never alters anything the
        // caller holds.
        byte[] bytes = content.getBytes(Charset.forName("UTF-8"));
        // Scrambling happens only when secret is true and AppEnv.APP_TYPE equals 2; otherwise
        // plain UTF-8 bytes are written. To get the text back, call readFileToString with the same
        // flag under the same APP_TYPE.
        if (secret && AppEnv.APP_TYPE == AppEnv.PRODUCT) {
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                bytes[i] ^= KEY;
            }
        }
        return writeToFile(context, dirName, fileName, bytes, append);
    }

    /**
     * [写一个asset目录文件到应用目录文件]
     *
     * @param assetPath [description]
     * @return [description]
     */
    public static String writeAssetsFileToDir(Context context, String assetPath) {
        // Copies one asset, or a whole asset folder recursively, into ASSETS_DIR under the
        // external files directory, keeping the relative path. AssetManager.list returns child
        // names for a folder and an empty array for a file, which is how the branches below tell
        // them apart. path stays null only if list threw.
        String[] path = null;
        try {
            path = context.getAssets().list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (path == null) {
            return "";
        } else if (path.length > 0) {
            for (String fileName : path) {
                writeAssetsFileToDir(context, assetPath + File.separator + fileName);
            }
            return getAbsolutePath(context, ASSETS_DIR, assetPath);
        } else {
            // File case. An existing target is returned as it is without comparing contents, so
            // once a file exists there, changed asset contents are not copied again.
            StringBuilder sb = new StringBuilder(context.getExternalFilesDir(ASSETS_DIR).getPath() + "/" + assetPath);

            File f = new File(sb.toString());
            if (f.exists()) {
                return sb.toString();
            }

            // If the asset cannot be opened or is empty, readAssetsFile returns null, so this
            // returns "".
            byte[] bytes = readAssetsFile(context, assetPath);
            if (null == bytes) {
                return "";
            }
            // Creates each parent folder of a nested asset, because writeToFile only creates the
            // ASSETS_DIR root. For "web/js/app.js" it ensures td_assets/web/ and then
            // td_assets/web/js/, stopping before the last segment, which is the file itself.
            String[] dirs = StringUtil.delimitedListToStringArray(assetPath, "/");
            if (dirs.length > 1) {
                sb = new StringBuilder(context.getExternalFilesDir(ASSETS_DIR).getPath() + "/");
                for (int i = 0; i < dirs.length - 1; i++) {
                    sb.append(dirs[i]).append("/");
                    File dir = new File(sb.toString());
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            LogUtil.e(TAG, "fail to mk dir:" + sb, new Throwable());
                            return "";
                        }
                    }
                }
            }

            // assetPath doubles as the file name relative to ASSETS_DIR and the byte overload
            // overwrites. The result is the written path, or "" if the write failed.
            return writeToFile(context, ASSETS_DIR, assetPath, bytes);
        }
    }

    /**
     * [生成位图文件]
     *
     * @param dirName  [description]
     * @param fileName [description]
     * @param bitmap   [description]
     * @return [description]
     */
    public static String writeBitmapToFile(Context context, String dirName, String fileName, Bitmap bitmap) {
        // The whole bitmap is encoded in memory as JPEG at quality 100 before writing, so any
        // transparency is dropped and the file is always overwritten.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();
        return writeToFile(context, dirName, fileName, bitmapdata);
    }

    /**
     * [读取文件基础方法]
     *
     * @param dirName  [description]
     * @return [description]
     */
    public static byte[] readFile(String dirName) {
        // Null, empty and missing paths return null before the lock is taken, so those cases never
        // wait on a writer.
        if (dirName == null || "".equals(dirName)) {
            return null;
        }
        File file = new File(dirName);
        if (!file.exists()) {
            return null;
        }
        try {
            FILE_LOCK.readLock().lock();
            FileInputStream fin = new FileInputStream(dirName);
            // available() on a freshly opened FileInputStream is used as the file size, so a
            // zero-length file returns null just like a missing one.
            int read_len = fin.available();
            if (read_len <= 0) {
                fin.close();
                return null;
            }
            byte[] buffer = new byte[read_len];
            // Only one read is issued. If it returns fewer bytes than expected, the mismatch is
            // only logged and the buffer is still returned, with its unread tail left as zero
            // bytes.
            int real_size = fin.read(buffer);
            fin.close();
            if (real_size != read_len) {
                LogUtil.e(TAG, "err to read:" + dirName + " filesize" + read_len + " readSize" + real_size, new Throwable());
            }
            return buffer;
        } catch (Exception e) {
            Log.d(TAG, "fail to read:" + dirName, e);
        } finally {
            FILE_LOCK.readLock().unlock();
        }
        return null;
    }

    /**
     * [读取文件基础方法]
     * @param context
     * @param dirName
     * @param fileName
     * @return
     */
    public static byte[] readFile(Context context, String dirName, String fileName) {
        // Resolves the name through getExternalFilesDir exactly as the matching writeToFile
        // overload does, so the same dirName and fileName pair reads back what was written.
        dirName = context.getExternalFilesDir(dirName).getPath() + "/";
        return readFile(dirName + fileName);
    }

    /**
     * [读取文件数据]
     *
     * @param context  [description]
     * @param dirName  [description]
     * @param fileName [description]
     * @return [description]
     */
    public static String readFileToString(Context context, String dirName, String fileName) {
        // Defaults secret to true, matching the four-argument string writeToFile, so text stored
        // and read with defaults round-trips.
        return readFileToString(context, dirName, fileName, true);
    }

    /**
     * [读取文件数据]
     *
     * @param context  [description]
     * @param dirName  [description]
     * @param fileName [description]
     * @param secret   是否解密
     * @return [description]
     */
    public static String readFileToString(Context context, String dirName, String fileName, boolean secret) {
        byte[] bytes = readFile(context, dirName, fileName);
        if (bytes != null) {
            // XOR with the same KEY reverses the scrambling done on write. It runs on the array
            // readFile just created, so no shared data is touched.
            if(secret && AppEnv.APP_TYPE == AppEnv.PRODUCT){
                int len = bytes.length;
                for(int i = 0;i < len;i ++){
                    bytes[i] ^= KEY;
                }
            }
            return new String(bytes, Charset.forName("UTF-8"));
        } else {
            return null;
        }
    }

    /**
     * [读取asset文件]
     *
     * @param context   [description]
     * @param assetPath [description]
     * @return [description]
     */
    public static byte[] readAssetsFile(Context context, String assetPath) {
        // Uses the same size-then-single-read pattern as readFile: available() gives the length,
        // an empty or unopenable asset yields null, and a short read is only logged. No lock is
        // taken here.
        try {
            InputStream is = context.getAssets().open(assetPath);
            int read_len = is.available();
            if (read_len <= 0) {
                is.close();
                return null;
            }
            byte[] buffer = new byte[read_len];
            int real_size = is.read(buffer);
            is.close();
            if (real_size != read_len) {
                LogUtil.e(TAG, "err to read:" + assetPath + " filesize" + read_len + " readSize" + real_size, new Throwable());
            }
            return buffer;
        } catch (Exception e) {
            Log.d(TAG, "fail to read:" + assetPath, e);
            return null;
        }
    }

    /**
     * [读取资产目录文件数据]
     *
     * @param context   [description]
     * @param assetPath [description]
     * @return [description]
     */
    public static String readAssetsFileToString(Context context, String assetPath) {
        // Returns null when the asset is missing or empty; otherwise it decodes the bytes as UTF-8
        // with no XOR step.
        byte[] bytes = readAssetsFile(context, assetPath);
        if (bytes != null) {
            return new String(bytes, Charset.forName("UTF-8"));
        } else {
            return null;
        }
    }

    /**
     * [/分割获取文件名]
     *
     * @param url [description]
     * @return [description]
     */
    public static String getCacheCode(String url) {
        if (null == url || "".equals(url)) {
            return null;
        }
        try {
            if (url.contains("/")) {
                String temp = url.substring(url.lastIndexOf("/"));
                return StringUtil.MD5(url) + temp.substring(temp.lastIndexOf("."));
            } else {
                // Without a slash the extension comes from the whole string, e.g. "a.b.png" gives
                // ".png".
                return StringUtil.MD5(url) + url.substring(url.lastIndexOf("."));
            }
        } catch (java.lang.StringIndexOutOfBoundsException e) {
            return StringUtil.MD5(url);
        }
    }

    /**
     * [返回文件绝对路径]
     *
     * @param dir  [description]
     * @param url  [description]
     * @return [description]
     */
    public static String getAbsolutePath(Context context, String dir, String url) {
        // Only joins strings; nothing is created or checked, so the returned path may not exist.
        return context.getExternalFilesDir(dir).getPath() + "/" + url;
    }

    /**
     * [移除目录]
     *
     * @param dirName [description]
     * @return [description]
     */
    public static boolean removeDirectory(Context context, String dirName) {
        // A null type removes every file and subfolder and then the folder itself.
        return removeDirectory(context.getExternalFilesDir(dirName).getPath() + "/", null);
    }

    /**
     * [移除指定目录和类型的文件、可以多层目录]
     *
     * @param dir  [description]
     * @param type [description]
     * @return [description]
     */
    public static boolean removeDirectory(Context context, String dir, final String type) {
        // type is compared with the text after the last dot of each file name, without the dot, so
        // pass "log" rather than ".log".
        return removeDirectory(context.getExternalFilesDir(dir).getPath() + "/", type);
    }

    /**
     * [统计目录下的文件大小]
     *
     * @param dirName [description]
     * @return [description]
     */
    public static long getDirectoryDataSize(Context context, String dirName) {
        // Adds up the bytes of every file under the folder, recursing into subfolders; a missing
        // folder gives 0.
        return getDirectorySize(context.getExternalFilesDir(dirName).getPath() + "/", null);
    }

    /**
     * [统计目录下特定格式的文件大小]
     *
     * @param dir
     * @param type
     * @return
     */
    public static long getDirectoryDataSize(Context context, String dir, final String type) {
        return getDirectorySize(context.getExternalFilesDir(dir).getPath() + "/", type);
    }

    /**
     * [删除指定的文件]
     *
     * @param dir
     * @param fileName
     * @return
     */
    public static boolean removeFile(Context context, String dir, String fileName) {
        // A plain file is deleted directly and a directory is removed with all its contents
        // through removeDirectory. Anything else, including a missing path, gives false.
        String filePath = context.getExternalFilesDir(dir).getPath() + "/" + fileName;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            return removeDirectory(filePath, null);
        } else {
            return false;
        }
    }

    /**
     * [统计文件大小]
     *
     * @param filePath [description]
     * @param type     [description]
     * @return [description]
     */
    public static long getDirectorySize(String filePath, String type) {
        // File normalises a trailing separator away, so adding one does not change which directory
        // is listed.
        if (!filePath.endsWith(File.separator)) {
            filePath += File.separator;
        }
        long size = 0;
        File dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            // listFiles returns null when the directory cannot be listed, and that case counts as
            // 0.
            File[] files = dir.listFiles();
            if (files == null) {
                return size;
            }
            for (File f : files) {
                if (f.isFile()) {
                    // With a type, only files whose text after the last dot equals it exactly,
                    // case-sensitively, are counted. Type "gz" matches "a.tar.gz", but type
                    // "tar.gz" matches nothing, and files without a dot are skipped. Subfolders
                    // are always descended regardless of type.
                    if (type != null) {
                        String name = f.getName();
                        int index = name.lastIndexOf(".");
                        if (index >= 0 && index < name.length()) {
                            if (name.substring(index + 1).equals(type)) {
                                size += f.length();
                            }
                        }
                    } else {
                        size += f.length();
                    }
                } else if (f.isDirectory()) {
                    size += getDirectorySize(f.getAbsolutePath(), type);
                }
            }
            return size;
        } else {
            return size;
        }
    }

    /**
     * [移除目录]
     *
     * @param filePath
     * @param type
     * @return
     */
    public static boolean removeDirectory(String filePath, final String type) {
        if (!filePath.endsWith(File.separator)) {
            filePath += File.separator;
        }
        // flag holds the latest delete result. The first failure stops the loop, leaving the rest
        // of the tree as it is, and false is returned.
        boolean flag = true;
        File dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (File f : files) {
                // With a type, non-matching files stay in place and leave flag unchanged.
                if (f.isFile()) {
                    if (type != null) {
                        String name = f.getName();
                        int index = name.lastIndexOf(".");
                        if (index >= 0 && index < name.length()) {
                            if (name.substring(index + 1).equals(type)) {
                                flag = f.delete();
                            }
                        }
                    } else {
                        flag = f.delete();
                    }
                    if (!flag) {
                        break;
                    }
                } else if (f.isDirectory()) {
                    // Subfolders are handled recursively with the same type, and each one is
                    // deleted only if it ends up empty.
                    flag = removeDirectory(f.getAbsolutePath(), type);
                    if (!flag) {
                        break;
                    }
                }
            }
            // Returns true only when the folder itself is deleted, which File.delete does only for
            // an empty directory. A type-filtered call that leaves other files behind therefore
            // reports false even though the matching files were removed.
            if (flag && dir.delete()) {
                return true;
            }
            return false;
        } else {
            // A missing path or a plain file gives false.
            return false;
        }
    }

    /**
     * 计算目录下各直接子文件的大小之和.
     *
     * @param file
     * @return
     */
    public static long getFileSizes(File file) {
        // Sums direct children only. A child directory makes FileInputStream throw, and that
        // exception is caught per child, so subfolders add nothing.
        long size = 0;
        File flist[] = file.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            try {
                size = size + getFileSize(flist[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * [获取文件大小]
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        FileInputStream ins = null;
        // A missing file counts as 0. Otherwise available() on a fresh stream is taken as the
        // length, and since it is an int this reading cannot exceed Integer.MAX_VALUE.
        if (file.exists()) {
            ins = new FileInputStream(file);
            size = ins.available();
            ins.close();
        }
        return size;
    }

    /**
     * [格式化文件大小]
     *
     * @param size [description]
     * @return [description]
     */
    public static String formatFileSize(long size) {
        // Units step by 1024 with two fixed decimals: 1536 gives 1536/1024 = 1.5, printed "1.50K",
        // and 3 * 1048576 gives "3.00M". The "#.00" pattern prints no leading zero, so 0 becomes
        // ".00B", and negative sizes fall into the "B" branch.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 清理缓存APK
     */
    @SuppressWarnings("unused")
    public static void removeCacheApk(Context context) {
        // Deletes only the direct children of CACHE_DIR whose path ends exactly in ".apk",
        // case-sensitively. Subfolders are not searched, and delete failures are ignored.
        String dir = context.getExternalFilesDir(CACHE_DIR).getPath() + "/";
        File[] files = new File(dir).listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            String tmp = files[i].getAbsolutePath();
            if (".apk".equals(tmp.substring(tmp.length() - 4))) {
                files[i].delete();
            }
        }
    }

    /**
     * 检查文件是否存在
     *
     * @return
     */
    public static boolean isExist(String strFile)
    {
        // Null or empty paths are reported as missing without touching the file system.
        if (strFile == null || strFile.isEmpty())
            return false;

        File file = new File(strFile);
    	return file.exists();
    }

    /**
     * 文件Copy
     *
     * @param strFileSrc
     * @param strFileDest
     * @return
     */
    public static boolean copyFile(String strFileSrc, String strFileDest)
    {
    	try {
            // The source must exist, be a regular file and be readable. Each failed check returns
            // false before the destination is opened.
            File f = new File(strFileSrc);

            if (!f.exists()) {
                return false;
            }

            if (!f.isFile()) {
                return false;
            }
            if (!f.canRead()) {
                return false;
            }

            FileInputStream fis = new FileInputStream(strFileSrc);
            // The destination is created or truncated, and its parent folder must already exist.
            // Any exception during the copy returns false.
            FileOutputStream fos = new FileOutputStream(strFileDest);
            byte[] buffer = new byte[1024];
            int byteRead = 0;

            // Copies in 1 KB chunks and writes only the byteRead bytes of each read, so the last
            // partial chunk is not padded.
            while ((byteRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, byteRead);
            }

            fis.close();
            fos.flush();
            fos.close();
            return true;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }


    /**
     * 文件夹Copy
     *
     * @param oldPath 源文件夹
     * @param newPath 目标文件夹
     */
    public boolean copyFolder(String oldPath, String newPath) {
    	try {
            // This is an instance method, unlike the other helpers here. The destination folder is
            // created first, including missing parents, and false is returned if that fails.
            File CurFile = new File(newPath);
            if (!CurFile.exists()) {
                if (!CurFile.mkdirs())
                    return false;
            }

            // 源文件夹
            File srcFolder = new File(oldPath);
            // 列出源文件夹文件列表用于拷贝文件
            String fileList[] = srcFolder.list();

            // 遍历拷贝文件夹下面的文件
            for (String curFileName : fileList) {
                // If oldPath is not a listable directory, list() returns null and the loop throws
                // NullPointerException, which the catch turns into false. The child path gets a
                // separator only when oldPath lacks one, so "src" and "src/" resolve the same
                // child.
                File curFile = null;

                // 拼装当前文件的文件路径
                if (oldPath.endsWith(File.separator))
                    curFile = new File(oldPath + curFileName);
                else
                    curFile = new File(oldPath + File.separator + curFileName);

                // Subfolders recurse with "/"-joined paths; a failure inside one ends the whole
                // copy with false, as a file's failure does.
                if (curFile.isDirectory()) {
                    // 如果当前文件是文件夹，则要拷贝该文件夹下面的所有的文件
                    if (!copyFolder(oldPath + "/" + curFileName, newPath + "/"
                            + curFileName))
                        return false;
                } else {
                    // 不是文件夹，则直接进行拷贝该文件
                    if (!curFile.exists()) {
                        // Files get the same exists, regular-file and readability checks as
                        // copyFile. The first failure ends the whole copy with false, leaving
                        // files already copied in place.
                        return false;
                    }
                    if (!curFile.isFile()) {
                        return false;
                    }
                    if (!curFile.canRead()) {
                        return false;
                    }
                    FileInputStream fis = new FileInputStream(curFile);
                    // Each file keeps its name under newPath and overwrites any existing file of
                    // that name.
                    FileOutputStream fos = new FileOutputStream(newPath + "/"
                            + curFile.getName());
                    byte[] buffer = new byte[1024];
                    int byteRead = 0;

                    while ((byteRead = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteRead);
                    }

                    fis.close();
                    fos.flush();
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除文件
     *
     * @param strFile
     * @return
     */
    public static boolean removeFile(String strFile)
    {
        // Returns File.delete's result, so a non-empty directory or a missing path gives false.
        final File file = new File(strFile);
        return file.delete();
    }

    /**
     * 创建目录
     *
     * @param directory
     * @return
     */
    public static boolean createDirectories(String directory)
    {
        final File filePath = new File(directory);

        return createDirectories(filePath);
    }

    /**
     * 创建目录
     *
     * @return
     */
    public static boolean createDirectories(File file)
    {
        // Anything already at the path is deleted first so mkdirs starts from nothing. Delete
        // succeeds only for a file or an empty directory, so a non-empty directory makes this
        // return false. An existing empty directory is removed and created again, returning true.
        if (file.exists())
        {
            if (!file.delete())
                return false;
        }

        return file.mkdirs();
    }

    /**
     * 删除整个目录
     *
     * @param strDir
     */
    public static void removeDirectory(String strDir)
    {
        // Deletes every file under strDir recursively but never a directory: strDir and all its
        // subfolders remain, emptied of files. A missing, unlistable or empty folder returns at
        // once, and failed deletions are ignored.
        File[] files = new File(strDir).listFiles();
        if (files == null || files.length <= 0)
            return;

        int count = files.length;
        for (int i = 0; i < count; ++i)
        {
            if (files[i].isFile())
                files[i].delete();
            else
                removeDirectory(files[i].getAbsolutePath());
        }
    }

    /**
     * 重命名
     *
     * @param strFileName
     * @param strFileDest
     * @return
     */
    public static boolean renameFile(String strFileName, String strFileDest)
    {
        // No checks are made first, so false covers a missing source as well as any other failure
        // of renameTo.
        return new File(strFileName).renameTo(new File(strFileDest));
    }


    /**
     * 文件md5值
     *
     * @param strFileName
     * @return
     */
    public static String fileMD5(String strFileName)
    {
        // Gives the same result as the File overload, including its time-based suffix.
        return fileMD5(new File(strFileName));
    }

    /**
     * 文件MD5值，后接当前时间戳的MD5
     *
     * @param file
     * @return
     */
    public static String fileMD5(File file) {
        // The result is not a plain content hash. It is the 32 hex digits of the file's MD5
        // followed by StringUtil.MD5 of the current time in milliseconds, so two calls on the same
        // file normally differ. An IOException, including a missing file, returns "".
        String value = null;
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int readCount = 0;
            while ((readCount = in.read(buffer)) != -1) {
                md5.update(buffer, 0, readCount);
            }
            in.close();

            byte[] result = md5.digest();
            StringBuilder sb = new StringBuilder(result.length * 2);

            for (byte b : result) {
                // Each byte is masked to 0-255, and values below 0x10 get a leading "0" so every
                // byte takes two hex digits, e.g. 0x0a becomes "0a" rather than "a".
                if ((b & 0x00ff) < 0x10)
                    sb.append("0");
                sb.append(Integer.toHexString((b & 0x00ff)));
            }

            String md5Value = sb.toString();
            value = md5Value + StringUtil.MD5(String.valueOf(System.currentTimeMillis()));
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm, or an encoding failure from StringUtil.MD5, is rethrown
            // unchecked instead of producing a value.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return value;
    }

    /**
     * Copies an asset path to local storage recursively. A non-empty listing means a folder:
     * localDirPath/dirPath is created and each child is copied with the same localDirPath. An
     * empty listing means a file, which is written at localDirPath/dirPath. Its parent folder
     * must exist there, or the FileOutputStream fails and the IOException is only printed.
     */
    public static void copyAssetsDir2Local(Activity context, String dirPath, String localDirPath)
    {
        try
        {
            String[] strFileList = context.getAssets().list(dirPath);
            // 获取assest下文件列表长度，大于0说明是文件夹，否则是文件。
            if(strFileList.length > 0) {
                // 本地路径引用
                File newPath = new File(localDirPath + "/" + dirPath);

                // 建立本地文件夹
                newPath.mkdirs();

                // 递归遍历assets里的文件
                for(String strFileName : strFileList)
                {
                    // 用于子目录使用
                    String oldPath = dirPath + File.separator + strFileName;

                    // After the recursive call, oldPath is cut back to its parent, and that value
                    // is used only for the log line below.
                    copyAssetsDir2Local(context, oldPath, localDirPath);

                    // 获取oldpath最后/出现位置
                    int intHeadEndLoc = oldPath.lastIndexOf(File.separator);
                    // 截取头
                    oldPath = oldPath.substring(0,intHeadEndLoc);
                    Log.e("oldPath",oldPath);
                }
            } else {
                // A target that already exists with non-zero length is kept and not copied again;
                // an existing empty file is overwritten.
                try (InputStream inputStream = context.getAssets().open(dirPath)) {
                    File file = new File(localDirPath + File.separator + dirPath);
                    Log.i("copyAssets2Phone", "file:" + file);
                    if(file.exists() && file.length()!=0){
                        LogUtil.d("copyAssetsDir2Phone","文件已存在，无需复制");
                    } else {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            int byteCount=-1;
                            byte[] buffer=new byte[1024];
                            while((byteCount = inputStream.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                                fileOutputStream.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                            }
                            fileOutputStream.flush();//刷新缓冲区
                        }
                        LogUtil.d("copyAssetsDir2Phone","文件复制完毕");
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies a single asset file into localDirPath under its last path segment, e.g.
     * "web/js/app.js" with localDirPath "/data/x" goes to "/data/x/app.js". localDirPath must
     * already exist. An existing non-empty target is kept, an empty one is overwritten, and
     * IOExceptions are printed and swallowed.
     */
    public static void copyAssetsFile2Local(Context context, String dirPath, String localDirPath)
    {
        try (InputStream inputStream = context.getAssets().open(dirPath)) {
            File file = new File(localDirPath + "/" + dirPath.substring(dirPath.lastIndexOf("/") + 1));

            if(file.exists() && file.length()!=0){
                LogUtil.d("copyAssetsDir2Phone","文件已存在，无需复制");
            } else {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    int byteCount = -1;
                    byte[] buffer=new byte[1024];

                    while((byteCount = inputStream.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fileOutputStream.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }

                    fileOutputStream.flush();//刷新缓冲区
                }
                LogUtil.d("copyAssetsDir2Phone","文件复制完毕");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 获取一个用于打开HTML文件的intent
     */
    public static Intent getHtmlFileIntent(String text) {
        File file = new File(text);
        Uri uri = Uri.parse(file.toString()).buildUpon().encodedAuthority("com.android.htmlfileprovider")
                .scheme("content").encodedPath(file.toString()).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "text/html");
        return intent;
    }

    /**
     * Android 获取一个用于打开图片文件的intent
     */
    public static Intent getImageFileIntent(Context context, String param) {
        // Delegates to getFileIntent, so on API 24 and above the path must be shareable through
        // the app's FileProvider.
        return getFileIntent(context, param, "image/*");
    }

    /**
     * Android 获取一个用于打开PDF文件的intent
     */
    public static Intent getPdfFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/pdf");

    }

    /**
     * Android 获取一个用于打开文本文件的intent
     */
    public static Intent getTextFileIntent(String text) {
        File file = new File(text);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "text/plain");
        return intent;
    }

    /**
     * Android 获取一个用于打开音频文件的intent
     */
    public static Intent getAudioFileIntent(String text) {
        File file = new File(text);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(67108864);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "audio/*");
        return intent;
    }


    /**
     * Android 获取一个用于打开视频文件的intent
     */
    public static Intent getVideoFileIntent(String text) {
        File file = new File(text);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(67108864);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    /**
     * Android 获取一个用于打开Word文件的intent
     */
    public static Intent getWordFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/msword");

    }

    /**
     * Android 获取一个用于打开Word文件的intent  适用于docx
     * @param context
     * @param param
     * @return
     */
    public static Intent getWordDocxFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }


    /**
     * Android 获取一个用于打开Excel文件的intent
     */
    public static Intent getExcelFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/vnd.ms-excel");

    }

    /**
     * Android 获取一个用于打开PPT文件的intent
     */
    public static Intent getPPTFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/vnd.ms-powerpoint");

    }

    public static Intent getFileIntent(Context context, String path, String type) {
        File file = new File(path);
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= 24) {
            //判断版本是否在7.0以上
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        intent.addCategory("android.intent.category.DEFAULT");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 截取文件后缀名
     *
     * @param url
     * @return
     */
    public static String getFileExtension(String url) {
        // Returns the text after the last dot anywhere in the string: "a.tar.gz" gives "gz" and
        // "x" gives "". A dot in an earlier folder name counts too, so "v1.2/file" gives "2/file".
        int lastIndex = url.lastIndexOf(".");
        if (lastIndex == -1) {
            return "";
        } else {
            return url.substring(lastIndex + 1);
        }
    }

    /**
     * 获取文件缓存路径，去除并移动后面的非oss参数
     *
     * @param url 原地址
     * @return 新的地址
     */
    public static String getFileCacheUrl(String url){
        // Strips query parameters before hashing with getCacheCode so they do not change the cache
        // name, keeping only an x-oss-process parameter when one is found.
        String newUrl = url;
        if(newUrl.contains("?")){
            String[] arr = newUrl.split("[?]");
            newUrl = arr[0];
            if(arr.length > 1){
                String ossStr = "";
                for(String a : arr[1].split("&")){
                    if(a.contains("x-oss-process")){
                        ossStr = a;
                        break;
                    }
                }
                newUrl += ossStr;
            }
        }
        return FileUtil.getCacheCode(newUrl);
    }
}
