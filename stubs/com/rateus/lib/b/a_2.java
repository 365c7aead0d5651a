// Stand-in for an outside rating library that is not served: the logger the rating prompt reports
// its events and errors to. Only the callback type; the app implements it.
package com.rateus.lib.b;

public interface a_2 {

    /** An event of the prompt. */
    void a(String tag, String page, String action, Long time);

    /** An error of the prompt. */
    void a(String tag, Throwable throwable, boolean fromService);
}
