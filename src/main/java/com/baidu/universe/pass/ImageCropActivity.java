/*
 * Loads the image named by the launching intent's data URI into a crop view locked to a square
 * ratio. Cancel returns RESULT_CANCELED. Save crops the image, then JPEG-compresses it on a
 * background task and returns the bytes under extraImage with RESULT_OK. The crop is scaled to
 * 160x160 first unless businessFrom is 1 or 2. onCreate sets the image manager's pixel cap before
 * initViews starts the load.
 */
package com.baidu.universe.pass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.cloudsdk.common.imgloader.AsyncImageLoader;
import com.baidu.cloudsdk.common.imgloader.ImageManager;
import com.baidu.universe.res.pass.ResourceTypes;
import com.baidu.universe.pass.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCropActivity extends Activity {

    /**
     * Bundle key for the returned JPEG bytes; PassportManager reads the result through this same
     * field, so both sides must keep using it.
     */
    public static String extraImage = "extra_image";
    private CropImageView cropView;
    /**
     * Read once in initViews from "extra_business_from", defaulting to 0. Only 1 or 2 keep the
     * crop's own size in compressImage. PassportManager launches with 1.
     */
    private int businessFrom;

    private void initViews() {
        setContentView(ResourceTypes.LayoutRes.layout_sapi_image_crop);
        businessFrom = getIntent().getIntExtra("extra_business_from", 0);
        cropView = findViewById(ResourceTypes.IdRes.sapi_image_crop_view);
        Button saveButton = findViewById(ResourceTypes.IdRes.image_corp_save);
        Button cancelButton = findViewById(ResourceTypes.IdRes.image_corp_cancel);

        ImageManager.getInstance().loadImage(this, getIntent().getData(),
                new AsyncImageLoader.IAsyncImageLoaderListener() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        // A failed load closes the activity without calling setResult, so the
                        // caller gets the Activity default of RESULT_CANCELED.
                        if (bitmap == null) {
                            finish();
                            return;
                        }
                        ExifInterface exif = null;
                        // If the EXIF read fails, exif stays null and the bitmap is still shown.
                        try {
                            exif = new ExifInterface(getIntent().getData().getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cropView.setImageBitmap(bitmap, exif);
                        cropView.setFixedAspectRatio(true);
                        cropView.setAspectRatio(1, 1);
                    }
                });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndReturn();
            }
        });
    }

    private void cropAndReturn() {
        Bitmap bitmap = cropView.getCroppedImage();
        if (bitmap != null) {
            // A recycled crop delivers nothing and leaves the activity open.
            if (bitmap.isRecycled()) {
                return;
            }
            // Compression runs off the UI thread in doInBackground. onPostExecute then returns the
            // bytes and finishes the activity on the UI thread.
            new AsyncTask<Bitmap, Void, byte[]>() {
                @Override
                protected void onPostExecute(byte[] bytes) {
                    deliverResult(bytes);
                }

                @Override
                protected byte[] doInBackground(Bitmap... params) {
                    return compressImage(params);
                }

                private void deliverResult(byte[] image) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putByteArray(extraImage, image);
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                private byte[] compressImage(Bitmap... params) {
                    // A null return still reaches deliverResult, which stores a null array;
                    // PassportManager ignores a null array.
                    if (params[0] == null || params[0].isRecycled()) {
                        return null;
                    }
                    int width = 160;
                    int height = 160;
                    if (businessFrom == 1 || businessFrom == 2) {
                        width = params[0].getWidth();
                        height = params[0].getHeight();
                    }
                    // When the size already matches, createScaledBitmap can hand back the source
                    // object itself, which is why the recycle at 119 compares references.
                    Bitmap bitmap = Bitmap.createScaledBitmap(params[0], width, height, true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int quality = 100;
                    // Halve the JPEG quality until the output fits in 512 KB
                    do {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                        // The cap is 524288 bytes. Quality halves by integer division, 100, 50,
                        // 25, 12, 6, 3, 1, 0, and at 0 the loop stops whatever the size.
                        if (bos.toByteArray().length > 1024 * 512 && quality > 0) {
                            quality = quality / 2;
                            // Reset so the next attempt replaces the previous bytes instead of
                            // appending to them.
                            bos.reset();
                        } else {
                            break;
                        }
                    } while (true);
                    if (bitmap != params[0]) {
                        bitmap.recycle();
                    }
                    // The crop bitmap is not used after compression, so it is recycled here.
                    params[0].recycle();
                    return bos.toByteArray();
                }
            }.execute(bitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageManager.clean();
        // Caps loaded images at 1048576 pixels. It is set before initViews so the load in
        // initViews already sees the limit.
        ImageManager.getInstance().setMaxNumOfPixels(1024 * 1024);
        initViews();
    }
}
