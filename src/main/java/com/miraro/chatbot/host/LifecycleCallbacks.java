/*
 * Decides when the SDK counts as initialised and keeps that state in static fields that
 * ChatServiceSdk reads. Init is marked done when the launcher activity is created, or any activity
 * if no launcher name is found. For Unity or Cocos hosts it is also marked done when the first
 * timeout check runs more than three seconds after this listener was built.
 */
package com.miraro.chatbot.host;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 监听Activity生命周期回调。{@link android.app.Application.ActivityLifecycleCallbacks}
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    //生命周期回调有效时长---毫秒
    private final static int VALID_TIME_MILLS = 3 * 1000;

    //生命周期回调有效起始时间
    static long startTime ;

    //是否已检查过超时
    static boolean timeoutChecked = false;

    //初始化已完成或者超时了
    static boolean initDone = false;

    //是否是Unity游戏
    public static boolean isUnity = false;

    //是否是Cocos2d游戏
    static boolean isCocos = false;

    /**
     * Each construction resets the shared start time and checks again which game engine classes
     * are present.
     */
    public LifecycleCallbacks() {
        //1.创建时记录起始时间
        startTime = System.currentTimeMillis();

        Log.d("Aihelp", "MainLifecycleCallback created.");

        //2.确定游戏引擎
        try {
            // The engine is detected only by whether its class loads; a missing class leaves the
            // flag false.
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
            isUnity = true;
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。isUnity：" + isUnity);
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。类：" + cls.getName() + ".父类：" + cls.getSuperclass().getName());
        } catch (ClassNotFoundException e) {

        }
        try {
            Class<?> cls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            isCocos = true;
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。isCocos：" + isCocos);
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。类：" + cls.getName() + ".父类：" + cls.getSuperclass().getName());
        } catch (ClassNotFoundException e) {

        }
    }


    /**
     * 只检查一次：超过有效时长则标记初始化完成
     */
    public static void checkInitTimeout() {
        // Only the first call compares times. For example, if the listener is built at 0 ms and
        // first checked at 2000 ms, init is not marked done, and later calls return here without
        // checking again.
        if (timeoutChecked) {
            return;
        }
        timeoutChecked = true;

        if (System.currentTimeMillis() > startTime + VALID_TIME_MILLS) {
            markInitDone();
        }
    }

    /**
     * 标记初始化完成了。
     */
    static void markInitDone() {
        if (initDone) {
            return;
        }
        initDone = true;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //1.获取启动Intent
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());

        //2. 获取Activity类名
        String mainActivityName = "";
        String currActivityName = "";
        if (intent != null) {
            mainActivityName = intent.getComponent().getClassName();
        }
        if (activity != null) {
            currActivityName = activity.getComponentName().getClassName();
        }

        //3.没有启动Activity，或者当前Activity就是启动Activity时，标记初始化完成
        if (TextUtils.isEmpty(mainActivityName) || mainActivityName.equals(currActivityName)) {
            // Marks init done when the launcher class name matches the created activity's or is
            // empty; any other activity leaves the state unchanged.
            markInitDone();
        }

        //4.打印日志
        Log.d("Aihelp", "消息回调 onActivityCreated。当前Activity：" + currActivityName + ".应用Lancer Activity：" + mainActivityName);
    }

    /**
     * This callback and the ones below do nothing; only activity creation affects init state.
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


}
