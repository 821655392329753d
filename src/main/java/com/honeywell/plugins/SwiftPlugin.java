package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.honeywell.barcode.HSMDecodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Extend to create a class for enhanced data capture functionality.
 * Provides the ability to control the on screen view and be notified of new image data & decode access of the a barcode.
 * Also allows for the ability to hook into any touch movements on the screen.
 */
public abstract class SwiftPlugin extends FrameLayout {
	
	/**
	 * Holds PluginResultListener entries. addResultListener rejects duplicates.
	 */
	private List resultListeners;
	
	public SwiftPlugin(Context context) {
		super(context);
		this.resultListeners = new ArrayList();
		// FrameLayout skips onDraw by default. Without this, a subclass's onDraw would never run.
		this.setWillNotDraw(false);
	}
		
	protected void onStart(){
		
	}
	
	protected void onStop(){
		
	}
	
	protected void onDestroy(){
				
	}
	
	protected void onDecode(HSMDecodeResult[] results){
		
	}
	
	protected void onDecodeFailed(){
		
	}
	
	/**
	 * Used when one wishes to access (and edit if so desired) the raw image data currently being decoded by the decoder
	 * Should be used with extreme caution.
	 * 
	 * @param buffer - the image data
	 */
	protected void onImage(byte[] buffer, int width, int height){
		
	}
	
	public final void addResultListener(PluginResultListener listener){
		if(!this.resultListeners.contains(listener))
			this.resultListeners.add(listener);
	}
	
	public final void removeResultListener(PluginResultListener listener){
		this.resultListeners.remove(listener);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public final List getResultListeners(){
		return this.resultListeners;
	}
	
	/**
	 * Notifies monitor listeners at once, on the calling thread.
	 */
	protected final void finish(){
		PluginManager.notifyResultFound();
	}
	
	/**
	 * Notifies after the delay from a background thread, so listeners then run off the UI thread.
	 */
	protected final void signalResultFound(int delayInMillis){
		ResultSignalTask task = new ResultSignalTask(this);
		task.execute(delayInMillis);
	}
	
	/**
	 * Only runs onDestroy. The plugin stays registered with PluginManager.
	 */
	public final void dispose(){
		this.onDestroy();
	}
}
