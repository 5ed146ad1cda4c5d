package tv.fun.master.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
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

/**
 * Foreground service that polls the top app on a background thread. It kills background processes
 * for whitelisted apps, shows storage and memory tips, and records per-app launch and exit times.
 */
public class GuardService
  extends Service
  implements Handler.Callback
{
  Handler messageHandler;
  private HashSet whitelist;
  HashMap trafficCheckTimes;
  long lastStorageCheck;
  long lastSaveTime;
  long lastMemoryCheck;
  long nextResetTime;
  /**
   * Volatile because GuardThread reads it in its loop while onDestroy clears it on the main
   * thread.
   */
  volatile boolean running;
  String currentPackage;
  HashMap launchInfo;
  private HashSet launcherPackages;
  AppUsageInfo currentAppInfo;
  CleanRequest trafficCounter;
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
  
  // paramInt 1: the app went to the background, 2: the app came to the foreground
  static void recordAppSwitch(GuardService paramGuardService, int paramInt, String paramString)
  {
    // The launcher is never recorded as an app switch.
    if (!paramString.equals(PackageUtils.getLauncherPackageName()))
    {
      switch (paramInt)
      {
      case 1:
        if (paramGuardService.currentAppInfo != null)
        {
          paramGuardService.currentAppInfo.addTimestamp(System.currentTimeMillis());
          paramGuardService.launchInfo.put(paramString, paramGuardService.currentAppInfo);
          // Launch info is written to disk at most once every 10 seconds, on background events
          // only. Stopping the thread writes it once more.
          if (System.currentTimeMillis() - paramGuardService.lastSaveTime > 10000L)
          {
            paramGuardService.saveLaunchInfo();
            paramGuardService.lastSaveTime = System.currentTimeMillis();
          }
        }
        break;
      case 2:
        // Reuses the stored record for the package if there is one, so usage accumulates across
        // sessions.
        paramGuardService.currentAppInfo = ((AppUsageInfo)paramGuardService.launchInfo.get(paramString));
        if (paramGuardService.currentAppInfo == null) {
          paramGuardService.currentAppInfo = new AppUsageInfo(paramString);
        }
        paramGuardService.currentAppInfo.setLastUpdateTime(System.currentTimeMillis());
        break;
      default:
        break;
      }
    }
  }
  
  static boolean isPackageInstaller(String paramString)
  {
    return "com.android.packageinstaller".equalsIgnoreCase(paramString);
  }
  
  @Override
  public void onCreate()
  {
    Notification localNotification = new Notification();
    // Flag 64 is Notification.FLAG_FOREGROUND_SERVICE. The service runs in the foreground so the
    // system is less likely to kill it.
    localNotification.flags = 64;
    startForeground(1, localNotification);
    messageHandler = new Handler(Looper.getMainLooper(), this);
    WhiteListManager.INSTANCE.loadWhiteListFromLocal();
    WhiteListManager.INSTANCE.refreshFromServer();
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("guard.whitelist.needrefrash");
    getApplicationContext().registerReceiver(whitelistReceiver, localIntentFilter);
    whitelist = new HashSet();
    // This app, the daemon and store packages are never killed by killBackgroundWithPermission.
    whitelist.add(getPackageName());
    whitelist.add("tv.fun.master.daemon");
    whitelist.addAll(Arrays.asList(PackageWhitelist.storePackages));
    trafficCheckTimes = new HashMap();
    loadLaunchInfo();
  }
  
  private void loadLaunchInfo()
  {
    launcherPackages = new HashSet();
    Intent localIntent1 = new Intent("android.intent.action.MAIN");
    localIntent1.addCategory("android.intent.category.HOME");
    // 65536 is MATCH_DEFAULT_ONLY.
    for (ResolveInfo localResolveInfo : getPackageManager().queryIntentActivities(localIntent1, 65536)) {
      launcherPackages.add(localResolveInfo.activityInfo.packageName);
    }
    ObjectInputStream localObjectInputStream = null;
    try
    {
      localObjectInputStream = new ObjectInputStream(openFileInput("app_launch_info"));
      launchInfo = ((HashMap)localObjectInputStream.readObject());
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      // A missing or unreadable file leaves an empty map, so launchInfo is never null after this.
      if (launchInfo == null) {
        launchInfo = new HashMap();
      }
      if (localObjectInputStream != null) {
        try
        {
          localObjectInputStream.close();
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Unsynced residue dirs are uploaded at most once every 30 minutes, however often the service
    // is started.
    if (System.currentTimeMillis() - this.lastCleanTime > 1800000L)
    {
      ResidueManager.INSTANCE.uploadUnsyncedDirs();
      this.lastCleanTime = System.currentTimeMillis();
    }
    // Only one monitor thread is started per service instance; later start commands reuse it.
    if (this.monitorThread == null)
    {
      this.running = true;
      this.monitorThread = new GuardThread(this);
      this.monitorThread.start();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
  
  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }
  
  /**
   * Kills background processes that hold the given permission. It skips whitelisted packages,
   * processes more important than visible (importance below 200), and any process that contains
   * the target package.
   */
  public final void killBackgroundWithPermission(String paramString1, String paramString2)
  {
    ActivityManager localActivityManager = (ActivityManager)getSystemService("activity");
    PackageManager localPackageManager = getPackageManager();
    for (ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo : localActivityManager.getRunningAppProcesses())
    {
      if (!PackageUtils.isProcessInstalled(localRunningAppProcessInfo))
      {
        String[] arrayOfString1 = localRunningAppProcessInfo.pkgList;
        boolean bool = false;
        if (arrayOfString1 != null)
        {
          for (int i3 = 0; i3 < arrayOfString1.length; i3++) {
            if (whitelist.contains(arrayOfString1[i3]))
            {
              bool = true;
              break;
            }
          }
        }
        if ((!bool) && (!PackageUtils.isWhitelistedProcess(localRunningAppProcessInfo)) && (localRunningAppProcessInfo.importance >= 200))
        {
          String[] arrayOfString2 = localRunningAppProcessInfo.pkgList;
          boolean isTarget = false;
          if (arrayOfString2 != null)
          {
            for (int m = 0; m < arrayOfString2.length; m++) {
              if (arrayOfString2[m].equals(paramString1))
              {
                isTarget = true;
                break;
              }
            }
          }
          if (!isTarget)
          {
            for (int i1 = 0; i1 < localRunningAppProcessInfo.pkgList.length; i1++) {
              // 0 is PERMISSION_GRANTED.
              if (localPackageManager.checkPermission(paramString2, localRunningAppProcessInfo.pkgList[i1]) == 0) {
                localActivityManager.killBackgroundProcesses(localRunningAppProcessInfo.pkgList[i1]);
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // what 1 shows obj as a toast. It runs here because the handler is bound to the main looper.
    case 1:
      ToastUtil.getInstance().show((String)paramMessage.obj);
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
    this.running = false;
    if (this.whitelistReceiver != null) {
      getApplicationContext().unregisterReceiver(this.whitelistReceiver);
    }
  }
  
  final void saveLaunchInfo()
  {
    ObjectOutputStream localObjectOutputStream = null;
    try
    {
      // Mode 0 is MODE_PRIVATE, so the file is overwritten each time.
      localObjectOutputStream = new ObjectOutputStream(openFileOutput("app_launch_info", 0));
      localObjectOutputStream.writeObject(launchInfo);
      localObjectOutputStream.flush();
    }
    catch (IOException localIOException2)
    {
      localIOException2.printStackTrace();
    }
    finally
    {
      if (localObjectOutputStream != null) {
        try
        {
          localObjectOutputStream.close();
        }
        catch (IOException localIOException5)
        {
          localIOException5.printStackTrace();
        }
      }
    }
  }
}
