/*
 * Opens the visualizer from the menu and feeds the manager's Visualizer a waveform of constant 200
 * samples through ShadowVisualizer. It then catches the points VisualizerView passes to drawLines
 * and checks the first y and the last x.
 */
package com.dallavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.VisualizerFragment;
import com.dallavan.musicplayer.visualizer.VisualizerManager;
import com.dallavan.musicplayer.visualizer.VisualizerView;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class VisualizerTest extends AppTestBase {

    @Test
    public void menuOpensTheVisualizerWhichDrawsTheCapturedWaveform() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_visualizer);
        idle();
        VisualizerFragment fragment = (VisualizerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        VisualizerView view = fragment.getView().findViewById(R.id.visualizer_full_view);

        // Reads the manager's private field by reflection to reach the Visualizer it holds once a
        // view is attached.
        Visualizer visualizer = ReflectionHelpers.getField(VisualizerManager.getInstance(), "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 200);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        idle();

        // A one-element array, so the anonymous Canvas can hand the points out.
        final float[][] drawn = new float[1][];
        // A 100 × 100 layout gives mid 50 and width 100.
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] points, Paint paint) {
                drawn[0] = points;
            }
        });
        // Sample 200 lies 72 above the middle (128): 50 + 72 * 50 / 128.
        assertEquals(78.125f, drawn[0][1], 0.001f);
        // The second-to-last entry is the last segment's end x, (n - 1) * dx, which equals the
        // width.
        assertEquals(100f, drawn[0][drawn[0].length - 2], 0.001f);
    }
}
