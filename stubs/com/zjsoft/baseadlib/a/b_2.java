// Stand-in for an outside ad library that is not served: the error a loader reports when it has
// nothing to show. It only carries a message.
package com.zjsoft.baseadlib.a;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
