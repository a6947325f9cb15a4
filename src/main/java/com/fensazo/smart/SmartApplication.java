/*
 * Sets up process-wide services at startup and exposes them through static accessors, so other
 * classes can reach them without a Context. onCreate publishes the instance, configures the image
 * loader, opens the private preferences file, sets the domain name and builds the database helper.
 * The static preference readers and writers and getDataHelper depend on onCreate having run first.
 * At construction a custom default crash handler is installed that forwards every uncaught
 * exception to the handler that was in place before. The class also offers a lazily created
 * analytics tracker, a foreground check and a wipe of the app's data directory.
 */
package com.fensazo.smart;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fensazo.R;
import com.fensazo.common.GBSharedPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class SmartApplication extends MultiDexApplication implements GBSharedPreferences {
    public static SmartApplication REF_SMART_APPLICATION;
    /**
     * Preferences file named after the app_name string and opened in private mode in onCreate; it
     * is null until then, so static reads and writes need onCreate to have run.
     */
    private static SharedPreferences SHAREDPREFRENCES;
    private static SmartDataHelper dataHelper;
    private static String DOMAIN_NAME;
    public ArrayList<HashMap<String, String>> productsData;
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            defaultUEH.uncaughtException(thread, ex);
        }
    };
    private boolean isBugsee = false;
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Tracker mTracker;
    private SmartVersionHandler smartVersionHandler;

    /*
     * Constructor to override the default_exception_handler. This constructor
     * is called before the first line of "Application.onCreate" method is
     * called.
     */
    public SmartApplication() {
        // The previous default is captured before being replaced, so the custom handler can hand
        // each crash on to it.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }


    public static void setDataHelper(SmartDataHelper dataHelper) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Facebook
        FacebookSdk.sdkInitialize(this);
        // Set here rather than in the constructor, so it is only published once the application
        // has been attached and started.
        REF_SMART_APPLICATION = this;

        initImageLoader(this);

        // Must be assigned before any writeSharedPreferences or clearAllSharedPreferences call,
        // since those take an editor from it.
        SHAREDPREFRENCES = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        setDomainName(this.getString(R.string.domain_name_new_v4));
        try {
            // The database version resource is parsed as an int. If the helper's constructor
            // throws IOException, the stack trace is printed and dataHelper stays null, so
            // getDataHelper then returns null.
            dataHelper = new SmartDataHelper(getApplicationContext(),
                    getString(R.string.app_name),
                    Integer.parseInt(getString(R.string.database_version)),
                    getString(R.string.database_sql),
                    getSmartVersionHandler());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Later calls return the
     * cached instance, with exception reporting and automatic activity tracking already on.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(this.getString(R.string.google_analytics_id));
            // force enabled crash analysis
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    public void setSmartVersionHandler(SmartVersionHandler versionHandler) {
        smartVersionHandler = versionHandler;
    }

    public SmartVersionHandler getSmartVersionHandler() {
        return smartVersionHandler;
    }

    public void initImageLoader(Context context) {
        // Pool threads run at priority 3, below normal. Only one size per image is kept in memory.
        // Disk cache names are MD5 hashes and the cache is capped at 50 * 1024 * 1024 = 52,428,800
        // bytes. LIFO means the most recently requested image loads first.
        ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(context);
        localBuilder.threadPriority(3);
        localBuilder.denyCacheImageMultipleSizesInMemory();
        localBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        localBuilder.diskCacheSize(50 * 1024 * 1024);
        localBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        localBuilder.writeDebugLogs();
        ImageLoader.getInstance().init(localBuilder.build());
    }

    public static void setDomainName(String domainName) {
        SmartApplication.DOMAIN_NAME = domainName;
    }

    public static String getDomainName() {
        return SmartApplication.DOMAIN_NAME;
    }

    public static SharedPreferences readSharedPreferences() {
        return SmartApplication.SHAREDPREFRENCES;
    }

    /**
     * Each overload opens its own editor, writes one key and commits synchronously, so the value
     * is on disk when the call returns; writing an existing key replaces its value.
     */
    public static void writeSharedPreferences(String key, String value) {
        SharedPreferences.Editor lEditor = SmartApplication.readSharedPreferences().edit();
        lEditor.putString(key, value);
        lEditor.commit();
    }

    public static void writeSharedPreferences(String key, boolean value) {
        SharedPreferences.Editor lEditor = SmartApplication.readSharedPreferences().edit();
        lEditor.putBoolean(key, value);
        lEditor.commit();
    }

    public static void writeSharedPreferences(String key, float value) {
        SharedPreferences.Editor lEditor = SmartApplication.readSharedPreferences().edit();
        lEditor.putFloat(key, value);
        lEditor.commit();
    }

    public static void writeSharedPreferences(String key, int value) {
        SharedPreferences.Editor lEditor = SmartApplication.readSharedPreferences().edit();
        lEditor.putInt(key, value);
        lEditor.commit();
    }

    public static void writeSharedPreferences(String key, long value) {
        SharedPreferences.Editor lEditor = SmartApplication.readSharedPreferences().edit();
        lEditor.putLong(key, value);
        lEditor.commit();
    }

    public static SmartDataHelper getDataHelper() {
        return dataHelper;
    }

    /**
     * Removes every key from the app preferences file in one synchronous commit.
     */
    public static void clearAllSharedPreferences() {
        SharedPreferences.Editor lEditor = SmartApplication.readSharedPreferences().edit();
        lEditor.clear();
        lEditor.commit();
    }

    @Override
    public void onTerminate() {
        dataHelper.getDB().close();
        super.onTerminate();
    }

    /**
     * Looks for a running process with this app's uid at foreground importance; visible, service
     * or background importance all give false.
     */
    public boolean isAppForground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runnings = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running : runnings) {
            if (running.uid == getApplicationInfo().uid && running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    // clear app data and cache
    public void clearApplicationData() {
        // The cache directory's parent is the app's private data directory. Every top-level entry
        // in it except lib is deleted recursively and logged.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes children depth-first and stops at the first one that cannot be removed, returning
     * false and leaving the rest in place. Plain files and empty directories go straight to
     * delete().
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
