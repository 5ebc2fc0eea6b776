/*
 * Holds a kind code and a list of Article items, added one at a time through addItem, and passes
 * both through a Parcel, kind first.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class RowList implements Parcelable {

    public static final Creator<RowList> CREATOR = new Creator<RowList>() {

        public final RowList createFromParcel(Parcel parcel) {

            final RowList rowList = new RowList();

            // kind starts at 6 but is overwritten at once by the parceled value, so the parceled
            // kind always wins; the list must exist before readList can fill it.
            rowList.kind = 6;
            rowList.items = new ArrayList();
            rowList.kind = parcel.readInt();
            parcel.readList(rowList.items, Article.class.getClassLoader());

            return rowList;
        }

        public final RowList[] newArray(int size) {

            return new RowList[size];
        }
    };

    public int kind;
    public ArrayList<Article> items;

    public RowList(int kind) {
        // The 6 is replaced by the argument below, so kind always ends as the argument.
        this.kind = 6;
        this.items = new ArrayList();
        this.kind = kind;
    }

    public RowList() {
    }

    public final void addItem(Article article) {

        items.add(article);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {

        parcel.writeInt(kind);
        parcel.writeList(items);
    }
}
