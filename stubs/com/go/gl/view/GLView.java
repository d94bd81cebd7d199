// Stand-in for the GL engine's view, which no registry serves: there is no renderer here, so a redraw
// request draws nothing.
package com.go.gl.view;

public class GLView {

	public void invalidate() {
	}
}
