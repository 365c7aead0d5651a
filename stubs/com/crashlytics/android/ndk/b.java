// Stand-in for an outside crash-reporting library that is not served: the native-crash kit,
// handed to a.a.a.a.c.a(...) and doing nothing.
package com.crashlytics.android.ndk;

public class b {
}
