/*
 * Holds the views of one white-list row and animates the row on focus: gaining focus scales it to
 * 1.08 and losing focus returns it to 1.0, each over 200 ms, and the focus state is passed to
 * ViewUtil.setMarquee for the title. WhiteListAdapter sets the button text, the background and the
 * summary visibility through the public fields.
 */
package tv.fun.master.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.util.ViewUtil;

final class WhiteListViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {
    public final TextView checkButton;
    public final ImageView iconView;
    public final View summaryView;
    public final TextView titleView;

    public WhiteListViewHolder(View view) {
        super(view);
        view.setOnFocusChangeListener(this);
        this.summaryView = view.findViewById(R.id.white_list_summary);
        this.iconView = (ImageView) view.findViewById(R.id.white_list_icon);
        this.titleView = (TextView) view.findViewById(R.id.white_list_title);
        this.checkButton = (TextView) view.findViewById(R.id.white_list_check);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = 1.08f;
        if (!hasFocus) {
            scale = 1.0f;
        }
        ViewUtil.setMarquee(this.titleView, hasFocus);
        view.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
