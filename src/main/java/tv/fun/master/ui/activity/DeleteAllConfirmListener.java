/*
 * On the positive button of the delete-all confirmation, deletes the file of every entry in the
 * activity's bigFiles list, then clears that list. It resets the screen to an empty state: the
 * adapter gets the empty list, the title shows a formatted size of 0 and the count tip shows 0.
 * The clean-complete view is then shown without any further check.
 */
package tv.fun.master.ui.activity;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.File;

import tv.fun.master.R;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.scanner.FileEntry;

final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAllPromptListener promptListener;

    DeleteAllConfirmListener(DeleteAllPromptListener promptListener) {
        this.promptListener = promptListener;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            for (FileEntry entry : this.promptListener.activity.bigFiles) {
                new File(entry.getPath()).delete();
            }
            // The list is cleared whatever each delete returned; the single-file path instead
            // rechecks each path's existence.
            this.promptListener.activity.bigFiles.clear();
            BigFileAdapter bigFileAdapter = (BigFileAdapter) this.promptListener.activity.listView.getAdapter();
            bigFileAdapter.setFiles(this.promptListener.activity.bigFiles);
            bigFileAdapter.notifyDataSetChanged();
            this.promptListener.activity.titleView.setText(this.promptListener.resources.getString(R.string.btn_bigfile_title, new Object[]{FormatUtil.formatSize(0, true)}));
            SpannableString spannableString = new SpannableString(this.promptListener.resources.getString(R.string.tips_bigfile_num, new Object[]{Integer.valueOf(0)}));
            // As in the single delete, the colour runs from index 2 to five characters before the
            // end, so the tips_bigfile_num text must be at least seven characters long or setSpan
            // gets an end before its start.
            spannableString.setSpan(new ForegroundColorSpan(this.promptListener.resources.getColor(R.color.basic_blue_focus_40)), 2, spannableString.length() - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.promptListener.activity.bigfileCountView.setText(spannableString);
            CleanBigfileActivity.showCleanComplete(this.promptListener.activity);
        }
    }
}
