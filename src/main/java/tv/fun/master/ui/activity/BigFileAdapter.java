/*
 * Backs a list of large files found by the scanner: getView binds each FileEntry to a recycled row
 * that shows a type icon chosen from the file's suffix, its name, its path and its formatted size.
 * As the list's selection listener, it lowers every visible row's delete icon to 0.6 alpha, raises
 * the newly selected row's icon to 0.9 and remembers that row in selectedHolder. updateSelection
 * later restyles only that remembered row when the list gains or loses focus, so it has no effect
 * until onItemSelected has run while the list had focus. context must be set before the first row
 * is inflated; files may stay null, which shows an empty list.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.scanner.DefaultSuffix;
import tv.fun.master.scanner.FileEntry;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.FormatUtil;

final class BigFileAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    /**
     * Used to inflate rows and to read resources; it is assigned directly by the owning code, as
     * there is no setter.
     */
    Context context;
    /**
     * Raw list of FileEntry objects; null counts as empty, because getCount returns 0 for it.
     */
    List files;
    /**
     * Holder of the row last selected while the list had focus; it stays null until then, and
     * updateSelection does nothing while it is null.
     */
    private BigFileViewHolder selectedHolder;

    @Override
    public final Object getItem(int position) {
        return getFileEntry(position);
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the list view only
     * shows the new entries after the caller refreshes it.
     */
    public final void setFiles(List list) {
        this.files = list;
    }

    @Override
    public final int getCount() {
        return this.files != null ? this.files.size() : 0;
    }

    /**
     * Casts the element to FileEntry; null comes back only when no list is set, while an index
     * outside a set list throws instead.
     */
    public final FileEntry getFileEntry(int position) {
        return this.files != null ? (FileEntry) this.files.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        FileEntry fileEntry = getFileEntry(position);
        if (fileEntry == null) {
            return null;
        }
        BigFileViewHolder bigFileViewHolder;
        // A fresh row stores its holder as the tag and recycled rows read it back, so the
        // findViewById lookups run once per row view.
        if (view == null) {
            view = View.inflate(this.context, R.layout.activity_bigfile_list_item, null);
            bigFileViewHolder = new BigFileViewHolder();
            bigFileViewHolder.iconView = (ImageView) view.findViewById(R.id.fileIconView);
            bigFileViewHolder.nameView = (TextView) view.findViewById(R.id.fileNameView);
            bigFileViewHolder.summaryView = (TextView) view.findViewById(R.id.fileSummaryView);
            bigFileViewHolder.sizeView = (TextView) view.findViewById(R.id.fileOccupySpaceView);
            bigFileViewHolder.deleteIconView = (ImageView) view.findViewById(R.id.deleteIconView);
            // 0.6 is the resting alpha; onItemSelected raises the selected row to 0.9 and treats
            // anything above 0.7 as highlighted.
            bigFileViewHolder.deleteIconView.setAlpha(0.6f);
            view.setTag(bigFileViewHolder);
        } else {
            bigFileViewHolder = (BigFileViewHolder) view.getTag();
        }
        // The icon is picked by testing the suffix against the suffix lists in a fixed order
        // (installable, audio, compressed, image, video, documentation) and stopping at the first
        // case-insensitive match; an empty suffix or no match keeps ic_unknown, and a suffix
        // listed under both audio and video would get ic_audio.
        String archiveSuffix = FileUtils.getArchiveSuffix(fileEntry.getName());
        int iconRes = R.drawable.ic_unknown;
        if (!TextUtils.isEmpty(archiveSuffix)) {
            for (String suffix : DefaultSuffix.INSTALLABLE) {
                if (suffix.equalsIgnoreCase(archiveSuffix)) {
                    iconRes = R.drawable.ic_apk;
                    break;
                }
            }
            // Each later list is checked only while iconRes is still ic_unknown, which is what
            // makes the first match win.
            if (iconRes == R.drawable.ic_unknown) {
                for (String suffix : DefaultSuffix.AUDIO) {
                    if (suffix.equalsIgnoreCase(archiveSuffix)) {
                        iconRes = R.drawable.ic_audio;
                        break;
                    }
                }
                if (iconRes == R.drawable.ic_unknown) {
                    for (String suffix : DefaultSuffix.COMPRESS) {
                        if (suffix.equalsIgnoreCase(archiveSuffix)) {
                            iconRes = R.drawable.ic_compress;
                            break;
                        }
                    }
                    if (iconRes == R.drawable.ic_unknown) {
                        for (String suffix : DefaultSuffix.IMAGE) {
                            if (suffix.equalsIgnoreCase(archiveSuffix)) {
                                iconRes = R.drawable.ic_image;
                                break;
                            }
                        }
                        if (iconRes == R.drawable.ic_unknown) {
                            for (String suffix : DefaultSuffix.VIDEO) {
                                if (suffix.equalsIgnoreCase(archiveSuffix)) {
                                    iconRes = R.drawable.ic_video;
                                    break;
                                }
                            }
                            if (iconRes == R.drawable.ic_unknown) {
                                for (String suffix : DefaultSuffix.DOCUMENTATION) {
                                    if (suffix.equalsIgnoreCase(archiveSuffix)) {
                                        iconRes = R.drawable.ic_txt;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        bigFileViewHolder.iconView.setImageResource(iconRes);
        bigFileViewHolder.nameView.setText(fileEntry.getName());
        bigFileViewHolder.summaryView.setText(fileEntry.getPath());
        bigFileViewHolder.sizeView.setText(FormatUtil.formatSize(fileEntry.getSize(), true));
        return view;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Reacts only while the list holds focus, so selection changes made without focus leave
        // the icons and selectedHolder alone; every visible child is expected to carry the
        // BigFileViewHolder tag set in getView.
        if (adapterView.hasFocus()) {
            int childCount = adapterView.getChildCount();
            for (int index = 0; index < childCount; index++) {
                ImageView imageView = ((BigFileViewHolder) adapterView.getChildAt(index).getTag()).deleteIconView;
                // Children above 0.7 are the previously highlighted ones, and only those are reset
                // to the resting 0.6.
                if (imageView.getAlpha() > 0.7f) {
                    imageView.setAlpha(0.6f);
                }
            }
            this.selectedHolder = (BigFileViewHolder) view.getTag();
            this.selectedHolder.deleteIconView.setAlpha(0.9f);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * With focused true, the remembered row gets the highlighted delete icon, the selector
     * background and the focused text colors; with false, it drops back to 0.6 alpha, a
     * transparent background and gray text. The background goes on the size view's parent and is
     * skipped when that view has no parent.
     */
    public final void updateSelection(boolean focused) {
        if (this.selectedHolder != null) {
            int backgroundRes;
            ColorStateList nameColors;
            ColorStateList sizeColors;
            Resources resources = this.context.getResources();
            if (focused) {
                this.selectedHolder.deleteIconView.setAlpha(0.9f);
                backgroundRes = R.drawable.settings_item_bg_selector;
                nameColors = resources.getColorStateList(R.drawable.self_start_appname_color);
                sizeColors = resources.getColorStateList(R.drawable.settings_switch_status_color);
            } else {
                if (this.selectedHolder.deleteIconView.getAlpha() > 0.7f) {
                    this.selectedHolder.deleteIconView.setAlpha(0.6f);
                }
                backgroundRes = R.color.transparent;
                nameColors = resources.getColorStateList(R.color.gray_60);
                sizeColors = resources.getColorStateList(R.color.gray_30);
            }
            this.selectedHolder.nameView.setTextColor(nameColors);
            this.selectedHolder.sizeView.setTextColor(sizeColors);
            if (this.selectedHolder.sizeView.getParent() != null) {
                ((View) this.selectedHolder.sizeView.getParent()).setBackgroundResource(backgroundRes);
            }
        }
    }
}
