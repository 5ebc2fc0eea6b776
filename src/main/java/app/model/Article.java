/*
 * Holds one feed item from a social platform or a native source, with its text fields, image
 * address, counters and two date formatters, and passes it between components as a Parcelable. The
 * typed constructor gives every string a non-null default. The setters normalise raw values, and
 * getIdWithoutPrefix and getPlatformName derive values from type. writeToParcel and CREATOR must
 * handle the same fields in the same order; the formatters are not written and are rebuilt by the
 * constructor on restore.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Article implements Parcelable {
	public static final int TYPE_FACEBOOK = 0;
	public static final int TYPE_TWITTER = 1;
	public static final int TYPE_INSTAGRAM = 2;
	public static final int TYPE_YOUTUBE = 3;
	public static final int TYPE_FLICKR = 4;
	public static final int TYPE_NATIVE = 6;

	/**
	 * Selects the platform; getPlatformName and getIdWithoutPrefix branch on this value.
	 */
	public int type;

	public Date publishedAt;
	public String rawId;
	public String headline;

	public String title;

	public String subtitle;
	public String section;
	public String summary;
	public String caption;
	public String body;
	public String author;

	public String imageUrl;
	public int likes;
	public int comments;

	/**
	 * Created per instance by the typed constructor and never parcelled, so a restored article
	 * gets fresh formatters from that constructor in createFromParcel.
	 */
	public SimpleDateFormat timeFormat;

	public SimpleDateFormat dateFormat;

	/**
	 * Strings start as "" and counters as 0, so a new article has no null text; publishedAt alone
	 * stays null.
	 */
	public Article(final int type) {
		this.publishedAt = null;
		this.rawId = "";
		this.headline = "";
		this.title = "";
		this.subtitle = "";
		this.section = "";
		this.summary = "";
		this.caption = "";
		this.body = "";
		this.author = "";
		this.imageUrl = "";
		this.likes = 0;
		this.comments = 0;
		this.type = TYPE_NATIVE;
		this.timeFormat = new SimpleDateFormat("MMMM d, HH:mm");
		this.dateFormat = new SimpleDateFormat("MMMM d, yyyy");
		this.type = type;
	}

	// leaves the fields unset
	public Article() {
	}

	/**
	 * Only Facebook ids are cut, keeping the text after the first underscore, e.g. "123_456"
	 * becomes "456". An id that starts with "_" or has none is returned as it is, and every other
	 * type returns rawId unchanged.
	 */
	public final String getIdWithoutPrefix() {
		String id = this.rawId;
        if (this.type == TYPE_FACEBOOK) {
		    if (id.length() > 0) {
		        final int index = id.indexOf("_");
		        if (index > 0) {
		            id = id.substring(index + 1);
		        }
		    }
		}
		return id;
	}

	public final String getPlatformName() {
		String result = "";
        // TYPE_NATIVE and any value without a case fall to default and yield an empty string.
        switch (this.type) {
            default:
            	break;
            case TYPE_FACEBOOK:
                result = "facebook";
                break;
            case TYPE_TWITTER:
                result = "twitter";
                break;
            case TYPE_INSTAGRAM:
                result = "instagram";
                break;
            case TYPE_YOUTUBE:
                result = "youtube";
                break;
            case TYPE_FLICKR:
               result = "flickr";
                break;
        }
        return result;
	}

	public final void setImageUrl(final String value) {
    	imageUrl = value.replace("http:", "https:");
	}

	public final void setBody(final String value) {
    	// replace makes one left-to-right pass over non-overlapping pairs, so three newlines in a
    	// row become two rather than one.
    	body = value.replace("\n\n", "\n");
	}

	public final void setTitle(final String value) {
			// Trimming runs before the U+2800 characters are removed, so a space in front of a
			// removed trailing one survives: "A " followed by U+2800 ends as "A ".
			title = value.trim().replace("\u2800", "");
	}

    @Override
    public final int describeContents() {
	    return 0;
	}

	@Override
	public final void writeToParcel(final Parcel out, final int arg1) {
		// This order fixes the Parcel layout that createFromParcel reads back; writeValue also
		// records a null date.
		out.writeValue(this.publishedAt);
		out.writeString(this.rawId);
		out.writeString(this.headline);
		out.writeString(this.title);
		out.writeString(this.subtitle);
		out.writeString(this.section);
		out.writeString(this.summary);
		out.writeString(this.caption);
		out.writeString(this.body);
		out.writeString(this.author);
		out.writeString(this.imageUrl);
		out.writeInt(this.likes);
		out.writeInt(this.comments);
		out.writeInt(this.type);
	}

	public static final Creator<Article> CREATOR = new Creator() {
		@Override
        public final Object[] newArray(final int size) {
			return new Article[size];
		}

		@Override
        public final Object createFromParcel(final Parcel in) {
			// The typed constructor is used so the two formatters exist; the defaults set next are
			// all replaced by the reads, with type read last.
			final Article instance = new Article(Article.TYPE_NATIVE);
			instance.publishedAt = null;
			instance.rawId = "";
			instance.headline = "";
			instance.title = "";
			instance.subtitle = "";
			instance.section = "";
			instance.summary = "";
			instance.caption = "";
			instance.body = "";
			instance.author = "";
			instance.imageUrl = "";
			instance.likes = 0;
			instance.comments = 0;
			instance.publishedAt = (Date) in.readValue(Date.class.getClassLoader());
			instance.rawId = in.readString();
			instance.headline = in.readString();
			instance.title = in.readString();
			instance.subtitle = in.readString();
			instance.section = in.readString();
			instance.summary = in.readString();
			instance.caption = in.readString();
			instance.body = in.readString();
			instance.author = in.readString();
			instance.imageUrl = in.readString();
			instance.likes = in.readInt();
			instance.comments = in.readInt();
			instance.type = in.readInt();
			return instance;
		}
	};
}
