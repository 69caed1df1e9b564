/*
 * Hosts the app's H5 pages in an X5 WebView and connects them to native features such as payment,
 * WeChat login and sharing, scanning, location, media playback and image saving. processLogic
 * binds the views, may run a countdown splash, configures the WebView and then loads either a URL
 * or raw HTML, while links to other hosts are sent to an external viewer. Pages call native code
 * through AndroidtoJs. Many of those calls store a value in a field and request a permission whose
 * grant runs the matching @AfterPermissionGranted method. Results go back to the page through
 * evaluateJavascript calls made from onActivityResult, EventBus events and payment callbacks.
 */
package com.qualanex.yibeike.ui.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.qualanex.toolslibrary.base.BaseActivity;
import com.qualanex.toolslibrary.base.BasePersenter;
import com.qualanex.toolslibrary.event.EventFilterBean;
import com.qualanex.toolslibrary.library.update.ApkUpdate;
import com.qualanex.toolslibrary.library.update.UpdateActivity;
import com.qualanex.toolslibrary.library.zxing.activity.CaptureActivity;
import com.qualanex.toolslibrary.net.BaseObserver;
import com.qualanex.toolslibrary.utils.ClipboardUtils;
import com.qualanex.toolslibrary.utils.EncryptUtils;
import com.qualanex.toolslibrary.utils.FileUtils;
import com.qualanex.toolslibrary.utils.ImageUtils;
import com.qualanex.toolslibrary.utils.IntentUtils;
import com.qualanex.toolslibrary.utils.LogUtils;
import com.qualanex.toolslibrary.utils.PathUtils;
import com.qualanex.toolslibrary.utils.PermissionsNameHelp;
import com.qualanex.toolslibrary.utils.PhoneUtils;
import com.qualanex.toolslibrary.utils.PreferenceUtil;
import com.qualanex.toolslibrary.utils.StatusBarUtils;
import com.qualanex.toolslibrary.utils.ToastUtils;
import com.qualanex.toolslibrary.widget.MyLinearLayout;
import com.qualanex.toolslibrary.widget.MyListDialog;
import com.qualanex.toolslibrary.widget.loading.SpotsDialog;
import com.qualanex.yibeike.App;
import com.qualanex.yibeike.BuildConfig;
import com.qualanex.yibeike.R;
import com.qualanex.yibeike.bean.PayResult;
import com.qualanex.yibeike.bean.VersionBean;
import com.qualanex.yibeike.bean.WxpayBean;
import com.qualanex.yibeike.utils.LocationHelper;
import com.qualanex.yibeike.utils.NavUtils;
import com.qualanex.yibeike.utils.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

/**
 * One instance shows one page; bridge calls such as jumptonewpage or a scan result open a further
 * instance on top instead of navigating in place.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Set to this here and again in processLogic; used as the Context for dialogs, toasts, API
     * objects and child launches.
     */
    private Context context = this;

    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Used when the launch intent has no "url" extra, and its host is one of the two that
     * isOwnSite accepts.
     */
    private static final String HOME = "https://www.web.example/h5";

    WebView webView;
    /**
     * Single-Uri upload callback from the older openFileChooser variants; it is answered and then
     * cleared in onActivityResult under request code 700.
     */
    ValueCallback<Uri> mUploadMessage;

    /**
     * Request code used by pickFile; its value is 0.
     */
    int RESULT_CODE = 0;

    /**
     * Shared by the full-screen holder and the video view placed inside it, so both fill the decor
     * view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * A non-null customView means a full-screen video is showing; showCustomView, hideCustomView
     * and onKeyDown all test it.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an Activity context start this page; with no
     * "type" extra, processLogic reads type 0 and loads url as an address.
     */
    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * With a non-zero type, processLogic treats the url string as HTML markup and loads it with
     * loadDataWithBaseURL.
     */
    public static void show(Context context, String title, String url, int type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A non-empty cookies extra skips the splash and is applied to the page URL by setCookie
     * before loading.
     */
    public static void show(Context context, String title, String url, String cookies) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("cookies", cookies);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Runs the base registration first, then returns early only for the launcher-started, non-root
     * case.
     */
    @Override
    protected void addActivity() {
        super.addActivity();
        // 非任务根且由桌面图标启动时直接关闭
        if (!isTaskRoot()) {
            // Reached only when another activity is already below this one in the task; if the
            // intent is the launcher's MAIN/LAUNCHER intent, finishing leaves the existing task's
            // activity in front.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Starts as the "cookies" extra and is replaced in onPageFinished by the CookieManager string
     * for each finished URL; that value is handed to child instances opened by jumptonewpage and
     * the scan result.
     */
    private String webviewCookies;

    /**
     * The order matters: ButterKnife.bind must run before initSplashImg and before any bound view
     * is used; loadWeb creates webView before anything loads; and the url field must be set before
     * setCookie, which writes cookies against it.
     */
    @Override
    protected void processLogic() {
        ButterKnife.bind(this);
        webviewCookies = getIntent().getStringExtra("cookies");
        // Only entries without cookies show the splash, so child pages opened with a cookie string
        // go straight to content.
        if (TextUtils.isEmpty(webviewCookies))
            initSplashImg();
        setSwipeBackEnable(false);
        context = this;
        EventBus.getDefault().register(this);
        loadWeb();
        errorLl.setTag(0);

        // Missing extras give type 0 and a null url or title; a null or empty url becomes HOME
        // below.
        type = getIntent().getIntExtra("type", 0);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(url)) {
            url = HOME;
        }
        // 站外网页不带桥和cookie，交给浏览器打开
        if (type == 0 && !isOwnSite(url)) {
            // openApp posts its work to the UI thread, and finish plus return stop this instance
            // before cookies, the title or the WeChat API are set up.
            openApp(url);
            finish();
            return;
        }
        // Does nothing for an empty cookie string; otherwise clears session cookies and writes
        // each fragment for the url chosen above.
        setCookie(webviewCookies);
        userTopViewTitle.setText(title);
        to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.scrollTo(0, 0);
            }
        });
        // Type 0 loads url as an address; any other type passes the url string as the HTML body
        // with a null base URL and UTF-8 encoding.
        if (type == 0)
            webView.loadUrl(url);
        else
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        // This api object is the one wxLogin uses; payment and sharing create their own API
        // objects.
        api = WXAPIFactory.createWXAPI(this, "placehold", false);
        api.registerApp("placehold");
    }

    /**
     * Makes the status bar transparent (translucent before Lollipop) so the splash image can sit
     * under it; disMissSplash later restores the primary status-bar color.
     */
    private void initSplashImg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        String appVersionName = PhoneUtils.getAppVersionName();
        String url = "0";
        // The flag key is the version name plus "first" and defaults to true, so each new version
        // name starts with the flag set; it is cleared once the welcome screen is launched.
        boolean isShowSplashImg = PreferenceUtil.getBoolean(appVersionName + "first", true);
        if (isShowSplashImg && !url.equals("0")) {
            PreferenceUtil.putBoolean(appVersionName + "first", false);
            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            startActivityForResult(intent, 5000);
        }
        // Splash length in milliseconds as a string from the build config; an empty value skips
        // the countdown entirely and leaves the splash views untouched.
        String splashTime = BuildConfig.splashTime;
        if (!TextUtils.isEmpty(splashTime)) {
            final int count;
            if ("1".equals(url)) {
                RequestOptions options = RequestOptions.placeholderOf(R.drawable.splash);
                Glide.with(this).load(R.drawable.splashgif)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) resource;
                                    // A loop count of 1 makes the GIF play once and stop on its
                                    // last frame instead of repeating.
                                    gifDrawable.setLoopCount(1);
                                }
                                return false;
                            }
                        })
                        .apply(options).into(mIvSplash);
            }
            // Disposing the countdown fires doOnDispose below, which hides the splash; once it has
            // completed or been disposed, a second tap does nothing.
            llSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (splashDisposable != null && !splashDisposable.isDisposed()) {
                        splashDisposable.dispose();
                    }
                }
            });
            try {
                // A non-numeric splashTime throws here into the empty catch, so no countdown
                // starts.
                int splashTimeint = Integer.parseInt(splashTime);
                // Durations below one second skip the countdown and hide the splash at once.
                if (splashTimeint >= 1000) {
                    mIvSplash.setVisibility(View.VISIBLE);
                    StatusBarUtils.addMarginTopEqualStatusBarHeight(llSkip);
                    // Integer division drops the remainder: 3500 gives count 3, so three
                    // one-second ticks run.
                    count = splashTimeint / 1000;
                    llSkip.setVisibility(View.VISIBLE);
                    tvCountTime.setText(count + "");
                    LogUtils.e("splashonNext", "first");
                    // interval emits 0,1,2… starting one second after subscribing, take(count)
                    // stops after count ticks, and the map turns each tick into seconds left. For
                    // count 3 the ticks 0,1,2 become 2,1,0. Before subscribing,
                    // bindUntilEvent(DESTROY) is composed in so the timer is disposed with the
                    // activity, and observeOn moves updates to the main thread for the TextView.
                    Observable.interval(1, 1, TimeUnit.SECONDS).take(count).map(new Function<Long, Long>() {
                        @Override
                        public Long apply(Long aLong) throws Exception {
                            LogUtils.e("splashmap", aLong);
                            return count - (aLong + 1);
                        }
                    }).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {

                                }
                            })
                            .doOnDispose(new Action() {
                                @Override
                                public void run() throws Exception {
                                    // Runs when the skip button or activity destruction disposes
                                    // the countdown; normal completion hides the splash through
                                    // onComplete instead.
                                    disMissSplash();
                                }
                            })
                            .subscribe(new Observer<Long>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Kept so the skip button can cancel the countdown.
                                    splashDisposable = d;
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    LogUtils.e("splashonNext", aLong);
                                    // The final value 0 is not shown; the text stays at 1 until
                                    // onComplete hides the splash.
                                    if (aLong != 0) {
                                        tvCountTime.setText(aLong + "");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                    disMissSplash();
                                }
                            });
                } else {
                    disMissSplash();
                }
            } catch (Exception e) {

            }
        }

    }


    Disposable splashDisposable;

    /**
     * Can run from onComplete, doOnDispose or the short-duration branch; hiding views that are
     * already gone has no further effect.
     */
    private void disMissSplash() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.primaryColor));
        llSkip.setVisibility(View.GONE);
        mIvSplash.setVisibility(View.GONE);
    }
    /**
     * Splash views, bound by ButterKnife in processLogic and used only by the splash code.
     */
    @BindView(R.id.iv_splash)
    ImageView mIvSplash;
    @BindView(R.id.ll_skip)
    LinearLayout llSkip;
    @BindView(R.id.tv_count_time)
    TextView tvCountTime;
    @BindView(R.id.tv_skip)
    TextView tvSkip;

    /**
     * 选择图片
     */
    public void pickFile() {
        // Any image type through the system content picker, started with RESULT_CODE as its
        // request code.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, RESULT_CODE);
    }

    /**
     * Dispatches on the request codes this activity starts with; the settings-return check at the
     * end runs independently of the first chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // After either WeChat share intent returns, the page's sharelocalback function is called
        // whatever the result code was.
        if (requestCode == 801) {
            webView.evaluateJavascript("javascript:sharelocalback()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else if (requestCode == 200 && resultCode == 400) {
            webView.reload();
        } else if (requestCode == 202) {
            // Scan result for the bridge's scan and codePay calls, started with request code 202.
            if (resultCode == RESULT_OK) {
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    // JSONObject.quote turns the scanned text into a quoted, escaped JS string
                    // literal, so abc"d is passed as "abc\"d" and quotes in the text cannot end
                    // the argument.
                    webView.evaluateJavascript("javascript:scansuccess(" + JSONObject.quote(result) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    // The scan text is used as a URL with a fixed parameter appended, so a result
                    // ending in ?id=5 opens ?id=5&scantype=android in a new instance that carries
                    // the current cookies.
                    WebViewActivity.show(context, "", result + "&scantype=android", webviewCookies);
                }
            }
        } else if (requestCode == 200 && resultCode == 800) {
            // The type extra defaults to 1; shareToWixin sends type 1 to the timeline chooser and
            // any other value to the single-chat share screen.
            int type = intent.getIntExtra("type", 1);//1分享到朋友圈
            String imageUrl = intent.getStringExtra("url");
            shareToWixin(type, imageUrl);
        } else if (requestCode == 700) {
            // File-chooser result, request code 700, answering whichever upload callback the page
            // registered; each callback is given a value even on cancel (null) and then cleared so
            // the next chooser request starts fresh.
            if (mUploadMessage != null) {
                // A null intent or a non-OK result gives null, which is also what the
                // permission-denied path sends by calling this with RESULT_CANCELED and a null
                // intent.
                Uri uri = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                // A camera capture returns OK with no data Uri, so the output Uri that photo()
                // stored is used instead.
                if (null == uri && resultCode == RESULT_OK && caramUri != null) {
                    uri = this.caramUri;
                }
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
                caramUri = null;
            }
            if (this.uploadMessage != null) {
                Uri uri = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (null == uri && resultCode == RESULT_OK && caramUri != null) {
                    uri = this.caramUri;
                }
                // The array form callback gets a one-element array for a pick and null for no
                // selection.
                Uri[] cameraUris2 = null;
                if (uri != null) {
                    cameraUris2 = new Uri[]{uri};
                }
                uploadMessage.onReceiveValue(cameraUris2);
                this.uploadMessage = null;
                caramUri = null;
            }
        }

        // deniedCode is recorded by onPermissionsDenied, so this branch knows which request the
        // user came back from after the settings screen or the "not now" button; for the file
        // chooser, a recursive cancel answers the pending upload callbacks with null.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && deniedCode == 1009) {
            onActivityResult(700, RESULT_CANCELED, null);
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && deniedCode == 10001) {
            // For location, the permission is checked again after returning: on a null result
            // location starts, otherwise the page gets savelocation with state 0 and zero
            // coordinates.
            if (hasPermissions(this, pers) == null) {
                startLocation();
            } else {
                saveLocationToJs(0, 0, 0);
            }
        }
    }

    /**
     * Builds the chrome client, then configures the WebView and adds the bridge; processLogic
     * calls it before any load so that every page sees the bridge and settings.
     */
    private void loadWeb() {


        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public View getVideoLoadingProgressView() {
                // -1 is MATCH_PARENT, so the video loading view is an empty full-size frame.
                FrameLayout frameLayout = new FrameLayout(WebViewActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                showCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Every requesting origin is granted geolocation in the WebView; device-level
                // location permission is a separate request made through the bridge's location
                // call.
                callback.invoke(origin, true, false); //注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is not shown in the top bar here; it replaces the intent title
                // for shareOnHasPer.
                WebViewActivity.this.title = title;


            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String str) {
                // All chooser entry points store the callback and then go through the same
                // permission request, whose grant opens photo() and whose denial ends in a null
                // answer.
                mUploadMessage = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String str, String str2) {
                mUploadMessage = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The multi-Uri callback is stored in uploadMessage and answered in
                // onActivityResult under request code 700.
                uploadMessage = filePathCallback;
                openFileChooseProcess();
                // Returning true claims the request, so this activity must call filePathCallback
                // itself, which onActivityResult does on both pick and cancel.
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

        };


        // The WebView is looked up directly rather than bound by ButterKnife; everything below
        // needs it to be non-null.
        webView = findViewById(R.id.webView);
        initJsToNative();
        WebSettings webSettings = webView.getSettings();

        webView.setWebViewClient(new MyWebViewClient());


        webSettings.setJavaScriptEnabled(true);//设置js可用
        // Pages always load from the network and never from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(1);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(webChromeClient);
        webSettings.setDomStorageEnabled(true);   //启用H5的本地存储
        webSettings.setAllowFileAccess(true); // 允许访问文件数据
        // The same bridge class is registered under two names; pages can call either
        // window.android or window.test, and the image-click script uses window.test.saveimage.
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        webView.addJavascriptInterface(new AndroidtoJs(), "test");
    }

    private void openFileChooseProcess() {
        // Request code 1009 pairs with photo(), which carries @AfterPermissionGranted(1009); a
        // refusal is handled through onPermissionsDenied and onActivityResult.
        requsetPerMission(1009, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Output Uri of the pending camera capture, set by photo() and cleared when the upload result
     * is delivered.
     */
    private Uri caramUri;

    @AfterPermissionGranted(1009)
    private void photo() {
        // Runs once camera and storage permissions are granted for request 1009.
        Intent intent = new Intent(Intent.ACTION_CHOOSER);


        // IntentUtils.getTakePhotoIntent receives the chooser intent and returns the Uri a capture
        // will be written to; onActivityResult falls back to it when the result has no data.
        caramUri = IntentUtils.getTakePhotoIntent(intent, this);

        // The gallery picker is the chooser's main intent, so the user chooses between it and the
        // options prepared above.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_INTENT, albumIntent);

        // Request code 700 routes the result to the upload-callback branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "test"), 700);
    }

    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Called after every finished page so the page learns the platform, the app type and the
     * version code; the results of these calls are not used.
     */
    private void initNativeTojs() {
        webView.evaluateJavascript("javascript:apptype('android')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        webView.evaluateJavascript("javascript:checkapptype(1)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
        changeversion();
    }

    private void showDailog(WebBackForwardList copyBackForwardList, String url) {

        // Searches the back/forward history from newest to oldest for url; an empty history or no
        // match counts as an error.
        int size = copyBackForwardList.getSize();
        boolean isError = true;
        for (int i = size - 1; i >= 0; i--) {
            String itemUrl = copyBackForwardList.getItemAtIndex(i).getUrl();
            if (url.equals(itemUrl)) {
                isError = false;
                break;
            }
        }

        // On an error, a loading dialog shows for 1.5 seconds and is then dismissed from a
        // Runnable posted on the error layout.
        if (isError) {
            onLoadByDialog();
            errorLl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dimissLoadingDialog();
                }
            }, 1500);
        }
    }

    /**
     * Kept in a field so the success callback can stop location updates by destroying it.
     */
    LocationHelper helper;


    /**
     * Decides which navigations stay in the WebView and which go to other apps, and pushes app
     * info to each finished page.
     */
    class MyWebViewClient extends WebViewClient {
        public MyWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Check order matters: scheme-specific cases come first, and the off-site http check
            // runs last so that app-scheme links are never treated as web pages.
            if (url.startsWith("intent")) {
                try {
                    // Intent URLs are parsed, then the explicit component and selector are cleared
                    // and BROWSABLE is added, so the target is resolved only among activities that
                    // accept browser-launched intents.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("weixin")) {
                // weixin links are treated the same way as intent: links; a malformed URI is
                // logged and the navigation is still consumed.
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("alipays://platformapi")) {
                // If no activity handles the alipays scheme, this branch falls through to the
                // default handling below instead of returning.
                boolean hasInstalledAlipayClient = checkAliPayInstalled(context);
                if (hasInstalledAlipayClient) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent1);
                    return true;
                }

            } else if (url.startsWith("snssdk1128://aweme")) {
                // openApp checks that the matching package is installed before opening this
                // scheme.
                openApp(url);
                return true;
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL only fills in the dialer and needs no call permission, unlike
                // callPhone.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("http") && !isOwnSite(url)) {
                // Matches both http and https; pages on hosts other than the two own-site hosts
                // open in an external app, and own-site pages continue loading in this WebView.
                openApp(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            try {
                // Informs the page of the app type and version after each load; a failure in
                // either step is swallowed.
                initNativeTojs();
                // The cookie string for the finished URL replaces webviewCookies, so child pages
                // inherit the cookies of the latest page rather than those passed at launch.
                webviewCookies = CookieManager.getInstance().getCookie(s);
            } catch (Exception e) {
            }
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load, so pages with invalid certificates are not
            // shown.
            sslErrorHandler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /** 本站：默认地址或接口地址的域名，只有本站网页在带js桥的webView里打开 */
    private static boolean isOwnSite(String url) {
        // Hosts must match exactly: a subdomain of HOME's host does not count as own site, and a
        // URL with no host, such as one without a scheme, returns false.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(HOME).getHost()) || host.equals(Uri.parse(BuildConfig.BaseUrl).getHost()));
    }

    public boolean isClientAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 request only basic package info; the loop stops at the first exact package-name
        // match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Location permission set for request code 10001, used by the bridge's location call and the
     * settings-return check.
     */
    String[] pers = {Manifest.permission.ACCESS_FINE_LOCATION};

    @AfterPermissionGranted(10001)
    private void startLocation() {
        // A new helper is built for each request; only the success path destroys it.
        helper = new LocationHelper(new LocationHelper.LocationListener() {
            @Override
            public void getLocationSuccess(LocationHelper.LocationBean locationBean, AMapLocation aMapLocation) {
                double latitude = locationBean.getLatitude();
                double longitude = locationBean.getLongitude();
                // Longitude is passed before latitude, matching the savelocation(state, lon, lat)
                // argument order.
                saveLocationToJs(1, longitude, latitude);
                helper.destroyLocation();
            }

            @Override
            public void getLocationFailed() {
                // State 0 with zero coordinates tells the page that no location was obtained.
                saveLocationToJs(0, 0, 0);
            }
        });
        helper.startLocation();
    }

    /**
     * Black backdrop for full-screen video that consumes every touch, so touches never reach the
     * WebView underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is declined right away by
        // reporting it hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Full-screen video is forced to landscape until hideCustomView restores portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The holder is added to the window's decor view so it covers the whole window, including
        // the title bar.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(WebViewActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        // 设置隐藏状态栏
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }


    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        // Portrait is applied first, and 2 seconds later the orientation is returned to the sensor
        // so rotation works again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // handler is created on the main thread, so this delayed Runnable runs on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }, 2000);
        // 设置状态栏可见
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // Fields are cleared before the callback so a showCustomView triggered by it is not
        // rejected as a duplicate.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask changes only that flag: 0 clears it and the
        // flag value sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @BindView(R.id.to_top)
    LinearLayout to_top;

    @BindView(R.id.error_ll)
    MyLinearLayout errorLl;

    @BindView(R.id.user_top_view_right)
    ImageView userTopViewRight;
    /**
     * 0 means url is an address; any other value means url holds HTML markup.
     */
    private int type;

    @BindView(R.id.mFrameLayout)
    FrameLayout mFrameLayout;

    /**
     * Binds a click handler to every img already in the document when the script runs, so each tap
     * calls window.test.saveimage with the image src; images added later are not covered.
     */
    private void addImageClickListener(WebView webView) {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    " +
                "objs[i].onclick=function()   " +
                "   {  " +
                "        window.test.saveimage(this.src);" +
                "      }  " +
                "}" +
                "})()");
    }

    /**
     * Only used for the delayed orientation reset; the no-argument constructor binds it to the
     * main looper because fields are initialised on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @BindView(R.id.top_ll)
    LinearLayout top_ll;

    @BindView(R.id.user_top_view_title)
    TextView userTopViewTitle;

    /**
     * title starts from the intent and is replaced by each received page title; url is the launch
     * address or HTML and is also what setCookie and callPhone use.
     */
    private String title;
    private String url;

    /**
     * http(s) image URL stored by saveimage until the storage permission for request 10010 is
     * granted.
     */
    private String image;


    private void changeversion() {
        String appVersionCode = PhoneUtils.getAppVersionCode();
        // The version code is wrapped in single quotes, so the page receives it as a string.
        webView.evaluateJavascript("javascript:changeversion( '" + appVersionCode + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * At most one player exists; every play method calls stopPlay first, so new playback replaces
     * whatever was playing.
     */
    private MediaPlayer mediaPlayer;


    private void playSound(@RawRes int rawId) {
        // stopPlay leaves the field null, so the null check below always holds and a new player is
        // created.
        stopPlay();
        if (mediaPlayer == null) {
            // The descriptor can be closed after setDataSource and before prepare; on IOException
            // the field is reset so the next call starts clean.
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(rawId);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * setDataSource(AssetFileDescriptor) exists from API 24, which this annotation declares; path
     * is relative to the assets root, and any failure is logged and leaves the field null.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void playSoundFromAssets(String path) {
        stopPlay();
        LogUtils.e("sss", "play");
        if (mediaPlayer == null) {
            try {
                AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fileDescriptor);
                fileDescriptor.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
                LogUtils.e("sss", "start");

            } catch (Exception e) {
                LogUtils.e("sss", e);
                mediaPlayer = null;
            }
        }
    }


    /**
     * Streams from a URL and loops until stopPlay; prepare() is synchronous, so the calling UI
     * thread waits while the stream is buffered.
     */
    private void playSound(String url) {
        stopPlay();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                // Looping is set before the data source, so the sound repeats until the page calls
                // the bridge's stopPlay or the activity is destroyed.
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Stops and releases the native player and nulls the field; calling it with nothing playing
     * does nothing.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            LogUtils.e("stop", "stop");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the "reload" flag is read from the new intent; its url, title and cookies extras
        // are ignored.
        boolean booleanExtra = intent.getBooleanExtra("reload", false);
        if (booleanExtra) {
            LogUtils.e("onNewIntent", "reload");
            webView.reload();
        }
    }

    /**
     * Methods are called from JavaScript on a WebView thread rather than the main thread, so any
     * call that touches views or starts UI work is posted with runOnUiThread or deferred through a
     * permission request.
     */
    public class AndroidtoJs {
        @JavascriptInterface
        public void openApp(String url) {
            // The activity's openApp already posts to the UI thread, so this can be called
            // directly from the bridge thread.
            WebViewActivity.this.openApp(url);
        }

        //定义JS需要调用的方法
        @JavascriptInterface
        public void hello(String msg) {
            // Expects JSON whose "app_response" field holds the WeChat pay order as a JSON string,
            // which wxPay parses into WxpayBean.
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String app_response = jsonObject.optString("app_response");
                wxPay(app_response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wxLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The request is kept in a field; the result reaches the page when onEvent
                    // receives a WEIXIN_LOGIN event and calls the page's wxlogin with its value.
                    req = new SendAuth.Req();
                    req.scope = WEIXIN_SCOPE;
                    req.state = WEIXIN_STATE;
                    api.sendReq(req);
                }
            });
        }

        @JavascriptInterface
        public void wxpay(String msg) {
            // Alias of hello, with the same JSON format.
            hello(msg);
        }

        //小程序跳转
        @JavascriptInterface
        public void openWxProgram(final String id, final String path, final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh API object is created for each launch; the page supplies the mini
                    // program user name, the path and the miniprogramType value.
                    IWXAPI api = WXAPIFactory.createWXAPI(WebViewActivity.this.context, "placehold");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = id;
                    req.path = path;
                    req.miniprogramType = type;
                    api.sendReq(req);
                }
            });
        }

        @JavascriptInterface
        public void playsound(final String type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact string "1" plays the success sound; anything else, including
                    // null, plays the failure sound.
                    if ("1".equals(type)) {
                        Utils.playSound(WebViewActivity.this, R.raw.success);
                    } else {
                        Utils.playSound(WebViewActivity.this, R.raw.failed);
                    }
                }
            });
        }

        @JavascriptInterface
        public void checkAppByName(final String packageName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null package name only shows a toast.
                    if (TextUtils.isEmpty(packageName)) {
                        ToastUtils.showShort("包名不能为空");
                    } else {
                        isClientAvailable(context, packageName);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setStatusColor(final String color) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB.
                    StatusBarCompat.setStatusBarColor(WebViewActivity.this, Color.parseColor(color));
                }
            });
        }

        //播放登录成功声音
        @JavascriptInterface
        public void playLoginSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.playSound(WebViewActivity.this, R.raw.loginsuccess);
                }
            });
        }

        @JavascriptInterface
        public void alipay(String data, String payment_id) {
            try {
                Log.i("data", data);
                JSONObject jsonObject = new JSONObject(data);
                // data must be JSON whose "url" field holds the order string for the payment SDK;
                // payment_id is passed on and echoed to the page only on success.
                String url1 = jsonObject.optString("url");
                setPaywayAliI(url1, payment_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wepay(String data, String payment_id) {
            try {
                Gson gson = new Gson();
                // data is the full WxpayBean JSON; weixinPay stores payment_id so onEvent can
                // report it when the WEIXIN_PAY event arrives.
                WxpayBean wxpayBean = gson.fromJson(data, WxpayBean.class);
                weixinPay(wxpayBean, payment_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void version(final String data) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        VersionBean versionBean = gson.fromJson(data, VersionBean.class);
                        // isUpdate 0 means no update, and forceUpdate 1 marks the update as
                        // mandatory for UpdateActivity.
                        if (versionBean.getIsUpdate() != 0) {
                            ApkUpdate apkUpdate = new ApkUpdate();
                            apkUpdate.setApk(versionBean.getDownurl());
                            apkUpdate.setForceUpdate(versionBean.getForceUpdate() == 1);
                            apkUpdate.setRemark(versionBean.getUpdateDescription());
                            apkUpdate.setVersionNo(versionBean.getNewVersion());
                            Intent intent = new Intent(WebViewActivity.this, UpdateActivity.class);
                            intent.putExtra("apkUpdate", apkUpdate);
                            startActivity(intent);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void share(String data) {
            try {
                // Missing keys become empty strings through optString before being handed to
                // ShareActivity.
                JSONObject jsonObject = new JSONObject(data);
                String logo = jsonObject.optString("logo");
                String title = jsonObject.optString("title");
                String url = jsonObject.optString("url");
                String remark = jsonObject.optString("remark");
                ShareActivity.show(context, title, remark, logo, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void qq(String mobile) {
            try {
                JSONObject jsonObject = new JSONObject(mobile);
                Object nums = jsonObject.opt("num");
                // opt returns the raw value and toString converts it, so {"num":12345} and
                // {"num":"12345"} both give uin=12345; a missing num throws inside the try and is
                // only logged.
                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + nums.toString();//uin是发送过去的qq号码
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void copyCode(final String text) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardUtils.copyText(text);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void goback() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes this page whatever its WebView history, unlike the top-bar back
                        // button.
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void jumptonewpage(final String url) {
            LogUtils.e("jumptonewpage", url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("jumptonewpage22", url);
                    // The new instance gets type 0, so a URL on another host is handed to an
                    // external app and that instance finishes at once.
                    WebViewActivity.show(context, "", url, webviewCookies);
                }
            });
        }

        @JavascriptInterface
        public void saveimage(String image) {
            if (TextUtils.isEmpty(image))
                return;
            // Only http(s) URLs are saved; data URIs go through savebase64image instead.
            if (image.startsWith("http")) {
                WebViewActivity.this.image = image;
                requsetPerMission(10010, WRITE_EXTERNAL_STORAGE);
            }
        }

        //"data:image/png;base64,
        @JavascriptInterface
        public void savebase64image(String image) {
            // imageData is shared with sharelocal, so the most recent of these calls decides what
            // the permission callback uses.
            WebViewActivity.this.imageData = image;
            // The one-argument form resets the target size to the 688×960 defaults, so a size set
            // by an earlier call does not carry over.
            newWidth = 688;
            newHeight = 960;
            requsetPerMission(10055, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public void savebase64image(String image, String width, String height) {
            WebViewActivity.this.imageData = image;
            // Width and height arrive as strings and are parsed as decimal integers before the
            // permission request.
            newWidth = Integer.parseInt(width);
            newHeight = Integer.parseInt(height);
            requsetPerMission(10055, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public void sharelocal(String path) {
            // The path is stored in imageData and used by shareOnHasPer once storage permission
            // for request 10002 is granted.
            WebViewActivity.this.imageData = path;
            requsetPerMission(10002, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public void share_screenshot_local() {
            // Request 10044 leads to share_screenshot_local, which renders the whole WebView into
            // a PNG.
            requsetPerMission(10044, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public int checkisnative() {
            // Lets a page detect that it is running inside the app.
            return 1;
        }

        @JavascriptInterface
        public void location() {
            // Request 10001 leads to startLocation on grant; results reach the page through
            // savelocation.
            requsetPerMission(10001, pers);
        }

        @JavascriptInterface
        public void codePay() {
            // Same request code as scan, so both end in startScan and report back through
            // scansuccess.
            requsetPerMission(1002, CAMERA, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public void playUlr(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Streamed sound that loops until stopPlay is called.
                    playSound(url);
                }
            });
        }

        //播放本地 声音
        @JavascriptInterface
        public void playUlrAssets(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // url is an assets path, not a network address.
                    playSoundFromAssets(url);
                }
            });
        }


        @JavascriptInterface
        public void stopPlay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The outer activity's method must be named explicitly because this bridge
                    // method has the same name.
                    WebViewActivity.this.stopPlay();
                }
            });
        }

        @JavascriptInterface
        public void scan() {
            // Request 1002 leads to startScan; the scanned text comes back to the page as
            // scansuccess.
            requsetPerMission(1002, CAMERA, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public void scanToWeb() {
            // Request 1003 leads to scanToWeb, which opens the scanned text as a new page instead
            // of returning it to the page.
            requsetPerMission(1003, CAMERA, READ_EXTERNAL_STORAGE);
        }

        @JavascriptInterface
        public void goToNavi(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String end_lng = jsonObject.optString("end_lng");
                        String end_lat = jsonObject.optString("end_lat");
                        ArrayList<String> list = new ArrayList<>();
                        list.add("百度地图");
                        list.add("高德地图");
                        // Coordinates arrive as strings and are stored latitude first; a missing
                        // or non-numeric value throws into the catch and no dialog appears.
                        final double[] endLocation = {Double.parseDouble(end_lat), Double.parseDouble(end_lng)};
                        MyListDialog listDialog = new MyListDialog(WebViewActivity.this, list, "") {
                            @Override
                            public void onListItemClick(int pos, String str) {
                                super.onListItemClick(pos, str);
                                // The first list entry starts the first map option's guidance, and
                                // any other position starts the second.
                                if (pos == 0) {
                                    NavUtils.baiduGuide(WebViewActivity.this, endLocation);
                                } else {
                                    NavUtils.gaodeGuide(WebViewActivity.this, endLocation);
                                }
                            }
                        };
                        listDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



    private void saveLocationToJs(final int state, final double lon, final double lat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Doubles are appended with Java's default formatting, so state 1 at 116.4, 39.9
                // becomes savelocation(1,116.4,39.9).
                webView.evaluateJavascript("javascript:savelocation(" + state + "," + lon + "," + lat + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
    }

    private void initTopView() {
        // The close button shows only while the WebView has history to go back to.
        if (webView.canGoBack()) {
            user_close_ll.setVisibility(View.VISIBLE);
        } else {
            user_close_ll.setVisibility(View.GONE);
        }
    }

    @BindView(R.id.user_close_ll)
    ImageView user_close_ll;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video, then steps back through WebView history, and only
        // then falls back to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && customView != null) {
            hideCustomView();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            initTopView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.user_top_view_back_ll, R.id.user_top_view_more, R.id.user_close_ll, R.id.re_load})
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button goes back in history when possible; otherwise it closes the page.
            case R.id.user_top_view_back_ll:
                if (webView.canGoBack()) {
                    webView.goBack();
                    initTopView();
                } else {
                    finish();
                }
                break;
            // The close button exits the page at once, whatever the history.
            case R.id.user_close_ll:
                finish();
                break;
            case R.id.re_load:
                webView.reload();
                break;
            default:
                break;
        }
    }


    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checks whether any activity resolves the alipays URI instead of scanning installed
        // packages.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    public void finish() {
        if (webView != null) {     // 必须做非空判断，否则会NPE
            // Releases the WebView as the activity finishes.
            webView.destroy();
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the WebView so its page activity is paused with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @AfterPermissionGranted(10003)
    @SuppressLint("MissingPermission")
    private void callPhone() {
        // url must hold a tel: URI here; unlike the tel: link handling, ACTION_CALL dials at once
        // and needs permission request 10003.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));//直接拨打指定的电话号码
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFilterBean eventFilterBean) {
        String type = eventFilterBean.type;
        // Events arrive on the main thread, so evaluateJavascript can be called directly here.
        if ("WEIXIN_PAY".equals(type)) {
            // The value is parsed from its string form; 0 is treated as success, and any other
            // number reports cancellation.
            int value = Integer.parseInt(eventFilterBean.value.toString());
            if (value == 0) {
                // we_payment_id is the id saved by the most recent weixinPay call and is inserted
                // into the script unquoted.
                webView.evaluateJavascript("javascript:window.check_authresult(" + we_payment_id + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
                webView.evaluateJavascript("javascript:payresult(1)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
                showToast("支付成功");
            } else {
                showToast("取消支付");
                webView.evaluateJavascript("javascript:payresult(0)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        } else if ("WEIXIN_SHARE".equals(type)) {
            webView.evaluateJavascript("javascript:shareback()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else if ("sound".equals(type)) {
            // Only "orderpay" and "ordersure" play a sound; other values are ignored.
            String value = eventFilterBean.value.toString();
            if ("orderpay".equals(value)) {
                Utils.playSound(this, R.raw.orderpay);
            } else if ("ordersure".equals(value)) {
                Utils.playSound(this, R.raw.ordersure);
            }
        } else if ("WEIXIN_LOGIN".equals(type)) {
            // The event value is inserted into the script as-is, so its string form must be a
            // valid JavaScript argument.
            webView.evaluateJavascript("javascript:wxlogin(" + eventFilterBean.value + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in processLogic; registration happens before processLogic's
        // early return, so unregistering here always has a matching register.
        EventBus.getDefault().unregister(this);
        stopPlay();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_webview;
    }

    @Override
    protected BasePersenter getPersenter() {
        return null;
    }

    private void initJsToNative() {
    }

    /**
     * Fixed scope and state sent with every WeChat login request.
     */
    private final String WEIXIN_SCOPE = "snsapi_userinfo";
    private final String WEIXIN_STATE = "login_state";
    private IWXAPI api;
    private SendAuth.Req req;

    private void weixinPay(WxpayBean wxpayBean, final String payment_id) {
        // Copies every signed field from the server order into the payment request; extData "1"
        // travels with the request.
        PayReq request = new PayReq();
        request.appId = wxpayBean.getAppid();
        request.partnerId = wxpayBean.getPartnerid();
        request.prepayId = wxpayBean.getPrepayid();
        request.nonceStr = wxpayBean.getNoncestr();
        request.timeStamp = wxpayBean.getTimestamp();
        request.packageValue = wxpayBean.getPackageX();
        request.sign = wxpayBean.getSign();
        request.extData = "1";
        // The id is stored before the install and version checks, so a payment that is never sent
        // still replaces the previous id.
        this.we_payment_id = payment_id;
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, wxpayBean.getAppid());
        boolean isPaySupported = msgApi.getWXAppSupportAPI() >= PAY_SUPPORTED_SDK_INT;
        boolean wxAppInstalled = msgApi.isWXAppInstalled();
        // Missing WeChat and a too-old WeChat are reported separately, and both stop before
        // anything is sent.
        if (!wxAppInstalled) {
            ToastUtils.showShort("您未安装微信~");
            return;
        }
        if (!isPaySupported) {
            ToastUtils.showShort("微信版本过低,请升级");
            return;
        }
        // The API is registered with the order's own app id just before sending.
        msgApi.registerApp(wxpayBean.getAppid());
        msgApi.sendReq(request);
    }

    /**
     * Either a data-URI image for base64Save or a local file path for shareOnHasPer, whichever
     * bridge call came last.
     */
    private String imageData;
    /**
     * Target size for base64Save; the one-argument savebase64image resets these to the 688×960
     * defaults.
     */
    int newWidth = 688, newHeight = 960;

    private void wxPay(String data) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "placehold");
        // The version check uses an API object created with a fixed app id, while the request
        // itself is sent through one created with the order's app id.
        boolean isPaySupported = msgApi.getWXAppSupportAPI() >= PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported) {
            showToast("微信版本过低,请升级");
            return;
        }
        WxpayBean wxpayBean = new Gson().fromJson(data, WxpayBean.class);
        PayReq request = new PayReq();
        request.appId = wxpayBean.getAppid();
        request.partnerId = wxpayBean.getPartnerid();
        request.prepayId = wxpayBean.getPrepayid();
        request.nonceStr = wxpayBean.getNoncestr();
        request.timeStamp = wxpayBean.getTimestamp();
        request.packageValue = wxpayBean.getPackageX();
        request.sign = wxpayBean.getSign();
        request.extData = "1";
        IWXAPI msgApi1 = WXAPIFactory.createWXAPI(context, wxpayBean.getAppid());
        msgApi1.registerApp(wxpayBean.getAppid());
        msgApi1.sendReq(request);
    }



    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        // Stored so onActivityResult can tell which request to clean up after the settings screen
        // or the "not now" button.
        deniedCode = requestCode;

        // The permission names listed in the dialog body are built from perms.
        String msgpers = PermissionsNameHelp.getPermissionsMulti(perms);

        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // For permanently denied permissions, the settings dialog is shown; returning from
            // settings comes back with DEFAULT_SETTINGS_REQ_CODE to onActivityResult.
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale(msgpers)
                    .setNegativeButton("暂不")
                    .setPositiveButton("设置")
                    .setThemeResId(R.style.AlertDialogTheme)
                    .build()
                    .show();
        } else {
            // Copies the list into an array for requestPermissions, which needs API 23 as the
            // annotation on the handler states.
            final String[] checkPerms = new String[perms.size()];
            for (int i = 0; i < perms.size(); i++) {
                checkPerms[i] = String.valueOf(perms.get(i));
            }
            new AlertDialog.Builder(context, R.style.AlertDialogTheme).setCancelable(false).setTitle("权限申请").setMessage(msgpers)
                    .setPositiveButton("设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again with the original request code, so a grant still
                                    // reaches the matching @AfterPermissionGranted method.
                                    requestPermissions(checkPerms, requestCode);
                                }
                            })
                    .setNegativeButton("暂不",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Not now" pretends a return from settings with a result code
                                    // of 1005, so the same cleanup branch in onActivityResult
                                    // runs, such as answering a pending upload callback with null.
                                    onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, 1005, null);
                                }
                            })
                    .show();
        }
    }

    /**
     * Only one WeChat payment is tracked at a time; each weixinPay call overwrites it.
     */
    private String we_payment_id;
    /**
     * Request code of the last denied permission request; 1009 and 10001 have cleanup branches in
     * onActivityResult.
     */
    private int deniedCode;

    private void setPaywayAliI(final String orderinfo, final String payment_id) {
        // payV2 blocks until the payment UI finishes, so it runs on the io scheduler, and the
        // result is delivered on the main thread where the WebView is used.
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(final ObservableEmitter<Map<String, String>> e) throws Exception {
                PayTask alipay = new PayTask(WebViewActivity.this);
                Map<String, String> result = alipay.payV2(orderinfo, true);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Map<String, String> value) {
                        // PayResult wraps the SDK result map and exposes the status code and the
                        // result text used below.
                        PayResult payResult = new PayResult(value);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            webView.evaluateJavascript("javascript:window.check_authresult(" + payment_id + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                            webView.evaluateJavascript("javascript:payresult(1)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                            showToast("支付成功");
                        } else {
                            // A failure shows the SDK's result text when present and otherwise a
                            // cancel message; the page gets payresult(0) either way.
                            if (!TextUtils.isEmpty(resultInfo)) {
                                showToast(resultInfo);
                            } else {
                                showToast("取消支付");
                            }
                            webView.evaluateJavascript("javascript:payresult(0)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    }

                    // Errors from the payment call are ignored, so the page gets no payresult in
                    // that case.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Prepares a local copy of the image, then opens a WeChat share screen; both share paths use
     * request code 801, whose result calls the page's sharelocalback.
     */
    private void shareToWixin(final int type, final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showShort("未获取到图片");
            return;
        }
        // Only used to check that WeChat is installed; the share itself goes through explicit
        // intents.
        IWXAPI msgApi1 = WXAPIFactory.createWXAPI(context, "placehold", false);
        msgApi1.registerApp("placehold");
        boolean wxAppInstalled = msgApi1.isWXAppInstalled();
        if (!wxAppInstalled) {
            ToastUtils.showShort("您还未安装微信客户端");
            return;
        }
        // The download and file work run in map on the io scheduler, and the share intent is
        // started on the main thread.
        Observable.just(imageUrl)
                .map(new Function<String, Uri>() {
                    @Override
                    public Uri apply(String s) throws Exception {
                        String sourcePath = s;
                        if (s.startsWith("http")) {
                            // Glide's submit().get() blocks until the file is downloaded, which is
                            // why this step runs on the io scheduler.
                            File imageFile = Glide.with(context).downloadOnly().load(s).submit().get();
                            sourcePath = imageFile.getAbsolutePath();
                        }
                        // The cache name is the MD5 of the original string, not of the downloaded
                        // path, so the same URL always maps to the same file.
                        String imageName = EncryptUtils.encryptMD5ToString(s) + ".jpg";
                        String outputPath;
                        File imageFile = new File(PathUtils.PATH_IMAGE + imageName);
                        // An existing file of that name is reused without downloading or copying
                        // again.
                        if (imageFile.exists() && imageFile.isFile()) {
                            outputPath = imageFile.getAbsolutePath();
                        } else {
                            // Otherwise ImageUtils writes a reduced copy of the source image to
                            // the cache path.
                            ImageUtils.getSmallCopyImagePath(sourcePath, PathUtils.PATH_IMAGE + imageName);
                            outputPath = PathUtils.PATH_IMAGE + imageName;
                        }

                        if (!TextUtils.isEmpty(outputPath)) {
                            return Uri.fromFile(new File(outputPath));
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Uri value) {
                        if (value == null) {
                            ToastUtils.showShort("未知错误");
                            return;
                        }
                        ArrayList<Uri> imageUris = new ArrayList<>();
                        imageUris.add(value);
                        // Type 1 opens the timeline screen through a chooser with one stream;
                        // other types send a list of Uris to the single-chat share screen.
                        if (type == 1) {
                            Intent intent2 = new Intent();
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            intent2.setComponent(comp);
                            intent2.setAction(Intent.ACTION_SEND);
                            intent2.setType("image/*");
                            intent2.putExtra("Kdescription", "分享图片");
                            intent2.putExtra(Intent.EXTRA_STREAM, value);
                            startActivityForResult(Intent.createChooser(intent2, "分享图片"), 801);
                        } else {
                            Intent intent1 = new Intent();

                            // Both explicit components belong to the WeChat package, so this
                            // intent resolves only when that app provides them.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                            intent1.setAction("android.intent.action.SEND_MULTIPLE");
                            intent1.setType("image/*");
                            intent1.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            intent1.putExtra(Intent.EXTRA_TEXT, "分享图片");
                            startActivityForResult(intent1, 801);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Download or copy failures show the exception message as a toast.
                        ToastUtils.showShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Writes every cookie fragment for the current url field, so url must be set before calling;
     * an empty or null string leaves existing cookies untouched.
     */
    public void setCookie(String cookie) {
        if (TextUtils.isEmpty(cookie))
            return;
        CookieSyncManager.createInstance(context);
        // Session cookies are removed first, so only persistent cookies and the fragments written
        // below remain.
        CookieManager manager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.removeSessionCookies(null);
            manager.flush();
        } else {
            manager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        manager.setAcceptCookie(true);
        // Splitting on ";" keeps leading spaces: "a=1; b=2" becomes "a=1" and " b=2", and each is
        // set on its own.
        String[] split = cookie.split(";");
        for (String ck : split) {
            manager.setCookie(url, ck);
        }
        CookieSyncManager.getInstance().sync();
    }

    @AfterPermissionGranted(10010)
    private void onhavePer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PathUtils.initPath("qttx");
                // Spaces are removed from the URL before it is hashed or downloaded, so the file
                // name and the request use the same string.
                final String urlPath = image.replaceAll(" ", "");
                String md5 = EncryptUtils.encryptMD5ToString(urlPath);
                // The file name is the MD5 of the URL plus the URL's own file name, so saving the
                // same URL again finds the existing file.
                final String fileName = md5 + FileUtils.getFileName(urlPath);
                final String saveImage = PathUtils.PATH_IMAGE + fileName;
                final File file = new File(saveImage);
                // An already saved image is reported as saved without downloading again.
                if (file.exists()) {
                    ToastUtils.showShort("图片已保存至" + PathUtils.PATH_IMAGE + "下");
                    return;
                }
                try {
                    // The download runs on the io scheduler and reports progress on the main
                    // thread, where the dialog is updated.
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                            //创建连接
                            HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
                            conn.setRequestMethod("GET");
                            // A 5-second connect timeout; no read timeout is set.
                            conn.setConnectTimeout(5000);
                            //设置通用的请求属性
                            conn.setRequestProperty("Connection", "Keep-Alive");
                            conn.setRequestProperty("Charset", "UTF-8");
                            //设置为false, 不使用缓存
                            conn.setUseCaches(false);
                            //连接
                            conn.connect();
                            // The percentage is bytes read over content length: 51200 of 102400
                            // bytes gives 50.
                            int totalSize = conn.getContentLength();

                            InputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                inputStream = conn.getInputStream();
                                fileOutputStream = new FileOutputStream(file);
                                long progress = 0;
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = inputStream.read(buffer)) != -1) {
                                    progress += len;

                                    e.onNext((int) ((progress / (double) totalSize) * 100));
                                    fileOutputStream.write(buffer, 0, len);
                                }
                            } finally {
                                // The streams and the connection are closed in the finally block
                                // on both completion and failure.
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    // doOnSubscribe runs on the subscribing thread, which is the
                                    // UI thread here because of runOnUiThread.
                                    spotsDialog = new SpotsDialog(context, "下载中");
                                    spotsDialog.show();
                                    LogUtils.e("doOnSubscribe", Thread.currentThread().getName());
                                }
                            })
                            .subscribe(new Observer<Integer>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Integer pro) {
                                    // 主线程处理
                                    LogUtils.e("onNext", Thread.currentThread().getName());
                                    if (spotsDialog != null && spotsDialog.isShowing()) {
                                        spotsDialog.initMessage("下载中" + pro + "%");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    LogUtils.e("onError", Thread.currentThread().getName());
                                    // 下载中断留下的残缺文件删掉，下次重新下载
                                    file.delete();
                                    ToastUtils.showShort("图片保存失败!");
                                    if (spotsDialog != null && spotsDialog.isShowing()) {
                                        spotsDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    // 主线程处理
                                    LogUtils.e("onComplete", Thread.currentThread().getName());
                                    if (spotsDialog != null && spotsDialog.isShowing()) {
                                        spotsDialog.dismiss();
                                    }
                                    //插入图库
                                    try {
                                        // Inserting into MediaStore puts a copy in the gallery,
                                        // and the scan broadcast below lets the gallery pick up
                                        // the saved file itself.
                                        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    //发送广播通知更新图库，这样系统图库可以很快速的检索到这张图片
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveImage)));
                                    ToastUtils.showShort("图片已保存至" + PathUtils.PATH_IMAGE + "下");
                                }
                            });
                } catch (Exception e) {
                }
            }
        });
    }

    @AfterPermissionGranted(10055)
    private void base64Save() {
        // Takes a copy of imageData now, so a later bridge call that replaces the field does not
        // change what this save writes.
        final String imgUrl = imageData;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the app's own file directory, unlike onhavePer, which sets its own
                // directory name.
                PathUtils.initPath(App.getInstance().getAppFileName());
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        // The data-URI prefix length is cut off, so the input must start with
                        // exactly data:image/png;base64, for the rest to decode.
                        byte[] decodedString = Base64.decode(imgUrl.substring("data:image/png;base64,".length(), imgUrl.length()), Base64.DEFAULT);
                        // The decoded bitmap is resized to newWidth by newHeight, 688×960 unless
                        // the three-argument bridge call set them.
                        Bitmap bitMap = ImageUtils.getBitMap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length), newWidth, newHeight);
                        // The current time in milliseconds names the file, so each save creates a
                        // new file.
                        String saveImgPath = PathUtils.PATH_IMAGE + System.currentTimeMillis() + ".jpg";
                        File file = new File(saveImgPath);
                        FileOutputStream os = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 90 has no effect.
                        bitMap.compress(Bitmap.CompressFormat.PNG, 90, os);
                        os.flush();
                        os.close();
                        e.onNext(file.getAbsolutePath());

                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<String>() {

                            @Override
                            public void onResult(String s) {
                                try {
                                    // The saved path goes into the gallery under a timestamp title
                                    // before the scan broadcast and toast.
                                    MediaStore.Images.Media.insertImage(context.getContentResolver(), s, System.currentTimeMillis() + "", null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + s)));
                                ToastUtils.showShort("图片已保存至" + PathUtils.PATH_IMAGE + "下");
                            }
                        });
            }
        });
    }

    @AfterPermissionGranted(10044)
    private void share_screenshot_local() {
        // There is no subscribeOn below, so the measuring, drawing and saving all run on the
        // thread that calls this method.
        PathUtils.initPath(App.getInstance().getAppFileName());

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Measuring with UNSPECIFIED specs lets the WebView report its full content size,
                // and the layout call below applies that size before drawing.
                webView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                webView.layout(0, 0, webView.getMeasuredWidth(),
                        webView.getMeasuredHeight());
                webView.setDrawingCacheEnabled(true);
                webView.buildDrawingCache();
                Bitmap bitmap = Bitmap
                        .createBitmap(webView.getMeasuredWidth(),
                                webView.getMeasuredHeight(),
                                Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                int height = bitmap.getHeight();
                canvas.drawBitmap(bitmap, 0, height, paint);
                webView.draw(canvas);
                // The file name is the 16-character lower-case MD5 of the current time in
                // milliseconds.
                File imageFile = new File(PathUtils.PATH_IMAGE,
                        EncryptUtils.MD5ToLow16(System.currentTimeMillis() + "")
                                + ".png");
                ImageUtils.save(bitmap, imageFile, Bitmap.CompressFormat.PNG);
                e.onNext(imageFile.getAbsolutePath());
                e.onComplete();
            }
        }).compose(this.bindToLifecycle())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The saved screenshot path is passed to ShareActivity in two argument
                        // positions, with type 1.
                        ShareActivity.show(context, "", "", s, s, 1);
                    }
                });

    }

    @AfterPermissionGranted(1002)
    private void startScan() {
        // Scan result returns under request 202 and is passed to the page's scansuccess.
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, 202);
    }

    @AfterPermissionGranted(1003)
    private void scanToWeb() {
        // Scan result returns under request 203 and opens as a new page.
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, 203);
    }

    @AfterPermissionGranted(10002)
    private void shareOnHasPer() {
        // Passes the current page title and the stored imageData path to ShareActivity, using that
        // path for two arguments.
        PathUtils.initPath(App.getInstance().getAppFileName());
        ShareActivity.show(context, title, "", imageData, imageData, 1);
    }

    public void openApp(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only this scheme has an install check; any other URL is opened directly, and
                    // a failure to launch, such as no app handling it, shows an error toast.
                    if (url.startsWith("snssdk1128://aweme")) {
                        boolean availableTT = isClientAvailable(context, "com.ss.android.ugc.aweme");
                        if (!availableTT) {
                            showToast("未安装抖音APP");
                            return;
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("打开错误");
                }
            }
        });

    }

    public void openApp(final String url, final String packageName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens url only if packageName is among the installed packages; otherwise
                    // shows a toast, and any exception shows a different one.
                    boolean availableTT = isClientAvailable(context, packageName);
                    if (!availableTT) {
                        showToast("未安装应用");
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("打开异常");
                }
            }
        });

    }
}
