/*
 * Drives the app's custom views under Robolectric: the DragView on the game screen,
 * MaskCoverImageView, HorizontalLoopView and AlwaysMarqueeTextView. Touches are sent as synthetic
 * MotionEvents through dispatchTouchEvent, and drawing is checked pixel by pixel on bitmaps. The
 * loop view's worker is watched through a proxy SurfaceHolder, which is put into the view's
 * private field by reflection before surfaceCreated is called. gameScreen opens the game screen
 * through the router, so the tests that use it depend on routing and on the game layout.
 */
package com.baidu.universe.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.SecondActivity4WebGame;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas draws land in real bitmap pixels, which the mask and loop view
 * tests read back with getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest extends AppTestCase {

    /**
     * The router is asked to navigate with target "none". The intent it started is then taken from
     * the shadow application, and setup builds the activity with laid-out views whose sizes are
     * real. The assertTrue fails early if the router refuses the URL.
     */
    private static Activity gameScreen() {
        assertTrue(UrlRouter.create(RuntimeEnvironment.getApplication()).setTarget("none")
                .navigateTo(AppUtils.appendParam(UrlConstants.uriGame, "url", "game.html")));
        return Robolectric.buildActivity(SecondActivity4WebGame.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Builds a single-pointer event with down time and event time both now, at view-local
     * coordinates, and returns whether the view consumed it.
     */
    private static boolean touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragViewSnapsToTheNearerSideAndClicksOnAShortPress() {
        Activity game = gameScreen();
        DragView drag = game.findViewById(R.id.dragview);
        int w = drag.getWidth();
        // starts at the top right; a touch elsewhere is not taken
        assertFalse(touch(drag, MotionEvent.ACTION_DOWN, 5, 5));
        assertTrue(touch(drag, MotionEvent.ACTION_DOWN, w - 5, 5));
        // Dropping at x = w/2 - 10, just left of the middle and 100 pixels lower, is expected to
        // snap the view to the left edge at that height.
        touch(drag, MotionEvent.ACTION_MOVE, w / 2 - 10, 105);
        touch(drag, MotionEvent.ACTION_UP, w / 2 - 10, 105);
        // A drag alone must not count as a click, so the activity is still running.
        assertFalse(game.isFinishing());
        // The old right-hand spot at the new height is now empty, while (2, 102) on the left edge
        // hits the snapped view.
        assertFalse(touch(drag, MotionEvent.ACTION_DOWN, w - 5, 105));
        assertTrue(touch(drag, MotionEvent.ACTION_DOWN, 2, 102));
        // Dropping at w/2 + 2, just past the middle, sends the view back to the right edge.
        touch(drag, MotionEvent.ACTION_MOVE, w / 2 + 2, 102);
        touch(drag, MotionEvent.ACTION_UP, w / 2 + 2, 102);
        assertFalse(touch(drag, MotionEvent.ACTION_DOWN, 2, 102));
        // Down at (w-2, 102) and up at (w-8, 108) move only 6 pixels each way, which the view must
        // treat as a short press. Its click finishes the game activity.
        assertTrue(touch(drag, MotionEvent.ACTION_DOWN, w - 2, 102));
        touch(drag, MotionEvent.ACTION_UP, w - 8, 108);
        assertTrue(game.isFinishing());
    }

    @Test
    public void dragViewKeepsItsSpotThroughALayoutPass() {
        Activity game = gameScreen();
        DragView drag = game.findViewById(R.id.dragview);
        int w = drag.getWidth();
        touch(drag, MotionEvent.ACTION_DOWN, w - 5, 5);
        touch(drag, MotionEvent.ACTION_MOVE, 5, 5);
        touch(drag, MotionEvent.ACTION_UP, 5, 5);
        // requestLayout followed by idling the main looper runs a full layout pass. The view must
        // still sit at the left edge where it was dropped, not back at its start.
        drag.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(touch(drag, MotionEvent.ACTION_DOWN, 2, 2));
    }

    @Test
    public void maskCoverClearsTheRoundMaskOrDrawsTheContentOverIt() {
        // In the 100x100 view, setRect marks a 50x50 square centred at (50, 50). The point (27,
        // 27) lies inside that square but about 32.5 pixels from the centre, outside a circle of
        // radius 25, so it stays red while the centre must be cleared.
        MaskCoverImageView view = new MaskCoverImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.setRect(new Rect(25, 25, 75, 75));
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(5, 5));
        assertEquals(Color.RED, out.getPixel(27, 27));
        assertEquals(0, Color.alpha(out.getPixel(50, 50)));

        // A 10x10 blue content bitmap is expected to be drawn over the whole rect, so both the
        // corner and the centre read blue while the outside stays red.
        Bitmap content = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        content.eraseColor(Color.BLUE);
        view.setRectContent(content);
        // Clearing the bitmap between draws keeps the second check from seeing pixels left by the
        // first.
        out.eraseColor(0);
        view.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(5, 5));
        assertEquals(Color.BLUE, out.getPixel(27, 27));
        assertEquals(Color.BLUE, out.getPixel(50, 50));
    }

    @Test
    public void horizontalLoopViewDrawsItsSourceOverTheWholeSurface() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The src attribute is given through a Robolectric attribute set, as inflation would, and
        // the view is laid out at 100x50 to match the bitmap surface below.
        HorizontalLoopView view = new HorizontalLoopView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.src, "@drawable/guide1").build());
        view.layout(0, 0, 100, 50);
        // the host's surface, which Robolectric lacks: a bitmap, copied on each frame posted
        final Bitmap surface = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        final List<Bitmap> frames = new CopyOnWriteArrayList<Bitmap>();
        // lockCanvas clears the bitmap and hands out a canvas on it. Every other call is taken as
        // posting a frame and snapshots the bitmap, so each snapshot holds only what one frame
        // drew.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SurfaceHolder.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("lockCanvas")) {
                            surface.eraseColor(0);
                            return new Canvas(surface);
                        }
                        frames.add(surface.copy(Bitmap.Config.ARGB_8888, false));
                        return null;
                    }
                });
        // The private holder field is replaced so that the worker draws into the proxy instead of
        // a real surface.
        Field field = HorizontalLoopView.class.getDeclaredField("holder");
        field.setAccessible(true);
        field.set(view, holder);
        view.surfaceCreated(holder);
        // The frames come from the view's worker thread, so the test polls until at least two
        // exist. The second one is checked.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frames.size() >= 2;
            }
        });
        // frames is copy-on-write, so reading it stays consistent even if the worker adds one more
        // frame before it stops.
        view.surfaceDestroyed(holder);
        Bitmap guide = BitmapFactory.decodeResource(app.getResources(), R.drawable.guide1);
        // Columns 0, 11, ..., 99 of the middle row must all match pixel (45, 80) of the decoded
        // source, so the image is expected to span the whole width.
        for (int x = 0; x < 100; x += 11) {
            assertEquals(guide.getPixel(45, 80), frames.get(1).getPixel(x, 25));
        }
    }

    @Test
    public void horizontalLoopViewRunsOneWorkerAfterItsSurfaceIsRecreated() throws Exception {
        HorizontalLoopView view = new HorizontalLoopView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.src, "@drawable/guide1").build());
        // Any call into the holder records the calling thread, so the set collects every worker
        // that is still drawing.
        final Set<Thread> workers = new CopyOnWriteArraySet<Thread>();
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SurfaceHolder.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        workers.add(Thread.currentThread());
                        return null;
                    }
                });
        Field field = HorizontalLoopView.class.getDeclaredField("holder");
        field.setAccessible(true);
        field.set(view, holder);
        view.surfaceCreated(holder);
        // One destroy and create cycle runs between the sleeps. Clearing the set at about 300 ms
        // and sampling for 300 ms more leaves only threads still active at the end, and exactly
        // one may remain.
        Thread.sleep(100);
        view.surfaceDestroyed(holder);
        view.surfaceCreated(holder);
        Thread.sleep(200);
        workers.clear();
        Thread.sleep(300);
        view.surfaceDestroyed(holder);
        assertEquals(1, workers.size());
    }

    @Test
    public void marqueeTextHiddenWhenItsScreenGoesAwayScrollsAgainWhenShown() {
        // A plain activity with the text view as its only content, so nothing else can hold focus.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AlwaysMarqueeTextView text = new AlwaysMarqueeTextView(screen, null);
        screen.setContentView(text);
        text.setVisibility(View.GONE);
        // as the host does when the screen stops and starts again
        screen.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        screen.getWindow().getDecorView().setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        // This view reports focus while it scrolls, so true means the marquee resumed after both
        // the window and the view had been hidden.
        assertTrue(text.isFocused());
    }

    @Test
    public void marqueeTextReportsFocusWhileSelectedAndPausesWhileHidden() {
        Activity game = gameScreen();
        AlwaysMarqueeTextView text = new AlwaysMarqueeTextView(game, null);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(text);
        // A fresh view is selected, so it reports focus as soon as it is attached. Making it gone
        // clears that, and making it visible restores it.
        assertTrue(text.isFocused());
        text.setVisibility(View.GONE);
        assertFalse(text.isFocused());
        text.setVisibility(View.VISIBLE);
        assertTrue(text.isFocused());
        text.setSelected(false);
        // Once deselected, it must stop reporting focus.
        assertFalse(text.isFocused());
        // hiding and showing keeps the state it had
        text.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        assertFalse(text.isFocused());
    }
}
