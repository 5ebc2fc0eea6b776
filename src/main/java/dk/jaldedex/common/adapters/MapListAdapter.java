/*
 * Presents two Annotation2 lists as one list, map objects first and stafet objects after them,
 * each group under its own sticky header. A position below the map list's size is a map object;
 * anything else is indexed into the stafet list after subtracting that size. getItemType applies
 * the same test and serves both as the header id and as the choice of header text. Row icons come
 * from the EventInfo's resolveIcon for each annotation type, and reload swaps both lists.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.R;

import app.model.Annotation2;
import app.model.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class MapListAdapter extends BaseAdapter implements StickyHeaderAdapter {

	/**
	 * These type values also serve as sticky header ids, so each group gets exactly one header.
	 */
	protected static final int TYPE_MAP_OBJECT    = 0;
	protected static final int TYPE_STAFET_OBJECT = 1;

	private Context mContext;
	private EventInfo mMapData;
	
	/**
	 * Replaced by the constructor argument, which may be null.
	 */
	private List<Annotation2> mMapObjects = new ArrayList<Annotation2>();
	private List<Annotation2> mStafetObjects;

	private final LayoutInflater mInflater;

	public MapListAdapter(Context context, List<Annotation2> mapObjects, List<Annotation2> staftObjects, EventInfo mapData) {
		// Prepare
		mContext = context;
		mMapData = mapData;
		mMapObjects = mapObjects;
		mStafetObjects = staftObjects;

		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Either list may be null and then counts as empty.
	 */
	public int getCount() {
		int c = 0;
		if(mMapObjects != null) {
			c += mMapObjects.size();
		}
		if(mStafetObjects != null) {
			c += mStafetObjects.size();
		}
		
		return c;
	}

	public long getHeaderId(int position) {
		return getItemType(position);
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;

		if (convertView == null) {
			holder = new HeaderHolder();

			convertView = mInflater.inflate(R.layout.list_header, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.header_title);

			convertView.setTag(holder);

		}
		else {
			holder = (HeaderHolder)convertView.getTag();
		}


		long type = getItemType(position);
		
		if(type == TYPE_MAP_OBJECT) holder.title.setText(R.string.app_map_header_title_map_objects);
		else holder.title.setText(R.string.app_map_header_title_staftetmeeting);

		return convertView;

	}

	/**
	 * Example: 4 map objects and 3 stafet objects, position 5 is past the map list, becomes 5 - 4
	 * = 1 and returns stafet object 1; a position past both lists returns null.
	 */
	public Object getItem(int position) {
		if(mMapObjects != null) {
			if(position < mMapObjects.size())
				return mMapObjects.get(position);
			else
				position -= mMapObjects.size();
		}
		if(mStafetObjects != null) {
			if(position < mStafetObjects.size())
				return mStafetObjects.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return (long)position;
	}

	/**
	 * Any position outside the map list, including every position when that list is null, is
	 * reported as a stafet object.
	 */
	public long getItemType(int position) {
		if(mMapObjects != null && position < mMapObjects.size()) {
			return TYPE_MAP_OBJECT;
		}
		return TYPE_STAFET_OBJECT;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = mInflater.inflate(R.layout.list_map_item, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.map_item_title);
			holder.subtitle = (TextView)convertView.findViewById(R.id.item_subtitle);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_icon);


			convertView.setTag(holder);

		}
		else {
			holder = (ItemHolder)convertView.getTag();
		}


		Annotation2 annotation = (Annotation2)getItem(position);

		holder.title.setText(annotation.name);
		// An empty description hides the subtitle so no blank line shows; it is set visible again
		// in the other branch because a recycled view may have been hidden.
		if(annotation.description.length() > 0) {
			holder.subtitle.setText(annotation.description);
			holder.subtitle.setVisibility(View.VISIBLE);
		}
		else {
			holder.subtitle.setVisibility(View.GONE);
		}

		// A result above 0 is used as an image resource id; otherwise the icon is hidden, again
		// resetting visibility for recycled views.
		if(mMapData.resolveIcon(annotation.type) > 0) {
			holder.icon.setImageResource(mMapData.resolveIcon(annotation.type));
			holder.icon.setVisibility(View.VISIBLE);
		}
		else {
			holder.icon.setVisibility(View.GONE);
		}


		return convertView;

	}


	/**
	 * Data is marked invalid only when both lists are null; one non-null list is enough for
	 * notifyDataSetChanged.
	 */
	public void reload(List<Annotation2> mapObjects, List<Annotation2> staftObjects) {

		mMapObjects = mapObjects;
		mStafetObjects = staftObjects;

		if (mMapObjects == null && mStafetObjects == null) {
			notifyDataSetInvalidated();
		}
		else {
			notifyDataSetChanged();
		}
	}

	// Header holder
	public final class HeaderHolder {
		public TextView title;
	}

	// Item holder
	public final class ItemHolder {
		public TextView title;
		public TextView subtitle;
		public ImageView icon;
	}
}
