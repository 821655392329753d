/*
 * Wraps a bitmap and remembers the rectangle it was last drawn into, so touch points can be tested
 * against it with Contains.
 */
package com.honeywell.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Utility class for image-drawing.
 */
public class CanvasIcon{
	
	public Bitmap bmp = null;
	private Rect bounds = null;
	
	public CanvasIcon(Bitmap bmp){
		this.bmp = bmp;
		bounds = new Rect();
	}
	
	public boolean Contains(float x, float y){
		// Before the first Draw the rectangle is empty, so this returns false for every point.
		return bounds.contains((int)x, (int)y);
	}
	
	public void Draw(Canvas canvas, int x, int y, float scaleX, float scaleY, Paint paint){
		canvas.save();
		canvas.scale(scaleX, scaleY, x, y);
		bounds.left = x;
		// canvas.scale pivots on (x, y), so the bitmap stays anchored there while growing; a 100
		// px wide bitmap at x=10 with scaleX 1.5 gives right = 10 + 150 = 160.
		bounds.right = (int) (bounds.left + bmp.getWidth() * scaleX);
		bounds.top = y;
		bounds.bottom = (int)(bounds.top + bmp.getHeight() * scaleY);
		canvas.drawBitmap(bmp, x, y, paint);
		canvas.restore();
	}
	
	public void Draw(Canvas canvas, int x, int y, Paint paint){
		bounds.left = x;
		bounds.right = bounds.left + bmp.getWidth();
		bounds.top = y;
		bounds.bottom = bounds.top + bmp.getHeight();
		canvas.drawBitmap(bmp, x, y, paint);
	}
	
	public Rect GetRect(){
		return bounds;
	}
	
	public int getWidth(){
		return bmp.getWidth();
	}
	
	public int getHeight(){
		return bmp.getHeight();
	}

}
