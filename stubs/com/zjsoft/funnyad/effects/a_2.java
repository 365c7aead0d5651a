// Stand-in for an outside ad library that is not served: a source of bubble images for the funny
// ad's effects. Nothing is animated here; it only holds what it is given.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class a_2 {

    private final Context context;
    private final int[] resIds;

    public a_2(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }
}
