/*
 * Draws a square floating box, either a bitmap or a red square, that the user can drag inside the
 * view and that snaps to the nearest side edge when released. onMeasure takes the full offered
 * size and places the box at the top right. onTouchEvent moves dragRect and redraws only the area
 * the box left and entered, and onDraw paints the bitmap scaled into dragRect. A release within 10
 * pixels of the press counts as a click and goes to the listener kept by setOnClickListener.
 */
package com.baidu.universe.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragView extends View {
    private static Paint paint = new Paint();
    private int viewWidth;
    private int viewHeight;
    private Rect dragRect;       // 悬浮框显示的边框
    /**
     * Side length of the square box in pixels; setImageBitmap replaces it with the bitmap's width.
     */
    private int dragSize = 100;  // 悬浮框大小
    private Bitmap bitmap = null;
    private int touchOffsetX;    // 触碰位置相对于悬浮框左边框的水平偏移量
    private int touchOffsetY;    // 触碰位置相对于悬浮框上边框的垂直偏移量
    private int downX;           // 触碰点的位置，用于判断是否为点击事件
    private int downY;           // 触碰点的数值，用于判断是否为点击事件
    /**
     * Filled by setOnClickListener, which does not call the View version, so clicks reach it only
     * through the check in onTouchEvent.
     */
    private View.OnClickListener clickListener;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true); // 启用抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {//绘制图片
        if (bitmap != null) {
            Rect srcRect = new Rect();  // 表示原始图片的大小
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // dragRect表示图片最终显示的区域
            canvas.drawBitmap(bitmap, srcRect, dragRect, paint);
        } else {
            paint.setColor(Color.RED);  // 默认画成一个红色方框
            canvas.drawRect(dragRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        boolean widthChanged = width != viewWidth;
        viewWidth = width;
        viewHeight = height;
        // Only the first measure and a new width move the box back to the top right, so other
        // layout passes keep the drag. Example: width 1080 and size 100 give (980, 0, 1080, 100).
        if (widthChanged || dragRect == null) {
            dragRect = new Rect(viewWidth - dragSize, 0, viewWidth, dragSize); //绘图区域的初始化设置，悬浮框初始化为右上角
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//绑定触摸事件，释放时将悬浮框吸附到左侧或者右侧
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the box returns false, so the rest of that gesture is not
                // delivered to this view.
                if (dragRect.contains(x, y)) {
                    downX = x;
                    downY = y;
                    touchOffsetX = x - dragRect.left;
                    touchOffsetY = y - dragRect.top;
                } else
                    return false;
                break;
            case MotionEvent.ACTION_UP:
                Rect updateRect = new Rect(dragRect);
                // Snaps by the box center. With width 1080 and size 100, a box at left 400 has its
                // center at 450, which is below 540, so it goes to left 0; a box at left 500
                // (center 550) goes to left 980.
                if (dragRect.left + dragSize / 2 < viewWidth / 2) {
                    dragRect.left = 0;
                } else {
                    dragRect.left = viewWidth - dragSize;
                }
                // The vertical position follows the finger using the offset kept from the press,
                // then is clamped between 0 and viewHeight - dragSize.
                dragRect.top = y - touchOffsetY;
                if (dragRect.top < 0) {
                    dragRect.top = 0;
                }
                dragRect.right = dragRect.left + dragSize;
                dragRect.bottom = dragRect.top + dragSize;
                if (dragRect.bottom > viewHeight) {
                    dragRect.bottom = viewHeight;
                    dragRect.top = viewHeight - dragSize;
                }
                // Redraws the union of the old and new box so that the old position is cleared
                // too.
                updateRect.union(dragRect);
                invalidate(updateRect);

                // Compares against the press point, not the box, so a drag that ends back near its
                // start also counts as a click.
                if (Math.abs(downX - x) < 10 && Math.abs(y - downY) < 10 && clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:           //移动事件回调
                updateRect = new Rect(dragRect);    //最小范围重绘区域
                // Clamps on both axes while moving. Example: width 1080, size 100, finger at x
                // 1070 with offset 30 gives left 1040 and right 1140; since 1140 > 1080, the box
                // is pinned to 980..1080.
                dragRect.left = x - touchOffsetX;
                if (dragRect.left < 0) {
                    dragRect.left = 0;
                }
                dragRect.top = y - touchOffsetY;
                if (dragRect.top < 0) {
                    dragRect.top = 0;
                }
                dragRect.right = dragRect.left + dragSize;
                if (dragRect.right > viewWidth) {
                    dragRect.right = viewWidth;
                    dragRect.left = viewWidth - dragSize;
                }
                dragRect.bottom = dragRect.top + dragSize;
                if (dragRect.bottom > viewHeight) {
                    dragRect.bottom = viewHeight;
                    dragRect.top = viewHeight - dragSize;
                }
                updateRect.union(dragRect);
                invalidate(updateRect);        //重绘
                break;
        }
        return true;
    }

    //设置图片
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The box stays square using only the bitmap width, and onDraw scales the bitmap into that
        // square. The box returns to the top right of the width last measured.
        this.dragSize = bitmap.getWidth();
        this.dragRect = new Rect(viewWidth - dragSize, 0, viewWidth, dragSize);
        invalidate();  // 需要重新绘制
    }

    //设置图片
    public void setImageResource(int imgResource) {
        setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), imgResource));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }
}
