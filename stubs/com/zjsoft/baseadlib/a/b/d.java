// Stand-in for an outside ad library that is not served: the listener of a native loader. It has
// the same callbacks as the banner listener, so the loaders treat both alike.
package com.zjsoft.baseadlib.a.b;

public interface d extends a_2 {
}
