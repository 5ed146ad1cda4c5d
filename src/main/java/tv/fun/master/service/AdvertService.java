package tv.fun.master.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilor.net.DownloadRequest;
import com.obrilor.statistic.StatisticUploader;

import java.io.File;

import tv.fun.advert.a.AdvertManager;
import tv.fun.advert.c.DeviceInfo;
import tv.fun.master.MasterApplication;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.NetworkUtils;
import tv.fun.master.util.PackageUtils;

/**
 * Handles advert intents on the IntentService worker thread, one at a time. It either reports view
 * monitors or fetches and caches the launch advert image.
 */
public final class AdvertService
  extends IntentService
{
  public AdvertService()
  {
    super("Advert");
    // A killed process does not get the intent redelivered, so an interrupted download is simply
    // dropped.
    setIntentRedelivery(false);
  }
  
  @Override
  protected final void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str = paramIntent.getAction();
      if ("com.obrilor.master.action.ACTION_ADVERT_REPORT".equals(str))
      {
        Context localContext2 = getApplicationContext();
        AdvertManager.getInstance();
        AdvertManager.reportViewMonitors(localContext2);
      }
      else if ("com.obrilor.master.action.ACTION_DOWNLOAD_ADVERT".equals(str))
      {
        DeviceInfo localDeviceInfo = new DeviceInfo();
        localDeviceInfo.client = "ftv_master_app";
        localDeviceInfo.file = "ftv_master_aconfig";
        localDeviceInfo.accessFlag = NetworkUtils.getNetworkType(this) == 1;
        DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
        // Resolution is sent as width*height, for example 1920*1080.
        localDeviceInfo.screen = (localDisplayMetrics.widthPixels + "*" + localDisplayMetrics.heightPixels);
        localDeviceInfo.mac = StatisticUploader.getMacAddress("eth0");
        // MACs are sent without colons, for example 00:11:22:33:44:55 becomes 001122334455. A null
        // result stays null.
        if (localDeviceInfo.mac != null) {
          localDeviceInfo.mac = localDeviceInfo.mac.replace(":", "");
        }
        localDeviceInfo.mac1 = StatisticUploader.getMacAddress("wlan0");
        if (localDeviceInfo.mac1 != null) {
          localDeviceInfo.mac1 = localDeviceInfo.mac1.replace(":", "");
        }
        localDeviceInfo.sdkVer = PackageUtils.getVersionName(this, getPackageName());
        localDeviceInfo.oc = MasterApplication.getInstance().sourceChannel;
        Context localContext1 = getApplicationContext();
        String str1 = AdvertManager.getInstance().fetchAdImageUrl(localContext1, "ftv_master_lp", localDeviceInfo);
        Log.i("Advert", "download advert url = " + str1);
        if (!TextUtils.isEmpty(str1))
        {
          File localFile = FileUtils.getCacheFile(str1);
          // The image is downloaded to a .tmp sibling so the cache file only appears once the
          // download is complete.
          File localFile2 = new File(localFile.getPath() + ".tmp");
          // Starts as 500 so that an exception thrown by the downloader counts as a failed
          // download.
          int i = 500;
          try
          {
            i = new DownloadRequest(str1).setConnectTimeout(60000).setReadTimeout(60000).downloadToFile(localFile2.getPath());
          }
          catch (Throwable localThrowable) {}
          // keep the download only when it finished with HTTP 200
          if (i == 200) {
            localFile2.renameTo(localFile);
          } else {
            localFile2.delete();
          }
        }
      }
    }
  }
}
