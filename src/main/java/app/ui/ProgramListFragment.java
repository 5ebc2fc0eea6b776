/*
 * Shows one program group as a list with sticky headers and opens a tapped entry in
 * WebViewActivity. H inflates the layout and keeps the list view. C then reads the group from the
 * "program_group" argument and attaches the adapter, so C relies on listView already being set by
 * H.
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
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.adapters.ProgramListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A fragment showing a program group as a sectioned list.
 */
public class ProgramListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public StickyListHeadersListView listView;
    public ProgramListAdapter programAdapter;

    @Override
    public final void C(Bundle savedInstanceState) {
        Q = true;

        // The arguments in t must hold a Group parcelable under "program_group".
        Bundle args = t;
        Group programGroup = args.getParcelable("program_group");

        programAdapter = new ProgramListAdapter(j(), programGroup);
        listView.setAdapter(programAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public final View H(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_list, container, false);

        listView = view.findViewById(R.id.list);
        View emptyView = view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Session item = (Session) programAdapter.getItem(i);
        Intent intent = new Intent(j(), WebViewActivity.class);
        // An empty item title is replaced by the header of the section at the tapped position.
        if (item.title.length() > 0) {
            intent.putExtra("dk.jaldedex.title", item.title);
        } else {
            intent.putExtra("dk.jaldedex.title", programAdapter.getSection(i).header);
        }
        intent.putExtra("dk.jaldedex.url_string", item.fallbackCode);
        intent.putExtra("dk.jaldedex.page_id", item.getDisplayCode());
        intent.putExtra("dk.jaldedex.navigation.drawer", false);
        // The host must be a BaseActivity, because of the cast in the analytics call that follows.
        // The event id is the item code, or "schedule_item_<pos>" when the code is empty.
        b0(intent);
        j().overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        ((BaseActivity) j()).logItemEvent("schedule_item", i, item);
    }
}
