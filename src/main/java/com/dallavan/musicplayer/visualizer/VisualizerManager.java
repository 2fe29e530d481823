/*
 * Keeps one Visualizer on the output mix alive only while a view is attached, and forwards each
 * waveform capture to that view. attach is the only switch. A non-null view creates and enables
 * the Visualizer once, and later views just replace the target. A null view releases it. The
 * capture callback reads the view field, so detaching stops forwarding at once.
 */
package com.dallavan.musicplayer.visualizer;

import android.media.audiofx.Visualizer;
import android.util.Log;

/**
 * Holds the one Visualizer on the output mix and hands each waveform it captures to the attached
 * view.
 */
public class VisualizerManager implements Visualizer.OnDataCaptureListener {

    /**
     * Created eagerly with the class, so every caller shares the same Visualizer and view.
     */
    private static final VisualizerManager INSTANCE = new VisualizerManager();
    /**
     * Audio session 0 is the output mix, whatever plays.
     */
    private static final int OUTPUT_MIX = 0;

    /**
     * Samples a capture: a power of two inside every device's range (128 to 1024).
     */
    private static final int CAPTURE_SIZE = 256;

    private Visualizer visualizer;
    private VisualizerView view;

    public static VisualizerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the captures to the view from now on; null stops capturing and releases the Visualizer.
     */
    public void attach(VisualizerView view) {
        // Set before the Visualizer branch, so a view attached while a Visualizer already exists
        // still gets captures.
        this.view = view;
        if (view == null) {
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        } else if (visualizer == null) {
            try {
                visualizer = new Visualizer(OUTPUT_MIX);
                visualizer.setCaptureSize(CAPTURE_SIZE);
                // The rate is in milliHertz, so this asks for half the device maximum; true asks
                // for waveform data and false turns FFT data off.
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);
            } catch (RuntimeException e) {
                // Without RECORD_AUDIO, or on a device with no audio effects, there is nothing to show.
                Log.e("VisualizerManager", "cannot capture audio", e);
                // Left null so that the next non-null attach tries to create it again.
                visualizer = null;
            }
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        if (view != null) {
            view.updateWaveform(waveform);
        }
    }

    /**
     * FFT capture is not requested above, so this does nothing.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
