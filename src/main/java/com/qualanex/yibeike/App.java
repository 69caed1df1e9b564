/*
 * Sets up the application process: it keeps a static reference to itself, starts the QbSdk web
 * environment, sets a StrictMode VM policy and installs an error converter used by BaseObserver.
 * In the main process only, it then tracks how many activities are started. When the app returns
 * to the foreground after more than five minutes in the background, it opens WebViewActivity with
 * a reload flag. The shared fields mCount and time carry this state between the lifecycle
 * callbacks.
 */
package com.qualanex.yibeike;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.qualanex.toolslibrary.base.BaseApplication;
import com.qualanex.toolslibrary.net.BaseObserver;
import com.qualanex.toolslibrary.net.ErrorMsgBean;
import com.qualanex.toolslibrary.net.ErrorMsgConverter;
import com.qualanex.toolslibrary.utils.PinyinUtils;
import com.qualanex.yibeike.ui.common.WebViewActivity;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

public class App extends BaseApplication {
    private static App myApp;
    public static App getInstance(){
        return myApp;
    }
    public static Context context;
    public int mCount = 0;
    public long time = 0;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate runs, so getInstance already returns this instance while
        // the base class initialises.
        myApp = this;
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(this.getApplicationContext(), cb);
        context = this;
        initJPush();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Each network error becomes an ErrorMsgBean that keeps the code, message and server flag;
        // code -100 is also marked special.
        BaseObserver.initErrorMsgConverter(new ErrorMsgConverter() {
            @Override
            public ErrorMsgBean converterError(int error, String msg, boolean isServer) {
                ErrorMsgBean errorMsgBean = new ErrorMsgBean();
                errorMsgBean.setErrorCode(error);
                errorMsgBean.setErrorMsg(msg);
                errorMsgBean.setServiceError(isServer);
                if (error == -100) {
                    errorMsgBean.setSpecial(true);
                }
                return errorMsgBean;
            }
        });

        // getProcessName returns null when the current pid is not listed, and equals(null) is
        // false, so regain is skipped then and in any process other than the one named after the
        // package.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()))) {
         regain();
        }

    }
    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null if the list is null or has no match.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * mCount is reset before registering, because the counter must start from zero for the
     * foreground and background checks below to hold.
     */
    public void regain(){

        mCount = 0;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // mCount counts activities that are started and not yet stopped; the step from 0
                // to 1 means the app has just come to the foreground.
                mCount++;
                if(mCount==1){
                    long now = System.currentTimeMillis();
                    // time is above 0 only after a move to the background; 5*60*1000 is 300000 ms,
                    // so stopping at 1,000,000 and starting at 1,400,000 gives 400,000, which
                    // triggers the reload.
                    if(time>0&&((now-time)>5*60*1000)){
                        Intent intent = new Intent(myApp, WebViewActivity.class);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("reload",true);
                        startActivity(intent);

                    }
                    // Cleared so the next foreground check measures only a new background period.
                    time = 0L;
                    Log.i("xda_qianhou","后台到前台----当前是前台");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, the count returns to 0 and the moment the
                // app went to the background is recorded.
                mCount--;
                if(mCount==0){
                    time = System.currentTimeMillis();
                    Log.i("xda_qianhou","前台到后台----当前是后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    //写到本地缓存的app名字
    @Override
    public String getAppFileName() {
        // The cache name is the app_name string resource passed through PinyinUtils.ccs2Pinyin.
        return PinyinUtils.ccs2Pinyin(getResources().getString(R.string.app_name));
    }

    private RefWatcher setupLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return RefWatcher.DISABLED;
        }
        return LeakCanary.install(this);
    }

    private void initJPush(){
    }

}
