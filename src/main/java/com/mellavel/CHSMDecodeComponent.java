package com.mellavel;

import android.content.Context;
import android.util.AttributeSet;

import com.honeywell.barcode.HSMDecodeComponent;

/***
 * This class combines the Camera Preview and Plugin PRESENTATION views into one composite class
 * This class will check to see if the application is in design mode within a WYSIWYG Editor. If so,
 * it will replace with a "HSM Decode Component" TextView, for application development offline.
 */

public class CHSMDecodeComponent extends HSMDecodeComponent{
  /**
   * On instantiation add the Camera Preview and provide PluginContainer
   *
   * @param context
   */
  public CHSMDecodeComponent(Context context) {
    // All setup, including the edit-mode placeholder, happens in the HSMDecodeComponent
    // constructor this delegates to.
    super(context);
  }

  /**
   * On instantiation add the Camera Preview and provide PluginContainer
   *
   * @param context, attr
   */
  public CHSMDecodeComponent(Context context, AttributeSet attr) {
    // Used when inflated from layout XML; attr is passed on unchanged.
    super(context, attr);
  }

  /**
   * On instantiation add the Camera Preview and provide PluginContainer
   *
   * @param context, attr, int
   */
  public CHSMDecodeComponent(Context context, AttributeSet attr, int defStyle) {
    // defStyle reaches the FrameLayout superclass as-is.
    super(context, attr, defStyle);
  }
}
