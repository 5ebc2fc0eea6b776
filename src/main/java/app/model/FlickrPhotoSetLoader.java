/*
 * Fetches the photos of one Flickr photo set as a RowList of Article rows. Callers set settings,
 * host and photoSetRef before loading: settings supplies the URL template and the response
 * charset, and photoSetRef supplies the set id. loadInBackground builds the URL, reads it with
 * readUrl and maps each photo to an Article. The start, stop, reset and deliver callbacks keep the
 * last list in photos and hand it back while started.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.ui.PhotoSetListActivity;
import app.util.ConfigStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import loader.BaseLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import dk.jaldedex.common.R;

public final class FlickrPhotoSetLoader extends BaseLoader {
	public Session settings;
	public PhotoSetListActivity host;
	public RowList photos;
	public Article photoSetRef;

	public FlickrPhotoSetLoader(Context context) {
		super(context);
	}

	@Override
	public final void deliverResult(Object rows) {
		RowList list = (RowList) rows;
		this.photos = list;
		if (this.started) {
			super.deliverResult(list);
		}
	}

	@Override
	public final void onStartLoading() {
		if (this.photos != null) {
			this.photos = photos;
			if (this.started) {
				super.deliverResult(photos);
			}
		}

		if (this.takeContentChanged() || this.photos == null) {
			this.forceLoad();
		}
	}

	@Override
	public final void onStopLoading() {
		this.cancelLoad();
	}

	@Override
	public final void onReset() {
		this.cancelLoad();
		if (this.photos != null) {
			this.photos = null;
		}
	}

	@Override
	public final Object loadInBackground() {
		Article filterRef = this.photoSetRef;
		RowList articles = new RowList(4);

		try {
			// Every occurrence of FLK in the template is replaced by the configured value, and
			// every occurrence of PID by the set id.
			String photoSetUrl = this.settings.fallbackCode;
			photoSetUrl = photoSetUrl.replace("FLK", ConfigStore.getValue("BL_FLK"));
			photoSetUrl = photoSetUrl.replace("PID", filterRef.getIdWithoutPrefix());
			URL url = new URL(photoSetUrl);
			// The request URL carries the API key, so only the photo set id is logged
			Log.d("DEBUG", "Loading Flickr PhotoSet info: " + filterRef.getIdWithoutPrefix());

			String json = readUrl(url);
			JSONObject jObject = new JSONObject(json);
			JSONObject photoset = jObject.getJSONObject("photoset");
			JSONArray dateObjects = photoset.getJSONArray("photo");

			for (int k = 0; k < dateObjects.length(); ++k) {
				JSONObject dateObject = dateObjects.getJSONObject(k);

				// Each photo is parsed in its own try block, so a photo missing a field is logged
				// and skipped while the rest are still added.
				try {
					Article article = new Article(4);
					article.setTitle(dateObject.getString("ownername"));
					article.caption = dateObject.getString("title");
					article.setImageUrl(dateObject.getString("url_m"));
					article.author = dateObject.getString("id");
					// The link is built from the lowercased owner name, the photo id and the set
					// id.
					article.headline = "https://www.flickr.com/photos/" + article.title.toLowerCase() + "/" + article.author + "/in/set-" + filterRef.getIdWithoutPrefix();
					article.likes = dateObject.getInt("views");
					articles.addItem(article);
				} catch (Exception e) {
					Log.d("DEBUG", "Error parsing JSONObject for Flickr");
				}
			}
		} catch (Exception e) {
			Log.d("DEBUG", "Error loading FLickr stream");
			e.printStackTrace();
			// Any failure outside a single photo shows the error alert every time, with no failure
			// count. The rows gathered so far are still returned.
			this.host.showAlert(R.string.social_error_title, R.string.social_error_message, "social_parser_error");
		}

		// photos is also set here on the loading thread, before deliverResult sets it again.
		this.photos = articles;
		return articles;
	}

	@Override
	public final void onCanceled(Object data) {
		RowList rows = (RowList) data;
	}

	public final String readUrl(URL url) {
		Object ins = null;
		Object reader = null;

		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setUseCaches(true);
			connection.connect();
			int response = connection.getResponseCode();

			if (response == 200) {
				ins = connection.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed connection or a non-200 response leaves ins null and falls through to the empty
		// string, which the JSONObject constructor in loadInBackground rejects.
		if (ins != null) {
			try {
				String charset = "iso-8859-1";
				// A non-empty speaker value in settings names the charset; otherwise ISO-8859-1 is
				// used.
				if (this.settings.speaker.length() > 0) {
					charset = this.settings.speaker;
				}

				reader = new BufferedReader(new InputStreamReader((InputStream) ins, charset), 8);
				StringBuilder sb = new StringBuilder();

				String line;
				while ((line = ((BufferedReader) reader).readLine()) != null) {
					// Each line gets a "\n", so CRLF endings become LF and non-empty text always
					// ends with a newline.
					sb.append(line + "\n");
				}

				String result = sb.toString();
				((InputStream) ins).close();
				return result;
			} catch (Exception e) {
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
				try {
					((InputStream) ins).close();
				} catch (Exception closeError) {
				}
			}
		}

		return "";
	}
}
