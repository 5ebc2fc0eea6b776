/*
 * Shows an HTML string or a web page in a WebView and decides, link by link, whether to stay in
 * the view or hand the link to another app. onCreate reads the url, HTML, titles and a
 * comma-separated config from the intent extras, and builds baseUrls from the url's host plus any
 * base: entries. Links under a base that are not PDFs stay in the view, with urlParam appended.
 * Other http and https links, and mailto links, open through ACTION_VIEW.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.util.AnalyticsTracker;
import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.util.ArrayList;

/** Shows a web page or an HTML string in a WebView. */

public class WebViewActivity extends BaseActivity2 {
	public String url;
	public String htmlString;

	public String config;

	public String title;
    public String pageTitle;
    public String pageId;
	public final ArrayList<String> baseUrls = new ArrayList<String>();

	/**
	 * Query text appended to internal links; when config holds several urlpar: entries, the last
	 * one wins.
	 */
	public String urlParam;

    @Override
    public void logScreenView() {
        // Without pageId the tracking id comes from url, and without pageTitle the title is used.
        AnalyticsTracker.logScreenView(getScreenName(), getSimpleClassName(), "WebView", (StringUtils.isEmpty(pageId))? StringUtils.toTrackingId(url) : pageId, (StringUtils.isEmpty(pageTitle))? title : pageTitle);
    }

    @Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.vertical_stay, R.anim.vertical_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_web_view);

        setTitleText(getResources().getString(R.string.alert_wait_title));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			config = extras.getString("dk.jaldedex.config");
			url = extras.getString("dk.jaldedex.url_string");
			htmlString = extras.getString("dk.jaldedex.html_string");

			String uri = "";
			try {
				if (url != null) {
					URL testUrl = new URL(url);
					uri = testUrl.getAuthority();
					uri = uri.replace("www.", "");
				}
			} catch (Exception e) {
				uri = "";
			}

			baseUrls.add(uri);

			title = extras.getString("dk.jaldedex.title");
            pageTitle = extras.getString("dk.jaldedex.page_title");
            pageId = extras.getString("dk.jaldedex.page_id");

			if (title != null && getResources().getBoolean(R.bool.text_title_uppercase)) {
				title = title.toUpperCase();
			}

			if (!TextUtils.isEmpty(config)) {
				// For example, base:news.example.org,urlpar:app=1,reframe adds news.example.org to
				// baseUrls, sets urlParam to app=1 and turns on the size placeholders used below.
				String[] paramArray = config.split(",");
				for (String param : paramArray) {
					if (param.contains("base:")) {
						String baseUrl = param.replace("base:", "");
						baseUrls.add(baseUrl);
					}
					if (param.contains("urlpar:")) {
						urlParam = param.replace("urlpar:", "");
					}
				}
			}
		}

		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		final WebViewActivity activity = this;
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs from 0 to 100 and is scaled to the activity's range of 0
				// to 10000; the waiting title is replaced at 100.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitleText(title);
				}
			}
		});

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// This url parameter shadows the field, so the rewrites below change only the link
				// being loaded.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					boolean isPdf = false;
					boolean isInternalUrl = false;
					Uri parsedUri = Uri.parse(url);
					for (String baseUrl : baseUrls) {
						if (isUnderBaseUrl(parsedUri, baseUrl)) {
							isInternalUrl = true;
							if(!TextUtils.isEmpty(url)) {
								String trimmedUrl = url.trim();
								String pdf = ".pdf";
								// Only a link ending in .pdf, in any case, counts as a PDF;
								// f.pdf?x=1 does not, because the text after the last .pdf is not
								// exactly .pdf.
								int index = trimmedUrl.toLowerCase().lastIndexOf(pdf);
								if(index != -1) {
									String ext = trimmedUrl.substring(index);
									if(ext.equalsIgnoreCase(pdf)) {
										isPdf = true;
									}
								}
							}
							break;
						}
					}

					if(!isPdf && isInternalUrl) {
						if (!TextUtils.isEmpty(urlParam) && !url.contains(urlParam)) {
							if (url.endsWith("/")) {
								url = url.substring(0, url.lastIndexOf('/'));
							}
							if (url.contains("?")) {
								url = StringUtils.concat(url, "&", urlParam);
							} else {
								url = StringUtils.concat(url, "?", urlParam);
							}
						}
						view.loadUrl(url);
						return true;
					}
					// PDFs and links outside every base open in another app.
					Context context = view.getContext();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);

					BaseActivity.logBrowserEvent(StringUtils.toTrackingId(url), StringUtils.toTrackingId(url));

					return true;
				} else if (url.startsWith("mailto:")) {
					Context context = view.getContext();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
					return true;
				} else {
					//noinspection UnnecessaryReturnStatement
					return false;
				}
			}
		});

		// An HTML string takes precedence over url. Relative links in it resolve against
		// url.
		if(!TextUtils.isEmpty(htmlString)) {
			myWebView.loadDataWithBaseURL(url, htmlString, "text/html", "utf-8", null);
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				// url must be non-null here. For example, 1080 by 2340 pixels at density 2.75
				// gives a width of 392 and a height of 850 minus 48, which is 802.
				if (!TextUtils.isEmpty(config) && config.toLowerCase().contains("reframe")) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					int width = (int) (displayMetrics.widthPixels / displayMetrics.density);
					url = url.replace("[width]", String.format("%d", width));

					int height = (int) (displayMetrics.heightPixels / displayMetrics.density) - 48;
					url = url.replace("[height]", String.format("%d", height));
				}
				Log.d("DEBUG", "Loading URL: " + url);
				myWebView.loadUrl(url);
			} else {
				// Without a connected network, nothing is loaded and only the alert is shown.
				showAlert(R.string.alert_no_network_title, R.string.alert_network_required, "app_no_network_alert");
			}
		}
	}

	/**
	 * Lower-cases the base and strips any scheme, then tries the link's host and each parent
	 * domain, dropping the leftmost label each time. A candidate, made of host, optional port and
	 * path, matches when it starts with the base and the base ends at its end, at a slash or
	 * colon, or with a slash. For example, m.shop.example.com/cart reaches example.com/cart, which
	 * matches the base example.com; the base example.co never matches, because m follows it.
	 */
	private static boolean isUnderBaseUrl(Uri uri, String baseUrl) {
		String host = uri.getHost();
		if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(host)) {
			return false;
		}
		String base = baseUrl.trim().toLowerCase();
		int schemeEnd = base.indexOf("://");
		if (schemeEnd != -1) {
			base = base.substring(schemeEnd + 3);
		}
		if (base.isEmpty()) {
			return false;
		}
		// getPort is -1 when the link names no port, so a base with a port matches only links that
		// state that same port.
		String rest = (uri.getPort() != -1 ? ":" + uri.getPort() : "") + (uri.getPath() != null ? uri.getPath() : "");
		String h = host.toLowerCase();
		while (h != null) {
			String candidate = (h + rest).toLowerCase();
			if (candidate.startsWith(base)
					&& (candidate.length() == base.length() || base.endsWith("/")
					|| "/:".indexOf(candidate.charAt(base.length())) != -1)) {
				return true;
			}
			int dot = h.indexOf('.');
			h = (dot == -1) ? null : h.substring(dot + 1);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.loadUrl("about:blank");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes the page with the same transition as back.
			finish();
			overridePendingTransition(R.anim.vertical_stay, R.anim.vertical_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
