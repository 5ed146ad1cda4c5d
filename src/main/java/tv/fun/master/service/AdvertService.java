/*
 * Background worker that handles two advert actions, one intent at a time, on the IntentService
 * worker thread. The report action passes view-monitor reporting to the advert manager. The
 * download action fills in a device description (client and file names, Wi-Fi flag, screen size,
 * MAC addresses without colons, app version, channel), asks the advert manager for an image URL
 * and downloads that image into the cache. The image is written to a temporary file and renamed
 * onto the cache path only after a 200 response, so a partial download never takes the cache name.
 */
package tv.fun.master.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

public final class AdvertService
  extends IntentService
{
  public AdvertService()
  {
    super("Advert");
    // With redelivery off, an intent that is lost when the process is killed is not delivered
    // again.
    setIntentRedelivery(false);
  }
  
  @Override
  protected final void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.obrilor.master.action.ACTION_ADVERT_REPORT".equals(action))
      {
        Context context = getApplicationContext();
        AdvertManager.getInstance();
        AdvertManager.reportViewMonitors(context);
      }
      else if ("com.obrilor.master.action.ACTION_DOWNLOAD_ADVERT".equals(action))
      {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.client = "ftv_master_app";
        deviceInfo.file = "ftv_master_aconfig";
        // The access flag is true only when the active network type is Wi-Fi.
        deviceInfo.accessFlag = NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen size is sent as width*height, for example 1920*1080.
        deviceInfo.screen = (metrics.widthPixels + "*" + metrics.heightPixels);
        deviceInfo.mac = StatisticUploader.getMacAddress("eth0");
        // Colons are stripped, so 00:11:22:33:44:55 becomes 001122334455; a null address from
        // either interface stays null.
        if (deviceInfo.mac != null) {
          deviceInfo.mac = deviceInfo.mac.replace(":", "");
        }
        deviceInfo.mac1 = StatisticUploader.getMacAddress("wlan0");
        if (deviceInfo.mac1 != null) {
          deviceInfo.mac1 = deviceInfo.mac1.replace(":", "");
        }
        deviceInfo.sdkVer = PackageUtils.getVersionName(this, getPackageName());
        deviceInfo.oc = MasterApplication.getInstance().sourceChannel;
        Context context = getApplicationContext();
        String imageUrl = AdvertManager.getInstance().fetchAdImageUrl(context, "ftv_master_lp", deviceInfo);
        Log.i("Advert", "download advert url = " + imageUrl);
        if (!TextUtils.isEmpty(imageUrl))
        {
          File cacheFile = FileUtils.getCacheFile(imageUrl);
          File tmpFile = new File(cacheFile.getPath() + ".tmp");
          // Starts at 500 so that any thrown error counts as a failed download and the temporary
          // file is deleted.
          int responseCode = 500;
          try
          {
            responseCode = new DownloadRequest(imageUrl).setConnectTimeout(60000).setReadTimeout(60000).downloadToFile(tmpFile.getPath());
          }
          catch (Throwable ignored) {}
          // keep the download only when it finished with HTTP 200
          if (responseCode == 200) {
            tmpFile.renameTo(cacheFile);
          } else {
            tmpFile.delete();
          }
        }
      }
    }
  }
}
