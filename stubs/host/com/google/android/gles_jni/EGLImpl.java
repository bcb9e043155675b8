/*
 * Stand-in for the device's EGL driver, which this machine lacks (the framework's EGLImpl is
 * native). EGLContext is loaded outside Robolectric's sandbox, so this class, coming first on the
 * test class path, takes the framework's place: every call succeeds, and the context's GL is a
 * GLImpl.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Hands out one shared display and one shared context, whose GL is created once at class load, and
 * ignores the attribute lists passed in, unlike a real EGL driver.
 */
public class EGLImpl implements EGL10 {
	static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
	static final EGLContext CONTEXT = new EGLContext() {
		final GL gl = GLImpl.create();

		@Override
		public GL getGL() {
			return gl;
		}
	};

	public EGLDisplay eglGetDisplay(Object displayId) {
		return DISPLAY;
	}

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		if (version != null && version.length >= 2) {
			version[0] = 1;
			version[1] = 0;
		}
		return true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs,
			int size, int[] count) {
		if (configs != null && size > 0) {
			configs[0] = new EGLConfigImpl(1);
		}
		if (count != null) {
			count[0] = 1;
		}
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute,
			int[] value) {
		// Depth reads 16 and every other attribute 8 for any config, where a real driver reports
		// the config's own values.
		value[0] = attribute == EGL_DEPTH_SIZE ? 16 : 8;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return eglChooseConfig(display, null, configs, size, count);
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
			int[] attributes) {
		return CONTEXT;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
			int[] attributes) {
		return new EGLSurfaceImpl(1);
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config,
			int[] attributes) {
		return new EGLSurfaceImpl(2);
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap,
			int[] attributes) {
		return new EGLSurfaceImpl(3);
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
			EGLContext context) {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute,
			int[] value) {
		return true;
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute,
			int[] value) {
		return true;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public EGLContext eglGetCurrentContext() {
		return CONTEXT;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return DISPLAY;
	}

	/**
	 * No surface, even after eglMakeCurrent, unlike a real driver.
	 */
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return EGL_NO_SURFACE;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
