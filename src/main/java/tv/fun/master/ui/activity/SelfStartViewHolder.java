/*
 * Cached child views of one self-start row; the adapter stores it as the row's tag, and the
 * listeners and handler read it.
 */
package tv.fun.master.ui.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class SelfStartViewHolder {
    ImageView appImage;
    TextView appName;
    TextView startState;
    Button switchButton;
    Button uninstallButton;
    ImageView focusImage;
}
