/*
 * A card layout holding a OneKeyOptView with title, status and result texts, and drawing a focus
 * frame over its children. The constructor sets up the rounded background and reads the frame
 * drawable from the styled attribute. bind must run after the children exist and before
 * setResultVisible or any getter; until then, those see null views.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.StyleableAttributes;
import tv.fun.master.a.RoundRectDrawable;

public class MainItemView extends LinearLayout {

	private final FocusDrawer focusDrawer;
	private OneKeyOptView optView;
	private TextView resultText;
	private TextView resultScore;
	private TextView titleView;
	private TextView statusView;

	public MainItemView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		final TypedArray array = context.obtainStyledAttributes(attributeSet, StyleableAttributes.FocusView);
		// The focus drawable must be set, because FocusDrawer dereferences it immediately.
		this.focusDrawer = new FocusDrawer(array.getDrawable(StyleableAttributes.FocusView_focusDrawable));
		// The drawable is read before recycle, because the array cannot be used after it is
		// recycled.
		array.recycle();
		Resources res = context.getResources();
		RoundRectDrawable background = new RoundRectDrawable(res, R.drawable.bg_card_main);
		background.setRadius(res.getDimension(R.dimen.dimen_4));
		setBackgroundDrawable(background);
	}

	/**
	 * Finds the children by id and hands the listener to the dial. The title is set to the
	 * scanning text and the status to the given content.
	 */
	public final void bind(final String content, final ClearAnimationListener listener) {
		this.optView = (OneKeyOptView) findViewById(R.id.home_circle);
		this.optView.setClearAnimationListener(listener);
		this.resultText = (TextView) findViewById(R.id.tv_result_text);
		this.resultScore = (TextView) findViewById(R.id.tv_result_score);
		this.titleView = (TextView) findViewById(R.id.home_item_title);
		this.titleView.setText(R.string.main_tab_onekeyopt_scanning);
		this.statusView = (TextView) findViewById(R.id.home_item_status);
		this.statusView.setText(content);
	}

	public final void setResultVisible(final boolean visible) {
		// INVISIBLE, so the result views keep their layout space while hidden.
		final int visibility = visible ? VISIBLE : INVISIBLE;
		this.resultScore.setVisibility(visibility);
		this.resultText.setVisibility(visibility);
	}

	public OneKeyOptView getOptView() {
		return this.optView;
	}

	public TextView getTitleView() {
		return this.titleView;
	}

	public TextView getStatusView() {
		return this.statusView;
	}

	/**
	 * The frame is drawn after the children so that it lies over them.
	 */
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		this.focusDrawer.draw(canvas, this);
	}
}
