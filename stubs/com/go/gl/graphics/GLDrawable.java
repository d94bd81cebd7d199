// Stand-in for the GL engine's drawable, which no registry serves: it uploads nothing, as there is no
// renderer here.
package com.go.gl.graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GLDrawable {

	public static GLDrawable getDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return new BitmapGLDrawable((BitmapDrawable) drawable);
		}
		return new GLDrawable();
	}

	public Bitmap getBitmap() {
		return null;
	}

	public void clear() {
	}
}
