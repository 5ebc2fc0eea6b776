/*
 * Full-screen pager over a set of photos passed in the starting intent, opened at a given index,
 * with a share action that exports the current photo. Each page's Article supplies an imageUrl
 * whose image is looked up in a file-based bitmap cache under the app cache directory. Sharing
 * decodes that cached file, saves it again as a JPEG and sends it through the system chooser with
 * the optional message as text. Orientation changes switch the status bar color.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import app.model.Article;
import app.model.RowList;
import app.ui.NavigationActivity;
import app.util.AnalyticsTracker;
import app.util.BitmapFileCache;
import app.util.FileStore;

import compat.ContextHelper;

import dk.jaldedex.common.adapters.PhotoSetBrowserAdapter;
import dk.jaldedex.common.data.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import app.menu.MenuHelper;

public class PhotoSetBrowserActivity extends NavigationActivity {

    public PhotoSetBrowserAdapter adapter;
    public ViewPager viewPager;
    public RowList photoSet;
    public BitmapFileCache fileStore;
    public int startPosition;

    public String message = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("DEBUG", String.format("onConfigurationChanged: %d", newConfig.orientation));
        // Landscape gets a transparent black status bar and portrait a solid black one; other
        // orientations leave it as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            G().f();
            getWindow().setStatusBarColor(ContextHelper.ContextColors.getColor(this, R.color.transparent_black));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            G().x();
            getWindow().setStatusBarColor(ContextHelper.ContextColors.getColor(this, R.color.black));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_photo);

        // Retrieve request information from activity
        try {
            Intent callingIntent = getIntent();

            // A null message means the photos have no text, and the adapter is told whether one
            // exists.
            this.photoSet = (RowList)callingIntent.getParcelableExtra("dk.jaldedex.photoset_data");
            this.message = callingIntent.getStringExtra("dk.jaldedex.photoset_message");
            this.startPosition = callingIntent.getIntExtra("dk.jaldedex.photoset_pos", 0);

            this.adapter = new PhotoSetBrowserAdapter(this, this.photoSet, (message != null));

            this.viewPager = (ViewPager) findViewById(R.id.pager);
            this.viewPager.setAdapter(adapter);
            this.viewPager.setCurrentItem(this.startPosition);

        } catch (Exception ex) {
            System.out.println(ex);
        }

        // Initialize the file based cache system
        this.fileStore = new BitmapFileCache(App.instance, App.getAppCacheDir());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo, menu);
        MenuHelper.setupMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            int position = this.viewPager.getCurrentItem();
            // An index past the end of the set shares nothing but still reports the item as
            // handled.
            if (position < this.photoSet.items.size()) {
                Article article = (Article) this.photoSet.items.get(position);
                try {
                    // The image comes from the file the cache holds for the article's imageUrl; a
                    // missing file ends in a printed FileNotFoundException and no share.
                    File fileBasedCache = fileStore.getFile(article.imageUrl);
                    FileInputStream fis = new FileInputStream(fileBasedCache);
                    Bitmap b = BitmapFactory.decodeStream(fis, null, null);
                    try { fis.close(); } catch (IOException e) { e.printStackTrace(); }

                    // Every share writes the same file name, so each export replaces the one
                    // before it.
                    String picName = "photo_share.jpg";
                    FileStore.saveBitmap(b, picName, Bitmap.CompressFormat.JPEG);

                    Uri imageUri = FileStore.getFileUri(picName);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpg");

                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                    share.putExtra(Intent.EXTRA_TEXT, message);

                    Intent chooser = Intent.createChooser(share, getResources().getText(R.string.share_to));
                    // Read and write permission on the image URI is granted to each package that
                    // resolves the chooser intent, so the receiving app can open the file.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    startActivity(chooser);

                    AnalyticsTracker.logSelectItem("photobrowser_share", "photobrowser_share", getString(R.string.share_photo));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
