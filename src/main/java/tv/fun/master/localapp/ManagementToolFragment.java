/*
 * Shows two management tools, update and uninstall, as a horizontal list whose labels come from
 * string resources. onCreateView inflates the layout, binds a ToolListAdapter that holds the
 * fragment, attaches a click listener and registers a receiver on the local broadcast manager for
 * sync-success, app-installed and app-uninstalled actions. onDestroyView unregisters that
 * receiver, pairing with each view creation.
 */
package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.widget.HorizontalListView;
import tv.fun.master.widget.HorizontalListViewWithFocus;

import unnamed.Logger;
import unnamed.ToolItemClickListener;
import unnamed.ToolListAdapter;

public class ManagementToolFragment extends Fragment {
    ToolListAdapter adapter;
    /**
     * -1 means no upward focus target; any other id becomes the list's next-focus-up, but only if
     * it is set before onCreateView runs.
     */
    private int focusUpId = -1;
    private BroadcastReceiver receiver;

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("oncreateView in tool fragment");
        View rootView = inflater.inflate(R.layout.management_tool_fragment, container, false);
        HorizontalListViewWithFocus listViewWithFocus = (HorizontalListViewWithFocus) rootView.findViewById(R.id.manager_tool_listview);
        HorizontalListView listView = listViewWithFocus.getListView();
        if (this.focusUpId != -1) {
            listView.setNextFocusUpId(this.focusUpId);
        }
        // Array order gives row order: the update tool first, then the uninstall tool.
        String[] toolNames = {getResources().getString(R.string.app_manager_tool_update), getResources().getString(R.string.app_manager_tool_uninstall)};
        this.adapter = new ToolListAdapter(this, toolNames, MasterApplication.getAppContext());
        listView.bindAdapter(this.adapter);
        listView.setOnItemClickListener(new ToolItemClickListener(this));
        // A new receiver is built on every view creation, so the unregister in onDestroyView must
        // run each time the view is torn down to avoid duplicate registrations.
        this.receiver = new ToolListRefreshReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("appstore.manager.sync.success");
        intentFilter.addAction("local.app.installed");
        intentFilter.addAction("local.app.uninstalled");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.receiver, intentFilter);
        return rootView;
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.receiver);
        super.onDestroyView();
    }
}
