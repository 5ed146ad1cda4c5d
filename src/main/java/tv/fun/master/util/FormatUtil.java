/*
 * String helpers: an empty check, a size formatter with binary units, a non-overlapping substring
 * counter, and a hex encoder that writes into any Appendable.
 */
package tv.fun.master.util;

import java.text.DecimalFormat;
import java.util.Formatter;

public final class FormatUtil {

	public static boolean isEmpty(CharSequence str)
	{
		return (str == null || str.length() == 0);
	}

	public static String formatSize(long size, boolean withUnit)
	{
		String sizeStr = null;
		String unit = "B";
		double sizeDbl = 0;
		// Each unit applies only strictly above its threshold. So 1024 bytes prints as 1024B,
		// while 1536 bytes prints as 1.5KB, or as 1.5 KB when withUnit is true.
		if (size >  1024L * 1024 * 1024 * 1024)
		{
			sizeDbl = MathUtils.divideToDouble(size, 1024L * 1024 * 1024 * 1024);
			unit = "TB";
		}
		else if (size >  1024 * 1024 * 1024)
		{
			sizeDbl = MathUtils.divideToDouble(size, 1024 * 1024 * 1024);
			unit = "GB";
		}
		else if (size > 1024 * 1024)
		{
			sizeDbl = MathUtils.divideToDouble(size, 1024 * 1024);
			unit = "MB";
		}
		else if (size > 1024)
		{
			sizeDbl = MathUtils.divideToDouble(size, 1024);
			unit = "KB";
		}
		else if (size >= 0)
		{
			sizeStr = String.valueOf(size);
			unit = "B";
		}
		if (sizeStr == null)
		{
			// The pattern gives at most one decimal digit and drops a trailing zero. For example,
			// 2.0 prints as 2 and 1.25 rounds half-even to 1.2.
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			sizeStr = decimalFormat.format(sizeDbl);
		}
		return withUnit ? sizeStr + " " + unit : sizeStr + unit;
	}

	public static int countOccurrences(String str, String mark)
	{
		int count = 0;
		// Searching resumes after each match, so matches do not overlap. For example, "aaaa" with
		// mark "aa" gives 2.
		while (str.indexOf(mark) != -1)
		{
			count++;
			str = str.substring(str.indexOf(mark) + mark.length());
		}

		return count;
	}

	public static Appendable toHex(final Appendable appendable, final byte[] bytes, int start, int end)
	{
		Formatter fmt = new Formatter(appendable);
		for (int i = start; i < end; i++)
		{
			// Each byte becomes two lowercase hex digits, covering index start inclusive through end
			// exclusive.
			fmt.format("%02x", bytes[i]);
		}
		return appendable;
	}
}
