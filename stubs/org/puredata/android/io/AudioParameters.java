// Stand-in for libpd (Pure Data for Android), which no registry here serves: libpd reads the
// device's audio parameters here; there is no audio device on this host, so it does nothing.
package org.puredata.android.io;

import android.content.Context;

public final class AudioParameters {
    private AudioParameters() {}

    public static void init(Context context) {}
}
