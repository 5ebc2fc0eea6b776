/*
 * Drives a list of race participants through live or replayed tracking and places each one's map
 * marker. setEntries installs the list, and in replay mode it resets the static replay clock and
 * has updateEntry move each recorded result into secondResult. It then computes time gaps,
 * prepares the first entry when preloaded, and calls refreshEntry for every participant. Each
 * refresh call advances the clock by timeStep when replaying, then extrapolates distance from
 * split speed (showAds) or follows recorded points. The clock fields are static, so every
 * RaceTracker instance shares them, and only name and entries survive parcelling.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import app.util.DateUtils;
import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;
import app.util.ListUtils;

import java.io.IOError;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class RaceTracker implements Parcelable {
   /**
    * Race time added to raceTime by each replay refresh; setEntries sets it to 3.0 when replaying,
    * and the float literal widens to about 3.5999999 rather than exactly 3.6.
    */
   public static double timeStep = (double) 3.6F;
   /**
    * Shared replay clock, advanced in refresh and zeroed in setEntries; it is cast to int and
    * multiplied by 1000 before DateUtils.calendarAt, so fractions are dropped (7.2 gives -7000).
    */
   public static double raceTime;
   /**
    * raceTime as it stood at the end of the previous replay step; refresh treats a current
    * raceTime below it as a restart.
    */
   public static double lastRaceTime;
   public static final Parcelable.Creator<RaceTracker> CREATOR = new Parcelable.Creator<RaceTracker>() {
      @Override
      public RaceTracker createFromParcel(Parcel parcel) {
         // Only the name and entries travel in the parcel. The session is taken from
         // App.eventConfig, and replayMode and preloaded are always false after unparcelling.
         RaceTracker tracker = new RaceTracker();
         tracker.name = "";
         tracker.entries = new ArrayList<>();
         tracker.session = null;
         tracker.preloaded = false;
         tracker.replayMode = false;
         tracker.name = parcel.readString();
         // readList appends into the list it is given, which is why entries was set to an empty
         // list above instead of being left null.
         parcel.readList(tracker.entries, Participant.class.getClassLoader());
         tracker.session = App.eventConfig;
         return tracker;
      }

      @Override
      public RaceTracker[] newArray(int size) {
         return new RaceTracker[size];
      }
   };
   public String name;
   /**
    * Display order of the tracked participants; getLabels mirrors it one place later and indexOf
    * searches it by bib.
    */
   public List<Participant> entries;
   /**
    * Read by nearly every method for settings, route, categories and races, so it must be non-null
    * before refresh, refreshEntry or assignCategory run.
    */
   public Event2 session;
   public boolean replayMode;
   public boolean preloaded;

   public RaceTracker(Event2 session, boolean replayMode, boolean preloaded) {
      this.name = "";
      this.entries = new ArrayList<>();
      this.session = session;
      this.replayMode = replayMode;
      this.preloaded = preloaded;
   }

   /**
    * Leaves every field at its Java default; in the shown code only createFromParcel uses it and
    * fills the fields afterwards.
    */
   public RaceTracker() {
   }

   /**
    * The index follows List.add rules, so it must lie between 0 and entries.size() or an
    * IndexOutOfBoundsException is thrown after the participant has already been updated.
    */
   public void addEntry(Participant participant, int index) {
      if (replayMode) {
         // In replay mode a newly added participant is rebuilt at the current shared raceTime,
         // using the same reset and restart path as setEntries, before refreshEntry positions it.
         this.updateEntry(participant, DateUtils.calendarAt(-(int) raceTime * 1000), (int) raceTime, true, true);
      }
      this.refreshEntry(participant);
      this.entries.add(index, participant);
   }

   /**
    * Moves a participant to the given point of a replayed race.
    */
   public void updateEntry(Participant participant, GregorianCalendar now, int time, boolean reset, boolean restart) {
      if (participant == null) {
         return;
      }
      // Reset makes secondResult the same object as result, so the full recorded result survives
      // when result is replaced by a fresh replay status below.
      if (reset) {
         participant.secondResult = participant.result;
      }
      // Either flag builds a fresh live status; with neither, the existing live status is only
      // moved forward in time below.
      if (reset || restart) {
         // After a reset both fields point to one object, so this copy changes nothing; on a
         // restart alone it carries the live category back onto the recorded result.
         participant.secondResult.notes = participant.result.notes;
         WorkoutSummary status = new WorkoutSummary();
         // The new status starts with both movingTime and startOffset equal to the startOffset of
         // the result being replaced.
         status.startOffset = status.movingTime = participant.result.startOffset;
         status.notes = participant.secondResult.notes;
         // Start and end dates come from DateUtils.calendarAt with equal negative and positive
         // offsets of 86,400,000, so the window is symmetric around whatever base calendarAt uses.
         Calendar yesterday = DateUtils.calendarAt(-86400000L);
         try {
            status.startDate = new Date(yesterday.getTimeInMillis());
         } catch (IllegalArgumentException e) {
            // keep the default start date
         }
         Calendar tomorrow = DateUtils.calendarAt(86400000L);
         try {
            status.endDate = new Date(tomorrow.getTimeInMillis());
         } catch (IllegalArgumentException e) {
            // keep the default end date
         }
         // From here on result is a new live status, while secondResult still holds the recorded
         // one.
         participant.result = status;
      }
      // The start time is stamped on every call, whichever branch follows.
      participant.result.startTime = now;
      // Once the replay time reaches the recorded elapsed time, result is set back to secondResult,
      // and the two alias again.
      if (time >= participant.secondResult.getElapsedTime()) {
         // finished: place the marker on the route and show the final result
         try {
            // When finished, the route is scanned to move the recorded result's marker to the last
            // route point whose pinId is not beyond the recorded distance.
            EventInfo track = this.session.ticketPlan;
            if (track != null) {
               ArrayList list = track.loadRoute(0);
               if (list.size() > 0) {
                  int distance = participant.secondResult.getDistanceMeters();
                  if (distance > 0 && participant.result.activityType == 0) {
                     // This guesses an index from the share of the event distance, then steps back
                     // by 10 (never below 0) until the point is not beyond the participant. It
                     // runs only while activityType is 0; later calls resume the forward scan from
                     // the saved index.
                     int index = Math.min(distance / App.eventDistance * list.size(), list.size() - 1);
                     MapPin point = (MapPin) list.get(index);
                     while (index > 0 && distance < point.pinId) {
                        index -= 10;
                        index = Math.max(0, index);
                        point = (MapPin) list.get(index);
                     }
                     // The starting index is kept in the live status's activityType, so later
                     // finished calls skip the backward search.
                     participant.result.activityType = index;
                  }
                  // Each passed point stores its index in secondResult.activityType and moves
                  // secondResult's marker there, and the marker's pinId takes the live distance in
                  // splits.level.
                  for (int i = participant.result.activityType; i < list.size(); i++) {
                     MapPin point = (MapPin) list.get(i);
                     if (distance < point.pinId) {
                        break;
                     }
                     WorkoutSummary status = participant.secondResult;
                     status.activityType = i;
                     MapPin marker = status.settings;
                     marker.position = point.position;
                     marker.pinId = participant.result.splits.level;
                  }
               }
            }
         } catch (IOError e) {
            // An IOError from loadRoute only prints; the switch back to the recorded result below
            // still happens.
            e.printStackTrace();
         }
         WorkoutSummary status = participant.secondResult;
         // The live category in notes is kept on the recorded result before that result becomes
         // the visible one again.
         status.notes = participant.result.notes;
         participant.result = status;
      } else if (participant.secondResult.laps.size() > 0) {
         Venue lastSplit;
         // The live lap list supplies the reference split; with no laps a new Venue stands in as
         // the start of the race.
         if (participant.result.laps.size() > 0) {
            lastSplit = (Venue) ListUtils.getFromEnd(participant.result.laps, 1);
         } else {
            lastSplit = new Venue();
         }
         int size = participant.result.splits.tagsA.size();
         Venue nextSplit = null;
         Venue firstEstimated;
         if (size > 0) {
            firstEstimated = (Venue) participant.result.splits.tagsA.get(0);
         } else {
            firstEstimated = null;
         }
         // Splits are only re-partitioned once the replay time reaches the first upcoming split,
         // or when none is known yet; between splits the old partition and speed are reused.
         if (firstEstimated == null || time >= firstEstimated.rating) {
            // split the final splits into passed and upcoming ones
            ArrayList passed = new ArrayList<>();
            ArrayList upcoming = new ArrayList<>();
            // Recorded laps are divided by their rating. With laps at 600, 1200 and 1800 and time
            // 900, passed holds the 600 lap and upcoming holds the other two.
            for (Venue split : (ArrayList<Venue>) participant.secondResult.laps) {
               if (split.rating <= time) {
                  passed.add(split);
                  continue;
               }
               upcoming.add(split);
            }
            WorkoutSummary status = participant.result;
            status.laps = passed;
            status.splits.tagsA = upcoming;
            if (passed.size() > 0) {
               lastSplit = (Venue) ListUtils.getFromEnd(passed, 1);
            } else {
               lastSplit = new Venue();
            }
            if (upcoming.size() > 0) {
               nextSplit = (Venue) upcoming.get(0);
            }
            if (nextSplit != null) {
               // Speed is race time per 1000 distance units, using int arithmetic. From a split at
               // rating 600 and distance 2000 to one at 1200 and 4000 it gives 600*1000/2000 =
               // 300. The two splits must differ in distanceMeters, or the division throws
               // ArithmeticException.
               int speed = (nextSplit.rating - lastSplit.rating) * 1000 / (nextSplit.distanceMeters - lastSplit.distanceMeters);
               Event tracking = participant.result.splits;
               // The live tracking records when this speed was taken, the name of the next split
               // and the speed itself.
               tracking.startTime = time;
               tracking.title = nextSplit.address;
               tracking.score = speed;
            }
            // The passed laps just changed, so the category is assigned again from the new first
            // lap time.
            this.assignCategory(participant);
         }
         // The speed may come from an earlier call, so the distance keeps growing between splits
         // without a new partition.
         Event tracking = participant.result.splits;
         double speed = tracking.score;
         if (speed > 0.0) {
            // This adds the distance covered since the last split to the last split's distance.
            // For example, at speed 300, 150 after the split adds 500.
            tracking.level = (int) ((time - lastSplit.rating) * 1000 / speed + lastSplit.distanceMeters);
         }
      } else {
         // no splits: interpolate the recorded distance and time in steps of 5000
         int distance = participant.secondResult.getDistance() * time / participant.secondResult.getElapsedTime() / 5000 * 5000;
         // The live elapsed time is scaled to the rounded distance, so 12000*10000/42000 = 2857; a
         // recorded distance of 0 would throw ArithmeticException here.
         int elapsed = participant.secondResult.getElapsedTime() * distance / participant.secondResult.getDistance();
         WorkoutSummary status = participant.result;
         status.distance = distance;
         status.startOffset = elapsed;
      }
   }

   /**
    * Case-insensitive linear search by bib, returning the first match, or -1 for null or when
    * nothing matches; the argument's bib must be non-null.
    */
   public int indexOf(Participant participant) {
      if (participant != null) {
         for (int i = 0; i < this.entries.size(); i++) {
            Participant entry = this.entries.get(i);
            if (participant.getBib().equalsIgnoreCase(entry.getBib())) {
               return i;
            }
         }
      }
      return -1;
   }

   public ArrayList<String> getLabels() {
      ArrayList labels = new ArrayList<>();
      for (Participant participant : this.entries) {
         // Each label is the bib and full name joined by " - ".
         labels.add(participant.getBib() + " - " + participant.getFullName());
      }
      // The header is inserted last at position 0, so label i+1 belongs to entries index i.
      labels.add(0, App.getStringResource(R.string.tracker_follow_header));
      return labels;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public void refresh(boolean refreshDates) {
      if (this.replayMode && refreshDates) {
         // The shared clock is advanced in place; time holds the new value.
         double time = raceTime += timeStep;
         Event2 event = this.session;
         Calendar calendar = DateUtils.calendarAt(-(int) time * 1000);
         // The session date is moved back by the whole seconds of race time, so it tracks the
         // replay clock.
         event.date = new Date(calendar.getTimeInMillis());
         Log.d("DEBUG", "REPLAY MODE: Race Time = ".concat(WorkoutSummary.formatHms((int) raceTime)));
         GregorianCalendar now = DateUtils.calendarAt(-(int) raceTime * 1000);
         // A restart makes updateEntry rebuild each live status, because the clock went backwards
         // since the last step.
         boolean restart = lastRaceTime > raceTime;
         for (Participant participant : this.entries) {
            this.updateEntry(participant, now, (int) raceTime, false, restart);
         }
         lastRaceTime = raceTime;
      }
      // fastMode is cleared for each refresh and set again below only when a participant reaches a
      // split with a delay under settings.mode.
      this.session.settings.fastMode = false;
      for (Participant participant : this.entries) {
         // Participants that are not active, or have no positive movingTime, are not moved at all.
         if (!participant.result.isActive()) {
            continue;
         }
         WorkoutSummary status = participant.result;
         if (status.movingTime <= 0) {
            continue;
         }
         // With showAds, distance is extrapolated from split speed and the marker is interpolated
         // along the route; otherwise the participant follows its own recorded points.
         if (this.session.settings.showAds) {
            Event tracking = status.splits;
            if (tracking.score > 0.0) {
               // The race time is recomputed on every refresh from the participant's startTime and
               // the stored offset in updatedTime.
               tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(status.startTime) - tracking.updatedTime;
               if (participant.result.laps.size() > 0) {
                  Venue lastSplit = participant.result.getLastLap();
                  long splitTime = tracking.startTime - lastSplit.rating;
                  if (splitTime > 0L) {
                     double speed = tracking.score;
                     if (speed > 0.0) {
                        // The distance is the last split's distance plus the time since it divided
                        // by the speed. A split at 5000 with rating 1500, a race time of 1800 and
                        // speed 300 gives 5000 + 300*1000/300 = 6000.
                        tracking.level = lastSplit.distanceMeters + (int) (1000L * splitTime / speed);
                     }
                  }
                  Log.d("TRACKING", String.format("REFRESH: Distance: %d / Speed: %f / Race Time = %s / Split Time = %s",
                        tracking.level, tracking.score, WorkoutSummary.formatHms(tracking.startTime),
                        WorkoutSummary.formatHms(splitTime)));
               } else {
                  long elapsed = tracking.startTime;
                  if (elapsed > 0L) {
                     // With no laps, the distance is counted from the start: a race time of 600 at
                     // speed 300 gives 2000.
                     tracking.level = (int) (elapsed * 1000L / tracking.score);
                  }
                  Log.d("TRACKING", String.format("REFRESH: Distance: %d / Speed: %f / Race Time = %s",
                        tracking.level, tracking.score, WorkoutSummary.formatHms(tracking.startTime)));
               }
            }
            if (tracking.tagsA.size() > 0) {
               Venue nextSplit = (Venue) tracking.tagsA.get(0);
               int distance = tracking.level;
               int splitDistance = nextSplit.distanceMeters;
               // Reaching the next estimated split pins the participant; if the delay against the
               // split's predicted time falls outside settings.mode to settings.minLaps, the
               // distance is held 5 units before the split (10000 becomes 9995), never below 0.
               if (distance >= splitDistance) {
                  tracking.pinned = true;
                  long delay = tracking.startTime - nextSplit.rating;
                  Settings settings = this.session.settings;
                  if (delay < settings.mode || delay > settings.minLaps) {
                     splitDistance -= 5;
                     tracking.level = Math.max(0, splitDistance);
                     Settings current = this.session.settings;
                     if (delay < current.mode) {
                        current.fastMode = true;
                     }
                  }
                  Log.d("TRACKING", String.format("SLOWDOWN WARNING: Distance: %d, Delay: %s",
                        tracking.level, WorkoutSummary.formatHms(delay)));
               }
            }
            // The participant's race, found by fieldB, caps the distance 5 units short of
            // race.flags and pins it there.
            Event3 race = this.session.findSession(participant.fieldB);
            if (race != null) {
               int distance = tracking.level;
               int raceDistance = race.flags;
               if (distance >= raceDistance) {
                  raceDistance -= 5;
                  tracking.level = Math.max(0, raceDistance);
                  tracking.pinned = true;
               }
            }
            try {
               EventInfo track = this.session.ticketPlan;
               if (track == null) {
                  // Without a route, or with an empty one, the position step is skipped for this
                  // participant only.
                  continue;
               }
               ArrayList list = track.loadRoute(0);
               if (list.size() <= 0) {
                  continue;
               }
               int distance = participant.result.getDistanceMeters();
               MapPin from = (MapPin) list.get(0);
               MapPin to = (MapPin) list.get(0);
               // The same proportional guess and 10-point backward search as in updateEntry seeds
               // the scan, but only while the saved index is 0.
               if (distance > 0 && participant.result.activityType == 0) {
                  int index = Math.min(distance / App.eventDistance * list.size(), list.size() - 1);
                  from = (MapPin) list.get(index);
                  while (index > 0 && distance < from.pinId) {
                     index -= 10;
                     index = Math.max(0, index);
                     from = (MapPin) list.get(index);
                  }
                  participant.result.activityType = index;
                  to = from;
               }
               int i = participant.result.activityType;
               // After the scan, from is the last point whose pinId is not beyond the distance and
               // to is the first point past it; the saved index moves forward so the next refresh
               // resumes there.
               while (i < list.size()) {
                  to = (MapPin) list.get(i);
                  if (distance < to.pinId) {
                     break;
                  }
                  participant.result.activityType = i;
                  i++;
                  from = to;
               }
               // interpolate the position between the two route points
               int current = participant.result.getDistanceMeters();
               int fromDistance = from.pinId;
               // The +1 keeps the divisor positive even when from and to are the same point. From
               // pinId 1000 and to pinId 1999, a distance of 1500 gives 500/1000 = 0.5, the
               // midpoint.
               double fraction = (double) (current - fromDistance) / (to.pinId + 1 - fromDistance);
               LatLng fromPosition = from.position;
               double fromLatitude = fromPosition.latitude;
               LatLng toPosition = to.position;
               double latitude = (toPosition.latitude - fromLatitude) * fraction + fromLatitude;
               double fromLongitude = fromPosition.longitude;
               double longitude = (toPosition.longitude - fromLongitude) * fraction + fromLongitude;
               participant.result.settings.position = new LatLng(latitude, longitude);
               WorkoutSummary updated = participant.result;
               // The marker's pinId carries the live distance, not the route point's pinId.
               updated.settings.pinId = updated.splits.level;
            } catch (IOError e) {
               e.printStackTrace();
            }
         } else {
            // follow the recorded points of the participant
            Event tracking = status.splits;
            tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(status.startTime) - tracking.updatedTime;
            // The record index is race time minus recordStart, rounded to the nearest whole
            // number. It is clamped to the recorded points, so a race time before recordStart uses
            // the first point.
            int index = (int) (tracking.startTime - tracking.category + 0.5F);
            ArrayList points = tracking.tagsB;
            if (points.size() > 0) {
               // The index is clamped at both ends; with 4 recorded points an index of 7 uses
               // point 3.
               tracking.flags = Math.max(0, Math.min(points.size() - 1, index));
               MapPin point = (MapPin) points.get(tracking.flags);
               // The recorded point's pinId becomes the live distance, and the marker is moved
               // onto that point.
               tracking.level = point.pinId;
               WorkoutSummary current = participant.result;
               current.splits.flags = tracking.flags;
               MapPin marker = current.settings;
               marker.position = point.position;
               marker.pinId = tracking.level;
            }
            Log.d("TRACKING", String.format("REFRESH: Distance: %d / Speed: %f / Race Time = %s / Record: = %d (%d)",
                  tracking.level, tracking.score, WorkoutSummary.formatHms(tracking.startTime),
                  tracking.flags, index));
         }
      }
   }

   public void setEntries(List<Participant> list) {
      // The list is stored as given, not copied, so the caller and the tracker share it.
      this.entries = list;
      if (this.replayMode) {
         // A replay always restarts from race time 0 with a step of 3.0, and the session date is
         // set to the present.
         timeStep = (double) 3.0F;
         raceTime = (double) 0.0F;
         lastRaceTime = (double) 0.0F;
         this.session.date = new Date();
         GregorianCalendar now = DateUtils.calendarAt(-(int) raceTime * 1000);
         for (Participant participant : this.entries) {
            // Both flags are true so each participant's full result moves to secondResult and the
            // replay starts from zero.
            this.updateEntry(participant, now, (int) raceTime, true, true);
         }
      }
      // time behind the first participant with the same distance
      Participant leader = null;
      for (Participant participant : this.entries) {
         // Participants with equal distance must be adjacent, since a new leader is taken whenever
         // the distance differs from the current leader's. Elapsed times 3600, 3650 and 3700 at
         // one distance give gaps of 0, 50 and 100, stored in maxSpeed.
         if (leader == null || participant.result.getDistance() != leader.result.getDistance()) {
            leader = participant;
         }
         WorkoutSummary status = participant.result;
         status.maxSpeed = status.getElapsedTime() - leader.result.getElapsedTime();
      }
      // Only the first entry gets the preloaded setup, and only when its race is found by fieldB.
      if (this.preloaded && this.entries.size() > 0) {
         Participant first = this.entries.get(0);
         Event3 race = this.session.findSession(first.fieldB);
         if (race != null) {
            WorkoutSummary status = first.result;
            status.startDate = race.startDate;
            status.endDate = race.endDate;
            // highlighted is set here, and assignCategory reads it through booleanValue, so it
            // must be non-null there.
            first.highlighted = Boolean.TRUE;
            // Once the distance reaches the race distance, the computed elapsed time is stored
            // both as stationaryTime and in the elapsedTime field.
            if (status.getDistance() >= race.flags) {
               WorkoutSummary result = first.result;
               result.stationaryTime = result.getElapsedTime();
               WorkoutSummary current = first.result;
               current.elapsedTime = current.getElapsedTime();
            }
            if (first.result.getState() == 2) {
               WorkoutSummary current = first.result;
               Event tracking = current.splits;
               // A race time of 0 means tracking has not started, so the average speed becomes the
               // speed and the race time is derived from startTime and updatedTime.
               if (tracking.startTime == 0L) {
                  tracking.score = current.getAverageSpeed();
                  tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(first.result.startTime) - tracking.updatedTime;
               }
               // With a countdown, the race time comes from startTime alone and the offset is
               // cleared, overriding the value above.
               if (this.session.settings.showCountdown) {
                  tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(first.result.startTime);
                  tracking.updatedTime = 0L;
               }
               long elapsed = tracking.startTime;
               if (elapsed > 0L) {
                  double speed = tracking.score;
                  if (speed > 0.0) {
                     // The quotient is truncated to a whole number; a speed below 1 divides too.
                     tracking.level = (int) (elapsed * 1000L / speed);
                  }
               }
               int distance = tracking.level;
               int raceDistance = race.flags;
               // Reaching the race distance holds the participant 5 units short of it and pins it.
               if (distance >= raceDistance) {
                  raceDistance -= 5;
                  tracking.level = raceDistance;
                  tracking.pinned = true;
               }
               // With a speed known and no upcoming splits, one split is predicted at the race's
               // stage from getFromEnd(stages, 1). A stage order of 42000 at speed 300 predicts a
               // time of 42000*300/1000 = 12600.
               if (tracking.tagsA.size() == 0 && tracking.score > 0.0) {
                  // estimate the finish split from the current speed
                  Venue split = new Venue();
                  Stage point = (Stage) ListUtils.getFromEnd(race.stages, 1);
                  split.phone = point.label;
                  int splitDistance = split.distanceMeters = point.order;
                  split.address = point.code;
                  double speed = split.latitude = tracking.score;
                  split.closeFlag = 1;
                  split.rating = split.reviewCount = (int) (splitDistance * speed / 1000.0);
                  tracking.tagsA.add(split);
               }
            }
         }
      }
      // Every entry is refreshed once the list, gaps and preload data are in place.
      for (Participant participant : this.entries) {
         this.refreshEntry(participant);
      }
   }

   /**
    * Sets the participant's category in result.notes, taking the first entry of session.extras
    * that matches; notes stays null when the first lap time is not positive or nothing matches.
    */
   public void assignCategory(Participant participant) {
      participant.result.notes = null;
      if (this.session.extras.size() > 0) {
         int time = participant.result.getFirstLapTime();
         if (time > 0) {
            for (Summary category : (ArrayList<Summary>) this.session.extras) {
               if (participant.fieldA.equalsIgnoreCase(category.url)) {
                  // A category matches when its url equals fieldA, ignoring case, and the first
                  // lap time is below count plus a limit: score for highlighted participants, rank
                  // otherwise. With count 3600 and rank 300, times below 3900 qualify.
                  int limit = participant.highlighted.booleanValue() ? category.score : category.rank;
                  if (time < category.count + limit) {
                     if (category.category.length() > 0) {
                        // A non-empty category string must contain the nation code, or "-" when
                        // the code is empty; contains is a substring test.
                        if (category.category.contains(participant.nationCode.length() > 0 ? participant.nationCode : "-")) {
                           participant.result.notes = category;
                           return;
                        }
                     } else {
                        // With no category string, an empty imageUrl accepts any nation, and
                        // otherwise it must equal the nation name exactly.
                        if (category.imageUrl.length() <= 0) {
                           participant.result.notes = category;
                           return;
                        }
                        if (category.imageUrl.equals(participant.getNationName())) {
                           participant.result.notes = category;
                           return;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Positions one participant. With showAds it derives speed and distance from the laps, rebuilds
    * predicted splits and places the marker on the route. Otherwise a participant with no recorded
    * points is placed at the start or the finish. In all cases a positive updatedTime is copied to
    * the session.
    */
   public void refreshEntry(Participant participant) {
      if (this.session.settings.showAds) {
         if (participant.result.isActive()) {
            WorkoutSummary status = participant.result;
            if (status.movingTime > 0) {
               Venue lastSplit = status.getLastLap();
               WorkoutSummary current = participant.result;
               Event tracking = current.splits;
               if (lastSplit != null) {
                  // The first update, with race time still 0, takes the last split's address as
                  // the title and derives the race time from startTime.
                  if (tracking.startTime == 0L) {
                     tracking.title = lastSplit.address;
                     tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(current.startTime);
                  }
                  if (this.session.settings.showCountdown) {
                     tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(participant.result.startTime);
                     tracking.updatedTime = 0L;
                  }
                  int lastDistance = lastSplit.distanceMeters;
                  double speed;
                  if (lastDistance > 0) {
                     // Speed is time per 1000 distance units up to the last split, plus 0.001 so
                     // it stays positive even at a split time of 0. A rating of 1500 at 5000 gives
                     // 300.001.
                     speed = lastSplit.rating * 1000.0F / lastDistance + 0.001F;
                     // With an earlier lap at a smaller distance, the pace over the last two
                     // splits is used instead: 1200 at 4000 and 1500 at 5000 give 300*1000/1000 +
                     // 0.001.
                     if (participant.result.laps.size() > 1) {
                        Venue previous = (Venue) ListUtils.getFromEnd(participant.result.laps, 2);
                        int previousDistance = previous.distanceMeters;
                        int splitDistance = lastSplit.distanceMeters;
                        if (previousDistance < splitDistance) {
                           speed = (lastSplit.rating - previous.rating) * 1000.0F / (splitDistance - previousDistance) + 0.001F;
                        }
                     }
                  } else {
                     speed = 0.0;
                  }
                  // closeFlag 2 means latitude holds a value to convert with 3600/latitude (12
                  // gives 300); any other flag uses latitude directly as the speed.
                  if (lastSplit.closeFlag == 2) {
                     tracking.score = 3600.0 / lastSplit.latitude;
                  } else {
                     tracking.score = lastSplit.latitude;
                  }
                  int distance = tracking.level = lastSplit.distanceMeters;
                  long splitTime = tracking.startTime - lastSplit.rating;
                  // Past the split, the computed speed replaces the score and is also written back
                  // into the lap's latitude, and the distance is extrapolated from the split.
                  if (splitTime > 0L && speed > 0.0) {
                     lastSplit.latitude = speed;
                     tracking.score = speed;
                     tracking.level = distance + (int) (1000L * splitTime / speed);
                  }
                  Log.d("TRACKING", String.format("UPDATE: Distance: %d / Speed: %f / Race Time = %s / Split Time = %s",
                        tracking.level, tracking.score, WorkoutSummary.formatHms(tracking.startTime),
                        WorkoutSummary.formatHms(splitTime)));
               } else if (tracking.score > 0.0) {
                  if (this.session.settings.showCountdown) {
                     tracking.startTime = -(int) DateUtils.calendarToUnixSeconds(current.startTime);
                     tracking.updatedTime = 0L;
                  }
                  long elapsed = tracking.startTime;
                  if (elapsed > 0L) {
                     tracking.level = (int) (elapsed * 1000L / tracking.score);
                  }
                  Log.d("TRACKING", String.format("UPDATE: Distance: %d / Speed: %f / Race Time = %s",
                        tracking.level, tracking.score, WorkoutSummary.formatHms(tracking.startTime)));
               }
               Event3 race = this.session.findSession(participant.fieldB);
               if (race != null && tracking.score > 0.0) {
                  // estimate the splits still ahead from the current speed
                  int index = participant.result.laps.size();
                  ArrayList points = race.stages;
                  int count = points.size();
                  if (lastSplit != null && lastSplit.name.length() > 0) {
                     for (int i = 0; i < count; i++) {
                        Stage point = (Stage) points.get(i);
                        if (lastSplit.name.equalsIgnoreCase(point.time)) {
                           index = i + 1;
                           break;
                        }
                     }
                  }
                  // Predicted splits are rebuilt from scratch on each update, each chained onto
                  // the one before it.
                  tracking.tagsA = new ArrayList<>();
                  Venue previous = lastSplit;
                  while (index < count) {
                     Stage point = (Stage) points.get(index);
                     Venue split = new Venue();
                     split.phone = point.label;
                     int splitDistance = point.order;
                     split.distanceMeters = splitDistance;
                     split.address = point.code;
                     double splitSpeed = tracking.score;
                     split.latitude = splitSpeed;
                     split.closeFlag = 1;
                     if (previous != null) {
                        // Each split's reviewCount is the time for its own leg and rating is the
                        // running total. From 5000 at rating 1500 with speed 300, a stage at 10000
                        // gets 1500 and 3000, and the next stage at 15000 gets 1500 and 4500.
                        split.reviewCount = (int) (splitSpeed * (splitDistance - previous.distanceMeters) / 1000.0);
                        split.rating = split.reviewCount + previous.rating;
                     } else {
                        split.rating = split.reviewCount = (int) (splitSpeed * splitDistance / 1000.0);
                     }
                     // selected marks these splits as predicted rather than recorded.
                     split.selected = true;
                     tracking.tagsA.add(split);
                     Log.d("TRACKING", String.format("ESTIMATED SPLIT: Distance: %d / Speed: %f / Race Time = %s / Split Time = %s",
                           split.distanceMeters, split.latitude, WorkoutSummary.formatHms(split.rating),
                           WorkoutSummary.formatHms(split.reviewCount)));
                     index++;
                     previous = split;
                  }
               }
               // pinned is cleared first, so it ends true only when a check below holds the
               // participant.
               tracking.pinned = false;
               if (tracking.tagsA.size() > 0) {
                  Venue nextSplit = (Venue) tracking.tagsA.get(0);
                  int distance = tracking.level;
                  int splitDistance = nextSplit.distanceMeters;
                  if (distance >= splitDistance) {
                     tracking.pinned = true;
                     long delay = tracking.startTime - nextSplit.rating;
                     Settings settings = this.session.settings;
                     if (delay < settings.mode || delay > settings.minLaps) {
                        // An out-of-range delay here holds the distance 1 unit before the split,
                        // never below 0; unlike refresh, fastMode is not touched.
                        tracking.level = Math.max(0, splitDistance - 1);
                     }
                     Log.d("TRACKING", String.format("SLOWDOWN WARNING: Distance: %d, Delay: %s",
                           tracking.level, WorkoutSummary.formatHms(delay)));
                  }
               }
               if (race != null) {
                  int distance = tracking.level;
                  int raceDistance = race.flags;
                  if (distance >= raceDistance) {
                     raceDistance -= 5;
                     tracking.level = Math.max(0, raceDistance);
                     tracking.pinned = true;
                  }
               }
            }
         }
         try {
            EventInfo track = this.session.ticketPlan;
            if (track != null) {
               ArrayList list = track.loadRoute(0);
               if (list.size() > 0) {
                  MapPin from = (MapPin) list.get(0);
                  MapPin to = (MapPin) list.get(0);
                  WorkoutSummary status = participant.result;
                  // activityType is reset so the scan starts from the first route point. State 1
                  // puts the marker on the first point, state 3 on the last, and any other state
                  // interpolates.
                  status.activityType = 0;
                  if (status.getState() == 1) {
                     MapPin marker = participant.result.settings;
                     marker.position = from.position;
                     marker.pinId = 0;
                  } else if (participant.result.getState() != 3) {
                     int i = 0;
                     while (i < list.size()) {
                        to = (MapPin) list.get(i);
                        if (participant.result.getDistanceMeters() < to.pinId) {
                           break;
                        }
                        participant.result.activityType = i;
                        i++;
                        from = to;
                     }
                     // interpolate the position between the two route points
                     int current = participant.result.getDistanceMeters();
                     int fromDistance = from.pinId;
                     double fraction = (double) (current - fromDistance) / (to.pinId + 1 - fromDistance);
                     LatLng fromPosition = from.position;
                     double fromLatitude = fromPosition.latitude;
                     LatLng toPosition = to.position;
                     double latitude = (toPosition.latitude - fromLatitude) * fraction + fromLatitude;
                     double fromLongitude = fromPosition.longitude;
                     double longitude = (toPosition.longitude - fromLongitude) * fraction + fromLongitude;
                     participant.result.settings.position = new LatLng(latitude, longitude);
                     WorkoutSummary updated = participant.result;
                     updated.settings.pinId = updated.splits.level;
                  } else {
                     participant.result.activityType = list.size() - 1;
                     MapPin last = (MapPin) list.get(participant.result.activityType);
                     MapPin marker = participant.result.settings;
                     marker.position = last.position;
                     marker.pinId = last.pinId;
                  }
               }
            }
            // The category is reassigned after positioning, but an IOError from loadRoute skips it
            // along with the rest of the try block.
            this.assignCategory(participant);
         } catch (IOError e) {
            e.printStackTrace();
         }
      } else if (participant.result.splits.tagsB.size() == 0) {
         // When the session has ticket holders, the race's lap geometry is used instead of the
         // route: state 3 goes to the last point of the last lap with its distance as pinId, and
         // any other state goes to the first point with pinId 0.
         if (this.session.hasTicketHolders()) {
            Event3 race = this.session.findSession(participant.fieldB);
            if (race != null && race.laps.size() > 0) {
               int state = participant.result.getState();
               ArrayList laps = race.laps;
               if (state == 3) {
                  Lap lap = (Lap) ListUtils.getFromEnd(laps, 1);
                  if (lap.timing.points.size() > 0) {
                     participant.result.settings.position = (LatLng) ListUtils.getFromEnd(lap.timing.points, 1);
                     WorkoutSummary status = participant.result;
                     status.settings.pinId = status.getDistanceMeters();
                  }
               } else {
                  Lap lap = (Lap) laps.get(0);
                  if (lap.timing.points.size() > 0) {
                     participant.result.settings.position = (LatLng) lap.timing.points.get(0);
                     participant.result.settings.pinId = 0;
                  }
               }
            }
         } else {
            try {
               EventInfo track = this.session.ticketPlan;
               if (track != null) {
                  ArrayList list = track.loadRoute(0);
                  if (list.size() > 0) {
                     MapPin first = (MapPin) list.get(0);
                     // On the route, state 3 puts the marker on the last point with that point's
                     // pinId, and every other state puts it on the first point.
                     if (participant.result.getState() == 3) {
                        participant.result.activityType = list.size() - 1;
                        MapPin last = (MapPin) list.get(participant.result.activityType);
                        MapPin marker = participant.result.settings;
                        marker.position = last.position;
                        marker.pinId = last.pinId;
                     } else {
                        MapPin marker = participant.result.settings;
                        marker.position = first.position;
                        marker.pinId = 0;
                     }
                  }
               }
            } catch (IOError e) {
               e.printStackTrace();
            }
         }
      }
      long timeOffset = participant.result.splits.updatedTime;
      if (timeOffset > 0L) {
         // Each participant with a positive updatedTime overwrites the session offset, so after a
         // loop over entries the last such participant decides it.
         this.session.timeOffsetMs = timeOffset;
      }
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The write order, name then entries, must match the read order in createFromParcel.
      parcel.writeString(this.name);
      parcel.writeList(this.entries);
   }
}
