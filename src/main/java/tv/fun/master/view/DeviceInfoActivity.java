package tv.fun.master.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import tv.fun.master.BaseActivity;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;

import unnamed.DeviceInfoUtils;
import unnamed.GpuInfo;
import unnamed.GpuInfoTask;
import unnamed.GpuRendererCallback;
import unnamed.IconUtils;
import unnamed.MemoryInfoUtils;
import unnamed.StorageInfo;

public final class DeviceInfoActivity extends BaseActivity
        implements GpuRendererCallback
{
    private static final String TAG = DeviceInfoActivity.class.getSimpleName();
    /**
     * Static, so the static row builders below read the instance created by the last onCreate
     * until onDestroy clears it.
     */
    private static GpuInfo gpuInfo = null;
    private String gpuRenderer;

    public static String getTag()
    {
        return TAG;
    }

    public static String getGpuRenderer(DeviceInfoActivity activity)
    {
        return activity.gpuRenderer;
    }

    public final void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.fragment_device_info_list);
        gpuInfo = DeviceInfoUtils.getGpuInfo();
        SharedPreferences localSharedPreferences = MasterApplication.getInstance().getSharedPreferences("master", 0);
        String str = localSharedPreferences.getString("device_gpu_renderer", "");
        // With no cached renderer, a 1x1 GL view is attached to read it; its callback stores it
        // and builds the info.
        if (TextUtils.isEmpty(str))
        {
            GetGpuInfoGLSurfaceView localGetGpuInfoGLSurfaceView = new GetGpuInfoGLSurfaceView(this);
            localGetGpuInfoGLSurfaceView.callback = this;
            ((LinearLayout)findViewById(R.id.device_info_layout)).addView(localGetGpuInfoGLSurfaceView, new LinearLayout.LayoutParams(1, 1));
            return;
        }

        this.gpuRenderer = str;
        // This path runs the task on the default executor, while the callback path uses
        // MasterApplication.executor.
        new GpuInfoTask(this, (byte)0).execute(new Void[0]);
    }



    protected final void onDestroy()
    {
        gpuInfo = null;
        super.onDestroy();
    }

    @Override
    public final void onGpuRendererObtained(String paramString)
    {
        this.gpuRenderer = paramString;
        // commit() writes synchronously, so later launches skip the GL view.
        MasterApplication.getInstance().getSharedPreferences("master", 0).edit().putString("device_gpu_renderer", paramString).commit();
        new GpuInfoTask(this, (byte)0).executeOnExecutor(MasterApplication.executor, new Void[0]);
    }

    /**
     * Every row builder returns {label, value, icon drawable}, in that order.
     */
    public static Object[] getModelInfo(Resources paramResources, int paramInt)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_model);
        arrayOfObject[1] = DeviceInfoUtils.getModel();
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_model);
        return arrayOfObject;
    }

    public static Object[] getResolutionInfo(Resources paramResources, int paramInt, Context paramContext, StringBuilder paramStringBuilder)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_resolution);
        // The builder is shared by callers and is cleared before each use.
        paramStringBuilder.setLength(0);
        paramStringBuilder.append(DeviceInfoUtils.getScreenWidth(paramContext)).append('*').append(DeviceInfoUtils.getScreenHeight(paramContext));
        // A value from gpuInfo, when present, replaces the locally measured one; the same rule
        // holds for the other rows.
        arrayOfObject[1] = gpuInfo != null ? gpuInfo.resolution : paramStringBuilder.toString();
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_resolution);
        return arrayOfObject;
    }

    public static Object[] getGpuInfo(Resources paramResources, int paramInt, String paramString)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_gpu_renderer);
        arrayOfObject[1] = gpuInfo != null ? gpuInfo.gpuRenderer : paramString;
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_gpu_renderer);
        return arrayOfObject;
    }

    public static Object[] getStorageInfo(Resources paramResources, int paramInt, StringBuilder paramStringBuilder)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_storage);
        paramStringBuilder.setLength(0);
        if ((gpuInfo != null) && (gpuInfo.storage != null))
        {
            paramStringBuilder.append("总容量").append(gpuInfo.storage);
        }
        else
        {
            paramStringBuilder.append("可用").append(IconUtils.formatSize(StorageInfo.getAvailableSize(), false)).append(" / 总容量").append(IconUtils.formatSize(StorageInfo.getTotalSize(), false));
        }
        arrayOfObject[1] = paramStringBuilder.toString();
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_storage);
        return arrayOfObject;
    }

    public static Object[] getMemoryInfo(Resources paramResources, int paramInt)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_memory);
        arrayOfObject[1] = gpuInfo != null ? gpuInfo.memory : IconUtils.formatSize(MemoryInfoUtils.getTotalMemory(), false);
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_memory);
        return arrayOfObject;
    }

    public static Object[] getCpuInfo(Resources paramResources, int paramInt, StringBuilder paramStringBuilder)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_cpu);
        paramStringBuilder.setLength(0);
        String str1 = DeviceInfoUtils.getCpuName();
        // Any name containing that text is shortened to just "ARMv7 Processor".
        String str2 = str1.contains("ARMv7 Processor") ? "ARMv7 Processor" : str1;
        // The frequency is divided by 1000000 and shown with at most one decimal, e.g. 1512000
        // becomes "1.5".
        String str3 = new DecimalFormat("#.#").format(new BigDecimal(DeviceInfoUtils.getCpuMaxFrequency()).divide(new BigDecimal(1000000)).doubleValue());
        paramStringBuilder.append(str2).append(' ');
        int i = DeviceInfoUtils.getCpuCoreCount();
        // A zero or negative core count omits the core part, leaving "name 1.5GHz".
        if (i > 0)
            paramStringBuilder.append(i).append('核').append(' ');
        paramStringBuilder.append(str3).append("GHz");
        arrayOfObject[1] = gpuInfo != null ? gpuInfo.cpu : paramStringBuilder.toString();
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_cpu);
        return arrayOfObject;
    }

    public static Object[] getOsVersionInfo(Resources paramResources, int paramInt)
    {
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = paramResources.getString(R.string.device_info_os_version);
        arrayOfObject[1] = DeviceInfoUtils.getOsVersion();
        arrayOfObject[2] = IconUtils.getIconDrawable(paramResources, paramInt, R.drawable.device_icon_os_version);
        return arrayOfObject;
    }


}
