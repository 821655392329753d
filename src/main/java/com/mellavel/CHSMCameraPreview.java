/*
 * Subclasses HSMCameraPreview without adding any members.
 */
package com.mellavel;

import com.honeywell.camera.HSMCameraPreview;

public class CHSMCameraPreview extends HSMCameraPreview {
}
