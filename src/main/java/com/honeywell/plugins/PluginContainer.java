package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout wrapper. Required to add plugins to the application layout.
 */
public final class PluginContainer extends FrameLayout {
	
	public PluginContainer(Context context) {
		super(context);
		// Lets this layout's own onDraw run, which FrameLayout skips by default.
		this.setWillNotDraw(false);
	}
}
