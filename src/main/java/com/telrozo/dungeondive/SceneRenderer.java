/*
 * Collects scene nodes into a fixed queue and draws them each frame with fixed-function OpenGL ES
 * 1.1, then lays a full-screen 2D overlay bitmap on top. Callers add trees through drawNode or
 * addNode, which compute world matrices on the GL modelview stack and queue copies that hold those
 * matrices by value. drawFrame then sets viewport, projection and fog, draws the queue grouped by
 * texture over opaque, blended and additive passes, and empties it. The view matrix and fog
 * settings are shared state that every drawFrame call reads.
 */
package com.telrozo.dungeondive;

import static javax.microedition.khronos.opengles.GL11.*;

import android.content.Context;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

class SceneRenderer {
    /**
     * Frame queue of node copies; only indices below nodeCount are meaningful, and drawFrame nulls
     * entries as it draws them.
     */
    SceneNode[] nodes;
    boolean fogEnabled = false;
    /**
     * setFog fills slots 0 to 3 with red, green, blue and alpha, which glFogfv reads.
     */
    float[] fogColor = new float[5];
    /**
     * Fog start and end distances; fogFar is also the far clip plane of the projection in
     * drawFrame.
     */
    float fogNear = 1.0f, fogFar = 100.0f;
    /**
     * Camera matrix applied before each node's world matrix when drawing; setViewMatrix copies
     * values in, so later changes to the caller's matrix do not reach it.
     */
    Matrix4 viewMatrix = new Matrix4();
    int nodeCount = 0;
    Context context;
    /**
     * Supplies screen size, orientation, viewRect and overlay; drawFrame dereferences it without a
     * check, so it must be set first.
     */
    GameActivity game = null;

    public SceneRenderer(Context cnt) {
        context = cnt;
        // Holds at most 500 nodes per frame; every loop over this array stops at 500, and nodes
        // past it are not added.
        nodes = new SceneNode[500];
        nodeCount = 0;
    }

    /**
     * Shallow for parent, children and buffers, but copies both 16-float matrices by value, so
     * later edits to the live node, such as the restore at the end of drawNode, leave the queued
     * copy unchanged.
     */
    SceneNode copyNode(SceneNode a) {
        SceneNode b = new SceneNode();
        b.parent = a.parent;
        b.children = a.children;
        b.childCount = a.childCount;
        b.buffers = a.buffers;
        for(int i = 0; i < 16; i++) {
            b.modelMatrix[i] = a.modelMatrix[i];
            b.normalMatrix[i] = a.normalMatrix[i];
        }

        return b;
    }

    void reset() {

    }

    void setViewport(float width, float height, float fov) {

    }

    /**
     * Temporarily gives the node m as its local transform, lets applyTransforms turn that into
     * world matrices for the node and its descendants under the current GL modelview, and queues
     * copies of the subtree; afterwards the old matrices are put back and recomputed.
     */
    public void drawNode(SceneNode node, Matrix4 m) {
        float[] oldModelMatrix = new float[16];
        float[] oldNormalMatrix = new float[16];
        for(int i = 0; i < 16; i++) {
            oldModelMatrix[i] = node.modelMatrix[i];
            oldNormalMatrix[i] = node.normalMatrix[i];
            node.modelMatrix[i] = m.elements[i];
            node.normalMatrix[i] = m.elements[i];
        }

        // Must run before the copies are taken, because copyNode captures modelMatrix as it stands
        // at that moment.
        applyTransforms(node);

        if(nodeCount < 500) {
            nodes[nodeCount] = copyNode(node);
            nodeCount++;
        }

        // addNode recurses, so grandchildren are queued too; only the first 100 children of any
        // node are visited.
        for(int i = 0; i < 100 && i < node.childCount; i++)
            addNode(node.children[i]);

        for(int i = 0; i < 16; i++) {
            node.modelMatrix[i] = oldModelMatrix[i];
            node.normalMatrix[i] = oldNormalMatrix[i];
        }

        // Recomputes world matrices of the node and its children from the restored local
        // transforms.
        applyTransforms(node);
    }

    void setViewMatrix(Matrix4 m) {
        for(int i = 0; i < 16; i++) {
            viewMatrix.elements[i] = m.elements[i];
        }
    }

    /**
     * color is packed as 0xRRGGBB and the top byte is ignored; for example 0x804020 gives 128/255,
     * 64/255 and 32/255, about 0.502, 0.251 and 0.125, with alpha fixed at 1.
     */
    void setFog(boolean enable, int color, float start, float end) {
        fogEnabled = enable;
        fogColor[0] = ((color >> 16) & 0xFF) / 255.0f;
        fogColor[1] = ((color >> 8) & 0xFF) / 255.0f;
        fogColor[2] = (color & 0xFF) / 255.0f;
        fogColor[3] = 1.0f;
        fogNear = start;
        fogFar = end;
    }

    /**
     * Drops references so queued copies can be collected, then empties the queue; with nodeCount 0
     * the loop does nothing.
     */
    public void clearNodes() {
        for(int i = 0; i < 500 && i < nodeCount; i++) {
            nodes[i] = null;
        }
        nodeCount = 0;
    }

    /**
     * Queues a copy holding the node's current modelMatrix, then its descendants depth-first; once
     * 500 entries are queued, further nodes and their subtrees are dropped without error.
     */
    public void addNode(SceneNode node) {
        if(nodeCount >= 500)
            return;
        nodes[nodeCount] = copyNode(node);
        nodeCount++;

        for(int i = 0; i < 100 && i < node.childCount; i++)
            addNode(node.children[i]);
    }

    /**
     * Draws the queue, then the overlay, and leaves the queue empty, so nodes must be queued again
     * before each frame; with nothing queued, only the clear and the overlay run.
     */
    void drawFrame() {
        // One texture name slot, reused for each texture group and for the overlay; each upload is
        // deleted before the next.
        int[] textures = new int[1];
        GL11 gl = GameActivity.gl;

        gl.glDisable(GL_LIGHTING);

        gl.glEnable(GL_DEPTH_TEST);
        gl.glViewport(0, 0, game.screenWidth, game.screenHeight);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        if(nodeCount > 0) {
            gl.glEnable(GL_CULL_FACE);
            gl.glFrontFace(GL_CCW);
            gl.glEnable(GL_DEPTH_TEST);
            gl.glShadeModel(GL_FLAT);
            gl.glDisable(GL_DITHER);
            gl.glHint(GL_PERSPECTIVE_CORRECTION_HINT, GL_FASTEST);
            gl.glHint(GL_POINT_SMOOTH_HINT, GL_FASTEST);

            // Orientation 0 uses a full-width strip 480 pixels high; other values use a 480 by 480
            // square shifted by viewRect.left. GL counts y from the bottom, so with screenHeight
            // 800 and viewRect.top 0 the strip starts at y 320 and fills the top of the screen.
            if(game.orientation == 0)
                gl.glViewport(0, -game.viewRect.top+game.screenHeight-480, game.screenWidth, 480);
            else
                gl.glViewport(game.viewRect.left, game.screenHeight-480, 480, 480);
            // Both stacks start from identity, and projection is selected last so the frustum
            // below replaces any earlier projection.
            gl.glMatrixMode(GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL_PROJECTION);
            gl.glLoadIdentity();
            // Asymmetric frustum, bottom -1 and top 0.5, near plane 1; the far plane is fogFar, so
            // geometry past full fog is clipped.
            gl.glFrustumf(-0.65f, 0.65f, -1f, 0.50f, 1f, fogFar);

            // Fog parameters are loaded every frame even with fog off, so only the enable flag
            // changes.
            gl.glFogx(GL_FOG_MODE, GL_LINEAR);
            gl.glFogfv(GL_FOG_COLOR, fogColor, 0);
            gl.glFogf(GL_FOG_START, fogNear);
            gl.glFogf(GL_FOG_END, fogFar);
            gl.glHint(GL_FOG_HINT, GL_FASTEST);

            if(fogEnabled) {
                gl.glEnable(GL_FOG);
            } else {
               gl.glDisable(GL_FOG);
            }

            /* Prepare each root node */
            for(int i = 0; i < 500 && i < nodeCount; i++) {
                // prepareNode recomputes a root copy's world matrix from its local transform; its
                // children array is shared with the live tree, so the descendants it reaches are
                // live nodes, not queued copies.
                if(nodes[i] != null && nodes[i].parent == null)
                    prepareNode(nodes[i]);
            }

            gl.glEnableClientState(GL_VERTEX_ARRAY);
            gl.glEnable(GL_BLEND);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glLoadIdentity();


            // Pass 0: opaque, pass 1: alpha-blended, pass 2: additive (alpha above 1)
            for(int pass = 0; pass < 3; pass++) {
                // Only opaque geometry writes depth, so translucent passes are tested against it
                // but do not hide each other.
                if(pass == 0)
                    gl.glDepthMask(true);
                else
                    gl.glDepthMask(false);
                for(int i = 0; i < 500 && i < nodeCount; i++) {
                    boolean boundTexture = false;
                    if(nodes[i] != null && nodes[i].buffers != null && nodes[i].buffers[0] != null) {
                        SpriteImage texture = nodes[i].buffers[0].texture;
                        // color holds alpha in slot 0 and red, green, blue in slots 1 to 3; an
                        // alpha above 1 marks additive blending, e.g. 1.5 means additive with
                        // alpha 0.5.
                        boolean translucent = nodes[i].buffers[0].translucent, additive = nodes[i].buffers[0].color[0] > 1.0f;
                        // Every node with buffers[0] falls into exactly one pass; nodes without
                        // buffers are never drawn.
                        if((pass == 0 && !translucent) || (pass == 1 && translucent && !additive) || (pass == 2 && translucent && additive)) {
                            // Draws every node of this pass sharing this texture in one go, so the
                            // bitmap is uploaded once per group. Drawn entries are set to null so
                            // later iterations skip them.
                            for(int i2 = 0; i2 < 500 && i2 < nodeCount; i2++) {
                                if(nodes[i2] != null && nodes[i2].buffers != null && nodes[i2].buffers[0] != null) {
                                    // Group key is the same texture object, the same translucent
                                    // flag and, for translucent nodes only, the same additive
                                    // flag.
                                    if(nodes[i2].buffers[0].texture == texture && nodes[i2].buffers[0].translucent == translucent
                                            && (!translucent || (nodes[i2].buffers[0].color[0] > 1.0f) == additive)) {
                                        // Blend mode is chosen per node from its alpha, so an
                                        // opaque node with alpha above 1 still draws additively in
                                        // pass 0.
                                        if(nodes[i2].buffers[0].color[0] <= 1.0f) {
                                            gl.glColor4f(nodes[i2].buffers[0].color[1], nodes[i2].buffers[0].color[2], nodes[i2].buffers[0].color[3], nodes[i2].buffers[0].color[0]);
                                            gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                                        } else {
                                            gl.glColor4f(nodes[i2].buffers[0].color[1], nodes[i2].buffers[0].color[2], nodes[i2].buffers[0].color[3], nodes[i2].buffers[0].color[0]-1.0f);
                                            gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE);
                                        }
                                        // Modelview is rebuilt from identity for each node as
                                        // viewMatrix times its world matrix.
                                        gl.glLoadIdentity();
                                        gl.glMultMatrixf(viewMatrix.elements, 0);
                                        gl.glMultMatrixf(nodes[i2].modelMatrix, 0);

                                        // Buffers are uploaded on first draw and reused;
                                        // bufferIds[0] holds vertices and texture coordinates,
                                        // bufferIds[1] the indices.
                                        if(nodes[i2].buffers[0].bufferIds == null) {
                                            nodes[i2].buffers[0].uploadBuffers(gl);
                                        }

                                        gl.glBindBuffer(GL_ARRAY_BUFFER, nodes[i2].buffers[0].bufferIds[0]);

                                        gl.glEnableClientState(GL_VERTEX_ARRAY);
                                        // Positions are three fixed-point values per vertex from
                                        // the start of the array buffer; texture coordinates
                                        // follow at texOffset.
                                        gl.glVertexPointer(3, GL_FIXED, 0, 0);
                                        if(nodes[i2].buffers[0].texture != null)
                                            gl.glTexCoordPointer(nodes[i2].buffers[0].texComponents, GL_FIXED, 0, nodes[i2].buffers[0].texOffset);

                                        // Only the first node drawn in a group sets texture state
                                        // and uploads the bitmap; the rest of the group reuses it.
                                        if(!boundTexture) {
                                            boundTexture = true;
                                            if(nodes[i2].buffers[0].texture != null) {
                                                gl.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
                                                gl.glEnable(GL_TEXTURE_2D);
                                                gl.glGenTextures(0, textures, 0);
                                                gl.glBindTexture(GL_TEXTURE_2D, textures[0]);
                                                GLUtils.texImage2D(GL_TEXTURE_2D, 0, nodes[i2].buffers[0].texture.bitmap, 0);
                                                gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                                                gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                                                gl.glBindTexture(GL_TEXTURE_2D, 0);
                                            } else {
                                                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                                                gl.glDisableClientState(GL_COLOR_ARRAY);
                                                gl.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
                                                gl.glDisable(GL_TEXTURE_2D);
                                            }
                                        }
                                        gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, nodes[i2].buffers[0].bufferIds[1]);
                                        // Indices are unsigned bytes, so one mesh can address at
                                        // most 256 vertices.
                                        gl.glDrawElements(GL_TRIANGLES, nodes[i2].buffers[0].indexCount, GL_UNSIGNED_BYTE, nodes[i2].buffers[0].indexOffset);
                                        gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

                                        gl.glBindBuffer(GL_ARRAY_BUFFER, 0);
                                        gl.glDisableClientState(GL_VERTEX_ARRAY);
                                        // Marks the node drawn so no later group or pass draws it
                                        // again.
                                        nodes[i2] = null;
                                    }
                                }
                            }
                        }
                        // Tears down the group's texture state once all its nodes are drawn.
                        if(boundTexture) {
                            gl.glDisable(GL_TEXTURE_2D);
                            gl.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
                            gl.glDeleteTextures(1, textures, 0);
                        }
                    }
                }
            }
            // Undrawn entries, such as nodes without buffers, are discarded as well.
            for(int i = 0; i < 500 && i < nodeCount; i++) {
                nodes[i] = null;
            }
            nodeCount = 0;

            // Restores depth writes so the next frame's depth clear takes effect.
            gl.glDepthMask(true);
        }

        // The overlay covers the whole screen with no fog or depth test.
        gl.glViewport(0, 0, game.screenWidth, game.screenHeight);
        gl.glDisable(GL_FOG);
        gl.glDisable(GL_DEPTH_TEST);
        gl.glOrthof(0, game.screenWidth, 0, game.screenHeight, 0, 0.5f);
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        // Draw the 2D overlay bitmap over the whole screen
        if(game.overlay != null) {
            // Crop rectangle is x, y, width, height in texels; starting at screenHeight with a
            // negative height flips the bitmap vertically, e.g. {0, 480, 800, -480} on an 800 by
            // 480 screen.
            int[] crop = new int[4];
            crop[1] = game.screenHeight;
            crop[2] = game.screenWidth;
            crop[3] = -game.screenHeight;

            gl.glMatrixMode(GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glEnable(GL_TEXTURE_2D);
            gl.glGenTextures(0, textures, 0);
            gl.glBindTexture(GL_TEXTURE_2D, textures[0]);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, game.overlay.bitmap, 0);
            gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            gl.glBindTexture(GL_TEXTURE_2D, 0);
            gl.glTexParameteriv(GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
            ((GL11Ext)gl).glDrawTexfOES(0, 0, 0, game.screenWidth, game.screenHeight);
            gl.glDisable(GL_TEXTURE_2D);
            gl.glDeleteTextures(1, textures, 0);
        }
        // Clears the overlay to transparent after drawing so the next frame's 2D content starts
        // empty.
        if(game.overlay != null)
            game.overlay.bitmap.eraseColor(0);

        gl.glDisable(GL_BLEND);
        gl.glDisable(GL_TEXTURE_2D);
        gl.glFlush();
    }

    /**
     * Multiplies the current GL matrix by the node's local transform, held in normalMatrix, reads
     * the modelview back as its world matrix, and recurses into up to 100 children inside the
     * push/pop pair so each sibling starts from its parent's matrix; does nothing while
     * GameActivity.gl is null.
     */
    void applyTransforms(SceneNode node) {
        GL11 gl = GameActivity.gl;
        if(gl != null) {
            gl.glPushMatrix();
            gl.glMultMatrixf(node.normalMatrix, 0);
            gl.glGetFloatv(GL_MODELVIEW_MATRIX, node.modelMatrix, 0);
            for(int i = 0; i < 100 && i < node.childCount; i++) {
                applyTransforms(node.children[i]);
            }
            gl.glPopMatrix();
        }
    }

    /**
     * Starts from an identity modelview, so the node's world matrix equals its local transform.
     */
    void prepareNode(SceneNode node) {
        GL11 gl = GameActivity.gl;
        if(gl != null) {
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glLoadIdentity();
            applyTransforms(node);
        }
    }
}
