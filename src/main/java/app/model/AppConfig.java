/*
 * Holds the app's configuration (a version, a title, a selected id and a set of download URLs) and
 * refreshes it and its data files in the background. ConfigTask downloads config.xml from one of
 * two configured URLs, parses it with ConfigXmlHandler, and compares the parsed version with the
 * version stored in shared preferences. When the online version is greater, it downloads every
 * non-empty URL into a fixed private file name and records the new version only if all of them
 * succeed. clearCachedFiles deletes those same file names. The object also travels between
 * components as a Parcelable, so its field order in the parcel is fixed.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.util.ConfigStore;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Encapsulates the app configuration data
 */
public final class AppConfig implements Parcelable {
	/**
	 * Compared as a plain string against the stored "config_pref_version", so "2" counts as newer
	 * than "1".
	 */
	public String version = "";
    public int sortOrder = 0;
    public int selectedId = 0;
    public Date lastUpdated = null;
	public String title = "";
    /**
     * Each URL field holds an empty string when unused; ConfigTask skips any URL whose length is
     * 0, so no file is fetched for it.
     */
    public String mainDataUrl = "";
	public String menuDataUrl = "";
    public String homeDataUrl = "";
    public String rightMenuDataUrl = "";
    public String trainingDataUrl = "";
    public String programDataUrl = "";
    public String newsDataUrl= "";
    public String socialDataUrl = "";
    public String extraData = "";
    public String shareDataUrl = "";
    public String postDataUrl = "";
    public String infoDataUrl = "";
    public String eventDataUrl = "";
    public String videoDataUrl = "";
    public String mapDataUrl = "";
	public String routeCsvUrl = "";
    public String annotationsCsvUrl = "";
    public String mapOverlayUrl = "";
	public String map1RouteUrl = "";
    public String map2RouteUrl = "";
    public String map3RouteUrl = "";
    public String map4RouteUrl = "";
    public String map5RouteUrl = "";
	public String map1AnnotationsUrl = "";
    public String map2AnnotationsUrl = "";
    public String map3AnnotationsUrl = "";
    public String map4AnnotationsUrl = "";
    public String map5AnnotationsUrl = "";
	public String map1ImageUrl = "";
    public String map2ImageUrl = "";
    public String map3ImageUrl = "";
    public String map4ImageUrl = "";
    public String map5ImageUrl = "";
    public String stafetCsvUrl = "";

    /**
     * Raw list whose elements findItem casts to Waypoint and createFromParcel reads with the
     * Waypoint class loader, so only Waypoint objects should be added.
     */
    public ArrayList items = new ArrayList();
    
	/**
	 * Set to true by ConfigTask only after every data file downloaded and the new version was
	 * saved; writeToParcel does not write it, so a copy read from a parcel starts with false.
	 */
	public boolean updated = false;

	public AppConfig() {
	}
	
    /**
     * Deletes the fixed file names that ConfigTask writes, config.xml included, so the next run
     * downloads everything again; a new URL field with its own cache file needs a matching line
     * here. deleteFile's return value is ignored, so missing files are not an error.
     */
    public static void clearCachedFiles(App app) {
    	app.deleteFile("config.xml");
    	app.deleteFile("main_data.xml");
    	app.deleteFile("event_data.xml");
    	app.deleteFile("home_data.xml");
    	app.deleteFile("menu_data.xml");
    	app.deleteFile("rightmenu_data.xml");
    	app.deleteFile("training_data.xml");
    	app.deleteFile("program_data.xml");
    	app.deleteFile("post_data.xml");
    	app.deleteFile("info_data.xml");
    	app.deleteFile("news_data.xml");
    	app.deleteFile("social_data.xml");
    	app.deleteFile("share_data.xml");
        app.deleteFile("video_data.xml");
    	app.deleteFile("map_data.xml");
        app.deleteFile("stafet.csv");
    	app.deleteFile("route.csv");
    	app.deleteFile("map1_route.csv");
    	app.deleteFile("map2_route.csv");
        app.deleteFile("map3_route.csv");
        app.deleteFile("map4_route.csv");
        app.deleteFile("map5_route.csv");
    	app.deleteFile("annotations.csv");
    	app.deleteFile("map1_annotations.csv");
    	app.deleteFile("map2_annotations.csv");
        app.deleteFile("map3_annotations.csv");
        app.deleteFile("map4_annotations.csv");
        app.deleteFile("map5_annotations.csv");
        app.deleteFile("map_overlay.png");
    	app.deleteFile("map1_image.png");
    	app.deleteFile("map2_image.png");
        app.deleteFile("map3_image.png");
        app.deleteFile("map4_image.png");
        app.deleteFile("map5_image.png");
    }
    
	/**
	 * Raw AsyncTask: doInBackground takes the current AppConfig as params[0] and returns either a
	 * newly parsed config or that same current one, and onPostExecute only passes the updated flag
	 * on to App.config.
	 */
	public static final class ConfigTask extends AsyncTask {
		public final App app;
		
		public ConfigTask(App app) {
			this.app = app;
		}
		
        /**
         * Returns true only when the whole body was stored under dest; every exception is caught
         * and turned into false, so callers never see a thrown error.
         */
        public final boolean downloadFile(String src, String dest) {
            try {
                // The "[LANG]" placeholder in a URL is replaced by the app_language string
                // resource before the request is made.
                final String url = src.replace("[LANG]", App.getStringResource(R.string.app_language));
                Log.d("DEBUG", "Loading config: " + url + " to: " + dest);

                URL fileUrl = new URL(url);
                URLConnection conn = fileUrl.openConnection();
                conn.connect();
                // A first connection is used only to read the content length; -1 (unknown length)
                // still goes on to the download, and only an exact 0 stops it.
                int fileLength = conn.getContentLength();
                if (conn instanceof HttpURLConnection)
                    ((HttpURLConnection) conn).disconnect();
                if (fileLength == 0)
                    return false;

                // The tmp name is dest plus ".tmp", e.g. "main_data.xml.tmp", written in the same
                // private file directory so the rename stays within that directory.
                final String tmp = dest + ".tmp";
                InputStream inStream = null;
                OutputStream outStream = null;
                try {
                // A second connection is opened here through openStream for the actual body.
                inStream = new BufferedInputStream(fileUrl.openStream());
                
                // The data is written to a temporary file first, and only a completed download
                // replaces the cached copy.
                outStream = app.openFileOutput(tmp, Context.MODE_PRIVATE);
                
                byte[] data = new byte[1024];
                int count;
                // Copies in 1024-byte chunks until read returns -1; a partial chunk is written
                // with its real count.
                while ((count = inStream.read(data)) != -1) {
                	outStream.write(data, 0, count);
                }

                // After a normal close outStream is set to null, so the finally block does not
                // close it a second time; on an exception it is closed there quietly.
                outStream.flush();
                outStream.close();
                outStream = null;
                } finally {
                    if (outStream != null) try { outStream.close(); } catch (Exception ex) { }
                    if (inStream != null) inStream.close();
                }
                // If the rename fails the method returns false and the earlier dest file, if any,
                // stays in place.
                if (!app.getFileStreamPath(tmp).renameTo(app.getFileStreamPath(dest)))
                    return false;

                return true;
            } catch (Exception e) {
                // Download URL failed
                System.out.println(e);
                // Any failure, including a malformed URL or an I/O error, ends here with false.
                return false;
            }
        }
		
		/**
		 * Runs on the worker thread and performs every network and file step in order: fetch
		 * config, parse, compare versions, fetch data files, save the version. It falls back to
		 * returning the current config whenever no newer version was found or anything threw.
		 */
		@Override
		public final Object doInBackground(Object[] params) {
			// Read current config...
			AppConfig currConfig = (params != null) ? (AppConfig)params[0] : null;
			
			// Any exception from download, parsing or preferences drops to the catch below and the
			// current config is returned.
			try {
				// The second config URL is tried only if the first one fails; both write into the
				// same config.xml.
				boolean loaded = false;
                // Load config.xml file from downloadUrl
				if(downloadFile(ConfigStore.getValue("BL_CFG1_URL"), "config.xml")) {
	                loaded = true;
				}
				else if (downloadFile(ConfigStore.getValue("BL_CFG2_URL"), "config.xml")) {
	                loaded = true;
				}
                
                // Finished loading config, parse it...
                if (loaded) {
	                // Parse XML using the SAX library
	                SAXParserFactory factory = SAXParserFactory.newInstance();
	                SAXParser parser = factory.newSAXParser();
	                XMLReader reader = parser.getXMLReader();
	                // Do not resolve external entities where the parser supports turning them off
	                try {
	                	// Each setFeature call may throw on a parser that does not support it;
	                	// that is swallowed and parsing goes on without that setting.
	                	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                } catch (Exception e) {
	                }
	                // The handler stores its result in the static ConfigXmlHandler.currentConfig,
	                // which is read back after parse returns.
	                ConfigXmlHandler handler = new ConfigXmlHandler();
	                reader.setContentHandler(handler);
	                
			        // Reads the config.xml that downloadFile just renamed into place.
			        BufferedInputStream inStream = AppConfig.openConfigFile(app, "config.xml");
	                try {
	                    reader.parse(new InputSource(inStream));
	                } finally {
	                    if (inStream != null) inStream.close();
	                }
	                // Reading the static field is only meaningful after reader.parse has finished
	                // on this thread.
	                AppConfig newConfig = ConfigXmlHandler.currentConfig;
	                
	                // Compare config version numbers
	                SharedPreferences settings = App.getPrefs();
	                // When no version has been saved yet, the current config's version is the
	                // baseline for the comparison.
	                String prevCfgVersion = settings.getString("config_pref_version", currConfig.version);
	                Log.d("DEBUG", "Local config: " + prevCfgVersion + " online config: "+ newConfig.version);
	                
	                // Check for newer config version
		            if ((newConfig.version.compareTo(prevCfgVersion) > 0)) {
		            	// The downloads below all follow one pattern: skip an empty URL, otherwise
		            	// download into a fixed file name and set complete to false on failure. A
		            	// failure does not stop the remaining downloads.
		            	Log.d("DEBUG", "New Config Version: " + newConfig.version + " (" + prevCfgVersion + ")");
		                
		                // Init flag configuring that all files have been updated
		                boolean complete = true;
		                
		                // Load data files...
		                if (newConfig.mainDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.mainDataUrl, "main_data.xml")) complete = false;
                        if (newConfig.menuDataUrl.length() > 0 )
                            if (!downloadFile(newConfig.menuDataUrl, "menu_data.xml")) complete = false;
		                if (newConfig.homeDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.homeDataUrl, "home_data.xml")) complete = false;
		                if (newConfig.rightMenuDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.rightMenuDataUrl, "rightmenu_data.xml")) complete = false;
                        if (newConfig.eventDataUrl.length() > 0 )
                            if (!downloadFile(newConfig.eventDataUrl, "event_data.xml")) complete = false;
		                if (newConfig.trainingDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.trainingDataUrl, "training_data.xml")) complete = false;
                        if (newConfig.programDataUrl.length() > 0 )
                            if (!downloadFile(newConfig.programDataUrl, "program_data.xml")) complete = false;
		                if (newConfig.socialDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.socialDataUrl, "social_data.xml")) complete = false;
                        if (newConfig.shareDataUrl.length() > 0 )
                            if (!downloadFile(newConfig.shareDataUrl, "share_data.xml")) complete = false;
		                if (newConfig.newsDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.newsDataUrl, "news_data.xml")) complete = false;
                        if (newConfig.infoDataUrl.length() > 0 )
                            if (!downloadFile(newConfig.infoDataUrl, "info_data.xml")) complete = false;
                        if (newConfig.postDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.postDataUrl, "post_data.xml")) complete = false;
                        if (newConfig.videoDataUrl.length() > 0 )
                            if (!downloadFile(newConfig.videoDataUrl, "video_data.xml")) complete = false;
		               	if (newConfig.mapDataUrl.length() > 0 )
		                	if (!downloadFile(newConfig.mapDataUrl, "map_data.xml")) complete = false;
		                if (newConfig.routeCsvUrl.length() > 0 )
		                	if (!downloadFile(newConfig.routeCsvUrl, "route.csv")) complete = false;
		                if (newConfig.annotationsCsvUrl.length() > 0 )
		                	if (!downloadFile(newConfig.annotationsCsvUrl, "annotations.csv")) complete = false;
                        if (newConfig.stafetCsvUrl.length() > 0 )
                            if (!downloadFile(newConfig.stafetCsvUrl, "stafet.csv")) complete = false;
                        if (newConfig.mapOverlayUrl.length() > 0 )
                            if (!downloadFile(newConfig.mapOverlayUrl, "map_overlay.png")) complete = false;
		                if (newConfig.map1RouteUrl.length() > 0 )
		                	if (!downloadFile(newConfig.map1RouteUrl, "map1_route.csv")) complete = false;
		                if (newConfig.map2RouteUrl.length() > 0 )
		                	if (!downloadFile(newConfig.map2RouteUrl, "map2_route.csv")) complete = false;
                        if (newConfig.map3RouteUrl.length() > 0 )
                            if (!downloadFile(newConfig.map3RouteUrl, "map3_route.csv")) complete = false;
                        if (newConfig.map4RouteUrl.length() > 0 )
                            if (!downloadFile(newConfig.map4RouteUrl, "map4_route.csv")) complete = false;
                        if (newConfig.map5RouteUrl.length() > 0 )
                            if (!downloadFile(newConfig.map5RouteUrl, "map5_route.csv")) complete = false;
		                if (newConfig.map1AnnotationsUrl.length() > 0 )
		                	if (!downloadFile(newConfig.map1AnnotationsUrl, "map1_annotations.csv")) complete = false;
		                if (newConfig.map2AnnotationsUrl.length() > 0 )
		                	if (!downloadFile(newConfig.map2AnnotationsUrl, "map2_annotations.csv")) complete = false;
                        if (newConfig.map3AnnotationsUrl.length() > 0 )
                            if (!downloadFile(newConfig.map3AnnotationsUrl, "map3_annotations.csv")) complete = false;
                        if (newConfig.map4AnnotationsUrl.length() > 0 )
                            if (!downloadFile(newConfig.map4AnnotationsUrl, "map4_annotations.csv")) complete = false;
                        if (newConfig.map5AnnotationsUrl.length() > 0 )
                            if (!downloadFile(newConfig.map5AnnotationsUrl, "map5_annotations.csv")) complete = false;
		                if (newConfig.map1ImageUrl.length() > 0 )
		                	if (!downloadFile(newConfig.map1ImageUrl, "map1_image.png")) complete = false;
		                if (newConfig.map2ImageUrl.length() > 0 )
		                	if (!downloadFile(newConfig.map2ImageUrl, "map2_image.png")) complete = false;
                        if (newConfig.map3ImageUrl.length() > 0 )
                            if (!downloadFile(newConfig.map3ImageUrl, "map3_image.png")) complete = false;
                        if (newConfig.map4ImageUrl.length() > 0 )
                            if (!downloadFile(newConfig.map4ImageUrl, "map4_image.png")) complete = false;
                        if (newConfig.map5ImageUrl.length() > 0 )
                            if (!downloadFile(newConfig.map5ImageUrl, "map5_image.png")) complete = false;
		                
		                // The version is saved only when every download succeeded; otherwise the
		                // stored version stays older and the next run sees the same config as new
		                // and downloads again.
		                if (complete) {
			                SharedPreferences.Editor ed = settings.edit();
			                ed.putString("config_pref_version", newConfig.version);
			                ed.commit();
	
			                // Only this path sets updated, which onPostExecute passes on to
			                // App.config.
			                newConfig.updated = true;
		                }
		                // The new config is returned even when complete is false, but then its
		                // updated flag stays false.
		                return newConfig;
		            }
                }
			}
	        catch (Exception e) {    	
	            // Errors are printed and the method falls through to return the current config.
	            System.out.println(e);
			}
			// Reached when no config could be downloaded, the online version is not greater, or an
			// exception occurred.
			return currConfig;
		}

		/**
		 * Runs on the main thread after doInBackground; App.config is not replaced, only its
		 * updated flag is set, and only when the returned config carries updated true.
		 */
		@Override
    	public final void onPostExecute(Object result) {
			if (result != null) {
				AppConfig config = (AppConfig)result;
				if ((config != null) && config.updated && (App.config != null))
					App.config.updated = true;
			}
		}
	}
    
    /**
     * Three-step lookup: first item whose type equals the argument, else first item whose type
     * equals selectedId, else the first item. Example: types [3, 5], type 7, selectedId 5 returns
     * the item of type 5; with selectedId 9 it returns the item of type 3.
     */
    public final Waypoint findItem(int type) {
    	Waypoint item = null;
    	// An empty list skips every search and the method returns null.
    	if (items.size() > 0) {
	    	Iterator it = items.iterator();
	    	while (it.hasNext()) {
	    		Waypoint curr = (Waypoint)it.next();
	    		if (curr.type == type) return curr;
	    	}
	    	
	    	// Could not find waypoint with type - look up selected item instead
	    	if (items.size() > 0) {
	    		// Fallback search starts again from the head of the list using selectedId as the
	    		// type.
	    		it = items.iterator();
	    		while (it.hasNext()) {
	    			Waypoint curr = (Waypoint)it.next();
	    			if (curr.type == selectedId) {
	    				item = curr;
	    				break;
	    			}
	    		}
	    		// Selected waypoint not found, return first
	    		if (item == null) item = (Waypoint)items.get(0);
	    	}
    	}
    	// Null only when items is empty.
    	return item;
    }
    
	/**
	 * Returns null when the file does not exist in the app's private storage, so callers must
	 * check for null before reading or closing.
	 */
	public static BufferedInputStream openConfigFile(Context context, String fileName) {
		BufferedInputStream bStream = null;
		try {
			FileInputStream iStream = context.openFileInput(fileName);
			bStream = new BufferedInputStream(iStream);
		} catch (FileNotFoundException e) {
		}
		return bStream;
	}

	/**
	 * No file descriptors are written to the parcel, so the flags are 0.
	 */
	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in CREATOR exactly; a field added or moved in
	 * one place must be added or moved in the other.
	 */
	@Override
	public final void writeToParcel(Parcel p, int arg1) {
        p.writeString(version);
        p.writeInt(sortOrder);
		p.writeInt(selectedId);
		p.writeValue(lastUpdated);
		p.writeString(title);
        p.writeString(mainDataUrl);
        p.writeString(menuDataUrl);
        p.writeString(homeDataUrl);
        // shareDataUrl sits after homeDataUrl here, not in declaration order, and createFromParcel
        // reads it in the same position.
        p.writeString(shareDataUrl);
        p.writeString(rightMenuDataUrl);
        p.writeString(trainingDataUrl);
        p.writeString(programDataUrl);
        p.writeString(newsDataUrl);
        p.writeString(socialDataUrl);
        p.writeString(extraData);
        p.writeString(postDataUrl);
        p.writeString(infoDataUrl);
        p.writeString(eventDataUrl);
        p.writeString(videoDataUrl);
        p.writeString(mapDataUrl);
        p.writeString(mapOverlayUrl);
		p.writeString(routeCsvUrl);
		p.writeString(annotationsCsvUrl);
        p.writeString(stafetCsvUrl);
		p.writeString(map1RouteUrl);
		p.writeString(map2RouteUrl);
        p.writeString(map3RouteUrl);
        p.writeString(map4RouteUrl);
        p.writeString(map5RouteUrl);
		p.writeString(map1AnnotationsUrl);
		p.writeString(map2AnnotationsUrl);
        p.writeString(map3AnnotationsUrl);
        p.writeString(map4AnnotationsUrl);
        p.writeString(map5AnnotationsUrl);
		p.writeString(map1ImageUrl);
		p.writeString(map2ImageUrl);
        p.writeString(map3ImageUrl);
        p.writeString(map4ImageUrl);
        p.writeString(map5ImageUrl);
        // Written last, so CREATOR reads it last with the Waypoint class loader.
        p.writeList(items);
	}
	
	/**
	 * Rebuilds an AppConfig by reading values in the order writeToParcel wrote them; the new
	 * object's items list is filled in place by readList.
	 */
	public static final Parcelable.Creator<AppConfig> CREATOR
			= new Parcelable.Creator() {
	    public AppConfig createFromParcel(Parcel in) {
	    	AppConfig entity = new AppConfig();
	        entity.version = in.readString();
            entity.sortOrder = in.readInt();
	    	entity.selectedId = in.readInt();
	    	// writeValue records a type marker with the Date (or null), so readValue gives back
	    	// null for a null lastUpdated.
	    	entity.lastUpdated = (Date)in.readValue(Date.class.getClassLoader());
	    	entity.title = in.readString();
            entity.mainDataUrl = in.readString();
            entity.menuDataUrl = in.readString();
            entity.homeDataUrl = in.readString();
            entity.shareDataUrl = in.readString();
            entity.rightMenuDataUrl = in.readString();
            entity.trainingDataUrl = in.readString();
            entity.programDataUrl = in.readString();
            entity.newsDataUrl = in.readString();
            entity.socialDataUrl = in.readString();
            entity.extraData = in.readString();
            entity.postDataUrl = in.readString();
            entity.infoDataUrl = in.readString();
            entity.eventDataUrl = in.readString();
            entity.videoDataUrl = in.readString();
	    	entity.mapDataUrl = in.readString();
            entity.mapOverlayUrl = in.readString();
	    	entity.routeCsvUrl = in.readString();
	    	entity.annotationsCsvUrl = in.readString();
            entity.stafetCsvUrl = in.readString();
	        entity.map1RouteUrl = in.readString();
	        entity.map2RouteUrl = in.readString();
            entity.map3RouteUrl = in.readString();
            entity.map4RouteUrl = in.readString();
            entity.map5RouteUrl = in.readString();
	        entity.map1AnnotationsUrl = in.readString();
	        entity.map2AnnotationsUrl = in.readString();
            entity.map3AnnotationsUrl = in.readString();
            entity.map4AnnotationsUrl = in.readString();
            entity.map5AnnotationsUrl = in.readString();
	        entity.map1ImageUrl = in.readString();
	        entity.map2ImageUrl = in.readString();
            entity.map3ImageUrl = in.readString();
            entity.map4ImageUrl = in.readString();
            entity.map5ImageUrl = in.readString();
	        // Appends into the empty list created by the field initialiser rather than replacing
	        // it.
	        in.readList(entity.items, Waypoint.class.getClassLoader());
	        return entity;
	    }
	    // Returns an array of the given size with every entry null, as the Parcelable contract
	    // expects.
	    public AppConfig[] newArray(int size) {
	        return new AppConfig[size];
	    }
	};

}
