/*
 * Shows the photos of one photo set in a grid and opens a browser screen at the tapped photo.
 * onCreate reads the set info and config from the intent, passes PHOTO_SET_LOADER and the extras
 * to l0.a_2 with this activity as callback, and binds an initially empty RowList to the grid
 * adapter. q builds a FlickrPhotoSetLoader when a config exists. s takes in the loaded RowList,
 * reloads the grid and dismisses the progress dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.model.Article;
import app.model.FlickrPhotoSetLoader;
import app.model.RowList;
import app.model.Session;
import app.util.AnalyticsTracker;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.PhotoSetBrowserActivity;
import dk.jaldedex.common.adapters.PhotoSetGridAdapter;
import app.util.StringUtils;

public final class PhotoSetListActivity extends NavigationActivity implements l0.a_2.a_3, AdapterView.OnItemClickListener {
    /**
     * The same id is used when starting the loader and when destroying it in onBackPressed.
     */
    private static final int PHOTO_SET_LOADER = 0;
    public Session photoSetConfig;
    public PhotoSetGridAdapter gridAdapter;
    public Article photoSetInfo;
    public RowList photoSetData;

    @Override
    public void onBackPressed() {
        // Destroys the loader for this id before finishing, so no further results arrive for it.
        getLoaderManager().destroyLoader(PHOTO_SET_LOADER);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down_exit);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupToolbarLayout(R.layout.activity_photo_sets);
        // photoSetInfo is used right after this, so callers must supply the photoset_info extra.
        try {
            Intent intent = getIntent();
            photoSetInfo = intent.getParcelableExtra("dk.jaldedex.photoset_info");
            photoSetConfig = intent.getParcelableExtra("dk.jaldedex.photoset_config");
        } catch (Exception e) {
            System.out.println(e);
        }
        String title = photoSetInfo.caption.toUpperCase();
        // A title from the intent, set by setupToolbarLayout, wins over the upper-cased caption.
        if (StringUtils.isEmpty(titleText)) {
            setTitleText(title);
        }
        l0.a_2.a(this).e(PHOTO_SET_LOADER, getIntent().getExtras(), this);
        GridView view = findViewById(R.id.photo_grid);
        photoSetData = new RowList(4);
        gridAdapter = new PhotoSetGridAdapter(this, photoSetConfig, photoSetData);
        view.setAdapter(gridAdapter);
        view.setOnItemClickListener(this);
        // Warns only on first creation; a recreated activity, which has a non-null bundle, skips
        // the alert.
        if (!isNetworkAvailable() && bundle == null) {
            showAlert(R.string.network_alert_title, R.string.network_alert_message, "app_no_network_alert");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Intent intent = new Intent(getApplicationContext(), PhotoSetBrowserActivity.class);
        // The browser gets the whole RowList and the tapped index rather than a single photo; the
        // navigation drawer is turned off there.
        intent.putExtra("dk.jaldedex.photoset_data", photoSetData);
        intent.putExtra("dk.jaldedex.photoset_pos", i);
        intent.putExtra("dk.jaldedex.navigation.drawer", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        String contentName = photoSetInfo.getIdWithoutPrefix();
        // For example, an id without prefix "abc" at position 2 gives the code
        // "photo_set_photo_abc_2". The caption, or the platform name in its place, is the content
        // name.
        String code = String.format("photo_set_photo_%s_%d", contentName, i);
        String name = StringUtils.orDefault(photoSetInfo.caption, photoSetInfo.getPlatformName());
        AnalyticsTracker.logSelectContent("photo_set_photo", code, name);
    }

    @Override
    public m0.b_2 q(int i) {
        if (photoSetData == null || photoSetData.items.size() == 0)
            showProgress(getString(R.string.progress_please_wait));
        if (photoSetConfig != null) {
            Article photoSetRef = photoSetInfo;
            FlickrPhotoSetLoader loader = new FlickrPhotoSetLoader(this);
            loader.p.getPackageManager();
            // The loader gets this activity, the config and the set reference through fields, not
            // through its constructor.
            loader.host = this;
            loader.settings = photoSetConfig;
            loader.photoSetRef = photoSetRef;
            return loader;
        } else {
            return null;
        }
    }

    @Override
    public void s(m0.b_2 loader, Object obj) {
        RowList data = (RowList) obj;
        if (data != null && data.items.size() > 0) {
            photoSetData = data;
        }
        gridAdapter.reload(photoSetData);
        dismissProgress(250);
    }

    @Override
    public void l(m0.b_2 loader) {
    }
}
