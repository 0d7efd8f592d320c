/*
 * Sends image downloads, form posts and multipart posts through two Volley queues, and plain file
 * downloads through an AsyncTask. For each queue it hands at most 500 requests over at once and
 * parks the rest in a first-in-first-out list; every completion listener frees a slot, and that
 * starts the next parked request. initQueues must run first: until then imageQueue is null, so
 * every entry point takes its offline branch and reports an empty or null result on the main
 * thread. loadImage links each NetworkImageView to at most one outstanding request and can serve
 * bitmaps from the "td_cache" disk directory. When a load fails or cannot start, its arguments are
 * saved in a PendingImageInfo so the load can be tried again later.
 */
package app.imageloader;

import app.imageloader.request.ImageRequest;
import app.imageloader.request.MultipartHurlStack;
import app.imageloader.request.MultipartStringRequest;
import app.util.AppContext;
import app.util.DateUtils;
import app.util.FileUtil;
import app.util.Logger;
import app.util.NetworkUtil;
import app.util.ToastUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixtetec.device.R;
import com.ixtetec.framework.view.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    public final static String LOG_TAG = "b";
    /**
     * Limit on requests handed to one Volley queue at once; each path compares it with its own
     * in-flight counter.
     */
    private static final int ONCE_MAX_LOAD_SIZE = 500;
    /**
     * Overflow list for imageQueue: enqueueImage adds here once imageInFlight has reached 500, and
     * onImageFinished takes from the head.
     */
    public static final ArrayList<Request<?>> queuedRequests = new ArrayList();
    /**
     * Overflow list for multipartQueue, filled by enqueueMultipart and drained by
     * onMultipartFinished in the same way.
     */
    public static final ArrayList<Request<?>> queuedMultipartRequests = new ArrayList();
    /**
     * Holds one outstanding ImageRequest per view; loadImage cancels and replaces an entry, and
     * both image listeners remove it when they finish.
     */
    public static final Map<NetworkImageView, ImageRequest> loadingRequests = new HashMap<NetworkImageView, ImageRequest>();
    /**
     * Load arguments for views whose last load failed or never started, keyed by view;
     * takePendingInfo hands each entry back once.
     */
    public static final Map<NetworkImageView, PendingImageInfo> pendingImageInfos = new HashMap<NetworkImageView, PendingImageInfo>();
    /**
     * Stays null until initQueues runs; every entry point checks this field before it sends
     * anything.
     */
    public static RequestQueue imageQueue = null;
    public static RequestQueue multipartQueue = null;
    /**
     * Requests given to imageQueue that have not finished yet; image loads and form posts both
     * count here, so together they share the 500 limit.
     */
    public static int imageInFlight = 0;
    public static int multipartInFlight = 0;

    public static void initQueues() {
        // The int argument is the disk cache size in bytes: 100 * 1024 * 1024 = 104,857,600.
        // Requests built in this class turn caching off, though.
        imageQueue = Volley.newRequestQueue(AppContext.getContext(), 100 * 1024 * 1024);
        // Multipart posts get their own queue, with MultipartHurlStack passed in as the HTTP
        // stack.
        multipartQueue = Volley.newRequestQueue(AppContext.getContext(), new MultipartHurlStack());
    }   // initQueues

    /**
     * Time of the last toast from DateUtils.getCurrentTime; starting at 0 lets the first toast
     * through.
     */
    public static long lastToastTime = 0;
    /**
     * Starts true, so no toast appears until other code sets this to false.
     */
    public static boolean inBackground = true;
    /**
     * Called with true when no connection was found before sending, and with false when a request
     * timed out; each case shows its own string resource.
     */
    public static void showNetworkToast(boolean isDisconnected) {
        // 每 5 分钟最多提示一次
        if (!inBackground && AppContext.getContext() != null &&
                (DateUtils.getCurrentTime() - lastToastTime >= 5 * 60 * 1000)) {
            // The timestamp is set before the toast is shown, so the next five minutes (5 * 60 *
            // 1000 = 300,000) are blocked as soon as this branch runs.
            lastToastTime = DateUtils.getCurrentTime();

            String text ;
            if(isDisconnected) {
                text = AppContext.getContext().getString(R.string.ixtetec_check_network);
            } else {
                text = AppContext.getContext().getString(R.string.ixtetec_no_network);
            }
            ToastUtil.showToast(AppContext.getContext(), text);
        }   // if
    }   // showNetworkToast

    /**
     * Returns the queued request, or null when nothing was sent. The callback gets the response
     * body on success, and an empty string on error or when offline.
     */
    public static MultipartStringRequest postMultipart(final ResultCallback resultCallback,
                                                       String url,
                                                       final Map<String, File> fileParams,
                                                       final Map<String, String> stringParams) {
        MultipartStringRequest stringRequest = null;

        if ((imageQueue != null) && NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            stringRequest = new MultipartStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The slot is freed before the caller's callback runs, so a parked multipart
                    // request can start even if the callback throws.
                    onMultipartFinished();
                    resultCallback.onResult(response);
                }   // onResponse
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(LOG_TAG, error.getLocalizedMessage() == null ? "" : error.getLocalizedMessage());

                    onMultipartFinished();

                    // 如果超时,显示网络问题
                    if (error instanceof TimeoutError) {
                        showNetworkToast(false);
                    }   // if

                    // Errors reach the caller as an empty string, the same value the offline
                    // branch gives.
                    resultCallback.onResult("");
                }   // onErrorResponse
            }) {
                @Override
                public Map<String, File> getFileParams() {
                    // Returns the caller's maps as they are, so the body is built from whatever
                    // they hold when the request is sent.
                    return fileParams;
                }   // getFileParams

                @Override
                public Map<String, String> getStringParams() {
                    return stringParams;
                }
            };

            enqueueMultipart(stringRequest);

        } else {
            showNetworkToast(true);

            // The offline result is posted to the main looper, so the callback always runs after
            // postMultipart has returned, as it would when Volley delivers a response.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult("");
                }   // run
            };
            mainHandler.post(runnable);
        }   // if

        return stringRequest;
    }   // postMultipart

    // 投队列
    public static void enqueueMultipart(Request<?> request) {
        // For example, with 500 already in flight the 501st request is parked in
        // queuedMultipartRequests instead of being sent.
        if (multipartInFlight < ONCE_MAX_LOAD_SIZE) {
            ++multipartInFlight;
            multipartQueue.add(request);
        } else {
            queuedMultipartRequests.add(request);
        }   // if
    }   // enqueueMultipart

    public static void onMultipartFinished() {
        // Example: with 500 in flight and one parked, a completion drops the count to 499; the
        // head of the list is removed, and enqueueMultipart raises the count back to 500.
        --multipartInFlight;
        if (multipartInFlight < ONCE_MAX_LOAD_SIZE) {
            if (queuedMultipartRequests.size() > 0) {
                // 投一个排队的
                Request<?> multipartStringRequest = queuedMultipartRequests.remove(0);
                enqueueMultipart(multipartStringRequest);
            }
        }   // if
    }   // onMultipartFinished

    /**
     * Form posts go to imageQueue and call onImageFinished, so they take slots from the same
     * 500-request limit as image loads.
     */
    public static StringRequest postForm(final ResultCallback resultCallback,
                                         String url,
                                         final Map<String, String> params) {
        StringRequest stringRequest = null;
        if ((imageQueue != null) && NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onImageFinished();
                            resultCallback.onResult(response);
                        }   // onResponse
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(LOG_TAG, error.getLocalizedMessage() == null ? "" : error.getLocalizedMessage());

                            onImageFinished();

                            // 如果超时,显示网络问题
                            if (error instanceof TimeoutError) {
                                showNetworkToast(false);
                            }   // if

                            resultCallback.onResult("");
                        }   // onErrorResponse
                    }) {
                @Override
                public Map<String, String> getParams() {
                    return params;
                }
            };
            // No response caching, a 60-second timeout, and zero retries (the backoff multiplier
            // of 1 has no effect with no retries).
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
            enqueueImage(stringRequest);
        } else {
            showNetworkToast(true);

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult("");
                }   // run
            };   // Runnable

            mainHandler.post(runnable);
        }   // if

        return stringRequest;
    }   // postForm

    // 投队列
    public static void enqueueImage(Request<?> request) {
        // Same admission rule as enqueueMultipart, but applied to imageQueue and imageInFlight.
        if (imageInFlight < ONCE_MAX_LOAD_SIZE) {
            imageInFlight++;
            imageQueue.add(request);
        } else {
            queuedRequests.add(request);
        }   // if
    }   // enqueueImage

    public static void onImageFinished() {
        // Every image and form listener calls this exactly once per delivery; loadImage also calls
        // it for a cancelled request that had already been sent.
        --imageInFlight;
        if (imageInFlight < ONCE_MAX_LOAD_SIZE) {
            if (queuedRequests.size() > 0) {
                // 投一个排队的
                Request<?> storeImageRequest = queuedRequests.remove(0);
                enqueueImage(storeImageRequest);
            }
        }   // if
    }   // onImageFinished

    /**
     * 下载文件
     *
     * @param url              图片在线地址。
     * @param downloadListener 图片加载结果回调。
     *                         <p/>
     * @param cacheDir         本地缓存目录。
     */
    public static DownloadTask downloadFile(final String url,
                                            final DownloadListener downloadListener,
                                            final String cacheDir) {

        // The local path comes from the URL's cache key inside cacheDir, so a given URL always
        // maps to the same file.
        String key = FileUtil.cacheKeyFromUrl(url);
        final String filePath = FileUtil.getFilePath(AppContext.getContext(), cacheDir, key);

        // 先判断本地文件是否存在
        if ((new File(filePath)).exists()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) {
                        downloadListener.onComplete(filePath);
                    }   // if
                }   // run
            };
            mainHandler.post(runnable);
            // Returns null both on a cache hit and when offline; only a real network download
            // returns its task.
            return null;
        }   // if

        DownloadTask downloadTask = null;

        if ((imageQueue != null) && NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            DownloadTask.Listener l = new DownloadTask.Listener() {
                @Override
                public void onProgress(DownloadTask downloadTask, long current, long total) {
                    if (downloadListener != null) {
                        // The listener gets current divided by 10000, not current divided by
                        // total; total is not used.
                        downloadListener.onProgress(current / 10000.0f);
                    }   // if

                }   // onProgress

                @Override
                public void onSuccess(DownloadTask downloadTask) {
                    if (downloadListener != null) {
                        downloadListener.onComplete(filePath);
                    }   // if
                }   // onSuccess

                @Override
                public void onError(DownloadTask downloadTask) {
                    if (downloadListener != null) {
                        // A failed download is reported as onComplete(null), which
                        // DownloadListener treats as the failure value.
                        downloadListener.onComplete(null);
                    }   // if
                }   // onError
            };

            downloadTask = new DownloadTask(l);
            // 执行 异步去下载
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filePath);
        } else {
            showNetworkToast(true);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    downloadListener.onComplete(null);
                }
            };   // Runnable
            mainHandler.post(runnable);
        }   // if

        return downloadTask;
    }   // downloadFile

    public static DownloadTask downloadFile(final String url, final DownloadListener downloadListener) {
        // Defaults to "td_cache", the same directory loadImage uses for cached bitmaps.
        return downloadFile(url, downloadListener, "td_cache");
    }

    //************************************************************************************
    //在网络加载图片中，用于存储图片加载的参数信息接口回调。
    public static class PendingImageInfo {
        public String url;
        public String key;
        public String suffix;

        public int errorResId;
        public boolean useCache;
        public BitmapCallback callback;
    }   // PendingImageInfo
    //************************************************************************************
    // 网络加载图片，返回的 Bitmap 接口回调
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }   // BitmapCallback
    //************************************************************************************
    // 下载单个文件
    public interface DownloadListener {
        // 下载进度
        void onProgress(float progress_100);

        // 下载完成，如果 值为null 则失败
        void onComplete(String path);
    }   // DownloadListener
    //************************************************************************************
    // 投递文件之后，服务器返回的信息接口
    public interface ResultCallback {
        void onResult(String response);
    }   // ResultCallback
    //************************************************************************************

    // 取出并移除待定的加载信息
    public static PendingImageInfo takePendingInfo(NetworkImageView nivImage) {
        // Returns null when the view has nothing pending; otherwise the entry is removed, so a
        // second call returns null.
        PendingImageInfo info = null;
        if (pendingImageInfos.containsKey(nivImage)) {
            info = pendingImageInfos.remove(nivImage);
        }
        return info;
    }

    // 放到待定
    public static void setPendingInfo(NetworkImageView nivImage, PendingImageInfo info) {
        // Replaces any earlier pending info for the same view.
        pendingImageInfos.put(nivImage, info);
    }

    /**
     * @param nivImage 图片显示位置。
     * @param url      图片在线地址。
     * @param resId    如果找不到图片显示的默认图片。
     * @param useCache 否使用缓存。
     * @return the image request
     */
    public static ImageRequest loadImage(final NetworkImageView nivImage,
                                         final String url,
                                         final int resId,
                                         final boolean useCache,
                                         final BitmapCallback callback,
                                         final String key,
                                         final String cacheDirName) {
        // 如果 在正在加载图片的队列中
        if (loadingRequests.containsKey(nivImage)) {
            ImageRequest ir = loadingRequests.get(nivImage);

            // A view that is reused (for example, recycled in a list) must not receive the older
            // image, so its earlier request is cancelled first.
            ir.cancel();
            loadingRequests.remove(nivImage);
            // A cancelled request is never delivered, so release its slot here unless it was still
            // waiting in queuedRequests.
            if (!queuedRequests.remove(ir)) {
                onImageFinished();
            }   // if
        }   // if

        // A new load replaces any retry that was waiting for this view.
        if (pendingImageInfos.containsKey(nivImage)) {
            pendingImageInfos.remove(nivImage);
        }   // if

        // The cache lookup always uses "td_cache" and a key built from the URL, whatever the key
        // and cacheDirName arguments are.
        final String cacheKey = FileUtil.cacheKeyFromUrl(url);
        final String innerFilePath = FileUtil.getFilePath(AppContext.getContext(), "td_cache", cacheKey);
        if (useCache && FileUtil.fileExists(innerFilePath)) {
            byte[] bytes = FileUtil.readBytesFromDir(AppContext.getContext(), "td_cache", cacheKey);

            // An unreadable cache file ends the call without touching the view or calling the
            // callback.
            if (bytes == null) {
                return null;
            }   // if

            // If the cached bytes do not decode, the view keeps its current image and the callback
            // gets null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            if (bitmap != null) {
                nivImage.setImageBitmap(bitmap);
            }   // if

            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }   // if

            // A cache hit returns null, so a non-null result means a network request was queued.
            return null;
        }

        if ((imageQueue != null) && NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            ImageRequest imageRequest = new ImageRequest(url,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            // The slot is freed first so a parked request can start; the view
                            // mapping is removed next, so a later loadImage does not cancel this
                            // finished request or free its slot a second time.
                            onImageFinished();

                            loadingRequests.remove(nivImage);

                            // A null body is treated as a failure: the fallback drawable is shown
                            // and the arguments are saved for a retry.
                            if (response == null) {
                                nivImage.setImageResource(resId);

                                // 记录加载参数，便于之后重新加载
                                PendingImageInfo info = new PendingImageInfo();
                                info.url = url;
                                info.key = key;
                                info.suffix = cacheDirName;
                                info.errorResId = resId;
                                info.useCache = useCache;
                                info.callback = callback;

                                // 图像要被载入，
                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && nivImage.isAttachedToWindow()) {
                                    // 放到 待定 loading在所在的位置重新加载
                                    ImageLoader.setPendingInfo(nivImage, info);
                                } else {
                                    // 将错误信息代理上去
                                    nivImage.setLoadImageInfo(info);
                                }   // if

                                if (callback != null) {
                                    callback.onBitmapLoaded(null);
                                }   // if

                                return;
                            }   // if

                            // Decoding runs on the delivery thread; only bytes that decode are
                            // cached.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);

                            // Bytes are written to disk only when caching was requested and they
                            // decoded; this write and the decode above both run on the delivery
                            // thread.
                            if (useCache && bitmap != null) {
                                // write data to disk cache
                                FileUtil.writeBytesToDir(AppContext.getContext(), "td_cache", cacheKey, response);
                            }   // if

                            if (bitmap != null) {
                                nivImage.setImageBitmap(bitmap);
                            } else {
                                nivImage.setImageResource(resId);
                            }   // if

                            if (callback != null) {
                                callback.onBitmapLoaded(bitmap);
                            }   // if
                        }   // onResponse
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path frees its slot and its view mapping in the same order
                            // as the success path.
                            onImageFinished();

                            loadingRequests.remove(nivImage);

                            PendingImageInfo info = new PendingImageInfo();
                            info.url = url;
                            info.key = key;
                            info.suffix = cacheDirName;
                            info.errorResId = resId;
                            info.useCache = useCache;
                            info.callback = callback;

                            // 图像要被载入，
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && nivImage.isAttachedToWindow()) {
                                // 放到 待定 loading在所在的位置重新加载
                                ImageLoader.setPendingInfo(nivImage, info);
                            } else {
                                // 将错误信息代理上去
                                nivImage.setLoadImageInfo(info);
                            }   // if

                            // 如果超时,显示网络问题
                            if (error instanceof TimeoutError) {
                                showNetworkToast(false);
                            }   // if

                            // The fallback drawable is set after the retry info is recorded and
                            // before the callback runs, so the callback sees the view already
                            // showing it.
                            nivImage.setImageResource(resId);

                            if (callback != null) {
                                callback.onBitmapLoaded(null);
                            }
                        }
                    });   // ImageRequest

            // Same settings as postForm: no caching, a 60-second timeout, no retries.
            imageRequest.setShouldCache(false);
            imageRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
            // The request is registered before it is queued, so a quick reuse of the view can
            // cancel it even while it is still parked in queuedRequests.
            loadingRequests.put(nivImage, imageRequest);
            // 加载过程中先清空图片
            nivImage.setImageBitmap(null);
            enqueueImage(imageRequest);

            return imageRequest;
        } else {
            // When offline, the retry info always goes into pendingImageInfos, without the attach
            // check used on the response paths.
            showNetworkToast(true);

            // 记录加载参数，便于之后重新加载
            PendingImageInfo info = new PendingImageInfo();
            info.url = url;
            info.key = key;
            info.suffix = cacheDirName;
            info.errorResId = resId;
            info.useCache = useCache;
            info.callback = callback;

            pendingImageInfos.put(nivImage, info);

            if (callback != null) {
                callback.onBitmapLoaded(null);
            }

            return null;
        }
    }   // loadImage(final NetworkImageView nivImage, final String url, final int resId, final boolean useCache, final BitmapCallback callback)

    public static void loadImageLater(final NetworkImageView nivImage, final String url) {
        // View.post delays the load until the view's message queue runs it, so the current call
        // returns before loading starts.
        nivImage.post(new Runnable() {
            @Override
            public void run() {
                loadImageWithError(nivImage, url);
            }   // run
        });   // Runnable
    }   // loadImageLater


    public static ImageRequest loadImageWithError(final NetworkImageView nivImage, final String url) {
        // Uses the error drawable as the fallback image, with no callback.
        return loadImageWithPlaceholder(nivImage, url, R.drawable.load_image_err);
    }   // loadImageWithError

    public static ImageRequest loadImageWithPlaceholder(final NetworkImageView nivImage, final String url, final int resID) {
        return loadImageWithCallback(nivImage, url, resID, null);
    }

    /**
     * 加载图片，并通过回调返回对应的 bitmap。
     *
     * @param nivImage 图片显示位置。
     * @param url      图片在线地址。
     * @param resId    如果找不到图片显示的默认图片。
     */
    public static ImageRequest loadImageWithCallback(final NetworkImageView nivImage, final String url, final int resId, final BitmapCallback callback) {
        // Turns caching on, passes the URL as key, and passes an empty cacheDirName.
        return loadImage(nivImage, url, resId, true, callback, url, "");
    }

}
