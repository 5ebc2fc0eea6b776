/*
 * Binds a list of social-media articles to list rows under one sticky header. The constructor and
 * reload both pass incoming data through setData, which keeps the full list or copies only the
 * articles whose type matches the stream type derived from the group's label. getView inflates a
 * layout per article type, unless two-column mode is on, then keeps the looked-up child views in
 * an ItemHolder stored as the row's tag. On later calls it refills those views from the Article at
 * that position. getHeaderView follows the same holder pattern for the single header.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateUtils;

import dk.jaldedex.common.R;

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

import java.util.Date;

import app.model.Article;
import app.model.Group;
import app.model.ImageLoader;
import app.model.RowList;

public class SocialListAdapter extends BaseAdapter implements StickyHeaderAdapter
{
	private final LayoutInflater mInflater;
	
	/**
	 * Either the caller's list itself (no filtering, or null) or a new list built by setData that
	 * holds only the matching articles.
	 */
	private RowList mData;
	private Context mContext;
	private Group mConfig;
	
	/**
	 * One loader is shared by every row; getView hands it each article's image URLs and the target
	 * image views.
	 */
	private ImageLoader mImageLoader;
	
	public SocialListAdapter(Context c, Group gd, RowList data)
	{
		mContext = c;
		mConfig = gd;
		this.setData(data);
        this.mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        c.getApplicationContext();
		mImageLoader = new ImageLoader(R.drawable.empty_photo, 100, 100);
	}
	
	// 0 facebook, 1 twitter, 2 instagram, 3 youtube, 4 flickr, 6 anything else (no filtering)
	private int getStreamType()
	{
		// The label is compared ignoring case, so "Twitter" yields 1; any label not listed gives
		// 6, which setData treats as keep everything.
		if (mConfig.label.equalsIgnoreCase("facebook"))
			return 0;
		if (mConfig.label.equalsIgnoreCase("twitter"))
			return 1;
		if (mConfig.label.equalsIgnoreCase("instagram"))
			return 2;
		if (mConfig.label.equalsIgnoreCase("youtube"))
			return 3;
		if (mConfig.label.equalsIgnoreCase("flickr"))
			return 4;
		
		return 6;
	}

	/**
	 * Null data is stored as null in either branch, so getCount then reports 0 rows.
	 */
	private void setData(RowList data)
	{
		int streamType = this.getStreamType();
		
		// no filtering, just keep the data
		if (streamType == 6 || data == null)
			mData = data;
		else
		{			
			// need to filter the results, create a new list
			mData = new RowList(streamType);
			// Example: stream type 1 keeps every type-1 article in source order and drops the
			// rest; an empty source gives an empty list, not null.
			for (Article a: data.items)
			{
				if (a.type == streamType)
					mData.items.add(a);
			}
		}
	}
	
	@Override
	public int getCount() 
	{
		if (mData == null)
			return 0;
		
		return mData.items.size();
	}
	
	@Override
	public long getHeaderId(int position) {
		// all one section, so constant
		return 1234;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) 
	{

		HeaderHolder h;
		if (convertView == null) {
            h = new HeaderHolder();

			convertView = mInflater.inflate(R.layout.list_header, parent, false);
			
	        h.label = (TextView)convertView.findViewById(R.id.label);
	        
	        convertView.setTag(h);
		} else {
            h = (HeaderHolder)convertView.getTag();
        }
		
		// Every header shows the first subgroup's header text, since there is only one section.
		h.label.setText(mConfig.getSubgroup(0).header);

		return convertView;
	}
	
	@Override
	public Object getItem(int position) 
	{
		return mData.items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// The article's own type value is used as the recycling view type, so rows reuse views
		// inflated for the same type.
		Article a = (Article)this.getItem(position);
		return a.type;
	}

	@Override
	public int getViewTypeCount() 
	{
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        ItemHolder h = null;
		
		if (convertView == null) {
            h = new ItemHolder();

			// In two-column mode every row uses the same layout, whatever the article type.
			if (mContext.getResources().getBoolean(R.bool.socialList2Cols))
			{
				convertView = mInflater.inflate(R.layout.list_row2, parent, false);
			}
			else
			{
				int vt = getItemViewType(position);
				switch (vt) {
					case 0: // facebook
						convertView = mInflater.inflate(R.layout.list_row_default_sm, parent, false);					
						break;
					case 1: // twitter
						convertView = mInflater.inflate(R.layout.list_row_twitter, parent, false);						
						break;
					case 2: // instagram
						convertView = mInflater.inflate(R.layout.list_row_default, parent, false);	
						break;
					case 3: // youtube
						convertView = mInflater.inflate(R.layout.list_row_youtube, parent, false);
						break;
					case 4: // flickr
						// Flickr rows switch to the large layout only when the group's sortOrder
						// is 1.
						if (mConfig.sortOrder == 1)
							convertView = mInflater.inflate(R.layout.list_row_flickr_large, parent, false);												
						else
							convertView = mInflater.inflate(R.layout.list_row_flickr, parent, false);
						break;
					default: 
						convertView = mInflater.inflate(R.layout.list_row_default, parent, false);
						break;
				}
			}
			
	        // Layouts do not all contain every id, so findViewById can leave fields null; the null
	        // checks below skip views the inflated layout lacks.
	        h.title = (TextView) convertView.findViewById(R.id.listTitle);
			h.subtitle = (TextView) convertView.findViewById(R.id.listSubtitle);			
			h.dateText = (TextView) convertView.findViewById(R.id.dateText);
			h.summaryText = (TextView) convertView.findViewById(R.id.summaryText);
			h.detailText = (TextView) convertView.findViewById(R.id.descriptionText);
			h.photoCountText = (TextView) convertView.findViewById(R.id.photoCount);
			h.viewCountText = (TextView) convertView.findViewById(R.id.viewCount);
			h.image = (ImageView) convertView.findViewById(R.id.listImage);	
			h.secondaryImage = (ImageView) convertView.findViewById(R.id.imageFull);
			h.typeIcon = (ImageView) convertView.findViewById(R.id.typeIcon);
	        
	        convertView.setTag(h);
		} else {
            h = (ItemHolder) convertView.getTag();
        }
		
		// Odd positions get list_even and even positions list_odd, e.g. position 3 is list_even
		// and position 0 list_odd.
		if (position % 2 > 0)
			ListUtils.setBackgroundColor(mContext, R.color.list_even, convertView);
		else
			ListUtils.setBackgroundColor(mContext, R.color.list_odd, convertView);
		
		Article i = (Article)getItem(position);

		if (h.typeIcon != null)
		{
			Resources res = mContext.getResources();
			int icon = 0;
			switch (i.type)
			{
			case 0: // facebook
				icon = R.drawable.app_like;
				break;
			case 1: // twitter
				icon = R.drawable.app_tweet;
				break;
			case 2: // instagram
				icon = R.drawable.app_instagram;
				break;
			case 3: // youtube
				icon = R.drawable.video_play;
				break;
			case 4: // flickr
				icon = R.drawable.app_photo;
				break;
				default:
					break;
			}
			
			h.typeIcon.setImageDrawable(res.getDrawable(icon));
		}
	
		if (h.title != null)
			h.title.setText(i.title);
		
		if (h.subtitle != null)
			h.subtitle.setText(i.subtitle);
		
		if (h.dateText != null)
		{
			// Starting from an empty string clears a recycled row's old date when this article has
			// no publishedAt.
			String dateText = "";
			if (i.publishedAt != null)
			{
				Date today = new Date();
				// got a valid date, so show with only pertinent data, which is based upon the date given
				if (DateUtils.getYear(i.publishedAt) == DateUtils.getYear(today)) {
					// time only is good enough, same year
					dateText = i.timeFormat.format(i.publishedAt);
				}
				else {
					dateText = i.dateFormat.format(i.publishedAt);
				}
			}
			
			h.dateText.setText(dateText);
		}
		
		if (h.summaryText != null)
			h.summaryText.setText(i.caption);

		if (h.detailText != null)
			h.detailText.setText(i.body);
		
		// The comments count is shown as a photo count and likes as a view count, e.g. comments 12
		// gives "12 photos".
		if (h.photoCountText != null)
			h.photoCountText.setText(String.format("%d %s", i.comments, "photos"));
		
		if (h.viewCountText != null)
			h.viewCountText.setText(String.format("%d %s", i.likes, "views"));
		
		// The section string serves as the main image URL; an empty string leaves the image view
		// untouched.
		if (i.section.length() > 0 && h.image != null)
		{
			mImageLoader.displayImage(i.section, 0, h.image);
		}
		
		// A non-empty imageUrl loads into the full image and shows it; when empty, only Facebook
		// and Twitter rows hide it, and other types keep whatever visibility the recycled view
		// had.
		if (i.imageUrl.length() > 0)
		{
			mImageLoader.displayImage(i.imageUrl, 0, h.secondaryImage);
			h.secondaryImage.setVisibility(View.VISIBLE);
		}
		else if (i.type == 0 || i.type == 1)
			h.secondaryImage.setVisibility(View.GONE);
		
		return convertView;
	}
	
    /**
     * Caches the child views of one row so recycled rows skip repeated findViewById lookups; it is
     * stored as the row view's tag.
     */
    public final class ItemHolder {
        public TextView title, subtitle, summaryText, detailText, dateText, viewCountText, photoCountText;
        public ImageView image, secondaryImage, typeIcon;
    }
    
	public final class HeaderHolder {
		public TextView label;
	}

	/**
	 * Refiltering happens before the notification so the list reads the new data; null data
	 * invalidates the list instead of reporting a change.
	 */
	public void reload(RowList data)
	{
		this.setData(data);
		
		if (data != null)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}
}
