package com.honeywell.plugins.ar;

import java.util.ArrayList;

/**
 * Callback for SpeechListener communications
 * Listen for success: results   --> The user spoke and results are available in string array
 */
interface SpeechCallback {

    /**
     * Listen for success: results   --> The user spoke and results are available in string array
     */
    void onSpeachRecognition(ArrayList results);

    /**
     * speechCallback: The user has started speaking
     */
    void onBeginningOfSpeech();

    /**
     * speechCallback: The user has stopped speaking
     */
    void onEndOfSpeech();
}
