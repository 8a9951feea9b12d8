package com.example.pelronex;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The WeChat share helper: a Bitmap as the bytes of a message thumbnail.
 */
public class Util {

	/**
	 * PNG ignores the quality value of 100. With needRecycle true, the caller's bitmap cannot be
	 * drawn afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
