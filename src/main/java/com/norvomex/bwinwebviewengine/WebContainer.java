/*
 * Hosts a web view and passes JSON messages both ways between page script and native listeners.
 * Page script calls sendMessageToNative on an injected bridge object, and the call is posted to
 * the main thread. There it is parsed and handed to each registered listener in order, and its
 * eventName is then logged. Native code sends data back through messageToWeb, which runs a page
 * function. Both constructors run init, which clears cookies, registers the bridge, saves the
 * starting user agent and installs the chrome and page clients. Those clients read the optional
 * handlers through getters only when an event arrives, so the setters work at any time after
 * construction.
 */
package com.norvomex.bwinwebviewengine;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dalmenia.kibana.KinesisLogger;
import com.dalmenia.kibana.model.KibanaCCBEvent;
import com.dalmenia.kibana.model.KibanaEventDetails;
import com.dalmenia.kibana.model.KibanaEventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebContainer implements Observable, WebViewEventListener.WebContainerCallback {

    private static final String TAG = "WebContainer";

    private Context context;
    private BWinWebView bwinWebView;
    /**
     * Holds no duplicates because addObserver checks contains first. notifyObserver walks it by
     * index, in the order listeners were added.
     */
    private List<WebViewEventListener> webViewEventListeners = new ArrayList<>();

    private UrlLoadingHandler mUrlLoadingHandler;
    private HandleFileChooser mHandleFileChooser;
    private WebViewDownloadListener webViewDownloadListener;
    private WebViewErrorListener errorListener;
    public volatile boolean isLobbyLoaded;
    public volatile boolean isLobbyLoadedForStateSwitch;
    public volatile boolean isPromoPage;
/**
 * Becomes true after the first page finishes loading, and nothing in this class sets it back to
 * false.
 */
public volatile boolean isInvalidStateLobbyLoaded = false;
public boolean isStateSwitchDone = false;

    public static volatile boolean clearHistory;
    /**
     * Static, so every container shares it. While it is non-empty, onBackPressed will not step
     * back from the second history entry.
     */
    public static volatile ArrayList<String> searchHistory = new ArrayList<>();

    /**
     * Created on the first onCreateWindow call. It receives the link address that
     * requestFocusNodeHref fills in.
     */
    private Handler hrefUrlHandler;
    /**
     * Empty until init reads the settings. Each init call overwrites it with the current agent
     * string, so calling init after changing the agent stores the changed value.
     */
    private String DEFAULT_USER_AGENT = "";

    public WebContainer(Context context) {
        this.context = context;

        // context is assigned before this check, but a null value still throws here, before any
        // web view is built.
        if (context == null) {
            throw new NullPointerException("Context Should not be null");
        }
        // Creates the container's own web view from the context. The second constructor takes a
        // ready-made one instead.
        bwinWebView = new BWinWebView(context);
        init(false);
    }

    public WebContainer(Context context, BWinWebView webView) {

        // Both arguments are checked before either is stored. init(false) then keeps persistent
        // cookies and removes only session cookies.
        if (webView == null) {
            throw new NullPointerException("BWinWebView Should not be null");
        }

        if (context == null) {
            throw new NullPointerException("Context Should not be null");
        }

        this.context = context;
        this.bwinWebView = webView;
        init(false);
    }

    @Override
    public void addObserver(WebViewEventListener webViewEventListener, boolean shouldSetCallback) {
        if(webViewEventListener == null) {
            throw new NullPointerException("Null Observer");
        }
        // Duplicates are found by equals. Re-adding a listener that is already registered with
        // shouldSetCallback true still gives it the callback.
        if(!webViewEventListeners.contains(webViewEventListener)) {
            webViewEventListeners.add(webViewEventListener);
        }
        // With false, the listener still receives messages but gets no reference back to this
        // container.
        if(shouldSetCallback) {
            webViewEventListener.setWebContainerCallback(this);
        }
    }

    public void removeObserver(WebViewEventListener webViewEventListener) {
        if(webViewEventListener == null) {
            throw new NullPointerException("Null Observer");
        }
        //remove callback and observer
        webViewEventListener.setWebContainerCallback(null);
        webViewEventListeners.remove(webViewEventListener);
    }

    public void removeObserverCCB(WebViewEventListener webViewEventListener) {
        if(webViewEventListener == null) {
            throw new NullPointerException("Null Observer");
        }
        //remove callback and observer
        webViewEventListener.setWebContainerCallback(null);
        // Has the same effect as removeObserver, but equals is called on the stored element rather
        // than on the argument. This only matters if a listener's equals is not symmetric. Only
        // the first match is removed.
        Iterator<WebViewEventListener> iterator = webViewEventListeners.iterator();
        while (iterator.hasNext()) {
            WebViewEventListener observer = iterator.next();
            if (observer.equals(webViewEventListener)) {
                iterator.remove();
                break;
            }
        }
    }

    public UrlLoadingHandler getUrlLoadingHandler() {
        return mUrlLoadingHandler;
    }

    public void setUrlLoadingHandler(UrlLoadingHandler mUrlLoadingHandler) {
        this.mUrlLoadingHandler = mUrlLoadingHandler;
    }

    @Override
    public void messageToWeb(String messageToWeb) {

        showMessage("To Web", messageToWeb);
        WebView view = bwinWebView;
        // The message is put between the parentheses unquoted, so it must be a valid script
        // expression. For example, {"a":1} gives
        // javascript:vanillaApp.native.messageToWeb({"a":1}). This only works if the page defines
        // that function.
        String url = "javascript:vanillaApp.native.messageToWeb(" + messageToWeb + ")";
        // Calls the instrumentation hook before every loadUrl, matching the other loadUrl call
        // sites in this class.
        InstrumentationCallbacks.loadUrlCalled(view);
        view.loadUrl(url);
    }

    @Override
    public void messageToNative(String messageToNative) {
        // Takes the same path as the page bridge, but runs at once on the caller's thread instead
        // of being posted to the main looper.
        notifyMessageFromWeb(messageToNative);
    }

    @Override
    public void loadURL(String url) {
        if (url == null) {
            throw new NullPointerException("URL Should not be null");
        }

        WebView view = bwinWebView;
        InstrumentationCallbacks.loadUrlCalled(view);
        view.loadUrl(url);
    }

    @Override
    public String getURL() {
        return bwinWebView.getUrl();
    }

    @Override
    public void notifyObserver(JSONObject messageFromWeb) {
        // All listeners are notified first. A message without eventName therefore still reaches
        // every listener, and only the event log is skipped when getString throws.
        for (int i = 0; i < webViewEventListeners.size(); i++) {
            webViewEventListeners.get(i).messageFromWeb(messageFromWeb);
        }
        try {
            String eventName = messageFromWeb.getString("eventName");
            logCCBEventName(eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BWinWebView getWebView() {
        return bwinWebView;
    }

    /**
     * Runs the steps in a fixed order: cookies are cleared before any page loads, and the user
     * agent is captured before the clients are installed. Passing true removes all cookies, not
     * just session cookies.
     */
    public void init(boolean isCrossDomain) {

        clearCookies(context,isCrossDomain);
        Log.i("appsflyer_test", "Webcontianer-init()");
        // Registered under two names so page script can call either
        // JsNativeBridge.sendMessageToNative or Android.sendMessageToNative. Each name gets its
        // own bridge instance and main-looper handler.
        bwinWebView.addJavascriptInterface(new JavascriptNativeBridge(context), "JsNativeBridge");
        bwinWebView.addJavascriptInterface(new JavascriptNativeBridge(context),"Android");
        Log.d("UA## set5", DEFAULT_USER_AGENT);
        DEFAULT_USER_AGENT = bwinWebView.getSettings().getUserAgentString();
        Log.d("UA## set4", DEFAULT_USER_AGENT);

        bwinWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Reports the custom view as hidden straight after the default handling, so
                // full-screen requests such as video are dismissed at once.
                callback.onCustomViewHidden();
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the origin of the page the web view shows (the app's own page) is granted
                // what it asks for; frames and pages of other origins are denied.
                Uri page = Uri.parse(String.valueOf(bwinWebView.getUrl()));
                Uri origin = request.getOrigin();
                if (origin != null && origin.getAuthority() != null && origin.getAuthority().equals(page.getAuthority())
                        && TextUtils.equals(origin.getScheme(), page.getScheme())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows location for every origin, but the allow flag is false for retain, so the
                // same prompt path runs again next time.
                callback.invoke(origin, true, false);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returns whatever the handler returns. By WebChromeClient rules, true means the
                // handler must later call filePathCallback, while the default returns false.
                if (getHandleFileChooser() != null) {
                    return getHandleFileChooser().handleFileChooser(filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            // Opens the link that requested a new window in an external app instead
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                if (hrefUrlHandler == null) {
                    // The no-argument Handler binds to the looper of the thread running this
                    // callback, which is the UI thread for chrome client callbacks.
                    hrefUrlHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            String url = (String) msg.getData().get("url");
                            // url is null when the focused node is not a link, and then no intent
                            // is started.
                            if (url != null) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.e(TAG, "handleMessage: ", e);
                                } catch (Exception e) {
                                    Log.e(TAG, "BaseWebViewClient.onInterceptBwinExUriScheme Error open intent:", e);
                                }
                            }
                        }
                    };
                }

                try {
                    Message msg = hrefUrlHandler.obtainMessage();
                    // requestFocusNodeHref fills the message with the link's address and sends it
                    // on, so the external app starts later, from handleMessage.
                    view.requestFocusNodeHref(msg);
                } catch (Exception e) {
                    Log.e("ActivityNotFound", "BaseWebViewClient.onInterceptBwinExUriScheme Error open intent:", e);
                }
                // Returning false tells the web view that no new window was created, and resultMsg
                // is never sent.
                return false;
            }
        });

        bwinWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Reports the page URL from view.getUrl rather than the failing request's URL.
                    // A broken image on a working page is therefore logged against that page.
                    KibanaEventTracker.getInstance().sendWebViewError(view.getUrl(), String.valueOf(error.getErrorCode()), error.getDescription().toString());
                } else {
                    KibanaEventTracker.getInstance().sendWebViewError(view.getUrl(), "", "");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                try {
                    // The default WebViewClient handling, which cancels the load, runs only when a
                    // listener is set and returns true.
                    if(errorListener != null && errorListener.onSSLError(view,handler,error)) {
                        super.onReceivedSslError(view, handler, error);
                    }
                    // The ssl_error broadcast is sent whatever the listener returned, carrying the
                    // error's text.
                    Intent intent = new Intent("ssl_error");
                    intent.putExtra("ssl_error", error.toString());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("Performance", "exception in SSLError handling::"+e.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The check uses contains, so .apk anywhere in the URL counts, including in the
                // query. The check only applies when a download listener is set, and returning
                // true keeps the web view from loading the URL.
                if(url.contains(".apk") && getWebViewDownloadListener() != null) {
                    getWebViewDownloadListener().download(url);
                    return true;
                }

                try {
                    // tel: links open the dialer. If no activity can handle them, the exception is
                    // logged and the URL falls through to the loading handler.
                    if (url.startsWith("tel:")) {
                        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        context.startActivity(dial);
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("Performance", "shouldOverrideUrlLoading===" + url);
                // The handler's result decides the load, where true means the web view does not
                // load the URL. Without a handler, super returns false and the web view loads it.
                if (getUrlLoadingHandler() != null) {
                    return getUrlLoadingHandler().handle(url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // On Lollipop and later, any URL containing the wrapper script name is answered
                // from the app's assets instead of the network. If the asset fails to open, the
                // request goes to the network.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (!TextUtils.isEmpty(url) && isCCBWrapperJs(url)) {

                        try {
                            return getWrapperJsResource();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // The SDK check keeps this overload idle on Lollipop and later. There, the request
                // overload above handles the match and reaches this method only through super, so
                // the asset is served at most once per request.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (!TextUtils.isEmpty(url) && isCCBWrapperJs(url)) {

                        try {
                            return getWrapperJsResource();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            private WebResourceResponse getWrapperJsResource() throws Exception {
                Log.i("single-webview", "getWrapperJsResource");
                // Opens a new asset stream on each call, which the web view reads as the response
                // body.
                return new WebResourceResponse("text/javascript", "UTF-8", context.getAssets().open("javascript/inject_wrapper_ccb.js"));
            }

            private boolean isCCBWrapperJs(String url) {
                Log.i("single-webview", "isccbWrapperjs--" + url.contains("inject_wrapper_ccb.js"));
                // Matches anywhere in the full URL, so a query string containing the file name
                // also matches. It logs once per intercepted request.
                return url.contains("inject_wrapper_ccb.js");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // On URLs containing the promo host string, defines window.messageToNative to pass
                // the stringified object to JsNativeBridge. Kitkat and later use
                // evaluateJavascript, and older versions load a javascript: URL.
                if(url.contains("promo.nj.example")) {

                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            getWebView().evaluateJavascript("window.messageToNative = function messageToNative(message) {\n" +
                                    "    JsNativeBridge.sendMessageToNative(JSON.stringify(message));\n" +
                                    "}", null);
                        } else {
                            WebView webView = getWebView();
                            String javaScriptWebContainerText = "window.messageToNative = function messageToNative(message) {\n" +
                                    "    JsNativeBridge.sendMessageToNative(JSON.stringify(message));\n" +
                                    "}";
                            InstrumentationCallbacks.loadUrlCalled(webView);
                            webView.loadUrl("javascript:" + javaScriptWebContainerText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when the injection throws, and never cleared in this class.
                    isPromoPage = true;
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                Log.i("single-webview-finished", "url-"+url);
                super.onPageFinished(view, url);

                // Sends a ready-made ON_PAGE_LOAD message through the normal web message path, so
                // listeners receive it and its event name is logged. JSONObject.quote escapes the
                // URL so that the text still parses.
                notifyMessageFromWeb("{\"eventName\": \"ON_PAGE_LOAD\",\"parameters\":{\"URL\":" + JSONObject.quote(url) + "}}");

                try {
                    String env = getEnvironment();
                    Log.e("Performance", "getGlobalEnvironment===" + env);

                    // Matches environment names starting with qa in any case, such as QA2. For
                    // those, a wrapper is injected after every page load that also writes each
                    // message to the console. A null name (no stored value) skips this.
                    if(!TextUtils.isEmpty(env) && env.toLowerCase().startsWith("qa")) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            bwinWebView.evaluateJavascript(getWrapperJsData(), null);
                        } else {

                            WebView webView = bwinWebView;
                            String javaScriptWebContainerText = getWrapperJsData();
                            InstrumentationCallbacks.loadUrlCalled(webView);
                            webView.loadUrl("javascript:" + javaScriptWebContainerText);
                        }

                        Log.e("Performance", "onPageFinished=== wrapper JS function added manually..");
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("Performance", "onPageFinished===" + url);
                Log.i("single-app", "webcontainer-isInvalidLobbyLoaded--"+ isInvalidStateLobbyLoaded);
                // Only sets the flag from false to true, on the first finished page.
                if(!isInvalidStateLobbyLoaded) {
                    isInvalidStateLobbyLoaded = true;
                }
            }

            public String getEnvironment(){
                // Reads envName from the private env_prefs preferences and returns null when no
                // value is stored.
                return context.getSharedPreferences("env_prefs", Context.MODE_PRIVATE).getString("envName", null);

            }

            @NonNull
            private String getWrapperJsData() {
                return "window.messageToNative = function messageToNative(message) {\n" +
                        "    console.log(message);\n" +
                        "    JsNativeBridge.sendMessageToNative(JSON.stringify(message));\n" +
                        "}";
            }
        });
    }

    /**
     * Bridge methods are called on a web view background thread. Posting to a main-looper handler
     * makes listeners always run on the main thread.
     */
    private class JavascriptNativeBridge {
        private Handler handler;

        JavascriptNativeBridge(Context context) {
            handler = new Handler(context.getMainLooper());
        }

        @JavascriptInterface
        public void sendMessageToNative(final String messageFromWeb) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebContainer.this.notifyMessageFromWeb(messageFromWeb);
                            }
            });
        }
    }

    private void notifyMessageFromWeb(String messageFromWeb) {
        showMessage("From Web", messageFromWeb);
        try {
            // The text must be a JSON object. Input such as hello or [1] throws, the exception is
            // printed, and no listener is called.
            JSONObject json = new JSONObject(messageFromWeb);
            notifyObserver(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean onBackPressed() {

        boolean canGoBack = bwinWebView.canGoBack();

        // With search history present and the current index at 1, for example a back list of two
        // pages showing the second, it returns false without navigating, so the caller handles
        // Back.
        if(searchHistory.size() > 0 && bwinWebView.copyBackForwardList().getCurrentIndex() == 1) {
            return false;
        }

        if(canGoBack) {
            bwinWebView.goBack();
        }

        // Returns true only when the web view actually went back.
        return canGoBack;
    }

    private void showMessage(String prfx, String message) {
        Log.e(TAG, "showMessage() called with: title = [" + prfx + "], msg = [" + message + "]");
    }

    private static void clearCookies(Context context,boolean isCrossDomain) {
        Log.i("appsflyer_test", "Webcontianer-clearCookies");
        try {

                // On API 22 and later, removal uses a null callback and is followed by flush.
                // Older versions go through CookieSyncManager around the removals. Every exception
                // is caught and ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    if(isCrossDomain) {
                        CookieManager.getInstance().removeAllCookies(null);
                    }
                    CookieManager.getInstance().removeSessionCookies(null);
                    CookieManager.getInstance().flush();
                }
                else {
                    CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
                    cookieSyncMngr.startSync();

                    CookieManager cookieManager=CookieManager.getInstance();

                    if(isCrossDomain) {
                        cookieManager.removeAllCookie();
                    }
                    cookieManager.removeSessionCookie();

                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }


        } catch (Exception e) {

        }
    }


    private void refreshCache(boolean isCrossDomain) {

        try {


            // Uses the same cookie rule as clearCookies, and then clears the cache, including disk
            // files. Because both steps share one try block, a failure while removing cookies also
            // skips clearing the cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeSessionCookies(null);
                if(isCrossDomain) {
                    CookieManager.getInstance().removeAllCookies(null);
                }

                CookieManager.getInstance().flush();
            }
            else {
                CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();

                CookieManager cookieManager=CookieManager.getInstance();
                if(isCrossDomain) {
                    cookieManager.removeAllCookie();
                }
                cookieManager.removeSessionCookie();

                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
            getWebView().clearCache(true);
        } catch (Exception e) {
            Log.e("WebContainer", Log.getStackTraceString(e));
        }
    }

    private void clearHistory(){
        getWebView().clearHistory();
    }

    /**
     * Clears cookies and cache before history. Afterwards canGoBack is false, so onBackPressed
     * returns false until new pages load.
     */
    public void refreshWebView(boolean isCrossDomain) {
        refreshCache(isCrossDomain);
        clearHistory();
    }

    public HandleFileChooser getHandleFileChooser() {
        return mHandleFileChooser;
    }

    public WebViewDownloadListener getWebViewDownloadListener() {
        return webViewDownloadListener;
    }

    public void setHandleFileChooser(HandleFileChooser handleFileChooser) {
        this.mHandleFileChooser = handleFileChooser;
    }

    public void setWebViewDownloadListener(WebViewDownloadListener webViewDownloadListener) {
        this.webViewDownloadListener = webViewDownloadListener;
    }

    public void setErrorHandler(WebViewErrorListener errorHandler) {
        this.errorListener = errorHandler;
    }

    public interface UrlLoadingHandler {
        /**
         * Only handle is called in this class. Its true result stops the web view from loading the
         * URL.
         */
        boolean handle(String url);
        void test(String url, boolean b);
        void error(String url, String message, boolean b);
    }

    public interface HandleFileChooser {
        boolean handleFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public interface WebViewDownloadListener {
        void download(String url);
    }

    public interface WebViewErrorListener {
        /**
         * Returning true lets the default handling cancel the load. Returning false leaves the
         * SslErrorHandler untouched here.
         */
        boolean onSSLError(WebView view, SslErrorHandler handler, SslError error);
    }


    public void resetUserAgent() {
        Log.d("UA## set3", DEFAULT_USER_AGENT);
        // Restores the agent captured by the latest init, which every constructor runs, so the
        // field is set by then.
        getWebView().getSettings().setUserAgentString(DEFAULT_USER_AGENT);;
        Log.d("UA## set2", getWebView().getSettings().getUserAgentString());
    }

    public void logCCBEventName(String eventName) {
        // Called for every web message that has an eventName, including the ON_PAGE_LOAD messages
        // sent from onPageFinished.
        KibanaCCBEvent ccbEvent = new KibanaCCBEvent.CCBBuilder().eventName(eventName).build();
        KinesisLogger.getInstance().logKibanaEvent(new KibanaEventDetails(ccbEvent));
    }
}
