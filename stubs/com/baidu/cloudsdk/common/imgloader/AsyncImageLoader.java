// Stand-in for the share SDK's async image loader: the listener that gets the loaded image.
package com.baidu.cloudsdk.common.imgloader;

import android.graphics.Bitmap;

public class AsyncImageLoader {

    public interface IAsyncImageLoaderListener {
        void onComplete(Bitmap bitmap);
    }
}
