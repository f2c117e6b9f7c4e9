// Stand-in for libpd (Pure Data for Android), which no registry here serves: copies a resource to a file.
package org.puredata.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class IoUtils {
    private IoUtils() {}

    /** Writes the stream to a file of that name in the directory, closes the stream and returns the file. */
    public static File extractResource(InputStream in, String filename, File directory) throws IOException {
        File file = new File(directory, filename);
        try (in) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
