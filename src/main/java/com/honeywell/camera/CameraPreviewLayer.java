package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

/**
 * Surface view that runs the camera preview, decodes each preview frame's luminance plane and
 * passes results to the plugins. It also receives full-frame pictures through onPictureTaken.
 */
public class CameraPreviewLayer extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback
{
    /**
     * Set true in initializeCamera and false only when destroySurface closes the camera. The
     * preview callback ignores frames and stops re-queueing the buffer while it is false.
     */
    @SuppressWarnings("unused")
	private Boolean bIsCameraOpen = false;
    /**
     * Counts failed decodes since the last refocus. It is read and reset only by focusIfRequired.
     */
    @SuppressWarnings("unused")
	private int iDecAttempt = 1;
    private CameraManager cameraMgr=null;
    private DecodeManager decodeMgr=null;
    private Context context = null;
    private SurfaceHolder surfaceHolder = null;

    public CameraPreviewLayer(Context context)
    {
        //Construct the object
        super(context);

        //Setup object members
        this.context = context;

        //Prepare the surface
        instantiateSurface();
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        //Set the surface holder
        surfaceHolder = holder;

        //Create the surface
        createSurface();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        HSMLog.trace();

        //Get the Window Manager
        WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        //Adjust the camera display orientation based on the surface rotation
        cameraMgr.adjustCameraDisplayOrientation(winManager.getDefaultDisplay().getRotation());
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        //Destroy the surface
        destroySurface();
    }

    /**
     * Re-acquires the managers and opens the camera before starting the preview, so scanning can
     * restart after stopScanning.
     */
    public void startScanning()
    {
    	instantiateSurface();
        createSurface();
    }

    public void stopScanning()
    {
    	destroySurface();
    	
    }
    
    /**
     * Called from the constructor and from startScanning. Any failure is logged, which leaves
     * cameraMgr and decodeMgr as they were.
     */
    private void instantiateSurface()
    {
        HSMLog.trace();
        try
        {
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            cameraMgr = CameraManager.getInstance(context);
            decodeMgr = DecodeManager.getInstance(context);
            cameraMgr.openCamera();
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            // Only platform versions before 3.0 need this surface type set for camera preview;
            // later versions ignore it.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }
        catch (Exception e)
        {
            HSMLog.e(e);
        }
    }

    private void createSurface()    {
        HSMLog.trace();
        try {

                //If the camera has been initialized,
                if (initializeCamera(surfaceHolder))
                {
                    //Start the plugins
                    PluginManager.startPlugins();

                    // With setPreviewCallbackWithBuffer, frames reach previewCallback only while a
                    // buffer is queued. This queues the single shared buffer, and previewCallback
                    // puts it back after each frame.
                    cameraMgr.getCamera().addCallbackBuffer(cameraMgr.previewBuffer);
                    cameraMgr.getCamera().setPreviewCallbackWithBuffer(previewCallback);
                }
            }
        catch (Exception e)
        {
            HSMLog.e(e);
        }
    }

    private void destroySurface()
    {
        HSMLog.trace();
        try {
            //Stop the plugins
            PluginManager.stopPlugins();

            //If the camera is open,
            if (cameraMgr.isCameraOpen())
            {
                //Stop auto-focus
                cameraMgr.killAutofocus();

                //Stop the camera preview
                if (!Build.MODEL.equals("C771")) {
                    // On model C771 the preview is left running.
                    cameraMgr.getCamera().stopPreview();
                }

                // When keepCameraInitialized is set, the camera stays open and the flag stays
                // true, so the next createSurface reuses it without reopening.
                if(!cameraMgr.keepCameraInitialized) {
                    //Close the camera
                    bIsCameraOpen = false;
                    cameraMgr.closeCamera();
                }
            }

        }
        catch (Exception e)
        {
            HSMLog.e(e);
        }
    }

    /**
     * Runs once for each queued preview buffer. Only the first width*height bytes, the luminance
     * plane, are decoded; plugins get the full frame.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
    {
        public void onPreviewFrame(byte[] yuvImage, Camera camera) {
            try {
                //If the camera is open,
                if (bIsCameraOpen && yuvImage != null)
                {
                     //Get the preview size
                     Camera.Size previewSize = cameraMgr.getCamera().getParameters().getPreviewSize();
                     int width = previewSize.width;
                     int height = previewSize.height;
                     // For a 640x480 preview, 307200 luminance bytes are copied out of the larger
                     // frame.
                     int actualSizeExpected = width * height;

                     // A frame no longer than the luminance size is treated as a mismatched
                     // preview size.
                     if(yuvImage.length > actualSizeExpected ) {
                         //Copy the luminance plane from the camera image
                         byte[] decodeImgData = new byte[actualSizeExpected];
                         System.arraycopy(yuvImage, 0, decodeImgData, 0, actualSizeExpected);
                         decode(decodeImgData, width, height);
                     }
                     else {
                         String str = "Preview Size Is Not Valid!\r\nThe set preview size is " + width + "x" + height + "\r\nThe image returned is " + yuvImage.length + "bytes but should be at least " + (width * height);
                         Toast.makeText(context,str,Toast.LENGTH_LONG).show();
                         // Returning here skips re-queueing the buffer, so no further preview
                         // frames arrive after this toast.
                         return ;
                     }

                     //Pass the full frame to the plugins
                     PluginManager.onImage(yuvImage, width, height);
                }

                //If the camera is still open, put the preview buffer back on the camera
                if(bIsCameraOpen)
                {
                    //Put the buffer back on the camera after decode has finished
                    cameraMgr.getCamera().addCallbackBuffer(cameraMgr.previewBuffer);

                }
            }
            catch (Exception ex) {
                HSMLog.e(ex);
            }
        }
    };

    /**
     * Keeps one byte of each 4-byte pixel as its grey value. The loop assumes getByteCount is at
     * least 4 * width * height.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void onPictureTaken(byte[] data, Camera camera) {
    	Bitmap bm =  BitmapFactory.decodeByteArray(data, 0, data.length);

    	ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
    	bm.copyPixelsToBuffer(buffer);
    	
    	byte[] byteArrayFull = buffer.array();
    	byte[] byteArray = new byte[bm.getWidth() * bm.getHeight()];
    	
    	int i=0;
    	// Pixel i is read from byte 4*i + 2. For example, pixel 3 comes from byte 14.
    	int index=2;
    	while(i<byteArray.length){
    		byteArray[i] = byteArrayFull[index];
    		i++;
    		index+=4;
    	}
    	
    	decode(byteArray, bm.getWidth(), bm.getHeight());
       	// takePicture stops the preview, so it has to be restarted here for scanning to continue.
       	camera.startPreview();
	}

    
    /**
     * A camera server failure leaves the Camera object unusable, so only that error reopens the
     * camera. Other error codes are only logged.
     */
    Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
	
	@Override
	public void onError(int error, Camera camera) {
		HSMLog.e("ERROR: "+ error);
		if(error==Camera.CAMERA_ERROR_SERVER_DIED)
			cameraMgr.reopenCamera();
	}
    };
    
    /**
     * Sets the flag first so frames arriving once the preview starts are processed. Returns false
     * if any camera call throws.
     */
    private Boolean initializeCamera(SurfaceHolder holder)
    {
        HSMLog.trace();
        try {
            //Mark as open
            bIsCameraOpen = true;

            //Set the error callback and preview display
            cameraMgr.getCamera().setErrorCallback(errorCallback);
            cameraMgr.getCamera().setPreviewDisplay(holder);
            
            // Registers this layer as the Camera.PictureCallback with the camera manager.
            cameraMgr.setFullFrameCallback(this);


           //Start the camera preview
            cameraMgr.getCamera().startPreview();

            //Camera has been successfully initialized at this point
            return true;
        }
        catch (Exception ex) {
            HSMLog.e(ex);
        }

        //Camera was not initialized
        return false;
    }

    /**
     * Triggers autofocus after a run of failed decodes. For example, with 3 attempts per cycle and
     * the counter at 0, the third consecutive failed frame calls autoFocus and resets the counter.
     * A success or disabled decoding resets it without focusing.
     */
    private void focusIfRequired(boolean lastScanResult)
    {
        try {
            if (!bIsCameraOpen || !cameraMgr.isAutoFocusSupported)
                return;

            if (!decodeMgr.isDecodingEnabled() || lastScanResult)
                iDecAttempt = 0;

            //If we've hit the max number of decode attempts,
            if (!lastScanResult && (++iDecAttempt >= cameraMgr.getDecoderAttemptsPerAFCycle()))
            {
                //Reset the auto-focus attempt count
                iDecAttempt = 0;

                //If no barcodes were decoded, then trigger a re-focus
                cameraMgr.getCamera().autoFocus(null);
            }
        }
        catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Synchronized on this layer, so a picture decode and a preview-frame decode never run at the
     * same time.
     */
    private synchronized void decode(byte [] imgData, int width, int height)
    {
        HSMDecodeResult[] results = null;
        try
        {
            //Set the last image for the capture manager
            cameraMgr.setLastImage(imgData, width, height);

            // The image is stored as the last image before decoding, so it is set even when
            // decoding throws.
            results = decodeMgr.decode(imgData, width, height);
            if(results.length>0)
            {
                //Pass the decode results to the plugins
                PluginManager.onDecode(results);
                focusIfRequired(true);

            } else
            {
                PluginManager.onDecodeFailed();
                focusIfRequired(false);
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }
}
