/*
 * Displays one video Session and decides what a play tap does with it. The view is built from the
 * Session in the fragment's arguments, with an optional language icon loaded asynchronously and
 * the title and local title shown as text. onVideoPlayClick is called by the hosting
 * VideoGroupActivity. It shows a no-signal alert when the dates rule out playback or no
 * fallbackCode exists. Otherwise it logs the selection and, depending on item.bio, opens the code
 * as a browser link, in a web page activity or in the video player.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ImageLoader;
import app.model.Session;
import app.util.AnalyticsTracker;
import app.util.BitmapFileCache;
import app.util.BitmapMemoryCache;
import app.util.DateUtils;

import dk.jaldedex.common.data.App;

import app.util.StringUtils;

import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import dk.jaldedex.common.R;

public class VideoItemFragment extends BaseFragment {
	public Session item;
	/**
	 * Static, so one five-thread pool serves the icon loads of every instance.
	 */
	private static final ExecutorService ICON_EXECUTOR = Executors.newFixedThreadPool(5);
	
	@Override public void C(Bundle savedInstanceState) {
    this.Q = true;
	}
	
	/**
	 * Reads the Session into item here, so onVideoPlayClick depends on this method having run
	 * first.
	 */
	@Override public View H(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.item_video, viewGroup, false);
		Bundle args = this.t;
		this.item = (Session)args.getParcelable("dk.jaldedex.video_data");
		// A non-empty language string is used as the icon's image source; an empty one leaves the
		// icon as laid out.
		if (item.language.length() > 0) {
			ImageView icon = (ImageView)view.findViewById(R.id.language_icon);
			BaseActivity activity = (BaseActivity)this.j();
			// Each view creation builds its own loader and memory cache; the five-thread pool is
			// shared between pages.
			ImageLoader imgLoader = new ImageLoader();
			imgLoader.memoryCache = new BitmapMemoryCache();
			imgLoader.imageViews = Collections.synchronizedMap(new WeakHashMap());
			imgLoader.placeholderRes = R.drawable.placeholder;
			imgLoader.scaleEnabled = false;
			imgLoader.fileCache = new BitmapFileCache(App.instance, App.getAppCacheDir());
			imgLoader.executor = ICON_EXECUTOR;
			imgLoader.displayImage(item.language, 0, icon);
		}
		TextView descView = (TextView)view.findViewById(R.id.video_item_description);
		descView.setText(item.title);
		descView = (TextView)view.findViewById(R.id.video_item_local_title);
		descView.setText(item.localTitle);
		return view;
	}
	
	public void onVideoPlayClick(View view) {
		// A start date with a positive unix-seconds value, or an end date with a negative one,
		// gets the no-signal alert. The same alert covers a missing fallbackCode.
		if(item.startDate!=null && DateUtils.dateToUnixSeconds(item.startDate)>0) {
			BaseActivity activity = (BaseActivity)this.j();
			//result title
			int res1 = R.string.video_no_signal_title;
			//result message
			int res2 = R.string.video_no_signal_message;
			String id = "video_no_signal";
			activity.showAlert(res1, res2, id);
		} else if(item.endDate != null && DateUtils.dateToUnixSeconds(item.endDate)<0) {
			BaseActivity activity = (BaseActivity)this.j();
			//result title
			int res1 = R.string.video_no_signal_title;
			//result message
			int res2 = R.string.video_no_signal_message;
			String id = "video_no_signal";
			activity.showAlert(res1, res2, id);
		} else if(!StringUtils.isEmpty(item.fallbackCode)) {
			BaseActivity activity = (BaseActivity)this.j();
			// The action name embeds bio, for example "video_play_browser".
			String action = "video_play_" + item.bio;
			String label = item.getDisplayCode();
			String contentID = item.title;
			AnalyticsTracker.logSelectContent(action, label, contentID);

			// A bio other than browser, webview or video logs the selection but opens nothing.
			if(item.bio.equals("browser")) {
				Uri uri = Uri.parse(item.fallbackCode);
				Intent browser = new Intent(Intent.ACTION_VIEW, uri);
		    this.b0(browser);
				activity = (BaseActivity)this.j();
				String pageId = item.getDisplayCode();
				label = item.title;
				BaseActivity.logBrowserEvent(pageId, label);
			} else if(item.bio.equals("webview")) {
				Context context = (BaseActivity)this.j();
				Intent web = new Intent(context, WebPageActivity.class);
				web.putExtra("dk.jaldedex.title", item.title);
				web.putExtra("dk.jaldedex.url_string",	item.fallbackCode);
				web.putExtra("dk.jaldedex.config",	item.key);
				web.putExtra("dk.jaldedex.page_id", item.getDisplayCode());
				web.putExtra("dk.jaldedex.navigation.drawer", false);
				this.b0(web);
				activity = (BaseActivity)this.j();
				activity.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
			} else if(item.bio.equals("video")) {
				Context context = (BaseActivity)this.j();
				Intent video = new Intent(context, VideoPlayerActivity.class);
				video.putExtra("dk.jaldedex.video_title", item.title);
				video.putExtra("dk.jaldedex.video_path", item.fallbackCode);
				video.putExtra("dk.jaldedex.video_id", item.getDisplayCode());
				// The seek offset in milliseconds is the difference of sortIndex and capacity in
				// seconds. For example, sortIndex 90 and capacity 30 give 60000. The player only
				// seeks when this value is positive.
				int millis = (item.sortIndex - item.capacity) * 1000;
				video.putExtra("dk.jaldedex.video_seek_to", millis);
				this.b0(video);
			}
		} else {
			BaseActivity activity = (BaseActivity)this.j();
			//result title
			int res1 = R.string.video_no_signal_title;
			//result message
			int res2 = R.string.video_no_signal_message;
			String id = "video_no_signal";
			activity.showAlert(res1, res2, id);
		}
	}
}
