/*
 * Keeps app-wide state: it starts the map manager when the process is created and tears it down in
 * onTerminate, and exposes a static singleton plus static fields for the current and stopped
 * screen names, the active address list, the unread count and a main-screen flag. The version and
 * device ID are each looked up once and then cached in static fields, so later calls skip the
 * system queries.
 */
package com.zenmedor.yaodazi;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zenmedor.yaodazi.entity.form.ActiveAddress;

import java.util.ArrayList;

public class YaoDaziApplication extends Application {
    /**
     * Set in onCreate, and read by getInstance and by MyGeneralListener's callbacks.
     */
    private static YaoDaziApplication  application;

    // 用于地图api
    public String mStrKey = "YOUR_BAIDU_MAP_KEY";
    public BMapManager mBMapMan = null;
    boolean m_bKeyRight = true;
    public static final String TrackerSession = "YOUR_TRACKER_ID";
    public static final String TrackerAction = "Click";
    public static final String TrackerCategory = "Application Android";

    public static String resumeActivity;// 记录当前处于页面
    public static String stopActivity;

    // 撩动列表
    public static ArrayList<ActiveAddress> activeAddressList;

    public static String version;// 记录应用版本
    public static String devicesId;// 记录手机唯一号码

    public static boolean mainActivityRunning = false;//记录应用主界面是否运行
    public static int msgNum = 0;//记录未读消息数目

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Must run before any map view is created, since the key is handed to the manager here.
        mBMapMan = new BMapManager(this);
        mBMapMan.init(this.mStrKey, new MyGeneralListener());

    }

    /**
     * Returns the instance stored by onCreate; if called before that, it constructs a bare
     * instance that has no context attached.
     */
    public static YaoDaziApplication getInstance() {
        if (application == null) {
            application = new YaoDaziApplication();
        }

        return application;
    }

    /**
     * Caches versionName in the static field; if the package lookup fails it returns null and
     * leaves the cache empty, so the next call tries again.
     */
    public String getVersion() {
        if (version != null) {
            return version;
        }
        String pName = "com.zenmedor.yaodazi"; // 获得app包名
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
                    PackageManager.GET_CONFIGURATIONS);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Prefers the telephony device ID stored reversed, e.g. "12345" becomes "54321"; when that is
     * null it uses Settings.Secure.ANDROID_ID unchanged. The result is cached statically for later
     * calls.
     */
    public String getDevicesId() {
        if (devicesId != null) {
            return devicesId;
        }
        String str = "";
        TelephonyManager te = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        String id = te.getDeviceId();
        if (id == null) {
            str = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            // 设备号倒序保存
            char[] arrayOfId = id.toCharArray();
            for (int i = arrayOfId.length - 1; i >= 0; i--) {
                str += arrayOfId[i];
            }
        }
        devicesId = str;
        return str;
    }

    @Override
    public void onTerminate() {
        // Null check and reset let a repeated terminate skip a second destroy.
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onTerminate();
    }

    /**
     * Receives init callbacks from the map manager, reaching the app through the static field that
     * onCreate fills.
     */
    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // Shows the same network error toast whatever iError holds.
            Toast.makeText(YaoDaziApplication.application.getApplicationContext(),
                    "您的网络出错啦！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError == 300) {
                // 授权Key错误：
                YaoDaziApplication.application.m_bKeyRight = false;
            }
        }

    }

    public static ArrayList<ActiveAddress> getActiveAddressList() {
        return activeAddressList;
    }

    public static void setActiveAddressList(
            ArrayList<ActiveAddress> activeAddressList) {
        YaoDaziApplication.activeAddressList = activeAddressList;
    }

    public String getResumeActivity() {
        return resumeActivity;
    }

    public void setResumeActivity(String resumeActivity) {
        YaoDaziApplication.resumeActivity = resumeActivity;
    }

    public String getStopActivity() {
        return stopActivity;
    }

    public void setStopActivity(String stopActivity) {
        YaoDaziApplication.stopActivity = stopActivity;
    }
}
