/*
 * Lists the large files reported by ScanManager and offers to clean them. onCreate reads the list,
 * adds up their sizes into totalSize, and either inflates the list stub and fills a BigFileAdapter
 * or, when there are no files, inflates the empty stub. showCleanComplete is a static entry point
 * that switches to the empty view, reports totalSize and the current storage usage, and fades that
 * view in. Each stub is inflated at most once and kept in a field; later passes only toggle
 * visibility between the list container and the empty view.
 */
package tv.fun.master.ui.activity;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.scanner.FileEntry;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.FormatUtil;

public final class CleanBigfileActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the scanner's list, which may be null.
     */
    List<FileEntry> bigFiles = new ArrayList(0);
    TextView bigfileCountView;
    Button cleanAllButton;
    View emptyView;
    ListView listView;
    View listContainer;
    TextView titleView;
    /**
     * Sum of the listed file sizes, computed in onCreate and later shown in the completion
     * message.
     */
    long totalSize;

    /**
     * A ViewStub can be inflated only once, so the empty view is inflated on first use and reused
     * from the field after that.
     */
    static void showCleanComplete(CleanBigfileActivity activity) {
        if (activity.emptyView == null) {
            activity.emptyView = ((ViewStub) activity.findViewById(R.id.viewStubBigfileEmpty)).inflate();
        }
        TextView totalInfoView = (TextView) activity.emptyView.findViewById(R.id.clean_total_bigfile_info);
        TextView storageUsageView = (TextView) activity.emptyView.findViewById(R.id.clean_storage_usage);
        ((Button) activity.emptyView.findViewById(R.id.btn_done)).setOnClickListener(new FinishOnClickListener(activity));
        totalInfoView.setText(activity.getResources()
                .getString(R.string.tips_delete_all_complete, FormatUtil.formatSize(activity.totalSize, true)));
        // Truncates the used share to a whole percent; for example, a free ratio of 0.25 gives (1
        // - 0.25) * 100 = 75.
        int usagePercent = (int) ((1.0F - FileUtils.getExternalFreeRatio()) * 100.0F);
        storageUsageView.setText(activity.getResources()
                .getString(R.string.tips_delete_all_storage_usage, Integer.valueOf(usagePercent)));
        activity.emptyView.setVisibility(View.VISIBLE);
        // The fade runs only when the list had been shown; if it never was, the empty view appears
        // without animation.
        if (activity.listContainer != null) {
            activity.listContainer.setVisibility(View.GONE);
            activity.titleView.setVisibility(View.GONE);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(activity.emptyView, "alpha", 0.0f, 1.0f);
            fadeIn.setDuration(800);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            fadeIn.start();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_bigfile);

        bigFiles = ScanManager.INSTANCE.getBigFile();
        titleView = (TextView) findViewById(R.id.title);
        // A null list from the scanner is treated the same as an empty one.
        int filesCount = bigFiles == null ? 0 : bigFiles.size();

        if (filesCount > 0) {
            // listView is null only before the first inflation, so the stub is never inflated
            // twice.
            if (listView == null) {
                listContainer = ((ViewStub) findViewById(R.id.viewStubBigfileList)).inflate();
                listView = (ListView) listContainer.findViewById(R.id.listView);
                bigfileCountView = (TextView) listContainer.findViewById(R.id.bigfileNumber);
                cleanAllButton = (Button) listContainer.findViewById(R.id.btn_clean_all);
            }

            long filesSize = 0;
            // An existing adapter is kept and only given the new list; otherwise one is created
            // below.
            BigFileAdapter listAdapter = (BigFileAdapter) listView.getAdapter();
            // Adds up every file size; for example, files of 300 and 700 bytes give a total of
            // 1000.
            for (int i = 0; i < filesCount; i++) {
                filesSize += bigFiles.get(i).getSize();
            }
            totalSize = filesSize;

            if (listAdapter == null) {
                listAdapter = new BigFileAdapter();
                // The adapter's context is set before it receives the files and is attached to the
                // list.
                listAdapter.context = this;
                listAdapter.setFiles(bigFiles);
                listView.setAdapter(listAdapter);
                // The adapter also acts as the list's item-selected listener.
                listView.setOnItemSelectedListener(listAdapter);

            } else {
                listAdapter.setFiles(bigFiles);
                listAdapter.notifyDataSetChanged();
            }

            listView.setOnItemClickListener(new BigFileItemClickListener(this));
            listView.requestFocus();

            //文件总数
            Resources resources = getResources();
            SpannableString textToDisplay = new SpannableString(getResources().getString(R.string.tips_bigfile_num,
                    Integer.valueOf(bigFiles.size())));
            int blue = getResources().getColor(R.color.basic_blue_focus_40);
            // The span runs from index 2 up to five characters before the end, so for a
            // 10-character text it colours indexes 2 to 4; it marks only the count as long as the
            // string resource keeps two characters before the number and five after it.
            textToDisplay.setSpan(new ForegroundColorSpan(blue), 2,
                    textToDisplay.length() - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bigfileCountView.setText(textToDisplay);
            titleView.setText(resources.getString(R.string.btn_bigfile_title,
                    FormatUtil.formatSize(filesSize, true)));
            // The clean-all button opens a delete-all prompt through a listener that gets this
            // activity and its resources.
            cleanAllButton.setOnClickListener(new DeleteAllPromptListener(this, resources));
            cleanAllButton.setOnFocusChangeListener(new BigfileFocusChangeListener(this));

            // Shows the list and hides an empty view that may remain from an earlier pass.
            listContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

        } else {
            // No files: the same lazy inflation as in showCleanComplete, but without the summary
            // texts.
            if (emptyView == null) {
                emptyView = ((ViewStub) findViewById(R.id.viewStubBigfileEmpty)).inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
            ((Button) emptyView.findViewById(R.id.btn_done)).setOnClickListener(new FinishOnClickListener(this));
            // The fade runs only when the list had been visible before.
            if (listContainer != null) {
                listContainer.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);

                final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(emptyView, "alpha", 0.0f, 1.0f);
                fadeIn.setDuration(800);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.start();

            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
}
