/*
 * Abstract camera-overlay plugin that draws a + aimer at the view centre and a hint line near the
 * bottom edge. When auto contrast is on, it also turns that hint white or black depending on how
 * bright the bottom of each camera frame is. onStart fetches the decoder and turns the torch on if
 * flash is enabled, and onStop turns it off again. Sizes are derived from the view width on every
 * size change and every draw. Horizontal flings near the right edge set a settings-bar open flag,
 * which subclasses may read.
 */
package com.honeywell.plugins;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;

public abstract class DecodeBasePlugin extends SwiftPlugin implements OnGestureListener {
	
	private Context context = null;
	private Paint aimerPaint;
	private Paint aimerOutlinePaint;
	private Paint overlayTextPaint;
	private Paint titlePaint;
	private Paint settingsBarPaint;
	private HSMDecoder decoder;
	/**
	 * aimerSize, centerX and centerY are recomputed by updateSizes and are not meant to be set
	 * elsewhere.
	 */
	private int aimerSize;
	private int centerX;
	private int centerY;
	protected boolean enableSound;
	protected boolean enableAimer;
	protected boolean enableFlash;
	protected boolean enableAutoContrast;
	protected boolean enableSettingsBar;
	/**
	 * Only onFling changes this flag.
	 */
	protected boolean isSettingsBarOpen;
	protected String overlayText;	
	protected boolean hideAimer;
	protected boolean hideOverlayText;

	public DecodeBasePlugin(Context context) {
		super(context);
		try {
			this.context = context;
			
			aimerPaint = new Paint();
			aimerPaint.setStyle(Style.FILL_AND_STROKE);
			aimerPaint.setColor(Color.RED);
			aimerPaint.setStrokeWidth(2);
			
			aimerOutlinePaint = new Paint();
			aimerOutlinePaint.setStyle(Style.STROKE);
			aimerOutlinePaint.setColor(Color.argb(185, 40, 40, 40));
			aimerOutlinePaint.setStrokeWidth(6);
			
			titlePaint = new Paint();
			titlePaint.setStyle(Style.FILL_AND_STROKE);
			titlePaint.setColor(Color.WHITE);
			titlePaint.setStrokeWidth(1);
			titlePaint.setTextSize(45);
			titlePaint.setShadowLayer(2, 2, 2, Color.BLACK);
			
			overlayTextPaint = new Paint();
			overlayTextPaint.setStyle(Style.FILL);
			overlayTextPaint.setColor(Color.WHITE);
			overlayTextPaint.setStrokeWidth(2);
			overlayTextPaint.setTextSize(35);
			overlayTextPaint.setShadowLayer(2, 2, 2, Color.BLACK);
			
			settingsBarPaint = new Paint();
			settingsBarPaint.setStyle(Style.FILL_AND_STROKE);
			settingsBarPaint.setColor(Color.GRAY);
			settingsBarPaint.setAlpha(75);
			settingsBarPaint.setShadowLayer(6, -6, 0, Color.BLACK);
			
			// Defaults: aimer and sound on, flash, auto contrast and settings bar off, hint text
			// shown.
			enableAimer = true;
			enableSound = true;
			enableFlash = false;
			enableAutoContrast = false;
			enableSettingsBar = false;
			isSettingsBarOpen = false;
			overlayText = "Place barcode completely inside viewfinder";
			hideAimer = false;
			hideOverlayText = false;
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public void setAimerColor(int color){
		this.aimerPaint.setColor(color);
	}
	
	public void setTextColor(int color){
		overlayTextPaint.setColor(color);
	}
	
	public void setText(String text){
		this.overlayText = text;
	}
	
	public void enableAutoContrastText(boolean enable){
		this.enableAutoContrast = enable;
	}
	
	public void enableAimer(boolean enable){
		this.enableAimer = enable;
	}
	
	public void enableSound(boolean enable){
		this.enableSound = enable;
	}
	
	public void enableFlash(boolean enable) {
		this.enableFlash = enable;
	}
	
	public boolean isFlashEnabled(){
		return this.enableFlash;
	}
	
	public boolean isSoundEnabled(){
		return this.enableSound;
	}
	
	public void enableSettingsBar(boolean enable){
		this.enableSettingsBar = enable;
	}
	
	protected void hideAimer(boolean hide){
		this.hideAimer = hide;
	}
	
	protected void hideOverlayText(boolean hide){
		this.hideOverlayText = hide;
	}
	
	@Override
	protected void onStart(){
		try {
			super.onStart();
			// The decoder is fetched only here, so onStop must allow for it still being null.
			decoder = HSMDecoder.getInstance(context);
			
			// The torch state is read only at start; calling enableFlash later has no effect until
			// the next onStart.
			if(enableFlash)
				decoder.toggleFlash(true);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	@Override
	protected void onStop(){
		try {
			super.onStop();
			if(decoder != null && decoder.isFlashToggled())
				decoder.toggleFlash(false);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	@Override
	protected void onImage(byte[] buffer, int width, int height){
		try {
			super.onImage(buffer, width, height);
			
			if(enableAutoContrast){ // automatically determine brightness of image in order to set contrasting text
				int avgLuminosity = 0;
				// only the text's rows of the luminance plane, not the colour bytes after it
				int start = (int)(width * (height-overlayTextPaint.getTextSize()));
				for(int i = start; i < width * height; i++)
					avgLuminosity += buffer[i] & 0xFF;
				
				int threshold = 127;
				// Dividing by the byte count gives the mean 0–255 brightness; for example, a sum
				// of 2240000 over 22400 bytes is 100, which is at most 127, so the text becomes
				// white.
				avgLuminosity /= width * height - start;
				
				if(avgLuminosity <= threshold) // dark image, light text
					overlayTextPaint.setColor(Color.WHITE);
				else
					overlayTextPaint.setColor(Color.BLACK);
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	@Override
	protected void onDecode(HSMDecodeResult[] results){
		super.onDecode(results);
	}
	
	/**
	 * Plays a little acknowledgment sound, only if enableSound is true.
	 */
	protected void beepIfSoundEnabled(){
		if(isSoundEnabled())
			SwiftPluginHelper.beep(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSizes(w, h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		try {
			// Also recomputed here, so an orientation change is picked up even when the view size
			// stays the same.
			updateSizes(getWidth(), getHeight());
			
			// Draw the aimer for where to aim the camera
			if(enableAimer && !hideAimer)
				SwiftPluginHelper.drawAimer(canvas, centerX,  centerY, aimerSize, aimerPaint);
			
			// Draw overlay text at the bottom of the screen
			if(overlayText.length() > 0 && !hideOverlayText) {
				int textWidth = (int) overlayTextPaint.measureText(overlayText);
				// The text is centred horizontally, and its baseline sits one text height above
				// the bottom; a width of 1080 gives a text size of 1080/25 = 43, so the baseline
				// is at height - 43.
				canvas.drawText(overlayText, centerX - (textWidth/2), getHeight() - overlayTextPaint.getTextSize(), overlayTextPaint);
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
		
		// Outside the try, so another frame is always requested and the overlay keeps redrawing
		// even if drawing threw.
		invalidate();
	}
	
	private void updateSizes(int width, int height) {
		try {
			// Portrait uses longer aimer arms; a width of 1080 gives 72 px per arm, so each line
			// spans 144 px.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // set the size of the aimer
				aimerSize = width/15;
			else
				aimerSize = width/19;
			
			overlayTextPaint.setTextSize(width/25); // set text size
			titlePaint.setTextSize(width/42); // set title size
			
			centerX = width/2; // determine the screen's center-point
			centerY = height/2;
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			float start = e1.getRawX();
			float finish = e2.getRawX();

			// centerX*2 stands for the view width, and 100 px is the edge zone: a rightward fling
			// ending in the zone closes the bar, while a leftward fling starting in it opens it.
			// Returning false leaves the event unconsumed.
			if(start < finish && finish >= (centerX*2)-100) // close settings bar
				isSettingsBarOpen = false;
			else if(start > finish && start >= (centerX*2)-100) // open settings bar
				isSettingsBarOpen = true;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
