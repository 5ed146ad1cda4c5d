/*
 * Inflates its own layout and binds an AppListAdapter over AppManager's app list to the embedded
 * horizontal list, with clicks handled by an AppItemClickListener that holds this layout. The data
 * is read once, in the constructor.
 */
package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.widget.HorizontalListView;
import tv.fun.master.widget.HorizontalListViewWithFocus;

import unnamed.AppManager;
import unnamed.AppItemClickListener;
import unnamed.AppListAdapter;

public class MyAppLayout extends LinearLayout {
    AppListAdapter adapter;
    BroadcastReceiver updateReceiver;
    /**
     * Created during field initialization, before the constructor body runs, so it receives this
     * layout before the list view exists.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);
    Context context = null;
    private HorizontalListView listView = null;

    public static HorizontalListView getListView(MyAppLayout myAppLayout) {
        return myAppLayout.listView;
    }

    public MyAppLayout(Context context) {
        // Delegates so that instances built in code and inflated from XML are set up the same way.
        this(context, null);
    }

    public MyAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // attachToRoot is true, so the inflated children are added to this layout and the
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.my_app_layout, this, true);
        this.listView = ((HorizontalListViewWithFocus) findViewById(R.id.my_app_layout_listviewwithfocus)).getListView();
        List data = AppManager.getInstance().getAppList();
        this.adapter = new AppListAdapter(this.context, data, this.listView);
        this.listView.bindAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
    }
}
