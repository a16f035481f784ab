/*
 * Drawing layer that renders each stored segment as a line, colored by its index in the results
 * list. Callers replace the points or results list as a whole, and each setter triggers a redraw.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrilio.testbank.R;

import java.util.ArrayList;

/**
 * 连线题盖在选项列表上的画线层。每条线是 [xA, yA, xB, yB]（本 View 内的像素坐标）。
 * 批改前线是蓝色；setResults 之后第 i 条线按结果画成绿色（对）或红色（错）。
 */
public class LineView extends View {

    private ArrayList<ArrayList<Integer>> points = new ArrayList<>();
    private ArrayList<Boolean> results = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp converted to pixels, so lines look equally thick on every density.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPoints(ArrayList<ArrayList<Integer>> points) {
        this.points = points;
        invalidate();
    }

    public void setResults(ArrayList<Boolean> results) {
        this.results = results;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < points.size(); i++) {
            ArrayList<Integer> p = points.get(i);
            int color;
            if (i < results.size()) {
                color = results.get(i) ? R.color.select_green_color : R.color.select_red_color;
            } else {
                color = R.color.select_blue_color;
            }
            paint.setColor(getResources().getColor(color));
            // Each point list needs at least four values: start x and y, then end x and y.
            canvas.drawLine(p.get(0), p.get(1), p.get(2), p.get(3), paint);
        }
    }
}
