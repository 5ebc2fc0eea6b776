/*
 * Downloads one participant-results XML feed for an event and wraps the parsed entries in a
 * RaceTracker. Callers set url, activity and event before the first load. loadInBackground parses
 * the feed with ResultsXmlHandler and returns the tracker only when it holds at least one entry.
 * The start, stop, reset and deliver callbacks cache the last tracker in result and forward it
 * while started.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ParticipantActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import loader.BaseLoader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ParticipantResultsLoader extends BaseLoader {
   public String url;
   public RaceTracker result;
   public ParticipantActivity activity;
   /**
    * Counts consecutive failures. It is reset on success, and the alert is shown when it reaches
    * exactly 3.
    */
   public int errorCount;
   public Event2 event;
   // Mode set by the caller (0); the loader does not read it
   public int mode;

   public ParticipantResultsLoader(Context context) {
      super(context);
   }

   @Override
   public final void onStartLoading() {
      if(this.result != null) {
         RaceTracker current = this.result;
         this.result = current;
         if(this.started) {
            super.deliverResult(current);
         }
      }

      if(this.takeContentChanged() || this.result == null) {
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
      if(this.result != null) {
         this.result = null;
      }
   }

   @Override
   public final Object loadInBackground() {
      String urlString = this.url;
      ParticipantActivity activity = this.activity;
      RaceTracker tracker = new RaceTracker(this.event, false, false);

      try {
         // Without a network the tracker gets no entries, so null is returned and errorCount keeps
         // its value.
         if(activity.isNetworkAvailable()) {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            ResultsXmlHandler handler = new ResultsXmlHandler(this.event);
            reader.setContentHandler(handler);
            Log.d("DEBUG", "Loading: " + urlString);
            URL url = new URL(urlString);
            InputStream stream = null;

            HttpURLConnection connection = null;
            try {
               connection = (HttpURLConnection)url.openConnection();
               // The read timeout is 10 s and the connect timeout is 15 s. Only a 200 response
               // yields a stream.
               connection.setReadTimeout(10000);
               connection.setConnectTimeout(15000);
               connection.setRequestMethod("GET");
               connection.setDoInput(true);
               connection.setUseCaches(true);
               connection.connect();
               int response = connection.getResponseCode();
               if(response == 200) {
                  stream = connection.getInputStream();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The stream is closed and the connection dropped even when parsing throws, and the
            // exception then goes to the outer catch.
            try {
               reader.parse(new InputSource(stream));
            } finally {
               if(stream != null) {
                  stream.close();
               }
               if(connection != null) {
                  connection.disconnect();
               }
            }
            tracker.setEntries(handler.getResults(false));
            this.errorCount = 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
         ++this.errorCount;
         // The alert also needs a fragment manager from the activity. If that is null on the third
         // failure, no alert is shown, and later failures pass 3 without one.
         if(this.errorCount == 3 && activity.getSupportFragmentManager() != null) {
            activity.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
         }
      }

      List entries = tracker.entries;
      // An empty or failed load returns null, so deliverResult clears result and the next
      // onStartLoading forces another load.
      return entries != null && entries.size() > 0?tracker:null;
   }

   @Override
   public final void onCanceled(Object data) {
      RaceTracker tracker = (RaceTracker)data;
   }

   @Override
   public final void deliverResult(Object data) {
      RaceTracker tracker = (RaceTracker)data;
      this.result = tracker;
      if(this.started) {
         super.deliverResult(tracker);
      }

   }
}
