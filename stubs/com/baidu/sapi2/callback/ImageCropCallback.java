// Stand-in for the sign-in SDK's hook that lets the app crop a portrait image for its pages.
package com.baidu.sapi2.callback;

import android.content.Context;
import android.net.Uri;

public interface ImageCropCallback {
    void onImageCrop(Context context, Uri uri, int width, int height, ImageCropResult result);

    interface ImageCropResult {
        void onImageResult(String base64Image);
    }
}
