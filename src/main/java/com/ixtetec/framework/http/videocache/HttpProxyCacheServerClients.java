/*
 * Serves HTTP GET requests for one remote media URL over a local socket. A request is answered
 * from a complete cached file when one exists; otherwise it is served from partial segment files
 * that background range downloads fill. processRequest writes the headers and then calls
 * processRequestData. That method streams the complete file, or reuses or starts a download
 * segment that covers the requested offset, reads whatever is already on disk, and then waits on a
 * per-request queue. The download listener appends each chunk to its segment file and pushes the
 * matching bytes into waiting queues. It merges overlapping segments through checkRepeatCache and
 * promotes a segment that covers the whole resource to the complete cache file. taskLock guards
 * all shared collections and segment sizes, and each request queue is also guarded by its own
 * monitor.
 */
package com.ixtetec.framework.http.videocache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixtetec.framework.http.AsyncDownloadFileTask;
import com.ixtetec.framework.utils.FileUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One instance handles one URL; the proxy requests, download tasks and segment files it tracks all
 * belong to that URL.
 */
final class HttpProxyCacheServerClients {

    private final String TAG = "HttpProxyCacheServerClients";

    private final Context mContext;
    private String url;
    private String cacheDir = "td_temp";
    private String mime = null;
    /**
     * Total resource length, fetched lazily by newResponseHeaders; it stays 0 until then and can
     * be negative when the server gives no length.
     */
    private long contentLen = 0;

    /**
     * Number of running download tasks as reported by getClientsCount; merges lower it by one
     * because two tasks become one.
     */
    private int mTaskCount = 0;
    /**
     * Running downloads keyed by task, so listener callbacks can find their segment;
     * cacheFileData.size grows as chunks arrive.
     */
    private final Map<AsyncDownloadFileTask, DownloadData> mDownloadTasks = new HashMap<>();
    /**
     * Requests whose data must come from live downloads; onReceive scans these to route each new
     * chunk.
     */
    private final ArrayList<RequestData> mRequestData = new ArrayList<>();
    /**
     * Segments on disk that no running download owns; requests extend them and merges absorb them.
     */
    private final ArrayList<CacheFileData> mCacheFileList = new ArrayList<>();
    /**
     * Guards mDownloadTasks, mRequestData, mCacheFileList and every segment's size and open file.
     */
    private final Object taskLock = new Object();

    public HttpProxyCacheServerClients(String url, Context ctx) {
        this.url = Preconditions.checkNotNull(url);
        // Only the application context is kept, so this object never holds a shorter-lived
        // context.
        mContext = Preconditions.checkNotNull(ctx).getApplicationContext();
        //查找本地已经下载的缓存数据
        getCacheFileList();
    }

    /**
     * Cache file names are derived from url at each use, so changing it redirects later lookups;
     * mCacheFileList is not rescanned.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setCacheDir(String dir) {
        this.cacheDir = dir;
    }

    //请求处理
    public void processRequest(GetRequest request, Socket socket) {
        BufferedOutputStream out;
        try {
            // The header is written before any body bytes; if that write fails, the body is never
            // attempted.
            out = new BufferedOutputStream(socket.getOutputStream());
            //写添响应头
            String response = newResponseHeaders(request);
            byte[] headerData = response.getBytes(StandardCharsets.UTF_8);
            if (!writeServer(out, headerData, headerData.length))
                return;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A writeOffset of 0 starts the body at the request's own range offset.
        processRequestData(request, 0, out);

        try {
            // The stream is buffered, so the final bytes reach the socket only on this flush.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //添加下载任务
    private void processRequestData(GetRequest request, long writeOffset, BufferedOutputStream outFile)  {
        // hadWriteLen counts body bytes sent by this call, data is the shared read buffer, and
        // task or requestData picks which loop below supplies the data.
        long hadWriteLen = 0;
        DownloadData task = null;
        RequestData requestData = null;
        byte[] data = null;
        RandomAccessFile ownFile = null;
        // Absolute byte position to serve next, e.g. rangeOffset 1000 and writeOffset 500 give
        // 1500, because recursive calls resume after the bytes already sent.
        long requestOffset = request.rangeOffset + writeOffset;
        try {
            String cacheDataName = FileUtil.getFileCacheUrl(url);
            String cacheFile;
            cacheFile = FileUtil.getAbsolutePath(mContext, cacheDir, cacheDataName);
            // A complete cached file bypasses segments, locking and downloads entirely.
            if (new File(cacheFile).exists()) {
                FileInputStream fileInputStream = new FileInputStream(cacheFile);
                try {
                    fileInputStream.skip(requestOffset);
                    byte[] buffer = new byte[8192];
                    int temp = -1;
                    while ((temp = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                        if (!writeServer(outFile, buffer, temp))
                            return;
                    }
                } finally {
                    fileInputStream.close();
                }
                return;
            }
            synchronized (taskLock) {
                for (DownloadData tmp : mDownloadTasks.values()) {
                    // A running download is reused if the offset lies within its segment or at
                    // most 307200 bytes (1024*300) past its current end, e.g. segment offset 0
                    // size 1,000,000 serves offsets up to 1,307,200.
                    if (tmp.cacheFileData.offset <= requestOffset && tmp.cacheFileData.offset + tmp.cacheFileData.size + 1024 * 300 >= requestOffset) {
                        task = tmp;
                        break;
                    }
                }

                // No running download fits, so a stored segment whose range includes the offset is
                // looked for; the end is inclusive, so a segment ending exactly at the offset is
                // extended.
                if (task == null) {
                    long offset = requestOffset;
                    long size = 0;
                    CacheFileData DataExist = null;
                    RandomAccessFile tmpFile = null;
                    for (CacheFileData cacheFileData : mCacheFileList) {
                        if (cacheFileData.offset <= requestOffset && cacheFileData.offset + cacheFileData.size >= requestOffset) {
                            offset = cacheFileData.offset;
                            size = cacheFileData.size;
                            tmpFile = new RandomAccessFile(cacheFileData.path, "rw");
                            DataExist = cacheFileData;
                            break;
                        }
                    }

                    // The file name carries the segment's start offset after "_offset_", which
                    // getCacheFileList parses back later.
                    String tmpFilePath = FileUtil.getAbsolutePath(mContext, "td_tdfdt", cacheDataName + "_offset_" + offset + "." + "td_tdfdt");
                    // No stored segment covers the offset, so an empty segment starting exactly at
                    // requestOffset is created.
                    if (tmpFile == null) {
                        File file = new File(tmpFilePath);
                        tmpFile = new RandomAccessFile(file, "rw");
                    }

                    task = new DownloadData();
                    task.tmpFile = tmpFile;
                    task.cacheFileData.path = tmpFilePath;
                    task.cacheFileData.offset = offset;
                    task.cacheFileData.size = size;

                    // If the stored segment already holds bytes at requestOffset, no download
                    // starts; the read loop serves from the file, and when it reaches the segment
                    // end this method runs again and starts the download then.
                    if (task.cacheFileData.size + task.cacheFileData.offset > requestOffset) {
                        //下载数据已经足够数据,不用在进行任务添加
                        ownFile = tmpFile;
                    } else {
                        //添加下载任务
                        List<SocketData> socketDataList = new ArrayList<>();
                        requestData = new RequestData(socketDataList);
                        requestData.offset = requestOffset;
                        requestData.writeLen = 0;
                        mRequestData.add(requestData);
                        AsyncDownloadFileTask currTask = new AsyncDownloadFileTask(mTaskListener);
                        mDownloadTasks.put(currTask, task);
                        mTaskCount++;
                        // The download starts at the segment's end, offset+size, so onReceive can
                        // append each chunk at position size.
                        currTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, null, String.valueOf(offset + size));

                        if (DataExist != null) {
                            // The stored segment now belongs to the running download, so it must
                            // not be picked or merged as a stored entry.
                            mCacheFileList.remove(DataExist);
                        }
                        // Clearing task skips the file-read loop, so every byte for this request
                        // then comes through requestData's queue.
                        task = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        //读混存文件数据
        while (task != null) {

            // The buffer is allocated once and reused for every read of this call.
            if (data == null) {
                data = new byte[8192];
            }
            int readLen = 0;
            Exception exception = null;
            synchronized (taskLock) {
                // Reading happens only while the segment holds bytes beyond the current position;
                // otherwise readLen stays 0.
                if (task.cacheFileData.size + task.cacheFileData.offset > requestOffset + hadWriteLen) {

                    try {
                        // File positions are segment-relative, e.g. segment offset 1,000,000,
                        // requestOffset 1,200,000 and hadWriteLen 8192 seek to 208,192.
                        task.tmpFile.seek(requestOffset + hadWriteLen - task.cacheFileData.offset);
                        readLen = task.tmpFile.read(data);
                        // Reaching the segment's current end while its download still runs
                        // switches this request to the live queue; doing so under taskLock means
                        // no chunk appended by onReceive can fall between this read and the
                        // registration.
                        if (readLen + requestOffset + hadWriteLen == task.cacheFileData.offset + task.cacheFileData.size) {
                            if (mDownloadTasks.containsValue(task)) {
                                //添加剩余的灌流数据任务类 添加到下载服务
                                task = null;
                                List<SocketData> socketDataList = new ArrayList<>();
                                requestData = new RequestData(socketDataList);
                                requestData.offset = requestOffset;
                                // writeLen records what was already sent, so onReceive starts
                                // delivering exactly at requestOffset + writeLen.
                                requestData.writeLen = hadWriteLen + readLen;
                                mRequestData.add(requestData);
                            }
                        }

                    } catch (Exception e) {
                        exception = e;
                    }
                } else if (mDownloadTasks.containsValue(task)) {
                    task = null;
                    List<SocketData> socketDataList = new ArrayList<>();
                    requestData = new RequestData(socketDataList);
                    requestData.offset = requestOffset;
                    requestData.writeLen = hadWriteLen;
                    mRequestData.add(requestData);
                }
            }

            // The socket write happens outside taskLock, so a slow client never stalls chunk
            // handling for other requests.
            if (exception == null && readLen > 0) {
                //写入灌流数据
                if (!writeServer(outFile, data, readLen)) {
                    closeFile(ownFile);
                    return;
                }

                hadWriteLen += readLen;
            } else if (requestData == null) {
                // With no readable bytes or a read error and no live queue registered, source
                // selection is redone from the current position, for example after the segment
                // was merged, finished or paused.
                closeFile(ownFile);
                processRequestData(request, writeOffset + hadWriteLen, outFile);
                return;
            }
        }


        while (requestData != null) {
            SocketData socketData = null;

            // The queue's own monitor pairs with the notifyAll calls in onReceive,
            // finishProcessRequest and shutdown.
            synchronized (requestData.socketData) {
                if (requestData.socketData.isEmpty()) {
                    try {
                        requestData.socketData.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After waking, the emptiness check runs again, because the queue may still be
                    // empty after an interrupt.
                    continue;
                }
                socketData = requestData.socketData.remove(0);
                long requesFinishNum = requestData.offset + requestData.writeLen;
            }

            // A null array is the end-of-stream marker; both it and a failed write unregister the
            // request, so onReceive stops routing chunks to it. A marker with len -1 comes from a
            // merge that left the request behind the new download's start, so the rest is served
            // again from the merged segment.
            if (socketData.socketData != null) {
                if (!writeServer(outFile, socketData.socketData, socketData.len)) {
                    synchronized (taskLock) {
                        mRequestData.remove(requestData);
                    }
                    return;
                }

            } else {
                synchronized (taskLock) {
                    mRequestData.remove(requestData);
                }
                if (socketData.len < 0)
                    processRequestData(request, writeOffset + requestData.writeLen, outFile);
                return;
            }
        }
    }

    /**
     * Segment descriptor: the file path, the absolute start offset in the resource and the number
     * of bytes held.
     */
    public static class CacheFileData {
        public String path;
        public long offset;
        public long size;
    }

    /**
     * A segment together with its open file; the same DownloadData object is the map value that
     * onReceive updates.
     */
    public static class DownloadData {
        public RandomAccessFile tmpFile;
        public CacheFileData cacheFileData = new CacheFileData();
    }

    /**
     * One queued chunk for a request; a null socketData means the stream has ended, or with len
     * -1 that the request must pick its source again.
     */
    public static class SocketData {
        byte[] socketData;
        int len;
    }

    /**
     * A waiting request: offset + writeLen is the absolute position of the next byte it expects,
     * and socketData is both its queue and its monitor.
     */
    public static class RequestData {
        public long offset;
        public long writeLen;
        final List<SocketData> socketData;

        RequestData(List<SocketData> socketData) {
            this.socketData = socketData;
        }
    }

    //查找缓存文件
    private void getCacheFileList() {
        // This local value shadows the cacheDir field, so segments always live in their own
        // directory apart from complete files.
        String cacheDir = "td_tdfdt";
        if (!StringUtil.isNetUrl(this.url)) return;

        synchronized (taskLock) {
            mCacheFileList.clear();
        }


        String cacheDataName = FileUtil.getFileCacheUrl(url);
        // Resolving an empty name gives the segment directory itself, whose files are scanned
        // next.
        String cacheFile = FileUtil.getAbsolutePath(mContext, cacheDir, "");
        String nameHeader = cacheDataName + "_offset_";

        File file = new File(cacheFile);
        if (!file.isDirectory()) return;
        File[] files = file.listFiles();
        if (files == null) return;

        for (File tmp : files) {
            String fileName = tmp.getName();
            String fileType = StringUtil.getFilenameExtension(fileName);
            // Only files with this extension that start with the URL's prefix get an entry.
            if (!"td_tdfdt".equals(fileType)) continue;
            if (fileName.startsWith(nameHeader)) {
                // Captures the decimal start offset that processRequestData wrote into the segment
                // name.
                Pattern compile = java.util.regex.Pattern.compile("_offset_(\\d+).td_tdfdt");
                Matcher matcher = compile.matcher(fileName);

                // When the pattern finds nothing, the entry keeps offset and size at -1, which
                // never covers a non-negative request offset.
                long offset = -1;
                long length = -1;

                while (matcher.find()) {

                    int groupCount = matcher.groupCount();
                    if (groupCount != 1) continue;
                    String group = matcher.group(1);
                    if (group == null) continue;

                    offset = Long.parseLong(group);
                    // A stored segment's size is simply its file length on disk.
                    length = tmp.length();
                    break;
                }

                CacheFileData cacheFileData = new CacheFileData();
                cacheFileData.offset = offset;
                cacheFileData.size = length;
                cacheFileData.path = tmp.getAbsolutePath();
                synchronized (taskLock) {
                    mCacheFileList.add(cacheFileData);
                }
            }
        }
    }

    //下载任务的回调函数
    private final AsyncDownloadFileTask.DownloadListener mTaskListener = new AsyncDownloadFileTask.DownloadListener() {
        // Runs on a download thread once per received chunk, and does all its bookkeeping under
        // taskLock.
        @Override
        public void onReceive(AsyncDownloadFileTask task, byte[] data, int len) {

            // Set when a merge yields a segment covering the whole resource; it is handled after
            // taskLock is released.
            DownloadData _RepeatCache = null;

            synchronized (taskLock) {
                //找到对应的任务数据
                DownloadData downloadData = mDownloadTasks.get(task);
                // Chunks from a task that has already been removed by a merge or shutdown are
                // dropped.
                if (downloadData == null) return;

                try {
                    // Seeking to size appends the chunk at the segment-relative end, and size
                    // grows only after the write succeeds.
                    downloadData.tmpFile.seek(downloadData.cacheFileData.size);
                    downloadData.tmpFile.write(data, 0, len);

                    downloadData.cacheFileData.size += len;
                } catch (IOException e) {
                    e.printStackTrace();
                    task.pauseDownload();
                    return;
                }

                // Requests receive their own array rather than the one passed in.
                byte[] copy = new byte[len];
                System.arraycopy(data, 0, copy, 0, copy.length);

                //找到对应的请求处理
                for (RequestData tmp : mRequestData) {
                    long requesFinishNum = tmp.offset + tmp.writeLen;
                    // Absolute position of this chunk's first byte, since size already includes
                    // len.
                    long downloadLastLen = downloadData.cacheFileData.offset + downloadData.cacheFileData.size - len;
                    // A request whose next byte falls inside the chunk gets the tail from that
                    // byte on, e.g. a chunk at 10,000–18,191 and a next byte of 12,000 give offset
                    // 2000 and 6192 bytes.
                    if (requesFinishNum >= downloadLastLen && requesFinishNum < downloadLastLen + len) {
                        byte[] socketData = copy;
                        if (requesFinishNum != downloadLastLen) {
                            int offset = (int) (requesFinishNum - downloadLastLen);
                            socketData = new byte[(int) (len - offset)];
                            System.arraycopy(data, offset, socketData, 0, socketData.length);
                        }

                        SocketData socketData3 = new SocketData();
                        socketData3.socketData = socketData;
                        socketData3.len = socketData.length;

                        // Advancing writeLen here lines the request up exactly with the start of
                        // the next chunk.
                        tmp.writeLen += socketData.length;

                        synchronized (tmp.socketData) {
                            tmp.socketData.add(socketData3);
                            tmp.socketData.notifyAll();
                        }
                    }
                }

                // Cleared once a merge with another running download happens, which skips the
                // stored-segment pass below.
                DownloadData bestDownloadData = downloadData;

                //检查所有任务重复的数据
                for (Map.Entry<AsyncDownloadFileTask, DownloadData> tmp : mDownloadTasks.entrySet()) {
                    AsyncDownloadFileTask key = tmp.getKey();
                    DownloadData value = tmp.getValue();
                    if (task == key) continue;
                    DownloadData repeatCache = checkRepeatCache(bestDownloadData, value);
                    if (repeatCache != null) {
                        bestDownloadData = null;
                        // A merged segment that starts at 0 and is exactly contentLen long is the
                        // whole resource and is promoted after the lock is released.
                        if (repeatCache.cacheFileData.offset == 0 && repeatCache.cacheFileData.size == contentLen) {
                            _RepeatCache = repeatCache;
                            break;
                        }

                        // Both tasks stop, and one new task continues from the merged end on the
                        // merged segment, so the count drops by one.
                        task.pauseDownload();
                        key.pauseDownload();
                        mDownloadTasks.remove(task);
                        mDownloadTasks.remove(key);


                        AsyncDownloadFileTask currTask = new AsyncDownloadFileTask(mTaskListener);
                        mDownloadTasks.put(currTask, repeatCache);
                        mTaskCount--;
                        reselectMergedRequests(repeatCache);

                        currTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, null, String.valueOf(repeatCache.cacheFileData.offset + repeatCache.cacheFileData.size));


                        break;
                    }
                }

                if (bestDownloadData != null) {
                    List<CacheFileData> recycles = new ArrayList<>();
                    for (CacheFileData tmp : mCacheFileList) {
                        // A stored segment has no open file, so checkRepeatCache opens one for the
                        // temporary wrapper.
                        DownloadData closet = new DownloadData();
                        closet.cacheFileData.offset = tmp.offset;
                        closet.cacheFileData.size = tmp.size;
                        closet.cacheFileData.path = tmp.path;

                        DownloadData repeatCache = checkRepeatCache(bestDownloadData, closet);
                        if (repeatCache == null) closeFile(closet.tmpFile);
                        if (repeatCache != null) {
                            if (repeatCache.cacheFileData.offset == 0 && repeatCache.cacheFileData.size == contentLen) {
                                _RepeatCache = repeatCache;
                                continue;
                            }

                            // The current task is replaced by one that continues the merged
                            // segment, and the absorbed stored entry is queued for removal; the
                            // task count is unchanged.
                            task.pauseDownload();
                            mDownloadTasks.remove(task);
                            recycles.add(tmp);
                            AsyncDownloadFileTask currTask = new AsyncDownloadFileTask(mTaskListener);
                            mDownloadTasks.put(currTask, repeatCache);
                            reselectMergedRequests(repeatCache);

                            currTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, null, String.valueOf(repeatCache.cacheFileData.offset + repeatCache.cacheFileData.size));

                        }
                    }
                    // Removal waits until after the loop so the list is not changed while it is
                    // being iterated.
                    mCacheFileList.removeAll(recycles);
                }
            }

            if (_RepeatCache != null) {
                // shutdown ends all queues and pauses the tasks; the merged file is then renamed
                // to the complete cache path and every stored segment file is deleted.
                shutdown();
                synchronized (taskLock) {
                    String cacheDataName = FileUtil.getFileCacheUrl(url);
                    String cacheFile;
                    cacheFile = FileUtil.getAbsolutePath(mContext, cacheDir, cacheDataName);

                    File _File_ = new File(_RepeatCache.cacheFileData.path);
                    _File_.renameTo(new File(cacheFile));

                    for (CacheFileData _RepeatCache_ : mCacheFileList) {
                        File file1 = new File(_RepeatCache_.path);
                        file1.delete();
                    }
                    mCacheFileList.clear();
                }
            } else if (mRequestData.isEmpty()) {
                // With no request waiting for live data, all downloads pause and their segments
                // stay stored for later.
                shutdown();
            }


        }

        // Success, failure, pause and cancel are all treated alike: the segment is stored and
        // requests that have caught up are ended.
        @Override
        public void onSuccess(AsyncDownloadFileTask task) {
            finishProcessRequest(task);
        }

        @Override
        public void onFailed(AsyncDownloadFileTask task) {
            finishProcessRequest(task);
        }

        @Override
        public void onPaused(AsyncDownloadFileTask task) {
            finishProcessRequest(task);
        }

        @Override
        public void onCanceled(AsyncDownloadFileTask task) {
            finishProcessRequest(task);
        }

    };

    /**
     * Returns false on a null stream or any I/O error; every caller stops serving when this
     * returns false.
     */
    private boolean writeServer(BufferedOutputStream outFile, byte[] data, int len) {
        if (outFile == null)
            return false;

        try {
            outFile.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //写响应头
    private String newResponseHeaders(GetRequest request) throws IOException {
        // A non-network URL gets an empty header, so processRequest writes zero header bytes.
        if (!StringUtil.isNetUrl(this.url)) return "";
        // The length and MIME type are fetched once with a full GET and kept in fields for later
        // requests.
        if (mime == null || contentLen <= 0) {
            try {
                OkHttpClient httpClient = new OkHttpClient();
                Request httpRequest = new Request.Builder().url(url).build();
                Call call = httpClient.newCall(httpRequest);
                Response response = call.execute();
                try {
                    if (response.isSuccessful()) {
                        contentLen = response.body().contentLength();
                        mime = response.body().contentType().toString();
                    }
                } finally {
                    response.close();
                }
                LogUtil.d(TAG, "newResponseHeaders==========================: "+mime +"\t:" + contentLen);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
                Log.e("newResponseHeaders", "newResponseHeaders: "+url);
            }
        }
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        // Content-Length is emitted whenever the stored length is not negative.
        boolean lengthKnown = contentLen >= 0;
        // For a range request the body length is what remains, e.g. total 1,000,000 with
        // rangeOffset 400,000 gives 600,000 and "bytes 400000-999999/1000000".
        long contentLen = request.partial ? this.contentLen - request.rangeOffset : this.contentLen;
        boolean addRange = lengthKnown && request.partial;
        return (request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                + "Accept-Ranges: bytes\n"
                + (lengthKnown ? format("Content-Length: %d\n", contentLen) : "")
                + (addRange ? format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, this.contentLen - 1, this.contentLen) : "")
                + (mimeKnown ? format("Content-Type: %s\n", mime) : "")
                + "\n";
    }

    private String format(String pattern, Object... args) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
        return String.format(Locale.US, pattern, args);
    }

    private void closeFile(RandomAccessFile file) {
        if (file == null) return;
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void finishProcessRequest(AsyncDownloadFileTask task) {
        // The work runs on a new thread, so the download callback itself never waits for taskLock.
        new Thread() {
            @Override
            public void run() {

                long offset;
                long size;
                String path;

                synchronized (taskLock) {
                    DownloadData downloadData = mDownloadTasks.get(task);
                    if (downloadData == null) return;

                    for (RequestData requestData : mRequestData) {
                        long requesFinishNum = requestData.offset + requestData.writeLen;
                        long downloadOver = downloadData.cacheFileData.offset + downloadData.cacheFileData.size;
                        // Only requests that have received everything up to the segment's end get
                        // the end marker; their processRequestData then returns.
                        if (requesFinishNum == downloadOver) {
                            SocketData requestOver = new SocketData();
                            requestOver.socketData = null;
                            requestOver.len = 0;
                            synchronized (requestData.socketData) {
                                requestData.socketData.add(requestOver);
                                requestData.socketData.notifyAll();
                            }
                        }
                    }

                    CacheFileData currCacheData = new CacheFileData();
                    currCacheData.path = downloadData.cacheFileData.path;
                    currCacheData.offset = downloadData.cacheFileData.offset;
                    currCacheData.size = downloadData.cacheFileData.size;
                    // The segment is kept as a stored entry so later requests or merges can reuse
                    // it.
                    mCacheFileList.add(currCacheData);

                    offset = downloadData.cacheFileData.offset;
                    size = downloadData.cacheFileData.size;
                    path = downloadData.cacheFileData.path;

                    try {
                        downloadData.tmpFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mDownloadTasks.remove(task);
                    mTaskCount--;
                }

                // The contentLen > 0 check stops an unknown length from ever looking like a
                // finished file; only a segment from 0 to exactly contentLen is promoted.
                if (offset == 0 && size == contentLen && contentLen > 0 && path != null) {
                    shutdown();

                    synchronized (taskLock) {
                        String cacheDataName = FileUtil.getFileCacheUrl(url);
                        String cacheFile;
                        cacheFile = FileUtil.getAbsolutePath(mContext, cacheDir, cacheDataName);

                        File _File_ = new File(path);
                        _File_.renameTo(new File(cacheFile));

                        for (CacheFileData _RepeatCache_ : mCacheFileList) {
                            File file1 = new File(_RepeatCache_.path);
                            file1.delete();
                        }
                        mCacheFileList.clear();
                    }
                }


            }
        }.start();

    }


    /**
     * Called under taskLock after a merge. The new download continues from the merged end, so no
     * chunk will cover a waiting request whose next byte lies inside the merged segment; such a
     * request gets the len -1 marker and picks its source again, reading the merged file.
     */
    private void reselectMergedRequests(DownloadData merged) {
        for (RequestData tmp : mRequestData) {
            long requesFinishNum = tmp.offset + tmp.writeLen;
            if (requesFinishNum >= merged.cacheFileData.offset && requesFinishNum < merged.cacheFileData.offset + merged.cacheFileData.size) {
                SocketData reselect = new SocketData();
                reselect.socketData = null;
                reselect.len = -1;
                synchronized (tmp.socketData) {
                    tmp.socketData.add(reselect);
                    tmp.socketData.notifyAll();
                }
            }
        }
    }

    /**
     * Merges two segments that overlap or touch into the earlier-starting file and returns it,
     * deleting the other file; returns null when they are apart or when the earlier one already
     * reaches furthest.
     */
    private DownloadData checkRepeatCache(DownloadData _Sour, DownloadData _Dest) {

        DownloadData cacheFileData = null;

        // The bounds are inclusive, so adjacent segments such as [0,100) and [100,150) also merge.
        if (_Sour.cacheFileData.offset <= _Dest.cacheFileData.offset + _Dest.cacheFileData.size &&
                _Sour.cacheFileData.offset + _Sour.cacheFileData.size >= _Dest.cacheFileData.offset) {
            if (_Sour.tmpFile == null) {
                File file = new File(_Sour.cacheFileData.path);
                try {
                    _Sour.tmpFile = new RandomAccessFile(file, "rw");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (_Dest.tmpFile == null) {
                File file = new File(_Dest.cacheFileData.path);
                try {
                    _Dest.tmpFile = new RandomAccessFile(file, "rw");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The merged start is the earlier offset and the merged length runs to the furthest
            // end, e.g. 0+100 and 80+50 give offset 0 and length 130.
            long offset = Math.min(_Sour.cacheFileData.offset, _Dest.cacheFileData.offset);
            long len = Math.max(_Sour.cacheFileData.offset + _Sour.cacheFileData.size - offset, _Dest.cacheFileData.offset + _Dest.cacheFileData.size - offset);

            RandomAccessFile _Major_ = null;
            RandomAccessFile _Minor_ = null;
            // the file whose data reaches furthest; its tail gets appended to the major file
            RandomAccessFile tailFile = null;

            String majorFilePath = null;
            String MinorFilePath = null;

            long pos_start = 0;
            long pos_len = 0;
            // The earlier-starting segment is the major file that survives; on equal offsets _Sour
            // is kept.
            if (offset == _Sour.cacheFileData.offset) {

                _Major_ = _Sour.tmpFile;
                majorFilePath = _Sour.cacheFileData.path;

                _Minor_ = _Dest.tmpFile;
                MinorFilePath = _Dest.cacheFileData.path;

            } else {
                _Major_ = _Dest.tmpFile;
                majorFilePath = _Dest.cacheFileData.path;

                _Minor_ = _Sour.tmpFile;
                MinorFilePath = _Sour.cacheFileData.path;
            }

            // pos_start is where the tail file passes the other segment's end, e.g. for _Sour at 0
            // size 100 and _Dest at 80 size 50, _Dest reads from 20 for 30 bytes.
            if (_Sour.cacheFileData.offset + _Sour.cacheFileData.size > _Dest.cacheFileData.offset + _Dest.cacheFileData.size) {
                pos_start = _Dest.cacheFileData.offset + _Dest.cacheFileData.size - _Sour.cacheFileData.offset;
                pos_len = _Sour.cacheFileData.size - pos_start;

                tailFile = _Sour.tmpFile;
            } else {
                pos_start = _Sour.cacheFileData.offset + _Sour.cacheFileData.size - _Dest.cacheFileData.offset;
                pos_len = _Dest.cacheFileData.size - pos_start;

                tailFile = _Dest.tmpFile;
            }


            // When the major file also reaches furthest, the other segment lies inside it, so
            // nothing is copied or deleted.
            if (_Major_ != tailFile) {

                try {
                    tailFile.seek(pos_start);
                    // The tail is copied in chunks of at most 1 MiB, and the copy stops early at
                    // end of file.
                    int copyLen = 1024 * 1024;
                    byte[] tmp = new byte[copyLen];
                    while (pos_len > 0) {
                        int readLen = (int) (pos_len > copyLen ? copyLen : pos_len);
                        int tempLen = tailFile.read(tmp, 0, readLen);
                        if (tempLen == -1) break;

                        // Appending at the file length relies on the major file's length matching
                        // its recorded size.
                        long pos = _Major_.length(); // 获得文件长度
                        _Major_.seek(pos);
                        _Major_.write(tmp, 0, tempLen); //设置起始位置,开始写数据
                        pos_len -= tempLen;

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                len -= pos_len;

                try {
                    // The absorbed file is closed and deleted, so callers must drop any entry that
                    // still points at it.
                    _Minor_.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File file1 = new File(MinorFilePath);
                file1.delete();

                cacheFileData = new DownloadData();
                cacheFileData.cacheFileData.offset = offset;
                cacheFileData.cacheFileData.size = len;
                cacheFileData.tmpFile = _Major_;
                cacheFileData.cacheFileData.path = majorFilePath;
            }
        }
        return cacheFileData;
    }

    /**
     * Ends every waiting request, records each running segment as stored, closes its file, pauses
     * its task and clears the running set.
     */
    public void shutdown() {
        LogUtil.d(TAG, "shutdown: 11111111111111111111111111111111");
        synchronized (taskLock) {
            for (RequestData requestData : mRequestData) {
                SocketData requestOver = new SocketData();
                requestOver.socketData = null;
                requestOver.len = 0;
                synchronized (requestData.socketData) {
                    requestData.socketData.add(requestOver);
                    requestData.socketData.notifyAll();
                }
            }

            for (Map.Entry<AsyncDownloadFileTask, DownloadData> tmp : mDownloadTasks.entrySet()) {
                DownloadData value = tmp.getValue();
                CacheFileData cacheFileData = new CacheFileData();
                cacheFileData.path = value.cacheFileData.path;
                cacheFileData.offset = value.cacheFileData.offset;
                cacheFileData.size = value.cacheFileData.size;
                mCacheFileList.add(cacheFileData);
                try {
                    value.tmpFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                AsyncDownloadFileTask asyncDownloadFileTask = tmp.getKey();
                asyncDownloadFileTask.pauseDownload();

            }

            mDownloadTasks.clear();
            mTaskCount = 0;
        }
    }

    /**
     * Returns the running-download count, not the number of connected sockets.
     */
    public int getClientsCount() {
        return mTaskCount;
    }
}
