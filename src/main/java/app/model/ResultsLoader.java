/*
 * A background loader that downloads result XML over HTTP, parses it with a SAX handler and
 * returns a RaceTracker for the event. One run either searches a single participant or, driven by
 * flags, fetches the saved favorites and then the leading man and woman, who are relabeled and
 * placed at the top. The last result is cached: onStartLoading delivers it at once and reloads
 * only when content changed or nothing is cached, while onReset drops it. A successful fetch
 * resets the failure count, and the third failure in a row raises an alert.
 */
package app.model;

import dk.jaldedex.common.R;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import dk.jaldedex.common.data.App;

import app.ui.BaseActivity;
import app.ui.NavigationActivity;
import app.util.FileStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ResultsLoader extends AsyncTaskLoader
{
	private final BaseActivity context;

	public final Event2 event;
	public boolean forceReload = false;
	// Bit 0x20 loads the favorites, bit 0x40 the leaders
	public long flags = 0x20L;
	public final Participant competitor;
	public RaceTracker result;
	int failureCount = 0;


	public ResultsLoader(final NavigationActivity context, Event2 event, Participant entry, long flags, boolean force)
	{
		super(context);

		getContext().getPackageManager();

		this.context = context;
		this.event = event;
		this.competitor = entry;
		this.flags = flags;
		this.forceReload = force;
	}


	@Override
	@SuppressWarnings("unchecked")
	public void deliverResult(Object data)
	{
		// The result is stored even while the loader is stopped, so the next onStartLoading can
		// deliver it.
		this.result = (RaceTracker)data;

		if(this.isStarted())
		{
			super.deliverResult(this.result);
		}
	}


	@Override
	protected void onReset()
	{
		// Cancels any running load and forgets the cached result, so the next start triggers a
		// fresh load.
		this.cancelLoad();

		if(this.result != null)
			this.result = null;
	}


	@Override
	@SuppressWarnings("unchecked")
	protected void onStartLoading()
	{
		if(this.result != null)
		{
			this.result = this.result;

			if(this.isStarted())
				super.deliverResult(this.result);
		}

		if(this.takeContentChanged() || this.result == null)
			this.forceLoad();
	}


	@Override
	@SuppressWarnings("unchecked")
	protected void onStopLoading()
	{
		this.cancelLoad();
	}


	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public Object loadInBackground()
	{
		RaceTracker data = new RaceTracker(this.event, this.forceReload, false);

		try
		{
			// With no network or an empty base URL nothing is fetched, and the newly built
			// RaceTracker is returned as it is.
			if(this.context.isNetworkAvailable() && this.event.settings.buildBaseUrl().length() > 0)
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();

				// Do not resolve external entities from downloaded XML
				try
				{
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch(SAXException ignored)
				{
				}

				ResultsXmlHandler handler = new ResultsXmlHandler(this.event);
				reader.setContentHandler(handler);

				if(this.competitor != null)
				{
					// Search for a specific entry only
					String url = String.format("%s&eventid=%d&method=resultsinfo&search_onregid=%s", this.event.settings.buildBaseUrl(), this.event.eventId,
					                           this.competitor.teamId);
					URL feed = new URL(url);
					parseStream(reader, openUrlStream(feed));

					data.setEntries(handler.getResults(false));
				}
				else
				{
					if((this.flags & 0x20L) > 0)
					{
						// The favorites file contents go straight into search_onregid, and an
						// empty file skips this request.
						String ids = FileStore.readFile(this.context, this.event.getFavoritesFileName());

						if(ids.length() > 0)
						{
							String url = String.format("%s&eventid=%d&method=resultsinfo&search_onregid=%s", this.event.settings.buildBaseUrl(), this.event.eventId, ids);
							Log.d("DEBUG", "Loading: " + url);

							URL feed = new URL(url);
							parseStream(reader, openUrlStream(feed));

							data.setEntries(handler.getResults(true));
						}
					}

					if((this.flags & 0x40L) > 0)
					{
						// Load male and female leaders
						String url = String.format("%s&eventid=%d&method=resultsinfo&search_entryid=leaders&leaders=1:1%%7cS_M*1%%7cS_W",
						                           this.event.settings.buildBaseUrl(), this.event.eventId);
						Log.d("DEBUG", "Loading: " + url);

						URL feed = new URL(url);
						// A fresh handler keeps the leader results apart from the favorites just
						// parsed with the first handler.
						handler = new ResultsXmlHandler(this.event);
						reader.setContentHandler(handler);
						parseStream(reader, openUrlStream(feed));

						List<Participant> leaders = handler.getResults(false);
						Participant currentMale = null;
						Participant currentFemale = null;

						// Only the first "M" entry and the first "W" entry are used. The man goes
						// to index 0, and the woman goes to index 1, or to 0 when no man was
						// found.
						for(final Participant entry : leaders)
						{
							if(currentMale == null && entry.fieldA.equals("M"))
							{
								// Male Leader
								entry.bib = App.getStringResource(R.string.male_explainer);
								entry.firstName = App.getStringResource(R.string.male_explainer_first_name);
								entry.lastName = "";
								entry.highlighted = true;
								data.addEntry(entry, 0);

								currentMale = entry;
							}
							else if(currentFemale == null && entry.fieldA.equals("W"))
							{
								// Female Leader
								entry.bib = App.getStringResource(R.string.female_explainer);
								entry.firstName = App.getStringResource(R.string.female_explainer_first_name);
								entry.lastName = "";
								entry.highlighted = true;
								data.addEntry(entry, currentMale != null ? 1 : 0);

								currentFemale = entry;
							}
						}
					}
				}

				this.failureCount = 0;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			// Any exception ends the load with null. The alert appears only when the count reaches
			// exactly 3, and the count keeps rising after that until a success resets it.
			this.failureCount ++;

			if(this.failureCount == 3)
				this.context.showAlert(R.string.start_list_failed, R.string.start_list_failed_message, "results_parser_error");

			return null;
		}

		return data;
	}


	@Override
	public void onCanceled(Object data)
	{
		// Nothing to release
	}


	/**
	 * Parses the stream and closes it; a null stream is handed to the parser as is.
	 */
	private static void parseStream(XMLReader reader, InputStream stream) throws Exception
	{
		try
		{
			reader.parse(new InputSource(stream));
		}
		finally
		{
			// The stream is closed even when parsing throws.
			if(stream != null)
				stream.close();
		}
	}

	public static InputStream openUrlStream(URL url)
	{
		try
		{
			// Allows 15 seconds to connect and 10 to read. Only status 200 returns a body; any
			// other status or any exception returns null.
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setUseCaches(true);
			conn.connect();

			if(conn.getResponseCode() == 200)
				return conn.getInputStream();
			conn.disconnect();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}
}
