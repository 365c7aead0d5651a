// Stand-in for an outside crash-reporting library that is not served: the main kit, handed to
// a.a.a.a.c.a(...) and doing nothing.
package com.crashlytics.android;

public class a_2 {
}
