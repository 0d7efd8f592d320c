/*
 * Resumable download task. doInBackground takes a URL, a target file name and an optional byte
 * offset, and writes the response body into a cache file. When done, it renames that file to the
 * target. It first asks the server for the total length, then requests the rest with a Range
 * header that starts after what the cache file already holds. Progress is published in hundredths
 * of a percent, and pauseDownload and cancelDownload set flags that the read loop checks.
 * onProgressUpdate and onPostExecute pass progress and the final status code to the
 * DownloadListener on the main thread.
 */
package com.ixtetec.framework.http;

import android.os.AsyncTask;
import android.util.Log;

import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.FileUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AsyncDownloadFileTask extends AsyncTask<String, Long, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
        // Fewer than two params (URL and target name) fail at once. A third param, if present, is
        // the offset parsed as a long.
        if (params.length < 2) return TYPE_FAILED;
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        // 缓存文件
        File file = null;
        // 长度
        long startLength = 0;
        // 下载的长度
        downloadSize = 0;
        if (params.length >= 3) {
            LogUtil.d("HttpProxyCacheServer", "doInBackground: " + params[0] + "\t:" + params[2]);
            offset = Long.parseLong(params[2]);
        }
        // 路径
        String downloadUrl = params[0];
        // 目标文件名
        String targetFileName = params[1];
        if (targetFileName != null) {
            // 构建文件的存储绝对路径
            String path = FileUtil.getAbsolutePath(ContextUtil.get(), "td_tdfdt", StringUtil.getFilename(targetFileName) + "." + "td_tdfdt");
            // 新建文件
            file = new File(path);
            // An existing cache file is a partial download from an earlier run, so its length
            // becomes the point to resume from.
            if (file.exists()) {
                // 返回已存储的文件长度
                startLength = file.length();
            }
        }
        try {
            // 获取总长度
            long contentLength = getContentLength(downloadUrl);
            // A length of 0 means the length request failed or was unsuccessful. A length equal to
            // the cache file's means the download is already complete and only needs renaming when
            // offset is 0.
            if (contentLength <= 0) {
                return TYPE_FAILED;
            } else if (contentLength == startLength) {
                if (offset == 0) file.renameTo(new File(targetFileName));
                return TYPE_SUCCESS;
            }
            // Progress is scaled to 10000: with 500000 of 2000000 bytes cached, this reports 2500,
            // that is 25.00%.
            publishProgress(startLength * 10000 / contentLength, startLength);
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(60l, TimeUnit.SECONDS)
                    .readTimeout(60l, TimeUnit.SECONDS)
                    .writeTimeout(60l, TimeUnit.SECONDS)
                    .build();
            // The range starts at offset plus the cached length. Identity encoding stops the body
            // from being compressed, so the bytes read match the byte counts.
            Request request = new Request.Builder()
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader("RANGE", "bytes=" + (offset + startLength) + "-")
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful() || (offset + startLength > 0 && response.code() != 206)) {
                response.close();
                return TYPE_FAILED;
            }

            is = response.body().byteStream();

            // The file is opened read-write and positioned at its current end, so new bytes are
            // written after the cached part.
            if (file != null) {
                // 随机读取文件
                randomAccessFile = new RandomAccessFile(file, "rw");
                // 指针位置定位
                randomAccessFile.seek(startLength);
            }
            byte[] b = new byte[8 * 4096];
            long total = 0;
            int len;
            int count = 0;
            // The loop ends when cached plus newly read bytes reach the total length or the stream
            // ends. Pause and cancel are checked only after each read returns, so they take effect
            // on the next chunk.
            while (total + startLength < contentLength && (len = is.read(b)) != -1) {
                if (isCanceled) {
                    response.body().close();
                    return TYPE_CANCELED;
                } else if (isPaused) {
                    response.body().close();
                    return TYPE_PAUSED;
                } else {
                    // 总加载的
                    total += len;
                    if (randomAccessFile != null) {
                        randomAccessFile.write(b, 0, len);
                    }
                    // 计算已经下载的百分比
                    long progress = (total + startLength) * 10000 / contentLength;

                    if (listener != null) {
                        // Called on the background thread with the shared buffer, which the next
                        // read overwrites; only the first len bytes are valid.
                        listener.onReceive(this, b, len);
                    }
                    // 通知目前已经下载完成的百分比
                    publishProgress(progress, total + startLength);
                    count++;
                    if (count >= 50) count = 0;
                }
            }
            response.body().close();
            // With a nonzero offset, the cache file keeps its cache name and the task still
            // reports success.
            if (offset == 0 && targetFileName != null) {
                // 修改缓存文件名
                return file.renameTo(new File(targetFileName)) ? TYPE_SUCCESS : TYPE_FAILED;
            }
            return TYPE_SUCCESS;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }

                // A cancelled download deletes its cache file, while a paused one keeps it so the
                // next run resumes from its length.
                if (isCanceled && file != null) {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 下载失败
        return TYPE_FAILED;
    }

    /**
     * Sends a full GET only to read the body's content length and closes the response afterwards.
     * Unsuccessful responses and argument or null-pointer errors yield 0, while an IOException
     * goes to the caller.
     */
    public static long getContentLength(String downloadUrl) throws IOException {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("Accept-Encoding", "identity")
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            response.close();
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            Log.d("AsyncDownloadFileTask", "getContentLength: " + downloadUrl);
        }
        return 0l;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        long progress = values[0];
        long downloaded = values[1];
        // Only strictly larger byte counts are forwarded, so repeated or stale updates are
        // dropped. downloadSize is reset to 0 at the start of each run.
        if (downloaded > downloadSize) {
            listener.onProgress(this, progress, downloaded);
            downloadSize = downloaded;
            lastProgress = progress;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        // Runs on the main thread and maps the status from doInBackground to one listener
        // callback.
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess(this);
                break;
            case TYPE_FAILED:
                listener.onFailed(this);
                break;
            case TYPE_PAUSED:
                listener.onPaused(this);
                break;
            case TYPE_CANCELED:
                listener.onCanceled(this);
                break;
            default:
                break;
        }
    }

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;
    private DownloadListener listener;
    private volatile boolean isCanceled = false;
    private volatile boolean isPaused = false;
    private long lastProgress;
    /**
     * 下载偏移量
     */
    private long offset = 0L;
    private long downloadSize = 0L;

    /**
     * Concrete class with empty methods, so a caller overrides only the callbacks it needs.
     */
    public static class DownloadListener {
        /* 接收每块buffer时调用 */
        public void onReceive(AsyncDownloadFileTask downloadTask, byte[] bytes, int len) {

        }

        public void onProgress(AsyncDownloadFileTask downloadTask, long progress, long size) {
        }

        public void onSuccess(AsyncDownloadFileTask downloadTask) {

        }

        public void onFailed(AsyncDownloadFileTask downloadTask) {

        }

        public void onPaused(AsyncDownloadFileTask downloadTask) {
        }

        public void onCanceled(AsyncDownloadFileTask downloadTask) {
        }
    }

    public AsyncDownloadFileTask(DownloadListener downloadListener) {
        listener = downloadListener;
    }

    /**
     * Sets a flag read by the download loop; the task then returns TYPE_PAUSED and keeps the cache
     * file for resuming.
     */
    public void pauseDownload() {
        isPaused = true;
    }

    /**
     * Like pauseDownload, but the loop returns TYPE_CANCELED and the cache file is deleted during
     * cleanup.
     */
    public void cancelDownload() {
        isCanceled = true;
    }
}
