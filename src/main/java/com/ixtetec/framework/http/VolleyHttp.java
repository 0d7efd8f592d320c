/*
 * Sends HTTP work through two Volley request queues: one for form GET/POST and image requests, one
 * for multipart uploads. It also runs file downloads on AsyncTask threads and reports every result
 * through small callback interfaces. Each asynchronous entry point first checks that Init has
 * built the queues and that the network is up. If not, it delivers an empty or null result on the
 * main looper and may show a throttled tip. Submitted requests pass through addRequest or
 * addMultiPartRequest, which cap how many are in flight and park the rest in FIFO wait lists; each
 * listener then calls the matching minus method to free a slot. Image loads track the current
 * request per view and remember failed loads so reloadErrImage can replay them.
 */
package com.ixtetec.framework.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixtetec.device.R;
import com.ixtetec.framework.http.volley.FileRequest;
import com.ixtetec.framework.http.volley.MultiPartStack;
import com.ixtetec.framework.http.volley.MultiPartStringRequest;
import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.FileUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.NetworkUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class VolleyHttp
{
    private static final String TAG = VolleyHttp.class.getSimpleName();

    /**
     * Receives the response body on success, or an empty string on any error or when the request
     * could not be sent.
     */
    public interface StringCallBack
    {
        public void back(String bodyStr);
    }

    /**
     * back gets the local file path on success, or null on failure or when offline.
     */
    public interface FileCallBack
    {
        public void back(String path);

        public void progress(float percent);
    }

    /**
     * Receives the decoded bitmap, or null on failure; it can also be null when bytes were
     * received but BitmapFactory could not decode them.
     */
    public interface ImageCallBack
    {
        public void back(Bitmap bitmap);
    }

    /**
     * Snapshot of the arguments of the full loadImage call, kept so that a failed load can be
     * replayed with exactly the same settings.
     */
    public static class LoadImageInfo
    {
        String url;
        String orgUrl;
        String style;
        int errImage;
        boolean isCache;
        ImageCallBack callBack;
    }

    /**
     * Requests that arrived while mQueue already held REQUEST_SIZE unanswered ones; minusRequest
     * promotes them oldest first.
     */
    private static final ArrayList<Request<?>> mWaitQueue = new ArrayList<>();
    private static final ArrayList<Request<?>> mWaitMultiPartQueue = new ArrayList<>();
    /**
     * At most one live image request per view; a new load for the same view cancels and replaces
     * the old one.
     */
    private static final Map<NetworkImageView, FileRequest> mImageRequests = new HashMap<>();
    /**
     * Views whose last load failed or could not start, mapped to the arguments needed to retry
     * them; the map holds the views until their entries are removed.
     */
    private static final Map<NetworkImageView, LoadImageInfo> mImageRequestErrs = new HashMap<>();
    private static RequestQueue mQueue = null;
    private static RequestQueue mMultiPartQueue = null;
    /**
     * Number of requests handed to mQueue and not yet answered; raised in addRequest and lowered
     * by the response and error listeners.
     */
    private static int mRequestCount = 0;
    private static int mMultiPartCount = 0;
    /**
     * Each queue has its own cap. For example, the 501st pending POST waits in mWaitQueue until
     * one of the first 500 completes.
     */
    private static final int REQUEST_SIZE = 500;

    /**
     * Server-clock time when the last tip was shown, used for the five-minute throttle in
     * showNetworkTip.
     */
    private static long mNetworkTipTime = 0;
    /**
     * Starts true, so no tips appear until the caller reports that the app is in the foreground.
     */
    private static boolean mIsBackground = true;

    private static final int REQUEST_TIMEOUT = 60000;       //设置请求超时60秒钟
    private static final int SO_TIMEOUT = 60000;            //设置等待数据超时60秒钟
    private static final int CACHE_SIZE = 100 * 1024 * 1024; //100M

    /**
     * Must run before the asynchronous request methods, which treat a null mQueue as no network.
     * Checking only mQueue is enough because both queues are created together; the multipart queue
     * uses MultiPartStack, and the other uses the default stack.
     */
    public static void Init()
    {
        if (mQueue != null)
        {
            return;
        }
        mQueue = Volley.newRequestQueue(ContextUtil.get(), null);
        mMultiPartQueue = Volley.newRequestQueue(ContextUtil.get(), new MultiPartStack());
    }

    public static void setIsBackground(boolean isBackground)
    {
        mIsBackground = isBackground;
    }

    /**
     * Returns early in the background, without a context, or within 300000 ms of the last tip. For
     * example, with a tip at time t, a call at t+120000 is dropped and one at t+300000 shows. true
     * is passed when the connectivity check fails, and false on a TimeoutError.
     */
    private static void showNetworkTip(boolean isCheckNetwork)
    {
        if(mIsBackground || ContextUtil.get() == null || DateUtil.getCurServerDate() - mNetworkTipTime < 5 * 60 * 1000)
        {
            return;
        }

        // The timestamp is stored before the tip is shown, so any call in the next five minutes
        // returns early.
        mNetworkTipTime = DateUtil.getCurServerDate();
        String tipStr;
        if(isCheckNetwork)
        {
            tipStr = ContextUtil.get().getString(R.string.ixtetec_check_network);
        }
        else
        {
            tipStr = ContextUtil.get().getString(R.string.ixtetec_no_network);
        }

        TipsUtil.show(ContextUtil.get(), tipStr);
    }

    /**
     * Returns null when offline or before Init, and the callback then receives "". Otherwise it
     * returns the queued request so the caller can cancel it.
     */
    public static MultiPartStringRequest uploadFileRequest(final StringCallBack callBack,
                                                           String url,
                                                           final Map<String, File> files,
                                                           final Map<String, String> params)
    {
        if (mQueue == null || !NetworkUtil.checkNetWork(ContextUtil.get()))
        {
            showNetworkTip(true);

            // Posting instead of calling directly means the callback never runs before this method
            // returns, which matches the timing of a real response.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    callBack.back("");
                }
            });
            return null;
        }

        MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url,
                                                                    new Response.Listener<String>()
                                                                    {
                                                                        @Override
                                                                        public void onResponse(String response)
                                                                        {
                                                                            // The slot is freed before the callback runs, so it
                                                                            // is released even if the callback throws, and any
                                                                            // request the callback issues can use it.
                                                                            minusMultiPartRequest();
                                                                            callBack.back(response);
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener()
                                                                    {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error)
                                                                        {
                                                                            LogUtil.d(TAG, error.getLocalizedMessage() == null ? "" : error.getLocalizedMessage());
                                                                            minusMultiPartRequest();
                                                                            // Only timeouts raise a tip; other errors just
                                                                            // deliver "".
                                                                            if(error instanceof TimeoutError)
                                                                            {
                                                                                showNetworkTip(false);
                                                                            }
                                                                            callBack.back("");
                                                                        }
                                                                    })
                                                      {
                                                          // The maps are returned as passed in; this method
                                                          // makes no copy.
                                                          @Override
                                                          public Map<String, String> getStringUploads()
                                                          {
                                                              return params;
                                                          }

                                                          @Override
                                                          public Map<String, File> getFileUploads()
                                                          {
                                                              return files;
                                                          }
                                                      };

        addMultiPartRequest(request);

        return request;
    }

    /**
     * The counter counts only requests actually handed to mMultiPartQueue, never those in the wait
     * list.
     */
    private static void addMultiPartRequest(Request<?> request)
    {
        if (mMultiPartCount < REQUEST_SIZE)
        {
            mMultiPartCount++;
            mMultiPartQueue.add(request);
        }
        else
        {
            mWaitMultiPartQueue.add(request);
        }
    }

    /**
     * Each completion promotes at most one waiting request, so mMultiPartCount never exceeds
     * REQUEST_SIZE.
     */
    private static void minusMultiPartRequest()
    {
        mMultiPartCount--;
        if (mMultiPartCount < REQUEST_SIZE && mWaitMultiPartQueue.size() > 0)
        {
            addMultiPartRequest(mWaitMultiPartQueue.remove(0));
        }
    }

    /**
     * Sends params as the form body through getParams. Offline handling matches uploadFileRequest:
     * it returns null and the callback gets "" on the main looper.
     */
    public static StringRequest requestByPost(final StringCallBack callBack, String url,
                                              final Map<String, String> params)
    {
        if (mQueue == null || !NetworkUtil.checkNetWork(ContextUtil.get()))
        {
            showNetworkTip(true);

            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    callBack.back("");
                }
            });
            return null;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                minusRequest();
                callBack.back(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.d(TAG, error.getLocalizedMessage() == null ? "" : error.getLocalizedMessage());
                minusRequest();
                if(error instanceof TimeoutError)
                {
                    showNetworkTip(false);
                }
                callBack.back("");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return params;
            }
        };

        // POST responses are kept out of Volley's cache, so each call reaches the server.
        request.setShouldCache(false);
        // The initial timeout is 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,
                                                      DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                      DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        addRequest(request);

        return request;
    }

    /**
     * Unlike requestByPost, this keeps Volley's default retry policy and cache setting, so a GET
     * response may be served from Volley's cache.
     */
    public static StringRequest requestByGet(String url, final StringCallBack callBack)
    {
        if (mQueue == null || !NetworkUtil.checkNetWork(ContextUtil.get()))
        {
            showNetworkTip(true);
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    callBack.back("");
                }
            });
            return null;
        }

        //Get方式
        StringRequest request = new StringRequest(url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                minusRequest();
                callBack.back(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.d("TAG", error.getLocalizedMessage() == null ? "" : error.getLocalizedMessage());
                minusRequest();
                if(error instanceof TimeoutError)
                {
                    showNetworkTip(false);
                }
                callBack.back("");
            }
        });


        addRequest(request);

        return request;
    }

    /**
     * Blocks the calling thread until Volley delivers. Volley delivers on the main looper, so this
     * must be called off the main thread or get() would never return. Returns "" on interruption
     * or request error.
     */
    public static String requestByGetSync(String url)
    {
        String result = "";
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url, future, future);
        addRequest(request);

        try
        {
            // get() has no timeout. A network or server error surfaces as ExecutionException,
            // which leaves result as "".
            result = future.get();
            Log.e("------------>","同步"+result);
            //获取返回字符串
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cancelling in finally stops an interrupted wait from receiving a late delivery;
            // after a normal completion it has no effect.
            request.cancel();
            releaseRequest(request);
        }
        return result;

    }

    /**
     * Queues the request directly while fewer than REQUEST_SIZE are in flight, otherwise appends
     * it to the FIFO wait list.
     */
    private static synchronized void addRequest(Request<?> request)
    {
        if (mRequestCount < REQUEST_SIZE)
        {
            mRequestCount++;
            mQueue.add(request);
        }
        else
        {
            mWaitQueue.add(request);
        }
    }

    /**
     * Must run exactly once per request that addRequest counted; it then promotes the oldest
     * waiting request into the freed slot.
     */
    private static synchronized void minusRequest()
    {
        mRequestCount--;
        if (mRequestCount < REQUEST_SIZE && mWaitQueue.size() > 0)
        {
            addRequest(mWaitQueue.remove(0));
        }
    }

    private static synchronized void releaseRequest(Request<?> request)
    {
        if (!mWaitQueue.remove(request))
        {
            minusRequest();
        }
    }

    /**
     * Uses the same td_cache root as the image loader, so isFileCache and image caching see these
     * files too.
     */
    public static AsyncDownloadFileTask loadFile(String url, final FileCallBack callBack)
    {
        return loadFile(url, callBack, "td_cache");
    }

    /**
     * The cache check comes before the network check, so a previously downloaded file is returned
     * even offline. The file name comes from FileUtil.getFileCacheUrl(url) under rootDir. Returns
     * null whenever no download task was started.
     */
    public static AsyncDownloadFileTask loadFile(String url, final FileCallBack callBack,
                                                 String rootDir)
    {
        String cacheName = FileUtil.getFileCacheUrl(url);
        final String path = FileUtil.getAbsolutePath(ContextUtil.get(), rootDir, cacheName);

        File file = new File(path);
        if (file.exists())
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (callBack != null)
                    {
                        callBack.back(path);
                    }
                }
            });
            return null;
        }

        if (mQueue == null || !NetworkUtil.checkNetWork(ContextUtil.get()))
        {
            showNetworkTip(true);
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    callBack.back(null);
                }
            });
            return null;
        }

        // The download bypasses the Volley queues and the request counters entirely.
        AsyncDownloadFileTask task = new AsyncDownloadFileTask(new AsyncDownloadFileTask.DownloadListener()
        {
            @Override
            public void onProgress(AsyncDownloadFileTask task, long currentSize, long totalSize)
            {
                if (callBack != null)
                {
                    // The value passed is currentSize divided by 10000, not a share of totalSize;
                    // for example, 50000 bytes received gives 5.0.
                    callBack.progress(currentSize / 10000.0f);
                }
            }

            @Override
            public void onSuccess(AsyncDownloadFileTask task)
            {
                if (callBack != null)
                {
                    callBack.back(path);
                }
            }

            @Override
            public void onFailed(AsyncDownloadFileTask task)
            {
                if (callBack != null)
                {
                    callBack.back(null);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel rather than one after
        // another on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, path);
        return task;
    }

    /**
     * Computes one side of a target size from bounds on both sides, where 0 means unbounded. For
     * example, with maxPrimary 300, maxSecondary 300 and an actual size of 400 by 200, ratio is
     * 0.5 and 300*0.5=150. CENTER_CROP raises the result to 300/0.5=600 so the secondary side
     * fills its bound; other scale types keep 300.
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
                                           int actualSecondary, ImageView.ScaleType scaleType)
    {
        if ((maxPrimary == 0) && (maxSecondary == 0))
        {
            return actualPrimary;
        }

        if (scaleType == ImageView.ScaleType.FIT_XY)
        {
            if (maxPrimary == 0)
            {
                return actualPrimary;
            }
            return maxPrimary;
        }

        if (maxPrimary == 0)
        {
            // With only the secondary side bounded, the primary scales by the same factor; for
            // example, actual 400 by 200 and maxSecondary 100 gives 400*(100/200)=200.
            return (int) (actualPrimary * ((double) maxSecondary / actualSecondary));
        }

        if (maxSecondary == 0)
        {
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / actualPrimary;
        int resized = maxPrimary;
        if (scaleType == ImageView.ScaleType.CENTER_CROP)
        {
            if ((resized * ratio) < maxSecondary)
            {
                resized = (int) (maxSecondary / ratio);
            }
        }
        else
        {
            if ((resized * ratio) > maxSecondary)
            {
                resized = (int) (maxSecondary / ratio);
            }
        }

        return resized;
    }

    /**
     * Returns the largest power of two not above the smaller of the two shrink ratios. For
     * example, 1000x800 into 200x300 gives ratios 5 and 2.67, so n doubles once, to 2.
     */
    private static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth,
                                          int desiredHeight)
    {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio)
        {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Iterates over a copy because loadImage removes entries from mImageRequestErrs and may add
     * them back. Changing the HashMap while iterating it directly would throw
     * ConcurrentModificationException.
     */
    public static void reloadErrImage()
    {
        Map<NetworkImageView, LoadImageInfo> temp = new HashMap<>(mImageRequestErrs);
        for(Map.Entry<NetworkImageView, LoadImageInfo> entry : temp.entrySet())
        {
            NetworkImageView image = entry.getKey();
            LoadImageInfo info = entry.getValue();

            loadImage(image, info.url, info.errImage, info.isCache, info.callBack, info.orgUrl, info.style);
        }
    }

    /**
     * Looks only under td_cache, so files that loadFile saved under another rootDir are not found.
     */
    public static boolean isFileCache(String url)
    {
        String cacheName = FileUtil.getFileCacheUrl(url);
        String path = FileUtil.getAbsolutePath(ContextUtil.get(), "td_cache", cacheName);

        File file = new File(path);
        return file.exists();
    }

    /**
     * Hands back the stored retry info and forgets it, so reloadErrImage will skip this view;
     * returns null when nothing was stored.
     */
    public static LoadImageInfo removeImage(NetworkImageView image)
    {
        if(mImageRequestErrs.containsKey(image))
        {
            return mImageRequestErrs.remove(image);
        }
        return null;
    }

    /**
     * Registers a view for the next reloadErrImage pass; the map keeps the view reachable until it
     * is removed.
     */
    public static void putLoadErrImage(NetworkImageView image, LoadImageInfo loadInfo)
    {
        mImageRequestErrs.put(image, loadInfo);
    }

    /**
     * Steps run in order: drop any earlier request and retry entry for the view, try the td_cache
     * file, check the network, then queue a FileRequest. Cache hits and offline cases return null;
     * only a queued request is returned.
     */
    public static FileRequest loadImage(final NetworkImageView image,
                                        final String url,
                                        final int errImage,
                                        final boolean isCache,
                                        final ImageCallBack callBack,
                                        final String orgUrl,
                                        final String style)
    {
        // Cancelling the earlier request keeps a late response from overwriting the image this
        // call will set.
        if (mImageRequests.containsKey(image))
        {
            mImageRequests.get(image).cancel();
            releaseRequest(mImageRequests.get(image));
            mImageRequests.remove(image);
        }

        if(mImageRequestErrs.containsKey(image))
        {
           mImageRequestErrs.remove(image);
        }

        final String cacheName = FileUtil.getFileCacheUrl(url);
        final String path = FileUtil.getAbsolutePath(ContextUtil.get(), "td_cache", cacheName);

        // The cache read and decode run synchronously on the calling thread. If the read yields
        // null, the method returns without touching the view or calling the callback.
        if (isCache && FileUtil.isExist(path))
        {
            byte[] data = FileUtil.readFile(ContextUtil.get(), "td_cache", cacheName);
            if (data == null)
            {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null)
            {
                image.setImageBitmap(bitmap);
            }
            if (callBack != null)
            {
                callBack.back(bitmap);
            }
            return null;
        }

        // When offline, the view keeps its current picture rather than the error drawable, and it
        // is recorded for retry by reloadErrImage.
        if (mQueue == null || !NetworkUtil.checkNetWork(ContextUtil.get()))
        {
            showNetworkTip(true);

            LoadImageInfo loadInfo = new LoadImageInfo();
            loadInfo.url = url;
            loadInfo.orgUrl = orgUrl;
            loadInfo.style = style;
            loadInfo.errImage = errImage;
            loadInfo.isCache = isCache;
            loadInfo.callBack = callBack;

            mImageRequestErrs.put(image, loadInfo);

            if (callBack != null)
            {
                callBack.back(null);
            }

            return null;
        }

        FileRequest request = new FileRequest(url, new Response.Listener<byte[]>()
        {
            @Override
            public void onResponse(byte[] response)
            {
                // The slot and the view's request entry are released first, so both happen on
                // every outcome, including a null body.
                minusRequest();
                mImageRequests.remove(image);
                // A null body is handled like a network error: error drawable, retry info and a
                // null callback.
                if (response == null)
                {
                    image.setImageResource(errImage);
                    LoadImageInfo loadInfo = new LoadImageInfo();
                    loadInfo.url = url;
                    loadInfo.orgUrl = orgUrl;
                    loadInfo.style = style;
                    loadInfo.errImage = errImage;
                    loadInfo.isCache = isCache;
                    loadInfo.callBack = callBack;

                    // isAttachedToWindow needs API 19, so the check is guarded. Attached views go
                    // into the shared retry map; detached views, and all views on older versions,
                    // keep the info on the view itself through setLoadImageInfo.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && image.isAttachedToWindow())
                    {
                        mImageRequestErrs.put(image, loadInfo);
                    }
                    else
                    {
                        image.setLoadImageInfo(loadInfo);
                    }

                    if (callBack != null)
                    {
                        callBack.back(null);
                    }
                    return;
                }

                final Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);

                // Only bytes that decode are cached, so later loads refetch undecodable ones.
                if (isCache && bitmap != null)
                {
                    FileUtil.writeToFile(ContextUtil.get(), "td_cache", cacheName, response);
                }

                if (bitmap != null)
                {
                    image.setImageBitmap(bitmap);
                }
                else
                {
                    image.setImageResource(errImage);
                }

                if (callBack != null)
                {
                    callBack.back(bitmap);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                minusRequest();
                mImageRequests.remove(image);

                LoadImageInfo loadInfo = new LoadImageInfo();
                loadInfo.url = url;
                loadInfo.orgUrl = orgUrl;
                loadInfo.style = style;
                loadInfo.errImage = errImage;
                loadInfo.isCache = isCache;
                loadInfo.callBack = callBack;

                // Same routing as the null-body branch: shared map for attached views, otherwise
                // the view itself.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && image.isAttachedToWindow())
                {
                    mImageRequestErrs.put(image, loadInfo);
                }
                else
                {
                    image.setLoadImageInfo(loadInfo);
                }

                if(error instanceof TimeoutError)
                {
                    showNetworkTip(false);
                }

                image.setImageResource(errImage);
                if (callBack != null)
                {
                    callBack.back(null);
                }
            }
        });
        // Volley's own cache is off for images; reuse happens only through td_cache files when
        // isCache is true.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,
                                                      DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                      DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is registered before it is queued so that a later load for this view can
        // cancel it; clearing the bitmap blanks the old picture while loading.
        mImageRequests.put(image, request);
        image.setImageBitmap(null);
        addRequest(request);
        return request;
    }

    public static FileRequest loadImage(NetworkImageView image, String url)
    {
        // The short overloads fill in the default error drawable, turn caching on, and pass url as
        // orgUrl with an empty style.
        return loadImage(image, url, R.drawable.load_image_err);
    }

    public static FileRequest loadImage(NetworkImageView image, String url, int errImage)
    {
        return loadImage(image, url, errImage, null);
    }

    public static FileRequest loadImage(NetworkImageView image, String url, ImageCallBack callBack)
    {
        return loadImage(image, url, R.drawable.load_image_err, callBack);
    }

    public static FileRequest loadImage(NetworkImageView image, String url, int errImage,
                                        ImageCallBack callBack)
    {
        return loadImage(image, url, errImage, true, callBack, url, "");
    }

    //直接用原图，不裁剪
    public static FileRequest loadImageNoClip(NetworkImageView image, String url)
    {
        return loadImageNoClip(image, url, R.drawable.load_image_err);
    }

    public static FileRequest loadImageNoClip(NetworkImageView image, String url, int errImage)
    {
        return loadImageNoClip(image, url, errImage, null);
    }

    public static FileRequest loadImageNoClip(NetworkImageView image, String url,
                                              ImageCallBack callBack)
    {
        return loadImageNoClip(image, url, R.drawable.load_image_err, callBack);
    }

    public static FileRequest loadImageNoClip(NetworkImageView image, String url, int errImage,
                                              ImageCallBack callBack)
    {
        // Differs from loadImage only in passing a null style instead of "".
        return loadImage(image, url, errImage, true, callBack, url, null);
    }

    /**
     * Defers the load to the view's message queue, so it runs on the UI thread after already
     * pending work such as layout.
     */
    public static void postLoadImage(final NetworkImageView image, final String url)
    {
        image.post(new Runnable()
        {
            public void run()
            {
                VolleyHttp.loadImage(image, url);
            }
        });
    }

    public static void postLoadImage(final NetworkImageView image, final String url,
                                     final ImageCallBack callback)
    {
        image.post(new Runnable()
        {
            public void run()
            {
                VolleyHttp.loadImage(image, url, callback);
            }
        });
    }

    public static void postLoadImageWidth(final NetworkImageView image, final String url)
    {
        image.post(new Runnable()
        {
            public void run()
            {
                // The measured width is read when the runnable runs, after layout has had a chance
                // to size the view.
                VolleyHttp.loadImageWithWidth(image, url, image.getMeasuredWidth(), null);
            }
        });
    }

    public static FileRequest loadImageWithWidth(NetworkImageView image, String url, int imageRealWidth)
    {
        return loadImageWithWidth(image, url, imageRealWidth, null);
    }


    public static FileRequest loadImageWithWidth(NetworkImageView image,
                                                 String url,
                                                 int imageRealWidth,
                                                 ImageCallBack callBack)
    {
        // Passes the same defaults as loadImage(image, url, callBack): the default error drawable,
        // caching on, url as orgUrl and an empty style.
        return loadImage(image, url, R.drawable.load_image_err, true, callBack, url, "");
    }
}
