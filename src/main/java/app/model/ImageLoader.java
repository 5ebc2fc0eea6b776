/*
 * Loads images into ImageViews from a memory cache, then a file cache, then an HTTP download run
 * on a pool of five worker threads. displayImage records in imageViews the URL last requested for
 * each view. LoadTask and DisplayTask consult that map through isStale, so a view that is reused
 * for another URL is not overwritten by an older result. LoadTask decodes or downloads the bitmap
 * and saves a downloaded image as PNG in the file cache. It then stores the result in the memory
 * cache with byte-size accounting and posts a DisplayTask to the UI thread of the view's Activity.
 * Decoding shrinks images by powers of two once setRequiredSize has enabled scaling.
 */
package app.model;

import dk.jaldedex.common.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import dk.jaldedex.common.data.App;

import app.util.BitmapFileCache;
import app.util.BitmapMemoryCache;

import app.util.DimensionUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for to download images.
 */
public final class ImageLoader
{
    private static final String LOG_TAG = "ImageLoader";

    /**
     * Memory caches the decoded images.
     */
    public BitmapMemoryCache memoryCache;

    /**
     * Permanently stores the downloaded images to the file system.
     */
    public BitmapFileCache fileCache;

    // This maps to make sure the download jobs know which image was last requested for a certain view.
    public Map<ImageView, String> imageViews;
    /**
     * Fixed pool of five threads with an unbounded queue; each cache miss with a non-empty URL in
     * displayImage becomes one LoadTask here.
     */
    public ExecutorService executor;

    /**
     * Drawable that DisplayTask shows when a request ends with no bitmap, which happens when the
     * request's own placeholder id is not positive.
     */
    public int placeholderRes;

    /**
     * Set by setRequiredSize; while false, decodeFile and decodeStream return the bitmap at its
     * full decoded size.
     */
    public boolean scaleEnabled;
    public int requiredWidth;
    public int requiredHeight;

    public ImageLoader(int requiredWidth, int requiredHeight)
    {
        this.memoryCache = new BitmapMemoryCache();
        // Weak keys let discarded views be collected. The synchronized wrapper matters because
        // displayImage writes the map while worker threads and UI tasks read it through isStale.
        this.imageViews = Collections.synchronizedMap(new WeakHashMap<>());
        this.placeholderRes = R.drawable.photo_placeholder;
        this.scaleEnabled = false;
        this.fileCache = new BitmapFileCache(App.instance, App.getAppCacheDir());
        this.setRequiredSize(requiredWidth, requiredHeight);

        // Creates a thread pool that reuses a fixed number of threads operating off a shared
        // unbounded queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public ImageLoader(int placeholderRes, int requiredWidth, int requiredHeight)
    {
        this.memoryCache = new BitmapMemoryCache();
        this.imageViews = Collections.synchronizedMap(new WeakHashMap<>());
        this.scaleEnabled = false;
        this.placeholderRes = placeholderRes;
        this.fileCache = new BitmapFileCache(App.instance, App.getAppCacheDir());
        this.setRequiredSize(requiredWidth, requiredHeight);

        // Creates a thread pool that reuses a fixed number of threads operating off a shared
        // unbounded queue.
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Decodes the whole file, then picks the largest power-of-two divisor that keeps both sides at
     * or above the required size. For a 1600x1200 image and a 300x300 requirement, halving gives
     * 800x600 and then 400x300. The next step would make the width 200, so scale stops at 4 and a
     * 400x300 bitmap is returned. A missing or unreadable file raises IOException and yields null,
     * which callers treat as a cache miss.
     */
    public final Bitmap decodeFile(File file)
    {
        try
        {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            Bitmap bitmap;
            try (FileInputStream in = new FileInputStream(file))
            {
                bitmap = BitmapFactory.decodeStream(in, null, o);
            }

            // Find the correct scale value. It should be the power of 2
            int scale = 1;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            // Halves until either side would fall below its requirement; with scaling disabled the
            // loop never runs and scale stays 1.
            while (scaleEnabled)
            {
                if (width_tmp / 2 < this.requiredWidth || height_tmp / 2 < this.requiredHeight)
                {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            if (scaleEnabled && scale > 1)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, o.outWidth / scale, o.outHeight / scale, true);
                Log.d(LOG_TAG, String.format("Resize Image from %dx%d to %dx%d", o.outWidth, o.outHeight, o.outWidth / scale, o.outHeight / scale));
                return resized;
            }
            else
            {
                return bitmap;
            }
        }
        catch (IOException e)
        {
        }
        return null;
    }

    /**
     * Applies the same power-of-two reduction as decodeFile to a stream that the caller owns and
     * closes. Any Throwable, including an out-of-memory error while decoding, is swallowed and
     * becomes null.
     */
    public final Bitmap decodeStream(InputStream stream)
    {
        try
        {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);

            // Find the correct scale value. It should be the power of 2
            int scale = 1;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            while (scaleEnabled)
            {
                if (width_tmp / 2 < this.requiredWidth || height_tmp / 2 < this.requiredHeight)
                {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            if (scaleEnabled && scale > 1)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, o.outWidth / scale, o.outHeight / scale, true);
                Log.d(LOG_TAG, String.format("Resize Image from %dx%d to %dx%d", o.outWidth, o.outHeight, o.outWidth / scale, o.outHeight / scale));
                return resized;
            }
            else
            {
                return bitmap;
            }
        }
        catch (Throwable ignored)
        {
        }
        return null;
    }

    /**
     * The URL is recorded before any lookup, so tasks already queued for this view become stale at
     * once. On a hit, the bitmap is set directly on the calling thread. On a miss with an empty
     * URL, nothing is queued and the view keeps showing what it had.
     */
    public final void displayImage(String url, int placeholderResource, ImageView imageView)
    {
        this.imageViews.put(imageView, url);
        // Looks for the file in memory or file system first.
        Bitmap bitmap = loadCachedBitmap(url);

        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else if (url.length() > 0)
        {
            ImageRequest imageRequest = new ImageRequest(url, placeholderResource, imageView);
            Runnable loadTask = new LoadTask(imageRequest);

            executor.submit(loadTask);
        }
    }

    /**
     * Tries the memory cache first, then decodes the file-cache entry for the URL. Returns null
     * for an empty URL or when neither cache gives a bitmap. A key stored with a null value, which
     * LoadTask does after a failed load, counts as a miss here and falls through to the file
     * cache.
     */
    public final Bitmap loadCachedBitmap(String url)
    {
        if (StringUtils.isEmpty(url))
        {
            return null;
        }

        Map<String, Bitmap> cachedBitmaps = this.memoryCache.cache;
        Bitmap bitmap = null;
        try
        {
            if (cachedBitmaps.containsKey(url))
            {
                bitmap = cachedBitmaps.get(url);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        if (bitmap != null)
        {
            Log.d(LOG_TAG, "Load image from memoryCache: " + url);
            return bitmap;
        }

        try
        {
            File file = this.fileCache.getFile(url);
            bitmap = decodeFile(file);
            if (bitmap != null)
            {
                Log.d(LOG_TAG, "Load image from fileCache: " + url);
                return bitmap;
            }
        }
        catch (IOException e)
        {
        }
        return null;
    }

    /**
     * Immutable bundle of URL, placeholder drawable id and target view, shared by LoadTask and
     * DisplayTask for their staleness checks.
     */
    public final class ImageRequest
    {
        public final String url;
        public final int placeholderId;
        public final ImageView imageView;

        public ImageRequest(String url, int placeholderId, ImageView imageView)
        {
            this.url = url;
            this.placeholderId = placeholderId;
            this.imageView = imageView;
        }
    }

    public final class LoadTask implements Runnable
    {
        public final ImageRequest request;

        public LoadTask(ImageRequest request)
        {
            this.request = request;
        }

        @Override
        public final void run()
        {
            final String url = this.request.url;
            // Skips all work if the view was given another URL while this task waited in the
            // queue.
            if (isStale(this.request))
            {
                return;
            }

            Bitmap bitmap = null;

            // Download new file in a separate thread (outside of UI thread)
            try
            {
                // The file cache is tried again on the worker thread; the image is downloaded only
                // when that gives no bitmap.
                File file = fileCache.getFile(url);
                bitmap = decodeFile(file);

                if (bitmap == null)
                {
                    try
                    {
                        final String decodedUrl;
                        {
                            // Only the part after the last slash is percent-encoded, and only when
                            // that slash is past index 0 and followed by at least one character. A
                            // URL that ends in a slash is used unchanged.
                            final int lastDirIndex = url.lastIndexOf("/");
                            if (lastDirIndex > 0 && lastDirIndex+1 < url.length())
                            {
                                final String urlDir = url.substring(0, lastDirIndex+1);
                                final String urlFile = url.substring(lastDirIndex+1);
                                // URLEncoder turns a space into "+", which is then written as
                                // "%20", so "img/a b.png" becomes "img/a%20b.png". Reserved
                                // characters are restored afterwards.
                                // "%25" is restored last so that escapes already in the input
                                // survive unchanged: "%20" encodes to "%2520" and comes back as
                                // "%20", and "%3A" is not turned into ":".
                                final String encodedUrlFile = URLEncoder.encode(urlFile, "utf-8")
                                        .replace("+", "%20")
                                        .replaceAll("%3A", ":")
                                        .replaceAll("%2F", "/")
                                        .replaceAll("%3F", "?")
                                        .replaceAll("%3D", "=")
                                        .replaceAll("%26", "&")
                                        .replaceAll("%25", "%");
                                decodedUrl = urlDir + encodedUrlFile;
                            }
                            else
                            {
                                decodedUrl = url;
                            }
                        }
                        // Debug
                        Log.d(LOG_TAG, "Downloading: " + decodedUrl);
                        HttpURLConnection conn = (HttpURLConnection) new URL(decodedUrl).openConnection();
                        // Connecting and reading each time out after 15 seconds; a timeout lands
                        // in the Throwable handler below and leaves bitmap null.
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(15000);
                        conn.setInstanceFollowRedirects(true);
                        try (InputStream in = conn.getInputStream())
                        {
                            bitmap = decodeStream(in);
                        }
                        finally
                        {
                            conn.disconnect();
                        }
                        // Writes the downloaded bitmap as lossless PNG to the same cache file that
                        // decodeFile read, so the next lookup finds it on disk.
                        try (final FileOutputStream fileOutputStream = new FileOutputStream(file))
                        {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    catch (Throwable ex)
                    {
                        ex.printStackTrace();
                        bitmap = null;

                        // After an out-of-memory error the whole memory cache is emptied and its
                        // byte count reset. This happens under the cache map's lock, so other
                        // LoadTasks see a consistent size.
                        if (ex instanceof OutOfMemoryError)
                        {
                            try
                            {
                                synchronized (memoryCache.cache)
                                {
                                    memoryCache.cache.clear();
                                    memoryCache.size = 0L;
                                }
                            }
                            catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException ex)
            {
                ex.printStackTrace();
            }
            // loaded keeps the real result for caching. bitmap may be replaced below by a mutable
            // ARGB_8888 copy of the request's placeholder, which is only displayed.
            final Bitmap loaded = bitmap;
            if (bitmap == null)
            {
                if (this.request.placeholderId > 0)
                {
                    final Bitmap placeholder = BitmapFactory.decodeResource(App.instance.getResources(), this.request.placeholderId);
                    bitmap = placeholder.copy(Bitmap.Config.ARGB_8888, true);
                }
            }

            // Cache the loaded result (not the placeholder) in memory, even when it is null, and keep the size accounting up to date
            final BitmapMemoryCache cache = memoryCache;
            final Map<String, Bitmap> cachedBitmaps = cache.cache;
            synchronized (cachedBitmaps)
            {
                try
                {
                    if (cachedBitmaps.containsKey(url))
                    {
                        final Bitmap previous = cachedBitmaps.get(url);
                        // Size is counted as height times row bytes, and a replaced entry's bytes
                        // are subtracted first so that repeated loads of one URL are not counted
                        // twice. A 400x300 ARGB_8888 bitmap counts as 300 * 1600 = 480000 bytes.
                        cache.size -= previous == null ? 0L : previous.getHeight() * previous.getRowBytes();
                    }
                    cachedBitmaps.put(url, loaded);
                    cache.size += loaded == null ? 0L : loaded.getHeight() * loaded.getRowBytes();
                    cache.checkSize();
                }
                catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }

            // Display image to UI
            if (!isStale(this.request))
            {
                // Staleness is checked again because a download can last long enough for the view
                // to be rebound.
                DisplayTask bd = new DisplayTask(bitmap, request);

                // The view's context must be an Activity; the display step is posted to its UI
                // thread, where views may be changed.
                Activity act = (Activity) this.request.imageView.getContext();
                act.runOnUiThread(bd);
            }
        }
    }


    /**
     * Runs on the UI thread and checks staleness one last time, since displayImage may have
     * rebound the view after this task was posted.
     */
    public final class DisplayTask implements Runnable
    {
        public final Bitmap bitmap;
        public final ImageRequest request;

        public DisplayTask(Bitmap bitmap, ImageRequest request)
        {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public final void run()
        {
            if (isStale(this.request))
            {
                return;
            }

            if (this.bitmap != null)
            {
                this.request.imageView.setImageBitmap(this.bitmap);
            }
            else
            {
                // Uses the loader-wide placeholderRes, not the request's placeholderId; LoadTask
                // has already turned a positive placeholderId into a bitmap.
                this.request.imageView.setImageResource(placeholderRes);
            }
        }
    }

    /**
     * Returns true if a new request has been initiated since this request.
     */
    public final boolean isStale(ImageRequest request)
    {
        // A view with no entry, or with a different URL, means a newer request has replaced this
        // one.
        final String url = imageViews.get(request.imageView);
        if (url == null || !url.equals(request.url))
        {
            return true;
        }
        return false;
    }

    /**
     * Specifies the size above which the image should be resized.
     */
    public final void setRequiredSize(int widthInDip, int heightInDip)
    {
        // Converts the density-independent inputs to pixels. Scaling is enabled only when both
        // converted values are positive, so zero for either side turns it off.
        this.requiredWidth = DimensionUtils.toPixels(widthInDip);
        this.requiredHeight = DimensionUtils.toPixels(heightInDip);

        this.scaleEnabled = (this.requiredWidth > 0 && this.requiredHeight > 0);
        Log.d(LOG_TAG, String.format("setRequiredSize: %d / %d", this.requiredWidth, this.requiredHeight));
    }

    // Leaves every field unset
    public ImageLoader()
    {
    }
}
