/*
 * Loads data in the background in one of two modes and caches the result between starts. Mode 0
 * fetches an event-list XML feed from the URL that buildUrl assembles and parses it with
 * EventListHandler. Any other mode downloads a workouts JSON document and turns each entry into a
 * Banner with its upcoming training options. Both modes count consecutive failures in errorCount
 * and show an alert on the third failure in a row. The start, stop, reset and deliver callbacks
 * behave the same in both modes: they cache the last list and forward it only while the loader is
 * started.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.ui.BaseActivity;
import app.ui.MyWorkoutsActivity;
import app.util.ConfigStore;
import app.util.DateUtils;
import app.util.FileStore;
import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import loader.BaseLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class EventListLoader extends BaseLoader {
	public List result;
	public BaseActivity activity;
	public int errorCount;
	/**
	 * Fixed at construction, this value selects the branch taken in every callback.
	 */
	public final int mode;

	public EventListLoader(Context context, int mode) {
		super(context);
		this.mode = mode;

		// Mode 1 skips the cast below and leaves activity null. Every other mode requires the
		// context to be a BaseActivity, or the cast throws ClassCastException.
		switch (mode) {
		case 1:
			break;
		default:
			errorCount = 0;
			this.context.getPackageManager();
			activity = (BaseActivity) context;
			break;
		}

	}

	@Override
	public final void onStartLoading() {
		switch (this.mode) {
		case 0: {
			// A cached list is handed back at once while started. A fresh load still follows when
			// the content has changed or nothing is cached yet.
			if (result != null) {
				this.result = result;
				if (started) {
					super.deliverResult(result);
				}
			}
			if (takeContentChanged() || this.result == null) {
				forceLoad();
			}

			return;
		}
		default: {
			if (result != null) {
				this.result = result;
				if (started) {
					super.deliverResult(result);
				}
			}
			if (takeContentChanged() || this.result == null) {
				forceLoad();
			}

			return;
		}
		}
	}

	@Override
	public final void onStopLoading() {
		switch (this.mode) {
		case 0: {
			cancelLoad();
			return;
		}
		default: {
			cancelLoad();
			return;
		}
		}
	}

	@Override
	public final void onReset() {
		switch (this.mode) {
		case 0: {
			cancelLoad();
			// Dropping the cache makes the next onStartLoading force a new load.
			if (result != null) {
				result = null;
			}
			return;
		}
		default: {
			cancelLoad();
			if (result != null) {
				result = null;
			}
			return;
		}
		}
	}

	@Override
	public final Object loadInBackground() {
		switch (this.mode) {
		case 0: {
			BaseActivity activity = this.activity;
			List result = new ArrayList();

			try {

				// Without a network nothing is fetched, the empty list is returned and errorCount
				// keeps its value.
				if (activity.isNetworkAvailable()) {
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					SAXParser sp = parserFactory.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					EventListHandler xmlHandler = new EventListHandler();
					// The parser state starts cleared. events stays null unless the feed contains
					// an EventList element, and in that case mode 0 returns null.
					xmlHandler.currentDistance = null;
					xmlHandler.currentEvent = null;
					xmlHandler.currentFee = null;
					xmlHandler.events = null;

					xr.setContentHandler(xmlHandler);

					String urlGet = this.buildUrl();

					Log.d("DEBUG", "Loading: " + urlGet);
					URL url = new URL(urlGet);

					Log.d("OnRegEventsLoader", "Loading: " + url.toString());

					InputStream resultStream = null;
					HttpURLConnection urlConnection = null;

					try {
						urlConnection = (HttpURLConnection) url.openConnection();
						// The read timeout is 10 s and the connect timeout is 15 s. Only an HTTP
						// 200 response sets the stream, so any other code leaves it null.
						urlConnection.setReadTimeout(10000);
						urlConnection.setConnectTimeout(15000);
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoInput(true);
						urlConnection.setUseCaches(true);
						urlConnection.connect();
						int response = urlConnection.getResponseCode();

						if (response == 200) {
							resultStream = urlConnection.getInputStream();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The finally block closes the stream and disconnects whether or not parsing
					// throws, and a parse exception then reaches the outer catch.
					try {
						xr.parse(new InputSource(resultStream));
					} finally {
						if (resultStream != null) {
							resultStream.close();
						}
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}

					result = xmlHandler.events;

					// A success resets the failure count, so the alert needs three failures in a
					// row.
					errorCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				++errorCount;
				// The test is for exactly 3. Failures 1 and 2 stay silent, the third shows the
				// alert, and a fourth or later failure does not show it again until a success
				// resets the count.
				if (errorCount == 3) {
					activity.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
				}
			}

			return result;
		}
		default: {
			List<Banner> result = new ArrayList();

			BaseActivity activity = (MyWorkoutsActivity) this.activity;

			if (activity.isNetworkAvailable()) {
				try {
					// Any exception from here on stops the loop, including a missing key in getInt
					// or getString. Banners already added stay in result and are returned.
					URL url = new URL(ConfigStore.getValue("UL_WORKOUTS_URL"));
					String json = FileStore.readUrl(url);
					JSONObject jObject = new JSONObject(json);
					JSONArray dateObjects = jObject.getJSONArray("workouts");

					if (dateObjects != null) {
						for (int k = 0; k < dateObjects.length(); ++k) {
							JSONObject dateObject = dateObjects.getJSONObject(k);
							Banner banner = new Banner();
							banner.typeA = dateObject.getInt("ID");
							banner.typeB = dateObject.getInt("Available");
							banner.labelA = dateObject.getString("Team");
							banner.labelB = dateObject.getString("Presentation");
							banner.linkUrl = dateObject.getString("TeamWebURL");
							banner.imageUrl = dateObject.getString("PresentationImageURL");
							banner.caption = dateObject.getString("ExtraInfo");

							// expiresDate is one minute before now, that is, the current time
							// minus 60 × 1000 ms. It is recomputed for each banner.
							Calendar calendar = DateUtils.calendarWithOffset(new Date(), 0, TimeZone.getDefault());
							calendar.setTimeInMillis(calendar.getTimeInMillis() - 60 * 1000);
							Date expiresDate = new Date(calendar.getTimeInMillis());

							if (dateObject.has("details")) {
								JSONArray eventObjects = dateObject.getJSONArray("details");

								for (int eo = 0; eo < eventObjects.length(); eo++) {
									JSONObject eventObject = eventObjects.getJSONObject(eo);
									EventTime option = new EventTime();

									// TrainingDate and TrainingTime are copied as given. The other
									// detail fields below are skipped when their text is the
									// literal string "null".
									if (eventObject.has("TrainingDate")) {
										option.datePart = eventObject.getString("TrainingDate");
									}

									if (eventObject.has("TrainingTime")) {
										option.timePart = eventObject.getString("TrainingTime");
									}

									if (eventObject.has("TrainingEvent")) {
										String value = eventObject.getString("TrainingEvent");

										if (value != null && !value.equals("null")) {
											option.location = value;
										}
									}

									if (eventObject.has("TrainingType")) {
										String value = eventObject.getString("TrainingType");

										if (value != null && !value.equals("null")) {
											option.postalCode = value;
										}
									}

									if (eventObject.has("TrainingPlace")) {
										String value = eventObject.getString("TrainingPlace");

										if (value != null && !value.equals("null")) {
											option.address = value;
										}
									}

									if (eventObject.has("TrainingIntensity")) {
										String value = eventObject.getString("TrainingIntensity");

										if (value != null && !value.equals("null")) {
											option.city = value;
										}
									}

									if (eventObject.has("TrainingDescription")) {
										String value = eventObject.getString("TrainingDescription");

										if (value != null && !value.equals("null")) {
											option.notes = value;
										}
									}

									if (eventObject.has("TrainingDistance")) {
										String value = eventObject.getString("TrainingDistance");

										if (value != null && !value.equals("null")) {
											option.country = value;
										}
									}

									if (eventObject.has("TrainingRemark")) {
										String value = eventObject.getString("TrainingRemark");

										if (value != null && !value.equals("null")) {
											option.email = value;
										}
									}

									if (eventObject.has("URL")) {
										String value = eventObject.getString("URL");

										if (value != null && !value.equals("null")) {
											option.phone = value;
										}
									}

									// Only add options dated after one minute ago
									if (option.getParsedDate() != null && option.getParsedDate().after(expiresDate)) {
										// Options whose parsed date is null are dropped as well.
										banner.options.add(option);
									}
								}
							}

							// Each banner is added whether or not any of its options passed the
							// date filter.
							result.add(banner);
						}
					}

					// This line is reached only after the whole array has been read.
					errorCount = 0;
				} catch (Exception e) {
					e.printStackTrace();
					++errorCount;
					// Only show error dialog when error has happened 3 times in a row
					if (errorCount == 3) {
						activity.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
					}
				}
			}

			return result;
		}
		}
	}

	@Override
	public final void onCanceled(Object result) {
		// The cancelled list is cast and dropped, and nothing is released.
		switch (this.mode) {
		case 0: {
			List list = (List) result;
			return;
		}
		default: {
			List list = (List) result;
			return;
		}
		}
	}

	@Override
	public final void deliverResult(Object result) {
		switch (this.mode) {
		case 0: {
			List list = (List) result;
			// The list is cached even when the loader is stopped, so the next onStartLoading can
			// deliver it without reloading.
			this.result = list;
			if (this.started) {
				super.deliverResult(list);
			}
			return;
		}
		default: {
			List list = (List) result;
			this.result = list;
			if (this.started) {
				super.deliverResult(list);
			}
			return;
		}
		}
	}

	public String buildUrl() {
		// Placeholders in the configured template are replaced literally, with every occurrence of
		// a token replaced at once. A token absent from the template has no effect.
		String url = ConfigStore.getValue("ONREG_EVENTLIST_URL");
		url = url.replace("[onreg_base]", ConfigStore.getValue("ONREG_BASE"));
		url = url.replace("[company]", ConfigStore.getValue("ONREG_COMPANY"));
		url = url.replace("[clients]", ConfigStore.getValue("ONREG_CLIENTS"));
		// [date] becomes whole seconds since the epoch by integer division. For example,
		// 12,345,678 ms gives "12345", so the URL changes once per second.
		url = url.replace("[date]", String.format("%d", (new Date()).getTime() / 1000L));
		url = url.replace("[lang]", App.getStringResource(R.string.api_language));
		return url;
	}
}
