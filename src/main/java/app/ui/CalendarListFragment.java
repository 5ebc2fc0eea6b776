/*
 * Lists the Sessions of one program Group under sticky section headers and opens
 * CalendarDetailActivity for a tapped row. onCreateView inflates the layout and keeps the list
 * view. C then fills the list from the Group argument, and onItemClick hands the chosen Session to
 * the detail screen.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.model.Group;
import app.model.Session;
import app.util.AnalyticsTracker;

import dk.jaldedex.common.adapters.CalendarListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

public class CalendarListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	public StickyListHeadersListView listView;
	public CalendarListAdapter adapter;

	public CalendarListFragment() { }

	/**
	 * Relies on onCreateView having already assigned listView. The Group is read from the argument
	 * bundle under "program_group".
	 */
	@Override
	public void C(Bundle savedInstanceState)
	{
		// lifecycle flag that the superclass call would set
		Q = true;
		Bundle args = t;
		Group programGroup = args.getParcelable("program_group");

		adapter = new CalendarListAdapter(j(), programGroup);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

		listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
		listView.setEmptyView(rootView.findViewById(R.id.empty));
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes the adapter built in C, whose items are cast to Session. The extra
		// key below is the one CalendarDetailActivity reads back.
		Session calendarItem = (Session) adapter.getItem(position);

		Intent calendarIntent = new Intent(j(), CalendarDetailActivity.class);
		calendarIntent.putExtra("dk.jaldedex.calendar_item", calendarItem);
		calendarIntent.putExtra("dk.jaldedex.navigation.drawer", false);
		startActivity(calendarIntent);
		j().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		AnalyticsTracker.logSelectContent("calendar_item",
				calendarItem.getDisplayCode(), calendarItem.title);
	}
}
