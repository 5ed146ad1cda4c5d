/*
 * Holds attribute tables for custom views in the same form as the styleable arrays that Android
 * resources generate. Each int[] lists attribute resource ids, and each constant after it is the
 * position of one attribute within that array. This position is the index to pass to TypedArray
 * getters after obtainStyledAttributes has been called with the array. An array and its index
 * constants must change together.
 */
package tv.fun.master;

/**
 * Styleable Attrs
 */
public final class StyleableAttributes {

    /**
     * DialView_duration is 3 because R.attr.duration sits at position 3 of this array; inserting
     * an attribute earlier would shift every later index.
     */
    public static final int[] DialView = new int[]{
            R.attr.strokeWidth, R.attr.startAngle, R.attr.sweepAngle,
            R.attr.duration, R.attr.circleColor, R.attr.sweepedColor,
            R.attr.disappearPercent, R.attr.needDot, R.attr.incremental};
    public static final int DialView_strokeWidth = 0;
    public static final int DialView_startAngle = 1;
    public static final int DialView_sweepAngle = 2;
    public static final int DialView_duration = 3;
    public static final int DialView_circleColor = 4;
    public static final int DialView_sweepedColor = 5;
    public static final int DialView_disappearPercent = 6;
    public static final int DialView_needDot = 7;
    public static final int DialView_incremental = 8;

    public static final int[] FocusView = new int[]{
            R.attr.focusDrawable};
    public static final int FocusView_focusDrawable = 0;

    /**
     * Platform and app attributes can mix in one array; the android_ prefix on the index name
     * marks the platform attribute at position 0.
     */
    public static final int[] HorizontalListView = {
            android.R.attr.divider, R.attr.cellWidth, R.attr.focusWidth, R.attr.startOffset, R.attr.endOffset,
            R.attr.dividerWidth, R.attr.focusSelected, R.attr.focusUnselected};
    public static final int HorizontalListView_android_divider = 0;
    public static final int HorizontalListView_cellWidth = 1;
    public static final int HorizontalListView_focusWidth = 2;
    public static final int HorizontalListView_startOffset = 3;
    public static final int HorizontalListView_endOffset = 4;
    public static final int HorizontalListView_dividerWidth = 5;
    public static final int HorizontalListView_focusSelected = 6;
    public static final int HorizontalListView_focusUnselected = 7;

    /**
     * Five entries, so the valid indices for this view run from 0 to 4.
     */
    public static final int[] IndeterminateProgressCircle = new int[]{
            R.attr.circleWidth, R.attr.startDegree, R.attr.sweepDegree,
            R.attr.clockwiseFromColor, R.attr.clockwiseToColor};
    public static final int IndeterminateProgressCircle_circleWidth = 0;
    public static final int IndeterminateProgressCircle_startDegree = 1;
    public static final int IndeterminateProgressCircle_sweepDegree = 2;
    public static final int IndeterminateProgressCircle_clockwiseFromColor = 3;
    public static final int IndeterminateProgressCircle_clockwiseToColor = 4;

    // RecyclerView
    public static final int[] RecyclerView = new int[]{
            android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount,
            R.attr.reverseLayout, R.attr.stackFromEnd};
    /**
     * These indices follow the array order above: orientation at 0, then layoutManager, spanCount,
     * reverseLayout and stackFromEnd at 1 to 4.
     */
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_spanCount = 2;
    public static final int RecyclerView_reverseLayout = 3;
    public static final int RecyclerView_stackFromEnd = 4;
}
