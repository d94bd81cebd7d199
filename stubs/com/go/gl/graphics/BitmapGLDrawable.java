// Stand-in for the GL engine's bitmap drawable, which no registry serves: it holds the bitmap of a BitmapDrawable.
package com.go.gl.graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapGLDrawable extends GLDrawable {

	private Bitmap mBitmap;

	BitmapGLDrawable(BitmapDrawable drawable) {
		mBitmap = drawable.getBitmap();
	}

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public void clear() {
		mBitmap = null;
	}
}
