package tv.fun.master.ui.activity;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.scanner.FileEntry;

/**
 * On confirmation, deletes every listed file and resets the counters to zero without checking what
 * was actually removed.
 */
final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAllPromptListener parent;

    DeleteAllConfirmListener(DeleteAllPromptListener deleteAllPromptListener) {
        this.parent = deleteAllPromptListener;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE
        if (i == -1) {
            for (FileEntry path : (List<FileEntry>) this.parent.activity.bigFiles) {
                // Failed deletes are ignored; the list is cleared regardless, so undeleted files
                // vanish from the view.
                new File(path.getPath()).delete();
            }
            this.parent.activity.bigFiles.clear();
            BigFileAdapter bigFileAdapter = (BigFileAdapter) this.parent.activity.listView.getAdapter();
            bigFileAdapter.setFiles(this.parent.activity.bigFiles);
            bigFileAdapter.notifyDataSetChanged();
            // The size is hard-coded to zero rather than recomputed from disk.
            this.parent.activity.titleView.setText(this.parent.resources.getString(R.string.btn_bigfile_title, new Object[]{FormatUtil.formatSize(0, true)}));
            SpannableString spannableString = new SpannableString(this.parent.resources.getString(R.string.tips_bigfile_num, new Object[]{Integer.valueOf(0)}));
            // Same span bounds as the single-delete path; both depend on the same string layout.
            spannableString.setSpan(new ForegroundColorSpan(this.parent.resources.getColor(R.color.basic_blue_focus_40)), 2, spannableString.length() - 5, 17);
            this.parent.activity.bigfileCountView.setText(spannableString);
            CleanBigfileActivity.showCleanComplete(this.parent.activity);
        }
    }
}
