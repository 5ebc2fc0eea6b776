/*
 * Fills a three-column photo grid from a RowList of Article entries, loading each imageUrl into
 * the cell's ImageView through one shared ImageLoader. The cell height is computed once in the
 * constructor from the screen width. reload swaps the data and tells the attached grid to refresh.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.model.Article;
import app.model.ImageLoader;
import app.model.RowList;
import app.model.Session;

public class PhotoSetGridAdapter extends BaseAdapter
{
    private RowList mData;
    private Activity mContext;
    private final LayoutInflater mInflater;

    private ImageLoader mImageLoader;
    private int mGridSize;

    public PhotoSetGridAdapter(Context aContext, Session session, RowList data) {

        // The context must be an Activity, since it is cast here and its window manager supplies
        // the display metrics.
        mContext = (Activity)aContext;
        mData = data;

        mInflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        aContext.getApplicationContext();
        mImageLoader = new ImageLoader(R.drawable.window_background, 120, 120);

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A 20 dp margin is converted to pixels, and the rest of the width divided by three gives
        // each cell's height. For example, a 1080 px width at density 3 gives a 60 px margin and
        // cells 340 px tall.
        int margin = (int)(metrics.density * 20);
        mGridSize = (metrics.widthPixels - margin) / 3;
    }

    @Override
    public int getCount() { return mData == null ? 0 : mData.items.size(); }

    @Override
    public Object getItem(int i) { return mData.items.get(i); }

    @Override
    public long getItemId(int i) { return 0 ; }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null)
        {
            view = new View(mContext);
            view = mInflater.inflate(R.layout.item_gallery_grid, viewGroup, false);
            ImageView photoView = (ImageView)view.findViewById(R.id.grid_photo);
            // The height is applied only when a cell is first created; recycled cells keep it.
            photoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mGridSize));
        }

        Article photo = (Article)getItem(i);

        ImageView photoView = (ImageView)view.findViewById(R.id.grid_photo);
        mImageLoader.displayImage(photo.imageUrl, 0, photoView);

        return view;
    }

    /**
     * Null data invalidates the adapter, after which getCount reports 0. Any other data just
     * notifies observers that the content changed.
     */
    public void reload(RowList data) {
        mData = data;

        if (data != null) {
            notifyDataSetChanged();

        } else {
            notifyDataSetInvalidated();
        }
    }
}
