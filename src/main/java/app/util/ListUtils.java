package app.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** Helpers for list rows: the last items of a list and row colours from colour resources. */
public final class ListUtils {

    private ListUtils() {
    }

    /** The n-th item from the end (1 is the last), or null when the list is shorter. */
    public static <T> T getFromEnd(List<T> list, int n) {
        if (list == null || n < 1 || list.size() < n) {
            return null;
        }
        return list.get(list.size() - n);
    }

    /** Gives the view the background colour of the colour resource. */
    public static void setBackgroundColor(Context context, int colorRes, View view) {
        view.setBackgroundColor(context.getColor(colorRes));
    }

    public static void setAlternatingBackground(Context context, int colorRes, View view) {
        setBackgroundColor(context, colorRes, view);
    }

    /** Gives the text view the text colour of the colour resource. */
    public static void setTextColor(Context context, int colorRes, TextView view) {
        view.setTextColor(context.getColor(colorRes));
    }
}
