package com.leaf.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.leaf.library.util.AsyncImageLoader;

/** An ImageView that shows an image from the network, with a local image until it has come. */
public class RemoteImageView extends ImageView {

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows defaultResId at once, then the image of url if it loads; a failed load leaves the
     * default. A kept image replaces the default before this returns.
     */
    public void asyncLoadImage(final String url, boolean cache, int defaultResId) {
        setImageResource(defaultResId);
        // The tag is the url this view last asked for; the callback checks it.
        setTag(url);
        AsyncImageLoader.getInstance().downloadImage(url, cache, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                // A recycled row may have been given another url meanwhile.
                if (bitmap != null && imageUrl.equals(getTag())) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBeforeHttploadImage() {
            }
        });
    }
}
