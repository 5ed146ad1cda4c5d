/*
 * Shows the result of a one-key clear. The memory and storage sizes come from intent extras, and
 * each gets an icon. The title starts with the application's current score followed by 分. The
 * "result_type" extra picks a follow-up offer and a title ending: 1 offers app uninstalling, and 2
 * offers self-start management. onCreate stores that type, and onClick uses it to open the
 * matching screen.
 */
package tv.fun.master.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.fun.master.BaseActivity;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.localapp.LocalAppsUninstallActivity;

import unnamed.IconUtils;
import unnamed.OneKeyClearHolder;

public final class OneKeyClearResultActivity extends BaseActivity implements View.OnClickListener {
    private int resultType;

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_clear_result);
        Resources resources = getResources();
        Intent intent = getIntent();
        // One icon size is used for all three title icons.
        int imageIconSize = resources.getDimensionPixelOffset(R.dimen.one_key_clear_result_info_icon_size);
        TextView memoryTitle = (TextView) findViewById(R.id.memoryClearTitle);
        // The size extras default to 0 when missing, so the formatted size of 0 is shown.
        memoryTitle.setCompoundDrawables(IconUtils.getIconDrawable(resources, imageIconSize, R.drawable.device_icon_memory), null, null, null);
        ((TextView) findViewById(R.id.memoryClearValue)).setText(IconUtils.formatSize(intent.getLongExtra("memoryClearSize", 0L), false));
        TextView storageTitle = (TextView) findViewById(R.id.storageClearTitle);
        storageTitle.setCompoundDrawables(IconUtils.getIconDrawable(resources, imageIconSize, R.drawable.clear_icon_cache_clear_normal), null, null, null);
        ((TextView) findViewById(R.id.storageClearValue)).setText(IconUtils.formatSize(intent.getLongExtra("storageClearSize", 0L), false));
        TextView otherTitleView = (TextView) findViewById(R.id.otherTitle);
        otherTitleView.setCompoundDrawables(IconUtils.getIconDrawable(resources, imageIconSize, R.drawable.one_key_clear_hand_icon), null, null, null);
        Button otherButton = (Button) findViewById(R.id.otherButton);
        TextView titleView = (TextView) findViewById(R.id.oneKeyClearTitle);
        SpannableStringBuilder title = new SpannableStringBuilder();
        TextAppearanceSpan scoreSpan = new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style);
        title.append(String.valueOf(MasterApplication.getInstance().score.get()));
        title.append('分').append(' ');
        // Covers the score plus the '分' and space just added.
        title.setSpan(scoreSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A missing extra defaults to 1, which selects the uninstall offer.
        int type = intent.getIntExtra("result_type", 0x1);
        switch (type) {
            // Any other type leaves the other title and button with their layout text, and the
            // title holds only the score part.
            default:
                break;
            case 1:
                otherTitleView.setText(R.string.one_key_clear_result_other_title_uninstall_app);
                otherButton.setText(R.string.one_key_clear_result_other_button_uninstall);
                title.append(resources.getString(R.string.one_key_clear_result_title_storage));
                break;
            case 2:
                otherTitleView.setText(R.string.one_key_clear_result_other_title_self_start);
                otherButton.setText(R.string.one_key_clear_result_other_button_forbid);
                title.append(resources.getString(R.string.one_key_clear_result_title_memory));
                break;

        }

        int length = title.length();
        // Styles the last three characters. With type 1 or 2 these come from the appended string
        // resource. Otherwise they fall within the score part; for example, "85分 " has length 4,
        // so 1..4 covers "5分 ". The score is always at least one character, so length - 3 is never
        // negative.
        title.setSpan(new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style), length - 3, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(title);
        // Stored so that onClick opens the screen matching the offer shown.
        this.resultType = type;
        otherButton.setOnClickListener(this);
    }

    public final void onClick(View view) {
        switch (this.resultType) {
            // For types other than 1 and 2 the button does nothing.
            default:
                return;
            case 1:
                // The uninstall screen opens only after OneKeyClearHolder has local apps loaded.
                // Until then the click is ignored.
                if (OneKeyClearHolder.INSTANCE.localApps != null)
                    startActivity(new Intent(this, LocalAppsUninstallActivity.class));
                return;
            case 2:
                startActivity(new Intent(this, SelfStartManageActivity.class));
                return;
        }
    }
}
