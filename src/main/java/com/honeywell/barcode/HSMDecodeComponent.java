package com.honeywell.barcode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.camera.CameraPreviewView;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

/***
 * This class combines the Camera Preview and Plugin PRESENTATION views into one composite class
 * This class will check to see if the application is in design mode within a WYSIWYG Editor. If so,
 * it will replace with a "HSM Decode Component" TextView, for application development offline.
 */

public class HSMDecodeComponent extends FrameLayout implements PluginMonitorEventListener {

    /**
     * Set only outside edit mode, and rebuildChildViews relies on it.
     */
    private Context context;
    /**
     * MATCH_PARENT in both directions for every child; stays null in edit mode.
     */
    private FrameLayout.LayoutParams layoutParams;


    /**
     * Init with no attributes
     * @param context the context
     */
    public HSMDecodeComponent(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Init with attributes
     * @param context the context
     * @param attrs the attributes
     */
    public HSMDecodeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Init with attributes
     * @param context the context
     * @param attrs the attributes
     * @param defStyle the defStyle
     */
    public HSMDecodeComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    // Startup
    private void initialize(Context context) {

        // True inside layout editors. There, no camera view is built and no plugin listener is
        // registered.
        if (isInEditMode())
        {
            // In the IDE we show a simple TextView, not the full camera view
            TextView tvw = new TextView(context);
            tvw.setText("HSM Decode Component");
            tvw.setTextColor(Color.RED);
            addView(tvw);
            // The grey background marks the placeholder's bounds in the editor.
            setBackgroundColor(Color.LTGRAY);
        }
        else {
            // At actual runtime we should of course put in a live camera view

            // Setup the FrameLayout.LayoutParams instance that will be used to add child views
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            // Store a reference to the passed-in Context
            this.context = context;

            // Listen for plugin events
            PluginManager.addListener(this);

            // We always have a camera
            rebuildChildViews();
        }

    }

    // Rebuild our child views
    private void rebuildChildViews() {

        // Remove all of our children
        removeAllViews();

        // Add a new camera preview
        addView(new CameraPreviewView(context), layoutParams);

        // Create a container for plugins that have appeared
        addView(PluginManager.createContainer(context), layoutParams);


    }

    @Override
    public void onPluginAdded(SwiftPlugin plugin) {
        // Rebuilding removes and re-adds everything, so each plugin change recreates the camera
        // preview. The plugin container is added after the preview, so FrameLayout draws it on
        // top.
        rebuildChildViews();
    }

    @Override
    public void onPluginRemoved(SwiftPlugin plugin) {
        removeView(plugin);
        rebuildChildViews();
    }

    /**
     * Results need no view change here, so nothing happens.
     */
    @Override
    public void onPluginResultFound() {
    }

}
