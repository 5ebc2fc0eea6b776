/*
 * Shows one social stream as a sticky-header list inside SocialActivity, using a Group and RowList
 * taken from the fragment arguments. G reads the arguments, and H inflates the layout and wires
 * pull-to-refresh. C builds the adapter from what G and H set, so it needs both to have run first.
 * Pull-to-refresh hands stream kinds to the activity's stream callbacks, once per group when the
 * kind is 6. Tapping an item either opens its link in a browser or, for photo-set items in a group
 * with sortOrder 1, opens PhotoSetListActivity, and both paths log analytics.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.SocialActivity;
import dk.jaldedex.common.activities.SocialStreamCallbacks;
import dk.jaldedex.common.adapters.SocialListAdapter;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.util.StringUtils;
import app.util.AnalyticsTracker;
import app.model.Article;
import app.model.Group;
import app.model.RowList;

public class SocialFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public SocialActivity activity;
    public SocialListAdapter adapter;
    public Group group;
    public StickyListHeadersListView listView;
    public RowList stream;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public final void a0(boolean visible) {
        super.a0(visible);
        // On becoming visible, scrolls back to the first row, but only when x() is true and the
        // list view exists.
        if (visible && x() && this.listView != null) {
            this.listView.setSelection(0);
        }
    }

    // Sets up the list adapter and click handling.
    @Override
    public final void C(Bundle bundle) {
        this.Q = true;
        this.adapter = new SocialListAdapter(j(), this.group, this.stream);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    // Reads the social group and stream from the fragment arguments.
    @Override
    public final void G(Bundle bundle) {
        super.G(bundle);
        Bundle bundle2 = this.t;
        this.activity = (SocialActivity) j();
        // Group and stream are read before any view exists and later go unchanged to the adapter
        // and the refresh handler.
        this.group = (Group) bundle2.getParcelable("social_group");
        this.stream = (RowList) bundle2.getParcelable("social_stream");
    }

    // Inflates the list layout and wires pull-to-refresh.
    @Override
    public final View H(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_social, viewGroup, false);
        this.listView = (StickyListHeadersListView) inflate.findViewById(R.id.list);
        // The empty view is shown in place of the list when the adapter has no rows.
        this.listView.setEmptyView(inflate.findViewById(R.id.empty));
        this.swipeRefreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh);
        SwipeRefreshLayout swipeRefreshLayout2 = this.swipeRefreshLayout;
        // The layout may lack the swipe container, in which case no refresh is wired.
        if (swipeRefreshLayout2 != null) {
            swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.f_2() {
                @Override
                public final void a() {
                    SocialFragment socialFragment = SocialFragment.this;
                    SocialActivity socialActivity = socialFragment.activity;
                    int streamType = socialFragment.stream.kind;
                    if (socialActivity.isNetworkAvailable()) {
                        SocialStreamCallbacks socialStreamCallbacks = socialActivity.streamCallbacks;
                        // Kind 6 refreshes every group, taking each group's source type from the
                        // bio of the first row of its first subgroup; any other kind refreshes
                        // just that kind.
                        if (streamType == 6) {
                            for (Group streamGroup : (ArrayList<Group>) socialActivity.socialData.groups) {
                                l0.a_2.a(socialActivity).e(SocialActivity.sourceTypeOf(streamGroup.getSubgroup(0).getRow(0).bio), null, socialStreamCallbacks);
                            }
                        } else {
                            l0.a_2.a(socialActivity).e(streamType, null, socialStreamCallbacks);
                        }
                    } else {
                        socialActivity.showAlert(R.string.network_alert_title, R.string.network_alert_message, "app_no_network_alert");
                    }
                    // Without a network the spinner is stopped here; with a network it is left
                    // running.
                    if (!SocialFragment.this.activity.isNetworkAvailable()) {
                        SocialFragment.this.swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        return inflate;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Article article = (Article) this.adapter.getItem(position);
        // Only type 4 articles in a group with sortOrder 1 open the photo set screen; for example,
        // a type 4 article in a group with sortOrder 2 still opens in the browser.
        if (article.type != 4 || this.group.sortOrder != 1) {
            Log.d("DEBUG", "onItemClick: " + article.headline);
            // headline is parsed as the URL to open.
            b0(new Intent("android.intent.action.VIEW", Uri.parse(article.headline)));
            j().overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
            BaseActivity baseActivity = (BaseActivity) j();
            String contentType = "social_item_".concat(article.getPlatformName());
            String contentId = W2.b_2.a(article.getPlatformName(), "_", article.getIdWithoutPrefix());
            // The content type is social_item_ followed by the platform name; the item name is the
            // caption, or the platform name when StringUtils.orDefault falls back.
            AnalyticsTracker.logSelectContent(contentType, contentId, StringUtils.orDefault(article.caption, article.getPlatformName()));
            ((BaseActivity) j()).logBrowserEvent(W2.b_2.a(article.getPlatformName(), "_", article.getIdWithoutPrefix()), StringUtils.orDefault(article.caption, article.getPlatformName()));
            return;
        }
        Intent intent = new Intent(j().getApplicationContext(), PhotoSetListActivity.class);
        intent.putExtra("dk.jaldedex.photoset_info", article);
        // The photo set config is the third row of the group's first subgroup.
        intent.putExtra("dk.jaldedex.photoset_config", this.group.getSubgroup(0).getRow(2));
        intent.putExtra("dk.jaldedex.navigation.drawer", false);
        b0(intent);
        j().overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        BaseActivity baseActivity2 = (BaseActivity) j();
        String contentId = q1.a_2.h("social_photo_set_", article.getIdWithoutPrefix());
        String itemName = StringUtils.orDefault(article.caption, article.getPlatformName());
        AnalyticsTracker.logSelectContent("social_photo_set", contentId, itemName);
    }
}
