/*
 * Gives an array's length, and counts a null array as zero.
 */
package tv.fun.master.util;

public final class ArrayUtil {
	public static int length(final Object[] arr)
	{
		return (arr != null ? arr.length : 0);
	}
}
