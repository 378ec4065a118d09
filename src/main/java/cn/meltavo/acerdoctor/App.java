/*
 * Sets up crash reporting (Bugly CrashReport and the local CrashHandler), the Baidu map SDK,
 * xUtils and CacheService when the process starts, and exposes itself through the static thisApp.
 * Callers register activities with addActivity and removeActivity. finishActivity finishes all
 * registered activities and kills the process, and runOnUiThread posts work through the first
 * registered activity. A Baidu LocationClient is created with a listener here but is not started.
 */
package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.meltavo.acerdoctor.comp.CrashHandler;
import cn.meltavo.wall.cache.CacheService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.xutils.x;

public class App extends Application {

    /**
     * Registered activities in add order; index 0 is the one runOnUiThread uses.
     */
    private ArrayList<Activity> list = new ArrayList<Activity>();
    public static App thisApp;
    public static boolean isForeground = false;
    public static final String TAG = "acer_doctor";

    public static int heightPixels;
    public static int widthPixels;
    public static Bitmap poiIcon;

    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    public static boolean isAskDoctorRuning = false;//标识‘寻医问药’功能是否已开启

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        SDKInitializer.initialize(this);

        // 初始化xutils
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志

        // Assigned during onCreate, so code reading thisApp before the application is created sees
        // null.
        thisApp = this;

        Log.d("LauncherApplication", "in LauncherApplication onCreate");

        // Started with the package name; onTerminate stops it.
        CacheService.start(getPackageName());

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        poiIcon = BitmapFactory.decodeResource(getResources(), R.drawable.poi_1);

        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CacheService.stop();

    }

    public void finishActivity() {

        for (Activity activity : list) {
            if (null != activity) {
                activity.finish();
            }
        }
        // finish() only requests closing and the process is killed right after, so those
        // activities' onDestroy may never run.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public void removeActivity(Activity activity) {

        list.remove(activity);
    }

    public void addActivity(Activity activity) {

        list.add(activity);
    }

    public ArrayList<Activity> getActivitiesList() {
        return list;
    }

    /**
     * 在第一个已登记Activity的UI线程里执行一段代码
     */
    public final void runOnUiThread(Runnable action) {
        // With no activity registered, the action is dropped and only a log line is written.
        if (list != null && list.size() > 0) {
            Activity act = list.get(0);
            if (act != null) {
                act.runOnUiThread(action);
                return;
            }
        }
        Log.i(TAG, "can't run on ui thread,no activity exist now!");
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Both branches stop the client, so a single callback ends location updates until
            // mLocationClient is started again.
            if (location == null) {
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
            } else {// 重新定位或首次定位

                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
            }
        }

    }
}
