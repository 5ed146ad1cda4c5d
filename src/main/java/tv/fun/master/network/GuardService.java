/*
 * Runs as a foreground service that keeps a guard loop alive. onCreate initializes GuardManager,
 * starts a GuardManagerTask on the shared executor with argument 2, and builds the list of
 * protected package names. onStartCommand starts a GuardThread only while the running flag is
 * false. The static accessors expose the handler, app cache, scan and clean times and last package
 * to helper classes working off this instance. Messages posted to the main-looper handler with
 * what 1 pass a package name and arg1 to GuardHelper, and onDestroy clears the running flag so a
 * later start launches a new thread.
 */
package tv.fun.master.network;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tv.fun.master.MasterApplication;

import unnamed.GuardHelper;
import unnamed.GuardManager;
import unnamed.GuardManagerTask;
import unnamed.GuardThread;

public class GuardService extends Service implements Handler.Callback {

    /**
     * Extra package names merged into protectedPackages in onCreate, after the service's own
     * package and the daemon package.
     */
    private static final String[] trustedPackages = new String[] {
        "com.milavia.tv"
    };

    /**
     * Null until onCreate fills it; holds package names as strings in a raw List.
     */
    public List protectedPackages;

    private Handler handler;
    private HashMap appCache;
    private long lastScanTime;
    private long lastCleanTime;
    private boolean running;
    private String lastPackage;

    /**
     * These static accessors let outside helper classes read and write this instance's private
     * state by taking the service as an argument.
     */
    public static Handler getHandler(GuardService service) {
        return service.handler;
    }

    public static HashMap getAppCache(GuardService service) {
        return service.appCache;
    }

    public static void setLastScanTime(GuardService service, long time) {
        service.lastScanTime = time;
    }

    public static long getLastScanTime(GuardService service) {
        return service.lastScanTime;
    }

    public static void setLastCleanTime(GuardService service, long time) {
        service.lastCleanTime = time;
    }

    public static long getLastCleanTime(GuardService service) {
        return service.lastCleanTime;
    }

    public static boolean isRunning(GuardService service) {
        return service.running;
    }

    public static void setLastPackage(GuardService service, String packageName) {
        service.lastPackage = packageName;
    }

    public static String getLastPackage(GuardService service) {
        return service.lastPackage;
    }

    @Override
    public void onCreate() {
        // startForeground needs a Notification, so a bare one flagged FLAG_FOREGROUND_SERVICE is
        // posted under id 1.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notification);
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts
        // the message.
        handler = new Handler(Looper.getMainLooper(), this);
        GuardManager.INSTANCE.init();
        GuardManager manager = GuardManager.INSTANCE;
        new GuardManagerTask(manager).executeOnExecutor(MasterApplication.executor, new Integer[] {
            Integer.valueOf(2)
        });
        protectedPackages = new ArrayList();
        protectedPackages.add(getPackageName());
        protectedPackages.add("tv.fun.master.daemon");
        protectedPackages.addAll(Arrays.asList(trustedPackages));
        appCache = new HashMap();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // The running flag keeps repeated start commands from spawning a second GuardThread; both
        // branches return the superclass result.
        if (running) {
            result = super.onStartCommand(intent, flags, startId);
        } else {
            running = true;
            (new GuardThread(this, (byte) 0)).start();
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }

    /**
     * True only when the package is installed and carries FLAG_SYSTEM; an unknown name or any
     * runtime exception from the package manager yields false.
     */
    public boolean isSystemApp(String packageName) {
        boolean flag = false;
        try {
            if ((getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                flag = true;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            flag = false;
        } catch (RuntimeException e) {
            return false;
        }
        return flag;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                GuardHelper.getInstance().handlePackage((String) message.obj, message.arg1);
                break;
        }
        // Returning false lets the Handler's own handleMessage run afterwards; any what other than
        // 1 is ignored here.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the flag is cleared here; this method does not stop the GuardThread itself.
        running = false;
    }

}
