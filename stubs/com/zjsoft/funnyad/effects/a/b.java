// Stand-in for an outside ad library that is not served: an effect source built on a bubble image
// source. Nothing is animated here; it only holds what it is given. It is also the common type
// effects.d takes.
package com.zjsoft.funnyad.effects.a;

import android.content.Context;

import com.zjsoft.funnyad.effects.a_2;

public class b {

    private final Context context;
    private final a_2 images;

    public b(Context context, a_2 images) {
        this.context = context;
        this.images = images;
    }
}
