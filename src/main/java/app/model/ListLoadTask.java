/*
 * Loads a list from an XML feed in a background loader and reports it to a ProfileSearchActivity,
 * showing either a progress dialog or the activity's indeterminate progress bar while it runs.
 * onStartLoading redelivers a cached result and starts a new load when the content changed or
 * nothing is cached. loadInBackground fetches and parses with a ResultsXmlHandler over the shared
 * store and wraps the outcome in a ListHolder, which deliverResult caches before hiding the bar.
 * url, store, activity and showProgress must be set before loading, since they are read without
 * checks.
 */
package app.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import app.ui.ProfileSearchActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import loader.BaseLoader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.util.StringUtils;
import dk.jaldedex.common.R;

public final class ListLoadTask extends BaseLoader implements DialogInterface.OnCancelListener {

    public Boolean showProgress;
    /**
     * Cached outcome; it is cleared on cancel, so the next start forces a reload.
     */
    public ListHolder result;
    public ProgressDialog progressDialog;
    public Event2 store;
    public ProfileSearchActivity activity;
    public String url;

    /**
     * The result is cached even while the loader is stopped, so a later onStartLoading can hand it
     * on without a new request.
     */
    @Override
    public final void deliverResult(final Object data) {
        this.result = (ListHolder) data;
        if (this.started) {
            super.deliverResult(this.result);
        }
        this.activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public final void onCancelled() {
        // Stopping cancels the load and dismisses any dialog before the cached result is dropped.
        onStopLoading();
        if (this.result != null) {
            this.result = null;
        }
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        onCancelled();
        dialog.dismiss();
    }

    @Override
    public final void onStartLoading() {
        if (this.result != null) {
            this.result = this.result;
            if (this.started) {
                super.deliverResult(this.result);
            }
            this.activity.setProgressBarIndeterminateVisibility(false);
        }
        if (this.takeContentChanged() || this.result == null) {
            this.forceLoad();
            if (this.showProgress) {
                // showProgress is a Boolean that is unboxed here, so it must not be null.
                this.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getResources().getString(R.string.search_progress, true));
                this.progressDialog.setCancelable(true);
            } else {
                this.activity.setProgressBarIndeterminateVisibility(true);
            }
        }
    }

    @Override
    public final void onStopLoading() {
        this.cancelLoad();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public final Object loadInBackground() {
        final String loadUrl = this.url;
        // This -1 holder stays the outcome when anything below throws. That includes parsing a
        // null stream after a failed or non-200 request.
        ListHolder races = new ListHolder(-1);
        XMLReader parser = null;
        InputStream stream = null;
        HttpURLConnection c = null;
        try {
            parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            final Event2 store = this.store;
            final ResultsXmlHandler handler = new ResultsXmlHandler(store);
            parser.setContentHandler(handler);
            Log.d("DEBUG", "Loading: " + loadUrl);
            final java.net.URL url = new java.net.URL(loadUrl);
            try {
                c = (HttpURLConnection) url.openConnection();
                c.setReadTimeout(15000);
                c.setConnectTimeout(20000);
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.setUseCaches(true);
                c.connect();

                // Any status other than 200 leaves stream null, and parsing that null stream then
                // throws into the outer catch.
                if (c.getResponseCode() == 200) {
                    stream = c.getInputStream();
                }
            } catch (final Exception ex2) {
                // a failed connection leaves the stream null
            }
            final InputSource source = new InputSource(stream);
            parser.parse(source);
            final ListHolder loaded;
            // There are three outcomes: a non-empty handler.tag gives ListHolder(0); otherwise
            // null handler.results gives -1 with an empty item list, and a present list gives 1
            // with the parsed items.
            if (StringUtils.isEmpty(handler.tag)) {
                if (handler.results == null) {
                	loaded = new ListHolder(-1);
                	loaded.items = new ArrayList();
                } else {
                	loaded = new ListHolder(1);
                	loaded.items = handler.getResults(false);
                }
            } else {
            	loaded = new ListHolder(0);
            }
            races = loaded;
        } catch (final Exception ex3) {
            ex3.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException ignored) {
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
        return races;
    }

    @Override
    public final void onProgressUpdate(final Object data) {
        final ListHolder entries = (ListHolder) data;
    };

    public ListLoadTask(Context ctx) {
        super(ctx);
    }

}
