/*
 * Orders AppDetailItem objects by size, largest first. Sizes 900 and 300 compare as -1, so 900
 * sorts ahead, and equal sizes return 0.
 */
package tv.fun.master.b;

import java.util.Comparator;

import tv.fun.master.bean.AppDetailItem;

// 按应用大小降序排列
final class AppSizeComparator implements Comparator {

	AppSizeComparator() {
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		int ret = 0;
		AppDetailItem item1 = (AppDetailItem) obj1;
		AppDetailItem item2 = (AppDetailItem) obj2;
		if (item1.size < item2.size) {
			ret = 1;
		} else if (item1.size > item2.size) {
			ret = -1;
		}
		return ret;
	}
}
