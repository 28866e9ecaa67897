/*
 * Checks that ShareUtils.share of type "image" opens the system chooser only for a screen that is
 * still open when the image is ready. The first screen is destroyed right after its share call,
 * while the second stays open. An 8x8 PNG written to the cache folder is passed as a file URI.
 * Exactly one chooser must be started.
 */
package com.baidu.universe.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baidu.universe.AppTestCase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShareUtilsTest extends AppTestCase {

    @Test
    public void anImageShareShowsThePanelOnlyOnAScreenStillOpen() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        // A real PNG file, so decoding the image succeeds; its blank pixels do not matter.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = Uri.fromFile(png).toString();
        ActivityController<Activity> left = Robolectric.buildActivity(Activity.class).setup();
        ShareUtils.share(left.get(), "T", "C", image, "https://l.example", "image", null);
        // Destroyed before the image has loaded, so this screen is gone by the time its panel
        // would be shown.
        left.pause().stop().destroy();
        ShareUtils.share(Robolectric.buildActivity(Activity.class).setup().get(), "T", "C", image,
                "https://l.example", "image", null);

        final List<Intent> started = new ArrayList<Intent>();
        // Collects started intents until the first one arrives.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    started.add(next);
                }
                return !started.isEmpty();
            }
        });
        // The sleep and idle give a late second chooser time to appear; without them, a panel
        // opened for the destroyed screen could arrive after the count and go unnoticed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
    }
}
