package tv.fun.master.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fun.master.R;

/**
 * List adapter for device details; each item must be an Object[] with label, value and a Drawable
 * icon.
 */
final class DeviceInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;

    private DeviceInfoAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    DeviceInfoAdapter(Context context, ArrayList arrayList, byte b) {
        this(context, arrayList);
    }

    public final int getCount() {
        return this.items.size();
    }

    /**
     * getItem and getItemId return placeholders, so callers must not rely on them.
     */
    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when given one and inflates only when none is supplied.
        if (view == null) {
            view = View.inflate(this.context, R.layout.fragment_device_info_item, null);
        }
        // each item is {label, value, icon}
        Object[] objArr = (Object[]) this.items.get(i);
        TextView textView = (TextView) view.findViewById(R.id.info_key);
        textView.setText(objArr[0].toString());
        // The icon is set without bounds, so it must already have them or it will not show.
        textView.setCompoundDrawables((Drawable) objArr[2], null, null, null);
        ((TextView) view.findViewById(R.id.info_value)).setText(objArr[1].toString());
        return view;
    }
}
