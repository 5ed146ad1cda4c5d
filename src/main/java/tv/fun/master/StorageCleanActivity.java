/*
 * Runs a storage scan and clean screen as a numbered state machine driven by background task
 * callbacks and animation ends. onResume starts a scan through the shared CleanSession singleton.
 * Scan callbacks add to a running total, and onScanFinished either moves on to the result list or,
 * when nothing was found, jumps to a nothing-to-clean ending. advanceState increments the state
 * and does that step's view work, while onAnimationEnd advances only when the animator expected
 * for the current state finishes. Helper task classes receive this activity and reach its views,
 * sizes and animators through the static accessors, so they share its state.
 */
package tv.fun.master;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.CategoryAdapter;
import unnamed.CleanCallback;
import unnamed.CleanCategory;
import unnamed.CleanSession;
import unnamed.CleanTask;
import unnamed.CleanItem;
import unnamed.CleanedTotalTask;
import unnamed.CleaningTextTask;
import unnamed.DoneViewTask;
import unnamed.FanFadeTask;
import unnamed.FanMoveOutTask;
import unnamed.FanMoveStartTask;
import unnamed.IconUtils;
import unnamed.PackageUtils;
import unnamed.ProgressUiTask;
import unnamed.RestartFanTask;
import unnamed.ResultRefreshTask;
import unnamed.ScanCallback;
import unnamed.ScanEndUiTask;
import unnamed.ScanRegistry;
import unnamed.ScanResultTask;
import unnamed.ScanTask;
import unnamed.StartFanTask;
import unnamed.StopFanTask;
import unnamed.StorageInfo;

/**
 * Listens to its own animators, both buttons, the scan task and the clean task. Each of these
 * paths ends in advanceState or a posted UI task, so the current value of state decides what every
 * event does.
 */
public class StorageCleanActivity extends BaseActivity implements Animator.AnimatorListener, View.OnClickListener, ScanCallback, CleanCallback {
    private ImageView fanView;
    private ObjectAnimator fanRotationAnimator;
    private LinearLayout scanningLayout;
    private TextView counterView;
    private ProgressBar progressBar;
    private TextView currentTargetView;
    private LinearLayout resultLayout;
    private TextView titleView;
    private View lineView;
    private ListView resultListView;
    private Button startCleanButton;
    private LinearLayout cleanResultLayout;
    private TextView cleanedCounterView;
    private TextView availableStorageView;
    private Button doneButton;
    private Resources resources;
    private CharSequence garbageSizePrefix;
    private float counterTextSize;
    private ColorStateList counterColor;
    private CharSequence scanningText;
    private float targetTextSize;
    private ColorStateList targetColor;
    /**
     * Pixel distance read from a dimension resource and handed to the UI tasks through
     * getPushOutOffset; this class itself does not use it.
     */
    private int pushOutOffset;
    /**
     * Alpha the fan fades to while it sits aside during the result view; it is read as a fraction
     * resource with base 1, so a resource of 40% gives 0.4.
     */
    private float fadeAlpha;
    private CategoryAdapter resultAdapter;
    /**
     * Per-category sizes, written only through the static setters and read at state 3 into the
     * adapter in cache, residue, apk, deep order; residueSize is also read when cleaning reports
     * type 2.
     */
    private long cacheSize;
    private long residueSize;
    private long uselessApkSize;
    private long deepCleanSize;
    /**
     * Sum of every size passed to onScanProgress; cleaning subtracts each cleaned size, and a zero
     * total at scan end selects the nothing-to-clean path.
     */
    private long scannedTotal;
    /**
     * Grows only in onCleanProgress and is shown at state 9 as the cleaned amount.
     */
    private long cleanedTotal;
    /**
     * 1 while scanning and 7 while the clean task runs, the two states in which onBackPressed
     * cancels work. advanceState only ever adds one, so 11, the empty-scan ending, is reached only
     * by direct assignment in onScanFinished.
     */
    private int state;
    /**
     * Built at state 2; when it ends, onAnimationEnd lets the fan rotation run out.
     */
    private ObjectAnimator fanMoveUpAnimator;
    /**
     * Built at state 5 with the offsets and alpha reversed, so the fan returns to where it started
     * its state 2 move.
     */
    private ObjectAnimator fanMoveDownAnimator;
    /**
     * These five are set from outside through the static setters; onAnimationEnd compares the
     * finishing animator with them by equals to decide whether the current step is done.
     */
    private Animator scanEndAnimator;
    private Animator moveOutAnimator;
    private Animator resultInAnimator;
    private Animator cleanOutAnimator;
    private Animator doneAnimator;
    /**
     * Translations of the scanning views, captured at state 2 and put back at state 3, so that
     * when state 6 shows the scanning layout again for cleaning, its views sit where they were
     * during the scan.
     */
    private float savedCounterTranslationY;
    private float savedProgressTranslationY;
    private float savedTargetTranslationY;
    /**
     * This order sets the adapter row order and must match the sizes array built at state 3.
     */
    private CleanCategory[] categories = {
            new CleanCategory(R.string.cache_garbage, R.drawable.clear_icon_cache_clear_normal),
            new CleanCategory(R.string.residue, R.drawable.clear_icon_uninstalled_clear_normal),
            new CleanCategory(R.string.useless_apk, R.drawable.clear_icon_useless_apk_clear_normal),
            new CleanCategory(R.string.deeply_clean, R.drawable.clear_icon_deep_clear_normal)};

    /**
     * State 1 means scanning; onResume starts a scan only in that state.
     */
    public StorageCleanActivity() {
        cacheSize = 0L;
        residueSize = 0L;
        uselessApkSize = 0L;
        deepCleanSize = 0L;
        scannedTotal = 0L;
        cleanedTotal = 0L;
        state = 1;
    }

    // Accessors used by the UI tasks
    public static ImageView getFanView(StorageCleanActivity activity) {
        return activity.fanView;
    }

    public static TextView getCounterView(StorageCleanActivity activity) {
        return activity.counterView;
    }

    public static ProgressBar getProgressBar(StorageCleanActivity activity) {
        return activity.progressBar;
    }

    public static TextView getCurrentTargetView(StorageCleanActivity activity) {
        return activity.currentTargetView;
    }

    public static View getLineView(StorageCleanActivity activity) {
        return activity.lineView;
    }

    public static TextView getTitleView(StorageCleanActivity activity) {
        return activity.titleView;
    }

    public static ListView getResultListView(StorageCleanActivity activity) {
        return activity.resultListView;
    }

    public static Button getStartCleanButton(StorageCleanActivity activity) {
        return activity.startCleanButton;
    }

    public static TextView getCleanedCounterView(StorageCleanActivity activity) {
        return activity.cleanedCounterView;
    }

    public static Button getDoneButton(StorageCleanActivity activity) {
        return activity.doneButton;
    }

    /**
     * Static getters and setters let task objects outside this class read and change private
     * fields; each takes the activity instance as its first argument.
     */
    public static void setCacheSize(StorageCleanActivity activity, long size) {
        activity.cacheSize = size;
    }

    public static long getCacheSize(StorageCleanActivity activity) {
        return activity.cacheSize;
    }

    public static void setResidueSize(StorageCleanActivity activity, long size) {
        activity.residueSize = size;
    }

    public static long getResidueSize(StorageCleanActivity activity) {
        return activity.residueSize;
    }

    public static void setUselessApkSize(StorageCleanActivity activity, long size) {
        activity.uselessApkSize = size;
    }

    public static long getUselessApkSize(StorageCleanActivity activity) {
        return activity.uselessApkSize;
    }

    public static void setDeepCleanSize(StorageCleanActivity activity, long size) {
        activity.deepCleanSize = size;
    }

    public static long getDeepCleanSize(StorageCleanActivity activity) {
        return activity.deepCleanSize;
    }

    public static long getScannedTotal(StorageCleanActivity activity) {
        return activity.scannedTotal;
    }

    /**
     * Shared with the tasks so they can start the fan; the same object has its repeat count
     * changed by stopFanRotation and restartFanRotation.
     */
    public static ObjectAnimator getFanRotationAnimator(StorageCleanActivity activity) {
        return activity.fanRotationAnimator;
    }

    public static void setScanEndAnimator(StorageCleanActivity activity, Animator animator) {
        activity.scanEndAnimator = animator;
    }

    public static Animator getScanEndAnimator(StorageCleanActivity activity) {
        return activity.scanEndAnimator;
    }

    public static void setMoveOutAnimator(StorageCleanActivity activity, Animator animator) {
        activity.moveOutAnimator = animator;
    }

    public static Animator getMoveOutAnimator(StorageCleanActivity activity) {
        return activity.moveOutAnimator;
    }

    public static void setResultInAnimator(StorageCleanActivity activity, Animator animator) {
        activity.resultInAnimator = animator;
    }

    public static Animator getResultInAnimator(StorageCleanActivity activity) {
        return activity.resultInAnimator;
    }

    public static void setCleanOutAnimator(StorageCleanActivity activity, Animator animator) {
        activity.cleanOutAnimator = animator;
    }

    public static Animator getCleanOutAnimator(StorageCleanActivity activity) {
        return activity.cleanOutAnimator;
    }

    public static void setDoneAnimator(StorageCleanActivity activity, Animator animator) {
        activity.doneAnimator = animator;
    }

    public static Animator getDoneAnimator(StorageCleanActivity activity) {
        return activity.doneAnimator;
    }

    public static ObjectAnimator getFanMoveUpAnimator(StorageCleanActivity activity) {
        return activity.fanMoveUpAnimator;
    }

    public static ObjectAnimator getFanMoveDownAnimator(StorageCleanActivity activity) {
        return activity.fanMoveDownAnimator;
    }

    public static int getPushOutOffset(StorageCleanActivity activity) {
        return activity.pushOutOffset;
    }

    public static float getFadeAlpha(StorageCleanActivity activity) {
        return activity.fadeAlpha;
    }

    public static TextView getAvailableStorageView(StorageCleanActivity activity) {
        return activity.availableStorageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_clean);
        // Reset so that a new instance always begins at scanning and its first onResume starts a
        // scan.
        state = 1;
        fanView = (ImageView) findViewById(R.id.iv_fan);
        scanningLayout = (LinearLayout) findViewById(R.id.layout_storage_scaning);
        counterView = (TextView) scanningLayout.findViewById(R.id.tv_garbage_counter);
        progressBar = (ProgressBar) scanningLayout.findViewById(R.id.pb_storage_clean);
        currentTargetView = (TextView) scanningLayout.findViewById(R.id.tv_current_target);
        // The three containers (scanning, scan result and clean result) are swapped only by
        // visibility changes in advanceState and onAnimationEnd.
        resultLayout = (LinearLayout) findViewById(R.id.layout_storage_scan_result);
        titleView = (TextView) resultLayout.findViewById(R.id.tv_title);
        lineView = resultLayout.findViewById(R.id.view_line);
        resultListView = (ListView) resultLayout.findViewById(R.id.lv_scan_result);
        startCleanButton = (Button) resultLayout.findViewById(R.id.bt_start_clean);
        cleanResultLayout = (LinearLayout) findViewById(R.id.layout_storage_clean_result);
        cleanedCounterView = (TextView) cleanResultLayout.findViewById(R.id.tv_cleaned_counter);
        availableStorageView = (TextView) cleanResultLayout.findViewById(R.id.tv_available_storage);
        doneButton = (Button) cleanResultLayout.findViewById(R.id.bt_done);
        resources = getResources();
        // The prefix and number style are cached here so buildSizeText can style the number after
        // the prefix on each progress update without reloading resources.
        garbageSizePrefix = getString(R.string.garbage_size);
        counterTextSize = resources.getDimension(R.dimen.storage_clean_counter_numberic_text_size);
        counterColor = resources.getColorStateList(R.color.gray_80);
        scanningText = getString(R.string.scaning);
        scannedTotal = 0L;
        targetTextSize = resources.getDimension(R.dimen.storage_clean_current_target_text_size);
        targetColor = resources.getColorStateList(R.color.gray_80);
        pushOutOffset = getResources().getDimensionPixelOffset(R.dimen.storage_clean_push_out_offset);
        fadeAlpha = getResources().getFraction(R.fraction.storage_clean_fun_fade_alpha, 1, 1);
        // One turn goes from 0 to -360 degrees, which is counter-clockwise, in 1.5 s at linear
        // speed, so repeats join without easing at the seams.
        fanRotationAnimator = ObjectAnimator.ofFloat(fanView, "rotation", new float[]{
                0.0F, -360F
        });
        fanRotationAnimator.setInterpolator(new LinearInterpolator());
        fanRotationAnimator.setDuration(1500L);
        // Each turn starts again at 0 rather than reversing.
        fanRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        fanRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fanRotationAnimator.addListener(this);
        // Shows a size of zero with the prefix before any scan progress arrives.
        counterView.setText(buildSizeText(scannedTotal));
        // No sizes are passed yet; they are set at state 3, once the scan totals are known.
        resultAdapter = new CategoryAdapter(this, categories, null);
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    protected void onResume() {
        // Until the scan has finished, resets the total and starts a new scan on every resume, so
        // coming back to the screen rescans and adds to nothing stale; the scan left running is
        // cancelled first. A shown result stays as it is.
        super.onResume();
        if (state != 1) {
            return;
        }
        fanRotationAnimator.start();
        scannedTotal = 0L;
        CleanSession session = CleanSession.getInstance();
        if (session.scanTask != null && !session.scanTask.isCancelled()) {
            session.scanTask.cancel(true);
        }
        // All four scan kinds are switched on each time, so the check below passes.
        session.scanCache = true;
        session.scanResidue = true;
        session.scanApk = true;
        session.scanDeep = true;
        if (session.scanCache || session.scanResidue || session.scanApk || session.scanDeep) {
            session.scanFinished = false;
            boolean cache = session.scanCache;
            boolean residue = session.scanResidue;
            boolean apk = session.scanApk;
            boolean deep = session.scanDeep;
            if (cache) {
                // The cache scan gets a fresh package list and a fresh result list on each run.
                session.cachePackages = PackageUtils.listPackages(false);
                session.cacheResults = new ArrayList();
            }
            prepare:
            {
                if (residue) {
                    List list = ScanRegistry.INSTANCE.residueEntries;
                    if (list == null) {
                        // Without residue entries the APK list is left unset, but the scan still starts
                        break prepare;
                    }
                    session.residuePackages = new HashSet();
                    session.residueFiles = new ArrayList();
                    // Example: an entry for a package that is not installed, with two paths of
                    // which one exists, adds the package name once and one file. Entries for
                    // installed packages add nothing.
                    for (int j = 0; j < list.size(); j++) {
                        CleanItem item = (CleanItem) list.get(j);
                        String packageName = item.packageName;
                        if (!PackageUtils.isInstalled(MasterApplication.getInstance(), packageName)) {
                            session.residuePackages.add(packageName);
                            // Entries with null or empty path arrays still record their package as
                            // residue.
                            if (item.paths != null && item.paths.length > 0) {
                                for (int k = 0; k < item.paths.length; k++) {
                                    File file = new File(item.paths[k]);
                                    if (file.exists()) {
                                        session.residueFiles.add(file);
                                    }
                                }

                            }
                        }
                    }
                }
                if (apk) {
                    session.apkFiles = new ArrayList();
                }
            }
            session.scanTask = new ScanTask(session, (byte) 0);
            // The four true flags enable every scan kind and pass this activity as the callback;
            // the task runs on the application's shared executor.
            session.scanTask.executeOnExecutor(MasterApplication.executor, true, true, true, true, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Only scanning and cleaning have background work to stop; other states just leave. Cancel
        // is skipped when the task is absent or already cancelled.
        switch (state) {
            default:
                break;

            case 1:
                CleanSession scanSession = CleanSession.getInstance();
                if (scanSession.scanTask != null && !scanSession.scanTask.isCancelled()) {
                    scanSession.scanTask.cancel(true);
                }
                break;

            case 7:
                CleanSession cleanSession = CleanSession.getInstance();
                if (cleanSession.cleanTask != null && !cleanSession.cleanTask.isCancelled()) {
                    cleanSession.cleanTask.cancel(true);
                }
                break;
        }
        super.onBackPressed();
    }

    public static CharSequence buildSizeTextFor(StorageCleanActivity activity, long size) {
        return activity.buildSizeText(size);
    }

    /**
     * Example: if formatSize gives "1.2 GB", the text is the prefix followed by "1.2GB", with the
     * size span over the three characters "1.2". The split expects a number, one space and a unit.
     */
    private CharSequence buildSizeText(long size) {
        String[] parts = IconUtils.formatSize(size, true).split(" ");
        SpannableStringBuilder builder = (new SpannableStringBuilder(garbageSizePrefix)).append(parts[0]).append(parts[1]);
        int length = parts[0].length();
        // The float dimension is cut to whole pixels for the span, which covers only the number
        // right after the prefix.
        builder.setSpan(new TextAppearanceSpan("", 0, (int) counterTextSize, counterColor, null), garbageSizePrefix.length(), garbageSizePrefix.length() + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static CharSequence buildTargetTextFor(StorageCleanActivity activity, String target) {
        return activity.buildTargetText(target);
    }

    private CharSequence buildTargetText(String target) {
        // The prefix is scanningText, which state 6 swaps, so the same builder labels both scan
        // targets and clean targets.
        SpannableStringBuilder builder = (new SpannableStringBuilder(scanningText)).append(target);
        int length = target.length();
        builder.setSpan(new TextAppearanceSpan("", 0, (int) targetTextSize, targetColor, null), scanningText.length(), scanningText.length() + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // This check runs before the state switch and independently of it. The end of the fan's
        // move up lets the rotation finish its current turn.
        if (animator.equals(fanMoveUpAnimator)) {
            stopFanRotation();
        }
        // An animator that ends in another state, or any other animator, is ignored, so stray or
        // repeated end events cannot skip a step. moveOutAnimator closes steps 2, 8 and 11,
        // because the one field is reused.
        switch (state) {
            default:
                break;

            case 2:
                if (animator.equals(moveOutAnimator)) {
                    advanceState();
                    return;
                }
                break;

            case 3:
                if (animator.equals(resultInAnimator)) {
                    advanceState();
                    return;
                }
                break;

            case 5:
                if (animator.equals(cleanOutAnimator)) {
                    advanceState();
                    return;
                }
                break;

            case 6:
                if (animator.equals(scanEndAnimator)) {
                    advanceState();
                    return;
                }
                break;

            case 8:
                if (animator.equals(moveOutAnimator)) {
                    advanceState();
                    return;
                }
                break;

            case 9:
                if (animator.equals(doneAnimator)) {
                    advanceState();
                    return;
                }
                break;

            // Empty-scan ending. It fills the same panel as state 9 but with a fixed message
            // instead of a cleaned size, and it leaves state at 11, so later animation ends do
            // nothing here.
            case 11:
                if (animator.equals(moveOutAnimator)) {
                    scanningLayout.setVisibility(View.GONE);
                    bindDoneButton();
                    cleanedCounterView.setText(R.string.nothing_to_clean);
                    availableStorageView.setText(buildAvailableStorageText());
                    cleanResultLayout.setVisibility(View.VISIBLE);
                    showCleanResult();
                    return;
                }
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onScanProgress(long size, int type) {
        // Progress can arrive many times per category. Only the running sum is kept here, while
        // the UI task receives this call's size and type.
        scannedTotal = size + scannedTotal;
        runOnUiThread(new ProgressUiTask(this, type, size));
    }

    @Override
    public final void onScanTarget(String packageName) {
        // The label is looked up from the package name and is shown after the current scanningText
        // prefix.
        currentTargetView.setText(buildTargetText(IconUtils.getAppLabel(getApplicationContext(), packageName)));
    }

    @Override
    public final void onResidueScanStart() {
        currentTargetView.setText(buildTargetText(getString(R.string.residue)));
    }

    @Override
    public final void onUselessApkScanStart() {
        currentTargetView.setText(buildTargetText(getString(R.string.useless_apk)));
    }

    @Override
    public final void onScanFinished() {
        // A non-zero total goes from 1 to 2 and starts the fan move. A zero total jumps to 11,
        // stopping the fan and running the move-out whose end shows the nothing-to-clean panel.
        if (scannedTotal != 0L) {
            advanceState();
            return;
        }
        if (scannedTotal == 0L) {
            state = 11;
            hideFanAnimation();
            startFanOut();
            return;
        }
    }

    // Moves to the next step: 2-3 show the scan result, 4 waits for the start button, 5-9 clean and show the outcome
    private void advanceState() {
        // Incrementing before the switch means each call handles the step just entered; states 4
        // and 10 have no case, so entering them does no work.
        state++;
        switch (state) {
            default:
                break;

            case 2:
                float startX = fanView.getTranslationX();
                float startY = fanView.getTranslationY();
                int offsetX = getResources().getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_horizontal);
                int offsetY = getResources().getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_vertical);
                // Example: with offsets of 100 and 60 px from a start of 0,0, the fan moves to
                // 100,-60 while fading from 1 to fadeAlpha over 1.5 s.
                fanMoveUpAnimator = ObjectAnimator.ofPropertyValuesHolder(fanView, new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("translationX", new float[]{
                                startX, (float) offsetX + startX
                        }), PropertyValuesHolder.ofFloat("translationY", new float[]{
                                startY, startY - (float) offsetY
                        }), PropertyValuesHolder.ofFloat("alpha", new float[]{
                                1.0F, fadeAlpha
                        })
                }).setDuration(1500L);
                fanMoveUpAnimator.addListener(this);
                runOnUiThread(new FanMoveStartTask(this));
                // Captured before startFanOut below, so state 3 restores the offsets from before
                // the move-out.
                savedCounterTranslationY = counterView.getTranslationY();
                savedProgressTranslationY = progressBar.getTranslationY();
                savedTargetTranslationY = currentTargetView.getTranslationY();
                startFanOut();
                return;

            case 3:
                scanningLayout.setVisibility(View.GONE);
                counterView.setTranslationY(savedCounterTranslationY);
                progressBar.setTranslationY(savedProgressTranslationY);
                currentTargetView.setTranslationY(savedTargetTranslationY);
                resultLayout.setVisibility(View.VISIBLE);
                TextView title = titleView;
                // Uses the same number-then-unit split as buildSizeText plus a postfix; only the
                // number gets the larger gray span.
                String[] parts = IconUtils.formatSize(scannedTotal, true).split(" ");
                String prefix = getString(R.string.scaned_garbage_size_prefix);
                int numberLength = parts[0].length();
                SpannableStringBuilder builder = (new SpannableStringBuilder(prefix)).append(parts[0]).append(parts[1]).append(getString(R.string.scaned_garbage_size_postfix));
                Resources res = getResources();
                builder.setSpan(new TextAppearanceSpan("", 0, res.getDimensionPixelSize(R.dimen.memory_clear_result_title_1_digite_size), res.getColorStateList(R.color.gray_100), null), prefix.length(), prefix.length() + numberLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title.setText(builder);
                // Order is cache, residue, apk, deep, as in the category array; sizes and
                // categories are paired by the adapter.
                resultAdapter.sizes = (new long[]{
                        cacheSize, residueSize, uselessApkSize, deepCleanSize
                });
                resultAdapter.notifyDataSetChanged();
                // The list is for display only; making it unfocusable leaves focus on the start
                // button requested below.
                resultListView.setFocusable(false);
                resultListView.setFocusableInTouchMode(false);
                // Clicks count only at state 4 (see onClick), so pressing before the result
                // animation ends does nothing.
                startCleanButton.setOnClickListener(this);
                startCleanButton.requestFocus();
                runOnUiThread(new ScanResultTask(this));
                return;

            case 5:
                // Reverses the state 2 move from the fan's current position: minus the horizontal
                // offset, plus the vertical offset, and alpha from fadeAlpha back to 1.
                float currentX = fanView.getTranslationX();
                float currentY = fanView.getTranslationY();
                int backOffsetX = getResources().getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_horizontal);
                int backOffsetY = getResources().getDimensionPixelOffset(R.dimen.storage_clean_fan_move_offset_vertical);
                fanMoveDownAnimator = ObjectAnimator.ofPropertyValuesHolder(fanView, new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("translationX", new float[]{
                                currentX, currentX - (float) backOffsetX
                        }), PropertyValuesHolder.ofFloat("translationY", new float[]{
                                currentY, (float) backOffsetY + currentY
                        }), PropertyValuesHolder.ofFloat("alpha", new float[]{
                                fadeAlpha, 1.0F
                        })
                }).setDuration(1500L);
                fanMoveDownAnimator.addListener(this);
                runOnUiThread(new FanMoveOutTask(this));
                runOnUiThread(new FanFadeTask(this));
                return;

            case 6:
                resultLayout.setVisibility(View.GONE);
                scanningLayout.setVisibility(View.VISIBLE);
                // From here on, buildTargetText puts the cleaning text before targets instead of
                // the scanning text.
                scanningText = getString(R.string.cleaning);
                runOnUiThread(new CleaningTextTask(this));
                return;

            case 8:
                // The same stop-then-move-out pair as the empty-scan path; the end of the move-out
                // at state 8 advances to 9.
                hideFanAnimation();
                startFanOut();
                return;

            case 9:
                scanningLayout.setVisibility(View.GONE);
                bindDoneButton();
                // The cleaned size is formatted with the flag false, unlike the counters, and
                // placed into the cleaned_garbage format string.
                cleanedCounterView.setText(getString(R.string.cleaned_garbage, new Object[]{
                        IconUtils.formatSize(cleanedTotal, false)
                }));
                availableStorageView.setText(buildAvailableStorageText());
                cleanResultLayout.setVisibility(View.VISIBLE);
                showCleanResult();
                return;

            case 7:
                // Cleaning starts only if the session marks the scan as finished; otherwise no
                // clean task is started from here.
                CleanSession session = CleanSession.getInstance();
                if (session.scanFinished) {
                    session.cleanCache = true;
                    session.cleanResidue = true;
                    session.cleanApk = true;
                    session.cleanDeep = true;
                    if (!session.cleanCache && !session.cleanResidue && !session.cleanApk && !session.cleanDeep) {
                        return;
                    }
                    session.cleanTask = new CleanTask(session, (byte) 0);
                    // Each kind is passed as scanned-and-to-clean, with this activity as the
                    // receiver of the clean callbacks.
                    session.cleanTask.executeOnExecutor(MasterApplication.executor,
                            session.scanCache && session.cleanCache, session.scanResidue && session.cleanResidue,
                            session.scanApk && session.cleanApk, session.scanDeep && session.cleanDeep, this);
                }
                return;
        }
    }

    private CharSequence buildAvailableStorageText() {
        // A negative value from StorageInfo is shown as a fixed unknown message; zero or more is
        // formatted into the available_storage string.
        int availableStorage = StorageInfo.getAvailableStorage();
        if (availableStorage >= 0) {
            return getString(R.string.available_storage, new Object[]{
                    Integer.valueOf(availableStorage)
            });
        } else {
            return getString(R.string.main_tab_garbage_storage_unknow);
        }
    }

    private void showCleanResult() {
        runOnUiThread(new DoneViewTask(this));
    }

    private void startFanOut() {
        runOnUiThread(new StartFanTask(this));
    }

    private void bindDoneButton() {
        doneButton.setOnClickListener(this);
        doneButton.requestFocus();
    }

    private void hideFanAnimation() {
        runOnUiThread(new StopFanTask(this));
    }

    public static void stopFanRotationOf(StorageCleanActivity activity) {
        activity.stopFanRotation();
    }

    private void stopFanRotation() {
        // A repeat count of 0 lets the running turn finish and end instead of cutting the rotation
        // mid-turn; restartFanRotation undoes this.
        fanRotationAnimator.setRepeatCount(0);
    }

    public static void restartFanRotation(StorageCleanActivity activity) {
        // The repeat count must be infinite again before the restart task runs, or the fan would
        // stop after one turn.
        activity.fanRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        activity.runOnUiThread(new RestartFanTask(activity));
    }

    @Override
    public final void onCleanProgress(long size, int type) {
        // Cleaning counts the scanned total down and the cleaned total up. Each type-2 report adds
        // the whole scanned residueSize instead of the reported size; for example, residueSize 50
        // MB and a type-2 report of 0 still add 50 MB.
        scannedTotal -= size;
        if (type == 2) {
            cleanedTotal = residueSize + cleanedTotal;
        } else {
            cleanedTotal = size + cleanedTotal;
        }
        runOnUiThread(new CleanedTotalTask(this));
    }

    @Override
    public final void onCleanTarget(String packageName) {
        currentTargetView.setText(buildTargetText(IconUtils.getAppLabel(getApplicationContext(), packageName)));
    }

    @Override
    public final void onCleanStart() {
        runOnUiThread(new ResultRefreshTask(this));
    }

    @Override
    public final void onCleanFinished() {
        runOnUiThread(new ScanEndUiTask(this));
    }

    @Override
    public final void onAdvanceRequested() {
        // A public way for task objects to move the private advanceState forward.
        advanceState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.bt_start_clean:
                // The state check drops clicks while the result is still animating in or after
                // cleaning has started.
                if (state == 4) {
                    advanceState();
                }
                break;

            case R.id.bt_done:
                finish();
                break;
        }
    }


}
