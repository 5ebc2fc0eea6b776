// Stand-in for StickyListHeadersAdapter (under another name): a list adapter that also gives
// each row's header id and header view.
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyHeaderAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
