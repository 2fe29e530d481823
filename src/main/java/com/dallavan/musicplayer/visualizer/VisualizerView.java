/*
 * Draws the waveform last passed to updateWaveform as a joined line, but only after start has been
 * called. Each update copies the bytes and invalidates. onDraw then maps sample i to x = i * width
 * / (n - 1) and to a height around the vertical middle.
 */
package com.dallavan.musicplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured waveform as a line across its width.
 */
public class VisualizerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] waveform;
    private boolean started;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3f);
    }

    /**
     * Captures handed on before start are kept but not drawn.
     */
    public void start() {
        started = true;
        invalidate();
    }

    public void updateWaveform(byte[] bytes) {
        // Copied so later changes to the caller's array do not change what is drawn.
        waveform = bytes.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples make no segment.
        if (!started || waveform == null || waveform.length < 2) {
            return;
        }
        // Capture bytes are unsigned 8-bit samples centred on 128.
        float[] points = new float[(waveform.length - 1) * 4];
        float dx = getWidth() / (float) (waveform.length - 1);
        float mid = getHeight() / 2f;
        for (int i = 0; i < waveform.length - 1; i++) {
            points[i * 4] = i * dx;
            // Adding 128 and casting to byte recentres the sample. Sample 200, stored as -56,
            // gives 72, so y = mid + 72 * mid / 128, below the middle because y grows downward.
            // Sample 128 gives 0, the middle.
            points[i * 4 + 1] = mid + ((byte) (waveform[i] + 128)) * mid / 128f;
            points[i * 4 + 2] = (i + 1) * dx;
            points[i * 4 + 3] = mid + ((byte) (waveform[i + 1] + 128)) * mid / 128f;
        }
        canvas.drawLines(points, paint);
    }
}
