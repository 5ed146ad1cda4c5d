/*
 * List adapter for device info rows. Each element of items is an Object array holding label, value
 * and icon, and getView writes them into a reused or newly inflated row.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fun.master.R;

final class DeviceInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;

    DeviceInfoAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return this.items.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so rows cannot be fetched
     * through them; only getView reads items.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are recycled: a non-null view is reused and its texts are overwritten, so every
            // field must be set on each call.
            view = View.inflate(this.context, R.layout.fragment_device_info_item, null);
        }
        // each item is {label, value, icon}
        Object[] item = (Object[]) this.items.get(position);
        TextView textView = (TextView) view.findViewById(R.id.info_key);
        textView.setText(item[0].toString());
        // The icon goes to the left of the label, and setCompoundDrawables uses the drawable's own
        // bounds, so the icon needs its bounds set before it is stored in the item.
        textView.setCompoundDrawables((Drawable) item[2], null, null, null);
        ((TextView) view.findViewById(R.id.info_value)).setText(item[1].toString());
        return view;
    }
}
