/*
 * Shows one news feed page inside NewsActivity and opens its articles. G reads the page's row and
 * style from the arguments bundle, onCreateView caches the host NewsActivity and the list views,
 * and C attaches a NewsListAdapter built from the row, starting a load when B() holds. q builds an
 * RssFeedLoader for the row's fallbackCode, and s and l hand the result, or null, to the adapter
 * and switch the host's loading state off. Tapping an article opens it in an external browser, in
 * a web view of its URL, or in a web view of HTML built here, depending on the row's bio value.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.model.NewsFeed;
import app.model.RssFeedLoader;
import app.model.Session;
import app.util.AnalyticsTracker;

import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.adapters.NewsListAdapter;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

public class NewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, l0.a_2.a_3 {
    /**
     * Becomes true only after a load returns a non-null list; until then, q shows the blocking
     * progress display.
     */
    public boolean hasLoaded = false;
    public NewsActivity newsActivity;
    public Session newsConfig;
    public NewsListAdapter newsAdapter;
    public StickyListHeadersListView newsListView;
    public String newsStyle;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public final void C(Bundle savedInstanceState) {
        this.Q = true;

        // newsListView comes from onCreateView, and the adapter is built from the newsConfig row
        // that G read from the arguments.
        this.newsAdapter = new NewsListAdapter(this.j(), this.newsConfig);
        this.newsListView.setAdapter(this.newsAdapter);
        this.newsListView.setOnItemClickListener(this);
        if(this.B()) {
            l0.a_2.a(this).f(0, null, this);
            // setLoading(true) shows the refresh item's action view until s or l turns it off.
            this.newsActivity.setLoading(true);
        }
    }

    @Override
    public final void G(Bundle savedInstanceState) {
        super.G(savedInstanceState);
        Bundle intent = this.t;
        // These keys match the ones written by NewsActivity.NewsPagerAdapter.getItem.
        this.newsConfig = (Session) intent.getParcelable("news_config");
        this.newsStyle = intent.getString("news_style");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        View emptyView;
        this.newsActivity = (NewsActivity)this.j();
        this.newsListView = (StickyListHeadersListView) (rootView.findViewById(R.id.sticky_list));
        emptyView = rootView.findViewById(R.id.empty_view);
        this.newsListView.setEmptyView(emptyView);

        newsListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // When offline, the handler stops the refresh indicator itself, because no
                    // load will finish to stop it.
                    if (newsActivity.isNetworkAvailable()) {
                        l0.a_2.a(NewsListFragment.this).f(0, null, NewsListFragment.this);
                        NewsListFragment.this.newsActivity.setLoading(true);
                    } else {
                        ((BaseActivity) NewsListFragment.this.j()).showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_text, "app_no_network_alert");
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public final void a0(boolean isVisibleToUser) {
        super.a0(isVisibleToUser);
        if (isVisibleToUser && this.x()) {
            if (this.newsActivity.isNetworkAvailable()) {
                NewsActivity activity = this.newsActivity;
                ViewPager pager = activity.viewPager;
                // The tag follows FragmentPagerAdapter's naming for its fragments. For example,
                // pager id 100 and current item 2 give android:switcher:100:2, so the load starts
                // on the fragment of the current page, which need not be this one.
                String tag = "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem();
                FragmentManager fm = activity.pagerAdapter.fragmentManager;
                NewsListFragment fragment = (NewsListFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    l0.a_2.a(fragment).f(0, null, fragment);
                    fragment.newsActivity.setLoading(true);
                }
            } else {
                this.newsActivity.showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_text, "app_no_network_alert");
            }
            // The list scrolls back to its top whenever the page becomes visible, whether or not a
            // load was started.
            StickyListHeadersListView listView = this.newsListView;
            if (listView != null) listView.setSelection(0);
        }
    }

    @Override
    public final void l(m0.b_2 loader) {
        // A failed load leaves the list empty.
        this.newsAdapter.reload(null);
        newsActivity.setLoading(false);
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView arg28, View arg29, int arg30, long arg31) {
        String html;
        NewsFeed.NewsArticle article = (NewsFeed.NewsArticle)this.newsAdapter.getItem(arg30);
        AnalyticsTracker.logSelectContent("news_item", article.getPageId(), article.title);

        // The row's bio value selects how an article opens: browser or safari send an external
        // VIEW intent, webview loads the article URL in WebViewActivity, and any other value
        // renders the article as HTML in WebViewActivity.
        if (!this.newsConfig.bio.equalsIgnoreCase("browser") && !this.newsConfig.bio.equalsIgnoreCase("safari")) {
            if (!this.newsConfig.bio.equalsIgnoreCase("webview")) {
                // The page is built from the feed style, an image only when imageUrl is non-empty,
                // the title, an author and date line, and the body.
                html = "<html><head><meta name = \"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0;\"/><style type=\"text/css\">" + this.newsStyle + "</style></head><body>" + (article.imageUrl.length() > 0 ? "<img style=\"margin:0;\" src=\"" + article.imageUrl + "\" alt=\"\" />" : "") + "<h1>" + article.title + "</h1><h6>" + article.author + ", " + article.date + "</h6>" + article.body + "</body></html>";
                Intent intent = new Intent(this.j(), WebViewActivity.class);
                intent.putExtra("dk.jaldedex.html_string", html);
                intent.putExtra("dk.jaldedex.title", this.r().getString(R.string.news_article_title));
                intent.putExtra("dk.jaldedex.page_title", article.title);
                this.startActivity(intent);
                ((NewsActivity) this.j()).overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
            } else {
                // The URL path also passes the page id and the row's key, and turns the navigation
                // drawer off.
                Intent intent = new Intent(this.j(), WebViewActivity.class);
                intent.putExtra("dk.jaldedex.title", this.r().getString(R.string.news_article_title));
                intent.putExtra("dk.jaldedex.url_string", article.url);
                intent.putExtra("dk.jaldedex.page_title", article.title);
                intent.putExtra("dk.jaldedex.page_id", article.getPageId());
                intent.putExtra("dk.jaldedex.config", this.newsConfig.key);
                intent.putExtra("dk.jaldedex.navigation.drawer", false);
                this.startActivity(intent);
                this.j().overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
            }
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(article.url));
            this.startActivity(intent);
            BaseActivity baseActivity = (BaseActivity) this.j();
            baseActivity.logBrowserEvent(article.getPageId(), article.title);
            this.j().overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        }
    }

    @Override
    public final m0.b_2 q(int arg3) {
        // The blocking progress display appears only before the first successful load; later
        // reloads rely on the refresh item and the swipe indicator.
        if (!this.hasLoaded) {
            this.newsActivity.showProgress(this.getString(R.string.loading_news));
        }
        NewsActivity activity = this.newsActivity;
        // The feed address is the row's fallbackCode. The encoding is left empty, and the host
        // activity is passed as settings.
        String feedUrl = this.newsConfig.fallbackCode;
        RssFeedLoader loader = new RssFeedLoader(activity);
        loader.p.getPackageManager();
        loader.feedUrl = feedUrl;
        loader.encoding = "";
        loader.settings = activity;
        return loader;
    }

    @Override
    public final void s(m0.b_2 arg1, Object data) {
        List list = (List)data;
        // A null list clears hasLoaded, so the next load shows the progress display again, and the
        // adapter is reloaded with null.
        this.hasLoaded = list != null;
        this.newsAdapter.reload(list);
        this.newsActivity.setLoading(false);
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
