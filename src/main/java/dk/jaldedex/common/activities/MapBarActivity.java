/*
 * Lists map entries for the selected event and, for a tapped entry, opens either a zoomable image
 * or the interactive map. onCreate fills mapItems through loadMapData and only then builds the
 * adapter over that list, so loading must finish before the list view is set up. A tap stores the
 * entry in App.eventConfig, which MapsActivity later reads for its title. It then resolves the
 * entry's ticketPlan.subtitle to a drawable by name: a resolved drawable opens ImageZoomActivity,
 * and otherwise MapsActivity starts.
 */
package dk.jaldedex.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.BaseActivity2;
import app.ui.ImageZoomActivity;

import dk.jaldedex.common.R;
import dk.jaldedex.common.adapters.MapBarListAdapter;
import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.model.AppConfig;
import app.model.Event2;
import app.model.EventXmlParser;
import app.model.Results;
import app.model.EventInfo;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.util.StringUtils;

public class MapBarActivity extends BaseActivity2 implements AdapterView.OnItemClickListener
{
public ListView listView;
public MapBarListAdapter adapter;
/**
 * Holds the entries shown by the adapter; it starts as an empty list, so the final check in
 * loadMapData sees an empty list rather than null if parsing never assigns it.
 */
public ArrayList mapItems = new ArrayList();



/**
 * Reads map_data.xml from the config files when it opens, otherwise the bundled map data. Any
 * parse exception is swallowed, so mapItems keeps its previous value.
 */
public final void loadMapData() 
{
	try
	{
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    SAXParser sp = spf.newSAXParser();
	    XMLReader xr = sp.getXMLReader();
	    try
	    {
	      // Do not resolve external entities
	      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    }
	    catch (SAXException ignored) { }

	    EventXmlParser handler = new EventXmlParser();
	    xr.setContentHandler(handler);
		// A map_data.xml from the config files takes precedence; only when that call returns null
		// is the bundled raw resource parsed instead.
		BufferedInputStream confStream = AppConfig.openConfigFile(this, "map_data.xml");
		if (confStream != null)
		{						
		  try
		  {
		    InputSource xmlIn = new InputSource(confStream);
		    xr.parse(xmlIn);
		  }
		  finally
		  {
		    // Closing in finally releases the stream even when parse throws, and the exception
		    // still reaches the outer catch.
		    confStream.close();
		  }
		}
		else
		{	
		  InputStream mapStream = getResources().openRawResource(R.raw.map_data);
		  try
		  {
		    InputSource xmlIn = new InputSource(mapStream);
		    xr.parse(xmlIn);
		  }
		  finally
		  {
		    mapStream.close();
		  }
		}
		// A selected event id above zero turns on filtering; zero or below keeps every parsed
		// entry unchanged.
		if (App.getSelectedEventId() > 0)
		{
		  Results raceData = handler.raceData;
		  int eventId = App.getSelectedEventId();
		  ArrayList events = new ArrayList();
		  for (Event2 entry : (ArrayList<Event2>) raceData.entries)
		  {
		    // Keep entries of the selected event and entries without event
		    if (entry.eventId != eventId && entry.eventId != 0)
		      continue;
		    events.add(entry);
		  }
		  mapItems = events;
		}
		else
		  mapItems = handler.raceData.entries;
	}
	catch (Exception ex){ /* do nothing */ } 
	// This check runs even after a swallowed parse failure, so an empty result is still reported
	// to the caller.
	StringUtils.requireNotEmpty(mapItems, "Invalid map info");
}



@Override
public final void onCreate(Bundle savedInstanceState) 
{
    super.onCreate(savedInstanceState);
    setupToolbarLayout(R.layout.activity_mapsbars);    
    setTitleIfEmpty(R.string.map_maps_title);
    // If loading throws NullPointerException, the screen closes before any list view or adapter is
    // created.
    try 
    {
    	loadMapData();
    }
    catch (NullPointerException npe) /* Map data missing */
    {
    	finish();
        return;
    }
        
    listView = findViewById(R.id.listView);
    // The adapter gets the list object held in mapItems at this moment, so a later reassignment of
    // mapItems is not seen by the list.
    adapter = new MapBarListAdapter(this, mapItems);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
}



@Override
public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
{
	Event2 eventItem = (Event2) adapter.getItem(position);
	if (eventItem == null)
	{
	  // A null item at the tapped position shows a generic error alert and launches nothing.
	  showAlert(R.string.app_info_label, R.string.app_unknown_error_alert, "app_unknown_error_alert");
	  return;
	}
	// Set before either screen starts, so MapsActivity.onCreate can read this entry's title.
	App.eventConfig = eventItem;
	EventInfo ticketPlan = eventItem.ticketPlan;
	int mapImageResId;
	if (!StringUtils.isEmpty(ticketPlan.subtitle))
	{
	  try
	  {
	    // Image resource id is looked up by its name
	    Field field = R.drawable.class.getDeclaredField(ticketPlan.subtitle);
	    // Passing the field as the target is harmless here because the value is read from a static
	    // field of R.drawable, so the object argument is ignored.
	    mapImageResId = field.getInt(field);
	  }
	  catch (Exception ex)
	  {
	    // An unknown drawable name gives 0, which sends the tap to the interactive map instead of
	    // the image viewer.
	    mapImageResId = 0;
	  }
	}
	else
	  mapImageResId = 0;
	if (mapImageResId > 0)
	{
	  Intent intent = new Intent(this, ImageZoomActivity.class);
	  EventInfo zoomPlan = eventItem.ticketPlan;
	  int imageRef;
	  if (!StringUtils.isEmpty(zoomPlan.subtitle))
	  {
	    try
	    {
	      Field field = R.drawable.class.getDeclaredField(zoomPlan.subtitle);
	      imageRef = field.getInt(field);
	    }
	    catch (Exception ex)
	    {
	      imageRef = 0;
	    }
	  }
	  else
	    imageRef = 0;
	  // The image screen receives the drawable id looked up a second time from the same subtitle,
	  // so it equals the positive mapImageResId checked above.
	  intent.putExtra("dk.jaldedex.extra_image_ref", imageRef);
	  intent.putExtra("dk.jaldedex.navigation.drawer", false);
	  startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	else /* Try interactive map */
	{
	  // Reached when the subtitle is empty or names no drawable.
	  Intent intent = new Intent(this, MapsActivity.class);
	  intent.putExtra("dk.jaldedex.navigation.drawer", false);
	  startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left); 	
	}  
}

}
