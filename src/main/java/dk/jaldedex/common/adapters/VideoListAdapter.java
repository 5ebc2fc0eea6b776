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

import app.model.ImageLoader;
import app.model.Group;
import app.model.Session;
import app.model.Section;

/**
* Custom list adapter for listing videos.
*/
public class VideoListAdapter extends BaseAdapter implements StickyHeaderAdapter {
	// Data caches
	private final LayoutInflater mInflater;
	private ImageLoader mImageLoader;
    private Context mContext;
    private Group mData = null; 

	/**
	Initializes the adapter
	
	@param    context        the context to apply resources from
     @param    data			the data to present in the list
	*/
	public VideoListAdapter(Context context, Group data) {
		mContext = context;
		mData = data;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Thumbnails are loaded through one shared loader created with the values 100 and 100.
		mImageLoader = new ImageLoader(100, 100);

        context.getApplicationContext();
	}
	
	/**
    Determines if the list items should be selectable.
    
    @return   always False, list items are not selectable
    */
    public boolean areAllItemsSelectable() {
		return false;
	}

    @Override
    public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	Returns the total number of list items in the adapter.
	
	@return   returns the total number of list items in the adapter
	*/
	@Override
	public int getCount() {
        // The count is the total number of rows across all subgroups. mData must not be null.
        int count = 0;

        for (Section section : mData.subgroups) {
            count += section.rows.size();
        }

        return count;
    }

	@Override
	public long getHeaderId(int position) {
		// The section index is the header id, so all rows of a section share one header.
		return getSectionId(position);
	}

	/**
     * Returns a view for the header.
	 * 
	 * @param    position    position in the list to fetch header for
	 * @param    convertView the old view to reuse, if possible
	 * @param    parent      the parent group view
	 * @return   returns a view for the header
	 */
	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViews holder;
		
		if (convertView == null) {
			holder = new HeaderViews();
			convertView = mInflater.inflate(R.layout.section_header, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.header_text);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViews) convertView.getTag();
		}
		
		// If the position is past the end, getSectionId() returns 0, so the first section's header
		// is shown.
		Section rowData = getSection(position);

		holder.title.setText(rowData.header);
		
		return convertView;
    }
	
	/**
	Returns the video item for the specified row.
	
	@param   position     row to fetch data for
	@return  returns the video item
	*/
	@Override
	public Object getItem(int position) {
        // This maps a flat list position to a row inside its section by subtracting each section's
        // size. A position past the end gives null.
        for (Section section : mData.subgroups) {
            int sectionRows = section.rows.size();

            if (position < sectionRows) {
                return section.rows.get(position);
            }else {
                position -= sectionRows;
            }
        }

        return null;
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

    public Section getSection(int position) {
        return mData.getSubgroup((int) getSectionId(position));
    }

    /**
     * This returns the index of the section holding the position. For example, with section sizes
     * 2 and 3, position 3 gives section 1. A position past the end gives 0.
     */
    public int getSectionId(int position) {
        for (int section = 0; section < mData.subgroups.size(); section++) {
            int sectionRows = mData.getSubgroup(section).rows.size();

            if (position < sectionRows) {
                return section;
            }else {
                position -= sectionRows;
            }
        }

		return 0;
	}

    /**
     * This returns the row's index within its own section. With section sizes 2 and 3, position 3
     * gives 1. A position past the end gives 0.
     */
    public long getSectionItemId(int position) {
        for (Section section : mData.subgroups) {
            int sectionRows = section.rows.size();

            if (position < sectionRows) {
                return position;
            }else {
                position -= sectionRows;
            }
        }

        return 0;
    }

	/**
	Returns a new row view, based on the position of the row within the cursor.
	
	@param    position       the list row (index) under question
	@param    convertView    the convertView
	@param    parent         the parent group view
	@return   returns a view of the list cell at the specified position
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViews holder;

		if (convertView == null) {
			holder = new RowViews();
			convertView = mInflater.inflate(R.layout.videolistrow, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.listview_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.listview_item_short_description);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.listview_image);

			convertView.setTag(holder);
		} else {
			holder = (RowViews) convertView.getTag();
		}

        // The colors alternate per section, so the first row of every section uses
        // body_block_even.
        if (getSectionItemId(position) % 2 > 0) {
            ListUtils.setBackgroundColor(mContext, R.color.body_block, convertView);
        }else {
            ListUtils.setBackgroundColor(mContext, R.color.body_block_even, convertView);
        }

        Session rowData = (Session) getItem(position);

        holder.title.setText(rowData.title);
        holder.subtitle.setText(rowData.localTitle);

        // The row's language field is passed to the loader as the image source.
        mImageLoader.displayImage(rowData.language, 0, holder.thumbnail);

		return convertView;
	}
	
	/**
	Returns whether list row at specified position is enabled.
	
	@return   returns whether list row is enabled
	*/
	@Override
	public boolean isEnabled(int position) {
        Session rowData = (Session) getItem(position);

        // Only rows with a non-empty fallbackCode are enabled.
        return (rowData.fallbackCode.length() > 0);
	}

	/**
	Class to store list item view specific resources
	*/
	public final class RowViews {
        public TextView title;
		public TextView subtitle;
		public ImageView thumbnail;
	}
	
	public final class HeaderViews {
		public TextView title;
	}
}
