package tv.fun.master.ui.activity;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.scanner.FileEntry;

/**
 * Confirm-dialog handler that deletes one large file, then rebuilds the list and totals from
 * whatever still exists on disk.
 */
final class BigfileDeleteListener implements DialogInterface.OnClickListener {
    final BigFileItemClickListener holder;
    final int position;

    BigfileDeleteListener(BigFileItemClickListener bigFileItemClickListener, int i) {
        this.holder = bigFileItemClickListener;
        this.position = i;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE
        if (i == -1) {
            final BigFileAdapter bigFileAdapter = (BigFileAdapter) this.holder.activity.listView.getAdapter();
            // The delete result is ignored; the rescan below decides what stays, so a failed
            // delete leaves the entry listed.
            new File(bigFileAdapter.getFileEntry(this.position).getPath()).delete();
            long j = 0;
            List arrayList = new ArrayList();
            // Entries whose files no longer exist are dropped, including ones removed outside this
            // dialog; the total counts only surviving files.
            for (int i2 = 0; i2 < this.holder.activity.bigFiles.size(); i2++) {
                FileEntry fileEntry = (FileEntry) this.holder.activity.bigFiles.get(i2);
                if (new File(fileEntry.getPath()).exists()) {
                    j += fileEntry.getSize();
                } else {
                    arrayList.add(fileEntry);
                }
            }
            // Removal happens after the loop so the list is not changed while being indexed.
            this.holder.activity.bigFiles.removeAll(arrayList);
            this.holder.activity.titleView.setText(this.holder.activity.getResources().getString(R.string.btn_bigfile_title, new Object[]{FormatUtil.formatSize(j, true)}));
            SpannableString spannableString = new SpannableString(this.holder.activity.getResources().getString(R.string.tips_bigfile_num, new Object[]{Integer.valueOf(this.holder.activity.bigFiles.size())}));
            // The color covers from index 2 up to five characters before the end, so the format
            // string's fixed prefix and suffix lengths must match. 17 is SPAN_INCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(new ForegroundColorSpan(this.holder.activity.getResources().getColor(R.color.basic_blue_focus_40)), 2, spannableString.length() - 5, 17);
            this.holder.activity.bigfileCountView.setText(spannableString);
            bigFileAdapter.setFiles(this.holder.activity.bigFiles);
            bigFileAdapter.notifyDataSetChanged();
            // When the last file is gone the activity switches to its empty state.
            if (this.holder.activity.bigFiles.isEmpty()) {
                CleanBigfileActivity.showCleanComplete(this.holder.activity);
            }
        }
    }
}
