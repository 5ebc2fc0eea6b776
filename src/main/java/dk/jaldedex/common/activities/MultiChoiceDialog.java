/*
 * Shows a titled list where each item has an icon and a checkbox, and gives the checked state to
 * the host activity when the submit button is pressed. showMultiChoiceDialog packs the title,
 * items, icons and flags into a Bundle under fixed keys, and G reads the same keys back from the
 * Bundle in t. H hands MultiChoiceAdapter the very array the dialog holds in selected. Checkbox
 * clicks therefore flip entries in that shared array, and the confirm button passes it, already
 * changed, to onSelectionConfirmed.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.j_2;
import androidx.fragment.app.z_2;

public class MultiChoiceDialog extends j_2 {

	/**
	 * Gets one flag per item, in the same order as items; true means checked.
	 */
	public interface MultiChoiceListener {
		void onSelectionConfirmed(boolean[] selected);
	}

	public static void showMultiChoiceDialog(z_2 fm, String title, String[] items, int[] icons, boolean[] selected) {
	    MultiChoiceDialog mc = new MultiChoiceDialog();
	    Bundle arguments = new Bundle();
	    arguments.putString("title", title);
	    arguments.putStringArray("items", items);
	    arguments.putIntArray("icons", icons);
	    arguments.putBooleanArray("selected", selected);
	    mc.Y(arguments);
	    mc.f0(fm, "MultibleChoiceDialogFragment");
    }

	public MultiChoiceListener listener;
	public String title;
	public String[] items;
	public int[] icons;
	public boolean[] selected;

	/**
	 * A host activity that does not implement MultiChoiceListener leaves listener null instead of
	 * failing, and its selection is then never reported.
	 */
	@Override
	public void E(Activity activity) {
	    super.E(activity);
	    try {
	        listener = (MultiChoiceListener) activity;
	    } catch (ClassCastException e) {
	        listener = null;
	    }
	}

	@Override
	public void G(Bundle savedInstanceState) {
	    super.G(savedInstanceState);

	    e0();
	    // This Bundle must be non-null, or the first getString throws a NullPointerException.
	    Bundle arguments = t;
	    title = arguments.getString("title");
	    items = arguments.getStringArray("items");
	    // getIntArray yields null for a missing key, and the adapter indexes icons without a
	    // check, so callers must always pass an icons array.
	    icons = arguments.getIntArray("icons");
	    selected = arguments.getBooleanArray("selected");
	}
	public static final class MultiChoiceAdapter extends BaseAdapter implements ListAdapter {

		public final String[] items;
		public final int[] icons;
		public final boolean[] selected;
		public final LayoutInflater inflater;
		
		public MultiChoiceAdapter(LayoutInflater inflater, String[] items, int[] icons, boolean[] selected) {
			this.items = items;
			this.icons = icons;
			this.selected = selected;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// The row count follows items alone, so icons and selected need at least as many
			// entries or getView throws ArrayIndexOutOfBoundsException.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.view_multi_choice_item, parent, false);
			}

			TextView textView = (TextView)view.findViewById(R.id.itemTitle);
			textView.setText(items[position]);

			ImageView imageView = (ImageView)view.findViewById(R.id.icon);
			imageView.setImageResource(icons[position]);


			((CheckBox)view.findViewById(R.id.checkBox)).setChecked(selected[position]);
            ((CheckBox)view.findViewById(R.id.checkBox)).setTag(Integer.toString(position));

            // The tag is rewritten with the position on every call, so a recycled row view reports
            // the row it shows now, not the one it was created for.
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            checkBox.setChecked(selected[position]);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt((String) v.getTag());
                    // The checkbox changes its own look on click, and this flip keeps the shared
                    // array in step; for example, a click on row 2 turns selected[2] from false to
                    // true.
                    selected[index] = !selected[index];
                }
            });

			return view;
		}
	}

	@Override
	public View H(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_multi_choice, container);

		((TextView)view.findViewById(R.id.title)).setText(title);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new MultiChoiceAdapter(inflater, items, icons, selected));
		// Row taps do nothing; only a tap on a checkbox changes the selection.
		listView.setOnItemClickListener(new NoOpItemClickListener());

		Button confirmButton = (Button) view.findViewById(R.id.btnSubmit);
		confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onSelectionConfirmed(selected);
                }
                // dismiss is called whether or not a listener received the array.
                s0.dismiss();
            }
		});
		
		return view;
	}
}
