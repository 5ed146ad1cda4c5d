/*
 * Views of one settings row kept as the row's tag; widget is the switch or arrow inflated into
 * widgetFrame.
 */
package tv.fun.master.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class SettingsViewHolder {
    public TextView message;
    public View widget;
    public ViewGroup widgetFrame;
    public TextView title;
}
