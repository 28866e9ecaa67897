/*
 * Scrolls one bitmap endlessly to the left on a SurfaceView from a worker thread, drawing it twice
 * side by side, each copy stretched to the view's size. surfaceCreated makes a new Thread, and
 * startThread starts it only when a bitmap came from the loop_src attribute. run locks the canvas,
 * drawFrame paints both copies at firstOffset and secondOffset, advanceOffsets shifts them, and
 * the loop waits so that frames are at least 80 ms apart. running, thread, canvas and the offsets
 * are shared between the UI-thread callbacks and the worker; surfaceDestroyed clears running to
 * stop it.
 */
package com.baidu.universe.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.duUniverse.R;

public class HorizontalLoopView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;//持有者，控制SurfaceView画面的监控和响应事件，以及Surfaceviews的透明，视图被切换时的安全
    /**
     * Set by startThread and cleared by surfaceDestroyed; it is volatile so the worker sees the
     * change.
     */
    private volatile boolean running;//循环的标志位
    private Canvas canvas;//画布
    /**
     * The worker for the current surface; run exits as soon as it is no longer the running thread.
     */
    private volatile Thread thread;//动画线程
    /**
     * Horizontal positions of the two copies. They stay loopWidth apart, so one copy fills the gap
     * the other leaves.
     */
    private int firstOffset, secondOffset;//两张背景图片距离视图最左边的水平距离
    private Rect firstSrcRect, secondSrcRect;//第一、二张图片原图对应的rect
    private Rect firstDstRect, secondDstRect;//第一、二张图片目标点对应的rect
    private Bitmap sourceBitmap;
    private Bitmap firstBitmap, secondBitmap;//两张动画图片
    /**
     * Counts frames that took longer than 80 ms; the shown code never resets it, so it counts over
     * the life of the view.
     */
    private int slowFrameCount;
    private int scrollStep = 1;
    /**
     * Distance at which a copy wraps. It is taken from getWidth on the first drawn frame, and 0
     * means it is not set yet.
     */
    private int loopWidth;

    public HorizontalLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalLoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void startLoop() {
        startThread();
    }

    private void init(Context context, AttributeSet attrs) {
        holder = getHolder();
        holder.addCallback(this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.loop);
            int srcBitmapId = a.getResourceId(R.styleable.loop_src, 0);
            // If no bitmap is decoded, init returns before creating the rects, and startThread
            // then refuses to run the loop.
            sourceBitmap = BitmapFactory.decodeResource(getResources(), srcBitmapId);
            a.recycle();
        }
        running = false;
        if (sourceBitmap == null) {
            return;
        }
        firstBitmap = sourceBitmap;//两张动画图片使用同一张图片
        secondBitmap = sourceBitmap;
        firstSrcRect = new Rect();
        secondSrcRect = new Rect();
        firstDstRect = new Rect();
        secondDstRect = new Rect();
    }

    private void drawFrame() {

        // If the view has no width yet, loopWidth stays 0 and this block runs again on the next
        // frame.
        if (loopWidth == 0){
            loopWidth = getWidth();
            firstOffset = 0;
            secondOffset = loopWidth;
        }

        if (this.canvas != null) {
            this.canvas.drawColor(Color.TRANSPARENT);//canvas背景透明
            firstSrcRect.left = 0;
            firstSrcRect.top = 0;
            firstSrcRect.right = firstBitmap.getWidth();
            firstSrcRect.bottom = firstBitmap.getHeight();

            firstDstRect.left = firstOffset;
            firstDstRect.top = 0;
            // Each copy is stretched to the full view size, whatever the bitmap's own size.
            firstDstRect.right = firstOffset + getWidth();
            firstDstRect.bottom = getHeight();

            secondSrcRect.left = 0;
            secondSrcRect.top = 0;
            secondSrcRect.right = secondBitmap.getWidth();
            secondSrcRect.bottom = secondBitmap.getHeight();

            secondDstRect.left = secondOffset;
            secondDstRect.top = 0;
            secondDstRect.right = secondOffset + getWidth();
            secondDstRect.bottom = getHeight();

            this.canvas.drawBitmap(firstBitmap, firstSrcRect, firstDstRect, null);
            this.canvas.drawBitmap(secondBitmap, secondSrcRect, secondDstRect, null);
        }
    }

    private void advanceOffsets() {
        firstOffset -= scrollStep;
        secondOffset -= scrollStep;

        // Wraps a copy that has moved a full width off the left edge to the right of the other
        // copy. With loopWidth 1080 and step 1, after 1080 frames firstOffset is -1080 and
        // secondOffset is 0, so firstOffset becomes 1080. The second check uses the firstOffset
        // already updated here.
        if (firstOffset <= 0 - loopWidth) {
            firstOffset = secondOffset + loopWidth;
        }

        if (secondOffset <= 0 - loopWidth) {
            secondOffset = firstOffset + loopWidth;
        }
    }

    /**
     * 开启线程。
     */
    private void startThread() {
        // Returns if the loop is already running, if surfaceCreated has not made a thread yet, or
        // if there is no bitmap; running is set before start, so a second call returns early.
        if (running) {
            return;
        }
        if (this.thread == null) {
            return;
        }
        if (this.sourceBitmap == null) {
            return;
        }
        running = true;
        try {
            this.thread.start();
        } catch (Throwable t) {
            System.gc();
            t.printStackTrace();
        }

    }

    @Override
    public void run() {
        while (true) {
            // A worker whose surface was re-created stops too, as the new surface has its own.
            if (!this.running || this.thread != Thread.currentThread()) {
                break;
            }
            long time = System.currentTimeMillis();
            synchronized (this.holder) {
                try {
                    //获得canvas对象
                    this.canvas = this.holder.lockCanvas();
                    drawFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (this.canvas != null) {
                            //释放canvas对象并提交画布
                            this.holder.unlockCanvasAndPost(this.canvas);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            advanceOffsets();

            //每帧至少间隔80毫秒
            int costTime = (int) (System.currentTimeMillis() - time);
            if (costTime < 80) {
                try {
                    Thread.sleep(80 - costTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (costTime > 80) {

                // A slow frame skips the sleep. The loop ends only when such a frame leaves
                // secondOffset at 0, with the second copy exactly covering the view, and at least
                // 37 slow frames have been counted; otherwise the next frame starts at once.
                slowFrameCount++;
                if (secondOffset != 0) {
                    continue;
                }

                if (slowFrameCount < 37){
                    continue;
                }

                //绘制耗时超过帧间隔时，用原图补一帧后结束循环
                try {

                    // The last frame draws the unshifted source bitmap over the whole view, so the
                    // loop stops on a still image.
                    this.canvas = this.holder.lockCanvas();
                    Rect srcRect = new Rect();  // 表示原始图片的大小
                    srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // dstRect表示图片最终显示大小，为控件大小
                    Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
                    this.canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (this.canvas != null) {
                            //释放canvas对象并提交画布
                            this.holder.unlockCanvasAndPost(this.canvas);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
        }
        Thread.currentThread().interrupt();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a fresh Thread, since a Thread can be started only once; an older
        // worker sees it is no longer this.thread and exits.
        this.thread = new Thread(this);
        startLoop();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only signals the worker, which sees the flag at the top of its next pass; this callback
        // does not wait for it.
        this.running = false;
    }

}
