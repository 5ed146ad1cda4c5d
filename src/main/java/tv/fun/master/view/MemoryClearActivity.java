/*
 * Runs the memory cleanup screen. onCreate collects the running processes, adds up their memory,
 * and keeps the ten largest for the list. When there is something to clear and no manual clear
 * happened in the last minute, it shows the first scene. That scene has the start button, a title
 * showing the total size, and the process list. The helper listeners and runnables each receive
 * this activity and work through its public fields. Otherwise it shows the finished layout with
 * only a finish button. updateResultView fills the result texts from the same totalSize.
 */
package tv.fun.master.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

import unnamed.AppListAdapter;
import unnamed.FinishClearRunnable;
import unnamed.FinishListener;
import unnamed.IconUtils;
import unnamed.ListScrollListener;
import unnamed.MemoryInfoUtils;
import unnamed.ProcessInfo;
import unnamed.ProcessMemoryComparator;
import unnamed.ScrollDoneRunnable;
import unnamed.StartClearListener;

public class MemoryClearActivity extends Activity
{
    public ListView listView;
    /**
     * Holds ProcessInfo entries sorted by ProcessMemoryComparator, at most ten after
     * loadProcesses.
     */
    public List appList;
    private AppListAdapter appAdapter;
    /**
     * The sum of memorySize over all running processes, counted before the list is cut to ten. It
     * is shown both in the start title and in the result.
     */
    private long totalSize;
    /**
     * Collects package names from every running process, not only the ten kept in appList.
     */
    private ArrayList packageNames;
    public Runnable onFinishClear;
    public Runnable onScrollDone;
    public RelativeLayout firstScene;
    public RelativeLayout secondScene;
    private Button startButton;
    public Button finishButton;
    public Handler handler = new Handler();
    public int state = 0;
    public ImageView rocketView = null;
    private TextView clearResultDigit;
    private TextView clearResultPercent;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        loadProcesses();
        // Clearing is offered only when there are processes and the last manual clear is over a minute ago
        boolean canClear = false;
        if (this.appList != null && this.appList.size() != 0)
        {
            SharedPreferences prefs = MasterApplication.getInstance().getSharedPreferences("master", Context.MODE_MULTI_PROCESS);
            // A missing timestamp defaults to 0, so the elapsed-time check passes. More than 60000
            // ms must have passed since the stored time.
            canClear = System.currentTimeMillis() - prefs.getLong("last_manual_clear_memory_time", 0L) > 60000L;
        }
        if (canClear)
        {
            setContentView(R.layout.memory_clear);
            TextView titleView = (TextView)findViewById(R.id.title);
            this.rocketView = ((ImageView)findViewById(R.id.rocket));
            this.firstScene = ((RelativeLayout)findViewById(R.id.firstscene));
            this.secondScene = ((RelativeLayout)findViewById(R.id.secendscene));
            this.startButton = ((Button)findViewById(R.id.btn_start_clear));
            this.startButton.setOnClickListener(new StartClearListener(this));
            String message = getString(R.string.memory_clear, new Object[] { IconUtils.formatSize(this.totalSize, false) });
            SpannableString spannable = new SpannableString(message);
            // The span runs from index 5 to two characters before the end, so it depends on the
            // formatted memory_clear string having that fixed prefix and suffix around the size.
            // It colours the size, and the next line enlarges the same range.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_100)), 5, -2 + message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.memory_clear_title_digit_size)), 5, -2 + message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannable);
            this.listView = ((ListView)findViewById(R.id.listview));
            this.appAdapter = new AppListAdapter(this, this.appList);
            this.listView.setAdapter(this.appAdapter);
            this.listView.setOnScrollListener(new ListScrollListener(this));
            // Turning off both focus modes keeps key focus off the list.
            this.listView.setFocusable(false);
            this.listView.setFocusableInTouchMode(false);
            // These runnables are created only on the clearing path. On the finished path they
            // stay null.
            this.onScrollDone = new ScrollDoneRunnable(this);
            this.onFinishClear = new FinishClearRunnable(this);
            return;
        }
        // Reached when no processes were found or the last manual clear was within a minute.
        setContentView(R.layout.memory_clear_finished);
        bindFinishButton();
    }

    private void loadProcesses()
    {
        this.appList = MemoryInfoUtils.getRunningProcesses();
        this.packageNames = new ArrayList();
        this.totalSize = 0L;
        for (int i = 0; i < this.appList.size(); i++)
        {
            ProcessInfo processInfo = (ProcessInfo)this.appList.get(i);
            this.totalSize = (processInfo.memorySize + this.totalSize);
            this.packageNames.add(processInfo.packageName);
        }
        Collections.sort(this.appList, new ProcessMemoryComparator(this));
        // subList is a view backed by the sorted full list, so appList now shows only its first
        // ten entries.
        if (this.appList.size() >= 10)
            this.appList = this.appList.subList(0, 10);
    }

    private void bindFinishButton()
    {
        this.finishButton = ((Button)findViewById(R.id.finish));
        this.finishButton.setOnClickListener(new FinishListener(this));
    }

    public static void updateResultView(MemoryClearActivity activity)
    {

        // The views are looked up at call time, so this must run only after a layout containing
        // clear_result_digit, clear_result_percent and finish has been shown.
        activity.clearResultDigit = ((TextView)activity.findViewById(R.id.clear_result_digit));
        activity.clearResultPercent = ((TextView)activity.findViewById(R.id.clear_result_percent));
        activity.bindFinishButton();
        // The ratio is scaled to a percentage and truncated, not rounded. For example, 0.456 is
        // shown as "45".
        float f = MemoryInfoUtils.getMemoryRatio(activity.getApplicationContext());
        activity.clearResultPercent.setText(activity.getString(R.string.memory_clear_percent, new Object[] { String.valueOf((int)(100.0F * f)) }));
        String message = activity.getString(R.string.memory_clear_free, new Object[] { IconUtils.formatSize(activity.totalSize, false) });
        SpannableString spannable = new SpannableString(message);
        // Same technique as the start title, but the range begins at index 6 to fit the
        // memory_clear_free string's prefix.
        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_100)), 6, -2 + message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.memory_clear_result_title_1_digite_size)), 6, -2 + message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.clearResultDigit.setText(spannable);
    }
}
