/*
 * Scene-graph node with a parent link, up to 100 children in a fixed array counted by childCount,
 * the vertex buffers for its object, and identity model and normal matrices in column-major order.
 * release frees the GL buffer names of buffers[0] when a GL context exists.
 */
package com.telrozo.dungeondive;

import javax.microedition.khronos.opengles.GL11;

class SceneNode
{
	SceneNode parent = null;	// 親ノード
	VertexBuffer[] buffers = null;	// オブジェクトを構成するバッファの配列
	float[] modelMatrix = new float[16];	// そのノードのモデル行列
	float[] normalMatrix = new float[16];	// その法線行列
	SceneNode[] children;
	int childCount = 0;

	SceneNode()
	{
		parent = null;
		children = new SceneNode[100];

		// そのノードのモデル行列
		float[] m = modelMatrix;
		m[0] = 1; m[4] = 0; m[8] = 0; m[12] = 0;
		m[1] = 0; m[5] = 1; m[9] = 0; m[13] = 0;
		m[2] = 0; m[6] = 0; m[10] = 1; m[14] = 0;
		m[3] = 0; m[7] = 0; m[11] = 0; m[15] = 1;

		// そのノードの法線行列
		float[] n = normalMatrix;
		n[0] = 1; n[4] = 0; n[8] = 0; n[12] = 0;
		n[1] = 0; n[5] = 1; n[9] = 0; n[13] = 0;
		n[2] = 0; n[6] = 0; n[10] = 1; n[14] = 0;
		n[3] = 0; n[7] = 0; n[11] = 0; n[15] = 1;
	}

	void release()
	{
		GL11 gl = GameActivity.gl;

		if ( gl != null )
		{
			if ( buffers != null && buffers[0] != null )
			{
				if ( buffers[0].bufferIds != null )
					gl.glDeleteBuffers( buffers[0].bufferIds.length, buffers[0].bufferIds, 0 );

				buffers[0].bufferIds = null;
				buffers[0].vertexData = null;
			}
		}
		// buffers is dropped whether or not a GL context was present.
		buffers = null;
	}
}
