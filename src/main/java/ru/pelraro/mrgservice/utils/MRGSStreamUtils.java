/*
 * Reads a whole input stream into a String.
 */
package ru.pelraro.mrgservice.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MRGSStreamUtils {
    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String streamToString(InputStream stream) throws IOException {
        // The finally block closes the stream even when a read fails, so the caller hands the
        // stream over and must not reuse it.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            stream.close();
        }
    }
}
