/*
 * Drives the image crop screen end to end on a generated picture. open writes a two-colour PNG to
 * the cache directory, starts the screen on a file URI and waits until the screen either closes or
 * has a cropped image ready. The test then saves and checks that the result is a JPEG of the
 * centred square with both colours. It also checks that cancel returns a canceled result and that
 * opening a file that does not exist closes the screen. Native graphics mode makes bitmaps hold
 * real pixels, so encoding, decoding and getPixel give real colours.
 */
package com.baidu.universe.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.pass.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest extends AppTestCase {

    /** Starts the crop screen as PassportManager does, on a 200x100 PNG: left half red, right blue. */
    private static ImageCropActivity open(String name) throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Canvas canvas = new Canvas(image);
        // Clipping to the right half before drawColor paints only x 100 to 199 blue, leaving x 0
        // to 99 red.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The PNG is always written as portrait.png, so any other name points the intent at a file
        // that was never written; that is how the unreadable-image case is built.
        file = new File(file.getParent(), name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        intent.putExtra("extra_business_from", 1);
        intent.setData(Uri.fromFile(file));
        final ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent)
                .setup().get();
        // Setup alone is not relied on to have loaded the image; the poll ends on a finishing
        // screen (bad file) or on a crop being available, so the save click never meets an empty
        // crop view.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || ((CropImageView) activity.findViewById(
                        R.id.sapi_image_crop_view)).getCroppedImage() != null;
            }
        });
        return activity;
    }

    @Test
    public void saveReturnsTheSquareUnderTheCropWindowAsJpegAndCancelReturnsCanceled()
            throws Exception {
        final ImageCropActivity activity = open("portrait.png");
        activity.findViewById(R.id.image_corp_save).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra(ImageCropActivity.extraImage);
        // 0xFF 0xD8 opens every JPEG stream, so these two bytes show the returned extra is JPEG,
        // not the source PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 80% of the largest square that fits, centred: 80x80 over both halves
        assertTrue(crop.getWidth() + "x" + crop.getHeight(), Math.abs(crop.getWidth() - 80) <= 1
                && crop.getWidth() == crop.getHeight());
        // Samples sit 10 px in from each edge at mid-height, away from the colour boundary and
        // JPEG blur: an 80 px crop centred in the 200 px image spans x 60 to 140, so column 10
        // maps near x 70 (red) and column 70 near x 130 (blue).
        int left = crop.getPixel(10, 40);
        int right = crop.getPixel(crop.getWidth() - 10, 40);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 50);

        // A fresh screen on the same file, so cancel is checked without any state left over from
        // the save.
        ImageCropActivity canceled = open("portrait.png");
        canceled.findViewById(R.id.image_corp_cancel).performClick();
        assertTrue(canceled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(canceled).getResultCode());
        // an image that can't be read closes the screen
        assertTrue(open("missing.png").isFinishing());
    }
}
