/*
 * Foreground service that keeps a monitor thread alive and holds the state that thread reads and
 * writes. On create it goes to the foreground, loads the whitelist locally and then requests a
 * server refresh, registers the refresh receiver, builds the set of packages exempt from killing
 * and restores per-app usage records from private storage. onStartCommand uploads unsynced residue
 * records at most every 30 minutes and starts the monitor thread once. That thread calls back into
 * recordAppSwitch, killBackgroundWithPermission and saveLaunchInfo, and posts toast requests to
 * the main-thread handler; onDestroy clears the running flag so the thread's loop ends.
 */
package tv.fun.master.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import tv.fun.master.PackageWhitelist;
import tv.fun.master.bean.AppUsageInfo;
import tv.fun.master.b.CleanRequest;
import tv.fun.master.b.ResidueManager;
import tv.fun.master.b.WhiteListManager;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.ToastUtil;

public class GuardService
  extends Service
  implements Handler.Callback
{
  /**
   * Bound to the main looper so that toast requests from the monitor thread run on the UI thread.
   */
  Handler messageHandler;
  private HashSet whitelist;
  /**
   * Maps a package name to the time of its last traffic-protection tip, so the monitor thread
   * waits 30 minutes between tips for each app.
   */
  HashMap trafficCheckTimes;
  /**
   * This field and the next two hold millisecond timestamps that the monitor thread uses to
   * throttle tip scans, storage checks and usage saves.
   */
  long lastTipScanTime;
  long lastSaveTime;
  long lastStorageCheck;
  /**
   * Zero until the monitor thread reads the stored value from the settings.
   */
  long nextAliveReportTime;
  /**
   * Volatile because onDestroy clears it on the main thread while the monitor thread polls it.
   */
  volatile boolean running;
  /**
   * Package that was on top at the previous poll; null until a poll first finds one.
   */
  String currentPackage;
  /**
   * Maps a package name to its usage record, restored from and saved to the app_launch_info file.
   */
  HashMap launchInfo;
  private HashSet launcherPackages;
  /**
   * Record of the app now in the foreground; it gets an end timestamp when that app leaves.
   */
  AppUsageInfo currentAppInfo;
  CleanRequest cleanRequest;
  private Thread monitorThread;
  private long lastCleanTime = 0L;
  private BroadcastReceiver whitelistReceiver;
  
  public GuardService()
  {
    whitelistReceiver = new GuardReceiver(this);
  }
  
  static void refreshWhiteList()
  {
    WhiteListManager.INSTANCE.refreshFromServer();
  }
  
  // event 1: the app went to the background, 2: the app came to the foreground
  static void recordAppSwitch(GuardService service, int event, String packageName)
  {
    // Switches involving the launcher are ignored, so time on the home screen is never recorded.
    if (!packageName.equals(PackageUtils.getLauncherPackageName()))
    {
      switch (event)
      {
      case 1:
        if (service.currentAppInfo != null)
        {
          // Stamps the end time and stores the record under the package that left.
          service.currentAppInfo.addTimestamp(System.currentTimeMillis());
          service.launchInfo.put(packageName, service.currentAppInfo);
          // Writes to disk at most once every 10 seconds; the monitor thread also saves when it
          // stops.
          if (System.currentTimeMillis() - service.lastSaveTime > 10000L)
          {
            service.saveLaunchInfo();
            service.lastSaveTime = System.currentTimeMillis();
          }
        }
        break;
      case 2:
        // Reuses the stored record so usage builds up across visits; a first visit creates a new
        // one.
        service.currentAppInfo = ((AppUsageInfo)service.launchInfo.get(packageName));
        if (service.currentAppInfo == null) {
          service.currentAppInfo = new AppUsageInfo(packageName);
        }
        service.currentAppInfo.setLastUpdateTime(System.currentTimeMillis());
        break;
      default:
        break;
      }
    }
  }
  
  static boolean isPackageInstaller(String packageName)
  {
    // Case-insensitive match; the monitor thread uses it so the installer dialog is not treated as
    // an app switch.
    return "com.android.packageinstaller".equalsIgnoreCase(packageName);
  }
  
  @Override
  public void onCreate()
  {
    Notification notification = new Notification();
    // The service runs in the foreground so the system is less likely to kill it.
    notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
    startForeground(1, notification);
    messageHandler = new Handler(Looper.getMainLooper(), this);
    WhiteListManager.INSTANCE.loadWhiteListFromLocal();
    WhiteListManager.INSTANCE.refreshFromServer();
    IntentFilter filter = new IntentFilter();
    filter.addAction("guard.whitelist.needrefrash");
    getApplicationContext().registerReceiver(whitelistReceiver, filter);
    // Exempt from killing: this app, the daemon package and the store packages listed in
    // PackageWhitelist.
    whitelist = new HashSet();
    whitelist.add(getPackageName());
    whitelist.add("tv.fun.master.daemon");
    whitelist.addAll(Arrays.asList(PackageWhitelist.storePackages));
    trafficCheckTimes = new HashMap();
    loadLaunchInfo();
  }
  
  private void loadLaunchInfo()
  {
    launcherPackages = new HashSet();
    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    // Each package that resolves a home-category main activity is added to launcherPackages.
    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
      launcherPackages.add(resolveInfo.activityInfo.packageName);
    }
    ObjectInputStream in = null;
    try
    {
      in = new ObjectInputStream(openFileInput("app_launch_info"));
      // Any read or cast failure, including a first run with no file yet, leaves launchInfo null,
      // and the finally block then supplies an empty map.
      launchInfo = ((HashMap)in.readObject());
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (launchInfo == null) {
        launchInfo = new HashMap();
      }
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // 1800000 ms is 30 minutes; lastCleanTime starts at 0, so the first start always uploads.
    if (System.currentTimeMillis() - this.lastCleanTime > 1800000L)
    {
      ResidueManager.INSTANCE.uploadUnsyncedDirs();
      this.lastCleanTime = System.currentTimeMillis();
    }
    // Only the first start creates and starts the monitor thread; later starts skip this.
    if (this.monitorThread == null)
    {
      this.running = true;
      this.monitorThread = new GuardThread(this);
      this.monitorThread.start();
    }
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }
  
  /**
   * Kills the background processes of apps that hold the given permission, except processes
   * containing the target package. A process is skipped when PackageUtils counts it as installed,
   * when any of its packages is in the exempt set, when PackageUtils whitelists it, or when its
   * importance number is below IMPORTANCE_VISIBLE, which means more important than visible. The
   * monitor thread passes the INTERNET permission while a protected app is on top.
   */
  public final void killBackgroundWithPermission(String packageName, String permission)
  {
    ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager packageManager = getPackageManager();
    for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses())
    {
      if (!PackageUtils.isProcessInstalled(process))
      {
        String[] packages = process.pkgList;
        boolean whitelisted = false;
        if (packages != null)
        {
          for (int i = 0; i < packages.length; i++) {
            if (whitelist.contains(packages[i]))
            {
              whitelisted = true;
              break;
            }
          }
        }
        if ((!whitelisted) && (!PackageUtils.isWhitelistedProcess(process)) && (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE))
        {
          String[] pkgList = process.pkgList;
          boolean isTarget = false;
          if (pkgList != null)
          {
            for (int j = 0; j < pkgList.length; j++) {
              if (pkgList[j].equals(packageName))
              {
                isTarget = true;
                break;
              }
            }
          }
          // A process that shares a package with the target is left alone, so the protected app
          // keeps running.
          if (!isTarget)
          {
            for (int k = 0; k < process.pkgList.length; k++) {
              // Each package in the process is checked and killed separately.
              if (packageManager.checkPermission(permission, process.pkgList[k]) == PackageManager.PERMISSION_GRANTED) {
                activityManager.killBackgroundProcesses(process.pkgList[k]);
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // Message 1 carries the toast text in obj; the monitor thread sends it with arg1 set to 2,
    // which is not read here.
    case 1:
      ToastUtil.getInstance().show((String)msg.obj);
      break;
    default:
      break;
    }
    return false;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Clearing the flag lets the monitor thread finish its current pass, save usage and exit.
    this.running = false;
    if (this.whitelistReceiver != null) {
      getApplicationContext().unregisterReceiver(this.whitelistReceiver);
    }
  }
  
  final void saveLaunchInfo()
  {
    ObjectOutputStream out = null;
    try
    {
      // The file is overwritten each time.
      out = new ObjectOutputStream(openFileOutput("app_launch_info", Context.MODE_PRIVATE));
      // The whole map is serialized, so every value stored in it must be Serializable.
      out.writeObject(launchInfo);
      out.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (out != null) {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
