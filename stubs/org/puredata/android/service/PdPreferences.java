// Stand-in for libpd (Pure Data for Android), which no registry here serves: libpd sets its default
// audio preferences here; this stand-in keeps none, so it does nothing.
package org.puredata.android.service;

import android.content.Context;

public final class PdPreferences {
    private PdPreferences() {}

    public static void initPreferences(Context context) {}
}
