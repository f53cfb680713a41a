/*
 * Keeps the running Application in a static field set in onCreate, then runs L.init and the
 * subclass's afterCreate hook in that order. Registered activities are held by weak references, so
 * the list does not keep them alive. exit runs beforeExit and then finishes each activity that has
 * not been collected.
 */
package com.up91.common.android;

import android.app.Activity;
import android.app.Application;

import com.up91.common.android.helper.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类 所有自定义的Application都要继承该类
 */
public abstract class App extends Application {

    /**
     * Null until onCreate runs, so getApplication and getApp return null before that.
     */
    private static App sInstance;
    
    /**
     * Entries are only ever added here; a collected activity leaves a cleared reference, which
     * finishActivities skips.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    
    /**
     * 获取Application Context
     * 
     * @return
     */
    public static final Application getApplication() {
        return sInstance;
    }
    
    protected final App getApp() {
        return sInstance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        sInstance = this;
        
        L.init(this);
        
        afterCreate();
    }
    
    /**
     * 注册Activity到全局。方便管理
     * @param activity
     */
    public void registActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }
    
    /**
     * 结束所有Activity
     */
    public void finishActivities() {
        for (WeakReference<Activity> activityRef : activities) {
            if (activityRef.get() != null) {
                activityRef.get().finish();
            }
        }
    }
    
    /**
     * 开始应用该应用的退出过程
     */
    public final void exit() {
        beforeExit();
        sInstance.finishActivities();
    }

    /**
     * Application Oncreate之后执行的内容
     */
    protected abstract void afterCreate();
    
    /**
     * exit(...)结束所有窗口之前执行的内容
     */
    protected abstract void beforeExit();
}
