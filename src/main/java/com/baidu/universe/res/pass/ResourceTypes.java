/*
 * Copies the app's R layout and id values for the image crop screen into constants in nested
 * LayoutRes and IdRes holders, which code can read instead of R.
 */
package com.baidu.universe.res.pass;

import com.baidu.duUniverse.R;

/**
 * The resources of the passport screens (ImageCropActivity).
 */
public class ResourceTypes {

    public static class LayoutRes {
        public static final int layout_sapi_image_crop = R.layout.layout_sapi_image_crop;
    }

    public static class IdRes {
        public static final int sapi_image_crop_view = R.id.sapi_image_crop_view;
        public static final int image_corp_save = R.id.image_corp_save;
        public static final int image_corp_cancel = R.id.image_corp_cancel;
    }
}
