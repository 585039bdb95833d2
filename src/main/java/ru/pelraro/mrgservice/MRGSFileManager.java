/*
 * Reads and writes whole files under an mrgservice folder in the app's internal files directory,
 * which needs the context set on MRGService. Writes go to a .tmp file that is then renamed onto
 * the target, so a failed write leaves the old file in place. Reads return null instead of
 * throwing.
 */
package ru.pelraro.mrgservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the SDK, in a folder of the app's own storage.
 */
public class MRGSFileManager {

    /**
     * The folder, ending with a separator, made when missing.
     */
    public static String getPastboardPath() {
        File dir = new File(MRGService.getAppContext().getFilesDir(), "mrgservice");
        // A failed mkdirs is only logged, and the path is still returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            MRGSLog.error("MRGSFileManager can not make " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean writeFile(byte[] data, String path) {
        if (data == null) {
            return false;
        }
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager can not write " + path, e);
            return false;
        }
        // The result is the outcome of the rename.
        return tmp.renameTo(file);
    }

    /**
     * The file's bytes; null when it is absent or unreadable.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // Sized from the length at open. The loop repeats because one read may return fewer bytes
        // than asked.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager can not read " + path, e);
            return null;
        }
    }
}
