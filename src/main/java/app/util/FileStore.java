package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dk.jaldedex.common.data.App;

/** Small file and HTTP helpers: the app's own text files, shared images and url reads. */
public final class FileStore {

    private FileStore() {
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The text of the app's own file, or "" when there is none. */
    public static String readFile(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the app's own file with the text. */
    public static void writeFile(Context context, String data, String name) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeString(Context context, String data, String name) {
        writeFile(context, data, name);
    }

    /** Opens a GET request to the url and gives its body. */
    public static InputStream open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    /** The body of the url as text. */
    public static String readUrl(URL url) throws IOException {
        try (InputStream in = open(url)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Sends a GET request; true when the server answers 2xx. */
    public static boolean requestUrl(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }

    /** Saves the image under the name in the folder that shared files are kept in. */
    public static void saveBitmap(Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(shareFile(name))) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The content uri, served by the app's file provider, that hands the saved file of this name to another app. */
    public static Uri getFileUri(String name) {
        return FileProvider.getUriForFile(App.instance, App.instance.getPackageName() + ".fileprovider", shareFile(name));
    }

    private static File shareFile(String name) {
        File dir = App.instance.getExternalCacheDir();
        return new File(dir != null ? dir : App.instance.getCacheDir(), name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
