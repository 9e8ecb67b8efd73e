package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads service's banner view, which is not rebuilt here: it keeps the request it
 * is given and the state the screen puts it in. It serves no ad and calls nothing outside.
 */
public class AdView extends View {
    public c_2 request;
    public String state = "created";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a request. */
    public void a(c_2 request) {
        this.request = request;
        state = "loaded";
    }

    /** Resumes. */
    public void c() {
        state = "resumed";
    }

    /** Pauses. */
    public void b() {
        state = "paused";
    }

    /** Destroys. */
    public void a() {
        state = "destroyed";
    }
}
