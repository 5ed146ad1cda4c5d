/*
 * List adapter for the settings screen, built on a fixed array of SettingItem entries. An item's
 * type picks the row form: 0 adds a switch whose checked state is read from CleanSettings by item
 * key, and 1 adds an arrow and may replace the message with the app version or a group text. The
 * widget is inflated only when a row is first made, and two view types keep recycled rows within
 * the same form.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.util.DeviceInfo;
import tv.fun.master.ui.view.SwitchButton;

final class SettingsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SettingItem[] items;

    public SettingsAdapter(SettingItem[] items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() { return this.items.length; }

    @Override
    public final Object getItem(int position) { return this.items[position]; }

    @Override
    public final long getItemId(int position) { return position; }

    /**
     * Matches the two type values 0 and 1, so the list only hands back a convertView built for the
     * same type.
     */
    @Override
    public final int getViewTypeCount() { return 2; }

    @Override
    public final int getItemViewType(int position) { return this.items[position].type; }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SettingsViewHolder holder;
        // A new row gets its widget inflated once into widget_frame; a recycled row keeps the
        // widget it already has.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.preference_item, null);
            holder = new SettingsViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.message = (TextView)convertView.findViewById(R.id.message);
            holder.widgetFrame = (ViewGroup)convertView.findViewById(R.id.widget_frame);
            // If the row layout lacks a widget_frame, no widget is added and holder.widget stays
            // null.
            if (holder.widgetFrame != null) {
                // type 0 shows a switch, type 1 an arrow
                switch (this.items[position].type) {
                    case 0:
                        this.inflater.inflate(R.layout.preference_widget_switch, holder.widgetFrame);
                        // Both widget layouts are searched by the same id, so holder.widget is
                        // found the same way for either type.
                        holder.widget = holder.widgetFrame.findViewById(R.id.tv_switch);
                        break;

                    case 1:
                        this.inflater.inflate(R.layout.preference_widget_arrow, holder.widgetFrame);
                        holder.widget = holder.widgetFrame.findViewById(R.id.tv_switch);
                        break;
                }

            }
            convertView.setTag(holder);
        } else {
            holder = (SettingsViewHolder)convertView.getTag();
        }
        holder.title.setText(this.items[position].title);
        holder.message.setText(this.items[position].message);
        // Title and message are reset on every bind, then the type-specific value is applied,
        // which can override the message of an arrow row.
        switch (this.items[position].type) {
            case 0:
                SwitchButton switchButton = (SwitchButton)holder.widget;
                // A switch row whose key matches none of these four keeps the checked state its
                // recycled widget already had.
                if ("settings_clean_residue".equals(this.items[position].key)) {
                    switchButton.setChecked(CleanSettings.isCleanResidue());
                } else if ("settings_regular_clear".equals(this.items[position].key)) {
                    switchButton.setChecked(CleanSettings.isRegularClear());
                } else if ("settings_show_tips".equals(this.items[position].key)) {
                    switchButton.setChecked(CleanSettings.isShowTips());
                } else if ("clean_installed_apk".equals(this.items[position].key)) {
                    switchButton.setChecked(CleanSettings.isDeleteApkAfterInstall());
                }
                break;

            case 1:
                if ("upgrade_check".equals(this.items[position].key)) {
                    // The version row's message is a string resource with DeviceInfo's version
                    // name inserted.
                    holder.message.setText(this.context.getString(R.string.setting_version, DeviceInfo.getVersionName(this.context)));
                } else if ("about".equals(this.items[position].key)) {
                    holder.message.setText(this.context.getString(R.string.setting_qq_group));
                }
                break;
        }
        return convertView;
    }
}
