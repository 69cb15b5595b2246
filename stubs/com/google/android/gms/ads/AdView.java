// Stand-in for the ad SDK's banner, which no registry serves: an empty box of its layout size
// that counts the ads it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private int loadedAds;
    private boolean paused;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loadedAds++;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public int getLoadedAds() {
        return loadedAds;
    }

    public boolean isPaused() {
        return paused;
    }
}
