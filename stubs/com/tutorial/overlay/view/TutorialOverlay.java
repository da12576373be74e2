// Stand-in for the tutorial overlay library (not served here): only the listener type the screen names.
package com.tutorial.overlay.view;

import android.view.View;

public class TutorialOverlay {

    public interface VisibilityListener {
        void onHidden(View view);

        void onShown(View view);
    }
}
