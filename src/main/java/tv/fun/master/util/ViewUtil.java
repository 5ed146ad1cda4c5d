/*
 * Two view helpers: one turns marquee scrolling on or off for a TextView, the other tells whether
 * an activity is destroyed.
 */
package tv.fun.master.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

public final class ViewUtil {

  /**
   * 设置Marquee效果
   * @param textView textview控件
   * @param marquee true设置效果，false去掉效果
   */
  public static void setMarquee(TextView textView, boolean marquee) {
    if (marquee) {
      textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    } else {
      textView.setEllipsize(null);
    }
    // Marquee text scrolls only while the view is selected, so the selected state follows the
    // flag.
    textView.setSelected(marquee);
  }

  /**
   * 判断Activity是否已经销毁，isDestroyed不可用时以isFinishing代替。
   *
   * @param activity Activity 对象
   * @return 是否已经销毁
   */
  @SuppressLint("NewApi")
  public static boolean isActivityDestroyed(Activity activity) {
    try {
      // Throwable is caught because a missing method raises an Error such as NoSuchMethodError,
      // not an Exception.
      return activity.isDestroyed();
    } catch (Throwable tr) {
      return activity.isFinishing();
    }
  }
}
