/*
 * Holds one summary entry's text fields and counters, and passes them between Android components
 * as a Parcel. The string setters for rank and score parse their text and leave the old value in
 * place on bad input. writeToParcel and CREATOR share one order: title, description, url, imageUrl
 * and category, then count, rank and score.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Summary implements Parcelable {

    public String title = "";
    public String description = "";
    public String url = "";
    public String imageUrl = "";
    public String category = "";
    public String label = "";
    public int count = 0;
    public int rank = 0;
    public int score = 0;

    /**
     * For example, "12" sets rank to 12, while "12th" or null throws NumberFormatException, so
     * rank is left as it was.
     */
    public void setRank(String grace) {
        try { rank = Integer.parseInt(grace); }
        catch (NumberFormatException nfe) { /* keep the previous value */ }
    }

    public void setScore(String score) {
        try { this.score = Integer.parseInt(score); }
        catch (NumberFormatException nfe) { /* keep the previous value */ }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeString(imageUrl);
		dest.writeString(category);
		dest.writeInt(count);
		dest.writeInt(rank);
		dest.writeInt(score);
	}

	public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {
		public Summary createFromParcel(Parcel in) {
			Summary summary = new Summary();
			summary.title = in.readString();
			summary.description = in.readString();
			summary.url = in.readString();
			summary.imageUrl = in.readString();
			summary.category = in.readString();
			summary.count = in.readInt();
			summary.rank = in.readInt();
			summary.score = in.readInt();
			return summary;
		}

		public Summary[] newArray(int size) {
			return new Summary[size];
		}
	};

}
