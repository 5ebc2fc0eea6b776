/*
 * Shows an event route on a Google map. onCreate picks the event's route data, initMap requests
 * the map, and onMapReady styles the map and connects its click and camera listeners. refreshRoute
 * clears the map and redraws it in a fixed order: the route polyline, an optional ground overlay
 * image, the route markers, the user's location marker, and a dashed line from the user to the
 * destination marker. A location mode (0 to 3), set by the location button through
 * setLocationMode, decides whether location updates and compass sensors run and how the camera
 * follows the user. Shared fields keep the current markers, line and timer so each redraw can
 * remove what the previous one added.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.jaldedex.common.data.App;

import app.gms.PlayServicesAvailability;
import app.gms.PlayServicesUtil;
import app.gms.PlayServicesVersion;
import app.map.CameraUpdate;
import app.map.GoogleMapDelegate;
import app.map.GoogleMapWrapper;
import app.map.ListenerAdapter;
import app.map.MapReadyCallback;
import app.map.BitmapDescriptorFactoryImpl;
import app.map.ImageHandle;
import app.map.RuntimeRemoteException;
import app.map.UiSettingsWrapper;
import app.map.UiSettingsDelegate;
import app.map.model.Dash;
import app.map.model.Dot;
import app.map.model.GeoJsonData;
import app.map.model.GroundOverlayOptions;
import app.map.model.Marker;
import app.map.model.MarkerOptions;
import app.map.model.PatternItem;
import app.map.model.Polyline;
import app.map.model.PolylineOptions;
import app.map.model.StyleSpec;
import app.model.AppConfig;
import app.model.Annotation2;
import app.model.EventInfo;
import app.model.Event2;
import app.model.EventXmlParser;
import app.model.MapPin;
import app.model.Results;
import app.model.RouteRange;
import app.util.AnalyticsTracker;
import app.util.DimensionUtils;
import app.util.IntentFactory;
import app.util.ListUtils;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import dk.jaldedex.common.R;

public class MapActivity extends CompassActivity implements MapReadyCallback {
	/**
	 * Dash pattern for the user-to-destination line: a dot then a dash, repeated along the
	 * polyline.
	 */
	public static final List<PatternItem> strokePattern;
	
	static {
		new StyleSpec(0x000001, null);
		Dash dash = new Dash();
		strokePattern = Arrays.asList(new Dot(), dash);
	}
	
	/**
	 * Null until the asynchronous request started in initMap completes and onMapReady stores the
	 * map.
	 */
	public GoogleMapWrapper map;
	public Marker userMarker = null;
	public Marker destinationMarker = null;
	/**
	 * One marker per route annotation, in annotation order, or null when no stop markers are on
	 * the map; fitCameraToMarkers skips null entries.
	 */
	public Marker[] stopMarkers = null;

	/**
	 * Starts as an empty EventInfo in onCreate and is replaced by the chosen event's ticketPlan
	 * when there is one, so later reads of route need no null check.
	 */
	public EventInfo route = null;

	public Polyline routeLine = null;
	
	/**
	 * Runs only while in heading mode 3; setLocationMode creates and starts it there and cancels
	 * it when leaving that mode.
	 */
	public CountDownTimer headingTimer = null;
	
	/**
	 * Index of the route variant passed to loadRoute and loadAnnotations; it is set from the
	 * tapped route button's tag.
	 */
	public int routeIndex = 0;
	/**
	 * Bit mask passed to loadAnnotations, where bit 0x10 also says whether the user marker is
	 * shown. In two's complement -17 has every bit set except 0x10, so the marker starts hidden.
	 */
	public int modeFlags = -17; // all flags except the location marker flag (0x10)
	/**
	 * Mode 3 is the heading mode: updateUserLocation draws the heading icon and rotates the camera
	 * to the compass azimuth only in mode 3.
	 */
	public int locationMode = 0; // off, user, heading

	/**
	 * Updates the camera on the map to point at the bearing (azimuth).
	 *
	 * @param bearing the new camera bearing in degrees
	 */
	public final void updateCameraBearing(float bearing) {
		if (this.map == null)
			return;

		Log.d("DEBUG", String.format("updateCameraBearing: %f", bearing));

		// Recentres on the last known location but keeps the current zoom and tilt, so only the
		// centre and rotation change; without a fix the call does nothing.
		Location location = this.lastLocation;
		if (location != null) {
			CameraPosition previous = map.getCameraPosition();
			Objects.requireNonNull(previous, "previous must not be null.");
			CameraPosition position = new CameraPosition(
					new LatLng(location.getLatitude(), location.getLongitude()),
					previous.zoom,
					previous.tilt,
					bearing);
			map.animateCamera(IntentFactory.newCameraPosition(position));
		}
	}

	/**
	 * A null location keeps the existing marker. Otherwise the marker is replaced rather than
	 * moved, so its icon can switch with locationMode.
	 */
	public final void updateUserLocation(Location location) {
		if (location == null)
			return;

		if( userMarker != null) {
			userMarker.remove();
		}
		userMarker = null;

		LatLng mCurrentLatLong = new LatLng(location.getLatitude(), location.getLongitude());

		GoogleMapWrapper map = this.map;
		MarkerOptions options = new MarkerOptions();
		options.position = mCurrentLatLong;
		options.icon = DimensionUtils.fromResource(locationMode == 3 ? R.drawable.ic_my_location_heading : R.drawable.ic_my_location);
		// An anchor of (0.5, 0.5) puts the middle of the icon on the location.
		options.anchorU = 0.5f;
		options.anchorV = 0.5f;
		options.title = "My Location";
		Marker m = userMarker = map.addMarker(options);

		// Mode 3 turns the camera to the current azimuth around the new position. Mode 2 refits
		// the camera so the stops and the user marker stay in view. Other modes leave the camera
		// alone.
		if( (locationMode == 2 || locationMode == 3) && m != null) {
			if (locationMode == 3) {
				updateCameraBearing(azimuth);
			} else {
				this.fitCameraToMarkers(true);
			}
		}

		// The dashed line starts at userMarker, so it is redrawn after the marker is replaced.
		updateRouteLine();
	}

	/**
	 * With one stop and no counted user marker, the camera centres that stop at zoom 17 with
	 * bearing 0 and keeps the tilt. Otherwise it fits a padded box around all the markers.
	 */
	public final void fitCameraToMarkers(boolean animate) {
		if( stopMarkers == null )
			return;

		try {
			// Only mode 2 counts the user marker; in heading mode 3 the camera follows the bearing
			// instead.
			boolean hasUserMarker = (locationMode == 2 && userMarker != null);
			if(!hasUserMarker && stopMarkers.length == 1) {
				Marker marker = stopMarkers[0]; 
				if( marker != null ) {
					CameraPosition previous = map.getCameraPosition();
					Objects.requireNonNull(previous, "previous must not be null.");
					LatLng target = marker.getPosition();
					Objects.requireNonNull(target, "location must not be null.");
					CameraPosition position = new CameraPosition(target, 17, previous.tilt, 0);
					if(animate)
						map.animateCamera(IntentFactory.newCameraPosition(position));
					else
						map.moveCamera(IntentFactory.newCameraPosition(position));
				}
				return;
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Null entries are skipped, so a partly filled array still gives bounds.
			for (Marker marker : stopMarkers) {
				if(marker != null)
					builder.include(marker.getPosition());
			}

			if(hasUserMarker) {
				builder.include(userMarker.getPosition());
			}

			LatLngBounds bounds = builder.build();

			// Enforce a minimum latitude span around the markers.
			LatLng sw = bounds.southwest;
			LatLng ne = bounds.northeast;
			// For markers spanning 0.0005 degrees of latitude, newDelta = (0.002 - 0.0005) * 0.5 =
			// 0.00075. The corners added at ne + 0.00075 and sw - 0.00075 widen the span to about
			// 0.002, which limits how far the camera zooms in on close markers.
			if( ne.latitude - sw.latitude < 0.002f ) {
				double newDelta = ((0.002f - (ne.latitude - sw.latitude)) * 0.5);
				LatLng mincorner1    = new LatLng(ne.latitude + newDelta, ne.longitude);
				LatLng mincorner2    = new LatLng(sw.latitude - newDelta, sw.longitude);
				builder.include(mincorner1);
				builder.include(mincorner2);
				bounds = builder.build();
			}

			// Extend the bounds northwards by 5% of their height.
			LatLng corner3 = bounds.northeast;
			// For a span from 55.000 to 55.010, a point is added at 55.010 + 0.010 * 0.05 =
			// 55.0105, leaving extra room above the northernmost marker.
			LatLng corner4 = new LatLng( corner3.latitude + ((corner3.latitude - bounds.southwest.latitude) * 0.05f), corner3.longitude);
			builder.include(corner4);

			// 20 dp of padding keeps markers off the screen edges, for example 40 px at density
			// 2.0.
			CameraUpdate cameraUpdate = IntentFactory.newLatLngBounds(builder.build(), dpToPx(20));
			if(animate)
				map.animateCamera(cameraUpdate);
			else
				map.moveCamera(cameraUpdate);
		} catch (IllegalStateException e) {
			// The map is not laid out yet; retry once it has loaded.
			map.setPendingCallback(new GoogleMapWrapper.CancelableCallback() {
				@Override
				public final void onMapLoaded() {
					MapActivity mapActivity = MapActivity.this;
					mapActivity.fitCameraToMarkers(animate);
					// The callback clears itself after the retry, so one failed fit schedules at
					// most one extra attempt from here.
					mapActivity.map.setPendingCallback(null);
				}
			});
		}
	}


	@Override
	public void onMapReady(GoogleMapWrapper googleMap) {
		map = googleMap;

		// The style JSON is read fully into memory in 1 KB chunks until read returns -1, then
		// decoded as UTF-8.
		InputStream inputStream = getResources().openRawResource(R.raw.map_style);
		GeoJsonData geoJsonData;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try {
				while (true) {
					int readBytes = inputStream.read(buffer, 0, buffer.length);
					if (readBytes == -1) {
						break;
					}
					byteArrayOutputStream.write(buffer, 0, readBytes);
				}
			} finally {
				// Both streams are closed in finally even when a read fails. Close errors are
				// ignored so they cannot replace the read exception.
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
				try {
					byteArrayOutputStream.close();
				} catch (IOException ignored) {
				}
			}
			geoJsonData = new GeoJsonData(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
		} catch (IOException iOException) {
			// A read failure is rethrown as the unchecked Resources.NotFoundException, so
			// onMapReady needs no throws clause.
			throw new Resources.NotFoundException("Failed to read resource 2131755016: " + iOException.toString());
		}
		try {
			// Each delegate call can throw the checked RemoteException. Here and below it is
			// wrapped in the unchecked RuntimeRemoteException.
			googleMap.delegate.setMapStyle(geoJsonData);
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
		GoogleMapWrapper googleMap2 = this.map;
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position = new LatLng(0.0, 0.0);
		markerOptions.title = "Marker";
		googleMap2.addMarker(markerOptions);
		GoogleMapDelegate googleMapDelegate2 = this.map.delegate;
		try {
			// Marker clicks, info window clicks, map clicks and camera idle events each get their
			// own ListenerAdapter, built from this activity and a different integer (3, 1, 0 and
			// 2).
			googleMapDelegate2.setOnMarkerClickListener(new ListenerAdapter(this, 3));
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
		GoogleMapWrapper googleMapWrapper = this.map;
		Object mapListener = new Object() {
		};
		GoogleMapDelegate googleMapDelegate = googleMapWrapper.delegate;
		try {
			// The info window adapter wraps an empty anonymous object, not the activity.
			googleMapDelegate.setInfoWindowAdapter(new ListenerAdapter(mapListener));
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
		GoogleMapDelegate googleMapDelegate3 = this.map.delegate;
		try {
			googleMapDelegate3.setOnInfoWindowClickListener(new ListenerAdapter(this, 1));
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
		GoogleMapDelegate googleMapDelegate4 = this.map.delegate;
		try {
			googleMapDelegate4.setOnMapClickListener(new ListenerAdapter(this, 0));
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
		GoogleMapDelegate googleMapDelegate5 = this.map.delegate;
		try {
			googleMapDelegate5.setOnCameraIdleListener(new ListenerAdapter(this, 2));
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
		GoogleMapWrapper googleMapWrapper2 = this.map;
		try {
			// Removes any minimum and maximum zoom limits on the map.
			googleMapWrapper2.delegate.resetMinMaxZoomPreference();
		} catch (RemoteException remoteException) {
			throw new RuntimeRemoteException(remoteException);
		}
	}

	@Override
	public final void onLocationChanged(Location newLocation) {
		super.onLocationChanged(newLocation);
		// Besides redrawing the marker, updateUserLocation refits or rotates the camera in modes 2
		// and 3 and redraws the route line.
		this.updateUserLocation(newLocation);
	}
	
	@Override
	public final void onLocationUpdateFailure() {
		super.onLocationUpdateFailure();
		// A location failure drops to mode 0, which stops updates and sensors and removes the user
		// marker.
		this.setLocationMode(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleIfEmpty(R.string.map_title);
		
		// Default route used if parsing fails below. Any exception in the try is printed and
		// leaves this empty value.
		route = new EventInfo();
		
		// Parse XML Data
		XMLReader xr = null;
		try {
			// Event data.
			Event2 ed = App.eventConfig;
			// If App.eventConfig already holds event data, parsing is skipped; otherwise
			// map_data.xml is parsed with SAX.
			if (ed == null) {
				xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				try {
					// Turning off external entities stops the parser from loading outside files or
					// URLs that the XML refers to. A parser that does not support these features
					// is used as it is.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}

				EventXmlParser exmlp = new EventXmlParser();
				xr.setContentHandler(exmlp);

				// Custom?
				InputStream fs = AppConfig.openConfigFile(this, "map_data.xml");
				// A map_data.xml returned by AppConfig.openConfigFile is used instead of the
				// bundled raw resource.
				if (fs != null) {
					try {
						xr.parse(new InputSource(fs));
					} finally {
						fs.close();
					}
				} else {
					// No. Must use default one.
					InputStream in = this.getResources().openRawResource(R.raw.map_data);
					try {
						xr.parse(new InputSource(in));
					} finally {
						in.close();
					}
				}

				// Catch active event which will contain map data.
				Results rd = exmlp.raceData;

				// Without a map id extra, the entry whose eventId equals rd.settings.minAge is
				// chosen. With one, the first entry whose ticketPlan title matches it, ignoring
				// case, is chosen.
				String arg_map_id = this.getIntent().getStringExtra("dk.jaldedex.extra_map_id");

				if( StringUtils.isEmpty(arg_map_id) ) {
					for (int i = 0; i < rd.entries.size(); i++) {
						if (rd.settings.minAge == rd.entries.get(i).eventId) {
							ed = rd.entries.get(i);
							break;
						}
					}
				}
				else {
					for (Event2 event : rd.entries) {
						if (event.ticketPlan != null && event.ticketPlan.title.equalsIgnoreCase(arg_map_id)) {
							ed = event;
							break;
						}
					}
				}
						
				// Falls back to the first entry. With no entries ed stays null, so reading
				// ed.ticketPlan below throws; the catch prints it and route stays empty.
				if (ed == null) {
					if( rd.entries.size() > 0 ) {
						ed = rd.entries.get(0);
					}
				}
			}
					
			// Check event details for map data section.
			if( ed.ticketPlan != null ) {
				route = ed.ticketPlan;
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}

	public void onRouteButtonClick(View view) {
		// The tag must hold an integer string; any other value throws NumberFormatException.
		routeIndex = Integer.parseInt(view.getTag().toString());
		// refreshInfo is true, and drawRoutePath uses it to fit the camera to the new path even
		// though refreshCamera is false.
		this.refreshRoute(true, false, true);
	}
	
	public void onUserLocationButtonClick(android.view.View view) {
		// While the marker flag is set, the button moves mode 1 to 2, mode 2 to 3, and mode 3 or
		// any other mode to 0. With the flag clear it goes straight to 2. From the start state,
		// clicks give user, heading, off, and then repeat.
		if( (modeFlags & 0x0010) > 0 ) {
			switch(locationMode) {
			case 1:
				AnalyticsTracker.logSelectItem("map_toggle_location", "map_location_user", "Location Mode User");
				this.setLocationMode(2);
				this.fitCameraToMarkers(true); // Center on location again.
			break;
			case 2:
				AnalyticsTracker.logSelectItem("map_toggle_location", "map_location_heading", "Location Mode Heading");
				this.setLocationMode(3);
			break;	
			default:
			case 3:
				AnalyticsTracker.logSelectItem("map_toggle_location", "map_location_off", "Location Mode Off");
				this.setLocationMode(0);
				this.fitCameraToMarkers(true); // Center on location again.
			break;		
			}
		}	
		else {
			AnalyticsTracker.logSelectItem("map_toggle_location", "map_location_user", "Location Mode User");
			this.setLocationMode(2);
		}
	}
	
	/**
	 * Draws a short label onto a copy of a marker drawable and returns it as a marker icon.
	 */
	public final CameraUpdate createRouteIcon(int drawableId, int distance, boolean drawDistance) {
		int offsetLeft = 0;
		int offsetTop = 0;
		
		// Get bitmap, allow editing of copy.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), drawableId);
		// Canvas needs a mutable bitmap, and decodeResource may return an immutable one, so a
		// mutable ARGB_8888 copy is drawn on.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// drawDistance only picks between the two text colours; the label itself comes from
		// distance.
		if( drawDistance )
			paint.setColor(this.getResources().getColor(R.color.map_marker_text_color_active));
		else
			paint.setColor(this.getResources().getColor(R.color.map_marker_text_color));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// At density 2.0 the 11 dp text size becomes (int)(22 + 0.75) = 22 px.
		paint.setTextSize(dpToPx(11));

		// distance
		int finishDistance = App.eventDistance;

		// Bitmap and Canvas.
		Canvas canvas = new Canvas(bitmap);
		// Text is centred horizontally on offsetLeft, and offsetTop is the text baseline, both in
		// pixels from the bitmap's top-left corner.
		offsetLeft = (int) this.getResources().getDimensionPixelOffset(R.dimen.map_marker_distance_offset_x);
		offsetTop = (int) this.getResources().getDimensionPixelOffset(R.dimen.map_marker_distance_offset_y);

		// A distance of 0 gives "S". The event's total distance, the end of the last route group
		// and some fixed values give the finish string. Any other value shows whole kilometres by
		// integer division, so 5000 and 5999 both show 5.
		if( distance == 0 ) {
			canvas.drawText("S", /* Start */
			offsetLeft, offsetTop, paint);
		}
		else if( distance == finishDistance ) {
			canvas.drawText(this.getResources().getString(R.string.map_marker_finish), 
			offsetLeft, offsetTop, paint);
		}
		else if( route.groups.size() > 0 && ListUtils.getFromEnd(route.groups, 1) != null
				&& distance == ((RouteRange) ListUtils.getFromEnd(route.groups, 1)).end) {
			// The size check in the condition keeps getFromEnd from running on an empty group
			// list.
			canvas.drawText(this.getResources().getString(R.string.map_marker_finish), 
			offsetLeft, offsetTop, paint);			
		}
		else {			
			if( distance == 21097 ) {
				canvas.drawText("H", /* Halv */
				offsetLeft, offsetTop, paint);
			}
			else if( distance == 42195 ) {
				canvas.drawText(this.getResources().getString(R.string.map_marker_finish), 
				offsetLeft, offsetTop, paint);
			}
			else if( distance == 1609 ) {
				canvas.drawText(this.getResources().getString(R.string.map_marker_finish), 
				offsetLeft, offsetTop, paint);
			}
			else
				canvas.drawText(String.valueOf(distance/1000), /* num */
				offsetLeft, offsetTop, paint);				
		}

		return DimensionUtils.fromBitmap(bitmap);
	}

	/**
	 * Removes the previous stop markers, then adds one marker per annotation returned for the
	 * current modeFlags and routeIndex.
	 */
	public void updateRouteMarkers(boolean updateInfo) throws IOException {
		
		if( stopMarkers != null ) {
			for (Marker m : stopMarkers) {
				// Markers are removed from the map before the array is dropped, so a refresh does
				// not leave duplicates.
				m.remove();
			}
			stopMarkers = null;
		}

		// An empty list leaves stopMarkers null, so fitCameraToMarkers returns without moving the
		// camera.
		ArrayList<Annotation2> annotations = route.loadAnnotations(modeFlags, routeIndex);
		if( annotations.size() > 0 ) {

			if( stopMarkers != null) {
				if(annotations.size() != stopMarkers.length ) {
					for (Marker m : stopMarkers) {
						m.remove();
					}
					stopMarkers = null;					
				} 
			}

			if( stopMarkers == null ) {
				stopMarkers = new Marker[annotations.size()];

				// Places
				for( int i = 0; i < annotations.size(); i++ ) {
					Annotation2 marker = annotations.get(i);
					CameraUpdate icon;
					// Time stop (0x000002) and mile (0x000004) annotations get an icon with
					// marker.order drawn on it. Any other type uses the icon from
					// route.resolveIcon.
					switch(marker.type) {
						default:
							icon = DimensionUtils.fromResource(route.resolveIcon(marker.type));
							break;
						
						case 0x000002:
							icon = this.createRouteIcon(R.drawable.ic_map_marker_timestop, marker.order, false);
							break;
													
						case 0x000004:
							icon = this.createRouteIcon(R.drawable.ic_map_marker_mile, marker.order, true);
							break;			
					}

					// Time stop and mile markers are centred on their position.
					if( marker.type == 0x000002 || marker.type == 0x000004) {
						GoogleMapWrapper map = this.map;
						MarkerOptions options = new MarkerOptions();
						options.setPosition(marker.location);
						options.anchorU = 0.5f;
						options.anchorV = 0.5f;
						options.title = marker.name;
						options.snippet = marker.description;
						options.icon = icon;
						Marker m = map.addMarker(options);
						// The annotation is stored on the marker, so code that gets a marker can
						// read its annotation back from the tag.
						m.setTag(marker);
						// The array index matches the annotation index, which the update branch
						// below relies on.
						stopMarkers[i] = m;
					}
					// For any other marker icon, anchor the lower middle of the icon on this geo position.
					else {
						GoogleMapWrapper map = this.map;
						MarkerOptions options = new MarkerOptions();
						options.setPosition(marker.location);
						options.title = marker.name;
						options.snippet = marker.description;
						options.icon = icon;
						Marker m = map.addMarker(options);
						m.setTag(marker);
						stopMarkers[i] = m;
					}
				}
			}
			else {
				// Update current markers.
				for( int i = 0; i < annotations.size(); i++ ) {
					Annotation2 marker = annotations.get(i);
					Marker m = stopMarkers[i];
	
					// Refresh title and snippet, and reopen a shown info window.
					m.setTitle(marker.name);
					m.setSnippet(marker.description);
					
					// Hiding and then showing an open info window makes it display the new title
					// and snippet; a closed window stays closed.
					boolean shown = m.isInfoWindowShown();
					if (shown) {
						m.hideInfoWindow();
						m.showInfoWindow();
					}
				}
			}
		}
	}

	/**
	 * Removes the previous line, then draws a new dashed line from userMarker to destinationMarker
	 * when both exist.
	 */
	public final void updateRouteLine() {
		if( routeLine != null) {
			try {
				routeLine.delegate.remove();
			} catch (RemoteException e) {
				throw new RuntimeRemoteException(e);
			}
		}

		// Without both markers no new line is drawn, so the map is left without a route line.
		if (this.userMarker == null || this.destinationMarker == null)
			return;

		int colorLine = this.getResources().getColor(R.color.map_line_route);

		PolylineOptions options = new PolylineOptions();
		// A width of 3 dp is 6 px at density 2.0, since (int)(6 + 0.75) = 6.
		options.width = dpToPx(3);
		options.color = colorLine;
		options.pattern = strokePattern;
		LatLng from = this.userMarker.getPosition();
		LatLng to = this.destinationMarker.getPosition();
		// The from point and then the to point go into the options' own list, giving a single
		// straight segment.
		List<LatLng> points = options.points;
		Objects.requireNonNull(points, "point must not be null.");
		points.add(from);
		List<LatLng> points2 = options.points;
		Objects.requireNonNull(points2, "point must not be null.");
		points2.add(to);
		routeLine = map.addPolyline(options);
	}

	public void onMarkersUpdated(boolean b) throws IOException {

	}

	/**
	 * Covers route.area's rectangle with an image. It uses a PNG named after area.label in the app
	 * files directory if that exists, otherwise a bundled drawable of that name. Nothing is drawn
	 * when area is null or neither image is found.
	 */
	public final void showMapOverlay() {
		if( this.route.area != null ) {
			LatLng boundsSW = route.area.corner1;
			LatLng boundsNE = route.area.corner2;

			LatLngBounds customMapData = null;
			// The bounds are built from the two area corners with their longitudes swapped.
			LatLng sw = new LatLng(boundsSW.latitude, boundsNE.longitude);
			LatLng ne = new LatLng(boundsNE.latitude, boundsSW.longitude);
			customMapData = new LatLngBounds(ne, sw);

			try {
				this.map.delegate.resetMinMaxZoomPreference();
			} catch (RemoteException e) {
				throw new RuntimeRemoteException(e);
			}

			// A label such as park is looked up as park.png in getFilesDir().
			File localOverlay = new File(this.getFilesDir(), route.area.label + ".png");
			if( localOverlay.exists() ) {
				GroundOverlayOptions gmap = new GroundOverlayOptions();
				String fileName = route.area.label + ".png";
				Objects.requireNonNull(fileName, "fileName must not be null");
				CameraUpdate image;
				try {
					BitmapDescriptorFactoryImpl factory = DimensionUtils.factory;
					Objects.requireNonNull(factory, "IBitmapDescriptorFactory is not initialized");
					// The image is loaded by file name through the shared factory, which must
					// already be set in DimensionUtils.factory.
					ImageHandle handle = factory.fromFile(fileName);
					image = new CameraUpdate(handle, 1);
				} catch (RemoteException e) {
					throw new RuntimeRemoteException(e);
				}
				gmap.image = image;
				// An overlay is placed either by position or by bounds; this throws if a position
				// was already set before the bounds are assigned.
				if(gmap.position != null) throw new IllegalStateException("Position has already been set using position: ".concat(String.valueOf(gmap.position)));
				gmap.bounds = customMapData;
				this.map.addGroundOverlay(gmap);
			}
			else {
				// Is our top-level map bundled in the app?
				int resId = App.getDrawableId(route.area.label);

				// Show overlay.
				if( resId > 0) {
					// Only a positive drawable id from App.getDrawableId leads to a bundled
					// overlay.
					GroundOverlayOptions gmap = new GroundOverlayOptions();
					gmap.image = DimensionUtils.fromResource(resId);
					if(gmap.position != null) throw new IllegalStateException("Position has already been set using position: ".concat(String.valueOf(gmap.position)));
					gmap.bounds = customMapData;
					this.map.addGroundOverlay(gmap);
				}
			}
		}
	}

	/**
	 * Rebuilds the map from route and routeIndex. clear() removes every marker, line and overlay,
	 * so each layer is drawn again in order.
	 */
	public final void refreshRoute(boolean refreshInfo, boolean refreshCamera, boolean animateCamera) {
		try {
			GoogleMapWrapper map = this.map;
			try {
				// After clear, the stored Marker and Polyline objects refer to removed items; the
				// steps below replace them.
				map.delegate.clear();
				
				// Turns zoom buttons, the compass and rotate gestures on and the map toolbar off.
				// Each nested catch wraps that level's RemoteException.
				UiSettingsWrapper uiSettings = map.getUiSettings();
				try {
					((UiSettingsDelegate) uiSettings.delegate).setZoomControlsEnabled(true);

					// Refresh options
					UiSettingsWrapper uiSettings2 = map.getUiSettings();
					try {
						((UiSettingsDelegate) uiSettings2.delegate).enableCompass();

						UiSettingsWrapper uiSettings3 = map.getUiSettings();
						try {
							((UiSettingsDelegate) uiSettings3.delegate).enableRotateGestures();

							UiSettingsWrapper uiSettings4 = map.getUiSettings();
							try {
								((UiSettingsDelegate) uiSettings4.delegate).setMapToolbarEnabled(false);

								// Draw route
								ArrayList<MapPin> pins = route.loadRoute(routeIndex);
								// refreshInfo also decides whether drawRoutePath fits the camera
								// to the whole path.
								this.drawRoutePath(pins, refreshInfo, animateCamera);

								// Show map overlay.
								this.showMapOverlay();

								// Update route markers.
								this.updateRouteMarkers(true);
								// Called right after updateRouteMarkers has rebuilt the stop
								// markers.
								this.onMarkersUpdated(true);

								// Update location markers.
								if( (modeFlags & 0x0010) > 0 )
									this.updateUserLocation(this.lastLocation);
								else {
									if( userMarker != null) {
										userMarker.remove();
									}
									userMarker = null;
								}
								// Runs after the user marker is redrawn, because the line starts
								// at userMarker.
								this.updateRouteLine();

								// Adjust camera based on markers.
								if(refreshCamera)
									this.fitCameraToMarkers(animateCamera);
							}
							catch (RemoteException e) {
								throw new RuntimeRemoteException(e);
							}
						}
						catch (RemoteException e) {
							throw new RuntimeRemoteException(e);
						}
					}
					catch (RemoteException e) {
						throw new RuntimeRemoteException(e);
					}
				}
				catch (RemoteException e) {
					throw new RuntimeRemoteException(e);
				}
			}
			catch (RemoteException e) {
				throw new RuntimeRemoteException(e);
			}
		}
		catch(Exception e) {
			// Any failure, including wrapped RemoteExceptions and IOException from marker loading,
			// is printed, and the refresh stops at the failing step.
			e.printStackTrace();
		}
	}

	/**
	 * Draws the route as one polyline through the pins in order and can fit the camera to it. A
	 * null list or fewer than two pins draws nothing and leaves the camera alone.
	 */
	public final void drawRoutePath(ArrayList<MapPin> pins, boolean elevateCameraToBounds, boolean animateCamera) {
		int colorLine = this.getResources().getColor(R.color.map_line_route);

		PolylineOptions options = new PolylineOptions();
		options.width = dpToPx(3);
		options.color = colorLine;

		// Build bounds to fit all points in viewport.
		LatLngBounds.Builder builder;
		builder = new LatLngBounds.Builder();

		if( pins != null && pins.size() > 1 ) {
			for( int i = 0; i < pins.size(); i++ ) {
				LatLng from;
				from = pins.get(i).position;
				List<LatLng> points = options.points;
				Objects.requireNonNull(points, "point must not be null.");
				points.add(from);			
				builder.include(from);
			}
			map.addPolyline(options);

			// Switch focus to include full path in view.
			if(elevateCameraToBounds) {
				try {
					LatLngBounds bounds = builder.build();

					// Extend the bounds northwards by 5% of their height.
					LatLng corner3 = bounds.northeast;
					// Adds the same 5% northward margin as fitCameraToMarkers, but without a
					// minimum span.
					LatLng corner4 = new LatLng( corner3.latitude + ((corner3.latitude - bounds.southwest.latitude) * 0.05f), corner3.longitude);
					builder.include(corner4);

					CameraUpdate cameraUpdate = IntentFactory.newLatLngBounds(builder.build(), dpToPx(20));
					if (animateCamera)
						map.animateCamera(cameraUpdate);
					else
						map.moveCamera(cameraUpdate);
				}
				catch( IllegalStateException e ) {
					// If the map has no size yet, building the bounds update throws
					// IllegalStateException, and ReloadCallback is set to run once the map loads.
					map.setPendingCallback(new ReloadCallback(this));
				}
			}
		}
	}

	/**
	 * Converts dp units into pixels, based on screen density.
	 */
	public final int dpToPx(int dp) {
		float density = this.getResources().getDisplayMetrics().density;
		// Adding 0.75 before truncating rounds a fraction of 0.25 or more up. For example, 3 dp at
		// density 1.5 gives (int)(4.5 + 0.75) = 5, and 20 dp at 2.0 gives (int)(40 + 0.75) = 40.
		return (int) (dp * density + 0.75f);
	}
		
	public final void setLocationMode(int newMode) {
		// Returns early when the mode is unchanged, so repeated calls do not restart timers or
		// location updates.
		if(newMode == this.locationMode)
			return;

		// Enable location marker when finally activating.
		modeFlags |= 0x0010;

		// The flag is set above and only case 0 clears it, so any new mode other than 0 shows the
		// location marker.
		switch(newMode) {
			case 3:
				// Enable compass
				this.registerSensors();
				if (headingTimer != null) {
					headingTimer.cancel();
				}
				headingTimer = null;
				// The old timer is cancelled before it is replaced, so only one heading timer
				// runs.
				headingTimer = new ActivityCountdownTimer(this);
				headingTimer.start();

				// We update instantly
				updateCameraBearing(this.azimuth);

				ImageButton userButton = findViewById(R.id.mylocation_button);
				userButton.setImageResource(R.drawable.ic_map_compass);
				break;

			// Location updates start only when coming from mode 0.
			case 1:
			case 2:
				// Enable location updates
				if(this.locationMode == 0)
					startLocationUpdates2(true);

				// Unenable compass
				if(this.locationMode == 3) {
					// Leaving heading mode unregisters the sensor listener and stops its timer
					// while location updates keep running.
					sensorManager.unregisterListener(this);
					sensorsRegistered = false;

					if (headingTimer != null) {
						headingTimer.cancel();
					}
					headingTimer = null;
				}

				userButton = findViewById(R.id.mylocation_button);
				userButton.setImageResource(R.drawable.ic_map_marker);
				break;

			case 0:

				// Unenable indicator when deactivating
				modeFlags -= 0x0010;

				stopLocationUpdates2();
				sensorManager.unregisterListener(this);
				sensorsRegistered = false;

				if (headingTimer != null) {
					headingTimer.cancel();
				}
				headingTimer = null;

				userButton = findViewById(R.id.mylocation_button);
				userButton.setImageResource(R.drawable.ic_map);
				break;
		}

		// locationMode is written after the switch because cases 1 and 2 compare against the old
		// mode.
		this.locationMode = newMode;

		// Same marker handling as refreshRoute, now using the updated flag.
		if( (modeFlags & 0x0010) > 0 )
			this.updateUserLocation(this.lastLocation);
		else {
			if( userMarker != null) {
				userMarker.remove();
			}
			userMarker = null;
		}
		this.updateRouteLine();
	}
	
	public final void initMap() {		
		// Once map is set nothing happens; until then each call checks Google Play services again.
		// On success getMapAsync later calls onMapReady.
		if (map == null) {
			final int versionCode = PlayServicesVersion.CODE;
			final int errorCode = PlayServicesUtil.isAvailable(this, 12451000);
			// Zero means the services are available at the required version; other values are
			// error codes.
			if (errorCode == 0) {
				SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map_map_fragment);
				smf.getMapAsync(this);
			} else {
				if (PlayServicesUtil.isUserResolvableError(errorCode)) {
					// Report an updating Play Services install as code 18.
					boolean updating = errorCode == 18 || (errorCode == 1 && PlayServicesUtil.isUpdating(this));
					// Code 18, and code 1 while PlayServicesUtil.isUpdating is true, both show the
					// dialog for code 18. Other resolvable codes are shown as they are.
					int dialogCode = updating ? 18 : errorCode;
					PlayServicesAvailability.INSTANCE.getErrorDialog(this, dialogCode, 1, null).show();
				} else {
					// Without a resolvable error no map can be shown, so the activity shows a
					// toast and closes.
					showToast(R.string.app_error_gmapunavailable, 1);
					finish();
				}
			}
		}
	}
	
}
