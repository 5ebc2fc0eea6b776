/*
 * Shows a web page from intent extras in a WebView that can play fullscreen video. Links to the
 * page's own host stay inside the view, and other web links go to an external browser. onCreate
 * reads the address, page id, title and config, derives the host and an optional URL parameter,
 * and installs the chrome client and LinkInterceptClient. The WebView state is saved and restored
 * across recreation. onResume stamps a time that onPause logs as a media event.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AnalyticsTracker;
import app.util.DateUtils;

import dk.jaldedex.common.views.VideoEnabledWebView;

import video.FullscreenListener;
import video.VideoEnabledWebChromeClient;

import app.util.StringUtils;


import java.net.URL;
import java.util.Date;
import dk.jaldedex.common.R;

public final class WebPageActivity extends NavigationActivity
{
	public String config;
	public String pageId;

	public VideoEnabledWebView webView;
	public VideoEnabledWebChromeClient fullscreenHelper;

	public String host;
	public String url;
	public String urlParam;
	public String title;
	public Date resumedAt;

	@Override
	public void logScreenView()
	{
		AnalyticsTracker.logScreenView(getScreenName(), getSimpleClassName(), "WebView", pageId, title);
	}

	@Override
	public void onBackPressed()
	{
		// Back first leaves fullscreen video, then steps back in the WebView's history, and closes
		// the activity only when neither applies.
		if (fullscreenHelper.videoFullscreen)
		{
			fullscreenHelper.onHideCustomView();
		}
		else if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);

		// Landscape calls f() and portrait calls x() on G(); the fullscreen listener below makes
		// the same calls, and other orientation values change nothing.
		int orientation = configuration.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			G().f();
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			G().x();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupToolbarLayout(R.layout.activity_web);
		setTitleText(getResources().getString(R.string.nav_web));

		Bundle extras = getIntent().getExtras();
		// Without extras, url, host, title and urlParam all stay null. A null host also fails the
		// isEmpty check in LinkInterceptClient.
		if (extras != null)
		{
			config     = extras.getString("dk.jaldedex.config");
			pageId     = extras.getString("dk.jaldedex.page_id");
			url        = extras.getString("dk.jaldedex.url_string");
			// Host stays empty when url is null or cannot be parsed. An empty host matches no
			// link in LinkInterceptClient.
			host = "";
			if (url != null)
			{
				try { host = new URL(url).getAuthority().replace("www.", ""); }
				catch (Exception ignored) { }
			}
			title = extras.getString("dk.jaldedex.title");
			// Uppercasing depends on a resource flag and skips a null title. In the config loop
			// that follows, "a,urlpar:lang=en" gives urlParam "lang=en"; when several entries
			// carry the prefix, the last one wins.
			if (title != null && getResources().getBoolean(R.bool.uppercase_page_title))
				title = title.toUpperCase();

			// Handle config string: "...,urlpar:<param>,..."
			if (!TextUtils.isEmpty(config))
				for (String s : config.split(","))
					if (s.contains("urlpar:"))
						urlParam = s.replace("urlpar:", "");
		}

		webView = (VideoEnabledWebView) findViewById(R.id.webView);

		View nonVideoLayout             = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout           = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView                = getLayoutInflater().inflate(R.layout.view_loading_video, null);

		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(
				nonVideoLayout, videoLayout, loadingView,
				webView)
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// Once loading reaches 100 percent, the title text switches from the generic one
				// set above to the title from the extras.
				if (progress == 100) // when content has finished loading
					setTitleText(title);
			}
		};
		fullscreenHelper = webChromeClient;
		fullscreenHelper.fullscreenListener = new FullscreenListener()
		{
			@Override
			public void onFullscreenChanged(boolean isFullscreen)
			{
				// Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, dims the
				// system bars, and calls f() on G() when in portrait. Leaving clears both flags,
				// restores the bars, and calls x() when in portrait.
				if (isFullscreen)
				{
					WindowManager.LayoutParams attrs = WebPageActivity.this.getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					WebPageActivity.this.getWindow().setAttributes(attrs);

					WebPageActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

					if (WebPageActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						WebPageActivity.this.G().f();
				}
				else
				{
					WindowManager.LayoutParams attrs = WebPageActivity.this.getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					WebPageActivity.this.getWindow().setAttributes(attrs);

					WebPageActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

					if (WebPageActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						WebPageActivity.this.G().x();
				}
			}
		};
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new LinkInterceptClient());

		// A recreated activity skips loadUrl, because onRestoreInstanceState restores the
		// WebView's saved state and history.
		if (savedInstanceState == null)
			webView.loadUrl(url);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// resumedAt is cleared after logging, so each resume produces at most one duration event.
		if (resumedAt != null)
		{
			long diff = DateUtils.toUtcMillis(resumedAt);
			AnalyticsTracker.logMediaEvent("media_page", "media_page_duration", -diff / 1000f, pageId, title);
			resumedAt = null;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumedAt = new Date();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	/**
	 * Decides for each navigation whether the link stays in this WebView, goes to an external
	 * browser, or is left to the WebView's default handling.
	 */
	public final class LinkInterceptClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The link's own authority, without "www.", must be the page host or one of its subdomains.
			String linkHost = Uri.parse(url).getAuthority();
			if (!TextUtils.isEmpty(host) && linkHost != null
					&& (linkHost.replace("www.", "").equals(host) || linkHost.endsWith("." + host)))
			{
				if (!TextUtils.isEmpty(urlParam) && !url.contains(urlParam))
				{
					if (url.contains("?"))
						url = StringUtils.concat(url, "&", urlParam);
					else
						url = StringUtils.concat(url, "?", urlParam);
				}
				// Loading here and returning true makes the view open the changed address instead
				// of the original.
				view.loadUrl(url);
				return true;
			}
			// Other http and https links open in the external browser. Any other scheme returns
			// false, so the WebView loads it itself.
			if (url.startsWith("http://") || url.startsWith("https://"))
			{
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				BaseActivity.logBrowserEvent(StringUtils.toTrackingId(url), StringUtils.toTrackingId(url));
				return true;
			}
			return false;
		}
	}
}
