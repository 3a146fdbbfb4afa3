/*
 * Shows a web page in a WebView that is built only after FSDevice.isSensitiveEnable() is true.
 * Until then the views are hidden and the privacy policy opens in an external browser. On the next
 * onResume the fragment either builds the WebView or finishes the host Activity. Setup runs in a
 * fixed order: settings with a JsBridge named "jsbridge", then the clients, the retry listener and
 * loadUrl. Load failures set mLoadError and show the no-network state of LoadingView. The inner
 * clients send tel/sms and deep links out of the page, turn alerts and permission requests into
 * dialogs, and pass titles to an OnTitleListener.
 */
package com.draralio.tech.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.draralio.sdk.ui.ad.AdUtil;
import com.draralio.tech.app.R;
import com.draralio.tech.app.widget.FSWebView;
import com.draralio.tech.app.widget.JsBridge;
import com.draralio.tech.app.widget.LoadingView;
import com.draralio.tech.common.util.FSDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * web界面
 */
public class WebFragment extends BaseFragment implements JsBridge.JsBridgeOwner {
    /**
     * Argument keys under which newInstance stores the URL and title; init and getUrl read them
     * back.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String TAG = "WebFragment";

    /**
     * Starts as the TITLE argument in init and is replaced by every title the page reports in
     * onReceivedTitle.
     */
    private String mTitleStr;
    private OnTitleListener mTitleListener;
    /**
     * Stays null until consent is given. The creation and lifecycle methods test it for null, and
     * onDestroy sets it back to null after destroy.
     */
    private FSWebView mWebView = null;
    private FrameLayout mWebViewContainer;
    private LoadingView mLoadingView;
    
    // 标记是否已打开浏览器（用于隐私政策页面返回时继续加载）
    private boolean mPrivacyBrowserOpened = false;
    // 本次加载是否出错（出错后 onPageFinished 不再隐藏错误与重试视图）
    private boolean mLoadError = false;

    /**
     * The URL is passed through JsBridge.appendParameter before it is stored, so getUrl returns
     * the amended URL, not the raw argument.
     */
    public static WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, JsBridge.appendParameter(url));
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init looks up views through getView(), which is set once onCreateView has returned, so
        // it runs here.
        init();
    }
    
    private void init() {
        mWebViewContainer = getView().findViewById(R.id.webview_container);
        mLoadingView = getView().findViewById(R.id.loading_view);
        mTitleStr = getArguments().getString(TITLE);
        
        // 如果已同意隐私政策，直接创建和初始化 WebView
        if (FSDevice.isSensitiveEnable()) {
            createAndInitWebView();
        } else {
            // 未同意隐私政策时，显示提示
            showPrivacyNotice();
            // 确保 WebView 未被初始化
            mWebViewContainer.removeAllViews();
        }
    }
    
    /**
     * 创建并初始化 WebView（仅在已同意隐私政策后调用）
     */
    private void createAndInitWebView() {
        // This repeats the consent check, so no WebView is built while consent is missing. The
        // null check below means repeated calls from onResume or onPrivacyPolicyAgreed add at most
        // one WebView to the container.
        if (!FSDevice.isSensitiveEnable()) {
            return;
        }
        
        if (mWebView == null) {
            // The WebView is created in code and fills the container, so it exists only after
            // consent; before that the container stays empty.
            mWebView = new FSWebView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mWebView.setLayoutParams(params);
            mWebViewContainer.addView(mWebView);
            initWebView();
        } else {
            Log.d(TAG, "WebView already exists, skipping creation");
        }
    }
    
    private void initWebView() {
        // Settings and the bridge come first, then the clients, and loadUrl comes last. This way
        // the first page already runs with JavaScript, the bridge and error handling in place.
        setWebViewSettings();
        setWebViewCallBack();
        setListener();
        loadUrl();
    }
    
    /**
     * 显示隐私政策提示
     */
    private void showPrivacyNotice() {
        // The container and loading view stay hidden while the policy is open outside the app;
        // onPrivacyPolicyAgreed and hidePrivacyNotice make the container visible again.
        mWebViewContainer.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        
        openPrivacyPolicyInBrowser();
    }
    
    /**
     * 当用户同意隐私政策后调用，创建并加载 WebView
     */
    public void onPrivacyPolicyAgreed() {
        // Does nothing while consent is missing or once a WebView exists, so a second call neither
        // reloads the page nor shows the loading view again.
        if (FSDevice.isSensitiveEnable() && mWebView == null) {
            createAndInitWebView();
            mWebViewContainer.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 重新检查隐私政策状态，如果已同意则加载 WebView
     */
    private void hidePrivacyNotice() {
        // Called from onResume once the browser has been opened. mPrivacyBrowserOpened is never
        // cleared, so this also runs on every later resume, and createAndInitWebView then only
        // logs and skips. Unlike onPrivacyPolicyAgreed, this path does not make the loading view
        // visible.
        if (FSDevice.isSensitiveEnable()) {
            createAndInitWebView();
            mWebViewContainer.setVisibility(View.VISIBLE);
        } else {
            // 用户从浏览器返回但未同意，关闭 Activity
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
    
    /**
     * 打开系统浏览器访问隐私政策
     */
    private void openPrivacyPolicyInBrowser() {
        try {
            // startActivity throws if no app handles the intent. In that case the flag stays
            // false, onResume never checks consent again, and a long toast shows the address
            // instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://policy.example/privacy/privacyqp.html"));
            startActivity(intent);
            mPrivacyBrowserOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                getContext(), 
                "请在浏览器中访问：https://policy.example/privacy/privacyqp.html 查看隐私政策", 
                Toast.LENGTH_LONG
            ).show();
        }
    }

    protected void setWebViewSettings() {
        // Each setup step repeats the null and consent check, so calling it before consent or
        // after onDestroy has no effect.
        if (mWebView == null || !FSDevice.isSensitiveEnable()) {
            return;
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // The geolocation database is kept under the app's private files directory.
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Adds " haotu/" plus the app's version name to the WebView's default user agent, so the
        // server can tell requests from this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " haotu/" + FSDevice.ApplicationInfos.getCurrentVersionName(getContext()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks mixed content on API 21 and later; older versions keep the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // add java script interface
        JsBridge bridge = new JsBridge(this, mWebView);
        // Page scripts reach the bridge through the global object "jsbridge". The bridge gets this
        // fragment as its owner and uses getWebView, getHostActivity and getFragment.
        mWebView.addJavascriptInterface(bridge, "jsbridge");

        mWebView.requestFocus();
        mWebView.setInitialScale(100);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Downloads are not saved in the app: the download URL is handed to an ACTION_VIEW intent,
        // so another app fetches it.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });
    }

    protected void setWebViewCallBack() {
        if (mWebView == null || !FSDevice.isSensitiveEnable()) {
            return;
        }
        mWebView.setWebViewClient(new FSWebViewClient());
        mWebView.setWebChromeClient(new NWebChromeClient());
    }

    protected void setListener() {
        // Retry shows the loading view again and calls loadUrl again. loadUrl clears mLoadError,
        // so the next onPageFinished can hide the view.
        mLoadingView.setOnRetryListener(() -> {
            mLoadingView.show();
            loadUrl();
        });
    }

    protected void loadUrl() {
        if (mWebView == null || !FSDevice.isSensitiveEnable()) {
            return;
        }
        // Reset before each load. Without it, an earlier error would stop onPageFinished from
        // hiding the error view after a successful retry.
        mLoadError = false;
        HashMap<String, String> extraHeaders = new HashMap<>();
        try {
            // Any Throwable thrown here leads to the same error view that onReceivedError shows.
            mWebView.loadUrl(getUrl(), extraHeaders);
        } catch (Throwable e) {
            // 加载失败时显示错误与重试
            showLoadingError();
        }
    }

    protected String getUrl() {
        return getArguments().getString(URL);
    }

    @Override
    public void onResume() {
        // The lifecycle is forwarded only once the WebView exists and consent still holds.
        if (mWebView != null && FSDevice.isSensitiveEnable()) {
            mWebView.onResume();
        }
        super.onResume();
        
        // 如果从浏览器返回，重新检查隐私政策状态
        if (mPrivacyBrowserOpened) {
            hidePrivacyNotice();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null && FSDevice.isSensitiveEnable()) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is hidden before destroy. Setting the field to null makes getWebView,
        // onBackPress and the lifecycle checks treat the WebView as gone.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Returns true when back was used to go one step back in the page history. False tells the
     * caller to handle back itself, including when there is no WebView.
     */
    public boolean onBackPress() {
        if (mWebView != null && FSDevice.isSensitiveEnable() && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public WebView getWebView() {
        // 如果未同意隐私政策，返回 null
        if (FSDevice.isSensitiveEnable()) {
            return mWebView;
        }
        return null;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public class FSWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: and sms: links go to an ACTION_VIEW intent and are not loaded. Other URLs go to
            // AdUtil.deepLink first; only when it returns false does the WebView load them itself.
            if (url.startsWith("tel:") || url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (AdUtil.deepLink(getContext(), url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // mLoadError keeps the error view on screen, because onPageFinished is also reached
            // after a load that reported an error.
            if (!mLoadError) {
                mLoadingView.setVisibility(View.GONE);
            }
            // 500 ms after each finished page, a javascript: URL runs that starts the first video
            // element, if the page has one.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:" ;
                    js += "var video = document.getElementsByTagName('video')[0];";
                    js += "if (video != undefined) {" ;
                    js += "video.play();";
                    js += "}" ;
                    view.loadUrl(js);
                }
            }, 500) ;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stops the load and clears the view so the failed page does not stay under the
            // no-network view; showLoadingError also sets mLoadError.
            view.stopLoading();
            view.clearView();
            showLoadingError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so a page with a certificate error does not
            // load.
            handler.cancel();
        }
    }

    private void onJsAlert(String msg, JsResult result) {
        // The page waits on the JsResult. The dialog cannot be dismissed by back or by an outside
        // touch, so OK is the only way to confirm it.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> result.confirm())
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * 网页申请权限时询问用户，允许或拒绝后回调
     */
    private void askPermission(String message, DialogInterface.OnClickListener allow, DialogInterface.OnClickListener deny) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(message)
                .setPositiveButton(R.string.web_permission_allow, allow)
                .setNegativeButton(R.string.web_permission_deny, deny)
                .create();
        // Not cancelable, so exactly one of the allow or deny callbacks runs once the user
        // chooses.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showLoadingError() {
        // Set here and cleared only by loadUrl; while it is true, onPageFinished leaves the error
        // view showing.
        mLoadError = true;
        mLoadingView.show(LoadingView.Type.NONET);
    }

    // WebChromeClient
    public class NWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The origin is shown in the message. The final false means the choice is not kept, so
            // the next location request asks again.
            askPermission(getString(R.string.web_permission_location, origin),
                    (dialog, which) -> callback.invoke(origin, true, false),
                    (dialog, which) -> callback.invoke(origin, false, false));
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells WebView the alert is handled here, so it shows no dialog of its
            // own.
            WebFragment.this.onJsAlert(message, result);
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title containing "404 Not Found" stops and clears the view. The title is still
            // stored and passed to the listener below.
            if (!TextUtils.isEmpty(title) && title.indexOf("404 Not Found") != -1) {
                view.stopLoading();
                view.clearView();
            }

            mTitleStr = title;
            if (mTitleListener != null) {
                mTitleListener.onTitleReceived(mTitleStr);
            }
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Motion and orientation sensor resources go into sensors and are never granted; all
            // other resources are offered to the user. Example: a request for VIDEO_CAPTURE and
            // DEVICE_MOTION shows the dialog, and allow grants only VIDEO_CAPTURE.
            List<String> sensors = new ArrayList<>();
            List<String> normals = new ArrayList<>();
            String[] resources = request.getResources();
            for (String res : resources) {
                if ("android.webkit.resource.SENSOR_ACCELEROMETER".equals(res)
                        || "android.webkit.resource.SENSOR_GYROSCOPE".equals(res)
                        || "android.webkit.resource.SENSOR_MAGNETOMETER".equals(res)
                        || "android.webkit.resource.DEVICE_ORIENTATION".equals(res)
                        || "android.webkit.resource.DEVICE_MOTION".equals(res)) {
                    // 传感器类资源拒绝
                    sensors.add(res);
                } else {
                    normals.add(res);
                }
            }
            // 只授予非传感器资源（未列入的即被拒绝）；同一请求只能回调一次 grant 或 deny
            if (normals.isEmpty()) {
                // When the request holds only sensor resources, it is denied without showing a
                // dialog.
                request.deny();
                return;
            }
            askPermission(getString(R.string.web_permission_media, request.getOrigin()),
                    (dialog, which) -> request.grant(normals.toArray(new String[0])),
                    (dialog, which) -> request.deny());
        }
    }

    public interface OnTitleListener {
        void onTitleReceived(String title);
    }

    /**
     * Exposes the loading view so the host can show or hide it.
     */
    public LoadingView getmLoadingView() {
        return mLoadingView;
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops title callbacks.
     */
    public void setOnTitleListener(OnTitleListener listener) {
        mTitleListener = listener;
    }
}
