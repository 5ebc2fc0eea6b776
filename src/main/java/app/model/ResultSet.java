/*
 * Holds the categories of one result query, picks or filters them by name, and parcels the
 * category list and the query. findCategoryIndexed tries a numbered name before falling back to
 * findCategory. findCategory falls back to the first category, or to a new empty one, so neither
 * method returns null. filterCategories starts from findCategory and then prunes that category's
 * groups in place.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.util.StringUtils;

public final class ResultSet implements Parcelable {

    public ArrayList categories;
    public String query;

    /**
     * Filtering changes the stored category itself, because each section's rows and each group's
     * subgroups are replaced by the kept items. A second call therefore works on already pruned
     * data, and a null filter returns the category untouched. Rows with empty notes are always
     * kept, and sections left without rows are dropped, while groups stay even when all their
     * sections go.
     */
    public final Category filterCategories(String name, String filter) {
        final Category category = findCategory(name);
        if (filter != null) {
            boolean matched;
            final String lowerFilter = filter.toLowerCase();
            String[] terms;

            for (final Group g : (ArrayList<Group>) category.groups) {
                final ArrayList matchedSubgroups = new ArrayList();
                for (final Section s : (ArrayList<Section>) g.subgroups) {
                    final ArrayList matchedRows = new ArrayList();
                    for (final Session p : (ArrayList<Session>) s.rows) {
                        if (StringUtils.isEmpty(p.notes)) {
                            matchedRows.add(p);
                        } else {
                            // Terms are split on commas without trimming and checked in order, and
                            // the first term that decides stops the loop. For notes "VIP,!kids"
                            // and filter "vip area", "vip" is contained, so the row is kept. For
                            // "!kids,vip" and filter "kids vip", "!kids" comes first and rejects
                            // the row.
                            terms = p.notes.toLowerCase().split(",");
                            matched = false;
                            // a "!" term decides at once: it matches only when the filter lacks it
                            for (final String t : terms) {
                                if (t.startsWith("!")) {
                                    matched = !lowerFilter.contains(t.substring(1));
                                    break;
                                } else if (lowerFilter.contains(t)) {
                                    matched = true;
                                    break;
                                }
                            }
                            if (matched) {
                                matchedRows.add(p);
                            }
                        }
                    }
                    s.rows = matchedRows;
                    if (matchedRows.size() > 0) {
                        matchedSubgroups.add(s);
                    }
                }
                g.subgroups = matchedSubgroups;
            }
        }
        return category;
    }

    public final Category findCategory(final String name) {
        for (final Category category : (ArrayList<Category>) this.categories) {
            if (name.equals(category.name)) {
                return category;
            }
        }
        if (this.categories.size() > 0) {
            return (Category) this.categories.get(0);
        }
        return new Category();
    }

    /**
     * For name "day" and instance 2 the lookup first tries "day-2"; with instance 0 or less, or no
     * such category, it returns findCategory("day").
     */
    public final Category findCategoryIndexed(final String name, final int instance) {
        if (instance > 0) {
            final String s = String.format("%s-%d", new Object[] {
                    name, Integer.valueOf(instance)
            });
            for (final Category category : (ArrayList<Category>) this.categories) {
                if (s.equals(category.name)) {
                    return category;
                }
            }
        }
        return this.findCategory(name);
    }

    public ResultSet() {
        this.categories = new ArrayList();
        this.query = "";
    }

    // leaves the fields unset
    public ResultSet(final int ignored) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int arg1) {
        out.writeList(this.categories);
        out.writeString(this.query);
    }

    public static final Creator<ResultSet> CREATOR = new Creator() {

        @Override
        public final Object[] newArray(final int size) {
            return new ResultSet[size];
        }

        @Override
        public final Object createFromParcel(final Parcel in) {
            final ResultSet instance = new ResultSet();
            instance.categories = new ArrayList();
            instance.query = "";

            // readList needs a non-null list to append to, and it is given Category's class loader
            // to recreate the parcelled categories.
            in.readList(instance.categories, Category.class.getClassLoader());
            instance.query = in.readString();
            return instance;
        }
    };
}
