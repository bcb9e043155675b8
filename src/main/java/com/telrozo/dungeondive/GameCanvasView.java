/*
 * Drawing helpers over an Android Canvas for the game's screens. Most draw and clip calls shift
 * their coordinates by originX and originY, so callers can draw in a local space; drawSpriteAt,
 * drawSpriteAlphaAt and clipToCanvas skip this shift. Shapes build a fresh Paint from the color
 * field on each call. Text goes through the one shared PaintHolder paint: selectPaint sets its
 * size, and setColor sets its color together with the field.
 */
package com.telrozo.dungeondive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.SurfaceView;

public class GameCanvasView extends SurfaceView
{
	PaintHolder paintHolder;
	/**
	 * Fill or stroke color for shapes; set it through setColor so that the text color follows.
	 */
	int color;
	int originX, originY;

	public GameCanvasView(Context context)
	{
		super(context);
		this.paintHolder = new PaintHolder();
		this.color=0;
		this.originX = 0;
		this.originY = 0;
	}

	int rgb(int r, int g, int b)
	{
		return Color.rgb(r, g, b);
	}

	int argb(int a, int r, int g, int b)
	{
		return Color.argb(a, r, g, b);
	}

	/**
	 * Maps a size code to pixels: -1 gives 16, 0 gives 22, 1 gives 30, 2 gives 38 and any other
	 * value gives 46. It changes the shared paint, so later text calls keep this size until the
	 * next call.
	 */
	PaintHolder selectPaint(int fontSize)
	{
		int textSize = 16;
		if (fontSize == -1)
        {
			textSize = 16;
		}
		else if (fontSize == 0)
        {
			textSize = 22;
		}
		else if (fontSize == 1)
        {
			textSize = 30;
		}
		else if (fontSize == 2)
        {
			textSize = 38;
		}
		else
        {
			textSize = 46;
		}
		this.paintHolder.paint.setTextSize(textSize);
		this.paintHolder.paint.setAntiAlias(true);
		this.paintHolder.paint.setDither(true);
		this.paintHolder.paint.setLinearText(true);
		return this.paintHolder;
	}

	void clipToCanvas(Canvas canvas)
	{
		// REPLACE discards any earlier clip, undoing clipArea.
		canvas.clipRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), Region.Op.REPLACE);
	}

	void drawRectOutline(Canvas canvas, int x, int y, int w, int h)
	{
		x = this.originX+x;
		y = this.originY+y;
		Paint paint = new Paint();
		paint.setColor(this.color);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(new Rect(x, y, x+w, y+h), paint);
	}

	void drawArcFill(Canvas canvas, int x, int y, int w, int h, int s, int sweep)
	{
		x = this.originX+x;
		y = this.originY+y;
		Paint paint = new Paint();
		paint.setColor(this.color);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x,y,x+w,y+h), s, sweep, true, paint);
	}

	void drawSprite(Canvas canvas, SpriteImage img, int x, int y)
	{
		x = this.originX+x;
		y = this.originY+y;
		// Draws the bitmap unscaled, with its top-left corner at the shifted point.
		canvas.drawBitmap(img.bitmap, x, y, (Paint)null);
	}

	void drawSpriteAlpha(Canvas canvas, SpriteImage img, int x, int y, int alpha)
	{
		x = this.originX+x;
		y = this.originY+y;
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.FILL);
		// For a bitmap only the paint's alpha matters here: 255 draws opaque, 128 about half
		// transparent and 0 invisible.
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		canvas.drawBitmap(img.bitmap, x, y, paint);
	}

	void drawSpriteRegion(Canvas canvas, SpriteImage img, int x, int y, int dstw, int dsth, int srcx, int srcy, int srcw, int srch)
	{
		x = this.originX+x;
		y = this.originY+y;
		// The source rectangle is scaled into a dstw by dsth destination, so differing sizes
		// stretch or shrink the region.
		canvas.drawBitmap(img.bitmap, new Rect(srcx, srcy, srcx+srcw, srcy+srch), new Rect(x, y, x+dstw, y+dsth), (Paint)null);
	}

	void drawSpriteRegionAlpha(Canvas canvas, SpriteImage img, int x, int y, int dstw, int dsth, int srcx, int srcy, int srcw, int srch, int alpha)
	{
		x = this.originX+x;
		y = this.originY+y;
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.FILL);
		int tint = Color.argb(alpha, 255, 255, 255);
		paint.setColor(tint);
		canvas.drawBitmap(img.bitmap, new Rect(srcx, srcy, srcx+srcw, srcy+srch), new Rect(x, y, x+dstw, y+dsth), paint);
	}

	void drawSpriteRotated(Canvas canvas, SpriteImage img, int x, int y, int dstw, int dsth, int srcx, int srcy, int srcw, int srch, int degrees, int pivotX, int pivotY)
	{
		x = this.originX+x;
		y = this.originY+y;
		// The pivot is relative to the shifted destination corner, and the matching negative
		// rotate afterwards restores the canvas for later draws.
		canvas.rotate(degrees, x+pivotX, y+pivotY);
		canvas.drawBitmap(img.bitmap, new Rect(srcx, srcy, srcx+srcw, srcy+srch), new Rect(x, y, x+dstw, y+dsth), (Paint)null);
		canvas.rotate(-degrees, x+pivotX, y+pivotY);
	}

	void drawTextLeft(Canvas canvas, String text, int x, int y)
	{
		x = this.originX+x;
		y = this.originY+y;
		// Ascent is negative, so subtracting it moves the baseline down and makes y the top of the
		// text.
		canvas.drawText(text, x, y-this.paintHolder.paint.ascent(), this.paintHolder.paint);
	}

	/**
	 * Same as argb, but with alpha as the last argument.
	 */
	int argbSwapped(int r, int g, int b, int a)
	{
		return Color.argb(a, r, g, b);
	}

	void fillRect(Canvas canvas, int x, int y, int w, int h)
	{
		x = this.originX+x;
		y = this.originY+y;
		Paint paint = new Paint();
		paint.setColor(this.color);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new Rect(x, y, x+w, y+h), paint);
	}

	void drawSpriteAt(Canvas canvas, SpriteImage img, int x, int y)
	{
		canvas.drawBitmap(img.bitmap, x, y, (Paint)null);
	}

	void drawSpriteAlphaAt(Canvas canvas, SpriteImage img, int x, int y, int alpha)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.FILL);
		int tint = Color.argb(alpha, 255, 255, 255);
		paint.setColor(tint);
		canvas.drawBitmap(img.bitmap, x, y, paint);
	}

	void drawTextCentered(Canvas canvas, String text, int x, int y)
	{
		int halfWidth = canvas.getWidth()/2;
		x = this.originX+x;
		y = this.originY+y;
		// halfWidth and getWidth()/2 are the same integer and cancel out, so x is the text's
		// centre; text 100 wide at x 200 starts drawing at 150.
		float textX = x+halfWidth-this.paintHolder.paint.measureText(text)/2f-canvas.getWidth()/2;
		float textY = y-this.paintHolder.paint.ascent();
		canvas.drawText(text, textX, textY, this.paintHolder.paint);
	}

	void fillRoundRect(Canvas canvas, int x, int y, int w, int h)
	{
		x = this.originX+x;
		y = this.originY+y;
		Paint paint = new Paint();
		paint.setColor(this.color);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(0f);
		paint.setStyle(Paint.Style.FILL);
		// Corners are rounded with a 6-pixel radius on both axes.
		canvas.drawRoundRect(new RectF(x,y,x+w,y+h), 6f, 6f, paint);
	}

	void drawTextRight(Canvas canvas, String text, int x, int y)
	{
		x = this.originX+x;
		y = this.originY+y;
		// Subtracting the measured width makes x the right edge of the text.
		canvas.drawText(text, x-this.paintHolder.paint.measureText(text), y-this.paintHolder.paint.ascent(), this.paintHolder.paint);
	}

	void clipArea(Canvas canvas, int x, int y, int w, int h)
	{
		x = this.originX+x;
		y = this.originY+y;
		// The rectangle is shifted like drawing coordinates and replaces any earlier clip.
		canvas.clipRect(new Rect(x, y, x+w, y+h), Region.Op.REPLACE);
	}

	void setColor(int color)
	{
		this.color = color;
		this.paintHolder.paint.setColor(color);
	}

}
