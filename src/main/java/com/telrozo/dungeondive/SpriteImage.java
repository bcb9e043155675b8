/*
 * Bitmap wrapper that reports the bitmap's size; bitmap must be set before either getter is
 * called.
 */
package com.telrozo.dungeondive;

import android.graphics.Bitmap;

class SpriteImage {
	Bitmap bitmap = null;
	
	int getHeight() {
		return bitmap.getHeight();
	}
	
	int getWidth() {
		return bitmap.getWidth();
	}

}
