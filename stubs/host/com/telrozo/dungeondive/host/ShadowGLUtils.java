/*
 * Stand-in for the device's texture upload (android.opengl.GLUtils is native): the uploaded
 * bitmap's pixels are kept for the GL stand-in (com.google.android.gles_jni.GLImpl) as
 * {byte[] pixels, width, height} in the system properties, which both sides of Robolectric's
 * sandbox see. The bytes are in the bitmap's own memory layout, as copyPixelsToBuffer gives it, so
 * that a bitmap reading them back with copyPixelsFromBuffer gets the same colours.
 */
package com.telrozo.dungeondive.host;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
		bitmap.copy(Bitmap.Config.ARGB_8888, false).copyPixelsToBuffer(pixels);
		System.getProperties().put("standin.texture", new Object[] {pixels.array(), width, height});
	}
}
