/*
 * Holds one home-feed entry as public fields and carries it across a Parcel. writeToParcel writes
 * the five strings, then the three ints. CREATOR reads them back in that same order into a fresh
 * instance.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One entry of the home feed: the header image and its three texts with their sizes in dp. */
public final class FeedItem implements Parcelable {

    /** "ENTRY" marks the entry the home screen shows. */
    public String type = "";
    public String imageUrl = "";
    public String title = "";
    public String subtitle = "";
    public String caption = "";
    public int titleSize = 0;
    public int subtitleSize = 0;
    public int captionSize = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel. Parcel values carry no
        // names, so swapping two writes puts each value into the other field when it is read back.
        out.writeString(type);
        out.writeString(imageUrl);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(caption);
        out.writeInt(titleSize);
        out.writeInt(subtitleSize);
        out.writeInt(captionSize);
    }

    public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            FeedItem item = new FeedItem();
            item.type = in.readString();
            item.imageUrl = in.readString();
            item.title = in.readString();
            item.subtitle = in.readString();
            item.caption = in.readString();
            // The sizes come after all five strings here, just as they were written.
            item.titleSize = in.readInt();
            item.subtitleSize = in.readInt();
            item.captionSize = in.readInt();
            return item;
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };
}
