// Stand-in for the GL engine's 3D point, which no registry serves: the members that Wallpaper3dObject calls.
package com.go.gl.math3d;

public class Point {

	public float x;
	public float y;
	public float z;

	public Point() {
	}

	public Point(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
