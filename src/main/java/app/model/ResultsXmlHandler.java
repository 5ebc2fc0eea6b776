/*
 * Builds a list of race participants from a results XML document through SAX callbacks.
 * startElement creates the object for each opening record, split, pre-time, lap or picture list,
 * and raises an "in section" flag. endElement copies the element's collected text into whichever
 * object is open, and attaches finished objects to the current Participant. A fixed priority chain
 * of null checks and flags picks the target, so one tag name can fill different fields depending
 * on the section it closes in. A Data element must come before any record, and an Info block
 * before the records for its event name to be copied. getResults is read once parsing is done.
 */
package app.model;

import android.util.Log;

import app.util.DateUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public final class ResultsXmlHandler extends XmlTextHandler {
  /**
   * Supplies each record's visibility, the time zone for dates, and the fallback start date when a
   * record has no DistanceStartDate.
   */
  public final Event2 event2;
  /**
   * Non-null only between a Record's start and end tags; endElement uses null here to treat
   * closing tags as event-level Info rather than participant fields.
   */
  public Participant currentEntry = null;
  /**
   * Shared by Times/Time and TimesEstimated/EstimatedTime; an estimated split is told apart by
   * selected being true, set when it is created.
   */
  public Venue currentSplit = null;
  public NamedCount currentPreTime = null;
  public CacheEntry currentLap = null;
  /**
   * Not created in startElement: each GPSSequence close flushes the previous point and opens the
   * next, so a sequence's GPSDistance and GPSEstimate values go into the point opened by the
   * preceding GPSSequence close.
   */
  public MapPin currentGpsPoint = null;
  /**
   * Copied into every Participant when its Record opens, so only an Info/Event seen before a
   * record reaches it.
   */
  public String eventName = "";
  public Boolean inInfo = false;
  public Boolean inTimes = false;
  public Boolean inPreTimes = false;
  public Boolean inLapTimes = false;
  public Boolean inTracking = false;
  public Boolean inTimesEstimated = false;
  public Boolean inGpsEstimated = false;
  /**
   * Stays null until Data opens; while null, endElement reads only an Error element, so this
   * doubles as the "before data" mode.
   */
  public ArrayList<Participant> results = null;
  /**
   * Non-null only between Pictures start and end; while set, endElement routes all closing tags to
   * the picture block.
   */
  public ArrayList<String> pictureUrls = null;
  
  public ResultsXmlHandler(Event2 event) {
    super();
    event2 = event;
  }
  
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    super.startElement(uri, localName, qName, attributes);
    // Opening Data replaces the list, so records from an earlier Data element would no longer be
    // in results.
    if(localName.equalsIgnoreCase("Data")) {
      results = new ArrayList<Participant>();
    }
    else if(localName.equalsIgnoreCase("Info")) {
      inInfo = true;
    }
    else if(localName.equalsIgnoreCase("Record")) {
      // Each record starts blank apart from the event name and visibility; all other fields fill
      // in as its child elements close.
      currentEntry = new Participant();
      currentEntry.event = eventName;
      currentEntry.visible = event2.visible;
    }
    else if(localName.equalsIgnoreCase("Times")) {
      inTimes = true;
    }
    else if(localName.equalsIgnoreCase("Time")) {
      currentSplit = new Venue();
    }
    else if(localName.equalsIgnoreCase("PreTimes")) {
      inPreTimes = true;
    }
    else if(localName.equalsIgnoreCase("PreTime")) {
      // Zero and empty defaults mean a PreTime with no Id or TimeOfDay child still gets added with
      // these values.
      currentPreTime = new NamedCount();
      currentPreTime.name = "";
      currentPreTime.count = 0;
    }
    else if(localName.equalsIgnoreCase("LapTimes")) {
      inLapTimes = true;
    }
    else if(localName.equalsIgnoreCase("LapTime")) {
      // All lap values start at zero, so any missing LapTime child leaves its field at 0 when the
      // lap is added.
      currentLap = new CacheEntry();
      currentLap.name = "";
      currentLap.rotation = 0;
      currentLap.sampleSize = 0;
      currentLap.quality = 0;
      currentLap.maxSize = 0;
      currentLap.selected = false;
    }
    else if(localName.equalsIgnoreCase("Tracking")) {
      inTracking = true;
    }
    else if(localName.equalsIgnoreCase("TimesEstimated")) {
      inTimesEstimated = true;
    }
    else if(localName.equalsIgnoreCase("EstimatedTime")) {
      // Same Venue type as a regular split; selected marks it as estimated, and endElement adds it
      // to a different list.
      currentSplit = new Venue();
      currentSplit.selected = true;
    }
    else if(localName.equalsIgnoreCase("GPSEstimated")) {
      inGpsEstimated = true;
    }
    else if(localName.equalsIgnoreCase("Pictures")) {
      pictureUrls = new ArrayList<String>();
    }
  }
  
  @Override
  public final void endElement(String uri, String localName, String qName) {
    // Cleared before any dispatch so text arriving after this closing tag is not treated as part
    // of it.
    reading = false;
    if(results == null) {
      // Before Data, only the error message matters; it is kept in the inherited tag field for the
      // caller to read.
      if(localName.equalsIgnoreCase("Error")) {
        tag = buffer.toString();
      }
    }
    else if(currentEntry == null) {
      // Not in a row yet, just information about the event
      if(inInfo) {
        if(localName.equalsIgnoreCase("Event")) {
          eventName = buffer.toString();
        }
        else if(localName.equalsIgnoreCase("Info")) {
          inInfo = false;
        }
      }
    }
    else if(inTimesEstimated) {
      if(localName.equalsIgnoreCase("TimesEstimated")) {
        inTimesEstimated = false;
        // Clearing here makes any stray children after the section close fall into the do-nothing
        // branch below.
        currentSplit = null;
      }
      else if(currentSplit == null) {
        // Do nothing
      }
      else if(localName.equalsIgnoreCase("DistanceLength")) {
        currentSplit.distanceMeters = parseInt();
      }
      else if(localName.equalsIgnoreCase("DistanceTitle")) {
        currentSplit.phone = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("Segment")) {
        currentSplit.address = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("TimeRace")) {
        currentSplit.rating = parseDuration();
      }
      else if(localName.equalsIgnoreCase("TimeSplit")) {
        currentSplit.reviewCount = parseDuration();
      }
      else if(localName.equalsIgnoreCase("TimeTrans")) {
        // The duration is still parsed but the value is thrown away.
        parseDuration();  // Transition time is not kept
      }
      else if(localName.equalsIgnoreCase("TimeSegment")) {
        currentSplit.priceLevel = parseDuration();
      }
      else if(localName.equalsIgnoreCase("TimeOfDay")) {
        currentSplit.openFlag = parseDuration();
      }
      else if(localName.equalsIgnoreCase("AvgSplit")) {
        // A dot marks a speed value read as a double (flag 2); otherwise it is a pace duration
        // (flag 1). For example "12.5" gives latitude 12.5 with flag 2. Whichever of AvgSplit and
        // AvgSegment closes last decides closeFlag.
        if(buffer.toString().contains(".")) {
          currentSplit.latitude = parseDouble();
          currentSplit.closeFlag = 2;  // Speed
        }
        else {
          currentSplit.latitude = parseDuration();
          currentSplit.closeFlag = 1;  // Pace
        }
      }
      else if(localName.equalsIgnoreCase("AvgSegment")) {
        if(buffer.toString().contains(".")) {
          currentSplit.longitude = parseDouble();
          currentSplit.closeFlag = 2;  // Speed
        }
        else {
          currentSplit.longitude = parseDuration();
          currentSplit.closeFlag = 1;  // Pace
        }
      }
      else if(localName.equalsIgnoreCase("EstimatedTime")) {
        // Estimated splits go to splits.tagsA, apart from the regular splits kept in result.laps.
        currentEntry.result.splits.tagsA.add(currentSplit);
        currentSplit = null;
      }
    }
    else if(inGpsEstimated) {
      if(localName.equalsIgnoreCase("GPSDistance")) {
        currentGpsPoint.pinId = parseInt();
      }
      else if(localName.equalsIgnoreCase("GPSEstimate")) {
        // Expects "latitude,longitude"; any text that does not split into exactly two parts is
        // ignored, but non-numeric parts make Double.parseDouble throw NumberFormatException.
        String[] split = buffer.toString().split(",");
        if(split.length == 2) {
          currentGpsPoint.position = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
        }
      }
      else if(localName.equalsIgnoreCase("GPSSequence")) {
        if(currentGpsPoint != null) {
          currentEntry.result.splits.tagsB.add(currentGpsPoint);
        }
        currentGpsPoint = new MapPin();
      }
      else if(localName.equalsIgnoreCase("GPSEstimated")) {
        // Flushes the last open point when the section closes, since no further GPSSequence close
        // will add it.
        if(currentGpsPoint != null) {
          currentEntry.result.splits.tagsB.add(currentGpsPoint);
          currentGpsPoint = null;
        }
        inGpsEstimated = false;
      }
    }
    else if(inTracking) {
      if(localName.equalsIgnoreCase("Segment")) {
        currentEntry.result.splits.title = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("DistanceCompleted")) {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, which aborts
        // the parse.
        currentEntry.result.splits.level = Integer.parseInt(buffer.toString());
      }
      else if(localName.equalsIgnoreCase("AvgHHMMSS")) {
        currentEntry.result.splits.score = parseDuration();
      }
      else if(localName.equalsIgnoreCase("AvgMilliSecs")) {
        // Integer division truncates to whole seconds: 90500 ms gives 90.
        currentEntry.result.splits.score = Integer.parseInt(buffer.toString()) / 1000;
      }
      else if(localName.equalsIgnoreCase("RaceTimerHHMMSS")) {
        // Both timer fields get the same text. The skew is negative start-time epoch seconds minus
        // the timer: start at 1000 s and timer 300 gives -1300. It is only computed if ClockStart
        // already set startTime; otherwise the Record close may compute it from the gun time.
        currentEntry.result.splits.startTime = parseDuration();
        currentEntry.result.splits.endTime = parseDuration();
        if(currentEntry.result.startTime != null) {
          currentEntry.result.splits.updatedTime = -DateUtils.calendarToUnixSeconds(currentEntry.result.startTime) - currentEntry.result.splits.startTime;
          Log.d("DEBUG", String.format("Clock skew: %d", currentEntry.result.splits.updatedTime));
        }
      }
      else if(localName.equalsIgnoreCase("RaceTimerMilliSecs")) {
        // Milliseconds truncated to seconds: 3725900 gives 3725 for both fields.
        currentEntry.result.splits.startTime = Integer.parseInt(buffer.toString()) / 1000;
        currentEntry.result.splits.endTime = Integer.parseInt(buffer.toString()) / 1000;
        if(currentEntry.result.startTime != null) {
          currentEntry.result.splits.updatedTime = -DateUtils.calendarToUnixSeconds(currentEntry.result.startTime) - currentEntry.result.splits.startTime;
          Log.d("DEBUG", String.format("Tracking Clock Skew: %d", currentEntry.result.splits.updatedTime));
        }
      }
      else if(localName.equalsIgnoreCase("SlowDownWarning")) {
        // Only "Yes", in any letter case, gives true; any other text, including empty, gives
        // false.
        currentEntry.result.splits.pinned = buffer.toString().equalsIgnoreCase("Yes");
      }
      else if(localName.equalsIgnoreCase("GPSUpdatedMillisecs")) {
        currentEntry.result.splits.category = Integer.parseInt(buffer.toString()) / 1000;
      }
      else if(localName.equalsIgnoreCase("GPSPosition")) {
        String[] split = buffer.toString().split(",");
        if(split.length == 2) {
          MapPin pinpoint = new MapPin();
          pinpoint.position = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
          // Uses the level read from DistanceCompleted earlier in this Tracking block; if that
          // element comes later, the pin takes whatever level held at this point.
          pinpoint.pinId = currentEntry.result.splits.level;
          currentEntry.result.splits.tagsB.add(pinpoint);
        }
      }
      else if(localName.equalsIgnoreCase("Tracking")) {
        inTracking = false;
      }
    }
    else if(inTimes) {
      // Closing Times ends the split section and drops any unfinished split.
      if(localName.equalsIgnoreCase("Times")) {
        inTimes = false;
        currentSplit = null;
      }
      else if(currentSplit == null) {
        // Do nothing
      }
      else if(localName.equalsIgnoreCase("DistanceLength")) {
        currentSplit.distanceMeters = parseInt();
      }
      else if(localName.equalsIgnoreCase("DistanceTitle")) {
        currentSplit.phone = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("Id")) {
        currentSplit.name = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("Segment")) {
        currentSplit.address = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("TimeRaceRankDistance")) {
        currentSplit.sortOrder = parseInt();
      }
      else if(localName.equalsIgnoreCase("TimeRaceRankDistanceSex")) {
        currentSplit.zoom = parseInt();
      }
      else if(localName.equalsIgnoreCase("TimeRaceRankDistanceCategory")) {
        currentSplit.widthPx = parseInt();
      }
      else if(localName.equalsIgnoreCase("TimeRaceRankDistanceStartGroup")) {
        currentSplit.heightPx = parseInt();
      }
      else if(localName.equalsIgnoreCase("TimeRace")) {
        currentSplit.rating = parseDuration();
      }
      else if(localName.equalsIgnoreCase("TimeSplit")) {
        currentSplit.reviewCount = parseDuration();
      }
      else if(localName.equalsIgnoreCase("TimeTrans")) {
        parseDuration();  // Transition time is not kept
      }
      else if(localName.equalsIgnoreCase("TimeSegment")) {
        currentSplit.priceLevel = parseDuration();
      }
      else if(localName.equalsIgnoreCase("TimeOfDay")) {
        currentSplit.openFlag = parseDuration();
      }
      else if(localName.equalsIgnoreCase("AvgSplit")) {
        if(buffer.toString().contains(".")) {
          currentSplit.latitude = parseDouble();
          currentSplit.closeFlag = 2;  // Speed
        }
        else {
          currentSplit.latitude = parseDuration();
          currentSplit.closeFlag = 1;  // Pace
        }
      }
      else if(localName.equalsIgnoreCase("AvgSegment")) {
        if(buffer.toString().contains(".")) {
          currentSplit.longitude = parseDouble();
          currentSplit.closeFlag = 2;  // Speed
        }
        else {
          currentSplit.longitude = parseDuration();
          currentSplit.closeFlag = 1;  // Pace
        }
      }
      else if(localName.equalsIgnoreCase("Time")) {
        // A finished regular split is added to result.laps; the Record-close fallback below checks
        // this list's size.
        currentEntry.result.laps.add(currentSplit);
        currentSplit = null;
      }
    }
    else if(inPreTimes) {
      // Pre-time children are only read while a PreTime is open; its close adds it to
      // result.markers and clears the reference.
      if(localName.equalsIgnoreCase("PreTimes")) {
        inPreTimes = false;
      }
      else if(currentPreTime == null) {
        // Do nothing
      }
      else if(localName.equalsIgnoreCase("Id")) {
        currentPreTime.name = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("TimeOfDay")) {
        currentPreTime.count = parseDuration();
      }
      else if(localName.equalsIgnoreCase("PreTime")) {
        currentEntry.result.markers.add(currentPreTime);
        currentPreTime = null;
      }
    }
    else if(inLapTimes) {
      if(localName.equalsIgnoreCase("LapTimes")) {
        inLapTimes = false;
        currentLap = null;
      }
      else if(currentLap == null) {
        // Do nothing
      }
      else if(localName.equalsIgnoreCase("LapFullName")) {
        // LapFullName through LapTimeDay fill the open lap; its LapTime close adds it to
        // result.pauses.
        currentLap.name = buffer.toString();
      }
      else if(localName.equalsIgnoreCase("LapTimeRace")) {
        currentLap.rotation = parseDuration();
      }
      else if(localName.equalsIgnoreCase("LapTimeLap")) {
        currentLap.quality = parseDuration();
      }
      else if(localName.equalsIgnoreCase("LapTimeTrans")) {
        currentLap.sampleSize = parseDuration();
      }
      else if(localName.equalsIgnoreCase("LapTimeDay")) {
        currentLap.maxSize = parseDuration();
      }
      else if(localName.equalsIgnoreCase("LapTime")) {
        currentEntry.result.pauses.add(currentLap);
        currentLap = null;
      }
    }
    else if(pictureUrls != null) {
      if(localName.equalsIgnoreCase("PictureUrl")) {
        pictureUrls.add(buffer.toString());
      }
      else if(localName.equalsIgnoreCase("Pictures")) {
        // The list itself is handed to the participant, and the field is reset so the branch chain
        // returns to participant fields.
        currentEntry.tags = pictureUrls;
        pictureUrls = null;
      }
    }
    else if(localName.equalsIgnoreCase("EntryID")) {
      currentEntry.categoryId = parseInt();
    }
    else if(localName.equalsIgnoreCase("OnRegId")) {
      currentEntry.teamId = parseInt();
    }
    else if(localName.equalsIgnoreCase("AllowPublic")) {
      currentEntry.flagU = parseBoolean();
    }
    else if(localName.equalsIgnoreCase("AllowPictures")) {
      currentEntry.flagV = parseBoolean();
    }
    else if(localName.equalsIgnoreCase("AllowVideo")) {
      currentEntry.flagW = parseBoolean();
    }
    else if(localName.equalsIgnoreCase("FirstName")) {
      currentEntry.firstName = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("LastName")) {
      currentEntry.lastName = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Bib")) {
      currentEntry.bib = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Gender")) {
      currentEntry.fieldA = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("BirthYear")) {
      // Integer.parseInt throws on an empty BirthYear element.
      currentEntry.startNumber = Integer.parseInt(buffer.toString());
    }
    else if(localName.equalsIgnoreCase("Team")) {
      currentEntry.team = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Club")) {
      currentEntry.club = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("City")) {
      currentEntry.city = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Nation")) {
      currentEntry.nation = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("NationCode")) {
      currentEntry.nationCode = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Distance")) {
      currentEntry.fieldB = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Category")) {
      currentEntry.category = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("StartGroup")) {
      currentEntry.info = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("DistanceTitle")) {
      currentEntry.distanceTitle = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("CategoryTitle")) {
      currentEntry.annotations = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("StartGroupTitle")) {
      currentEntry.image = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("TimingPoint")) {
      currentEntry.timingPoint = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("ProfileUrl")) {
      currentEntry.text = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("PhotoUrl")) {
      currentEntry.notes = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("SpeakerNote")) {
      currentEntry.extra = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("GPSLastHeartRate")) {
      currentEntry.videoFlag = Integer.parseInt(buffer.toString());
    }
    else if(localName.equalsIgnoreCase("AVGHeartRate")) {
      currentEntry.mapFlag = Integer.parseInt(buffer.toString());
    }
    else if(localName.equalsIgnoreCase("Status")) {
      currentEntry.result.label = buffer.toString();
    }
    else if(localName.equalsIgnoreCase("Rank")) {
      currentEntry.result.altitudeGain = parseInt();
    }
    else if(localName.equalsIgnoreCase("RankAll")) {
      currentEntry.result.stepCount = parseInt();
    }
    else if(localName.equalsIgnoreCase("RankSex")) {
      currentEntry.result.strokeCount = parseInt();
    }
    else if(localName.equalsIgnoreCase("RankCat")) {
      currentEntry.result.descent = parseInt();
    }
    else if(localName.equalsIgnoreCase("RankStgr")) {
      currentEntry.result.pauseCount = parseInt();
    }
    else if(localName.equalsIgnoreCase("StartersAll")) {
      currentEntry.result.upPercentBase = parseInt();
    }
    else if(localName.equalsIgnoreCase("StartersSex")) {
      currentEntry.result.downPercentBase = parseInt();
    }
    else if(localName.equalsIgnoreCase("StartersCat")) {
      currentEntry.result.flatPercentBase = parseInt();
    }
    else if(localName.equalsIgnoreCase("StartersStgr")) {
      currentEntry.result.cadence = parseInt();
    }
    else if(localName.equalsIgnoreCase("Time")) {
      currentEntry.result.startOffset = parseDuration();
    }
    else if(localName.equalsIgnoreCase("DistanceCompleted")) {
      currentEntry.result.distance = parseInt();
    }
    else if(localName.equalsIgnoreCase("Laps")) {
      currentEntry.result.heartRateMin = parseInt();
    }
    else if(localName.equalsIgnoreCase("LapsKm")) {
      // Scaled by 1000 and truncated to an int: "2.5" gives 2500.
      currentEntry.result.heartRateMax = (int)(1000 * parseDouble());
    }
    else if(localName.equalsIgnoreCase("DistanceStartDate")) {
      // Dates are read in the event's time zone; DistanceStartDate must close before ClockStart
      // for ClockStart to use it.
      currentEntry.result.startDate = parseDate(event2.getTimeZone());
    }
    else if(localName.equalsIgnoreCase("DistanceEndDate")) {
      currentEntry.result.endDate = parseDate(event2.getTimeZone());
    }
    else if(localName.equalsIgnoreCase("TimeFinish")) {
      // Only the first non-zero TimeFinish is kept; a zero value leaves the field open for a later
      // element. TimeFinishNet and TimeFinishGross follow the same rule.
      if(currentEntry.result.elapsedTime == 0) {
        currentEntry.result.elapsedTime = parseDuration();
      }
    }
    else if(localName.equalsIgnoreCase("TimeFinishNet")) {
      if(currentEntry.result.stationaryTime == 0) {
        currentEntry.result.stationaryTime = parseDuration();
      }
    }
    else if(localName.equalsIgnoreCase("TimeFinishGross")) {
      if(currentEntry.result.totalDistance == 0) {
        currentEntry.result.totalDistance = parseDuration();
      }
    }
    else if(localName.equalsIgnoreCase("ClockGun")) {
      // The gun time is kept in calories and serves as the start offset fallback when the record
      // closes.
      currentEntry.result.calories = parseDuration();
    }
    else if(localName.equalsIgnoreCase("ClockStart")) {
      // The start moment is the record's start date, or the event date if none was read yet, plus
      // this offset in the event time zone.
      currentEntry.result.movingTime = parseDuration();
      currentEntry.result.startTime = DateUtils.calendarWithOffset(
          (currentEntry.result.startDate == null ? event2.date : currentEntry.result.startDate),
          currentEntry.result.movingTime,
          event2.getTimeZone());
    } 
    else if(localName.equalsIgnoreCase("Record")) {
      // If no ClockStart offset was read but the record has a tracking timer or at least one
      // split, a positive gun time becomes the start offset. Example: movingTime 0, laps size 2,
      // calories 600 gives movingTime 600.
      if(currentEntry.result.movingTime == 0 && (currentEntry.result.splits.startTime > 0 || currentEntry.result.laps.size() > 0)
          && currentEntry.result.calories > 0)
      {
        currentEntry.result.movingTime = currentEntry.result.calories;  // Fall back to the gun time
        currentEntry.result.startTime = DateUtils.calendarWithOffset(
            (currentEntry.result.startDate == null ? event2.date : currentEntry.result.startDate),
            currentEntry.result.movingTime,
            event2.getTimeZone());
        // The skew is recomputed here only when a timer value exists, with the same formula as in
        // the Tracking block.
        if(currentEntry.result.splits.startTime > 0) {
          currentEntry.result.splits.updatedTime = -DateUtils.calendarToUnixSeconds(currentEntry.result.startTime) - currentEntry.result.splits.startTime;
          Log.d("DEBUG", String.format("Clock skew (from gun time): %d", currentEntry.result.splits.updatedTime));
        }
      }
      // The finished record is stored and currentEntry is cleared, so following closing tags count
      // as event-level until the next Record.
      results.add(currentEntry);
      currentEntry = null;
    }
  }
  
  /**
   * With no Data element seen, a new empty list is returned rather than null.
   */
  public final List<Participant> getResults(boolean sorted) {
    if(results == null) {
      return new ArrayList<Participant>();
    }
    if(sorted) {
      // Insertion sort into a new list: longer distance first, then shorter elapsed time. Each
      // result goes before the first one it strictly beats, so ties keep document order. Example:
      // A(10000 m, 3600 s), B(10000 m, 3500 s), C(5000 m) gives B, A, C.
      ArrayList<Participant> sortedResults = new ArrayList<Participant>();
      for(Participant newResult: results) {
        // Linear search for insertion point
        boolean inserted = false;
        for(int i = 0; i < sortedResults.size(); i++) {
          Participant oldResult = sortedResults.get(i);
          if(newResult.result.getDistance() > oldResult.result.getDistance()
              || newResult.result.getDistance() == oldResult.result.getDistance()
              && newResult.result.getElapsedTime() < oldResult.result.getElapsedTime()) {
            sortedResults.add(i, newResult);  // Insert
            inserted = true;
            break;
          }
        }
        if(!inserted) {
          sortedResults.add(newResult);  // Add to the end
        }
      }
      return sortedResults;
    }
    // Unsorted, the handler's own list is returned, so changes by the caller also change results.
    return results;
  }
}
