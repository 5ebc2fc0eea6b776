/*
 * Builds a Results object from a SAX stream of a <Data> document: data-set settings plus one
 * Event2 per accepted <Record>, each with its distances, categories, segments, split times, menu,
 * map info, race records and field configurations. The public fields act as a set of open
 * builders. startElement creates a builder only when its parent builder is already open.
 * endElement copies the element's collected text into the innermost open builder, and when a
 * builder's own element closes, it attaches that builder to its parent and resets the field to
 * null. Records are kept until the count limit is hit or an old record appears. After that, only
 * settings are still read.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

import app.util.ConfigStore;
import app.util.DateUtils;
import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * The SAX parsing handler for the <Data> structure: the settings of the
 * data set and its <Record> events with their distances, map info,
 * menu items, race records and configurations.
 */
public final class EventXmlParser extends XmlTextHandler
{	
	/**
	 * Root result, created when <Data> opens; while it is null, every closing tag in the settings
	 * branch is ignored.
	 */
	public Results raceData = null;
	/**
	 * The <Record> being built; null between records, which sends closing tags to the settings
	 * branch of endElement.
	 */
	public Event2 event = null;
	/**
	 * Open distance; closing <Distance> adds it to event.sessions, and its presence routes closing
	 * tags to the distance branch before any other record-level builder.
	 */
	public Event3 distance = null;
	/**
	 * Open category, added to distance.entries when <Category> closes.
	 */
	public Alert category = null;
	/**
	 * Open NC category, added to distance.runners rather than to entries when <NCCategory> closes.
	 */
	public Alert ncCategory = null;
	/**
	 * Open segment, added to distance.laps when <Segment> closes; while non-null it takes the
	 * distance's closing tags ahead of the distance's own fields.
	 */
	public Lap segment = null;
	/**
	 * Open split time, added to distance.stages when the <Time> element closes.
	 */
	public Stage splitTime = null;
	/**
	 * Open configuration set, handed to event.pricing when <Configurations> closes.
	 */
	public Directory configurations = null;
	/**
	 * Open field, added to one of the three configuration lists chosen by configSection.
	 */
	public Label configField = null;
	/**
	 * Open menu, stored as event.organizer when <MenuItems> closes.
	 */
	public Section menuItems = null;
	/**
	 * Open menu entry, added to menuItems.rows when <MenuItem> closes.
	 */
	public Session menuItem = null;
	/**
	 * Open GPS object, added to segment.timing.annotations when <GPSObject> closes; while open, it
	 * captures Title, Distance and Type ahead of the segment.
	 */
	public Annotation2 gpsObject = null;
	/**
	 * Open map info, stored as event.ticketPlan when <MapInfo> closes.
	 */
	public EventInfo mapInfo = null;
	/**
	 * Open map section, added to mapInfo.groups.
	 */
	public RouteRange mapSection = null;
	/**
	 * Open overlay; only one is kept, because each closing <MapOverlay> replaces mapInfo.area.
	 */
	public MapArea mapOverlay = null;
	/**
	 * Open marker, added to mapInfo.filters.
	 */
	public BitmaskEntry mapMarker = null;
	/**
	 * Open race record, added to event.extras.
	 */
	public Summary raceRecord = null;
	/**
	 * Local name of the open LeaderBoard, Search or Favourites element, kept exactly as spelled in
	 * the document; all later comparisons ignore case.
	 */
	public String configSection = null;
	/**
	 * Read once when the parser is constructed, so a single parse uses one snapshot of the
	 * setting.
	 */
	public final int maxEvents = ConfigStore.getInt("UL_EVENTS_MAX");
	/**
	 * Oldest accepted record year: with current year Y and UL_EVENTS_MAX_YEARS = 3, this is Y - 2,
	 * so the current year and the two before it pass.
	 */
	public final int minRecordYear = DateUtils.getYear(new Date()) - ConfigStore.getInt("UL_EVENTS_MAX_YEARS") + 1;
	/**
	 * Set once and never cleared in this class. After it is set, startElement creates no builders,
	 * and endElement treats every closing tag as a possible settings tag.
	 */
	public boolean limitReached = false;

	/**
	 * All state comes from field initializers, so a fresh instance is needed for each document.
	 */
	public EventXmlParser()
	{

	}

	// The following method is called by the parser to handle the end element
	@Override 
	public final void endElement(String uri, String localName, String qName)
	{
	   	// Cleared for every closing tag, before dispatch, whichever branch handles the tag.
	   	reading = false;

	   	// Outside a record, or once the limit is reached, only data-set settings are read;
	   	// record-level tags closing here are simply ignored.
	   	if (event == null || limitReached)
	   	{
	   		if (raceData != null)
	   		{
				if (localName.equalsIgnoreCase("AndroidVersion"))
				{
	   				// Settings setters receive the raw text; any conversion happens inside
	   				// Settings.
	   				raceData.getSettings().setLimit(getText());
				}
				else
				if (localName.equalsIgnoreCase("CacheKey"))
				{
	   				raceData.getSettings().setOffset(getText());
				}
				else
				if (localName.equalsIgnoreCase("MainEventId"))
				{
	   				raceData.getSettings().setMinAge(getText());
				}
				else
				if (localName.equalsIgnoreCase("RefreshInterval"))
				{
	   				raceData.getSettings().setRefreshDelay(getText());
				}
				else
				if (localName.equalsIgnoreCase("ReloadInterval"))
				{
	   				raceData.getSettings().setTimeout(getText());
				}
				else
				if (localName.equalsIgnoreCase("FastReloadInterval"))
				{
	   				raceData.getSettings().setSleepMs(getText());
				}
				else
				if (localName.equalsIgnoreCase("MapRefreshInterval"))
				{
	   				raceData.getSettings().setAckMs(getText());
				}
				else
				if (localName.equalsIgnoreCase("MapReloadInterval"))
				{
	   				raceData.getSettings().setPollMs(getText());
				}
				else
				if (localName.equalsIgnoreCase("MapFastReloadInterval"))
				{
	   				raceData.getSettings().setCacheMs(getText());
				}
				else
				if (localName.equalsIgnoreCase("TopResults"))
				{
	   				raceData.getSettings().setRetryLimit(getText());
				}
				else
				if (localName.equalsIgnoreCase("MaxTopResults"))
				{
	   				raceData.getSettings().setPageCount(getText());
				}
				else
				if (localName.equalsIgnoreCase("MaxLiveResults"))
				{
	   				raceData.getSettings().setBatchSize(getText());
				}
				else
				if (localName.equalsIgnoreCase("MaxSearchResults"))
				{
					try
					{
						// Non-numeric text leaves priority unchanged. MaxTrackingDelay and
						// SearchRecords also write priority, so whichever of the three closes last
						// decides the value.
						raceData.getSettings().priority = Integer.parseInt(getText());
					}
					catch (NumberFormatException ignored)
					{
					}
				}
				else
				if (localName.equalsIgnoreCase("MinTrackingDelay"))
				{
	   				raceData.getSettings().setMaxLaps(getText());
				}
				else
				if (localName.equalsIgnoreCase("MaxTrackingDelay"))
				{
	   				raceData.getSettings().setPriority(getText());
				}
				else
				if (localName.equalsIgnoreCase("ValidateResults"))
				{
	   				raceData.getSettings().setShowSplitsFlag(getText());
				}
				else
				if (localName.equalsIgnoreCase("UpdateTracking"))
				{
	   				raceData.getSettings().setShowRanking(getText());
				}
				else
				if (localName.equalsIgnoreCase("UpdateRaceTime"))
				{
	   				raceData.getSettings().setShowCountdown(getText());
				}
				else
				if (localName.equalsIgnoreCase("EnablePreResults"))
				{
	   				raceData.getSettings().setShowMap(getText());
				}
				else
				if (localName.equalsIgnoreCase("EnableProfileId"))
				{
					raceData.getSettings().setShowHeader(getText());
				}
				else
			    if (localName.equalsIgnoreCase("EnableWCSearch"))
			    {
					raceData.getSettings().setShowNotes(getText());
				}
				else
			    if (localName.equalsIgnoreCase("EnableLiveWCSearch"))
			    {
					raceData.getSettings().setShowTimes(getText());
				}
				else
			    if (localName.equalsIgnoreCase("EnableAutoSearch"))
			    {
					raceData.getSettings().setAutoStart(getText());
				}
				else
			    if (localName.equalsIgnoreCase("EnableLiveAutoSearch"))
			    {
					raceData.getSettings().setAutoStop(getText());
				}
				else
			    if (localName.equalsIgnoreCase("MinAutoSearchChars"))
			    {
					try
					{
						// Like priority, maxLaps is also written by MinTrackingDelay and
						// SearchMinChars; the last one to close wins, and bad numbers are skipped.
						raceData.getSettings().maxLaps = Integer.parseInt(getText());
					}
					catch (NumberFormatException ignored)
					{
					}
				}
	   		}
	   	}
	   	else
	   	{
			// Inside a record, the deepest open builder is tested first, so a child's tags never
			// reach its parent's fields.
			if (distance != null)
			{
				if (category != null)
				{
					if (localName.equalsIgnoreCase("Id"))
					{
						category.message = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("WebTitle"))
					{
						category.detail = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("PrintTitle"))
					{
						// PrintTitle is only a fallback for an empty detail. If PrintTitle comes
						// before WebTitle, WebTitle still overwrites it.
						if (category.detail.length() == 0)
							category.detail = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Sex"))
					{
						// the category's sex is not stored
					}
					else
					if (localName.equalsIgnoreCase("MinAge"))
					{
						try
						{
							// MinAge goes to severity and MaxAge to priority; text that is not an
							// integer leaves the field as it was.
							category.severity = Integer.parseInt(buffer.toString());
						}
						catch (NumberFormatException ignored)
						{
						}
					}
					else
					if (localName.equalsIgnoreCase("MaxAge"))
					{
						try
						{
							category.priority = Integer.parseInt(buffer.toString());
						}
						catch (NumberFormatException ignored)
						{
						}
					}
					else
		   			if (localName.equalsIgnoreCase("Category"))
		   			{
		   				// Closing Category attaches the category and clears the field, so later Id
		   				// or WebTitle tags no longer reach it.
		   				distance.entries.add(category);

		   				category = null;
		   			}
				}

			    // Tested even right after a category closes, because this test is not chained to
			    // the category block; only one of the two builders is normally open.
			    if (ncCategory != null)
			    {
					if (localName.equalsIgnoreCase("Id"))
					{
						ncCategory.message = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("WebTitle"))
					{
						ncCategory.detail = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("PrintTitle"))
					{
						if (ncCategory.detail.length() == 0)
							ncCategory.detail = buffer.toString();
					}
		   			else
		   			if (localName.equalsIgnoreCase("NCCategory"))
		   			{
		   				distance.runners.add(ncCategory);

		   				ncCategory = null;
		   			}
			    }
				else
			    if (segment != null)
			    {
			    	// Tags of an open GPS object are taken before the segment's own Title or Type.
			    	// A <Distance> inside it ends up here, not at the distance's closing code.
			    	if (gpsObject != null)
					{
						if (localName.equalsIgnoreCase("Title"))
						{
							gpsObject.name = buffer.toString();
						}
						else
						if (localName.equalsIgnoreCase("Distance"))
						{
							try
							{
								// rounded to the nearest 100
								gpsObject.order = (Integer.parseInt(buffer.toString()) + 50) / 100 * 100;
							}
							catch (NumberFormatException ignored)
							{
							}
						}
						else
						if (localName.equalsIgnoreCase("Type"))
						{
							try
							{
								// Type 1 becomes 4 and type 2 stays 2; any other number leaves
								// gpsObject.type unchanged.
								int type = Integer.parseInt(buffer.toString());

								if (type == 1)
									gpsObject.type = 4;
								if (type == 2)
									gpsObject.type = 2;
							}
							catch (NumberFormatException ignored)
							{
							}
						}
						else
						if (localName.equalsIgnoreCase("GPS"))
						{
							try
							{
								// Expects "lat,lng"; extra comma-separated values are ignored, and
								// fewer than two leave location unset.
								String[] coords = buffer.toString().split(",");

								if (coords.length >= 2)
									gpsObject.location = new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
							}
							catch (NumberFormatException ignored)
							{
							}
						}
						else
						if (localName.equalsIgnoreCase("GPSObject"))
						{
							// Normally already set by startElement, which gives every new segment
							// an EventInfo; created here only if it was cleared.
							if (segment.timing == null)
								segment.timing = new EventInfo();
							segment.timing.annotations.add(gpsObject);

							gpsObject = null;
						}
					}
					else
					if (localName.equalsIgnoreCase("Id"))
					{
						segment.name = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Title"))
					{
						segment.category = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("StartPoint"))
					{
						segment.startStage = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("EndPoint"))
					{
						segment.endStage = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("MobileAlias"))
					{
						segment.team = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("AvgType"))
					{
						segment.route = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("GPSTrack"))
					{
						// whitespace separated "lat,lng" points
						ArrayList<LatLng> track = new ArrayList<>();

						// Leading whitespace yields an empty first token, which splits to a single
						// element and is skipped by the length check.
						for (String pointText : buffer.toString().split("\\s+"))
						{
							String[] coords = pointText.split(",");

							if (coords.length >= 2)
								track.add(new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1])));
						}

						if (segment.timing == null)
							segment.timing = new EventInfo();
						// Replaces any points set by an earlier GPSTrack in the same segment.
						segment.timing.points = track;

						// bounds of the track, computed but not kept
						boolean first = true;
						double maxLat = 0.0;
						double maxLng = 0.0;
						double minLat = 0.0;
						double minLng = 0.0;

						for (LatLng point : track)
						{
							if (first)
							{
								minLat = point.latitude;
								minLng = point.longitude;
								first = false;
								maxLat = minLat;
								maxLng = minLng;
								continue;
							}

							double lat = point.latitude;
							if (lat > maxLat)
								maxLat = lat;

							double lng = point.longitude;
							if (lng > maxLng)
								maxLng = lng;

							if (lat < minLat)
								minLat = lat;

							if (lng < minLng)
								minLng = lng;
						}

						new LatLng(maxLat, maxLng);
						new LatLng(minLat, minLng);
					}
		   			else
		   			if (localName.equalsIgnoreCase("Segment"))
		   			{
						// The segment already holds its back-reference to this distance from
						// startElement.
						distance.laps.add(segment);

	   					segment = null;
		   			}
			    }
			    else
			    if (splitTime != null)
			    {
					if (localName.equalsIgnoreCase("Id"))
					{
						splitTime.time = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Segment"))
					{
						// Matches startElement, which opens no segment while a split time is open,
						// so a <Segment> here is just the split's code text.
						splitTime.code = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Title"))
					{
						splitTime.label = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Length"))
					{
						try
						{
							splitTime.order = Integer.parseInt(buffer.toString());
						}
						catch (NumberFormatException ignored)
						{
						}
					}
		   			else
		   			if (localName.equalsIgnoreCase("Time"))
		   			{
		   				// The closing <Time> element, not a field of its own, completes the split
		   				// time.
		   				distance.stages.add(splitTime);

		   				splitTime = null;
		   			}
			    }
				else
		   		if (localName.equalsIgnoreCase("DistanceID"))
		   		{
					distance.name = buffer.toString();
				}
				else
		   		if (localName.equalsIgnoreCase("DistanceStartDate"))
		   		{
					// Uses the event's time zone at this moment, so TimeZoneInternet must close
					// earlier in the record for the offset to apply.
					distance.startDate = parseDate(event.getTimeZone());
				}
				else
		   		if (localName.equalsIgnoreCase("DistanceEndDate"))
		   		{
					distance.endDate = parseDate(event.getTimeZone());
				}
				else
		   		if (localName.equalsIgnoreCase("DistanceTitle"))
		   		{
					distance.location = buffer.toString();
				}
				else
		   		if (localName.equalsIgnoreCase("DistanceLength"))
		   		{
					try
					{
						// DistanceLength text is stored in flags; non-numeric text leaves it
						// unchanged.
						distance.flags = Integer.parseInt(buffer.toString());
					}
					catch (NumberFormatException ignored)
					{
					}
				}
				else
			    if (localName.equalsIgnoreCase("Distance"))
			    {
					// A <Distance> closing inside a GPS object is consumed by the segment branch
					// above, so only a top-level Distance ends the distance here.
					event.sessions.add(distance);

					distance = null;
				}
			}
		    else
		    if (menuItems != null)
		    {
		    	// Entry tags go to the open entry; with no entry open, only the closing MenuItems
		    	// tag matters.
		    	if (menuItem != null)
		    	{
					if (localName.equalsIgnoreCase("Name"))
					{
						menuItem.title = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Type"))
					{
						menuItem.bio = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("Url"))
					{
						menuItem.fallbackCode = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("MenuItem"))
					{
						menuItems.rows.add(menuItem);

						menuItem = null;
					}
		    	}
		    	else
		    	{
			        if (localName.equalsIgnoreCase("MenuItems"))
			        {
						event.organizer = menuItems;

						menuItems = null;
					}
				}
		    }
		    else
			if (mapInfo != null)
			{
				// Map-info scalar tags are checked before the child builders, so these names are
				// stored on mapInfo even when they appear inside a section, marker or overlay.
				if (localName.equalsIgnoreCase("FilePrefix"))
				{
					mapInfo.filePrefix = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("MapId"))
				{
					mapInfo.title = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("MapImageRef"))
				{
					mapInfo.subtitle = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("ZoomMarkers"))
				{
					// parseBoolean comes from the base class and reads the collected text.
					mapInfo.showRoute = parseBoolean();
				}
				else
				if (localName.equalsIgnoreCase("EnableMultiSelect"))
				{
					mapInfo.showLabels = parseBoolean();
				}
				else
			    if (mapSection != null)
			    {
					if (localName.equalsIgnoreCase("StartDistance"))
					{
						try
						{
							mapSection.start = Integer.parseInt(buffer.toString());
						}
						catch (NumberFormatException ignored)
						{
						}
					}
					else
					if (localName.equalsIgnoreCase("EndDistance"))
					{
						try
						{
							mapSection.end = Integer.parseInt(buffer.toString());
						}
						catch (NumberFormatException ignored)
						{
						}
					}
					else
					if (localName.equalsIgnoreCase("SectionMap"))
					{
						try
						{
							mapSection.interval = Integer.parseInt(buffer.toString());
						}
						catch (NumberFormatException ignored)
						{
						}
					}
					else
					if (localName.equalsIgnoreCase("SectionTitle"))
					{
						// If SectionTitleDa closes before SectionTitle, the plain title overwrites
						// it, so the override depends on document order.
						mapSection.label = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("SectionTitleDa"))
					{
						// the "Da" variant replaces the text unless the app language is "en"
						if (!App.getStringResource(R.string.app_language).equalsIgnoreCase("en"))
							mapSection.label = buffer.toString();
					}
		   			else
		   			if (localName.equalsIgnoreCase("MapSection"))
		   			{
		   				// Sections accumulate in document order.
		   				mapInfo.groups.add(mapSection);

	   					mapSection = null;
		   			}
			    }
			    else
			    if (mapMarker != null)
			    {
					if (localName.equalsIgnoreCase("MarkerID"))
					{
						// MarkerID is read as an integer through the base class parseInt.
						mapMarker.flags = parseInt();
					}
					else
					if (localName.equalsIgnoreCase("MarkerName"))
					{
						mapMarker.key = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("MarkerTitle"))
					{
						mapMarker.label = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("MarkerTitleDa"))
					{
						if (!App.getStringResource(R.string.app_language).equalsIgnoreCase("en"))
							mapMarker.label = buffer.toString();
					}
		   			else
		   			if (localName.equalsIgnoreCase("MapMarker"))
		   			{
		   				mapInfo.filters.add(mapMarker);

	   					mapMarker = null;
		   			}
			    }
			    else
				if (mapOverlay != null)
				{
					if (localName.equalsIgnoreCase("OverlayFile"))
					{
						mapOverlay.label = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("OverlayFileDa"))
					{
						if (!App.getStringResource(R.string.app_language).equalsIgnoreCase("en"))
							mapOverlay.label = buffer.toString();
					}
					else
					if (localName.equalsIgnoreCase("TopLeft"))
					{
						// Corner text is converted by the base class parseLatLng.
						mapOverlay.corner1 = parseLatLng();
					}
					else
					if (localName.equalsIgnoreCase("BottomRight"))
					{
						mapOverlay.corner2 = parseLatLng();
					}
		   			else
		   			if (localName.equalsIgnoreCase("MapOverlay"))
		   			{
		   				// A later overlay in the same map info replaces this one.
		   				mapInfo.area = mapOverlay;

	   					mapOverlay = null;
		   			}
				}
				else
		        if (localName.equalsIgnoreCase("MapInfo"))
		        {
					// Map info is attached only when no section, marker or overlay is still open.
					event.ticketPlan = mapInfo;

					mapInfo = null;
				}
			}
		    else
			if (raceRecord != null)
			{
				if (localName.equalsIgnoreCase("RRTitle"))
				{
					raceRecord.title = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("RRTitleDa"))
				{
					if (!App.getStringResource(R.string.app_language).equalsIgnoreCase("en"))
						raceRecord.title = buffer.toString();
				}
				if (localName.equalsIgnoreCase("RRLongTitle"))
				{
					raceRecord.description = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("RRLongTitleDa"))
				{
					if (!App.getStringResource(R.string.app_language).equalsIgnoreCase("en"))
						raceRecord.description = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("RRGender"))
				{
					raceRecord.url = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("RRNation"))
				{
					raceRecord.imageUrl = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("RRNationCode"))
				{
					raceRecord.category = buffer.toString();
				}
				else
				if (localName.equalsIgnoreCase("RRTime"))
				{
					// RRTime is kept twice: as raw text in label and as a parsed duration in
					// count.
					raceRecord.label = buffer.toString();
					raceRecord.count = parseDuration();
				}
				else
				if (localName.equalsIgnoreCase("RRMAxDelay"))
				{
					// Both delay values are handed to setters as raw text.
					raceRecord.setRank(buffer.toString());
				}
				else
				if (localName.equalsIgnoreCase("RRMaxDelayFG"))
				{
					raceRecord.setScore(buffer.toString());
				}
				else
		        if (localName.equalsIgnoreCase("RaceRecord"))
		        {
					// Race records accumulate in event.extras in document order.
					event.extras.add(raceRecord);

					raceRecord = null;
				}
			}
			else
			if (configurations != null)
			{
		        // The closing Configurations tag is checked first; it hands over everything read,
		        // including fields still in the lists.
		        if (localName.equalsIgnoreCase("Configurations"))
		        {
					event.pricing = configurations;

					configurations = null;
				}
				else
				if (localName.equalsIgnoreCase(configSection))
				{
					configSection = null;
				}
				else
				if (configField != null)
				{
					if (localName.equalsIgnoreCase("id"))
					{
						configField.sizeLevel = parseInt();
					}
					else
					if (localName.equalsIgnoreCase("data"))
					{
						configField.text = getText();
					}
					else
					if (localName.equalsIgnoreCase("align"))
					{
						configField.setAlignment(getText());
					}
					else
					if (localName.equalsIgnoreCase("width"))
					{
						// A width of "auto" is stored as 0; any other text goes through parseInt.
						if (getText().equalsIgnoreCase("auto"))
							configField.colorLevel = 0;
						else
							configField.colorLevel = parseInt();
					}
					else
					if (localName.equalsIgnoreCase("Field"))
					{
						// The list is chosen by section name ignoring case, so an opening
						// "LeaderBoard" matches "Leaderboard"; a field in any other section is
						// dropped.
						if (configSection.equalsIgnoreCase("Leaderboard"))
							configurations.listA.add(configField);
						else
						if (configSection.equalsIgnoreCase("Search"))
							configurations.listB.add(configField);
						else
						if (configSection.equalsIgnoreCase("Favourites"))
							configurations.listC.add(configField);

						configField = null;
					}
				}
				else
				if (localName.equalsIgnoreCase("ShareMessage"))
				{
					// ShareMessage and ShareLogo apply only when no field is open.
					configurations.id = getText();
				}
				else
				if (localName.equalsIgnoreCase("ShareLogo"))
				{
					configurations.setTitle(getText());
				}
			}
		    else
			if (localName.equalsIgnoreCase("GenderID"))
			{
				// Called once for each GenderID element closed at record level.
				event.addAgeGroup(getText());
			}
		    else
			if (localName.equalsIgnoreCase("NCGenderID"))
			{
				event.addGenderGroup(getText());
			}
	   		else
			if (localName.equalsIgnoreCase("EventId"))
			{
				try
				{
					event.eventId = Integer.parseInt(getText());
				}
				catch (NumberFormatException ignored)
				{
				}
			}
		    else
		    if (localName.equalsIgnoreCase("Title"))
		    {
				event.title = getText();
			}
		    else
		    if (localName.equalsIgnoreCase("TitleDa"))
		    {
				// The Danish title replaces Title unless the app language is "en"; if TitleDa
				// closes first, a later Title overwrites it.
				if (!App.getStringResource(R.string.app_language).equalsIgnoreCase("en"))
					event.title = getText();
			}
		    else
		    if (localName.equalsIgnoreCase("ShortTitle"))
		    {
				event.setVenue(getText());
			}
		    else
		    if (localName.equalsIgnoreCase("Location"))
		    {
				event.setTicketUrl(getText());
			}
		    else
		    if (localName.equalsIgnoreCase("GPS"))
		    {
				event.setCoordinates(getText());
			}
		    else
		    if (localName.equalsIgnoreCase("Nation"))
		    {
				event.setVenueCity(getText());
			}
		    else
		    if (localName.equalsIgnoreCase("NationName"))
		    {
				event.setVenueName(getText());
			}
		    else
		    if (localName.equalsIgnoreCase("NationCode"))
		    {
				event.setImageUrl(getText());
			}
		    else
	        if (localName.equalsIgnoreCase("TimeZoneInternet"))
	        {
	        	// Must close before Date, EndDate and the distance dates, since each of those
	        	// reads the time zone when it is parsed.
	        	event.setTimeZone(parseInt());
	        }
		    else
			if (localName.equalsIgnoreCase("Date"))
			{
				event.setDate(parseDate(event.getTimeZone()));
			}
			else
			if (localName.equalsIgnoreCase("EndDate"))
			{
				// EndDate is passed to setStartDate, as the code stands.
				event.setStartDate(parseDate(event.getTimeZone()));
		    }
			else
		    if (localName.equalsIgnoreCase("Sport"))
		    {
				try
				{
					event.categoryId = Integer.parseInt(getText());
				}
				catch (NumberFormatException ignored)
				{
				}
			}
		    else
	        if (localName.equalsIgnoreCase("Status"))
	        {
				try
				{
					event.saleFlag = Integer.parseInt(getText());
				}
				catch (NumberFormatException ignored)
				{
				}
		    }
		    else
	        if (localName.equalsIgnoreCase("AppCertificate"))
	        {
			    event.setSoldOut(parseBoolean());
	        }
	        else
	        if (localName.equalsIgnoreCase("BibsVisible"))
	        {
			    event.setVisible(parseBoolean());
	        }
	        else
			if (localName.equalsIgnoreCase("VideoConfigUrl"))
			{
				event.setSourceId(getText());
			}
	        else
			if (localName.equalsIgnoreCase("TrackerID"))
			{
				event.setPriceText(getText());
			}
			else
			if (localName.equalsIgnoreCase("UseAppTracker"))
			{
				event.setFeatured(getText());
			}
			else
			if (localName.equalsIgnoreCase("EventText"))
			{
				event.setTicketInfo(getText());
			}
			else
			if (localName.equalsIgnoreCase("EventAndroidUrl"))
			{
				event.artistName = getText();
			}
			else
			if (localName.equalsIgnoreCase("EventEntryUrl"))
			{
				event.setDefaultUrl(getText());
			}
			else
			if (localName.equalsIgnoreCase("EventWebUrl"))
			{
				// EventWebUrl is a fallback used only when EventAndroidUrl left artistName empty;
				// if it closes first and EventAndroidUrl follows, the latter overwrites it.
				if (event.getArtistName().length() == 0)
					event.artistName = getText();
			}
			else
	        if (localName.equalsIgnoreCase("EventSplashUrl"))
	        {
				event.setSourceTag(getText());
			}
			else
	   		if (localName.equalsIgnoreCase("EventSplashTime"))
	   		{
	   	    	event.setUpdatedAt(parseInt());
			}
			else
	   		if (localName.equalsIgnoreCase("MenuLogo"))
	   		{
				event.setSourceName(getText());
			}
			else
	        if (localName.equalsIgnoreCase("Description"))
	        {
		    	event.setStartTime(getText());
		    }
		    else
	        if (localName.equalsIgnoreCase("DescriptionEN"))
	        {
		    	event.setEndTime(getText());
		    }
		    else
	        if (localName.equalsIgnoreCase("Record"))
	        {
				// The year comes from the Date element; a record without one gets whatever getDate
				// returns for an unset date.
				int recYear = DateUtils.getYear(event.getDate());

				// With maxEvents = 50 and 50 entries stored, the record is rejected. A single
				// record older than minRecordYear also sets limitReached, so all later records are
				// skipped even if they are recent.
				if (raceData.getEntries().size() < maxEvents
						&&
					recYear >= minRecordYear)
				{
					raceData.addEntry(event);
				}
				else
				{
					limitReached = true;
				}

			    // Cleared in both cases; a rejected record is simply discarded, and the settings
			    // branch takes over.
			    event = null;
			}
		    else
			if (localName.equalsIgnoreCase("SearchRecords"))
			{
				try
				{
					// Record-level variants of the search settings write to the same settings
					// fields as the data-level tags.
					raceData.getSettings().priority = Integer.parseInt(getText());
				}
				catch (NumberFormatException ignored)
				{
				}
			}
		    else
			if (localName.equalsIgnoreCase("SearchLive"))
			{
				raceData.getSettings().setAutoStart(getText());
			}
		    else
			if (localName.equalsIgnoreCase("SearchMinChars"))
			{
				try
				{
					raceData.getSettings().maxLaps = Integer.parseInt(getText());
				}
				catch (NumberFormatException ignored)
				{
				}
			}
		}
	}
	 
	// The following method is called by the parser to handle the start element
	@Override 
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
		// The base class sees every opening tag first, even after the limit is reached.
		super.startElement(namespaceURI, localName, qName, atts);

		// Once the limit is reached, no builder is created, so tags of later records fall through
		// to the settings branch.
		if (!limitReached)
		{
			if (localName.equalsIgnoreCase("Data"))
			{
				raceData = new Results();
			}
			else
			if (localName.equalsIgnoreCase("Record"))
			{
				// The event shares the data set's settings object, so <Data> must open before the
				// first <Record>.
				event = new Event2(raceData.settings);
			}
			else
	        if (localName.equalsIgnoreCase("MapInfo"))
	        {
				// Each builder is created only under its parent, so stray elements outside their
				// parent never open a builder.
				if (event != null)
					mapInfo = new EventInfo();
		    }
	        else
	        if (localName.equalsIgnoreCase("MenuItems"))
	        {
				if (event != null)
					menuItems = new Section();
		    }
	        else
		    if (localName.equalsIgnoreCase("MenuItem"))
		    {
				if (menuItems != null)
					menuItem = new Session();
		    }
	        else
	        if (localName.equalsIgnoreCase("MapSection"))
	        {
				if (mapInfo != null)
					mapSection = new RouteRange();
		    }
	        else
	        if (localName.equalsIgnoreCase("MapMarker"))
	        {
				if (mapInfo != null)
					mapMarker = new BitmaskEntry();
		    }
	        else
			if (localName.equalsIgnoreCase("MapOverlay"))
			{
				if (mapInfo != null)
					mapOverlay = new MapArea();
			}
	        else
			if (localName.equalsIgnoreCase("RaceRecord"))
			{
				if (event != null)
					raceRecord = new Summary();
			}
			else
	   		if (localName.equalsIgnoreCase("Distance"))
	   		{
	   			if (event != null
	   					&&
	   				gpsObject == null) // a Distance inside a GPSObject belongs to that object
	   		    	distance = new Event3(0);
	   		}
	        else
	        if (localName.equalsIgnoreCase("Category"))
	        {
	   			if (distance != null)
		    		category = new Alert();
	   		}
		    else
	        if (localName.equalsIgnoreCase("NCCategory"))
	        {
	   			if (distance != null)
		    		ncCategory = new Alert();
	   		}
		    else
			if (localName.equalsIgnoreCase("Time"))
			{
				if (distance != null)
					splitTime = new Stage();
			}
			else
		    if (localName.equalsIgnoreCase("Segment"))
		    {
		    	if (distance != null
			        &&
		    		splitTime == null) // a Segment inside a Time element is a value of that split time
		    	{
			    	// Strings start empty and timing starts as a fresh EventInfo, so tags missing
			    	// from the document leave "" rather than null. GPSObject and GPSTrack can then
			    	// append or assign without creating timing. The back-reference ends as the
			    	// enclosing distance.
			    	Lap lap = new Lap();
			    	lap.event = null;
			    	lap.name = "";
			    	lap.category = "";
			    	lap.team = "";
			    	lap.route = "";
			    	lap.startStage = "";
			    	lap.endStage = "";
			    	lap.timing = new EventInfo();
			    	lap.duration = 0;
			    	lap.position = 0;
			    	lap.event = distance;
			    	segment = lap;
		    	}
		    }
		    else
	        if (localName.equalsIgnoreCase("GPSObject"))
	        {
				// GPS objects are recognised only inside a segment.
				if (segment != null)
					gpsObject = new Annotation2();
		    }
	        else
	        if (localName.equalsIgnoreCase("Configurations"))
	        {
	        	// Unlike the other builders, this one does not check for an open event; clearing
	        	// configSection stops a section left over from an earlier set from leaking into
	        	// this one.
	        	configurations = new Directory();
	        	configSection = null;
		    }
	        else
	        if (localName.equalsIgnoreCase("LeaderBoard"))
	        {
	        	// Stores the tag as spelled; the Field closing code compares it ignoring case.
	        	if (configurations != null)
	        		configSection = localName;
		    }
	        else
	        if (localName.equalsIgnoreCase("Search"))
	        {
	        	if (configurations != null)
	        		configSection = localName;
		    }
	        else
	        if (localName.equalsIgnoreCase("Favourites"))
	        {
	        	if (configurations != null)
	        		configSection = localName;
		    }
	        else
		    if (localName.equalsIgnoreCase("Field"))
		    {
		    	// A Field opens only inside both a configuration set and one of its sections.
		    	if (configurations != null
		    			&&
		    		configSection != null)
		    		configField = new Label();
		    }
		}
	}
}
