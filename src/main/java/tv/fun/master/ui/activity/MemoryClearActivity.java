/*
 * Measures running user app processes and shows one of two screens: a finished screen with an
 * animated memory dial, or a clearing screen that lists the processes using the most memory, with
 * a clear button. loadApps runs first in onCreate and fills apps, packageNames and totalSize,
 * which both screens use. On the clearing screen, oldMemPercent records memory use before clearing
 * so that showClearResult can report the freed share against it. The handler holds the
 * autoScroller and itemAnimator runnables, and stopItemAnimation removes both. The rocket, item
 * slide-out and scene fade-out animations are started through the package-private methods below.
 */
package tv.fun.master.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.bean.AppIconInfo;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.ui.view.DialView;
import tv.fun.master.util.AnimatorUtils;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.MemoryUtil;
import tv.fun.master.util.PackageUtils;

public class MemoryClearActivity extends BaseActivity implements AnimatorUpdateListener
{
    ListView listView;

    MemoryClearAdapter appAdapter;
    int clearedCount = 0;
    /**
     * Running processes, sorted by the comparator and cut to at most ten after the totals are
     * taken.
     */
    List apps;
    ImageView rocketView = null;
    /**
     * Package names of every running process found, gathered before the list is cut to ten.
     */
    ArrayList packageNames;
    Handler handler;
    Runnable autoScroller;
    Runnable itemAnimator;
    RelativeLayout clearingView, resultView;
    Button clearButton;
    TextView resultDigitView, resultPercentView;
    Button finishButton;
    /**
     * Sum of sortOrder over all running processes, not just the ten shown; formatted as the size
     * in the title and result text.
     */
    long totalSize;
    /**
     * Memory usage ratio read when the clearing screen is built; it is the baseline for the freed
     * percentage.
     */
    float oldMemPercent;
    private DialView dialView;
    private TextView occupyPercentView;

    /**
     * 显示清理结果
     */
    static void showClearResult(MemoryClearActivity activity)
    {
        activity.resultDigitView = (TextView) activity.findViewById(R.id.clear_result_digit);
        activity.resultPercentView = (TextView) activity.findViewById(R.id.clear_result_percent);
        float usedMem = MemoryUtil.getMemoryUsageRatio(activity.getApplicationContext());
        // Each ratio is scaled to a whole percent before subtracting. For example, 0.62 before and
        // 0.55 after gives 62 - 55 = 7.
        int freedPercent = (int) (activity.oldMemPercent * 100.0F) - (int) (100.0F * usedMem);
        Log.d("MemoryClearActivity", "usedMem" + usedMem + " oldMem:" + activity.oldMemPercent + "deleteUsedMem" + freedPercent);
        // A result of one or less, including a negative change when usage rose, is shown as 1.
        if (freedPercent <= 1)
        {
            freedPercent = 1;
        }
        activity.resultPercentView.setText(activity.getString(R.string.memory_clear_percent, String.valueOf(freedPercent)));
        String text = activity.getString(R.string.memory_clear_free, FormatUtil.formatSize(activity.totalSize, false));
        SpannableString styled = new SpannableString(text);
        // Both spans cover index 6 up to two characters before the end; the title built in
        // onCreate uses the same shape from index 5.
        styled.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_100)), 6, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.memory_clear_result_title_1_digite_size)), 6,
                text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.resultDigitView.setText(styled);
        activity.bindFinishButton();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        this.handler = new Handler();
        this.loadApps();
        // The finished screen is used when no user processes are running, or when CleanSettings
        // reports a manual clear less than one minute ago.
        if (this.apps == null || this.apps.size() == 0
                || System.currentTimeMillis() - CleanSettings.getLastManualClearMemoryTime() < DateUtils.MINUTE_IN_MILLIS)
        {
            this.setContentView(R.layout.memory_clear_finished);
            this.occupyPercentView = (TextView) this.findViewById(R.id.tv_memory_occupy_percent);
            this.bindFinishButton();
            this.dialView = (DialView) this.findViewById(R.id.dv_dial_memory);
            // The dial range comes from the mem_occupy intent extra and defaults to 0; this
            // activity listens to the dial's updates to mirror its percent as text.
            this.dialView.setSweepRange(this.getIntent().getIntExtra("mem_occupy", 0));
            this.dialView.addUpdateListener(this);
            this.dialView.setInterpolator(new AccelerateDecelerateInterpolator());
            this.dialView.startWithDelay();
        }
        else
        {
            this.setContentView(R.layout.memory_clear);
            TextView title = (TextView) this.findViewById(R.id.title);
            this.rocketView = (ImageView) this.findViewById(R.id.rocket);
            this.clearingView = (RelativeLayout) this.findViewById(R.id.firstscene);
            this.resultView = (RelativeLayout) this.findViewById(R.id.secendscene);
            this.clearButton = (Button) this.findViewById(R.id.btn_start_clear);
            this.clearButton.setOnClickListener(new MemoryClearClickListener(this));
            String text = this.getString(R.string.memory_clear, FormatUtil.formatSize(this.totalSize, false));
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.gray_100)), 5, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styled.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.memory_clear_title_digit_size)), 5, text.length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(styled);
            
            this.listView = (ListView) this.findViewById(R.id.listview);
            this.appAdapter = new MemoryClearAdapter(this, this.apps);
            this.listView.setAdapter(this.appAdapter);
            this.listView.setOnScrollListener(new MemoryListScrollListener(this));
            this.listView.setFocusable(false);
            this.listView.setFocusableInTouchMode(false);
            this.autoScroller = new MemoryListAutoScroller(this);
            this.itemAnimator = new ClearItemAnimator(this);
            // Recorded before any clearing starts, so showClearResult can compare its later
            // reading with this one.
            this.oldMemPercent = MemoryUtil.getMemoryUsageRatio(this.getApplicationContext());
        }
    }
    
    /**
     * 加载应用列表
     * 
     */
    private void loadApps()
    {
        this.apps = PackageUtils.getRunningUserAppProcesses();
        this.packageNames = new ArrayList<String>();
        this.totalSize = 0;
        // With no process list the totals stay zero and onCreate picks the finished screen.
        if (this.apps == null)
            return;
        for (int i = 0; i < this.apps.size(); i++)
        {
            AppIconInfo info = (AppIconInfo) this.apps.get(i);
            this.totalSize += info.sortOrder;
            this.packageNames.add(info.packageName);
        }
        // Sorting comes after the sums, so totalSize and packageNames cover every process; the cut
        // keeps the first ten in comparator order as a subList view of the sorted list.
        Collections.sort(this.apps, new MemorySizeComparator(this));
        if (this.apps.size() >= 10)
        {
            this.apps = this.apps.subList(0, 10);
        }
    }

    /**
     * 绑定完成按钮.
     */
    final void bindFinishButton()
    {
        this.finishButton = (Button) this.findViewById(R.id.finish);
        this.finishButton.setOnClickListener(new CloseClickListener(this));
    }
    
    /**
     * 滑出消失Item.
     * 
     */
    final void animateItem(View view)
    {
        Animation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(600);
        // The slide ends one screen width to the right, so the item leaves the display while
        // fading; the fade ends after 600 ms and the slide after 1000 ms.
        int screenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Animation translate = new TranslateAnimation(0.0F, screenWidth, 0.0F, 0.0F);
        translate.setDuration(1000);
        // Passing true makes both animations share the set's interpolator; the listener is also
        // given the view.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.addAnimation(translate);
        set.setAnimationListener(new MemoryItemAnimationListener(this, view));
        view.startAnimation(set);
    }
    
    /**
     * 移动Rocket
     * 
     */
    final void startClearing()
    {
        int screenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        final int[] location = new int[2];
        this.rocketView.getLocationOnScreen(location);

        // The translation that centres the rocket horizontally, measured from where it now sits on
        // screen. For example, a 1920 screen and a rocket 200 wide at x 100 gives 960 - 100 - 100
        // = 760; integer division drops the half pixel on odd sizes.
        float targetX = screenWidth / 2 - this.rocketView.getWidth() / 2 - location[0];
        final float startY = this.rocketView.getTranslationY();
        float startX = this.rocketView.getTranslationX();
        // Over one second the rocket rises by the movey dimension, slides to targetX, and its
        // alpha goes from 0.14 to 0.28.
        final Animator rocketAnimator = ObjectAnimator.ofPropertyValuesHolder(this.rocketView, PropertyValuesHolder.ofFloat("translationY", startY,
                startY - this.getResources().getDimensionPixelOffset(R.dimen.memory_clear_rocket_movey)), PropertyValuesHolder.ofFloat(
                "translationX", startX, targetX), PropertyValuesHolder.ofFloat("alpha", 0.14f, 0.28f));
        rocketAnimator.setDuration(1000);
        rocketAnimator.start();
    }
    
    /**
     * 为第一场景播放动画.
     * 
     */
    final void startFinishAnimation()
    {
        // Fades the clearing scene out over 200 ms; what happens next is left to the attached
        // listener.
        final Animator fadeOut = AnimatorUtils.fadeOut(this.clearingView, 200);
        fadeOut.addListener(new MemoryClearAnimatorListener(this));
        fadeOut.start();
    }
    
    /**
     * 停止Item动画.
     */
    final void stopItemAnimation()
    {
        // Drops any pending posts of both runnables from the handler, so no further item
        // animations or auto-scrolls run from it.
        this.handler.removeCallbacks(this.itemAnimator);
        this.handler.removeCallbacks(this.autoScroller);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Only the finished screen registers this listener, and that is also the only path that
        // sets dialView and occupyPercentView.
        this.occupyPercentView.setText(this.dialView.getProgressPercent() + "");
    }
}
