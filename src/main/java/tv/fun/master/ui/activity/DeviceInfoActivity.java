/*
 * Collects hardware and system details, scores the device, and shows the score, a rank percentage
 * and a list of detail rows. onCreate registers a receiver for local network-change broadcasts and
 * starts DeviceInfoLoadTask with the GPU renderer cached in settings. When nothing is cached, a
 * tiny GL view probes the renderer, and onGpuInfo stores it and starts the task again. The static
 * helpers gather the specs, compute the score and rank, build each row as a label, value and icon
 * triple, and render everything; showDeviceInfo also passes the adapter to the receiver and sets
 * the limits that onKeyDown uses to move the selection.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.ui.view.GpuInfoCallback;
import tv.fun.master.ui.view.GpuInfoView;
import tv.fun.master.util.DeviceInfo;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.BitmapScaler;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.MemoryUtil;

public final class DeviceInfoActivity extends BaseActivity implements GpuInfoCallback {

    ListView listView;
    View arrowDownView;

    /**
     * Highest index the down key may select, set by showDeviceInfo.
     */
    int scrollLimit;
    /**
     * Index that the key handler last selected; it starts at 0 each time the list is built.
     */
    int selectedIndex;

    /**
     * Registered in onCreate and unregistered in onDestroy; showDeviceInfo hands it the list
     * adapter once the rows exist.
     */
    InfoRefreshReceiver networkReceiver;

    // Maps a device score to the rank percentage shown next to it
    static int computeRankPercent(int score) {
        // The bands meet almost seamlessly: 5000 gives 60 and 5001 gives 60, 8000 and 8001 both
        // give 80, and 12000 gives 95. For example, 6000 gives 6000*20/3000+27 = 67, 10000 gives
        // 37+50 = 87, and 24000 gives (1-1/2)*5+95 = 97; above 12000 the result approaches 100 but
        // stays below it. A negative score would make percent negative, so it is clamped to 0.
        int percent;
        if (score > 5000 && score <= 8000) {
            percent = score * 20 / 3000 + 27;
        } else if (score > 8000 && score <= 12000) {
            percent = score * 15 / 4000 + 50;
        } else if (score > 12000) {
            percent = (int) ((1.0F - 1.0F / ((score - 12000) * 1.0F / 12000.0F + 1.0F)) * 5.0F + 95.0F);
        } else {
            percent = score * 60 / 5000;
        }
        return percent < 0 ? 0 : percent;
    }

    // Weighted score from screen size, storage, memory, GPU and CPU
    static int computeScore(DeviceInfoData spec) {
        // Each term is 1000 times a base of 1 plus a weighted excess over its reference: 1280x720
        // gives 1000, and 1920x1080 gives (2.25-1)*0.5+1 = 1.625, so 1625.
        int resolutionScore = (int) (((spec.screenWidth * 1.0F * spec.screenHeight / 921600.0F - 1.0F) * 0.5F + 1.0F)
                * 1000.0F);
        long systemStorageTotal = spec.systemStorageTotal;
        long storageTotal = spec.storageTotal;
        // When the system and external totals are equal they are counted once; otherwise they are
        // added. A total of 4294967296 bytes scores about 1000.
        int storageScore = (int) ((((systemStorageTotal != storageTotal ? storageTotal + systemStorageTotal : storageTotal)
                * 1.0F / 4.2949673E09F - 1.0F) * 0.2F + 1.0F) * 1000.0F) + resolutionScore;
        // Memory counts double: 1073741824 bytes scores about 2000.
        int memoryScore = (int) (((spec.totalMemory * 1.0F / 1.0737418E09F - 1.0F) * 0.3F + 1.0F) * 2000.0F)
                + storageScore;
        // spec.gpuRenderer must be non-null; collectDeviceInfo does not set it, so the caller has
        // to fill it in first.
        String renderer = spec.gpuRenderer.toLowerCase(Locale.getDefault());
        // Unlisted renderers keep 2.0; Mali 450 or T764 get 2.5, Mali 400 gets 1.5, and Adreno 330
        // gets 3.0.
        float gpuFactor = 2.0F;
        if (renderer.contains("mali")) {
            if (renderer.contains("450")) {
                gpuFactor = 2.5F;
            } else if (renderer.contains("400")) {
                gpuFactor = 1.5F;
            } else if (renderer.contains("t764")) {
                gpuFactor = 2.5F;
            }
        } else if (renderer.contains("adreno") && renderer.contains("330")) {
            gpuFactor = 3.0F;
        }
        // CPU term example: 4 cores at 1500000 give (0.8+1+1.5)*1000 = 3300. With 1280x720,
        // 4294967296 bytes of storage, 1073741824 bytes of memory and an unlisted GPU, the total
        // is 1000+1000+2000+2000+3300 = 9300, which computeRankPercent turns into 84.
        return (int) (gpuFactor * 1000.0F) + memoryScore
                + (int) ((spec.cpuCores * 0.2F + 1.0F + spec.cpuMaxFrequency * 1.0F / 1E06F) * 1000.0F);
    }

    /**
     * Fills every spec field except gpuRenderer.
     */
    static DeviceInfoData collectDeviceInfo(Context context) {
        DeviceInfoData spec = new DeviceInfoData();
        spec.model = DeviceInfo.getModel();
        spec.osVersion = DeviceInfo.getOsVersion();
        spec.cpuName = DeviceInfo.getCpuModel();
        spec.cpuCores = DeviceInfo.getCpuCount();
        spec.cpuMaxFrequency = DeviceInfo.getCpuMaxFreq();
        spec.totalMemory = MemoryUtil.getTotalMemory();
        spec.systemStorageTotal = FileUtils.getDataTotalSize();
        spec.systemStorageAvailable = FileUtils.getDataAvailableSize();
        spec.storageTotal = FileUtils.getExternalTotalSize();
        spec.storageAvailable = FileUtils.getExternalAvailableSize();
        spec.screenWidth = DeviceInfo.getScreenWidth(context);
        spec.screenHeight = DeviceInfo.getScreenHeight(context);
        return spec;
    }

    static void showDeviceInfo(DeviceInfoActivity activity, ArrayList items, int score, int rankPercent) {
        Resources resources = activity.getResources();
        TextView scoreInfoView = (TextView) activity.findViewById(R.id.device_info_score_info);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Score digits and the score suffix share one text style; the rank part gets its own style
        // below.
        builder.append(String.valueOf(score)).append(resources.getString(R.string.score));
        builder.setSpan(new TextAppearanceSpan(activity, R.style.device_info_score_info_score_style), 0,
                builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String rankText = String.valueOf(rankPercent);
        TextAppearanceSpan rankSpan = new TextAppearanceSpan(activity, R.style.device_info_score_info_rank_style);
        builder.append(resources.getString(R.string.device_info_score_info_rank_1)).append(rankText).append('%');
        // Covers the rank digits plus the '%' sign; for example, 84 styles the last 3 characters,
        // "84%".
        int rankLength = rankText.length() + 1;
        int length = builder.length();
        builder.setSpan(rankSpan, length - rankLength, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(resources.getString(R.string.device_info_score_info_rank_2));
        scoreInfoView.setText(builder);
        (activity.arrowDownView = activity.findViewById(R.id.device_info_arrow_down)).setVisibility(View.VISIBLE);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        activity.listView = list;
        list.setFocusable(false);
        int itemHeight = resources.getDimensionPixelOffset(R.dimen.device_info_list_item_height);
        // Needs the list to be laid out already. For example, a height of 500 with 60-pixel rows
        // gives 8 visible rows, and the list is then fixed at 480 pixels with weight 0 so that no
        // row is cut off.
        int visibleCount = list.getHeight() / itemHeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) list.getLayoutParams();
        layoutParams.weight = 0.0F;
        layoutParams.height = itemHeight * visibleCount;
        list.setLayoutParams(layoutParams);
        // Highest index the down key may select; it is 0 or less when everything fits, which
        // blocks scrolling down, and then the down arrow is hidden.
        activity.scrollLimit = items.size() - visibleCount;
        if (activity.scrollLimit <= 0) {
            activity.arrowDownView.setVisibility(View.INVISIBLE);
        }
        activity.selectedIndex = 0;
        DeviceInfoAdapter adapter = new DeviceInfoAdapter(activity, items);
        list.setAdapter(adapter);
        // networkReceiver must already exist; onCreate creates it before any load is started.
        activity.networkReceiver.adapter = adapter;
    }

    static Object[] buildIpItem(Resources resources, int iconSize) {
        // Each row is an array of label, value and scaled icon, in that order.
        return new Object[]{resources.getString(R.string.device_info_ip), getIpAddress(),
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_ip)};
    }

    static Object[] buildResolutionItem(Resources resources, int iconSize, int width, int height) {
        Object[] item = new Object[3];
        item[0] = resources.getString(R.string.device_info_resolution);
        StringBuilder builder = new StringBuilder();
        // For example, 1920 and 1080 become "1920*1080".
        builder.append(width).append('*').append(height);
        item[1] = builder.toString();
        item[2] = BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_resolution);
        return item;
    }

    static Object[] buildMemoryItem(Resources resources, int iconSize, long memory) {
        return new Object[]{resources.getString(R.string.device_info_memory), FormatUtil.formatSize(memory, false),
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_memory)};
    }

    static Object[] buildSystemStorageItem(Resources resources, int iconSize, long first, long second) {
        return new Object[]{resources.getString(R.string.device_info_system_storage),
                resources.getString(R.string.device_info_storage_value, FormatUtil.formatSize(first, false),
                        FormatUtil.formatSize(second, false)),
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_system_storage)};
    }

    static Object[] buildModelItem(Resources resources, int iconSize, String model) {
        return new Object[]{resources.getString(R.string.device_info_model), model,
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_model)};
    }

    static Object[] buildCpuItem(Resources resources, int iconSize, DeviceInfoData spec) {
        Object[] item = new Object[3];
        item[0] = resources.getString(R.string.device_info_cpu);
        String cpuName = spec.cpuName;
        // Any name containing this phrase is shortened to just the phrase.
        if (cpuName.contains("ARMv7 Processor")) {
            cpuName = "ARMv7 Processor";
        }
        DecimalFormat format = new DecimalFormat("#.#");
        int maxFrequency = spec.cpuMaxFrequency;
        // 1500000 becomes 1.5 and prints "1.5"; dividing by a power of ten always terminates, so
        // BigDecimal.divide without a scale does not throw here.
        String frequency = format.format(new BigDecimal(maxFrequency).divide(new BigDecimal(1000000)).doubleValue());
        int cores = spec.cpuCores;
        // A positive core count uses the format that includes the count; otherwise the count is
        // left out.
        item[1] = cores > 0
                ? resources.getString(R.string.device_info_cpu_value1, cpuName, Integer.valueOf(cores), frequency)
                : resources.getString(R.string.device_info_cpu_value2, cpuName, frequency);
        item[2] = BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_cpu);
        return item;
    }

    static Object[] buildStorageItem(Resources resources, int iconSize, long first, long second) {
        // A second value of -1 or lower shows the unknown string instead of the two sizes.
        return new Object[]{resources.getString(R.string.device_info_storage),
                second > -1L
                        ? resources.getString(R.string.device_info_storage_value, FormatUtil.formatSize(first, false),
                        FormatUtil.formatSize(second, false)) : resources.getString(R.string.unknown),
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_storage)};
    }

    static Object[] buildOsVersionItem(Resources resources, int iconSize, String osVersion) {
        return new Object[]{resources.getString(R.string.device_info_os_version), osVersion,
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_os_version)};
    }

    static Object[] buildGpuRendererItem(Resources resources, int iconSize, String gpuRenderer) {
        return new Object[]{resources.getString(R.string.device_info_gpu_renderer), gpuRenderer,
                BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_gpu_renderer)};
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_info_list);

        // Registered before the load task starts, so showDeviceInfo can always hand the adapter to
        // it.
        networkReceiver = new InfoRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("network.state.changed");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(networkReceiver, filter);

        // The renderer is cached in settings, so the GL probe runs only while nothing is cached.
        // Until it answers, the other rows are shown with an empty GPU row.
        String gpuRenderer = CleanSettings.getDeviceGpuRenderer();
        if (TextUtils.isEmpty(gpuRenderer)) {
            // The GPU renderer is only readable from a GL surface, so a 1x1 view collects it
            GpuInfoView gpuInfoView = new GpuInfoView(this);
            gpuInfoView.setGpuInfoCallback(this);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.device_info_layout);
            // The probe view takes only 1x1 pixels in the layout.
            linearLayout.addView(gpuInfoView, new LinearLayout.LayoutParams(1, 1));

        }
        // The task gets the activity and the renderer, which may still be empty at this point.
        new DeviceInfoLoadTask().executeOnExecutor(MasterApplication.executor,
                new Object[]{this, gpuRenderer});

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(networkReceiver);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Until showDeviceInfo has set the list, every key goes to the base handler.
        if (listView == null) {
            handled = super.onKeyDown(keyCode, event);

        } else {

            int nextItem = selectedIndex;
            switch (keyCode) {

                // Up and down are always consumed, even at either end, so a key press never moves
                // focus out of the list.
                case KeyEvent.KEYCODE_DPAD_UP:
                    nextItem--;
                    if (nextItem >= 0) {
                        listView.setSelection(nextItem);
                        selectedIndex = nextItem;
                        arrowDownView.setVisibility(View.VISIBLE);
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // For example, with 11 rows and 8 visible, scrollLimit is 3: down stops at
                    // index 3 and hides the arrow there.
                    if (++nextItem <= scrollLimit) {
                        listView.setSelection(nextItem);
                        selectedIndex = nextItem;
                        if (nextItem == scrollLimit) {
                            arrowDownView.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;

                default:
                    handled = super.onKeyDown(keyCode, event);
            }
        }

        return handled;
    }

    @Override
    public final void onGpuInfo(String gpuRenderer) {
        // Stored first so later launches find a cached value and skip the probe; then the same
        // load as in onCreate runs with the real renderer.
        CleanSettings.setDeviceGpuRenderer(gpuRenderer);
        new DeviceInfoLoadTask().executeOnExecutor(MasterApplication.executor,
                new Object[]{this, gpuRenderer});
    }

    static String getIpAddress(){
        String ipAddress = DeviceInfo.getLocalIpAddress();
        // TextUtils.isEmpty also covers null, so a missing address shows the unknown string.
        if(TextUtils.isEmpty(ipAddress)){
            ipAddress = MasterApplication.getInstance().getString(R.string.unknown);
        }
        return ipAddress;
    }
}
