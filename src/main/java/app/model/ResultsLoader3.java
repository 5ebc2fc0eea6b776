/*
 * Loads results in the background by fetching XML and parsing it with a SAX reader, in one of two
 * modes fixed by the constructor used. Mode 0 fetches the URL passed as identityId and returns the
 * Results built by EventXmlParser. Mode 1 fetches a URL built from configuration and returns the
 * Event2 records that carry a schedule. j does the loading; the overridden hooks store the latest
 * value in result and hand it to super.b when q is set. retryCount counts failed loads in a row
 * and drives the error alert.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import m0.a_2;
import app.ui.BaseActivity;
import app.ui.MyResultsActivity;
import app.util.ConfigStore;
import app.util.FileStore;
import dk.jaldedex.common.R;

public final class ResultsLoader3 extends a_2 {
    /**
     * Holds a Results in mode 0 and a List of Event2 otherwise; each hook casts it by mode, so the
     * two must agree.
     */
    public Object result;
    /**
     * Set to 0 by the activity constructor and to 1 by the Context constructor; it cannot change
     * afterwards.
     */
    public final int mode;
    public int retryCount;
    public BaseActivity host;
    /**
     * In mode 0 this is the whole URL to fetch; in mode 1 it fills the identity placeholder in
     * buildResultsUrl.
     */
    public String identityId;

    public ResultsLoader3(Context context) {
        super(context);
        mode = 1;
    }

    public ResultsLoader3(BaseActivity host, String identityId) {
        super(host);
        mode = 0;
        retryCount = 0;
        p.getPackageManager();
        this.host = host;
        this.identityId = identityId;
    }

    @Override
    public final void b(Object data) {
        switch (mode) {
            case 0:
                Results results = (Results) data;
                this.result = results;
                if (this.q) {
                    super.b(results);
                }
                return;
            default:
                List<Event2> resultset = (List) data;
                this.result = resultset;
                if (this.q) {
                    super.b(resultset);
                }
                return;
        }
    }

    @Override
    public final void d() {
        switch (mode) {
            case 0:
                a();
                if (((Results) this.result) != null) {
                    this.result = null;
                }
                return;
            default:
                a();
                if (((List) this.result) != null) {
                    this.result = null;
                }
                return;
        }
    }

    @Override
    public final void e() {
        switch (mode) {
            case 0:
                Results results = (Results) this.result;
                if (results != null) {
                    this.result = results;
                    if (this.q) {
                        super.b(results);
                    }
                }
                if (g() || ((Results) this.result) == null) {
                    c();
                    return;
                }
                return;
            default:
                List<Event2> resultset = (List) this.result;
                if (resultset != null) {
                    this.result = resultset;
                    if (this.q) {
                        super.b(resultset);
                    }
                }
                if (g() || ((List) this.result) == null) {
                    c();
                    return;
                }
                return;
        }
    }

    @Override
    public final void f() {
        switch (mode) {
            case 0:
                a();
                return;
            default:
                a();
                return;
        }
    }

    @Override
    public final Object j() {
        switch (mode) {
            case 0:
                // loadResults
                String str = identityId;
                BaseActivity baseActivity = host;
                InputStream inputStream;
                Results results = new Results();
                try {
                    // When offline, the empty Results is returned and retryCount is left as it
                    // was.
                    if (baseActivity.isNetworkAvailable()) {
                        XMLReader xMLRdr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                        // external entities are never fetched
                        xMLRdr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        EventXmlParser handler = new EventXmlParser();
                        xMLRdr.setContentHandler(handler);
                        Log.d("DEBUG", "Loading: " + str);
                        URL url = new URL(str);
                        inputStream = null;
                        HttpURLConnection conn = null;
                        // Failures while connecting are only printed here, and parsing below still
                        // runs with whatever stream was obtained.
                        try {
                            conn = (HttpURLConnection)url.openConnection();
                            conn.setReadTimeout(10000); // milliseconds
                            conn.setConnectTimeout(15000); // milliseconds
                            conn.setRequestMethod("GET");
                            conn.setDoInput(true);
                            conn.setUseCaches(true);
                            conn.connect();
                            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                inputStream = conn.getInputStream();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            xMLRdr.parse(new InputSource(inputStream));
                        } finally {
                            FileStore.closeQuietly(inputStream);
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        results = handler.raceData;
                        // A successful load resets the failure count.
                        this.retryCount = 0;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    this.retryCount++;
                    // The alert appears only on the third failure in a row. Failures one and two
                    // are silent and the third alerts; a fourth or later failure does not alert
                    // again until a success resets the count.
                    if (this.retryCount == 3) {
                        baseActivity.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
                    }
                }
                return results;
            default:

                // loadResults
			BaseActivity baseActivity3 = (MyResultsActivity) this.host;
			// Returned empty when offline or when loading fails.
			final ArrayList<Event2> resultset2 = new ArrayList<>();
                try {
                    if (baseActivity3.isNetworkAvailable()) {
                        final XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                        // external entities are never fetched
                        xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        final OnRegRecordsHandler handler2 = new OnRegRecordsHandler();
                        xmlReader.setContentHandler(handler2);
                                                Log.d("DEBUG", "Loading: " + buildResultsUrl());
			InputStream inputStream2 = null;
			final String restUrl = buildResultsUrl();
                        
                        inputStream2 = FileStore.open(new URL(restUrl));
                        try {
                            xmlReader.parse(new InputSource(inputStream2));
                        } finally {
                            FileStore.closeQuietly(inputStream2);
                        }
                        // Records with a null schedule are dropped.
                        for (final Event2 event2 : handler2.records) {
                            if (event2.schedule != null) {
                                resultset2.add(event2);
                            }
                        }
                        this.retryCount = 0;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    this.retryCount++;
                    if (this.retryCount == 3) {
                        baseActivity3.showAlert(R.string.results_error_dialog_title, R.string.results_error_message, "results_parser_error");
                    }
                }
                    return resultset2;
        }
	}

    @Override
    public final void k(Object data) {
        switch (mode) {
            case 0:
                Results results = (Results) data;
                return;
            default:
                List<Event2> resultset = (List) data;
                return;
        }
    }

/**
 * Fills the configured URL template by replacing every occurrence of each bracketed placeholder
 * with other configured values and with identityId. identityId must not be null, because
 * String.replace throws on a null replacement.
 */
public String buildResultsUrl() {
		return ConfigStore.getString("UL_MY_RESULTS_URL").replace("[ul_base]", ConfigStore.getString("UL_BASE_URL")).replace("[mapu]", ConfigStore.getString("UL_MAPU")).replace("[mapk]", ConfigStore.getValue("UL_MAPK")).replace("[identityid]", this.identityId);
	}

}
