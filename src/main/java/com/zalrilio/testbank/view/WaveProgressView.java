/*
 * Draws a circular progress gauge. setCurrent clamps the percent, stores the label and requests a
 * redraw. onDraw then fills the inscribed circle from its bottom up to that percent's height with
 * a translucent shape whose top edge is one sine period. It strokes the ring last and centres the
 * label over it. The fill is clipped to the circle, so the square bottom corners of the wave shape
 * never show.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zalrilio.testbank.R;

/**
 * 成绩页的圆形进度：圆里的“水面”升到 percent 的高度，水面是一道波浪，中间写 label。
 */
public class WaveProgressView extends View {

    private int percent;
    private String label = "";
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int blue = getResources().getColor(R.color.select_blue_color);
        circlePaint.setColor(blue);
        circlePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp turned into pixels, so the ring looks the same on any screen density.
        // onDraw also subtracts this width from the radius.
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        wavePaint.setColor(blue);
        wavePaint.setAlpha(0x99);
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param percent 0–100，水面高度
     * @param label   圆中间显示的文字，如 "80%"
     */
    public void setCurrent(int percent, String label) {
        // Values outside 0–100 are pinned, so 150 draws as full and -5 as empty, and the water
        // level never leaves the circle.
        this.percent = Math.max(0, Math.min(100, percent));
        this.label = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The radius is pulled in by the full stroke width, so the ring, which straddles its path,
        // stays inside the view's bounds.
        float r = Math.min(w, h) / 2 - circlePaint.getStrokeWidth();
        float cx = w / 2, cy = h / 2;

        canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clip);
        // 水面 y：percent 为 0 时在圆底，100 时在圆顶；水面是一个周期的正弦波
        float level = cy + r - 2 * r * percent / 100f;
        // The crest height scales with the circle. For r = 120 the wave rises and falls 10 px
        // around the level.
        float amp = r / 12;
        wave.reset();
        wave.moveTo(cx - r, level);
        // x advances 2 px at a time. The phase (x - cx + r) / 2r runs from 0 to 1 across the
        // diameter, so the edge covers exactly one sine period and starts and ends on the level.
        for (float x = cx - r; x <= cx + r; x += 2) {
            wave.lineTo(x, level + amp * (float) Math.sin((x - cx + r) / (2 * r) * 2 * Math.PI));
        }
        // The shape closes along the bottom of the circle's bounding square. The clip trims it to
        // the round shape.
        wave.lineTo(cx + r, cy + r);
        wave.lineTo(cx - r, cy + r);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        // The clip is restored here so the ring and the label are drawn unclipped.
        canvas.restore();

        canvas.drawCircle(cx, cy, r, circlePaint);
        textPaint.setTextSize(r / 2.5f);
        // ascent is negative, so subtracting half of ascent + descent moves the baseline down far
        // enough to centre the glyphs vertically on cy.
        canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
