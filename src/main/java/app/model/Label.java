/*
 * Holds a text with size, color and alignment levels and passes them through a Parcel in
 * declaration order; setAlignment turns a word into a gravity value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Label implements Parcelable {

    public static final Creator<Label> CREATOR = new Creator<Label>() {

        public final Label createFromParcel(Parcel parcel) {

            final Label label = new Label();

            label.text = parcel.readString();
            label.sizeLevel = parcel.readInt();
            label.colorLevel = parcel.readInt();
            label.alignment = parcel.readInt();

            return label;
        }

        public final Label[] newArray(int size) {

            return new Label[size];
        }
    };

    public String text;
    public int sizeLevel;
    public int colorLevel;
    public int alignment;

    /**
     * A new label has empty text and all levels zero; alignment 0 is not one of the values
     * setAlignment assigns.
     */
    public Label() {
        this.text = "";
        this.sizeLevel = 0;
        this.colorLevel = 0;
        this.alignment = 0;
    }

    // Values match android.view.Gravity: LEFT = 3, RIGHT = 5, CENTER = 17
    public final void setAlignment(String quality) {

        // The match ignores case, so "Center" gives 17; any other word, including an empty one,
        // falls back to 3, and a null argument throws NullPointerException.
        if (quality.equalsIgnoreCase("left")) {
            this.alignment = 3;
        }

        else if (quality.equalsIgnoreCase("right")) {
            this.alignment = 5;
        }

        else if (quality.equalsIgnoreCase("center")) {
            this.alignment = 17;
        }

        else {
            this.alignment = 3;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeInt(sizeLevel);
        parcel.writeInt(colorLevel);
        parcel.writeInt(alignment);
    }
}
