/*
 * Fetches a firmware image over HTTP from the URL in a FirmwareVersion and returns the whole image
 * as one in-memory byte array.
 */
package app.download;

import com.milafen.kmbapi.proxydata.FirmwareVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a firmware image from the address the server gave with the firmware version. */
public final class FirmwareImageReader {

    private FirmwareImageReader() {
    }

    public static byte[] download(FirmwareVersion version) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(version.getDownloadUrl()).openConnection();
        // Allows thirty seconds to connect and sixty per read; either one expiring throws an
        // IOException subtype.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try {
            // Any status other than 200 ends the download with an IOException naming the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Firmware download failed with HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    image.write(chunk, 0, read);
                }
            }
            return image.toByteArray();
        } finally {
            // Sits in finally, so the connection is released on success and on every throw.
            connection.disconnect();
        }
    }
}
