/*
 * Downloads one image on a background thread and hands the decoded Bitmap to a listener on the UI
 * thread. doInBackground stores its result in the bitmap field, which onPostExecute then reads, so
 * that field is the only channel between the two phases; the AsyncTask return value is always
 * null.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapDownloadTask extends AsyncTask {

    public final String url;
    public Bitmap bitmap;
    public final OnBitmapLoadedListener listener;

    /**
     * Any run that ends normally overwrites bitmap, so a bitmap given to the constructor is
     * replaced. The value is null after an IOException or when BitmapFactory cannot decode the
     * stream. The nested finally blocks close the stream before the connection is disconnected.
     */
    public final Object doInBackground(final Object[] params) {
        final Object[] arg1 = params;
        Bitmap bitmap = null;
        final String loadUrl = this.url;
        try {
            final URL url = new URL(loadUrl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                final InputStream input = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
            if (ex.getMessage() != null) {
                Log.e("DEBUG", "getBmpFromUrl error: " + ex.getMessage());
            } else {
                Log.e("DEBUG", "getBmpFromUrl unknown error");
            }
        }
        this.bitmap = bitmap;
        return null;
    }

    public final void onPostExecute(final Object result) {
        final Void result2 = (Void) result;
        super.onPostExecute(result2);
        final OnBitmapLoadedListener listener = this.listener;
        // With a null listener the downloaded image is only kept in the bitmap field.
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
        Log.d("DEBUG", "Download complete: " + url);
    }

    public final void onPreExecute() {
        super.onPreExecute();
        Log.d("DEBUG", "Starting download: " + url);
    }

    public BitmapDownloadTask(final String url, final Bitmap bitmap, final OnBitmapLoadedListener listener) {
        this.url = url;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    public interface OnBitmapLoadedListener {

        void onBitmapLoaded(final Bitmap bitmap);

    }

}
