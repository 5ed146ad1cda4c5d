/*
 * List adapter for the self-start management screen. It reads the activity's appList of package
 * names for the row count and items, and looks each package up in the activity's stateMap to fill
 * the row's icon, name and start-state texts. A row is inflated once and its child views are
 * cached in a holder stored as the view's tag, so a recycled row reuses that holder. The row
 * position is also stored under a second tag key, so a view can be mapped back to its index.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.bean.LaunchInfo;

final class SelfStartAdapter extends BaseAdapter {
    final SelfStartManageActivity activity;
    private Context context;
    /**
     * Holder of the most recently bound row; each getView call overwrites it, so it only describes
     * the last row returned.
     */
    private SelfStartViewHolder holder;

    public SelfStartAdapter(SelfStartManageActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final int getCount() { return this.activity.appList.size(); }

    @Override
    public final Object getItem(int position) { return this.activity.appList.get(position); }

    @Override
    public final long getItemId(int position) { return position; }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String packageName = (String)this.activity.appList.get(position);
        if (convertView != null) {
            this.holder = (SelfStartViewHolder)convertView.getTag();
        } else {
            convertView = View.inflate(this.context, R.layout.self_start_item, null);
            this.holder = new SelfStartViewHolder();
            this.holder.appImage = (ImageView)convertView.findViewById(R.id.appImage);
            this.holder.appName = (TextView)convertView.findViewById(R.id.appName);
            this.holder.startState = (TextView)convertView.findViewById(R.id.appStartState);
            this.holder.switchButton = (Button)convertView.findViewById(R.id.switchButton);
            this.holder.focusImage = (ImageView)convertView.findViewById(R.id.focusImage);
            this.holder.uninstallButton = (Button)convertView.findViewById(R.id.uninstallBtn);

        }

        // stateMap maps a package name to a list of LaunchInfo. Only the first entry supplies the
        // name and icon, so every package in appList needs a non-empty list here.
        List launchInfos = (List)this.activity.stateMap.get(packageName);
        this.holder.appName.setText(((LaunchInfo)launchInfos.get(0)).name);
        this.holder.appImage.setImageDrawable(((LaunchInfo)launchInfos.get(0)).icon);
        // An enabled row shows the boot-start state with a forbid button, and a disabled row shows
        // the forbidden state with a recovery button; the handler sets the same text pairs after a
        // toggle.
        if (SelfStartManageActivity.isSelfStartEnabled(this.activity, packageName)) {
            this.holder.startState.setText(R.string.boot_start);
            this.holder.switchButton.setText(R.string.forbid);
        } else {
            this.holder.startState.setText(R.string.forbided);
            this.holder.switchButton.setText(R.string.recovery);
        }

        // The switch button is always drawn unfocused at bind time; focus colouring comes from the
        // selection and focus listeners.
        SelfStartManageActivity.applyButtonColor(this.activity, this.holder.switchButton, false);

        convertView.setTag(this.holder);
        // The position is stored under the layout id as key, which keeps it apart from the holder
        // tag. It is set on every bind because a recycled view may now show a different row.
        convertView.setTag(R.layout.self_start_item, Integer.valueOf(position));
        return convertView;
    }
}
