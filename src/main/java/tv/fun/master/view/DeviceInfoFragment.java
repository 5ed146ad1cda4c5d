/*
 * Shows a device information list whose GPU renderer string has to come from OpenGL. onCreate
 * looks for a renderer cached in the master preferences. If none is cached, it adds a 1x1
 * GetGpuInfoGLSurfaceView whose surface callback calls onGpuRenderer, which caches the value and
 * starts DeviceInfoTask; otherwise it starts the task at once. The static build methods each
 * return a label, value and bounded icon triple for one information row.
 */
package tv.fun.master.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import tv.fun.master.BaseActivity;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;

import unnamed.DeviceInfoTask;
import unnamed.DeviceUtils;
import unnamed.GpuInfoListener;
import unnamed.MemoryUtils;
import unnamed.NetworkInfoUtils;
import unnamed.StorageUtils;

public final class DeviceInfoFragment extends BaseActivity implements GpuInfoListener {

    private static final String TAG = DeviceInfoFragment.class.getSimpleName();
    /**
     * Set before either DeviceInfoTask launch and exposed through getGpuRenderer.
     */
    private String gpuRenderer;

    public static String getTag() {
        return TAG;
    }

    public static String getGpuRenderer(DeviceInfoFragment fragment) {
        return fragment.gpuRenderer;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_device_info_list);
        String renderer = MasterApplication.getInstance().getSharedPreferences("master", Context.MODE_PRIVATE).getString("device_gpu_renderer", "");
        // With an empty default, a missing key and a stored empty value both lead to GL detection.
        if (TextUtils.isEmpty(renderer)) {
            // the GPU renderer can only be read from a live GL surface
            GetGpuInfoGLSurfaceView view = new GetGpuInfoGLSurfaceView(this);
            // The 1x1 size keeps the surface practically invisible while it still creates a GL
            // context.
            view.listener = this;
            ((LinearLayout)findViewById(R.id.device_info_layout)).addView(view, new android.widget.LinearLayout.LayoutParams(1, 1));
        } else {
            gpuRenderer = renderer;
            (new DeviceInfoTask(this, (byte)0)).execute(new Void[0]);
        }
    }

    @Override
    public final void onGpuRenderer(String renderer) {
        // Called from onSurfaceCreated on the GL thread; caching the renderer lets later opens
        // skip the GL view.
        gpuRenderer = renderer;
        MasterApplication.getInstance().getSharedPreferences("master", Context.MODE_PRIVATE).edit().putString("device_gpu_renderer", renderer).commit();
        (new DeviceInfoTask(this, (byte)0)).executeOnExecutor(MasterApplication.executor, new Void[0]);
    }

    /**
     * Each build method returns label, value and an icon bounded to iconSize by iconSize pixels, in that order.
     */
    public static Object[] buildModelInfo(Resources resources, int iconSize) {
        return (new Object[] {
            resources.getString(R.string.device_info_model), DeviceUtils.getModel(), createIconDrawable(resources, iconSize, R.drawable.device_icon_model)
        });
    }

    public static Object[] buildResolutionInfo(Resources resources, int iconSize, Context context, StringBuilder stringbuilder) {
        // The caller's builder is cleared first so it can be reused across build calls; the value
        // reads like 1920*1080.
        stringbuilder.setLength(0);
        stringbuilder.append(DeviceUtils.getScreenWidth(context)).append('*').append(DeviceUtils.getScreenHeight(context));
        return (new Object[] {
            resources.getString(R.string.device_info_resolution), stringbuilder.toString(), createIconDrawable(resources, iconSize, R.drawable.device_icon_resolution)
        });
    }

    public static Object[] buildGpuInfo(Resources resources, int iconSize, String renderer) {
        return (new Object[] {
            resources.getString(R.string.device_info_gpu_renderer), renderer, createIconDrawable(resources, iconSize, R.drawable.device_icon_gpu_renderer)
        });
    }

    public static Object[] buildStorageInfo(Resources resources, int iconSize) {
        long size = StorageUtils.getStorageSize();
        android.graphics.drawable.Drawable drawable = resources.getDrawable(R.drawable.device_icon_storage);
        drawable.setBounds(0, 0, iconSize, iconSize);
        return (new Object[] {
            resources.getString(R.string.device_info_storage), NetworkInfoUtils.formatSize(size), createIconDrawable(resources, iconSize, R.drawable.device_icon_storage)
        });
    }

    public static Object[] buildMemoryInfo(Resources resources, int iconSize) {
        long size = MemoryUtils.getMemorySize();
        android.graphics.drawable.Drawable drawable = resources.getDrawable(R.drawable.device_icon_menory);
        drawable.setBounds(0, 0, iconSize, iconSize);
        return (new Object[] {
            resources.getString(R.string.device_info_memory), NetworkInfoUtils.formatSize(size), createIconDrawable(resources, iconSize, R.drawable.device_icon_menory)
        });
    }

    public static Object[] buildCpuInfo(Resources resources, int iconSize, StringBuilder stringbuilder) {
        stringbuilder.setLength(0);
        String s = DeviceUtils.getCpuName();
        String shownName;
        int cores;
        // Any CPU name containing ARMv7 Processor is shortened to just that phrase.
        if (s.contains("ARMv7 Processor")) {
            shownName = "ARMv7 Processor";
        } else {
            shownName = s;
        }
        // The max frequency is divided exactly by 1,000,000, since dividing by a power of ten
        // always terminates, and shown with at most one decimal: 1512000 becomes 1.5.
        s = (new DecimalFormat("#.#")).format((new BigDecimal(DeviceUtils.getCpuMaxFreq())).divide(new BigDecimal(1000000)).doubleValue());
        stringbuilder.append(shownName).append(' ');
        cores = DeviceUtils.getCpuCores();
        // The core count and its one-character suffix are skipped when getCpuCores returns zero or
        // less.
        if (cores > 0) {
            stringbuilder.append(cores).append('\u6838').append(' ');
        }
        stringbuilder.append(s).append("GHz");
        return (new Object[] {
            resources.getString(R.string.device_info_cpu), stringbuilder.toString(), createIconDrawable(resources, iconSize, R.drawable.device_icon_cpu)
        });
    }

    public static Object[] buildOsInfo(Resources resources, int iconSize) {
        return (new Object[] {
            resources.getString(R.string.device_info_os_version), DeviceUtils.getOsVersion(), createIconDrawable(resources, iconSize, R.drawable.device_icon_os_version)
        });
    }

    /**
     * Gives every icon square bounds of iconSize pixels, which a drawable needs when it is drawn
     * without layout, as compound drawables are.
     */
    private static android.graphics.drawable.Drawable createIconDrawable(Resources resources, int iconSize, int iconRes) {
        android.graphics.drawable.Drawable drawable = resources.getDrawable(iconRes);
        drawable.setBounds(0, 0, iconSize, iconSize);
        return drawable;
    }

}
