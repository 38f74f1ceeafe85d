/*
 * Stand-in for xUtils' BitmapUtils (not served by any registry): shows an image from its URL in an
 * ImageView, with the loading drawable meanwhile and the failed drawable when it can't be loaded.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.leaf.library.util.AsyncImageLoader;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {
	/**
	 * The context is ignored in this stub, while xUtils' BitmapUtils keeps it for its caches.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url, final BitmapDisplayConfig config) {
		view.setImageDrawable(config.getLoadingDrawable());
		if (TextUtils.isEmpty(url)) {
			view.setImageDrawable(config.getLoadFailedDrawable());
			return;
		}
		AsyncImageLoader.getInstance().downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					view.setImageDrawable(config.getLoadFailedDrawable());
				}
			}

			@Override
			public void onBeforeHttploadImage() {
			}
		});
	}
}
