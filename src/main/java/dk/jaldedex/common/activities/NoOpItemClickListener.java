/*
 * Item-click listener whose handler does nothing, so tapping a row has no effect.
 */
package dk.jaldedex.common.activities;

import android.view.View;

public final class NoOpItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		
	}
}
