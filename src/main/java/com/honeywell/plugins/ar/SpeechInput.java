package com.honeywell.plugins.ar;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.honeywell.misc.HSMLog;

/**
 * Sample implementation of baseline speech input for the Android SDK<br/>
 * This class takes care of the intent, input and persisting recognition details<br/>
 * When the recognizer delivers results (or reports an error) this class restarts the input while listening is enabled.
 * <p/>
 * By default the system stream is left unmuted when listening starts; after disableMute() is called
 * the system stream is muted each time listening starts.
 * <p/>
 * Call stopListening() to stop the automatic restarts and unmute the system stream.
 * <p/>
 * To receive the callbacks register a SpeechCallback with setCallback().
 */
final class SpeechInput {

    /**
     * receiver of the speech events
     */
    SpeechCallback callback;

    /**
     * listening will be true if the user does not want to stop recognition.
     */
    boolean listening = true;

    /**
     * Used to mute and unmute the system stream
     */
    private AudioManager audioManager;

    /**
     * While true the system stream is left unmuted when listening starts; disableMute() clears it
     */
    private boolean muteOnStart = true;

    /**
     * recognizerIntent is sent to the SpeechRecognizer.startListening(Intent) method.
     * It expresses the speech recognizer features you want to use by an intent object,
     * which is an instance of the Intent class. The intent object includes fields to describe
     * features you want to use, such as the language model; the maximum number of results to return;
     * and the package name of the activity making the request.
     */
    private Intent recognizerIntent;

    /**
     * This object provides access to the speech recognition service.
     */
    private SpeechRecognizer recognizer;

    /**
     * SpeechListener is used for recognition events such as results and errors
     */
    private RecognitionListener recognitionListener = new SpeechListener(this);


    /**
     * Builds the recognizer intent (free form language model, up to 5 results),
     * creates the speech recognizer and gets the device audio manager.
     *
     * @param context the current context, used for the package name and the system services
     */
    public SpeechInput(Context context) {
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                context.getPackageName());
        // Up to five alternative transcriptions are requested; the callback receives them all in
        // one list.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // Attached once; every restart reuses the same recognizer, intent and listener.
        recognizer.setRecognitionListener(recognitionListener);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets the callback for the speach input<br/>
     * Once speach input is recieved the listener's onSpeachRecognition method is called<br/>
     *
     * @param listener - Reference to the parent class (set this to the current SpeechCallback)
     */
    public final void setCallback(SpeechCallback listener) {
        callback = listener;
    }

    /**
     * Starts listening for speech
     * The system stream is muted unless muteOnStart is still set
     */
    public final void startListening() {
        try {
            // Set before starting, so a result or error that arrives right away triggers another
            // restart.
            listening = true;
            recognizer.startListening(recognizerIntent);
            // Applied on every restart after a result or error, not only on the first start. If
            // the recognizer throws on start, this step is skipped.
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, !muteOnStart);
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Stops restarting recognition and unmutes the system stream
     */
    public final void stopListening() {
        // The running recognition session is not cancelled: its result still reaches the callback,
        // but no new session follows. The stream is unmuted regardless of muteOnStart.
        listening = false;
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    /**
     * Used to set the muteOnStart variable to false (default is true)
     */
    public final void disableMute() {
        muteOnStart = false;
    }

    /**
     * Call this to shut down the speech recognition engine
     */
    public final void release() {
        try {
            if (recognizer != null) {
                // Stops the active session before destroying the recognizer. The mute state and
                // the listening flag are left as they are.
                recognizer.stopListening();
                recognizer.destroy();
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }


}
