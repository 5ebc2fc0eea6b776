/*
 * Flattens a Group's subgroups into one scrolling list: positions run through each Section's rows
 * in order, and the sticky header for a position belongs to the section that contains it.
 * getCount, getItem, getSectionId and getSectionItemId all walk the sections the same way,
 * subtracting each section's size from the position until it falls inside one. These lookups
 * therefore take time linear in the number of sections. Rows are Session objects showing title,
 * localTitle and an image, and headers show the section's header text.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

import app.model.Group;
import app.model.ImageLoader;
import app.model.Section;
import app.model.Session;

public class PostListAdapter  extends BaseAdapter implements StickyHeaderAdapter {

    public final class ItemHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView image;
    }

    public final class HeaderHolder {
        public TextView title;
    }

	private Context mContext;
	private Group mData;
    private final LayoutInflater mInflater;

    private ImageLoader mImageLoader;

	public PostListAdapter(Context context, Group data) {

		mContext = context;
        mData = data;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        context.getApplicationContext();
        mImageLoader = new ImageLoader(100, 100);
	}

	@Override
	public int getCount() {

        // Sums the rows of all sections; empty sections add nothing.
        int total = 0;

        for(Section section : mData.subgroups) {
            total += section.rows.size();
        }

        return total;
	}

	@Override
	public Object getItem(int position) {

        // With sections of 3 and 2 rows, position 4 is not below 3, so it becomes 1 and returns
        // row 1 of the second section. Positions past the end return null, and empty sections are
        // skipped because no position is below 0.
        for(Section section : mData.subgroups) {
            int sectionSize = section.rows.size();

            if(position < sectionSize) {
                return section.rows.get(position);
            } else {
                position -= sectionSize;
            }
        }

        return null;
	}

	@Override
	public long getItemId(int position) {
        return position;
    }

    public Section getSection(int position) {

        int sectionId = getSectionId(position);
        return mData.getSubgroup(sectionId);
    }

    /**
     * Returns the index of the section containing the position. In the example above, positions
     * 0–2 give 0 and positions 3–4 give 1; out-of-range positions also fall back to 0.
     */
    public int getSectionId(int position) {

        // Find out which category data belongs to at position.
        for(int i = 0; i < mData.subgroups.size(); i++) {
            Section section = mData.getSubgroup(i);
            int sectionSize = section.rows.size();

            if(position < sectionSize) {
                return i;
            } else {
                position -= sectionSize;
            }
        }

        return 0;
    }

    /**
     * Returns the position's index within its own section, so position 4 in the example gives 1;
     * out-of-range positions give 0.
     */
    public long getSectionItemId(int position) {

        for(Section section : mData.subgroups) {
            int sectionSize = section.rows.size();

            if(position < sectionSize) {
                return position;
            } else {
                position -= sectionSize;
            }
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder = null;
        View rowView = convertView;

        if (rowView == null) {
            holder = new ItemHolder();
            rowView = mInflater.inflate(R.layout.item_post, parent, false);

            holder.title = (TextView)rowView.findViewById(R.id.title);
            holder.subtitle = (TextView)rowView.findViewById(R.id.subtitle);
            holder.image = (ImageView)rowView.findViewById(R.id.image);

            rowView.setTag(holder);

        } else {
            holder = (ItemHolder)rowView.getTag();
        }

        // Striping uses the index within the section, so it restarts with every section: each
        // section's first row gets background4 and its second row gets background3.
        long id = getSectionItemId(position);

        // Handle odd/even
        if(id % 2 > 0) {
            ListUtils.setBackgroundColor(mContext, R.color.background3, rowView);

        } else {
            ListUtils.setBackgroundColor(mContext, R.color.background4, rowView);
        }

        Session session = (Session)this.getItem(position);
        holder.title.setText(session.title);
        holder.subtitle.setText(session.localTitle);

        // A non-empty language is used as the image source, with the placeholder passed to the
        // loader. Otherwise the placeholder is set directly, so a recycled row drops its old
        // image. Each row must be a Session with a non-null language.
        if(session.language.length() > 0) {
            mImageLoader.displayImage(session.language, R.drawable.post_placeholder, holder.image);

        } else {
            holder.image.setImageResource(R.drawable.post_placeholder);
        }

		return rowView;
	}

    @Override
    public long getHeaderId(int position) {
        return getSectionId(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderHolder holder = null;
        View rowView = convertView;

        if (rowView == null) {

            holder = new HeaderHolder();
            rowView = mInflater.inflate(R.layout.item_category, parent, false);

            holder.title = (TextView) rowView.findViewById(R.id.header_title);
            rowView.setTag(holder);

        } else {
            holder = (HeaderHolder)rowView.getTag();
        }

        // Bind the header view
        Section section = this.getSection(position);
        holder.title.setText(section.header);

        return rowView;
    }
}
