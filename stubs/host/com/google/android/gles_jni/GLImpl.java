/*
 * Stand-in for the device's OpenGL ES 1.1, which this machine lacks: calls draw nothing, except
 * that drawing the uploaded texture over the whole screen (glDrawTexfOES) makes it the frame, and
 * glReadPixels reads that frame back, bottom row first, opaque. The texture and the frame are
 * kept as {byte[] pixels, width, height} in the system properties, which the sandbox's texture
 * upload (ShadowGLUtils) and the start share with this class; the bytes keep the layout of the
 * bitmap they came from, which is the layout the game reads them back into.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GLImpl {
	static GL create() {
		return (GL) Proxy.newProxyInstance(GLImpl.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "glDrawTexfOES":
						Object texture = System.getProperties().get("standin.texture");
						if (texture != null) System.getProperties().put("standin.frame", texture);
						break;
					case "glReadPixels":
						readPixels((int) args[0], (int) args[1], (int) args[2], (int) args[3],
								(ByteBuffer) args[6]);
						break;
					case "glGetString":
						return "";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "GLImpl";
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					return null;
				});
	}

	static void readPixels(int x, int y, int width, int height, ByteBuffer out) {
		Object[] frame = (Object[]) System.getProperties().get("standin.frame");
		byte[] pixels = frame == null ? new byte[0] : (byte[]) frame[0];
		int frameWidth = frame == null ? 0 : (Integer) frame[1];
		int frameHeight = frame == null ? 0 : (Integer) frame[2];
		for (int row = 0; row < height; row++) {
			int sy = frameHeight - 1 - (y + row);
			for (int col = 0; col < width; col++) {
				int sx = x + col;
				for (int k = 0; k < 3; k++) {
					out.put(sx < frameWidth && sy >= 0 ? pixels[(sy * frameWidth + sx) * 4 + k] : 0);
				}
				out.put((byte) 0xff);
			}
		}
		out.rewind();
	}
}
