// Stand-in for an outside ad library that is not served: a second effect source built on a bubble
// image source. Nothing is animated here; it only holds what it is given.
package com.zjsoft.funnyad.effects.a;

import android.content.Context;

import com.zjsoft.funnyad.effects.a_2;

public class c extends b {

    public c(Context context, a_2 images) {
        super(context, images);
    }
}
