/*
 * Converts bitmaps to JPEG bytes and decodes image files so that they fit inside a square bound.
 * decodeSampledBitmap first gets a subsampling factor from computeSampleOptions, which reads only
 * the file's header dimensions, then decodes with that factor and scales the result with a matrix
 * so its longer side equals the bound. A null or empty path, a bound of zero or less, a missing
 * file, a failed decode or any exception gives null instead of throwing.
 */
package com.solvonex.translator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class BitmapUtils {

	public static byte[] toJpegBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; the bitmap is recycled only after compress has
		// written it, so callers must not use it again when needRecycle is true.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] tempData = stream.toByteArray();
		IoUtils.closeQuietly(stream);
		return tempData;
	}

	public static Bitmap decodeSampledBitmap(String path, int squareLength) {
		if (TextUtils.isEmpty(path) || squareLength <= 0) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			BitmapFactory.Options opts = computeSampleOptions(path, squareLength);
			in = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			if (bitmap == null) {
				return null;
			}
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();
			float scaleX = 1, scaleY = 1;
			// Example with a bound of 400: a 1000x500 file gets inSampleSize 2 and decodes to
			// about 500x250; scaleX is 0.8 and scaleY is 1.6, so the smaller value, 0.8, is used
			// for both axes and the result is 400x200.
			if (srcWidth > squareLength || srcHeight > squareLength) {
				scaleX = squareLength / (float) srcWidth;
				scaleY = squareLength / (float) srcHeight;
				if (scaleX > scaleY) {
					scaleX = scaleY;
				}
			}

			if (scaleX != 1) {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleX, scaleX);
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = resizeBmp;
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			IoUtils.closeQuietly(in);
		}
		return bitmap;
	}

	public static BitmapFactory.Options computeSampleOptions(String filePath, int maxLength) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;

		int inSampleSize = 1;
		if (options.outWidth < options.outHeight) {
			if (options.outHeight > maxLength) {
				// Integer division rounds down, and the decoder also lowers the factor to a power
				// of two, so a 1000-pixel side with a bound of 300 gives 3, then 2; the decoded
				// image can still exceed the bound, which the later matrix scaling corrects.
				inSampleSize = options.outHeight / maxLength;
			}
		} else {
			if (options.outWidth > maxLength) {
				inSampleSize = options.outWidth / maxLength;
			}
		}
		options.inSampleSize = inSampleSize;

		return options;
	}


}
