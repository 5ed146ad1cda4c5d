/*
 * Shows a paged grid of entries whose whitelist state the user toggles with a click. It opens a
 * ResidueDatabase in onCreate and closes it in onDestroy, and loads the data with a
 * WhiteListLoadTask on the shared executor. showWhiteList fills the adapter or shows an empty
 * view, showCount updates the count label, and run, posted to the list, moves focus into it once
 * the data is set.
 */
package tv.fun.master.ui.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.MarginItemDecoration;
import android.support.v7.widget.PageGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Set;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

public class WhiteListActivity extends Activity implements View.OnClickListener, Runnable {


    /**
     * Opened in onCreate and closed in onDestroy; it is open for the whole time the activity
     * exists.
     */
    com.obrilor.db.ResidueDatabase whiteListDb;

    private View emptyView;
    private TextView countText;
    private WhiteListAdapter whiteListAdapter;
    private RecyclerView whiteListView;
    private PageGridLayoutManager gridLayoutManager;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);

        whiteListDb = new com.obrilor.db.ResidueDatabase(this);

        countText = (TextView) findViewById(R.id.white_list_count);

        Resources resources = getResources();
        whiteListView = (RecyclerView) findViewById(R.id.white_list);
        whiteListView.setFocusable(false);
        whiteListView.setFocusableInTouchMode(false);

        whiteListAdapter = new WhiteListAdapter(this, resources);
        gridLayoutManager = new PageGridLayoutManager(
                this,
                3,
                1,
                false,
                resources.getDimensionPixelOffset(R.dimen.dimen_1716)
        );

        whiteListView.setAdapter(whiteListAdapter);
        whiteListView.setHasFixedSize(true);
        whiteListView.setItemAnimator(null);
        whiteListView.addItemDecoration(new MarginItemDecoration(resources, R.dimen.dimen_24));
        whiteListView.setLayoutManager(gridLayoutManager);

        // Runs with a null parameter array.
        new WhiteListLoadTask(this).executeOnExecutor(MasterApplication.executor, null);
    }


    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    protected void onDestroy() {
        super.onDestroy();
        whiteListDb.close();
    }


    public void run() {
        // Run through whiteListView.post, so focus is requested after the new data has been given
        // to the list.
        whiteListView.requestFocus();
    }

    public void onClick(View v) {
        final int pos = whiteListView.getChildAdapterPosition(v);
        if (pos != RecyclerView.NO_POSITION) {
            // Clicks on views no longer bound to an item return NO_POSITION and are ignored.
            whiteListAdapter.toggle(pos);
        }
    }


    final void showCount(int count) {
        // A zero or negative count clears the label instead of showing "0".
        if (count > 0) {
            countText.setText(getString(R.string.white_list_count, count));
        } else {
            countText.setText(null);
        }
    }


    final void showWhiteList(List entries, Set whiteList) {
        int length = 0;
        // A null list is treated like an empty one.
        if (entries != null) length = entries.size();
        if (length > 0) {
            // More than 9 entries page horizontally and 9 or fewer scroll vertically, so 10
            // entries page sideways; the span count stays 3 in both cases.
            gridLayoutManager.setOrientation(length > 9 ? PageGridLayoutManager.HORIZONTAL : PageGridLayoutManager.VERTICAL);
            whiteListAdapter.setData(entries, whiteList);
            whiteListView.post(this);
        } else {
            if (emptyView == null) {
                // Inflated once from its ViewStub and reused on later empty results.
                emptyView = ((ViewStub) findViewById(R.id.white_list_empty)).inflate();
                ((TextView) emptyView.findViewById(R.id.empty_content)).setText(R.string.white_list_empty_package);
            }
            emptyView.setVisibility(View.VISIBLE);
            whiteListView.setVisibility(View.GONE);
        }
    }
}
