/*
 * Streams the body of an HTTP GET into a file one buffer at a time, so the whole download never
 * sits in memory.
 */
package rendanix.palestro.com.rendanix.model.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a file.
 */
public class FileDownloader {
    private static final int BUFFER_SIZE = 8192;

    public static void downloadFile(String fileUrl, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            // Both streams close at the end of this block, before finally disconnects. A file that
            // already exists is overwritten from the start.
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            // The error is printed, not thrown, so the caller can't tell it from success, and the
            // file may be left partly written.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
