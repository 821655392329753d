package com.honeywell.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.barcode.ResourceHelper;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

/**
 * <div class="en">
 * The camera activity of the scanner.
 * </div>
 */
public class HSMCameraPreview extends Activity implements PluginMonitorEventListener
{
	/**
	 * Activity started and set up the content view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		HSMLog.trace();
		try
		{
			super.onCreate(savedInstanceState);
			// configureWindow runs after super.onCreate; its errors are logged and the activity
			// stays open.
			configureWindow();
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * List for plugin events.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Registered in onStart and removed in onStop, so a stopped activity gets no plugin
		// callbacks.
		PluginManager.addListener(this);
	}
	
	/**
	 * Unregister for plugin events.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		PluginManager.removeListener(this);
	}
	
	/**
	 * Closes the camera activity.
	 */
	@Override
	public void onBackPressed()
	{
		HSMLog.trace();
		try
		{
			finish();
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * Dummy function stub.
	 */
	@Override
	public void onPluginAdded(SwiftPlugin plugin)
	{
	}
	
	/**
	 * Dummy function stub.
	 */
	@Override
	public void onPluginRemoved(SwiftPlugin plugin)
	{
	}
	
	/**
	 * Closes the camera activity when a barcode is decoded.
	 */
	@Override
	public void onPluginResultFound()
	{
		// Plugins are stopped before finishing so no further results arrive while the activity
		// closes.
		PluginManager.stopAll();
		finish();
	}
	
	/**
	 * Private method to configure the activity window and set the content view.
	 */
	private void configureWindow()
	{
		HSMLog.trace();
		try
		{
			// requestWindowFeature has to come before setContentView, or the platform throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The layout is looked up at run time by the name hsm_preview.
			setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "hsm_preview"));
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
}
