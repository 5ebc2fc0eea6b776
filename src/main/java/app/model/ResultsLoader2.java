/*
 * Background loader that downloads one XML results page for an event and parses it into a
 * RaceTracker. j does the fetch: it returns an empty tracker when the network is unavailable or
 * url is empty, and otherwise sends an HTTP GET and streams the body through a SAX reader driven
 * by ResultsXmlHandler. b caches the last tracker in result, e hands that cached tracker back
 * before deciding whether to reload, and d clears it. retryCount counts failed loads across calls
 * and is reset after a successful parse.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.ui.BaseActivity;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ResultActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ResultsLoader2 extends m0.a_2 {

	public Event2 query;
	public String url;
	public int mode;
	public int retryCount;
	public RaceTracker result;
	public ResultActivity activity;

	public ResultsLoader2(Context context) {
		super(context);
	}

	/** A loader for one results page of the event (mode is the page type). */
	public ResultsLoader2(ResultActivity activity, int mode, String url, Event2 query) {
		super(activity);
		this.activity = activity;
		this.mode = mode;
		this.url = url;
		this.query = query;
	}

	@Override
	public void b(Object data) {
		this.result = (RaceTracker) data;
		// The tracker is cached even when q is false, so e can deliver it later.
		if (q) super.b(result);
	}

	@Override
	public void d() {
		// Ensure the loader is stopped
		a();

		// Release the last delivered result.
		if (result != null) {
			result = null;
		}
	}

	@Override
	public void e() {
		if (result != null) {
			b(this.result);
		}
		// A reload is started when nothing is cached or when g() reports true.
		if (g() || result == null) {
			// Force an asynchronous load
			c();
		}
	}

	@Override
	public void f() {
		// Attempt to cancel the current load task if possible.
		a();
	}

	@Override
	public RaceTracker j() {
		final BaseActivity savedActivity = this.activity;
		final Event2 savedQuery = this.query;
		// Starting from an empty tracker built from the query means every early return or caught
		// failure still yields a non-null result.
		RaceTracker results = new RaceTracker(savedQuery, false, true);
		try {
			if (!savedActivity.isNetworkAvailable())
				return results;

			String dataUrl = this.url;
			if (dataUrl.length() > 0) {
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = parser.getXMLReader();
				// Do not resolve external entities of the downloaded document
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ResultsXmlHandler xmlHandler = new ResultsXmlHandler(savedQuery);
				xr.setContentHandler(xmlHandler);
				Log.d("DEBUG", "Loading: " + dataUrl);
				URL url = new URL(dataUrl);
				InputStream inputStream = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection)url.openConnection();
					// Reads time out after 10 seconds; connecting is allowed 15 seconds.
					int timeout = 10000;
					conn.setReadTimeout(timeout);
					conn.setConnectTimeout(timeout+5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setUseCaches(true);
					conn.connect();
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						inputStream = conn.getInputStream();
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					InputSource source = new InputSource(inputStream);
					xr.parse(source);
				} finally {
					// The stream and the connection are both released even when parsing throws.
					if(inputStream != null)
						inputStream.close();
					if(conn != null)
						conn.disconnect();
				}
				// Mode 13 is the only value that sets the flag passed to getResults.
				results.setEntries(xmlHandler.getResults(mode == 13));
				this.retryCount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The pre-increment shows the alert only when the count reaches exactly 3. For
			// example, failures 1 and 2 are silent, failure 3 alerts, and failure 4 is silent
			// until a success resets the count.
			if(++retryCount==3) {
				savedActivity.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
			}
		}

		return results;
	}

	@Override
	public void k(Object results) {
	}
}
