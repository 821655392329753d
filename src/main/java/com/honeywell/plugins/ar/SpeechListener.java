package com.honeywell.plugins.ar;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.honeywell.misc.HSMLog;

import java.util.ArrayList;

/**
 * Listens for speech events that will be forwarded to the callback
 * <p/>
 * Used by the SpeechInput class to listen for system speech events
 */
final class SpeechListener implements RecognitionListener {
    final SpeechInput owner;

    SpeechListener(SpeechInput owner) {
        this.owner = owner;
    }

    /**
     * Tells the callback what the user said
     * We immediately start listening again (while listening is enabled) in order to capture further speech
     *
     * @param results Voice input from the user
     */
    public final void onResults(Bundle results) {
        try {
            if (owner.callback != null) {
                // data is null when the bundle holds no recognition list; the callback receives it
                // unchanged.
                ArrayList data = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                owner.callback.onSpeachRecognition(data);
            }
            // The restart comes after the callback, so a callback that throws also skips the
            // restart.
            if (owner.listening) owner.startListening();
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Not used/implemented
     * Called when SpeechRecognizer is ready to begin listening to user
     */
    public final void onReadyForSpeech(Bundle arg0) {
    }

    /**
     * Continue listening after an error while listening is enabled
     */
    public final void onError(int error) {
        // Every error code leads to a restart while listening is enabled, so recognition keeps
        // going until stopListening.
        if (owner.listening) {
            owner.startListening();
        }
    }

    /**
     * Tells the callback that the user has started speaking
     */
    public final void onBeginningOfSpeech() {
        // Unlike onResults there is no null check here, so setCallback must run before listening
        // starts.
        owner.callback.onBeginningOfSpeech();
    }

    public final void onEvent(int arg0, Bundle arg1) {
    }

    /**
     * This is not used/implemented
     */
    public final void onPartialResults(Bundle arg0) {
    }

    /**
     * This is not used/implemented
     */
    public final void onRmsChanged(float rmsdB) {
    }

    /**
     * This is not used/implemented
     */
    public final void onBufferReceived(byte[] buffer) {
    }

    /**
     * Tells the callback that the user has stopped speaking
     */
    public final void onEndOfSpeech() {
        // Also requires setCallback to have run before listening started.
        owner.callback.onEndOfSpeech();
    }

}
