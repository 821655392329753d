package com.honeywell.plugins.ar;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.MotionEvent;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.CanvasIcon;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The <code>AugmentedRealityPlugin</code> class is a demo plugin used to extend the decoder's functionality.
 * <p/>
 * This demo has several special features to demonstrate the capabilities of the plugin system:<br/>
 * -Uses decode result callbacks<br/>
 * -Uses "signalResultFound"<br/>
 * -Uses "getResultListeners" to call any registered result listeners<br/>
 * -Uses the speech recognition engine in a seperate class<br/>
 * -Uses text-to-speech to read the selected barcode number back to the user<br/>
 * <p/>
 * This plugin (demo) works by detecting multiple barcodes at once and creating overlayed images and click areas for each.
 * The user can click on a barcode to pick it.<br/>
 * The user can also say the barcode's number and the plugin will select the appropriate barcode<br/>
 * The decodedBarcodes are used to hold the ids and locations of the barcodes<br/>
 * The text to speech engine is used to repeat the spoken number when a barcode is selected by voice
 */
public class AugmentedRealityPlugin extends DecodeBasePlugin implements OnInitListener, SpeechCallback {

    /**
     * linePaint is used to draw the outline of the barcode's bounds
     */
    private Paint linePaint;

    /**
     * textPaint is used to draw the barcode id on the image
     */
    private Paint textPaint;

    /**
     * Paint is used to highlight the selected barcode and to draw the icons
     */
    private Paint highlightPaint;

    /**
     * hashmap of decoded barcodes and their ids
     */
    private Hashtable barcodeIds;

    /**
     * list of the barcodes found by the latest decode
     */
    private ArrayList decodedBarcodes;

    /**
     * flag to show whether a barcode result has been found
     */
    private boolean found;

    /**
     * standard context used to get the activity context
     */
    private Context pluginContext;

    /**
     * image and status text displayed on the screen - status text will indicate if speech recognition is engaged
     */
    private CanvasIcon touchIcon, speakIcon;
    /**
     * Exists only when speech was enabled, a network was active and recognition was available.
     * Every use is null-checked.
     */
    private SpeechInput speechInput;
    /**
     * Created whenever speech is enabled, so it is non-null whenever speechInput is.
     */
    private TextToSpeech tts;
    private String statusText;
    /**
     * failCount counts failed decodes since the list was last cleared; successful decodes do not
     * reset it. viewWidth and viewHeight hold the view size used to map image coordinates onto
     * the screen.
     */
    private int failCount,viewWidth,viewHeight;

    /**
     * Initializes the UI elements and speech recognition.<br/>
     * Speech recognition may or may not be available, depending on the device and the network connection.
     *
     * @param context The activity's context - use this to start activities, query system resources, etc..
     */
    public AugmentedRealityPlugin(Context context, Boolean speechEnabled) {
        // speechEnabled is unboxed below, so it must not be null.
        super(context);
        pluginContext = context;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4f);
        linePaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.SOLID));


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.RED);
        textPaint.setStrokeWidth(4f);
        textPaint.setTextSize(60);
        textPaint.setShadowLayer(5f, 5f, 5f, 0xff000000);


        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setColor(0xFFFFFF00);
        highlightPaint.setStrokeWidth(1f);
        highlightPaint.setAlpha(100);
        // The touch icon is always loaded. The speak icon is loaded only when speech input was set
        // up, which is why onDraw checks it for null.
        touchIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(context,"hsm_touch"));
        if(speechEnabled){
            /*
             * Set up speech recognition (if possible)
             */
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // Without an active network no speechInput or speak icon is created, but the text to
            // speech engine still is.
            if (networkInfo != null) {
                if (SpeechRecognizer.isRecognitionAvailable(context)) {
                    speechInput = new SpeechInput(context);
                    speechInput.disableMute();
                    speechInput.setCallback(this);
                    speakIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(context, "hsm_speak"));
                }
            }
            tts = new TextToSpeech(context, this);
        }
    }


    /**
     * Interface to communicate with the main application when the plugin is started
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The id table is rebuilt on every start, so ids begin again at 1.
        barcodeIds = new Hashtable();
        decodedBarcodes = new ArrayList();
        found = false;
        statusText = "";
        failCount = 0;
        if (speechInput != null)
            speechInput.startListening();
    }

    /**
     * Interface to communicate with the main application when the plugin is stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (speechInput != null)
            speechInput.stopListening();
    }


    /**
     * Interface to communicate with the main application when the plugin is destroyed<br/>
     * <p/>
     * Here we have handled the release of speech reconition and shutting down the text to speech engine<br/>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speechInput != null)
            speechInput.release();
        if (tts != null)
            tts.shutdown();
    }

    /**
     * This function is called by the main thread once a barcode has been decoded<br/>
     * The result(s) are provided in "results" as a <code>HSMDecodeResult</code> array<br/>
     * <p/>
     * In this implementation the decoded barcodes are used to setup the UI representation<br/>
     * <p/>
     * This function is only called when new barcode data is available
     *
     * @param results Barcode results from the decoder core
     */
    @Override
    protected void onDecode(final HSMDecodeResult[] results) {
        try {
            super.onDecode(results);
            ArrayList newBarcodes = new ArrayList();
            for (HSMDecodeResult result : results) {
                BarcodeBounds bounds = result.getBarcodeBounds();
                //gather bounds in screen coordinates then create a decoded barcode object from them
                int imgWidth = bounds.getOriginalImageWidth();
                int imgHeight = bounds.getOriginalImageHeight();
                // Rotation is read once per result, so all four corners of one barcode share the
                // same rotation.
                int rotation = SwiftPluginHelper.getScreenRotation(pluginContext);
                // The view size comes first, then the size of the decoded image.
                Point tl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopLeft(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);
                Point tr = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopRight(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);
                Point bl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomLeft(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);
                Point br = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomRight(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);

                int id = 0;
                // Data and symbology together form the key, so the same data in two symbologies
                // gets two ids.
                String key = result.getBarcodeData() + result.getSymbology();
                String storedId = (String) barcodeIds.get(key);

                if (storedId != null)
                    id = Integer.parseInt(storedId);
                else {
                    // New keys are numbered in the order they are first seen. Two new barcodes in
                    // the first frame get 1 and 2, a third seen later gets 3, and a repeat keeps
                    // its id for the rest of the session.
                    id = barcodeIds.size() + 1;
                    barcodeIds.put(key, Integer.toString(id));
                }
                newBarcodes.add(new DecodedBarcode(result, tl, tr, bl, br, id));
            }
            // The list is built aside and swapped in with one assignment, so drawing and touch
            // handling never see a half-filled list. If any result throws, the previous list
            // stays.
            decodedBarcodes = newBarcodes;

        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * This callback function is called after the core fails to decode a barcode successfully<br/>
     * We'll use this method to clean out the decoded barcodes array, so bad UI elements do not linger
     */
    @Override
    protected void onDecodeFailed() {
        super.onDecodeFailed();
        // A failed decode clears the lock set by a touch selection, so touching can pick a barcode
        // again.
        found = false;
        failCount++;
        // Overlays are dropped only on the sixth failure, so a few missed frames do not make the
        // boxes flicker.
        if (failCount > 5) {
            decodedBarcodes = new ArrayList();
            failCount = 0;
        }
    }

    /**
     * This is called for every image acquired from the camera<br/>
     * This implementation only passes the image on to the base plugin.
     *
     * @param image  byte array containing the image to decode
     * @param width  width of the image
     * @param height height of the image
     */
    @Override
    protected void onImage(byte[] image, int width, int height) {
        super.onImage(image, width, height);
    }

    /**
     * This callback function is called when the UI layer changes size.<br/>
     * Here we cache the view size.<br/>
     *
     * @param w    new width of the view
     * @param h    new height of the view
     * @param oldw old width of the view
     * @param oldh old height of the view
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }


    /**
     * Draw overlays when the image frame is ready to be displayed<br/>
     * <code>Draw()</code> is meant to be used for rendering a transparent overlay above<br/>
     * the <code>CameraView</code>. To paint the live CameraView, see <code>onImage</code>.
     * <p/>
     * Draw a red rectangle around decoded barcodes in a thick line paint object
     *
     * @param canvas used for 2D graphics
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The view size is refreshed every frame, which keeps the coordinate mapping in
            // onDecode current even without onSizeChanged.
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
            touchIcon.Draw(canvas,15,15,highlightPaint);
            if(speakIcon != null){
                // Placed 10 pixels to the right of the touch icon.
                speakIcon.Draw(canvas,touchIcon.getWidth()+25,15,highlightPaint);
            }

            if (!statusText.isEmpty()) {
                float w = textPaint.measureText(statusText);
                // Centred horizontally, 20 pixels above the bottom: on a 1080-wide view, a
                // 400-wide text starts at x = 340.
                canvas.drawText(statusText, this.getWidth() / 2 - w / 2, this.getHeight() - 20, textPaint);
            }
            // The aimer and overlay text are hidden while any barcode box is shown and come back
            // once the list is empty.
            hideAimer(decodedBarcodes.size() != 0);
            hideOverlayText(decodedBarcodes.size() != 0);

            for (Object o : decodedBarcodes) {
                DecodedBarcode d = (DecodedBarcode) o;
                // The selected barcode gets a translucent yellow fill in addition to its outline.
                if (d.selected) {
                    Path path = new Path();
                    path.moveTo(d.topLeft.x, d.topLeft.y);
                    path.lineTo(d.topRight.x, d.topRight.y);
                    path.lineTo(d.bottomRight.x, d.bottomRight.y);
                    path.lineTo(d.bottomLeft.x, d.bottomLeft.y);
                    path.lineTo(d.topLeft.x, d.topLeft.y);
                    canvas.drawPath(path, highlightPaint);
                }
                // Before a touch selection every barcode shows its outline and id; afterwards only
                // the selected barcode does.
                if (!found || (found && d.selected)) {
                    canvas.drawLine(d.topLeft.x, d.topLeft.y, d.topRight.x, d.topRight.y, linePaint);
                    canvas.drawLine(d.topRight.x, d.topRight.y, d.bottomRight.x, d.bottomRight.y, linePaint);
                    canvas.drawLine(d.bottomRight.x, d.bottomRight.y, d.bottomLeft.x, d.bottomLeft.y, linePaint);
                    canvas.drawLine(d.bottomLeft.x, d.bottomLeft.y, d.topLeft.x, d.topLeft.y, linePaint);
                    Point center = d.center();
                    String num = String.valueOf(d.id);
                    float w = textPaint.measureText(num);
                    // The id is centred horizontally; y is the text baseline, so the digits sit
                    // just above the centre point.
                    canvas.drawText(num, center.x - w / 2, center.y, textPaint);
                }
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
        // Requests the next draw straight away, so the overlay keeps redrawing and follows new
        // decode results.
        invalidate();
    }


    /**
     * Called when a touch event is dispatched to a view<br/>
     * <p/>
     * In this implementation we check to see if the coordinate of the down event is inside
     * a decoded barcode. If so that barcode is selected and passed to the result listeners.
     *
     * @param event The MotionEvent object containing full information about the event
     * @return True if the listener has consumed the event, false otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Only a down event is considered, and nothing is picked while a selection is active.
        // Every event is still reported as consumed.
        if (found || event.getAction() != MotionEvent.ACTION_DOWN)
            return true;

        for (Object o : decodedBarcodes) {
            DecodedBarcode d = (DecodedBarcode) o;
            // The touch's view coordinates are compared with the view coordinates of the boxes.
            // Where boxes overlap, the first match in list order wins.
            if (d.contains((int) event.getX(), (int) event.getY())) {
                found = true;
                selectBarcode(d);
                break;
            }
        }
        return true;
    }

    /**
     * Method from speach recognition callback, - sends speach recognition results to this method<br/>
     * This finds the selected barcode (spoken number), speaks the number aloud and selects it.
     *
     * @param result Speach recogntion results from the callback
     */
    public void onSpeachRecognition(ArrayList result) {
        try {
            if (result != null) {
                for (Object res : result) {
                    String r = (String) res;
                    // Only single-digit results are considered, so voice can reach ids 1 to 9
                    // only. Unlike touch, voice selection does not check found.
                    if (r.length() == 1 && Character.isDigit(r.charAt(0))) {
                        int spoken = Integer.parseInt(r);
                        for (Object barc : decodedBarcodes) {
                            DecodedBarcode d = (DecodedBarcode) barc;
                            if (d.id == spoken) {
                                tts.speak(r, TextToSpeech.QUEUE_FLUSH, null);
                                selectBarcode(d);
                                // This leaves only the barcode loop; the remaining alternatives
                                // are still checked.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //input disrupted
        }
    }

    /**
     * Method from speach recognition callback, - tells this class that the user has started talking<br/>
     * We use this to change the status text to tell the user that we hear them
     */
    public void onBeginningOfSpeech() {
        statusText = "Speech detected...";
    }

    /**
     * Method from speach recognition callback, - tells this class that the user has stopped talking<br/>
     * We use this to change the status text to show that we've stopped hearing them
     */
    public void onEndOfSpeech() {
        statusText = "";
    }

    /**
     * This method is used to signal a decode result to the main app.
     * <p/>
     * The result is passed to all registered result listeners via the "onHSMDecodeResult" method
     *
     * @param d The barcode object that was selected
     */
    private void selectBarcode(DecodedBarcode d) {
        beepIfSoundEnabled();
        // Marked before the listeners run, so the next draw fills it with the highlight.
        d.selected = true;
        HSMDecodeResult[] hsmResults = new HSMDecodeResult[1];
        hsmResults[0] = d.result;
        finish();

        // Every registered listener must be a DecodeResultListener, otherwise this cast throws.
        // Each one receives a one-element array holding only the selected result.
        for (PluginResultListener listener : (List<PluginResultListener>) getResultListeners()) {
            ((DecodeResultListener) listener).onHSMDecodeResult(hsmResults);
        }
        signalResultFound(20);
    }

    /**
     * Called when the text to speech engine has been initialized; sets its language to US English
     */
    public void onInit(int status) {
        tts.setLanguage(Locale.US);
    }
}
