/*
 * Shows a titled list of text rows, each with an optional icon, and reports the index of the
 * tapped row to the host activity. G reads the title, items and icons from the Bundle in t, and H
 * builds the list with SingleChoiceAdapter. The row click listener then reports the index and
 * calls dismiss.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.j_2;

public class SingleChoiceDialog extends j_2 {

	public interface SingleChoiceListener {
		void onItemChosen(int pos);
	}

	public static final class SingleChoiceAdapter extends BaseAdapter implements ListAdapter {

		public final String[] items;
		public final LayoutInflater inflater;
		public final int[] icons;

		public SingleChoiceAdapter(LayoutInflater inflater, String[] items, int[] icons) {
			this.items = items;
			this.icons = icons;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every row uses one layout, so any recycled row view can be reused for any position.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.view_single_choice_item, parent, false);
			}
			String tag = items[position];
			TextView text = (TextView)view.findViewById(R.id.itemTitle);
			text.setText(items[position]);

			// icons may be null when no array was stored, and 0 means no icon for that row.
			// Visibility is set in both branches because a recycled view may still show an earlier
			// row's icon.
			if(icons != null && icons[position] != 0) {
				((ImageView)view.findViewById(R.id.icon)).setImageResource(icons[position]);
				((ImageView)view.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
			} else {
				((ImageView)view.findViewById(R.id.icon)).setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	public SingleChoiceListener listener;
	public String title;
	public String[] items;
	public int[] icons;

	@Override
	public void E(Activity activity) {
	    super.E(activity);
	    try {
	        // A host that does not implement SingleChoiceListener leaves listener null, and taps
	        // are then not reported.
	        listener = (SingleChoiceListener) activity;
	    } catch (ClassCastException e) {
	        listener = null;
	    }
	}

	@Override
	public void G(Bundle savedInstanceState) {
	    super.G(savedInstanceState);

	    e0();
	    Bundle arguments = t;
	    arguments.getString("tag");
	    title = arguments.getString("title");
	    items = arguments.getStringArray("items");
	    icons = arguments.getIntArray("icons");

	}

	@Override
	public void I() {
	    super.I();

	}

	@Override
	public View H(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_single_choice, container);

		((TextView)view.findViewById(R.id.title)).setText(title);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new SingleChoiceAdapter(inflater, items, icons));
		// Scrolls the list to its first row when the view is built.
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> aListView, final View v, final int position, final long itemId) {
				if (listener != null) {
					// position indexes items directly, so a tap on the third row reports 2.
					// dismiss follows whether or not a listener exists.
					listener.onItemChosen(position);
				}
				s0.dismiss();
			}
		});
				
		return view;
	}
}
