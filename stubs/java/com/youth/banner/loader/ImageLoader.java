// Stand-in for the youth Banner library's ImageLoader base class (com.youth.banner): the
// library is not served by the registry. com.Brivovo.moudle.BannerImageLoader extends it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills the banner's pages: Banner asks createImageView for one view per page and then
 * displayImage with the page's entry from setImages.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
