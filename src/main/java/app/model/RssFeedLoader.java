/*
 * Background loader that fetches an RSS feed over HTTP, parses it with RssFeedHandler and delivers
 * the article list. settings, feedUrl and encoding are read by loadInBackground and have to be set
 * before a load. The last list is cached in items, redelivered when loading starts and dropped on
 * reset.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.ui.NewsActivity;
import loader.BaseLoader;
import dk.jaldedex.common.R;

public final class RssFeedLoader extends BaseLoader {
	
	public NewsActivity settings;
	public String feedUrl;
	public String encoding;
	public List<NewsFeed.NewsArticle> items;	
	
	public RssFeedLoader(Context context) { super(context); }
	
    /**
     * Returns the response stream only for HTTP 200; other codes disconnect and return null, and
     * any exception also yields null.
     */
    public static InputStream openStream(URL url) {
    	try {
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setReadTimeout(10000 /* milliseconds */);
	        urlConnection.setConnectTimeout(15000 /* milliseconds */);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setRequestProperty("User-agent","mozilla");
	        urlConnection.setDoInput(true);
	        urlConnection.setUseCaches(true);
	        urlConnection.connect();
	        int responseCode = urlConnection.getResponseCode();
	        Log.d("DEBUG", "The response is: " + responseCode);
	        if (responseCode==HttpURLConnection.HTTP_OK)
	        	return urlConnection.getInputStream(); // Starts the query
	        urlConnection.disconnect();
        }
        catch (Exception ex) {} // Request failed
        finally {}
        return null;
    }
	@Override
	public void deliverResult(Object items) {
		this.items = (List<NewsFeed.NewsArticle>)items;
    	// Forwards the list only while the inherited started flag is set.
    	if (started) super.deliverResult(this.items);	    
	}
	@Override
	public void onReset() {
		cancelLoad();
		if (this.items != null) this.items = null;
	}
	@Override
	public void onStartLoading() {
		if (items != null) {
	    	this.items = items;
	    	if (started) super.deliverResult(items);	    
	    }
	    // Redelivers the cached list at once and reloads only if content changed or nothing is
	    // cached.
	    if (takeContentChanged() || items == null) forceLoad();
	}
	@Override
	public void onStopLoading() { cancelLoad(); }

	@Override
	public Object loadInBackground() {
    	NewsFeed feed = new NewsFeed();
		try {
			// Offline, the articles of a fresh NewsFeed are returned and no alert is shown.
			if (settings.isNetworkAvailable()) {
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader reader = parser.getXMLReader();
				RssFeedHandler handler = new RssFeedHandler();
				reader.setContentHandler(handler);
				URL url = new URL(feedUrl);
				Log.d("DEBUG", "DownLoading: " + url.toString());
				InputStream in = openStream(url);
				try {
					InputSource source = new InputSource(in); 
					// An empty encoding leaves detection to the parser; a null one throws here and
					// reaches the alert below.
					if (encoding.length()>0) source.setEncoding(encoding);
					reader.parse(source);
				} finally {
					if (in != null) in.close();
				}
				// handler.feed holds the last channel of this parse, or null when it had none.
				if (handler!=null && handler.feed!=null)
					feed = handler.feed;
			}
		}
		catch (Exception ex) { 
        	ex.printStackTrace();
			// Unlike OnRegLoader, each failed load shows the alert, with no failure count.
			settings.showAlert(R.string.results_error_dialog_title, R.string.results_error_message,"results_parser_error");
		}
		return feed.articles;
	}
	@Override
	public void onCanceled(Object items) {
		List list = (List) items;
    }
}
