/*
 * Shows the outcome of a one-key clear: the memory and storage sizes freed, read from intent
 * extras, and a headline built from the progress score. A follow-up suggestion is then chosen from
 * device state. Too many installed apps or low storage point to uninstalling apps. On a rooted
 * device, nearly full memory or many self-start apps point to the self-start screen. The chosen
 * kind is kept in resultType, and onClick uses it to open the matching screen and close this one.
 */
package tv.fun.master.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.b.AppStartManager;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.util.BitmapScaler;
import tv.fun.master.util.DeviceStateChecker;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.MemoryUtil;

public final class OneKeyClearResultActivity extends BaseActivity implements OnClickListener {
    /**
     * Value 1 sends the other button to the uninstall screen and 2 to the self-start screen;
     * onClick reads it.
     */
    public int resultType;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_one_key_clear_result);
		final Resources resources = this.getResources();
		final Intent intent = this.getIntent();
		// All three title icons are scaled to this one pixel size.
		final int iconSize = resources.getDimensionPixelOffset(R.dimen.one_key_clear_result_info_icon_size);
		
		TextView textView = (TextView) this.findViewById(R.id.memoryClearTitle);
        Drawable icon = BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.device_icon_memory);
        textView.setCompoundDrawables(icon, null, null, null);
		textView = (TextView) this.findViewById(R.id.memoryClearValue);
        // Both sizes come from intent extras and default to 0 when absent.
        textView.setText(FormatUtil.formatSize(intent.getLongExtra("memoryClearSize", 0), false));
		
		textView = (TextView) this.findViewById(R.id.storageClearTitle);
        icon = BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.clear_icon_cache_clear_normal);
        textView.setCompoundDrawables(icon, null, null, null);
		textView = (TextView) this.findViewById(R.id.storageClearValue);
        textView.setText(FormatUtil.formatSize(intent.getLongExtra("storageClearSize", 0), false));
		
		final TextView otherTitle = (TextView) this.findViewById(R.id.otherTitle);
        icon = BitmapScaler.getScaledDrawable(resources, iconSize, R.drawable.one_key_clear_hand_icon);
        otherTitle.setCompoundDrawables(icon, null, null, null);
        
        Button otherButton = (Button) this.findViewById(R.id.otherButton);
        
        textView = (TextView) this.findViewById(R.id.oneKeyClearTitle);
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        final TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style);
        int progressCount = MasterApplication.getInstance().getProgressCount();
        stringBuilder.append(String.valueOf(progressCount));
        stringBuilder.append('分');
        stringBuilder.append(' ');
        // The style covers the score and the two characters appended after it.
        stringBuilder.setSpan(textAppearanceSpan, 0, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 优先显示剩余应用数, 如果应用数超过40, 则直接显示并引导用户卸载
        int installedAppCount = 0;
        final List<AppDetailItem> packageList = InstalledAppsHelper.INSTANCE.getInstalledApps();
        if (packageList != null) {
            installedAppCount = packageList.size();
        }
        int type = 1;
        // The checks run in order and only the first match sets the headline: more than 40
        // installed apps, then low storage, then a rooted device.
        if (installedAppCount > 40) {
            otherTitle.setText(R.string.one_key_clear_result_other_title_uninstall_app);
            otherButton.setText(R.string.one_key_clear_result_other_button_uninstall);
            stringBuilder.append(resources.getString(R.string.one_key_clear_result_title_app, installedAppCount));
            int end = stringBuilder.length();
            int appCountLength = String.valueOf(installedAppCount).length();
            // Styles a run as long as the count's digits that sits just before the last character
            // of the appended text; for example, 52 apps gives a span from end - 3 to end - 1.
            stringBuilder.setSpan(new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style), end - appCountLength - 1, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (DeviceStateChecker.isLowStorage()) {
            otherTitle.setText(R.string.one_key_clear_result_other_title_uninstall_app);
            otherButton.setText(R.string.one_key_clear_result_other_button_uninstall);
            stringBuilder.append(resources.getString(R.string.one_key_clear_result_title_storage));
            int end = stringBuilder.length();
            // Styles the two characters before the last one of the appended storage text.
            stringBuilder.setSpan(new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style), end - 3, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (MemoryUtil.isRooted()) {
            // Type 2 holds only when one of the two inner cases sets a headline; otherwise it
            // falls back to 1, and the other title and button keep their layout text.
            type = 2;
            final int count = AppStartManager.INSTANCE.getSelfStartCount();
            if (DeviceStateChecker.isMemoryNearlyFull(MasterApplication.getInstance())) {
                otherTitle.setText(R.string.one_key_clear_result_other_title_self_start);
                otherButton.setText(R.string.one_key_clear_result_other_button_forbid);
                stringBuilder.append(resources.getString(R.string.one_key_clear_result_title_memory));
                int end = stringBuilder.length();
                stringBuilder.setSpan(new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style), end - 3, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (count > 40) {
                otherTitle.setText(R.string.one_key_clear_result_other_title_self_start);
                otherButton.setText(R.string.one_key_clear_result_other_button_forbid);
                stringBuilder.append(resources.getString(R.string.one_key_clear_result_title_self_start, count));
                int end = stringBuilder.length();
                int countLength = String.valueOf(count).length();
                stringBuilder.setSpan(new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style), end - countLength - 1, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                type = 1;
            }
        }
        textView.setText(stringBuilder);
        this.resultType = type;
        otherButton.setOnClickListener(this);
	}

    @Override
    public final void onClick(View v) {
        Intent intent;
        switch (this.resultType) {
        case 1:
            // With no installed-app list the click does nothing and the screen stays open.
            if (InstalledAppsHelper.INSTANCE.getInstalledApps() != null) {
                intent = new Intent(this, LocalAppsUninstallActivity.class);
                this.startActivity(intent);
                this.finish();
            }
            break;
        case 2:
            intent = new Intent(this, SelfStartManageActivity.class);
            this.startActivity(intent);
            this.finish();
            break;
        }
    }
}
