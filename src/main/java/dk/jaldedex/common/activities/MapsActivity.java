/*
 * Shows route markers on a map and lets the user filter them or find one through a search screen.
 * Filtering uses a multi-choice dialog when route.showLabels is set and a single-choice dialog
 * otherwise. The chosen filters live in the bit flags modeFlags, which onCreate restores from
 * preferences under a key taken from route.title and onSelectionConfirmed writes back under that
 * same key. Every filter change rebuilds the markers. A search result comes back through
 * onActivityResult, which matches the returned tag against marker annotations and zooms the camera
 * to the match.
 */
package dk.jaldedex.common.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import app.ui.BaseActivity;
import app.ui.MapActivity;
import app.ui.MapSearchActivity;
import app.ui.MapTypeCheckListener;

import app.util.AnalyticsTracker;

import camera.CameraUpdates;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import errors.RemoteCallException;

import app.util.StringUtils;

import java.io.IOException;

import maps.GoogleMapWrapper;
import maps.model.MapMarker;

import app.model.Annotation2;
import app.model.BitmaskEntry;

import app.menu.MenuHelper;


import wrappers.ObjectUnwrapper;

/**
 * Map screen with selectable marker sections, marker filter dialogs and marker search.
 */
public class MapsActivity extends MapActivity 
 implements MultiChoiceDialog.MultiChoiceListener, SingleChoiceDialog.SingleChoiceListener
{

@Override
public final void onItemChosen(int index)
{
	// The single choice replaces all flags with the bitmask of the chosen filter entry, so earlier
	// choices are not combined with it.
	modeFlags = ((BitmaskEntry) route.filters.get(index)).toBitmask();
	// A location mode above 1 is lowered to 1 whenever the marker filter changes.
	if (locationMode > 1) setLocationMode(1);
	
	try
	{
	// Display relevant markers
	updateRouteMarkers(true);
	
	// Scale to markers setting
    fitCameraToMarkers(false);
	} catch (IOException e) { e.printStackTrace();  }
}

@Override
public final void onMapReady(GoogleMapWrapper googleMap)
{
	super.onMapReady(googleMap);
	// The section switch is wired only when the route has more than one group; with one group
	// there is nothing to switch between.
	if (route.groups.size() > 1)
	{
	  // Listen to section switch
	  RadioGroup mapTypeSwitch = (RadioGroup) findViewByName("section_control");
	  if (mapTypeSwitch != null)
		mapTypeSwitch.setOnCheckedChangeListener(new MapTypeCheckListener(this));
	}
	
	// The route's showRoute setting is passed negated as the first argument and as is as the
	// second.
	refreshRoute(!route.showRoute, route.showRoute, false);
}

@Override
public final void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	// Check search selection
	if (data == null) return; 	
	// With no search_selection extra the tag is null, equalsIgnoreCase(null) returns false, and no
	// marker is selected.
	String tag = data.getStringExtra("search_selection");
    if (stopMarkers != null)
	{
      for (MapMarker mapMarker : stopMarkers)
	  {
		// Custom user data extracted from marker
        Object userData;
        try
        {
          userData = ObjectUnwrapper.unwrap(mapMarker.delegate.getTagWrapper());
        }
        catch (RemoteException e)
        {
          // The checked RemoteException is rethrown wrapped in RemoteCallException, so a failed
          // tag lookup aborts the whole loop.
          throw new RemoteCallException(e);
        }
        Annotation2 annotation = (Annotation2) userData;
        
        // Markers without an annotation are skipped; the first marker whose tag matches, ignoring
        // case, wins and ends the loop.
        if ((annotation != null) && (annotation.tag.equalsIgnoreCase(tag)))
        { 
           mapMarker.showInfoWindow();
           // Set before updateRouteLine so the line is drawn to the marker just found.
           destinationMarker = (app.map.model.Marker) mapMarker;
           // We found the mapMarker, update the route line
           updateRouteLine();
           
           // Go to selected mapMarker pos.
           map.moveCamera(CameraUpdates.zoomTo(mapMarker.getPosition(), 17.0F));
           AnalyticsTracker.logSelectItem("map_show_marker", StringUtils.concat("map_show_marker_", annotation.tag), annotation.name);
           break;
        }
	  }
	}
}

// Callback hooked up to button input widget
public void onAnnotationsButtonClick(View view)
{
	// This method and onMarkerSelectButtonClick hand off to each other on the same showLabels
	// test, so each request ends in exactly one dialog and never loops.
	if (route.showLabels)
	{
      MultiChoiceDialog.showMultiChoiceDialog(getSupportFragmentManager(), getString(R.string.map_routetitle_label), 
       route.filterNames(), route.filterValues(), route.selectionFromFlags(modeFlags)); 
	}
	else
	  onMarkerSelectButtonClick(view);	
}

@Override
public final void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
    setupToolbarLayout(R.layout.activity_maps);  
    initMap();
    setTitleIfEmpty(R.string.map_markers_label);
    if (App.eventConfig != null && !StringUtils.isEmpty(App.eventConfig.title))
      setTitleText(App.eventConfig.title);
    // With no saved value every filter bit is on except 0x10, the same default the search button
    // applies.
    modeFlags = App.getPrefs().getInt(StringUtils.isEmpty(route.title) ? "dk.jaldedex.map_markersV2" : route.title, 0xffffffef);
    
}

@Override
public final boolean onCreateOptionsMenu(Menu menu) 
{    
    // Inflate menu    
    getMenuInflater().inflate(R.menu.custommenubar, menu);
    
    MenuHelper.setupMenu(this, menu);
    return super.onCreateOptionsMenu(menu);
}

public void onMarkerSelectButtonClick(View view)
{
	if (route.showLabels)
	  onAnnotationsButtonClick(view);
	else
	{
	  FragmentManager fragmentManager = getSupportFragmentManager();
	  String title = getString(R.string.map_markers_title);
	  String[] items = route.filterNames();
	  int[] icons = route.filterValues();
	  SingleChoiceDialog dialog = new SingleChoiceDialog();
	  Bundle args = new Bundle();
	  // The tag "marker" is used both as the argument and as the fragment tag, and the chosen
	  // index returns through onItemChosen.
	  args.putString("tag", "marker");
	  args.putString("title", title);
	  args.putStringArray("items", items);
	  args.putIntArray("icons", icons);
	  dialog.setArguments(args);
	  dialog.show(fragmentManager, "marker");
	}
}

@Override
public final boolean onOptionsItemSelected(MenuItem item) 
{
    // Home closes the screen with its own animation and returns true without calling the
    // superclass; help and search fall through to super.
    if (item.getItemId() == android.R.id.home)
    {
      finish();
      overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
      return true;
    }
    else if (item.getItemId() == R.id.action_help)
      showAlert(R.string.gps_tracker_label, R.string.gps_tracker_helptext_info, "tracker_info");
    else if (item.getItemId() == R.id.action_search)
      onSearchButtonClick(null);
    return super.onOptionsItemSelected(item);
}

public void onSearchButtonClick(View view)
{
	if (!route.showLabels)
	{
	  // Reveal all map markers - 0xFFFFFFEF combines all flags except the red polyline flag 0x10
	  modeFlags = 0xFFFFFFEF;
	  // Location mode is capped at 1 here as well, before the route is refreshed with all markers
	  // shown.
	  if (locationMode > 1) setLocationMode(1);   
	  refreshRoute(false, true, false);
	}
	// Open marker search activity
	Intent searchIntent = new Intent(this.getApplicationContext(), MapSearchActivity.class);
	// The route is handed to the search screen together with the current flags so it can offer the
	// same markers.
	searchIntent.putExtra("extra_map_data", route);
	searchIntent.putExtra("extra_map_selection", modeFlags);
	searchIntent.putExtra("dk.jaldedex.navigation.drawer", false);
	// onActivityResult does not check this request code; it only needs returned data carrying
	// search_selection.
	startActivityForResult(searchIntent, 100);
	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
}

@Override
public final void onSelectionConfirmed(boolean[] selections)
{
	       
	// The 0x10 bit is not part of the dialog choices, so its state is read before the selection
	// replaces modeFlags.
	boolean isRedMode = (modeFlags & 0x10) > 0;
	
	modeFlags = route.flagsFromSelection(selections);
	// For example, with old flags 0x13 and a selection giving 0x03, the result is 0x13, so the red
	// mode survives the dialog.
	if (isRedMode) modeFlags += 0x10;
	
	// Save to preferences, under the key onCreate reads and without the location marker bit (a
	// new screen starts with location off)
	SharedPreferences.Editor prefs = App.getPrefs().edit();   
    // Same key rule as onCreate: route.title when it is set, otherwise the fixed default key.
    prefs.putInt(StringUtils.isEmpty(route.title) ? "dk.jaldedex.map_markersV2" : route.title, modeFlags);
    prefs.commit();
	
	// The event is logged with the new flags and a key built from the same selections.
	BaseActivity.logItemEventWithFallback("map_select_markers", modeFlags, route.markerKeyFromSelection(selections));
	
	// Update markers and polyline
	refreshRoute(true, false, false);
}
        
}
