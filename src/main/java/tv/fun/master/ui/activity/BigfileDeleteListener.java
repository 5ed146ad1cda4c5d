/*
 * Handles the confirm dialog for deleting one big file. On the positive button it deletes the file
 * at the clicked list position, then walks the activity's bigFiles list, drops every entry whose
 * path no longer exists and sums the sizes of the rest. The new total goes into the title and the
 * remaining count into a partly coloured tip. The adapter is then given the pruned list and
 * refreshed, and an empty list shows the clean-complete view.
 */
package tv.fun.master.ui.activity;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.scanner.FileEntry;

final class BigfileDeleteListener implements DialogInterface.OnClickListener {
    final BigFileItemClickListener itemClickListener;
    /**
     * Index into the adapter's list as it stood when the dialog opened; it must still be valid
     * when the button is pressed.
     */
    final int position;

    BigfileDeleteListener(BigFileItemClickListener itemClickListener, int position) {
        this.itemClickListener = itemClickListener;
        this.position = position;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final BigFileAdapter bigFileAdapter = (BigFileAdapter) this.itemClickListener.activity.listView.getAdapter();
            // Whether delete succeeds is not checked; the existence scan below decides which
            // entries stay listed.
            new File(bigFileAdapter.getFileEntry(this.position).getPath()).delete();
            long totalSize = 0;
            // Missing entries are removed after the loop rather than inside it, because removing
            // during the indexed walk would shift later entries and skip one.
            List missingFiles = new ArrayList();
            for (int index = 0; index < this.itemClickListener.activity.bigFiles.size(); index++) {
                FileEntry fileEntry = this.itemClickListener.activity.bigFiles.get(index);
                if (new File(fileEntry.getPath()).exists()) {
                    // For two remaining files of 100 and 250 bytes, totalSize ends at 350, which
                    // is passed to formatSize for the title.
                    totalSize += fileEntry.getSize();
                } else {
                    missingFiles.add(fileEntry);
                }
            }
            this.itemClickListener.activity.bigFiles.removeAll(missingFiles);
            this.itemClickListener.activity.titleView.setText(this.itemClickListener.activity.getResources().getString(R.string.btn_bigfile_title, new Object[]{FormatUtil.formatSize(totalSize, true)}));
            SpannableString spannableString = new SpannableString(this.itemClickListener.activity.getResources().getString(R.string.tips_bigfile_num, new Object[]{Integer.valueOf(this.itemClickListener.activity.bigFiles.size())}));
            // The color covers from index 2 up to five characters before the end, so the format
            // string's fixed prefix and suffix lengths must match.
            spannableString.setSpan(new ForegroundColorSpan(this.itemClickListener.activity.getResources().getColor(R.color.basic_blue_focus_40)), 2, spannableString.length() - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.itemClickListener.activity.bigfileCountView.setText(spannableString);
            // The adapter receives the activity's own list object, so the list and the activity
            // stay in step.
            bigFileAdapter.setFiles(this.itemClickListener.activity.bigFiles);
            bigFileAdapter.notifyDataSetChanged();
            // Only an empty list ends the screen with the clean-complete view; otherwise the
            // shorter list stays shown.
            if (this.itemClickListener.activity.bigFiles.isEmpty()) {
                CleanBigfileActivity.showCleanComplete(this.itemClickListener.activity);
            }
        }
    }
}
