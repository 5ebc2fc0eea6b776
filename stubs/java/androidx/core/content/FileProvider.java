// Stand-in for AndroidX FileProvider: hands a file in the app's cache folders to other apps as a
// content uri (content://<authority>/cache/<name> or .../external_cache/<name>) and serves it read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    /**
     * Fixed roots named cache and external_cache stand for the cache folders, unlike AndroidX,
     * which takes its roots and their names from the paths XML named in the provider's meta-data.
     */
    private static final String[] ROOTS = {"cache", "external_cache"};

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            for (String root : ROOTS) {
                String relative = relativePath(rootDir(context, root), file);
                if (relative != null) {
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(root)
                            .appendEncodedPath(Uri.encode(relative, "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("Not in a cache folder: " + file);
    }

    private static File rootDir(Context context, String root) {
        return ROOTS[0].equals(root) ? context.getCacheDir() : ROOTS[1].equals(root) ? context.getExternalCacheDir() : null;
    }

    /** The file's path below the folder, or null when the folder is missing or the file is not inside it. */
    private static String relativePath(File dir, File file) throws IOException {
        if (dir == null) {
            return null;
        }
        String dirPath = dir.getCanonicalPath() + File.separator;
        String path = file.getCanonicalPath();
        return path.startsWith(dirPath) ? path.substring(dirPath.length()) : null;
    }

    /** The file the uri names, kept inside its root folder. */
    private File fileFor(Uri uri) throws FileNotFoundException {
        if (!uri.getPathSegments().isEmpty()) {
            String root = uri.getPathSegments().get(0);
            File dir = rootDir(getContext(), root);
            File file = new File(dir, uri.getPath().substring(root.length() + 1));
            try {
                if (relativePath(dir, file) != null) {
                    return file;
                }
            } catch (IOException e) {
                // Falls through to the not-found answer.
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file is always opened read-only, unlike AndroidX, which
        // opens it in the mode the caller asks for.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Both columns are returned whatever the projection asks for, while AndroidX returns only
        // the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        try {
            File file = fileFor(uri);
            cursor.addRow(new Object[] {file.getName(), file.length()});
        } catch (FileNotFoundException e) {
            // An unknown file gives no rows.
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, while AndroidX deletes the file and returns 1 or 0.
        throw new UnsupportedOperationException("read-only");
    }
}
