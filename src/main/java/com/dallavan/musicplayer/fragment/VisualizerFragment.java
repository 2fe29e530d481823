/*
 * Fills the screen with a visualizer view, hands it to the shared VisualizerManager instance as
 * soon as the view exists, and starts its drawing.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.musicplayer.visualizer.VisualizerManager;
import com.dallavan.musicplayer.visualizer.VisualizerView;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

public class VisualizerFragment extends Fragment {

    private VisualizerView visualizerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visuslizer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        visualizerView = view.findViewById(R.id.visualizer_full_view);
        attachVisualizer();
    }

    /**
     * Public so it can be called again later. attach receives visualizerView even while it is
     * null, as it is before onViewCreated, but start runs only on a view that was found.
     */
    public void attachVisualizer() {
        VisualizerManager.getInstance().attach(visualizerView);
        if (visualizerView != null) {
            visualizerView.start();
        }
    }

}
