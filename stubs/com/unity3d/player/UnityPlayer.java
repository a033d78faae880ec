// Stand-in for the Unity engine's player view (not served): a plain view group that the activity shows as its content.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Adds the view as a child filling the player; the flag is not used here. */
    public void addViewToPlayer(View view, boolean mainView) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }
}
