/*
 * Sets up process-wide services when the application starts: image loading, the statistics SDK,
 * push registration, push SDK logging and a shared message handler. onCreate stores the
 * application context in a static field before the later setup steps use it. Push registration
 * runs only when shouldInit finds this pid listed under the package name as its process name.
 * getHandler returns the handler created at the end of onCreate, so it returns null if called
 * before onCreate has finished.
 */
package com.example.notification;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pelronex.util.ImageLoaderUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

public class DemoApplication extends Application {
    /**
     * Static copy of the application context, assigned first in onCreate and usable from anywhere
     * in the process after that.
     */
    public static Context context;
    /**
     * Static and created only when still null, so an instance that already exists in this process
     * is kept rather than replaced.
     */
    private static DemoMessageReceiver.DemoHandler handler = null;
    
    public static final String APP_ID = "YOUR_MI_APP_ID";
    public static final String APP_KEY = "YOUR_MI_APP_KEY";
    public static final String TAG = "com.pelronex.main";
    
    public static DemoMessageReceiver.DemoHandler getHandler(){
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoaderUtil.init(context);
        
        //为小米统计初始化
        MiStatInterface.initialize(context, APP_ID, APP_KEY, "android channel");
        
        MiStatInterface.setUploadPolicy(0, 0L);
        MiStatInterface.enableLog();

        /**
         * 获取deviceId。
         */
        String deviceId = MiStatInterface.getDeviceID(this);
        
        Log.d("MI_STAT", deviceId + " is the device.");

        
        // register push only in the main process
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        // Sends push SDK log output to Logcat under TAG, with or without a throwable; tag changes
        // requested by the SDK are ignored.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override

            public void setTag(String tag) {

                // ignore

            }

            @Override

            public void log(String content, Throwable t) {

                Log.d(TAG, content, t);
            }

            @Override

            public void log(String content) {

                Log.d(TAG, content);
            }
        };
        
        Logger.setLogger(this, newLogger);

        if (handler == null) {
        	handler = new DemoMessageReceiver.DemoHandler(getApplicationContext());
        }
    }

    /**
     * Scans the running processes for an entry whose pid equals this process's pid and whose name
     * equals the package name; any other process of the app has a different name and gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
