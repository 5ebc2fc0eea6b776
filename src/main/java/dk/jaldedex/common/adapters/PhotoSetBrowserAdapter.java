/*
 * Supplies a ViewPager with one page per entry of the photo RowList, with each entry cast to
 * Article. instantiateItem inflates item_photo_browser, hands the entry's imageUrl and the page's
 * TouchImageView to a single shared ImageLoader, and adds the page to the pager; destroyItem
 * removes it again. The page view itself is the key object returned to the pager, so
 * isViewFromObject is an identity comparison.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import pager.BasePagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.model.Article;
import app.model.ImageLoader;
import app.model.RowList;

import dk.jaldedex.common.objects.TouchImageView;

public class PhotoSetBrowserAdapter extends BasePagerAdapter {

    private Activity mActivity;
    private RowList mPhotoData;
    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;
    private TouchImageView mImageView;

    public PhotoSetBrowserAdapter(Activity activity, RowList photoData, boolean zoomed) {
        mActivity = activity;
        mPhotoData = photoData;

        activity.getApplicationContext();
        mImageLoader = new ImageLoader(R.drawable.window_background, 100, 100);
    }

    @Override
    public int getCount() {
        return mPhotoData.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of item_photo_browser to be a RelativeLayout; any other root
        // type throws ClassCastException here and in destroyItem.
        return view == (RelativeLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(R.layout.item_photo_browser, container, false);

        // mImageView is overwritten on every call, so it refers to the most recently created page
        // rather than the one currently shown.
        mImageView = (TouchImageView)rowView.findViewById(R.id.photo);

        Article photoItem = (Article)mPhotoData.items.get(position);

        mImageLoader.displayImage(photoItem.imageUrl, 0, mImageView);

        ((ViewPager)container).addView(rowView);

        return rowView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((RelativeLayout)object);
    }
}
