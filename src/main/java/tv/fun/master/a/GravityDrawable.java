package tv.fun.master.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Drawable whose content is placed inside its bounds by state.gravity and can be drawn mirrored.
 * Paint, gravity and mirror bits live in the shared DrawableState, so until mutate() is called,
 * changes reach every drawable built from the same state.
 */
public abstract class GravityDrawable extends Drawable {
    private final RectF bounds;
    protected int flags;
    protected DrawableState state;

    public GravityDrawable(DrawableState state) {
        this.state = state;
        bounds = new RectF();
    }


    /**
     * 获取镜像模式
     *
     * @return 镜像模式
     */
    private int getMirrorMode() {
        // Keeps only the top two bits, 0x80000000 for vertical and 0x40000000 for horizontal. Any
        // lower bits in mirrorFlags are ignored here.
        return state.mirrorFlags & 0xC0000000;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public int getAlpha() {
        return state.paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only invalidates when the alpha really changes, so a repeated setAlpha with the same
        // value causes no redraw.
        if (state.paint.getAlpha() != alpha) {
            state.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setDither(boolean dither) {
        state.paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void clearColorFilter() {
        state.paint.setColorFilter(null);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        state.paint.setFilterBitmap(filterBitmap);
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return getMirrorMode() != 0;
    }

    /**
     * 设置镜像模式
     *
     * @param mirrored true/false
     */
    @Override
    public void setAutoMirrored(boolean mirrored) {
        // 水平镜像
        int mirrorMode = mirrored ? DIR_HORIZONTAL : DIR_NONE;
        // 镜像模式遮罩
        int mirrorMask = DIR_VERTICAL | DIR_HORIZONTAL;
        // 位运算取值
        mirrorMode = mirrorMask & mirrorMode | state.mirrorFlags & ~mirrorMask;
        // Replaces only the two mirror bits and keeps the others. For example, flags 0x00000005
        // with mirrored=true become 0x40000005.
        if (state.mirrorFlags != mirrorMode) {
            state.mirrorFlags = mirrorMode;
            invalidateSelf();
        }
    }

    @Override
    public Drawable mutate() {
        // Runs once per drawable. Later calls return this without copying the state again, and in
        // this class createState() returns the same state, so nothing is detached unless a
        // subclass overrides it.
        if ((flags & F_MUTATE) == 0) {
            flags |= F_MUTATE;
            state = createState();
        }
        return this;
    }

    /**
     * 标志位常量
     */
    protected static final int F_SPECIFIED_BOUNDS = 0x80000000;
    private static final int F_MUTATE = 0x40000000;
    private static final int DIR_NONE = 0x00000000;
    private static final int DIR_VERTICAL = 0x80000000;
    private static final int DIR_HORIZONTAL = 0x40000000;

    @Override
    public void draw(Canvas canvas) {

        // 计算区域
        updateBounds(bounds);
        // If both mirror bits are set, the mode is 0xC0000000, which matches neither case, so the
        // content is drawn without mirroring.
        switch (getMirrorMode()) {
            case DIR_VERTICAL: // 垂直镜像
                // With sy=1 the canvas is scaled by (1,-1) after moving down by top plus bottom,
                // which flips the content vertically inside the bounds.
                drawMirrored(canvas, 0, getBounds().top + getBounds().bottom, 1);
                break;
            case DIR_HORIZONTAL: // 水平镜像
                // With sy=-1 the canvas is scaled by (-1,1) after moving right by left plus right,
                // which flips the content horizontally inside the bounds.
                drawMirrored(canvas, getBounds().left + getBounds().right, 0, -1);
                break;
            default:
                drawContent(canvas, bounds, state.paint);
                break;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only marks the bounds as dirty. The content rectangle is recomputed lazily on the next
        // draw().
        flags |= F_SPECIFIED_BOUNDS;
    }

    /**
     * 创建状态方法
     *
     * @return 返回当前状态
     */
    protected DrawableState createState() {
        return state;
    }


    /**
     * 计算区域
     *
     * @param contentBounds 内容区域
     */
    protected final void computeBounds(RectF contentBounds) {
        Rect r = new Rect();
        // Places an intrinsic-size box inside getBounds() using gravity. With the default
        // Gravity.FILL the result is the whole of getBounds().
        Gravity.apply(state.gravity, getIntrinsicWidth(), getIntrinsicHeight(), getBounds(), 0, 0, r);
        contentBounds.set(r);
    }

    /**
     * 更新区域
     *
     * @param contentBounds 区域
     */
    void updateBounds(RectF contentBounds) {
        // 校验标志位
        if ((flags & F_SPECIFIED_BOUNDS) != 0) {
            // 清除标志位
            flags &= ~F_SPECIFIED_BOUNDS;
            // 计算区域
            computeBounds(contentBounds);
        }
    }

    /**
     * 绘制镜像
     *
     * @param canvas 画面
     * @param cx     X轴平移
     * @param cy     Y轴平移
     * @param sy     缩放系数（Y轴取其相反数）
     */
    private void drawMirrored(Canvas canvas, float cx, float cy, float sy) {
        int saveCount = canvas.save();
        canvas.translate(cx, cy);
        canvas.scale(sy, -sy);
        drawContent(canvas, bounds, state.paint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * 绘制内容
     *
     * @param canvas      画面
     * @param contentRect 内容矩形
     * @param concretePaint  内容画笔
     */
    protected abstract void drawContent(Canvas canvas, RectF contentRect, Paint concretePaint);
}
