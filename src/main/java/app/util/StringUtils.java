package app.util;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Locale;

/**
 * The app's text helpers: empty checks, argument checks, joining, and the ids that
 * analytics and the servers get from urls and codes.
 */
public final class StringUtils {

    /** Analytics ids may be at most this long. */
    private static final int MAX_ID_LENGTH = 100;

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Throws a NullPointerException with the message when value is null. */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** Throws a NullPointerException with the message when the list is null or empty. */
    public static void requireNotEmpty(Collection<?> list, String message) {
        if (list == null || list.isEmpty()) {
            throw new NullPointerException(message);
        }
    }

    /** The number in s, or 0 when s is null or not a number. */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** value when it is not empty, else the fallback. */
    public static String orDefault(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static boolean startsWith(String s, String prefix) {
        return s.startsWith(prefix);
    }

    /** A page id: the prefix followed by the id. */
    public static String buildPageId(String prefix, int id) {
        return prefix + id;
    }

    /** The host of a url, or the text itself when it has none. */
    public static String getHost(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    /**
     * The analytics id of a url or code: without scheme and "www.", lower case, every run of
     * other characters than letters and digits turned into one '_', at most 100 characters.
     * An id given again comes back unchanged.
     */
    public static String toTrackingId(String urlOrCode) {
        if (isEmpty(urlOrCode)) {
            return "";
        }
        String id = urlOrCode.trim().toLowerCase(Locale.ROOT);
        id = id.replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
        id = id.replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        id = id.length() > MAX_ID_LENGTH ? id.substring(0, MAX_ID_LENGTH) : id;
        return id.replaceAll("_+$", "");
    }

    /** The file name of a path, without its extension. */
    public static String titleFromPath(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The MD5 digest of the text as 32 lower-case hex digits (the servers' checksum). */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
