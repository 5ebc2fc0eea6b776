/*
 * Loader callbacks for SocialActivity's per-source social streams, where each loader id is a
 * source type. onCreateLoader builds a FeedLoader for the matching group. onLoadFinished merges
 * the result into the activity's photoStream, dropping that source's older entries and keeping the
 * list newest first. Flickr photoset streams reuse already enriched articles, and when new ones
 * appear a PhotosetInfoTask is started for each; otherwise the pager is refreshed at once.
 */
package dk.jaldedex.common.activities;

import android.os.AsyncTask;

import app.model.Article;
import app.model.FeedLoader;
import app.model.RowList;
import app.model.Section;
import app.model.Session;

import dk.jaldedex.common.R;

import loading.LoaderProvider;
import loader.Loader;

import java.util.ArrayList;

/**
 * Updates a list of articles for a specific source type.
 */
public final class SocialStreamCallbacks implements LoaderProvider.LoaderCallbacks {

    public final SocialActivity activity;

    public SocialStreamCallbacks(SocialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        activity.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final Loader onCreateLoader(int id) {
        SocialActivity activity = this.activity;
        // Progress is shown only for the first load, while photoStream is still empty.
        if ((activity.photoStream == null) || (activity.photoStream.items.size() == 0)) {
            activity.showProgress(activity.getString(R.string.loading_content));
        }

        Section group = activity.findGroupByType(id);
        // When no group matches this id, no loader is returned.
        if (group != null) {
            FeedLoader feedLoader = new FeedLoader(activity, 2);
            feedLoader.context.getPackageManager();
            feedLoader.input = activity;
            feedLoader.activity = group;
            return feedLoader;
        } else return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        RowList newStream = (RowList) result;
        SocialActivity activity = this.activity;
        // Progress may close only when the first tab is mix or belongs to this loader's source.
        boolean viewReady = (activity.currentSourceType == 6) || (loader.id == activity.currentSourceType);
        boolean shouldReload = false;
        if (newStream != null && newStream != activity.photoStream) {
            ArrayList<Article> insertedStream = newStream.items;
            if (insertedStream.size() > 0) {
                // Reuse previously loaded photosets instead of the new copies
                if (newStream.kind == 4) {
                    for (int i = 0; i < insertedStream.size(); i++) {
                        Article a = insertedStream.get(i);
                        boolean found = false;
                        for (Article a2 : activity.photoStream.items) {
                            // Matching is by id without prefix; any new article that is not found
                            // sets shouldReload.
                            if (a2.getIdWithoutPrefix().equals(a.getIdWithoutPrefix())) {
                                if (i < insertedStream.size()) insertedStream.remove(i);
                                insertedStream.add(i, a2);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            shouldReload = true;
                        }
                    }
                }

                // Clear target source from cached articles, then insert the new articles by date
                RowList combinedStream = new RowList(6);
                for (Article a : activity.photoStream.items) {
                    // Keeps articles from other sources, which are already in newest-first order.
                    if (a.type != newStream.kind) combinedStream.addItem(a);
                }

                for (Article a : insertedStream) {
                    boolean added = false;
                    for (int i = 0; i < combinedStream.items.size(); i++) {
                        Article a2 = combinedStream.items.get(i);
                        // Inserts before the first older article, so ties go after. Example: times
                        // 300, 100 and a new 200 give 300, 200, 100.
                        if (a.publishedAt.after(a2.publishedAt)) {
                            combinedStream.items.add(i, a);
                            added = true;
                            break;
                        }
                    }
                    if (!added) combinedStream.addItem(a);
                }

                activity.photoStream = combinedStream;
            }
        }

        if (shouldReload) {
            Section flickr = activity.findGroupByType(4);
            Session config = flickr.getRow(1);

            // Tasks start for every article of the new stream, reused ones included, on the thread
            // pool so they run in parallel; loadedCount restarts for their batched refresh.
            activity.loadedCount = 0;
            for (Article a : newStream.items) {
                activity.new PhotosetInfoTask(a, config).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Without enrichment, the pager refreshes at once.
            activity.pagerAdapter.notifyDataSetChanged();
            if (viewReady) activity.dismissProgress(250);
        }
    }
}
