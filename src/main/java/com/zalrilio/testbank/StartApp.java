/*
 * Application entry point that sets up the whole app. At startup it builds the server addresses
 * from string resources, then initializes settings, the local data provider, networking and the
 * push service. A successful push registration publishes the device token through an EventBus
 * event. A lifecycle listener counts started activities so it can report when the app moves to the
 * foreground or background, and onCreate reports itself the same way to UserBehaviorAspect. The
 * static fields are global state read across the app. Screens register themselves through
 * addActivity/removeActivity so they can later be finished by class or all at once.
 */
package com.zalrilio.testbank;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.utils.LogUtil;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.data.ContextUtils;
import com.zalrilio.testbank.utils.net.HttpManager;
import com.zalrilio.testbank.utils.net.HttpUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：地址、数据库、网络、推送、页面管理与前后台统计
 */
public class StartApp extends Application {
    // 服务地址：API_HOST + API_VERSION，须在 RequestAddress 首次加载前赋值
    public static String SERVICE_URL;
    /**
     * Derived from the same host in onCreate, so all are null until the application has been
     * created.
     */
    public static String BASE_RESOURCE_URL;
    public static String BASE_SERVER_URL;
    public static String APK_URL;
    public static String deviceToken;
    public static String mToken;
    public static String versionName;
    public static boolean debug = false;
    public static List<Integer> per_pager_index = new ArrayList<>();

    /**
     * Set at the start of onCreate, so getInstance, getApplicationName and getLocation return or
     * use null if called earlier.
     */
    private static StartApp instance;
    private final List<Activity> activities = new ArrayList<>();
    private boolean isLogin;

    public static StartApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before any other setup so code reached from the initializers below can already
        // call getInstance.
        instance = this;
        super.onCreate();
        String host = getString(R.string.API_HOST);
        SERVICE_URL = host + getString(R.string.API_VERSION);
        BASE_RESOURCE_URL = host + "resource/";
        // Drops the last character of the host; for a host ending in "/", this yields the same
        // address without the trailing slash. An empty API_HOST makes substring(0, -1) throw.
        BASE_SERVER_URL = host.substring(0, host.length() - 1);
        APK_URL = host + "apk/testbank.apk";
        try {
            // If the package lookup fails, versionName stays null and startup continues.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ContextUtils.initInstance(getResources(), getSharedPreferences("config", MODE_PRIVATE));
        DataProvider.getInstance(this, debug);
        HttpManager.init(this);
        x.Ext.init(this);
        // HttpUtils 的 Handler 须在主线程创建
        try {
            // Loading the class here runs its static initializer during onCreate, which executes
            // on the main thread.
            Class.forName(HttpUtils.class.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Registration completes asynchronously; on success the token is stored first and the
        // event is posted afterwards, so subscribers to DEVICE_ID_REGISTER can read deviceToken
        // directly.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;
                ActivityEvent event = new ActivityEvent();
                event.eventType = ActivityEvent.DEVICE_ID_REGISTER;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e("StartApp", "push register failed " + s + " " + s1);
            }
        });
        registerActivityLifecycleCallbacks(new MyAppStatusListener());
        // Builds a join point from the static part prepared in the static block and hands it to
        // UserBehaviorAspect, marking that onCreate has run.
        UserBehaviorAspect.aspectOf().onCreate(Factory.makeJP(onCreateStaticPart, this, this));
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Returns nothing; it refreshes the static deviceToken with the push agent's current
     * registration id.
     */
    public void getDeviceToken() {
        deviceToken = PushAgent.getInstance(this).getRegistrationId();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Iterates over a copy so the loop stays valid if finishing an activity changes the list.
     * Matching uses exact class equality, so instances of subclasses of cls are left running.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every tracked activity, then empties the list so no finished activity remains
     * tracked.
     */
    public void finishAllActivies() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    public void onTerminate() {
        finishAllActivies();
        super.onTerminate();
        // The process is killed only after the superclass call has returned.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getApplicationName() {
        return instance.getString(R.string.app_name);
    }

    /**
     * One-shot location request. Each call creates its own client. The client is stopped and
     * destroyed on the first callback, so the listener receives exactly one location per call.
     */
    public static void getLocation(final MyLocationListener listener) {
        final AMapLocationClient client = new AMapLocationClient(instance);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                client.onDestroy();
                listener.onLocationChanged(location);
            }
        });
        client.startLocation();
    }

    public interface MyLocationListener extends AMapLocationListener {
    }

    /**
     * 按已启动的页面数判断应用前后台切换
     */
    public class MyAppStatusListener implements ActivityLifecycleCallbacks {
        /**
         * Number of activities between onStart and onStop. Example: A starts (0 to 1, foreground),
         * B starts (1 to 2), A stops (2 to 1), B stops (1 to 0, background).
         */
        private int started;

        public void onBecameForeground() {
            UserBehaviorAspect.aspectOf().onBecameForeground(Factory.makeJP(foregroundStaticPart, this, this));
        }

        public void onBecameBackground() {
            UserBehaviorAspect.aspectOf().onBecameBackground(Factory.makeJP(backgroundStaticPart, this, this));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old value, so only the 0 to 1 transition reports
            // foreground.
            if (started++ == 0) {
                onBecameForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The pre-decrement compares the new value, so only the 1 to 0 transition reports
            // background.
            if (--started == 0) {
                onBecameBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Built once in the static block below and reused for every join point created in onCreate and
     * in the listener's foreground/background methods.
     */
    private static JoinPoint.StaticPart onCreateStaticPart;
    private static JoinPoint.StaticPart foregroundStaticPart;
    private static JoinPoint.StaticPart backgroundStaticPart;

    static {
        Factory factory = new Factory("StartApp.java", StartApp.class);
        onCreateStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "com.zalrilio.testbank.StartApp", "", "", "", "void"), 51);
        foregroundStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onBecameForeground", "com.zalrilio.testbank.StartApp$MyAppStatusListener", "", "", "", "void"), 145);
        backgroundStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onBecameBackground", "com.zalrilio.testbank.StartApp$MyAppStatusListener", "", "", "", "void"), 149);
    }
}
