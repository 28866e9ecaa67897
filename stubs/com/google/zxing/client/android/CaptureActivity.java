// Stand-in for the barcode scanner app's camera screen: no camera here, so it reads a QR code
// from the image given as the intent's data, sends the text (empty when there is none) with the
// caller's callback code as a SCAN broadcast, and finishes.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.google.zxing.client.android.SCAN");
        result.setPackage(getPackageName());
        result.putExtra("SCAN_RESULT", decode(getIntent().getData()));
        result.putExtra("UrlRouter.CB.CODE", getIntent().getIntExtra("UrlRouter.CB.CODE", -1));
        sendBroadcast(result);
        finish();
    }

    private String decode(Uri uri) {
        if (uri == null) {
            return "";
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap image = new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image).getText();
        } catch (Exception e) {
            return "";
        }
    }
}
