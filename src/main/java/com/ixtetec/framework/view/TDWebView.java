/*
 * A WebView subclass that configures itself in init, shows an error overlay when the main page
 * fails, and sends shopping-app links to external apps. It also runs a JavaScript bridge in which
 * pages call native code through prompt() messages. A native-to-page call goes back the other way
 * through callJs. Page lifecycle, progress, title, icon and content-size events are forwarded to
 * an optional WebViewListener. init must run before any load: it installs both clients and
 * inflates the error overlay that showError and the page callbacks use.
 */
package com.ixtetec.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.UiNetworkErrorTipsBinding;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.fragment.FragmentWeb;
import com.ixtetec.framework.utils.AppUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Constructors only call through to WebView, so until init runs the view has no settings changes,
 * no clients and no error overlay.
 */
public class TDWebView extends WebView {

    private static final String TAG = TDWebView.class.getSimpleName();
    protected BaseActivity<?> mContext;
    protected BaseFragment mOwner;

    /**
     * Process-wide default bridge handler; each new instance copies it into mJSCallListener when
     * its fields are initialised.
     */
    private static JSCallAndroidListener JS_Call_LISTENER = null;

    public TDWebView(Context context) {
        super(context);
    }

    public TDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(@NonNull String url) {
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * 初始化的基本工作
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(BaseActivity<?> context, BaseFragment owner) {
        // The activity supplies the inflater context and starts external apps, while the fragment
        // owner receives openUrl and status-bar requests from page scripts; both must be non-null
        // for those paths.
        this.mContext = context;
        this.mOwner = owner;

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        // 缩放操作
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置加载使用默认不使用缓存
        // 设置支持离线缓存代码
        webSettings.setDomStorageEnabled(true);
        // Mixed-content mode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Goes first into the user script buffer, so scripts added later through addUserScript run
        // after it on every finished page.
        mUserJs.append("document.body.style.wordBreak = \"break-word\";");

        // 初始化网络错误提示
        mNetworkErrorBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.ui_network_error_tips, null, false);
        // The overlay is inflated with no parent; showError attaches and detaches this same single
        // root view.
        mNetworkErrorBinding.networkRefreshBtn.setOnClickListener(new OnStandardClick() {
            @Override
            public void click(View v) {
                // A listener returning true from onRefresh takes over the retry and the built-in
                // reload is skipped.
                if(mWebViewListener != null && mWebViewListener.onRefresh()) {
                    return;
                }
                reload();
            }
        });

        setWebViewClient(new WebViewClient() {

            // Tracks whether the current load has failed, from onPageStarted until the next start,
            // so onPageFinished can skip its post-processing for a page that is showing the error
            // overlay.
            boolean isLoadErr = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching app schemes are handed to the installed app; if it is missing the jump
                // does nothing and the page stays put. Every other URL is loaded in this same
                // view.
                if (url.startsWith(SCHEME_JD)) {
                    //京东
                    jumpToJDApp(url);
                } else if (url.startsWith(SCHEME_TAOBAO) || url.startsWith(SCHEME_TAOBAO_DETAIL) || url.startsWith(SCHEME_TMALL)) {
                    //淘宝
                    jumpToTaobaoApp(url);
                } else {
                    loadUrl(url);
                }

                // Always true, because each branch has already handled the URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted: ----url:" + url);
                // A new load clears the previous failure and removes any overlay that is still
                // attached.
                isLoadErr = false;
                if (mNetworkErrorBinding.getRoot().getParent() != null) {
                    showError(false);
                }

                if (mWebViewListener != null) {
                    mWebViewListener.onStart();
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished: ----url:" + url + "\tprogress:" + getProgress());
                if (!isLoadErr) {
                    // A finish for a URL other than the current one is ignored, as is one reported
                    // before progress reaches 100, so the scripts and onFinish run once for the
                    // settled page.
                    if (!url.equals(getUrl())) {
                        return;
                    }
                    if (getProgress() < 100) {
                        return;
                    }
                    // 图片自适应
                    if (mIsImageAutoSize) {
                        // Adds a viewport meta tag and caps every img at the page width with
                        // automatic height, so images scale down to the screen.
                        String js = "var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); meta.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0'); document.getElementsByTagName('head')[0].appendChild(meta); var imgs = document.getElementsByTagName('img');" +
                                "for (var i in imgs) {" +
                                "imgs[i].style.maxWidth='100%';" +
                                "imgs[i].style.height='auto';}";
                        evaluateJavascript(js, null);
                    }

                    // Runs all user scripts as one concatenated string, so each added script must
                    // end with its own statement terminator.
                    evaluateJavascript(mUserJs.toString(), null);

                    if (mWebViewListener != null) {
                        mWebViewListener.onFinish();

                        // 获取内容高度
                        evaluateJavascript("javascript:document.body.parentElement.offsetHeight", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // evaluateJavascript returns the value as JSON text, e.g. "1840"
                                // parses to 1840f, while "null" from a missing body fails to parse
                                // and the size callback is skipped.
                                LogUtil.d(TAG, "scrollHeight:" + value);
                                float width = getWidth();
                                float height = 0f;
                                try {
                                    height = Float.parseFloat(value);
                                } catch (NullPointerException | NumberFormatException e) {
                                    e.printStackTrace();
                                    // 不执行高度变化回调
                                    return;
                                }

                                mWebViewListener.contentSizeChange(width, height);
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below reports errors, and the framework's
                // default for that overload can also call this one, so returning here keeps one
                // failure from being handled twice.
                if (Build.VERSION.SDK_INT >= 23) return;
                showError(true);
                isLoadErr = true;

                if (mWebViewListener != null) mWebViewListener.onFail();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Failures of subresources such as images or iframes are ignored, and only
                // main-frame failures show the overlay and call onFail.
                if (Build.VERSION.SDK_INT >= 21 && !request.isForMainFrame())
                    return;
                showError(true);
                isLoadErr = true;

                if (mWebViewListener != null) mWebViewListener.onFail();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= 21 && !request.isForMainFrame())
                    return;
                showError(true);
                isLoadErr = true;

                if (mWebViewListener != null) mWebViewListener.onFail();
            }
        });
        // Page-to-native calls arrive as prompt() text "callIxtetec:" plus JSON {"method":...,
        // "params":{...}}, and whatever is in out becomes prompt()'s return value through
        // result.confirm.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                final String isIxtetec = "callIxtetec:";
                if (message.startsWith(isIxtetec)) {
                    LogUtil.d(TAG, message);
                    // Text after the prefix is decoded as JSON; anything that is not an object
                    // with a string method and an object params is confirmed with no value, so the
                    // page's prompt() still returns.
                    Object o = StringUtil.jsonDecode(message.substring(isIxtetec.length()));
                    if (!(o instanceof Map)) {
                        return true; // 无效的jsCall
                    }
                    Object oMethod = ((Map) o).get("method");
                    Object oParams = ((Map) o).get("params");
                    if (!(oMethod instanceof String) || !(oParams instanceof Map)) {
                        return true; // 无效的jsCall
                    }
                    String method = (String) oMethod;
                    Map<String, Object> params = (Map<String, Object>) oParams;
                    StringBuffer out = new StringBuffer();

                    boolean isCallEnd = false;

                    // 优先由外部类处理
                    if (mJSCallListener != null) {
                        // A custom handler sees every call first; returning true ends the call
                        // with its own output and skips the built-in methods below.
                        isCallEnd = mJSCallListener.onCall((TDWebView) view, method, params, out);
                    }

                    if (isCallEnd) {
                        result.confirm(out.toString());
                        return true;
                    }

                    // Unknown method names fall through and get an empty string back.
                    switch (method) {
                        case "openUrl": {
                            String url1 = (String) params.get("url");
                            if (StringUtil.isValid(url1)) {
                                FragmentWeb webFragment = FragmentWeb.getInstance(url1, "");
                                mOwner.addFragment(webFragment);
                            }
                        }
                        break;
                        case "openImage": {
                            Object timesO = params.get("images");
                            List<Object> imageObjs = null;
                            if (timesO instanceof List) {
                                imageObjs = (List<Object>) timesO;
                            } else {
                                imageObjs = null;
                            }

                            if (imageObjs != null && !imageObjs.isEmpty()) {
                                // index may arrive as an Integer or a numeric string; any other
                                // form, such as a non-numeric string, leaves it at 0.
                                int defIndex = 0;
                                Object indexO = params.get("index");
                                if (indexO instanceof Integer) {
                                    defIndex = (int) indexO;
                                } else if (indexO instanceof String) {
                                    try {
                                        defIndex = Integer.parseInt((String) indexO);
                                    } catch (NumberFormatException ignored) {
                                    }
                                }

                                int x = (int) getId(params.get("x"));
                                int y = (int) getId(params.get("y"));
                                int w = (int) getId(params.get("width"));
                                int h = (int) getId(params.get("height"));
                            }
                        }
                        break;
                        case "getToken": {
                            // The timestamp is accepted in several numeric forms; Float and Double
                            // are truncated, so 12.9 becomes 12.
                            long timestamp = 0;
                            Object timestampO = params.get("timestamp");
                            if (timestampO instanceof Long) {
                                timestamp = (long) timestampO;
                            } else if (timestampO instanceof Integer) {
                                timestamp = (int) timestampO;
                            } else if (timestampO instanceof Float) {
                                timestamp = ((Float) timestampO).longValue();
                            } else if (timestampO instanceof Double) {
                                timestamp = ((Double) timestampO).longValue();
                            } else if (timestampO instanceof String) {
                                timestamp = Long.parseLong((String) timestampO);
                            }

                            String sign = (String) params.get("sign");

                            // The expected sign is the MD5 of appKey, timestamp and appSecret
                            // concatenated in that order, e.g. key "k", timestamp 42 and secret
                            // "s" hash the string "k42s".
                            String s = StringUtil.MD5(BaseNet.getAppKey() + timestamp + BaseNet.getAppSecret());
                            if (sign == null || !sign.equals(s)) {
                                out.append("sign error");
                            } else {
                                // The token returned is the one held before this call; a token
                                // passed in params replaces it only afterwards.
                                out.append(BaseNet.getToken());
                                String token = (String) params.get("token");
                                if (StringUtil.isValid(token)) {
                                    BaseNet.setToken(token);
                                }
                            }
                        }
                        break;
                        case "refreshToken": {
                            String token = (String) params.get("token");
                            if (StringUtil.isValid(token)) {
                                BaseNet.setToken(token);
                            }
                        }
                        break;
                        case "setStatusBarStyle": {
                            boolean isLight = false;
                            if(params.get("isLight") instanceof Boolean) {
                                isLight = (boolean) params.get("isLight");
                            }
                            // The flag is inverted before reaching the owner, so isLight true
                            // becomes setDefStatusLight(false).
                            mOwner.setDefStatusLight(!isLight);
                        }
                        break;
                        case "setStatusBarHidden": {
                            boolean isHidden = false;
                            if (params.get("isHidden") instanceof Boolean) {
                                isHidden = (boolean) params.get("isHidden");
                            }
                            mOwner.setHideStatusBar(isHidden);
                        }
                        break;
                        case "setNavigationBarHidden": {
                            boolean isHidden = false;
                            if (params.get("isHidden") instanceof Boolean) {
                                isHidden = (boolean) params.get("isHidden");
                            }
                            if (mOwner.getView() != null) {
                                // The header is looked up by a tag equal to the UIHead class
                                // object, and nothing happens if the owner has no view or no such
                                // tagged view.
                                View viewWithTag = mOwner.getView().findViewWithTag(UIHead.class);
                                if (viewWithTag != null) {
                                    viewWithTag.setVisibility(isHidden ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    }
                    result.confirm(out.toString());
                    return true;
                }
                // Prompts without the bridge prefix keep the default dialog behaviour.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mWebViewListener != null) {
                    mWebViewListener.onProgressChanged(newProgress);
                    // Content height is queried again on every progress update, but only when a
                    // listener is set to receive contentSizeChange.
                    evaluateJavascript("javascript:document.body.parentElement.offsetHeight", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtil.d(TAG, "scrollHeight:" + value);
                            float width = getWidth();
                            float height = 0f;
                            try {
                                height = Float.parseFloat(value);
                            } catch (NullPointerException | NumberFormatException e) {
                                e.printStackTrace();
                                // 不执行高度变化回调
                                return;
                            }

                            mWebViewListener.contentSizeChange(width, height);
                        }
                    });
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mWebViewListener != null) mWebViewListener.onReceivedTitle(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // The default handling runs only when no listener is set.
                if (mWebViewListener != null) mWebViewListener.onReceivedIcon(icon);
                else
                    super.onReceivedIcon(view, icon);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });
    }

    /**
     * WebView增加错误显示
     */
    public void showError(boolean show) {
        // init must have run first, because the overlay binding is created there.
        if (show) {
            // 防止多次被添加
            if (mNetworkErrorBinding.getRoot().getParent() != null) return;
            // The overlay is added as a child of the WebView itself and fills it, covering the
            // page without removing it.
            addView(mNetworkErrorBinding.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            removeView(mNetworkErrorBinding.getRoot());
        }
    }

    /**
     * 根据淘宝uri跳转到淘宝APP
     */
    public final String SCHEME_TAOBAO = "tbopen";
    /**
     * Unlike the other schemes this is a full https prefix, and such links open a specific
     * activity in the app rather than its launch intent.
     */
    public final String SCHEME_TAOBAO_DETAIL = "https://detail.tmall.com/item.htm?";
    public final String SCHEME_TMALL = "tmall";

    private void jumpToTaobaoApp(String url) {
        if (AppUtil.isTaoBaoAvilible(mContext)) {
            Intent intent;
            // The two custom schemes reuse the app's launch intent with the URL as data, while the
            // https detail form starts from a blank intent.
            if (url.startsWith(SCHEME_TAOBAO) || url.startsWith(SCHEME_TMALL)) {
                // tbopen/tmall 开头时通过淘宝的启动 Intent 打开
                intent = mContext.getPackageManager().getLaunchIntentForPackage("com.taobao.taobao");
            } else {
                intent = new Intent();
            }
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            if (url.startsWith(SCHEME_TAOBAO_DETAIL)) {
                // 跳转到detail详情页面
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            }
            // The new-task flag is set on every jump.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 根据京东uri跳转到京东APP
     */
    public final String SCHEME_JD = "openapp.jdmobile";

    /**
     * Opens the URL as a VIEW intent only when AppUtil reports the app as installed; otherwise the
     * link is dropped silently.
     */
    private void jumpToJDApp(String url) {
        if (AppUtil.isJDAvilible(mContext)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 获取一个long类型id
     */
    public static long getId(Object obj) {
        // Converts loosely typed JSON numbers, with -1 for anything unusable: 7 or 7L give 7, "15"
        // gives 15, while null, "abc" and a Double such as 7.0 give -1.
        if (obj == null) return -1L;
        long ret = -1L;
        if (obj instanceof Integer) {
            ret = (int) obj;
        } else if (obj instanceof Long) {
            ret = (Long) obj;
        } else if (obj instanceof String) {
            try {
                ret = Long.parseLong((String) obj);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The handler returns true when it has handled the call and wrote any reply into returnValue,
     * which becomes the page's prompt() result.
     */
    public interface JSCallAndroidListener {
        boolean onCall(TDWebView webView, String method, Map<String, Object> params, StringBuffer returnValue);
    }

    /**
     * Replaces, for this instance only, the handler copied from the process-wide default.
     */
    public void setJSCallAndroidLinstener(JSCallAndroidListener listener) {
        this.mJSCallListener = listener;
    }

    /**
     * A base class with empty default methods, so subclasses override only the events they need;
     * onRefresh returns false so retry falls back to reload.
     */
    public static class WebViewListener {
        public void onStart() {}
        public boolean onRefresh() {return false;}
        public void onProgressChanged(int newProgress) {}
        public void onFinish() {}
        public void onFail() {}
        public void onReceivedTitle(String title) {}
        public void onReceivedIcon(Bitmap icon) {}
        public void contentSizeChange(float width, float height){}
    }

    /**
     * Affects only views constructed after this call, because each instance copies the value once
     * at field initialisation.
     */
    public static void setDefaultJsCallListener(JSCallAndroidListener listener) {
        JS_Call_LISTENER = listener;
    }

    private UiNetworkErrorTipsBinding mNetworkErrorBinding = null;
    private WebViewListener mWebViewListener = null;
    /**
     * Copied at construction, so a later setDefaultJsCallListener does not reach an existing view.
     */
    private JSCallAndroidListener mJSCallListener = JS_Call_LISTENER;
    /**
     * Accumulates scripts for every finished page and is never cleared, so each added script runs
     * again on each later page load.
     */
    private final StringBuilder mUserJs = new StringBuilder();
    /**
     * Off by default; when on, onPageFinished injects the viewport and image-width script.
     */
    private boolean mIsImageAutoSize = false;


    public void setWebViewListener(WebViewListener l) {
        this.mWebViewListener = l;
    }

    /**
     * 设置是否对图片进行自适应
     */
    public void setIsImageAutoSize(boolean isImageAutoSize) {
        this.mIsImageAutoSize = isImageAutoSize;
    }

    /**
     * Appended as-is to the shared buffer, so the script needs its own trailing semicolon to stay
     * valid JavaScript after the next one is joined on.
     */
    public void addUserScript(@NonNull String js) {
        mUserJs.append(js);
    }

    /**
     * Both the method name and the params JSON are passed as quoted string literals, e.g. method
     * "ping" with {a=1} becomes callIxtetecJS("ping","{\"a\":1}"), so the page function receives
     * params as a string to parse. Below API 19 nothing runs and resultCallback is never called.
     */
    public void callJs(@NonNull String method, @NonNull Map<String, Object> params, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= 19) {
            // 参数以转义后的 JS 字符串字面量传入
            evaluateJavascript("javascript:callIxtetecJS(" + JSONObject.quote(method) + "," + JSONObject.quote(new JSONObject(params).toString()) + ")", resultCallback);
        }
    }
}
