package com.honeywell.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <div class="en">Helper class to manage the device camera.</div>
 */
public final class CameraController
{
	/*
	 * Static Members
	 */
	/** The static instance of this class. */
	private static CameraController instance = null;
	
	/**
	 * <div class="en">
	 * Gets the static instance of this class.</div>
	 * @param context <div class="en">The context of the application.</div>
	 * <div class="en">It is used to open the camera if the camera controller has no yet been instantiated.</div>
	 * @return <div class="en">The static instance of this class.</div>
	 */
	public static CameraController getInstance(Context context)
	{
		// Lazily created single instance; only the first call's context is kept, and creating the
		// instance opens the camera.
		if (instance == null)
		{
			instance = new CameraController(context);
		}
		return instance;
	}
	
	/**
	 * <div class="en">
	 * Releases the instance (used for android activity lifecycle compatibility).
	 * </div>
	 */
	public static void releaseInstance()
	{
		HSMLog.trace();
		if (instance != null)
		{
			// Dropping the instance after closing makes the next getInstance open the camera
			// again.
			instance.closeCamera();
			instance = null;
		}
	}
	
	/*
	 * Instance Members
	 */
	/** <div class="en">The application context of the camera controller instance.</div> */
	private Context context = null;
	
	/** <div class="en">The use front camera flag.</div> */
	private Boolean useFrontCamera = false;
	/** <div class="en">The camera opened flag.</div> */
	private Boolean cameraOpened = false;
	/** <div class="en">The flash on flag.</div> */
	private Boolean flashOn = false;
	/** <div class="en">The last frame sent to a plugin.</div> */
	private byte[] lastFrame = null;
	
	/**
	 * <div class="en">The current camera id of the open camera.</div>
	 */
	private int cameraId = -1;
	/** <div class="en">The width of the preview frame.</div> */
	private int frameWidth; // The width of the last frame
	/** <div class="en">The height of the preview frame.</div> */
	private int frameHeight; // The height of the last frame
	/**
	 * <div class="en">The camera id of the first camera with facing = back.</div>
	 * <div class="en">Only set on API 9 and above.</div>
	 */
	private int backCameraId = -1; // The camera facing back
	/**
	 * <div class="en">The camera id of the last camera with facing = front.</div>
	 * <div class="en">Only set on API 9 and above.</div>
	 */
	private int frontCameraId = -1; // The camera facing front
	/** <div class="en">The current camera preview size.</div> */
	private Size previewSize = null;
	
	/** <div class="en">The camera object.</div> */
	private Camera camera;
	/** <div class="en">The camera picture callback function.</div> */
	private Camera.PictureCallback pictureCallback = null;
	
	/** <div class="en">Keeps the camera open in between scanner activity lifecycles.</div> */
	public boolean keepOpen = true;
	/** <div class="en">The auto focus supported flag.</div> */
	public boolean autoFocusSupported = false;
	/** <div class="en">The default preview callback buffer.</div> */
	public byte[] frameBuffer = new byte[2073600 + 1036800]; //1080 * 1920 * 1.5
	
	/*
	 * Constructor
	 */
	private CameraController(Context context)
	{
		HSMLog.trace();
		this.context = context;
		openCamera();
	}
	
	/**
	 * <div class="en">True if the camera is open and ready to be used, otherwise false.</div>
	 * @return <div class="en">True if the camera is open and ready to be used, otherwise false.</div>
	 */
	public final Boolean isOpened()
	{
		return cameraOpened;
	}
	
	/**
	 * <div class="en">Gets the current camera id of the open camera.</div>
	 * @return <div class="en">The current camera id of the open camera.</div>
	 * <div class="en">-1 if no camera has been opened.</div>
	 */
	public final int getCameraId()
	{
		return cameraId;
	}
	
	/**
	 * <div class="en">Gets the camera object.</div>
	 * @return <div class="en">The camera object.</div>
	 */
	public final Camera getCamera()
	{
		return camera;
		
	}
	
	/**
	 * <div class="en">Opens the camera.</div>
	 */
	public final void openCamera()
	{
		HSMLog.trace();
		try
		{
			// Does nothing while the camera is marked open.
			if (!cameraOpened)
			{
				try
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
					{
						// When several front cameras exist, the highest index is kept; of the back
						// cameras, the first, which Camera.open() opens.
						for (int i = 0; i < Camera.getNumberOfCameras(); i++)
						{
							CameraInfo ci = new CameraInfo();
							Camera.getCameraInfo(i, ci);
							if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
							{
								frontCameraId = i;
							}
							else if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId == -1)
							{
								backCameraId = i;
							}
						}
					}
				}
				catch (Exception ex)
				{
					HSMLog.e(ex);
				}
				// With both facings present, useFrontCamera keeps its current value, which
				// setUseFrontCamera controls.
				if (frontCameraId >= 0 && backCameraId == -1) // only a front camera exists
				{
					useFrontCamera = true;
				}
				else if (frontCameraId == -1 && backCameraId >= 0) // only a back camera exists
				{
					useFrontCamera = false;
				}
				else if (frontCameraId == -1 && backCameraId == -1)
				{
					// Also reached below API 9, where the scan is skipped and both ids stay -1;
					// cameraOpened stays false.
					return;
				}
				Boolean cameraOpen = false;
				if (useFrontCamera)
				{
					cameraOpen = openFrontCamera();
				}
				// Reached when the front camera was not requested or could not be opened.
				if (!cameraOpen)
				{
					// retry opening the default camera up to 10 times
					int i = 0;
					// Up to 10 attempts with a one-second pause after each failure, so this can
					// block the calling thread for about 10 seconds.
					while (i++ < 10)
					{
						try
						{
							// Camera.open() without an id opens the first back-facing camera.
							camera = Camera.open();
							break;
						}
                        catch (Exception ex)
						{
							camera = null;
							HSMLog.d("HSMLog", "Camera Open Fails = " + i);
							Thread.sleep(1000);
						}
					}
					cameraId = backCameraId;
				}
				// Camera.open() returns null where no back camera exists.
				cameraOpened = camera != null;
				if (cameraOpened)
				{
					configureParameters();
				}
			}
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * <div class="en">Closes the camera.</div>
	 */
	public final void closeCamera()
	{
		HSMLog.trace();
		try
		{
			if (camera != null)
			{
				camera.release();
				cameraOpened = false;
				flashOn = false;
			}
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * <div class="en">Restarts the camera.</div>
	 */
	public final void restartCamera()
	{
		HSMLog.trace();
		// Close must come first, because openCamera does nothing while cameraOpened is true.
		this.closeCamera();
		this.openCamera();
	}
	
	/**
	 * <div class="en">Gets the currently open camera preview size.</div>
	 * @return <div class="en">The currently open camera preview size.</div>
	 */
	public final Camera.Size getPreviewSize()
	{
		HSMLog.trace();
		// Live parameters are used while open; after closing, the size chosen by
		// configureParameters is returned, or null if none was ever chosen.
		if (camera != null && cameraOpened)
		{
			return camera.getParameters().getPreviewSize();
		}
		else if (previewSize != null)
		{
			return previewSize;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * <div class="en">Sets the open camera.</div>
	 * @param frontCam <div class="en">If set to true, opens the front camera. Otherwise, opens the back camera.</div>
	 */
	public final void setUseFrontCamera(Boolean frontCam)
	{
		HSMLog.trace();
		// Restarts only when the choice actually changes.
		if (frontCam && !useFrontCamera)
		{
			useFrontCamera = true;
			this.restartCamera();
		}
		else if (!frontCam && useFrontCamera)
		{
			useFrontCamera = false;
			this.restartCamera();
		}
	}
	
	/*
	 * Private Camera Methods
	 */
	/**
	 * <div class="en">Returns a preview size appropriate for displaying on the current device.</div>
	 * @return <div class="en">A preview size appropriate for displaying on the current device.</div>
	 */
	private Camera.Size chooseBestPreviewSize()
	{
		HSMLog.trace();
		// Picks the supported size within 0.4 of the display's long-to-short ratio with the
		// largest area between 640 * 480 and 1000000 - 78400 = 921600 pixels. The 1920 * 1080 cap
		// never binds, since 921600 is lower.
		List<Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		int diff = 1000000;
		int bestDiff = Integer.MAX_VALUE;
		// If no size qualifies or an exception occurs, the first supported size is returned.
		Camera.Size preferredPreviewSize = sizes.get(0);
		try
		{
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point deviceSize = new Point(Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()));
			float viewRatio = (float) deviceSize.x / deviceSize.y;
			for (Size size : sizes)
			{
				float sizeRatio = (float) size.width / size.height;
				int area = size.width * size.height;
				// diff is never negative for an accepted size, so the smallest diff means the
				// largest area; e.g. 1280x720 gives 921600 and diff 78400, the best possible.
				diff = 1000000 - (size.width * size.height);
				final int minDiff = 78400;
				final int maxArea = 1920 * 1080;
				final int minArea = 640 * 480;
				final float ratioDiffThreshold = 0.4f;
				if (Math.abs(viewRatio - sizeRatio) <= ratioDiffThreshold && diff >= minDiff
						&& area <= maxArea && area >= minArea)
				{
					if (Math.abs(diff) < bestDiff)
					{
						preferredPreviewSize = size;
						bestDiff = Math.abs(diff);
					}
				}
			}
			return preferredPreviewSize;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return preferredPreviewSize;
		}
	}
	
	/*
	 * Camera Management
	 */
	/**
	 * <div class="en">Return the state of the camera flash (on or off).</div>
	 * @return <div class="en">The state of the flash. Return true if the flash is on.</div>
	 */
	public final boolean isFlashOn()
	{
		HSMLog.trace();
		// return if flash is on
		return flashOn;
	}
	
	/**
	 * <div class="en">Set the camera flash.</div>
	 * @param on <div class="en">Turns the flash on if set to true, off if set to false.</div>
	 */
	public final void setFlash(boolean on)
	{
		HSMLog.trace();
		try
		{
			// set the flash and return if flash is on or off
			Camera.Parameters p = camera.getParameters();
			if (on)
			{
				// Torch is preferred because it stays lit during preview, while FLASH_MODE_ON
				// fires only for pictures. If this list is null, flashOn is unchanged and the
				// parameters are reapplied as they were.
				List<String> flashModes = p.getSupportedFlashModes();
				if (flashModes != null)
				{
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
					{
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						flashOn = true;
					}
					else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
					{
						p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						flashOn = true;
					}
					else
					{
						flashOn = false;
					}
				}
			}
			else
			{
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashOn = false;
			}
			camera.setParameters(p);
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * <div class="en">Returns the frame width.</div>
	 * @return <div class="en">The frame width.</div>
	 */
	public final int getFrameWidth()
	{
		return frameWidth;
	}
	
	/**
	 * <div class="en">Returns the frame height.</div>
	 * @return <div class="en">The frame height.</div>
	 */
	public final int getFrameHeight()
	{
		return frameHeight;
	}
	
	/**
	 * <div class="en">Returns the last frame sent to the plugin dispatcher.</div>
	 * @return <div class="en">The last frame sent to the plugin dispatcher.</div>
	 */
	public final byte[] getLastFrame()
	{
		return lastFrame;
	}
	
	/**
	 * <div class="en">Sets the last frame to the camera controller.</div>
	 * @param frame <div class="en">The frame.</div>
	 * @param width <div class="en">The width of the frame.</div>
	 * @param height <div class="en">The height of the frame.</div>
	 */
	public final void setFrame(byte[] frame, int width, int height)
	{
		lastFrame = frame;
		frameWidth = width;
		frameHeight = height;
	}
	
	/**
	 * <div class="en">Sets the camera display orientation for the given display rotation.</div>
	 * @param rotation <div class="en">The display rotation (one of the Surface.ROTATION_* values).</div>
	 */
	public final void setDisplayRotation(int rotation)
	{
		HSMLog.trace();
		try
		{
			int degrees = 0;
			// Unknown rotation values fall back to 0 degrees.
			switch (rotation)
			{
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			int displayRotation = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				// E.g. a back camera with orientation 90 on a display at 90 degrees gives (90 - 90
				// + 360) % 360 = 0.
				displayRotation = computeDisplayRotation(cameraId, degrees);
			}
			else
			{
				// without camera info, assume a back camera mounted at 90 degrees
				displayRotation = (90 - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(displayRotation);
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * <div class="en">Sets the callback function used to process the image bytes of a picture.</div>
	 * @param cb <div class="en">The picture callback function.</div>
	 */
	public final void setPictureCallback(Camera.PictureCallback cb)
	{
		HSMLog.trace();
		pictureCallback = cb;
	}
	
	/**
	 * <div class="en">Cancels auto focus, briefly switches to a fixed or continuous focus mode and then restores the previous focus mode.</div>
	 */
	public final void triggerFocus()
	{
		try
		{
			camera.cancelAutoFocus();
			Camera.Parameters params = camera.getParameters();
			String previousFocusMode = params.getFocusMode();
			List<String> focusModes = params.getSupportedFocusModes();
			// A null list of focus modes throws here and is only logged.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			// The first setParameters applies the temporary mode and the second restores the saved
			// mode. If none of the three modes is supported, both calls apply the original
			// mode.
			camera.setParameters(params);
			params.setFocusMode(previousFocusMode);
			this.camera.setParameters(params);
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/*
	 * Private Methods
	 */
	/**
	 * <div class="en">Initial configuration of the camera settings.</div>
	 */
	private void configureParameters()
	{
		HSMLog.trace();
		try
		{
			// All changes go into one Parameters object, applied by the single setParameters at
			// the end. An uncaught exception before that discards them all, which is why the FPS
			// and focus-area steps catch their own errors.
			Camera.Parameters cameraParams = camera.getParameters();
			// Lower-casing with an English locale keeps the match independent of the device
			// locale.
			if (android.os.Build.MODEL.toLowerCase(Locale.ENGLISH).contains("glass"))
			{
				HSMLog.d("Google Glass Detected!");
				List<Size> sizes = cameraParams.getSupportedPreviewSizes();
				Size previewSize = sizes.get(0);
				cameraParams.setPreviewSize(previewSize.width,previewSize.height);
				this.previewSize = previewSize;
				// Camera FPS values are in thousandths of a frame per second, so 30000 is 30 fps.
				cameraParams.setPreviewFpsRange(30000, 30000);
			}
			else
			{
				Size previewSize = this.chooseBestPreviewSize();
				cameraParams.setPreviewSize(previewSize.width, previewSize.height);
				this.previewSize = previewSize;
				// Set the camera FPS range to the highest possible value.
				try
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
					{
						List<int[]> fpsRanges = cameraParams.getSupportedPreviewFpsRange();
						if (fpsRanges != null)
						{
							int maxFPS = 0;
							int minFPS = 0;
							for (int[] range : fpsRanges)
							{
								if (range.length == 2)
								{
									int max = Math.max(range[0], range[1]);
									if (max >= maxFPS)
									{
										maxFPS = max;
										minFPS = Math.min(range[0], range[1]);
									}
								}
							}
							// The supported range with the highest rate is set. The list is sorted
							// by maximum and then minimum, so among those the last one is kept: a
							// fixed rate where the camera has one. If no range has two entries,
							// nothing is set.
							if (maxFPS > 0)
							{
								cameraParams.setPreviewFpsRange(minFPS, maxFPS);
							}
						}
					}
				}
				catch (Exception ex)
				{
					HSMLog.e(ex);
				}
				// Try to set the ISO to 800
				String isoSetting = cameraParams.get("iso-values");
				// Parses the iso values
				if (isoSetting != null)
				{
					// "iso-values" and "iso" are plain string keys. The ISO is set only if an
					// entry equals "800" exactly, so an entry with surrounding spaces does not
					// match.
					String[] items = isoSetting.split(",");
					if (items != null && items.length > 0)
					{
						for (String item : items)
						{
							if (item.equals("800"))
							{
								cameraParams.set("iso", "800");
								break;
							}
						}
					}
				}
			}
			// Set the focus area to the center third of the frame
			try
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					if (cameraParams.getMaxNumFocusAreas() > 0)
					{
						List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
						// Focus-area coordinates run from -1000 to 1000 across the frame, so -333
						// to 333 covers the middle third on each axis. 1000 is the highest weight.
						Rect r = new Rect(-333, -333, 333, 333);
						focusArea.add(new Camera.Area(r, 1000));
						cameraParams.setFocusAreas(focusArea);
					}
				}
			}
			catch (Exception ex)
			{
				HSMLog.e(ex);
			}
			// Set focus mode to macro or auto focus if supported
			List<String> focusModes = cameraParams.getSupportedFocusModes();
			autoFocusSupported = false;
			if (focusModes != null)
			{
				// Macro is preferred over auto. Either one sets autoFocusSupported, which enables
				// periodic focus in CameraPreviewView.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
				{
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
					autoFocusSupported = true;
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				{
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					autoFocusSupported = true;
				}
			}
			// Set format to NV21 if supported
			List<Integer> previewFormats = cameraParams.getSupportedPreviewFormats();
			if (previewFormats != null)
			{
				if (previewFormats.contains(ImageFormat.NV21))
				{
					// NV21 puts the width * height luminance bytes first, and that is what the
					// decode path reads. frameBuffer fits one 1920x1080 NV21 frame: 2073600
					// luminance plus 1036800 chroma bytes.
					cameraParams.setPreviewFormat(ImageFormat.NV21);
				}
			}
			// Set default zoom
			if (cameraParams.isZoomSupported())
			{
				// Zoom index 0 means no zoom.
				cameraParams.setZoom(0);
			}
			// Set the first supported picture size
			List<Camera.Size> pictureSizes = cameraParams.getSupportedPictureSizes();
			if (pictureSizes != null)
			{
				if (pictureSizes.size() > 0)
				{
					Camera.Size size = pictureSizes.get(0);
					cameraParams.setPictureSize(size.width, size.height);
				}
			}
			// Set jpeg quality
			cameraParams.setJpegQuality(100);
			// Set camera parameters
			camera.setParameters(cameraParams);
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * <div class="en"> Helper method to correct the camera display orientation.</div>
	 * <div class="en">Requires API 9.</div>
	 * @param cameraId <div class="en">The id of the open camera to correct.</div>
	 * @param degrees <div class="en">The number of degrees of rotation.</div>
	 * @return <div class="en">The correct display orientation of the camera.</div>
	 */
	private static int computeDisplayRotation(int cameraId, int degrees)
	{
		try
		{
			// Returns -1 below API 9 or on any error.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				return -1;
			}
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				result = (info.orientation + degrees) % 360;
				// Front cameras are mirrored, so the angle is negated; e.g. orientation 270 at
				// display 0 gives 270, then 90.
				result = (360 - result) % 360; // compensate the mirror
			}
			else
			{ // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}
			return result;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return -1;
		}
	}
	
	/**
	 * <div class="en">Opens the front camera.</div>
	 * <div class="en">Requires API 9.</div>
	 * @return <div class="en">True if the camera was successfully opened.</div>
	 */
	private Boolean openFrontCamera()
	{
		try
		{
			// return if API is pre 9
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				return false;
			}
			// enumerate all cameras and find first front
			for (int i = 0; i < Camera.getNumberOfCameras(); i++)
			{
				CameraInfo ci = new CameraInfo();
				Camera.getCameraInfo(i, ci);
				// Opens the first front camera by index, which can differ from frontCameraId when
				// there are several. If Camera.open(i) throws, cameraId is unchanged and false is
				// returned.
				if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					camera = Camera.open(i); // open front
					cameraId = i;
					return true; // successfully opened the front camera
				}
			}
			return false; // failed to open the front camera
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return false;
		}
	}
}
