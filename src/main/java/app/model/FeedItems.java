/*
 * Wraps the whole home feed so it travels through one Parcel. writeToParcel writes items as a
 * typed list, and createFromParcel fills the new instance's list back in the same order,
 * rebuilding each entry with FeedItem.CREATOR.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The home feed: its entries in document order. */
public final class FeedItems implements Parcelable {

    public List<FeedItem> items = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(items);
    }

    public static final Parcelable.Creator<FeedItems> CREATOR = new Parcelable.Creator<FeedItems>() {
        @Override
        public FeedItems createFromParcel(Parcel in) {
            FeedItems feed = new FeedItems();
            in.readTypedList(feed.items, FeedItem.CREATOR);
            return feed;
        }

        @Override
        public FeedItems[] newArray(int size) {
            return new FeedItems[size];
        }
    };
}
