package tv.fun.master.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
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

    protected final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_one_key_clear_result);
        Resources localResources = getResources();
        Intent localIntent = getIntent();
        int imageIconSize = localResources.getDimensionPixelOffset(R.dimen.one_key_clear_result_info_icon_size);
        TextView localTextView1 = (TextView) findViewById(R.id.memoryClearTitle);
        localTextView1.setCompoundDrawables(IconUtils.getIconDrawable(localResources, imageIconSize, R.drawable.device_icon_memory), null, null, null);
        ((TextView) findViewById(R.id.memoryClearValue)).setText(IconUtils.formatSize(localIntent.getLongExtra("memoryClearSize", 0L), false));
        TextView localTextView2 = (TextView) findViewById(R.id.storageClearTitle);
        localTextView2.setCompoundDrawables(IconUtils.getIconDrawable(localResources, imageIconSize, R.drawable.clear_icon_cache_clear_normal), null, null, null);
        ((TextView) findViewById(R.id.storageClearValue)).setText(IconUtils.formatSize(localIntent.getLongExtra("storageClearSize", 0L), false));
        TextView localTextView3 = (TextView) findViewById(R.id.otherTitle);
        localTextView3.setCompoundDrawables(IconUtils.getIconDrawable(localResources, imageIconSize, R.drawable.one_key_clear_hand_icon), null, null, null);
        Button localButton = (Button) findViewById(R.id.otherButton);
        TextView localTextView4 = (TextView) findViewById(R.id.oneKeyClearTitle);
        SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder();
        TextAppearanceSpan localTextAppearanceSpan = new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style);
        localSpannableStringBuilder.append(String.valueOf(MasterApplication.getInstance().score.get()));
        localSpannableStringBuilder.append('分').append(' ');
        // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE and covers the score plus the '分' and space just
        // added.
        localSpannableStringBuilder.setSpan(localTextAppearanceSpan, 0, localSpannableStringBuilder.length(), 17);
        // A missing extra defaults to type 1, the storage result.
        int type = localIntent.getIntExtra("result_type", 0x1);
        switch (type) {
            default:
                break;
            case 1:
                localTextView3.setText(R.string.one_key_clear_result_other_title_uninstall_app);
                localButton.setText(R.string.one_key_clear_result_other_button_uninstall);
                localSpannableStringBuilder.append(localResources.getString(R.string.one_key_clear_result_title_storage));
                break;
            case 2:
                localTextView3.setText(R.string.one_key_clear_result_other_title_self_start);
                localButton.setText(R.string.one_key_clear_result_other_button_forbid);
                localSpannableStringBuilder.append(localResources.getString(R.string.one_key_clear_result_title_memory));
                break;

        }

        int i = localSpannableStringBuilder.length();
        // Styles the last three characters, so the title strings must end with the part meant to
        // be highlighted; with an unknown type it restyles the score suffix.
        localSpannableStringBuilder.setSpan(new TextAppearanceSpan(this, R.style.one_key_clear_result_title_style), i - 3, i, 17);
        localTextView4.setText(localSpannableStringBuilder);
        this.resultType = type;
        localButton.setOnClickListener(this);
    }

    public final void onClick(View paramView) {
        switch (this.resultType) {
            default:
                return;
            case 1:
                // The uninstall screen opens only when the holder already has the local app list;
                // otherwise the click does nothing.
                if (OneKeyClearHolder.INSTANCE.localApps != null)
                    startActivity(new Intent(this, LocalAppsUninstallActivity.class));
                return;
            case 2:
                startActivity(new Intent(this, SelfStartManageActivity.class));
                return;
        }
    }
}
