/*
 * Shows the image view's drawable with a rectangular region either cut out or covered by another
 * bitmap. onDraw renders the drawable into an offscreen bitmap of the view's size and draws the
 * mask from createMask over it. Without a content bitmap, a black rounded rect in maskRect is
 * drawn with XOR, which clears that region; with one, the content bitmap scaled into maskRect is
 * drawn on top. The result is reused through a weak reference until invalidate drops it and
 * recycles the mask; setRect and setRectContent both call invalidate.
 */
package com.baidu.universe.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class MaskCoverImageView extends ImageView {
    private static final String TAG = "MaskCoverImageView";
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    protected Context context;
    private Rect maskRect;
    private Bitmap maskBitmap;
    // cached masked bitmap
    private WeakReference<Bitmap> cachedBitmap;
    private Paint paint;
    private Bitmap contentBitmap;

    public MaskCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * create the mask bitmap
     */
    public Bitmap createMask() {
        int width = getWidth();
        // The mask covers the whole view and is transparent outside maskRect, so only that area
        // changes the image.
        Bitmap mask = Bitmap.createBitmap(width, getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        if (contentBitmap != null) {
            canvas.drawBitmap(contentBitmap, null, maskRect, paint);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            RectF rect = new RectF(maskRect);
            canvas.drawRoundRect(rect, width, width, paint);
        }

        return mask;
    }

    @Override
    public void invalidate() {
        cachedBitmap = null;
        // The mask is recycled but the field is kept; onDraw sees isRecycled and builds a new one.
        if (maskBitmap != null)
            maskBitmap.recycle();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        // Draws into a separate layer the size of the view, which restoreToCount composites back
        // even when drawing fails.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        try {
            Bitmap bitmap = cachedBitmap != null ? cachedBitmap.get() : null;
            if (bitmap == null || bitmap.isRecycled()) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(bitmapCanvas);

                    if (maskBitmap == null || maskBitmap.isRecycled()){
                        maskBitmap = createMask();
                    }

                    // reset drops the xfermode left from earlier draws. XOR is set only for the
                    // cut-out mask, while a content mask is drawn normally over the image.
                    paint.reset();
                    paint.setFilterBitmap(false);
                    if (contentBitmap == null) {
                        paint.setXfermode(xfermode);
                    }
                    bitmapCanvas.drawBitmap(maskBitmap, 0f, 0f, paint);
                    cachedBitmap = new WeakReference<Bitmap>(bitmap);
                }
            }
            if (bitmap != null) {
                // The finished bitmap itself is drawn with no blend mode.
                paint.setXfermode(null);
                canvas.drawBitmap(bitmap, 0f, 0f, paint);
            }

        } catch (Exception e) {
            // 绘制失败时尝试回收内存
            System.gc();
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    public void setRect(Rect rect) {
        this.maskRect = rect;
        invalidate();
    }

    public void setRectContent(Bitmap bmp) {
        this.contentBitmap = bmp;
        invalidate();
    }
}
