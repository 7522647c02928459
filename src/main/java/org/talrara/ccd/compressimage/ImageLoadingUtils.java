/*
 * Decodes an image file at a power-of-two sample size chosen from the screen's pixel size, after a
 * first pass that reads only the bounds.
 */
package org.talrara.ccd.compressimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files sampled down to about the screen's size. */
public class ImageLoadingUtils {

	private final int maxWidth;
	private final int maxHeight;

	public ImageLoadingUtils(Context context) {
		maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		maxHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public Bitmap decodeBitmapFromPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles while the halved size still reaches the screen in either dimension. For
		// 4000x3000 on a 1080x1920 screen: 2000 ≥ 1080 gives 2, then 1000 and 750 both fall short,
		// so the result is 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= maxWidth
				|| options.outHeight / (inSampleSize * 2) >= maxHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
