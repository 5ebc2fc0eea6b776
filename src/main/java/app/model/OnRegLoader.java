/*
 * Background loader that downloads an XML list over HTTP, parses it with OnRegRecordsHandler and
 * hands the resulting Event2 list to the inherited loader machinery. kind 0 fetches the discounts
 * address from buildUrl; every other kind fetches the registrations address for identityId. The
 * last list is cached in results, redelivered when loading starts and cleared on reset. failCount
 * carries over between loads, so the third failure in a row raises an alert.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.ui.BaseActivity;
import app.util.ConfigStore;
import loader.BaseLoader;
import dk.jaldedex.common.R;

public final class OnRegLoader extends BaseLoader {

	/**
	 * Not set by the constructor; loadInBackground uses it for the network check and the alert, so
	 * it has to be assigned before a load starts.
	 */
	public BaseActivity context;
	public List results;
	/**
	 * When null, buildUrl picks the general discounts template; the registrations branch
	 * substitutes it directly, so a null there makes String.replace throw and the load counts as
	 * failed.
	 */
	public String identityId;
	/**
	 * Counts consecutive failed loads; reset to 0 after each parse that completes, and left alone
	 * when no network is available.
	 */
	public int failCount;
	public final int kind;

	public OnRegLoader(Context context, int kind) {
		super(context);
		this.kind = kind;
	}
	@Override
	public void deliverResult(Object results) {
		switch (kind) {
			case 0:
				this.results = (List) results;
				if (started) super.deliverResult(this.results);
				break;
			default:
				this.results = (List) results;
				if (started) super.deliverResult(this.results);
				break;
		}
	}
	@Override
	public void onReset() {
		switch (kind) {
			case 0:
				cancelLoad();
				if (results != null) this.results = null;
				break;
			default:
				cancelLoad();
				if (results != null) this.results = null;
				break;
		}
	}
	@Override
	public void onStartLoading() {
		switch (kind) {
			case 0:
				if (results != null) {
					this.results = results;
					if (started) super.deliverResult(results);
				}
				// Redelivers any cached list at once, then loads again only if content changed or
				// nothing is cached yet.
				if (takeContentChanged() || results == null) forceLoad();
				break;
			default:
				if (results != null) {
					this.results = results;
					if (started) super.deliverResult(results);
				}
				if (takeContentChanged() || results == null) forceLoad();
				break;
		}
	}
	@Override
	public void onStopLoading() {
		switch (kind) {
			case 0:
				cancelLoad();
				break;
			default:
				cancelLoad();
				break;
		}
	}
	@Override
	public Object loadInBackground() {
		switch (kind) {
			case 0:
				List records = new ArrayList();
				BaseActivity ctx = context;

				try {
					// Without a network the empty list is returned and failCount keeps its value.
					if (ctx.isNetworkAvailable()) {
						SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
						XMLReader reader = parser.getXMLReader();
						OnRegRecordsHandler handler = new OnRegRecordsHandler();
						reader.setContentHandler(handler);
						String url = buildUrl();
						URL address = new URL(url);
						Log.d("OnRegDiscountsLoader", "Loading: " + address.toString());
						InputStream in = null;
						HttpURLConnection urlConnection = null;
						try {
							urlConnection = (HttpURLConnection) address.openConnection();
							urlConnection.setReadTimeout(10000 /* milliseconds */);
							urlConnection.setConnectTimeout(15000 /* milliseconds */);
							urlConnection.setRequestMethod("GET");
							urlConnection.setDoInput(true);
							urlConnection.setUseCaches(true);
							urlConnection.connect();
							// Any response other than 200, or an exception while connecting,
							// leaves in null; the stream is still handed to the parser below.
							if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
								in = urlConnection.getInputStream();
						}
						catch (Exception ignored) { ignored.printStackTrace(); }
						finally {
						}
						InputSource source = new InputSource(in);
						try {
							reader.parse(source);
						} finally {
							// Closes the stream and disconnects even when parsing throws.
							if (in != null) try { in.close(); } catch (Exception ignored) { }
							if (urlConnection != null) urlConnection.disconnect();
						}
						// Replaced only after a parse that did not throw; on failure the empty
						// list created above is returned.
						records = handler.records;
						failCount = 0;
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					failCount++;
					// Fires on exactly the third consecutive failure: with failCount at 2 the next
					// failure alerts, while counts 4 and 5 do not, until a completed parse resets
					// it.
					if (failCount == 3)
						ctx.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
				}
				return records;
			default:
				List records2 = new ArrayList();
				BaseActivity ctx2 = context;
				try {
					if (ctx2.isNetworkAvailable()) {
						SAXParser parser2 = SAXParserFactory.newInstance().newSAXParser();
						XMLReader reader2 = parser2.getXMLReader();
						OnRegRecordsHandler handler2 = new OnRegRecordsHandler();
						reader2.setContentHandler(handler2);

						// Placeholders are replaced in turn: [identityid] with identityId and the
						// other two with values read from ConfigStore.
						String url2 = ConfigStore.getString("ONREG_MY_REGISTRATIONS_URL")
								.replace("[identityid]", identityId)
								.replace("[onreg_users]", ConfigStore.getString("ONREG_USERS"))
								.replace("[onreg_id]", ConfigStore.getString("ONREG_ID"));
						URL address = new URL(url2);
						Log.d("OnRegRegistrationsLoader", "Loading: " + address.toString());
						InputStream in = null;
						HttpURLConnection urlConnection = null;
						try {
							urlConnection = (HttpURLConnection) address.openConnection();
							urlConnection.setReadTimeout(10000 /* milliseconds */);
							urlConnection.setConnectTimeout(15000 /* milliseconds */);
							urlConnection.setRequestMethod("GET");
							urlConnection.setDoInput(true);
							urlConnection.setUseCaches(true);
							urlConnection.connect();
							if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
								in = urlConnection.getInputStream();
						}
						catch (Exception ignored) { ignored.printStackTrace(); }
						finally {
						}
						InputSource source = new InputSource(in);
						try {
							reader2.parse(source);
						} finally {
							if (in != null) try { in.close(); } catch (Exception ignored) { }
							if (urlConnection != null) urlConnection.disconnect();
						}
						records2 = handler2.records;
						failCount = 0;
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					failCount++;
					if (failCount == 3)
						ctx2.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
				}
				return records2;
		}
	}
	@Override
	public void onCanceled(Object results) {
		switch (kind) {
			case 0:
				List list = (List) results;
				break;
			default:
				List list2 = (List) results;
				break;
		}
	}
	/**
	 * Uses the personal discounts template when identityId is set, else the general one; both get
	 * [onreg_users] and [onreg_id] filled from ConfigStore.
	 */
	public String buildUrl(){
		if (identityId!=null)
			return ConfigStore.getString("ONREG_MY_DISCOUNTS_URL")
					.replace("[identityid]",identityId)
					.replace("[onreg_users]", ConfigStore.getString("ONREG_USERS"))
					.replace("[onreg_id]", ConfigStore.getString("ONREG_ID"));
		else return ConfigStore.getString("ONREG_DISCOUNTS_URL")
					.replace("[onreg_users]", ConfigStore.getString("ONREG_USERS"))
					.replace("[onreg_id]", ConfigStore.getString("ONREG_ID"));
	}
}
