/*
 * Runs the storage-clean screen in one of two layouts, chosen in onCreate from the last deep-clean
 * time. If that time is under a minute old, a dial animates the storage occupancy passed in the
 * intent. Otherwise onResume starts the rotating fan and a TaskManager scan, whose callbacks add
 * found bytes into per-type counters and post label updates to the UI thread. cleanState records
 * the stage, and onAnimationEnd, onClick and onScanFinished move on by posting
 * StorageCleanStepTask only when the expected animator or button fits that stage. During cleaning,
 * onProgress moves bytes from pendingBytes to totalCleanedBytes, and onFinish saves the clean time
 * and the total.
 */
package tv.fun.master.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.b.CleanListener;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.b.ProgressListener;
import tv.fun.master.b.TaskManager;
import tv.fun.master.util.BitmapScaler;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.ui.view.DialView;

public class StorageCleanActivity extends BaseActivity implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener,
        View.OnClickListener, ProgressListener, CleanListener {
    /**
     * Stage codes held in cleanState, in the order the screen moves through them; there is no 10,
     * and the non-private ones can be read by other classes in the package.
     */
    private static final int STATE_READY = 1;
    static final int STATE_SCANNING = 2;
    static final int STATE_PAUSING_FAN = 3;
    private static final int STATE_SCAN_FINISH = 4;
    static final int STATE_PUSHING_RESULT = 5;
    static final int STATE_DROPPING_GARBAGE_COUNT = 6;
    static final int STATE_CLEANING = 7;
    static final int STATE_HIDDING_FAN = 8;
    static final int STATE_DROPPING_RESULT = 9;
    private static final int STATE_CLEAN_FINISH = 11;

    /**
     * Rotates the fan from 0 to -360 degrees every 1500 ms with no easing, repeating without end
     * until stopFanRepeat sets the repeat count to 0.
     */
    ObjectAnimator fanRotateAnimator;

    /**
     * onAnimationEnd compares the ending animator against these with equals, so only the one
     * expected for the current cleanState moves the screen on.
     */
    Animator garbageAnimator,
            counterFadeOutAnimator, finishAnimator, scanAnimator, resultAnimator;
    /**
     * Rebuilt by prepareFanMoveOut and prepareFanMoveBack from the fan's translation at that
     * moment, so each move is relative to where the fan then is.
     */
    ObjectAnimator fanMoveOutAnimator, fanMoveBackAnimator;

    CleanResultAdapter cleanResultAdapter;
    int pushOutOffset;
    float savedCounterTranslationY, savedProgressTranslationY, savedTargetTranslationY;
    /**
     * Alpha the fan fades to while moved out and returns from when moved back; read with
     * getFraction using base 1, so a fraction resource such as 40% gives 0.4.
     */
    float fadeAlpha;

    TextView soFarCleanedSizeText;

    private Drawable cacheIcon;
    private Drawable residueIcon;
    private Drawable uselessApkIcon;
    private Drawable emptyDirIcon;
    private Drawable systemCacheIcon;
    /**
     * Five rows in a fixed order: cache, residue, useless APK, empty folders, system cache. The
     * sizes array built in showScanResult must use the same order.
     */
    private CleanResultItem[] resultItems;

    ImageView fanView;
    float compoundDrawablePadding;

    private DialView dialView;
    private TextView occupyPercentText;

    TextView garbageCounterText;
    ProgressBar cleanProgress;
    TextView currentTargetText;
    View resultLineView;
    TextView resultTitleText;
    ListView resultListView;
    Button startCleanButton;
    LinearLayout scanningLayout;
    LinearLayout scanResultLayout;
    LinearLayout cleanResultLayout;
    TextView cleanedCounterText;
    Button doneButton, scanBigfileButton;

    private Resources resources;
    private CharSequence garbageSizePrefix;
    CharSequence scaningText;
    private ColorStateList currentTargetColor;
    private ColorStateList garbageSizeColor;
    private float garbageCounterTextSize;
    private float currentTargetTextSize;

    /**
     * pendingBytes is the total found and not yet cleaned; the per-type totals and emptyDirCount
     * fill the result rows, and totalCleanedBytes is added to the saved total in onFinish.
     */
    long cacheBytes = 0;
    long systemCacheBytes = 0;
    long uselessApkBytes = 0;
    long residueBytes = 0;
    long pendingBytes = 0;
    long totalCleanedBytes = 0;
    int emptyDirCount = 0;
    int cleanState = STATE_READY;

    private boolean justCleaned = false;

    /**
     * Passed to both startLoad and startClear.
     */
    int scanRequestCode = 79;

    /**
     * Setting the repeat count back to INFINITE undoes stopFanRepeat, which set it to 0, before
     * the starter is posted to the UI thread.
     */
    static void restartFanRotation(StorageCleanActivity activity) {
        activity.fanRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        activity.runOnUiThread(new StorageCleanFanRotationStarter(activity));
    }

    static CharSequence formatGarbageSizeOf(StorageCleanActivity activity, long size) {
        return activity.formatGarbageSize(size);
    }

    /**
     * Returns the new state so a caller can assign or test it in one expression.
     */
    static int markCleanFinished(StorageCleanActivity activity) {
        activity.cleanState = STATE_CLEAN_FINISH;
        return STATE_CLEAN_FINISH;
    }

    static void dimFan(StorageCleanActivity activity) {
        activity.runOnUiThread(new StorageCleanFanDimTask(activity));
    }

    static void fadeOutCounter(StorageCleanActivity activity) {
        activity.runOnUiThread(new StorageCleanCounterFadeOutTask(activity));
    }

    /**
     * Moves the fan right by the horizontal offset and up by the vertical offset while fading to
     * fadeAlpha over 1.5 s; from (0, 0) with offsets H and V it ends at (H, -V). The activity
     * listens, so when the move ends onAnimationEnd stops the fan's repeat and, while scanning,
     * moves on.
     */
    static void prepareFanMoveOut(StorageCleanActivity activity) {
        float translationX = activity.fanView.getTranslationX();
        float translationY = activity.fanView.getTranslationY();
        int horizontalOffset = activity.getResources()
                .getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_horizontal);
        int verticalOffset = activity.getResources()
                .getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_vertical);
        activity.fanMoveOutAnimator = ObjectAnimator.ofPropertyValuesHolder(activity.fanView,
                PropertyValuesHolder.ofFloat("translationX", translationX, translationX + horizontalOffset),
                PropertyValuesHolder.ofFloat("translationY", translationY, translationY - verticalOffset),
                PropertyValuesHolder.ofFloat("alpha", 1.0F, activity.fadeAlpha)).setDuration(1500L);
        activity.fanMoveOutAnimator.addListener(activity);
        activity.runOnUiThread(new StorageCleanFanMoveOutStarter(activity));
    }

    /**
     * Splits the formatted size on its space into number and unit, and enlarges and greys only the
     * number. With a prefix of length 5 and "12.3 MB", the span covers indices 5 to 9. The unit
     * follows with no space. emptyDirCount goes in as a count, not bytes. The list is made
     * unfocusable so D-pad focus lands on the start button, whose click listener is attached only
     * here.
     */
    static void showScanResult(StorageCleanActivity activity) {
        TextView titleText = activity.resultTitleText;
        String[] parts = FormatUtil.formatSize(activity.pendingBytes, true).split(" ");
        String prefix = activity.getString(R.string.scaned_garbage_size_prefix);
        int length = parts[0].length();
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix).append(parts[0]).append(parts[1])
                .append(activity.getString(R.string.scaned_garbage_size_postfix));
        Resources resources = activity.getResources();
        builder.setSpan(new TextAppearanceSpan("", 0,
                resources.getDimensionPixelSize(R.dimen.memory_clear_result_title_1_digite_size),
                resources.getColorStateList(R.color.gray_100), null), prefix.length(),
                prefix.length() + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleText.setText(builder);
        activity.cleanResultAdapter.sizes = new long[]{activity.cacheBytes, activity.residueBytes,
                activity.uselessApkBytes, activity.emptyDirCount, activity.systemCacheBytes};
        activity.cleanResultAdapter.notifyDataSetChanged();
        activity.resultListView.setFocusable(false);
        activity.resultListView.setFocusableInTouchMode(false);
        activity.startCleanButton.setOnClickListener(activity);
        activity.startCleanButton.requestFocus();
    }

    static void pushOutScanResult(StorageCleanActivity activity) {
        activity.runOnUiThread(new StorageCleanResultFadeInTask(activity));
    }

    /**
     * Mirrors prepareFanMoveOut: subtracts the horizontal offset, adds the vertical one and raises
     * alpha from fadeAlpha back to 1 over 1.5 s, so one move-out followed by one move-back returns
     * the fan to where it started.
     */
    static void prepareFanMoveBack(StorageCleanActivity activity) {
        float translationX = activity.fanView.getTranslationX();
        float translationY = activity.fanView.getTranslationY();
        int horizontalOffset = activity.getResources()
                .getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_horizontal);
        int verticalOffset = activity.getResources()
                .getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_vertical);
        activity.fanMoveBackAnimator = ObjectAnimator.ofPropertyValuesHolder(activity.fanView,
                PropertyValuesHolder.ofFloat("translationX", translationX, translationX - horizontalOffset),
                PropertyValuesHolder.ofFloat("translationY", translationY, translationY + verticalOffset),
                PropertyValuesHolder.ofFloat("alpha", activity.fadeAlpha, 1.0F)).setDuration(1500L);
        activity.fanMoveBackAnimator.addListener(activity);
        activity.runOnUiThread(new StorageCleanFanMoveBackStarter(activity));
    }

    static void dropGarbage(StorageCleanActivity activity) {
        activity.runOnUiThread(new StorageCleanResultFadeOutTask(activity));
    }

    static void dropGarbageCount(StorageCleanActivity activity) {
        activity.runOnUiThread(new StorageCleanCounterFadeInTask(activity));
    }

    static void startClean(StorageCleanActivity activity) {
        TaskManager.getInstance().startClear(activity.scanRequestCode, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleaned within the last minute: show the storage dial instead of scanning again.
        justCleaned = System.currentTimeMillis() - CleanSettings.getLastDeeplyCleanTime() < DateUtils.MINUTE_IN_MILLIS;
        if (justCleaned) {
            setContentView(R.layout.activity_storage_just_cleaned);
        } else {
            setContentView(R.layout.activity_storage_clean);
        }
        cleanState = STATE_READY;
        if (justCleaned) {
            dialView = (DialView) findViewById(R.id.dv_dial_storage);
            occupyPercentText = (TextView) findViewById(R.id.tv_storage_occupy_percent);
            doneButton = (Button) findViewById(R.id.bt_done);
            scanBigfileButton = (Button) findViewById(R.id.bt_scan_bigfile);
        } else {
            fanView = (ImageView) findViewById(R.id.iv_fan);
            scanningLayout = (LinearLayout) findViewById(R.id.layout_storage_scaning);
            garbageCounterText = (TextView) scanningLayout.findViewById(R.id.tv_garbage_counter);
            cleanProgress = (ProgressBar) scanningLayout.findViewById(R.id.pb_storage_clean);
            currentTargetText = (TextView) scanningLayout.findViewById(R.id.tv_current_target);

            scanResultLayout = (LinearLayout) findViewById(R.id.layout_storage_scan_result);
            resultTitleText = (TextView) scanResultLayout.findViewById(R.id.tv_title);
            resultLineView = scanResultLayout.findViewById(R.id.view_line);
            resultListView = (ListView) scanResultLayout.findViewById(R.id.lv_scan_result);
            startCleanButton = (Button) scanResultLayout.findViewById(R.id.bt_start_clean);

            cleanResultLayout = (LinearLayout) findViewById(R.id.layout_storage_clean_result);

            cleanedCounterText = (TextView) cleanResultLayout.findViewById(R.id.tv_cleaned_counter);
            soFarCleanedSizeText = (TextView) cleanResultLayout.findViewById(R.id.tv_so_far_cleaned_size);
            doneButton = (Button) cleanResultLayout.findViewById(R.id.bt_done);
            scanBigfileButton = (Button) cleanResultLayout.findViewById(R.id.bt_scan_bigfile);
        }
        resources = getResources();
        pendingBytes = 0;
        if (!justCleaned) {
            garbageSizePrefix = getString(R.string.garbage_size);
            garbageCounterTextSize = resources.getDimension(R.dimen.storage_clean_counter_numberic_text_size);
            garbageSizeColor = resources.getColorStateList(R.color.gray_80);
            scaningText = getString(R.string.scaning);
            currentTargetTextSize = resources.getDimension(R.dimen.storage_clean_current_target_text_size);
            currentTargetColor = resources.getColorStateList(R.color.gray_80);
            pushOutOffset = resources.getDimensionPixelOffset(R.dimen.storage_clean_push_out_offset);
            // These resources are read only in scan mode, because only that layout has the
            // counter, target label and fan they style.
            fadeAlpha = resources.getFraction(R.fraction.storage_clean_fun_fade_alpha, 1, 1);

            compoundDrawablePadding = resources.getDimension(R.dimen.storage_clean_compound_drawable_padding);
        }
        if (justCleaned) {
            // A missing "storage_occupy" extra gives a sweep of 0.
            dialView.setSweepRange(getIntent().getIntExtra("storage_occupy", 0));

            // Each dial frame calls onAnimationUpdate, which copies the dial's percent into
            // occupyPercentText.
            dialView.addUpdateListener(this);
            dialView.setInterpolator(new AccelerateDecelerateInterpolator());

            doneButton.setOnClickListener(this);
            List bigFiles = ScanManager.INSTANCE.getBigFile();
            // A null big-file list is treated the same as an empty one: the button is hidden.
            if (bigFiles != null && bigFiles.size() > 0) {
                scanBigfileButton.setVisibility(View.VISIBLE);
            } else {
                scanBigfileButton.setVisibility(View.GONE);
            }
            scanBigfileButton.setOnClickListener(this);
        } else {
            int drawablePreferredWidth = resources.getDimensionPixelSize(R.dimen.memory_clear_icon_width);
            cacheIcon = BitmapScaler.getScaledDrawable(resources, drawablePreferredWidth, R.drawable.clear_icon_cache_clear_normal);
            residueIcon = BitmapScaler.getScaledDrawable(resources, drawablePreferredWidth, R.drawable.clear_icon_uninstalled_clear_normal);
            uselessApkIcon = BitmapScaler.getScaledDrawable(resources, drawablePreferredWidth, R.drawable.clear_icon_useless_apk_clear_normal);
            systemCacheIcon = BitmapScaler.getScaledDrawable(resources, drawablePreferredWidth, R.drawable.clear_icon_deep_clear_normal);
            emptyDirIcon = BitmapScaler.getScaledDrawable(resources, drawablePreferredWidth, R.drawable.clear_icon_blank_folder_normal);

            resultItems = new CleanResultItem[]{new CleanResultItem(R.string.cache_garbage, cacheIcon, 1),
                    new CleanResultItem(R.string.residue, residueIcon, 1),
                    new CleanResultItem(R.string.useless_apk, uselessApkIcon, 1),
                    new CleanResultItem(R.string.empty_dir, emptyDirIcon, 2),
                    new CleanResultItem(R.string.system_cache, systemCacheIcon, 1)};
            cleanResultAdapter = new CleanResultAdapter(this, resultItems);
            resultListView.setAdapter(cleanResultAdapter);

            // Shows the prefix and the formatted zero size before any garbage is reported.
            garbageCounterText.setText(formatGarbageSize(pendingBytes));
        }

        if (!justCleaned) {
            fanRotateAnimator = ObjectAnimator.ofFloat(fanView, "rotation", new float[]{0.0F, -360.0F});
            fanRotateAnimator.setInterpolator(new LinearInterpolator());
            fanRotateAnimator.setDuration(1500);
            fanRotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            fanRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            // Registering the activity lets the end of the fan's last turn, after stopFanRepeat,
            // reach onAnimationEnd.
            fanRotateAnimator.addListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (justCleaned) {
            // The dial animation restarts on every resume in this mode.
            dialView.startWithDelay();
        } else if (cleanState == STATE_READY) {
            // Until the scan has finished it restarts on every resume: the one left running is
            // cancelled, and pendingBytes, the per-type totals and emptyDirCount start again from
            // zero. A shown result stays as it is.
            fanRotateAnimator.setStartDelay(300);
            // Started again on each resume while still ready, after a 300 ms delay.
            fanRotateAnimator.start();
            pendingBytes = 0;
            cacheBytes = systemCacheBytes = residueBytes = uselessApkBytes = 0;
            emptyDirCount = 0;
            TaskManager.getInstance().cancelLoad();
            TaskManager.getInstance().startLoad(scanRequestCode, this);
        }
    }


    @Override
    public void onBackPressed() {
        // Back cancels the scan while cleanState is still READY and the clear while CLEANING; in
        // any other stage nothing is running that needs stopping, and the activity just closes.
        switch (cleanState) {
            case STATE_READY:
                TaskManager.getInstance().cancelLoad();
                break;
            case STATE_CLEANING:
                TaskManager.getInstance().cancelClear();
                break;
        }
        super.onBackPressed();
    }


    /**
     * Same number-and-unit split as showScanResult, but styled with the counter size. If
     * formatSize returns "1.5 GB", the result is the prefix, then "1.5" styled, then "GB".
     */
    private CharSequence formatGarbageSize(long size) {
        String[] parts = FormatUtil.formatSize(size, true).split(" ");
        SpannableStringBuilder builder = new SpannableStringBuilder(garbageSizePrefix).append(parts[0]).append(parts[1]);
        int start = garbageSizePrefix.length();
        int end = start + parts[0].length();
        builder.setSpan(new TextAppearanceSpan("", 0, (int) garbageCounterTextSize, garbageSizeColor, null), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Shows "scanning" text followed by the target name in the target style.
     */
    final CharSequence formatScanTarget(String target) {
        SpannableStringBuilder builder = new SpannableStringBuilder(scaningText).append(target);
        int start = scaningText.length();
        int length = target.length();
        builder.setSpan(new TextAppearanceSpan("", 0, (int) currentTargetTextSize, currentTargetColor, null), start, start + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // This check runs before the state switch, so the end of a fan move-out stops the fan's
        // repeat in every stage, not only while scanning.
        if (animator.equals(fanMoveOutAnimator)) {
            stopFanRepeat();
        }
        // In each stage only one animator's end moves the screen on; ends of any other animator in
        // that stage are ignored.
        switch (cleanState) {
            case STATE_SCANNING:
                if (animator.equals(fanMoveOutAnimator)) {
                    runNextStep();
                }
                break;
            case STATE_PAUSING_FAN:
                if (animator.equals(scanAnimator)) {
                    runNextStep();
                }
                break;
            case STATE_PUSHING_RESULT:
                if (animator.equals(resultAnimator)) {
                    runNextStep();
                }
                break;
            case STATE_DROPPING_GARBAGE_COUNT:
                if (animator.equals(garbageAnimator)) {
                    runNextStep();
                }
                break;
            case STATE_HIDDING_FAN:
                if (animator.equals(counterFadeOutAnimator)) {
                    runNextStep();
                }
                break;
            case STATE_DROPPING_RESULT:
                if (animator.equals(finishAnimator)) {
                    runNextStep();
                }
                break;
            case STATE_CLEAN_FINISH:
                // The nothing-found path: it swaps the scanning layout for the result layout,
                // shows the nothing-to-clean text and the saved total, and focuses done.
                if (animator.equals(counterFadeOutAnimator)) {
                    scanningLayout.setVisibility(View.GONE);
                    bindResultButtons();
                    cleanedCounterText.setText(R.string.nothing_to_clean);
                    soFarCleanedSizeText.setText(formatAvailableStorage());
                    cleanResultLayout.setVisibility(View.VISIBLE);
                    showResultButtons();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onGarbageFound(long size, int type) {
        // Added before the type switch, so bytes of an unknown type still count toward the total
        // but appear in no row.
        pendingBytes += size;
        switch (type) {
            default:
                break;
            case 1:
                cacheBytes += size;
                break;
            case 2:
                systemCacheBytes += size;
                // In just-cleaned mode, if only system cache has been found so far, the running
                // total is zeroed. For example, 4096 bytes of system cache with the other three
                // totals at 0 gives pendingBytes 0, while systemCacheBytes keeps 4096.
                if (cacheBytes == 0 && residueBytes == 0 && uselessApkBytes == 0 && systemCacheBytes > 0 && justCleaned) {
                    pendingBytes = 0;
                }
                break;
            case 3:
                residueBytes += size;
                break;
            case 4:
                uselessApkBytes += size;
                break;
        }
        runOnUiThread(new StorageCleanSizeUpdater(this));
    }

    @Override
    public final void onScanTarget(String packageName) {
        currentTargetText.setText(formatScanTarget(PackageUtils.getAppLabelByPackage(getApplicationContext(), packageName)));
    }

    @Override
    public final void onResidueTarget() {
        currentTargetText.setText(formatScanTarget(getString(R.string.residue)));
    }

    @Override
    public final void onUselessApkTarget() {
        currentTargetText.setText(formatScanTarget(getString(R.string.useless_apk)));
    }

    @Override
    public final void onSystemCacheTarget() {
        currentTargetText.setText(formatScanTarget(getString(R.string.system_cache)));
    }

    @Override
    public final void onScanFinished() {
        // The scan counts as empty only when both are zero; 0 bytes with 3 empty folders still
        // moves on to the result.
        if (pendingBytes == 0 && emptyDirCount == 0) {
            runOnUiThread(new StorageCleanFinishTask(this));
        } else {
            runNextStep();
        }
    }

    /**
     * Every stage change goes through this, so StorageCleanStepTask always runs on the UI thread,
     * whatever thread the callback came from.
     */
    private void runNextStep() {
        runOnUiThread(new StorageCleanStepTask(this));
    }

    final CharSequence formatAvailableStorage() {
        // The number put into the available-storage string is the saved total cleaned size from
        // CleanSettings.
        return getString(R.string.available_storage, new Object[]{FormatUtil.formatSize(CleanSettings.getTotalCleanedSize(), false)});
    }

    final void showResultButtons() {
        runOnUiThread(new StorageCleanBigFileTask(this));
    }

    final void bindResultButtons() {
        doneButton.setOnClickListener(this);
        // Done takes focus so the remote lands on it when the result appears.
        doneButton.requestFocus();
        scanBigfileButton.setOnClickListener(this);
    }

    final void stopFanRepeat() {
        // With the repeat count at 0, the running turn completes and the animator then ends
        // instead of stopping mid-turn.
        fanRotateAnimator.setRepeatCount(0);
    }

    @Override
    public final void onProgress(long size, int type) {
        // For type 2 the whole systemCacheBytes is counted as cleaned and nothing is left pending,
        // whatever size says. For other types, for example with 10 MB pending, a 3 MB item leaves
        // 7 MB pending and adds 3 MB to totalCleanedBytes.
        if (type == 2) {
            totalCleanedBytes += systemCacheBytes;
            pendingBytes = 0;
        } else {
            totalCleanedBytes += size;
            pendingBytes -= size;
        }
        runOnUiThread(new StorageCleanSizeRefresher(this));
    }

    @Override
    public final void onItem(String packageName) {
        currentTargetText.setText(formatScanTarget(PackageUtils.getAppLabelByPackage(getApplicationContext(), packageName)));
    }

    @Override
    public final void onResidueItem() {
        runOnUiThread(new StorageCleanResidueLabelUpdater(this));
    }

    @Override
    public final void onUselessApkItem() {
        runOnUiThread(new StorageCleanUselessApkLabelUpdater(this));
    }

    @Override
    public final void onSystemCacheItem() {
        currentTargetText.setText(formatScanTarget(getString(R.string.system_cache)));
    }

    @Override
    public final void onFinish() {
        // Saving this time is what makes onCreate open the just-cleaned layout if the screen is
        // reopened within a minute.
        CleanSettings.setLastDeeplyCleanTime(System.currentTimeMillis());
        CleanSettings.addTotalCleanedSize(totalCleanedBytes);
        runNextStep();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.bt_scan_bigfile:
                // Opening the big-file screen also closes this one, so back from there does not
                // return here.
                startActivity(new Intent(this, CleanBigfileActivity.class));
                finish();
                return;
            case R.id.bt_done:
                finish();
                return;
            case R.id.bt_start_clean:
                // Start-clean acts only at STATE_SCAN_FINISH, so presses once cleaning has begun
                // do nothing.
                if (cleanState == STATE_SCAN_FINISH) {
                    runNextStep();
                }
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // occupyPercentText exists only in the just-cleaned layout and is null otherwise.
        if (occupyPercentText != null) {
            occupyPercentText.setText("" + dialView.getProgressPercent());
        }
    }

    @Override
    public final void onCleanStarted() {
    }

    @Override
    public final void onScanStarted() {
        currentTargetText.setText(R.string.ready_to_scan);
    }

    @Override
    public final void onPercent(float percent) {
    }

    @Override
    public final void onTotalSize(long size) {
    }

    @Override
    public final void onEmptyDirItem() {
        runOnUiThread(new StorageCleanEmptyDirLabelUpdater(this));
    }

    @Override
    public final void onEmptyDirTarget() {
        currentTargetText.setText(formatScanTarget(getString(R.string.empty_dir)));
    }

    @Override
    public final void onEmptyDirFound() {
        // Only counted here, with no UI update; the count reaches the screen through the sizes
        // array in showScanResult.
        emptyDirCount++;
    }
}
