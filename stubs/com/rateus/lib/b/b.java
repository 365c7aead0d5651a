// Stand-in for an outside rating library that is not served: the callbacks of the app's rating
// prompt. The prompt itself is the app's own; this is only the listener type it reports to.
package com.rateus.lib.b;

public interface b {

    /** The user chose to rate the app. */
    void a();

    /** The user sent feedback. */
    void b();

    /** The user chose to write feedback by hand. */
    void c();

    /** The prompt was cancelled. */
    void d();
}
