/*
 * Draws a line chart from the values list: a 1 px gray baseline along the bottom, a polyline
 * stroked with a horizontal multi-color gradient, a faint white area under it, and vertical drop
 * lines at every third point. onSizeChanged sets the layout, giving the chart 92% of the width,
 * centered with 4% left padding. onDraw rebuilds both paths on each call from values and
 * pointSpan.
 */
package tv.fun.master.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import tv.fun.master.R;

public class LineChartView extends View {

    static final Point[] samplePoints=new Point[]{new Point(0, 5),
            new Point(300, 50),
            new Point(1000, 20),
            new Point(2000, 10),
            new Point(5000, 10),
            new Point(12500, 5)};
    private final Paint gridPaint = new Paint();
    /**
     * Each entry is a y coordinate in pixels, used as is, and its index sets x as paddingLeft +
     * chartWidth * i / pointSpan. For example, width 1000 and pointSpan 29 put index 29 at 40 +
     * 920 = 960.
     */
    final ArrayList<Float> values;
    private float chartWidth;
    private float baselineY;
    /**
     * Number of x steps across chartWidth; an index equal to it lands at the right edge of the
     * chart.
     */
    int pointSpan;
    private float paddingLeft;
    int chartBottom;

    private final Path fillPath;
    private final Paint fillPaint;
    private final Paint linePaint;
    private final Path linePath;

    private LinearGradient lineGradient;
    private int width;
    private LinearGradient fillGradient;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(getResources().getColor(R.color.gray_20));
        gridPaint.setStrokeWidth(1f);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePath = new Path();
        fillPath = new Path();
        fillPaint = new Paint();
        linePaint.setAntiAlias(true);
        values = new ArrayList<>(30);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, baselineY, width, baselineY, gridPaint);
        // Before the first layout chartWidth is 0, so only the baseline is drawn.
        if(chartWidth<1) return;

        // Both gradients are built once, from the size at the first draw, and then reused on later
        // draws.
        if (lineGradient == null) {
            lineGradient = new LinearGradient(0, 0, chartWidth, 0,
                    new int[]{0xFF00FBFF, 0xFF2AFFBC, 0xFF7AFF60, 0xFFF3FF6D, 0xFFFF5442}, null, Shader.TileMode.CLAMP);
        }
        Path linePath = this.linePath;
        Path fillPath = this.fillPath;
        linePath.reset();
        fillPath.reset();

        if (fillGradient == null) {
            // Vertical fill that goes from a faint, partly transparent white at the top to fully
            // transparent at the bottom.
            fillGradient = new LinearGradient(0, 0, 0, getHeight(), 0x22FFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP);
        }
        fillPaint.setShader(fillGradient);
        // The fill outline starts at the bottom-left corner and rises to the first value before
        // the line is added.
        fillPath.moveTo(paddingLeft, chartBottom);
        Paint linePaint = this.linePaint;
        int pointSpan = this.pointSpan;


        final int size = values.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                linePath.moveTo(paddingLeft, values.get(0));
                fillPath.lineTo(paddingLeft, values.get(0));
            } else {

                linePath.lineTo(paddingLeft + chartWidth * i / pointSpan, values.get(i));
            }
            // Drop lines at indices 2, 5, 8 and so on, running from the point down to the bottom
            // and painted with the fill gradient.
            if( (i>0) && (i % 3 == 2) ) {
                canvas.drawLine(paddingLeft + chartWidth * i / pointSpan, values.get(i), paddingLeft + chartWidth * i / pointSpan, chartBottom, fillPaint);
            }
        }

        fillPath.addPath(linePath);
        // Closes the area by going down under the last point, then back along the bottom to the
        // left edge.
        fillPath.lineTo(paddingLeft + chartWidth * (size - 1) / pointSpan, chartBottom);
        fillPath.lineTo(paddingLeft, chartBottom);
        linePaint.setShader(lineGradient);
        canvas.drawPath(linePath, linePaint);

        canvas.drawPath(fillPath,fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.chartBottom = h;
        paddingLeft = w * (1.0f - 0.92f)/2;
        chartWidth = w  * 0.92f;

        baselineY = h-1;
    }
}
