/*
 * Android Application entry point that installs multidex and attaches the SDK bootstrap as soon as
 * the base context is set. onCreate runs in every app process, so it initializes the statistics
 * SDK, at most once, and the bootstrap only in the main process.
 */
package com.snail.merge.space;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.ProcessUtils;

import unnamed.SdkBootstrap;

public class MainApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before anything that loads classes from secondary dex files.
        MultiDex.install(this);
        SdkBootstrap.attach(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化统计SDK
        if (ProcessUtils.isMainProcess(this)) {
            if(SnailStaticsAPI.sharedInstance() == null) {
                SnailStaticsAPI.init(getApplicationContext());
            }
            SdkBootstrap.initialize(this, this);
        }
    }
}
