/*
 * Runs a participant search against an XML endpoint in a background loader and routes the outcome
 * to a SearchParticipantActivity. onStartLoading shows cached results and, when the content
 * changed or nothing is cached, forces a load while showing a progress dialog or bar.
 * loadInBackground parses the reply with a ResultsXmlHandler into a RaceTracker over the shared
 * store and returns its entries. Both new and cached results go through showResults, which alerts
 * on null, delivers a list, adds a toast for an empty one and always hides progress. url, store,
 * activity and showProgress must be set before loading.
 */
package app.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.SearchParticipantActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import loader.BaseLoader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ParticipantSearchTask extends BaseLoader implements DialogInterface.OnCancelListener {

    public Boolean showProgress;
    /**
     * null means either that no search has run yet or that one failed; both cases make
     * onStartLoading start a new load.
     */
    public List<Participant> results;
    public ProgressDialog progressDialog;
    public Event2 store;
    public SearchParticipantActivity activity;
    public String url;

    @Override
    public final void deliverResult(final Object data) {
        // Delivery is routed through showResults, so the error alert, the empty-result toast and
        // the progress cleanup happen for every outcome.
        showResults((List<Participant>) data);
    }

    @Override
    public final void onCancelled() {
        onStopLoading();
        if (this.results != null) {
            this.results = null;
        }
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        onCancelled();
        dialog.dismiss();
    }

    @Override
    public final void onStartLoading() {
        // A cached list, even an empty one, is shown at once; it is reloaded only when
        // takeContentChanged reports a change.
        if (this.results != null) {
            showResults(this.results);
        }
        if (this.takeContentChanged() || this.results == null) {
            this.forceLoad();
            if (this.showProgress) {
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
        // The two false flags are passed as given; only the entries set after parsing leave this
        // method.
        final RaceTracker races = new RaceTracker(this.store, false, false);
        XMLReader parser = null;
        InputStream stream = null;
        HttpURLConnection c = null;
        try {
            parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            final ResultsXmlHandler handler = new ResultsXmlHandler(this.store);
            parser.setContentHandler(handler);
            Log.d("DEBUG", "Loading: " + loadUrl);
            URL url;
            url = new URL(loadUrl);
            try {
                c = (HttpURLConnection) url.openConnection();
                c.setReadTimeout(15000);
                c.setConnectTimeout(20000);
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.setUseCaches(true);
                c.connect();

                if (c.getResponseCode() == 200) {
                    stream = c.getInputStream();
                }
            } catch (final Exception ex) {
                // a failed connection leaves the stream null
            }
            // On a failed connection or a non-200 reply the stream stays null and null is returned.
            // Any exception from here on is printed and null is returned.
            if (stream == null) {
                return null;
            }
            final InputSource source = new InputSource(stream);
            parser.parse(source);
            // The parsed list from getResults(false) goes into the tracker, whose entries field
            // becomes the loader result.
            races.setEntries(handler.getResults(false));
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final Exception ignored) {
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
        return races.entries;
    }

    @Override
    public final void onProgressUpdate(final Object data) {
        final List<Participant> results = (List<Participant>) data;
    };

    public final void showResults(final List<Participant> entries) {
        this.results = entries;
        // The started check keeps a stopped loader from alerting or delivering, but the results
        // are still cached and the progress is still hidden.
        if (this.started && this.results == null) {
            // A failed search (null) is reported instead of being passed on as a result.
            this.activity.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
        } else if (this.started) {
            super.deliverResult(this.results);
            if (this.results != null && this.results.size() == 0) {
                // The toast is posted with runOnUiThread, so it appears on the main thread
                // whichever thread calls showResults.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ParticipantSearchTask.this.activity.showToast(R.string.search_no_results, Toast.LENGTH_LONG);
                    }
                });
            }
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.activity.setProgressBarIndeterminateVisibility(false);
    }

    public ParticipantSearchTask(Context ctx) {
        super(ctx);
    }

}
