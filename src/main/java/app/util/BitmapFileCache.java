package app.util;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Files on disk for downloaded images: one file per url in the given folder. */
public final class BitmapFileCache {

    public final File cacheDir;

    public BitmapFileCache(Context context, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // No external storage: use the app's own cache folder
            dir = context.getCacheDir();
        }
        this.cacheDir = dir;
    }

    /** The cache file of the url (it need not exist yet); its name is the encoded url. */
    public File getFile(String url) throws UnsupportedEncodingException {
        String name = URLEncoder.encode(url, "UTF-8");
        if (name.length() > 120) {
            // Keeps file names short enough for every file system
            name = Integer.toHexString(url.hashCode()) + "_" + name.substring(name.length() - 100);
        }
        return new File(cacheDir, name);
    }
}
