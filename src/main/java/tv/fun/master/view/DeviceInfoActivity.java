/*
 * Shows the device information screen and supplies its rows. onCreate loads a static GpuInfo from
 * DeviceInfoUtils, then gets the GPU renderer string in one of two ways. If the "master"
 * preferences already hold it, onCreate reads it there. Otherwise it adds a
 * GetGpuInfoGLSurfaceView that reports back through onGpuRendererObtained, which caches the value.
 * Either path ends by running GpuInfoTask. The static row builders each return a three-element
 * array. They prefer values from the static gpuInfo and compute live values only when it is null.
 * onDestroy clears the static gpuInfo.
 */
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
     * Static, so the static row builders can read it without an activity. It stays null until
     * onCreate sets it and is null again after onDestroy. While null, every builder falls back to
     * live values.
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

    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_info_list);
        gpuInfo = DeviceInfoUtils.getGpuInfo();
        SharedPreferences prefs = MasterApplication.getInstance().getSharedPreferences("master", Context.MODE_PRIVATE);
        String renderer = prefs.getString("device_gpu_renderer", "");
        // An empty string means no renderer has been cached yet. The surface view then reports it
        // through onGpuRendererObtained, which also starts GpuInfoTask, so this path returns early
        // without starting the task.
        if (TextUtils.isEmpty(renderer))
        {
            GetGpuInfoGLSurfaceView gpuView = new GetGpuInfoGLSurfaceView(this);
            gpuView.callback = this;
            ((LinearLayout)findViewById(R.id.device_info_layout)).addView(gpuView, new LinearLayout.LayoutParams(1, 1));
            return;
        }

        this.gpuRenderer = renderer;
        // On the cached path the task runs through plain execute(). The callback path instead uses
        // MasterApplication.executor.
        new GpuInfoTask(this, (byte)0).execute(new Void[0]);
    }



    protected final void onDestroy()
    {
        gpuInfo = null;
        super.onDestroy();
    }

    @Override
    public final void onGpuRendererObtained(String renderer)
    {
        this.gpuRenderer = renderer;
        // commit() writes synchronously. On the next onCreate the stored value is found, so the
        // surface view is not added again.
        MasterApplication.getInstance().getSharedPreferences("master", Context.MODE_PRIVATE).edit().putString("device_gpu_renderer", renderer).commit();
        new GpuInfoTask(this, (byte)0).executeOnExecutor(MasterApplication.executor, new Void[0]);
    }

    public static Object[] getModelInfo(Resources resources, int iconSize)
    {
        // Every row builder returns the same layout: index 0 is the label, 1 is the value, and 2
        // is the icon drawable at iconSize.
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_model);
        row[1] = DeviceInfoUtils.getModel();
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_model);
        return row;
    }

    public static Object[] getResolutionInfo(Resources resources, int iconSize, Context context, StringBuilder builder)
    {
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_resolution);
        // The builder is supplied and reused by the caller, so it is cleared before it is filled.
        builder.setLength(0);
        // Builds a value such as "1920*1080". It is built even when gpuInfo supplies the
        // resolution, in which case it is discarded.
        builder.append(DeviceInfoUtils.getScreenWidth(context)).append('*').append(DeviceInfoUtils.getScreenHeight(context));
        row[1] = gpuInfo != null ? gpuInfo.resolution : builder.toString();
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_resolution);
        return row;
    }

    public static Object[] getGpuInfo(Resources resources, int iconSize, String renderer)
    {
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_gpu_renderer);
        // The renderer argument is used only when gpuInfo is null.
        row[1] = gpuInfo != null ? gpuInfo.gpuRenderer : renderer;
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_gpu_renderer);
        return row;
    }

    public static Object[] getStorageInfo(Resources resources, int iconSize, StringBuilder builder)
    {
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_storage);
        builder.setLength(0);
        // Shows only the total from gpuInfo. The available/total pair is measured only when
        // gpuInfo or its storage value is null.
        if ((gpuInfo != null) && (gpuInfo.storage != null))
        {
            builder.append("总容量").append(gpuInfo.storage);
        }
        else
        {
            builder.append("可用").append(IconUtils.formatSize(StorageInfo.getAvailableSize(), false)).append(" / 总容量").append(IconUtils.formatSize(StorageInfo.getTotalSize(), false));
        }
        row[1] = builder.toString();
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_storage);
        return row;
    }

    public static Object[] getMemoryInfo(Resources resources, int iconSize)
    {
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_memory);
        row[1] = gpuInfo != null ? gpuInfo.memory : IconUtils.formatSize(MemoryInfoUtils.getTotalMemory(), false);
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_memory);
        return row;
    }

    public static Object[] getCpuInfo(Resources resources, int iconSize, StringBuilder builder)
    {
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_cpu);
        builder.setLength(0);
        String cpuName = DeviceInfoUtils.getCpuName();
        // Any CPU name containing "ARMv7 Processor" is shortened to exactly that text.
        String shownName = cpuName.contains("ARMv7 Processor") ? "ARMv7 Processor" : cpuName;
        // Divides the max-frequency value by 1,000,000 and keeps at most one decimal. For example,
        // 1512000 gives 1.512, which is formatted as "1.5". Division by a power of ten always
        // terminates, so BigDecimal.divide does not throw here.
        String frequency = new DecimalFormat("#.#").format(new BigDecimal(DeviceInfoUtils.getCpuMaxFrequency()).divide(new BigDecimal(1000000)).doubleValue());
        builder.append(shownName).append(' ');
        int cores = DeviceInfoUtils.getCpuCoreCount();
        // The core count is added only when positive, giving text such as "ARMv7 Processor 4核
        // 1.5GHz". With zero cores the result is "ARMv7 Processor 1.5GHz".
        if (cores > 0)
            builder.append(cores).append('核').append(' ');
        builder.append(frequency).append("GHz");
        row[1] = gpuInfo != null ? gpuInfo.cpu : builder.toString();
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_cpu);
        return row;
    }

    public static Object[] getOsVersionInfo(Resources resources, int iconSize)
    {
        Object[] row = new Object[3];
        row[0] = resources.getString(R.string.device_info_os_version);
        row[1] = DeviceInfoUtils.getOsVersion();
        row[2] = IconUtils.getIconDrawable(resources, iconSize, R.drawable.device_icon_os_version);
        return row;
    }


}
