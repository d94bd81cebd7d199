// Stand-in for the GL engine's content view, which no registry serves: with no GL thread here, a posted
// task runs later on the main looper.
package com.go.gl.view;

import android.os.Handler;
import android.os.Looper;

public class GLContentView {

	public static void postStatic(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
