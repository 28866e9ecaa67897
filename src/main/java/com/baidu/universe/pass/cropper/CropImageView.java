/*
 * Keeps a view-space imageRect, where the bitmap is fitted and centred, and a cropRect window
 * inside it. setImageBitmap, setFixedAspectRatio, setAspectRatio and onSizeChanged all rebuild
 * both rectangles through resetCropWindow, which does nothing until there is a bitmap and a
 * non-zero size, so the setters may be called in any order. Touch moves only cropRect. onDraw
 * paints the image, a mask around the window and its border, and getCroppedImage maps cropRect
 * back to bitmap pixels with the single fit scale.
 */
package com.baidu.universe.pass.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap turned upright by its EXIF orientation, fitted to the view, with a crop window
 * that the user drags inside the image. getCroppedImage returns the part of the bitmap under the
 * window.
 */
public class CropImageView extends View {

    /**
     * The window starts at this share of the largest window that fits the image.
     */
    private static final float INITIAL_SCALE = 0.8f;

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    /**
     * Read only when fixedAspectRatio is true; both values should be positive because
     * resetCropWindow divides by aspectRatioY.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** where the bitmap is drawn, in view coordinates */
    private RectF imageRect = new RectF();
    /** the crop window, in view coordinates, always inside imageRect */
    private RectF cropRect = new RectF();
    /**
     * True only between an ACTION_DOWN inside cropRect and the next UP or CANCEL.
     */
    private boolean dragging;
    /**
     * The previous touch position, so each MOVE offsets the window by the change since the last
     * event.
     */
    private float lastX;
    private float lastY;
    private Paint maskPaint = new Paint();
    private Paint borderPaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 160 of 255, so the image stays visible but darker outside the window.
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2dp in pixels, for example 6px at density 3.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param exif the image's EXIF data, or null to show the bitmap as it is
     */
    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        int degrees = 0;
        if (exif != null) {
            // Only the three pure rotations are handled; mirrored orientations and a missing tag
            // fall to default and leave the bitmap as it is.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Returns a new, turned bitmap, so 90 and 270 degrees swap width and height; true asks
            // for filtering.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        this.bitmap = bitmap;
        // Before layout this returns at once, and onSizeChanged builds the window later.
        resetCropWindow();
    }

    /**
     * true: the window keeps the ratio of setAspectRatio; false: the image's own ratio.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropWindow();
    }

    /**
     * @return the part of the (upright) bitmap under the crop window, or null before a bitmap is
     * shown and laid out
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        // One factor serves both axes because the fit keeps the image's ratio. Example: a
        // 2000px-wide bitmap drawn 500px wide gives 4, so a window 50px from the image's left edge
        // starts at bitmap x 200.
        float scale = bitmap.getWidth() / imageRect.width();
        // Rounding can push an edge just outside the bitmap; the max and min clamp the region so
        // createBitmap gets one inside it.
        int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        int width = Math.min(Math.round(cropRect.width() * scale), bitmap.getWidth() - x);
        int height = Math.min(Math.round(cropRect.height() * scale), bitmap.getHeight() - y);
        // createBitmap throws for a zero or negative size, so such a region returns null instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so the window is rebuilt, and a resize drops the
        // user's placement.
        resetCropWindow();
    }

    /**
     * Fits the image to the view and centres a new crop window on it.
     */
    private void resetCropWindow() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller scale keeps the whole bitmap inside the view. Example: a 1000x500 bitmap in
        // a 400x400 view gives min(0.4, 0.8) = 0.4, so it is drawn at 400x200 with its top at 100.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2,
                (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Window width over height; without a fixed ratio the image's own ratio is used.
        float ratio = fixedAspectRatio ? (float) aspectRatioX / aspectRatioY : w / h;
        float cropWidth = w;
        // Tries the full image width first and falls back to the full height if the window would
        // be too tall. Example: ratio 1 on a 400x200 image gives height 400 > 200, so 200x200,
        // then 160x160 after INITIAL_SCALE.
        float cropHeight = w / ratio;
        if (cropHeight > h) {
            cropHeight = h;
            cropWidth = h * ratio;
        }
        cropWidth *= INITIAL_SCALE;
        cropHeight *= INITIAL_SCALE;
        cropRect.set(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        // A null source rectangle draws the whole bitmap scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // darken the image outside the window
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, maskPaint);
        // The top and bottom bands span the image's full width and the side bands only the
        // window's height, so no area is darkened twice.
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, maskPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    /**
     * A drag that starts inside the window moves it, kept inside the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside the window ends this gesture for the view
                // and lets the parent handle it.
                dragging = cropRect.contains(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Clamps the move so no edge crosses imageRect; dx runs from the room on the left
                // (zero or negative) to the room on the right. Example: 10px of room on the right
                // and a 25px drag right give dx 10.
                dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
                dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
                cropRect.offset(dx, dy);
                // The real finger position is stored even when the move was clamped, so dragging
                // back moves the window at once.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                // Other actions, such as a second pointer, are claimed only while a drag is in
                // progress.
                return dragging;
        }
    }
}
