package org.talrara.ccd.androidclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Decodes and scales bitmaps to a destination size. */
public class ScalingUtilities {

	/** CROP fills the whole destination and cuts off what lies outside it. */
	public enum ScalingLogic {
		CROP
	}

	/** Decodes the bytes from offset on, sampled down as far as the destination size allows. */
	public static Bitmap decodeByte(byte[] data, int offset, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
		options.inJustDecodeBounds = false;
		// For CROP the shorter side may not fall below the destination.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / dstWidth,
				options.outHeight / dstHeight));
		return BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
	}

	/** Draws the centre of the bitmap that has the destination's aspect into a new bitmap. */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		Rect srcRect;
		if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
			int width = srcHeight * dstWidth / dstHeight;
			int left = (srcWidth - width) / 2;
			srcRect = new Rect(left, 0, left + width, srcHeight);
		} else {
			int height = srcWidth * dstHeight / dstWidth;
			int top = (srcHeight - height) / 2;
			srcRect = new Rect(0, top, srcWidth, top + height);
		}
		Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect,
				new Rect(0, 0, dstWidth, dstHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}
}
