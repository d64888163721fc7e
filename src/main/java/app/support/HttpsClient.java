/*
 * Sends a string body over HTTPS and returns the whole response as a byte array. postForm encodes
 * the body with the given charset and writes it on an output-enabled connection. It then reads the
 * input stream in 1024-byte chunks until end of stream.
 */
package app.support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS client utility that posts a body and returns the response bytes.
 */
public class HttpsClient {
    public static byte[] postForm(String url, String data, String charset) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        SSLContext context = SSLContext.getInstance("SSL");
        // Null key and trust managers make the context use the installed defaults, and the new
        // SecureRandom seeds it.
        context.init(null, null, new SecureRandom());
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setSSLSocketFactory(context.getSocketFactory());
        // Output has to be enabled before connect, because the flag cannot be changed once the
        // connection is open.
        conn.setDoOutput(true);
        conn.connect();
        DataOutputStream stream = new DataOutputStream(conn.getOutputStream());
        stream.write(data.getBytes(charset));
        stream.flush();
        stream.close();
        InputStream inputStream = conn.getInputStream();
        if (inputStream != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            inputStream.close();
            return output.toByteArray();
        }

        // Reached only if getInputStream returns null; HTTP error statuses make it throw an
        // IOException instead.
        return null;
    }
}
