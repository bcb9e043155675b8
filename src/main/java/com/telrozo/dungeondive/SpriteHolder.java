/*
 * Holds one SceneNode with a single vertex buffer (2 texcoords each) whose vertex count is the type
 * argument; release frees it once.
 */
package com.telrozo.dungeondive;

public class SpriteHolder {
	SceneNode data = new SceneNode();
	
	SpriteHolder(int type, int cap, int reuse) {
		data.buffers = new VertexBuffer[1];
		data.buffers[0] = new VertexBuffer();
		data.buffers[0].pointCount = type;
		data.buffers[0].texComponents = 2;
	}
	
	/**
	 * data is nulled after the first release, so later calls do nothing.
	 */
	void release() {
		if (data != null) {
			data.release();
			data = null;
		}
	}
}
