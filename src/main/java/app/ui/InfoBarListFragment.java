/*
 * Shows the Session entries of a Group, passed in the bundle, through InfoBarListAdapter, and
 * opens each tapped entry according to its bio value. Entries with "browser" or "safari" open
 * fallbackCode as a URI in an outside viewer. "video" opens WebPageActivity, and any other value
 * opens WebViewActivity, with the title, URL, key and display code as extras. Every tap is then
 * logged through the host BaseActivity's logInfoItem.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model.Group;
import app.model.Session;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.adapters.InfoBarListAdapter;
import app.util.StringUtils;
import dk.jaldedex.common.R;

/**
 * List-based info fragment
 */
@SuppressWarnings("unused")
public class InfoBarListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public ListView listView;
    public Group group;
    public InfoBarListAdapter adapter;
    public int groupId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_info_bar_list, container, false);

        // C attaches the adapter and click listener to this field, so this view must be inflated
        // before C runs.
        listView = (ListView) root.findViewById(R.id.list);
        return root;
    }

    @Override
    public final void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);

        Bundle args = this.t;
        this.group = args.getParcelable("dk.jaldedex.info_group");
        // The group id defaults to 0 when the key is missing; it is used only for logging taps.
        this.groupId = args.getInt("dk.jaldedex.info_group_id", 0);

        this.adapter = new InfoBarListAdapter(j(), this.group);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int posn, long id) {

        final Session entry = (Session) this.adapter.getItem(posn);
        // bio is compared ignoring case; a null bio throws here.
        if (entry.bio.equalsIgnoreCase("browser") || entry.bio.equalsIgnoreCase("safari")) {
            Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.fallbackCode));
            startActivity(result);

            BaseActivity act = (BaseActivity) j();
            // The tracking id is built from the URL in fallbackCode.
            act.logBrowserEvent(StringUtils.toTrackingId(entry.fallbackCode), entry.title);

        } else {
            Intent i;
            if (entry.bio.equalsIgnoreCase("video")) {
                i = new Intent(j(), WebPageActivity.class);       // start video intent
            } else {
                i = new Intent(j(), WebViewActivity.class);
            }
            i.putExtra("dk.jaldedex.title", entry.title);
            i.putExtra("dk.jaldedex.url_string", entry.fallbackCode);
            i.putExtra("dk.jaldedex.config", entry.key);
            i.putExtra("dk.jaldedex.page_id", entry.getDisplayCode());
            i.putExtra("dk.jaldedex.navigation.drawer", false);
            startActivity(i);

            // The slide transition applies only to the in-app pages; the outside-viewer branch
            // keeps the default transition.
            j().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        BaseActivity act = (BaseActivity) j();
        // Runs after both branches, so every tap is logged with its group id, position and entry.
        act.logInfoItem(this.groupId, posn, entry);
    }
}
