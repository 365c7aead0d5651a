// Stand-in for an outside ad library that is not served: one effect of the funny ad (a source
// drawn in a rectangle with a paint, and how it repeats). Nothing is drawn here; it only holds
// what it is given.
package com.zjsoft.funnyad.effects;

import android.graphics.Paint;
import android.graphics.Rect;

public class d {

    private final com.zjsoft.funnyad.effects.a.b source;
    private final Rect bounds;
    private final Paint paint;
    private int repeatCount;
    private int repeatMode;

    public d(com.zjsoft.funnyad.effects.a.b source, Rect bounds, Paint paint) {
        this.source = source;
        this.bounds = bounds;
        this.paint = paint;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }
}
