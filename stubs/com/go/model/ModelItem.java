// Stand-in for the engine's 3D model, which no registry serves: it loads no model, so it has nothing to free.
package com.go.model;

public class ModelItem {

	public void cleanup() {
	}
}
