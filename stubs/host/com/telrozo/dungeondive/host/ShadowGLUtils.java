/*
 * Stand-in for the device's texture upload (android.opengl.GLUtils is native): the uploaded
 * bitmap is kept for the GL stand-in (com.google.android.gles_jni.GLImpl) as
 * {int[] argb, width, height} in the system properties, which both sides of Robolectric's sandbox
 * see.
 */
package com.telrozo.dungeondive.host;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		System.getProperties().put("standin.texture", new Object[] {argb, width, height});
	}
}
