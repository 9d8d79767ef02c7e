// Stand-in for the StateProgressBar view library (not served by any registry): a plain view that
// lets the layout that holds it inflate. No code of the app calls a member of it.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {
    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
