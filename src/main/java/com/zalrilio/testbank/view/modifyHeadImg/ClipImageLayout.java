/*
 * Lets the user cut a square out of an image file. setmZoomImageView decodes the file, downsampled
 * by a power of two, into a child ImageView that draws through mMatrix. fitImage, which also runs
 * on every size change, scales and centres that matrix so the image just covers a centred square
 * frame. Drags translate the matrix, but each step is clamped so no image edge moves inside the
 * frame. dispatchDraw shades everything outside the frame over the child. getFrame recomputes the
 * frame from the current size on every call, and clip() cuts that rectangle from the rendered
 * child.
 */
package com.zalrilio.testbank.view.modifyHeadImg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪：图片缩放到正好盖住居中的正方形取景框，可拖动选位置；clip() 取出框内的正方形。
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * The child fills the layout and uses the MATRIX scale type, so setImageMatrix alone decides
     * where and how large the picture appears.
     */
    private ImageView mZoomImageView;
    private Bitmap mBitmap;
    /**
     * fitImage sets this matrix and drags then keep adding translations to it. It is the single
     * record of the image's placement.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 取景框与左右边的距离
    private int mHorizontalPadding;
    private float mLastX, mLastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20 dp converted to pixels. The frame's side is the shorter view side minus twice this
        // value.
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mZoomImageView = new ImageView(context);
        mZoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 载入要裁剪的图片文件，按屏幕宽度缩小采样。
     */
    public void setmZoomImageView(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions into outWidth and outHeight, without
        // decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // The sample size doubles while even half the short side would still be at least the
        // screen width. For a 4000×3000 file on a 1080 px screen: 3000 / 2 = 1500 ≥ 1080, giving
        // 2. Then 3000 / 4 = 750 < 1080 stops, so the image decodes at about 2000×1500.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        // Fresh options leave inJustDecodeBounds unset, so this second decode produces the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        mBitmap = BitmapFactory.decodeFile(path, options);
        mZoomImageView.setImageBitmap(mBitmap);
        // Before the first layout, the width is 0 and fitImage returns at once. onSizeChanged
        // applies it once a size is known.
        fitImage();
    }

    /**
     * 裁出取景框内的图片。
     */
    public Bitmap clip() {
        // Only the child ImageView is drawn into this full-size bitmap. The dark overlay from
        // dispatchDraw belongs to the layout's own canvas, so it is not in the result.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mZoomImageView.draw(new Canvas(bitmap));
        Rect frame = getFrame();
        // The result is the frame's size in view pixels, not in the source image's resolution.
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    // 缩放到正好盖住取景框并居中
    private void fitImage() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        Rect frame = getFrame();
        // Taking the larger ratio makes both sides cover the frame. With a 1040 px frame and a
        // 2000×1500 bitmap, max(0.52, 0.693) = 0.693, which gives roughly 1386×1040.
        float scale = Math.max((float) frame.width() / mBitmap.getWidth(), (float) frame.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // The scaled image is centred on the whole view. Because the frame is also centred, the
        // overhang is equal on both sides.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        mZoomImageView.setImageMatrix(mMatrix);
    }

    private Rect getFrame() {
        // Example: a 1080×1920 view with 60 px padding gives size 960, left 60 and top 480.
        int size = Math.min(getWidth(), getHeight()) - 2 * mHorizontalPadding;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mBitmap != null) {
                    // 拖动时图片始终盖住取景框
                    RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                    // The bitmap's bounds are mapped through the current matrix to get the image's
                    // rectangle on screen right now.
                    mMatrix.mapRect(rect);
                    Rect frame = getFrame();
                    // The clamp keeps dx between frame.right - rect.right (≤ 0, the furthest left
                    // move) and frame.left - rect.left (≥ 0, the furthest right move). If
                    // rect.left is -100 and frame.left is 60, the image can move right by at most
                    // 160.
                    float dx = Math.max(frame.right - rect.right, Math.min(frame.left - rect.left, event.getX() - mLastX));
                    float dy = Math.max(frame.bottom - rect.bottom, Math.min(frame.top - rect.top, event.getY() - mLastY));
                    mMatrix.postTranslate(dx, dy);
                    mZoomImageView.setImageMatrix(mMatrix);
                }
                // The last position is updated even without a bitmap, so the next move's delta
                // starts from here.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // Every touch is consumed, so the move events after ACTION_DOWN keep arriving.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 框外变暗，框线为白色
        Rect frame = getFrame();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#AA000000"));
        // Four rectangles tile the area around the frame: full-width bands above and below it,
        // then strips to its left and right between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // The border is 2 raw pixels, not scaled by density.
        mPaint.setStrokeWidth(2);
        canvas.drawRect(frame, mPaint);
    }
}
