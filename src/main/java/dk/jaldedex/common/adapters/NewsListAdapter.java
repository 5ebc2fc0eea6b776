/*
 * Shows a list of NewsArticle items in a single sticky-header section titled from the config
 * Session, each row with title, subtitle and an image plus alternating background. A config bio of
 * "external", compared without case, chooses both the row layout and the placeholder image. Images
 * are requested from one ImageLoader shared by every row. The article list starts null, so the
 * list is empty until reload supplies data.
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

import app.model.ImageLoader;
import app.model.NewsFeed.NewsArticle;
import app.model.Session;

import java.util.List;

import app.util.ListUtils;

public class NewsListAdapter extends BaseAdapter implements StickyHeaderAdapter {

	private Context mContext;
	/**
	 * Null until reload is called; getCount treats null as empty.
	 */
	private List<NewsArticle> mData;
	private Session mConfig;
	
	private ImageLoader mImageLoader;

	private final LayoutInflater mInflater;
	
	public NewsListAdapter(Context context, Session config) {
		// Prepare
		mContext = context;
		mConfig = config;
		
		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Instantiate imageloader
		Context appContext = context.getApplicationContext();
		mImageLoader = new ImageLoader(100, 100);
	}
	

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}


	public long getHeaderId(int position) {
		// A constant id puts every row under one shared header.
		return 1234L;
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

		// Header text is the config's title whatever the position.
		Session config = mConfig;
		holder.title.setText(config.title);

		return convertView;

	}


	public Object getItem(int position) {
		return mData.get(position);
	}


	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			View view;
			// The layout is picked only when a view is inflated; mConfig is set once in the
			// constructor, so recycled views always carry the layout matching the current branch.
			if(mConfig.bio.equalsIgnoreCase("external"))
				view = mInflater.inflate(R.layout.list_data_item_news_external, parent, false);
			else 
				view = mInflater.inflate(R.layout.list_data_item_news, parent, false);

			holder.title = (TextView)view.findViewById(R.id.news_item_title);
			holder.subtitle = (TextView)view.findViewById(R.id.news_item_subtitle);
			holder.image = (ImageView)view.findViewById(R.id.item_image);
			
			convertView = view;
			convertView.setTag(holder);
		}
		else {
			holder = (ItemHolder)convertView.getTag();
		}

		// Striping follows the flat position: odd positions get item_bg_even, even ones
		// item_bg_odd.
		if(position%2 > 0) {
			ListUtils.setAlternatingBackground(mContext, R.color.item_bg_even, convertView);
		} else {
			ListUtils.setAlternatingBackground(mContext, R.color.item_bg_odd, convertView);
		}

		NewsArticle item = (NewsArticle)getItem(position);
		holder.title.setText(item.title);
		holder.subtitle.setText(item.subtitle);
		
		// The thumbnail URL is preferred, then the full image URL; with neither, the placeholder
		// is set directly, and the same placeholder is passed to displayImage alongside a URL.
		if(mConfig.bio.equalsIgnoreCase("external")) {
			if(item.thumbnailUrl.length() > 0) {
				mImageLoader.displayImage(item.thumbnailUrl, R.drawable.square_icon, holder.image);
			}
			else if(item.imageUrl.length() > 0) {
				mImageLoader.displayImage(item.imageUrl, R.drawable.square_icon, holder.image);
			}
			else {
				holder.image.setImageResource(R.drawable.square_icon);
			}
		}
		else {
			if(item.thumbnailUrl.length() > 0) {
				mImageLoader.displayImage(item.thumbnailUrl, R.drawable.default_image, holder.image);
			}
			else if(item.imageUrl.length() > 0) {
				mImageLoader.displayImage(item.imageUrl, R.drawable.default_image, holder.image);
			}
			else {
				holder.image.setImageResource(R.drawable.default_image);
			}
		}

		return convertView;
	}
	
	/**
	 * A null list sends notifyDataSetInvalidated; any other list sends notifyDataSetChanged.
	 */
	public void reload(List<NewsArticle> data) {

		mData = data;

		if (mData != null) {
			notifyDataSetChanged();
		}
		else {
			notifyDataSetInvalidated();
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
		public ImageView image;
	}

}
