// Stand-in for an outside ad library that is not served: one entry of a request list, holding the
// ad type, the placement and the request itself.
package com.zjsoft.baseadlib.a;

public class c_2 {

    private final String type;
    private final String placement;
    private final a_2 request;

    public c_2(String type, String placement, a_2 request) {
        this.type = type;
        this.placement = placement;
        this.request = request;
    }

    /** The ad type. */
    public String a() {
        return type;
    }

    /** The request (used by the loaders). */
    public a_2 b() {
        return request;
    }

    /** The placement. */
    public String c() {
        return placement;
    }
}
