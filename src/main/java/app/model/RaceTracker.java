package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import app.util.DateUtils;
import dk.jaldedex.common.data.App;
import ui.ListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class RaceTracker implements Parcelable {
   /**
    * These fields are static, so every tracker shares one replay clock. Each replay refresh adds
    * timeStep to raceTime, and setEntries in replay mode resets the step to 3.0.
    */
   public static double timeStep = (double) 3.6F;
   public static double raceTime;
   public static double lastRaceTime;
   public static final Parcelable.Creator<RaceTracker> CREATOR = new Parcelable.Creator<RaceTracker>() {
      @Override
      public RaceTracker createFromParcel(Parcel parcel) {
         // Only the name and entries travel in the parcel. The session is taken from
         // App.currentEvent, and replayMode and preloaded are always false after unparcelling.
         RaceTracker tracker = new RaceTracker();
         tracker.name = "";
         tracker.entries = new ArrayList<>();
         tracker.session = null;
         tracker.preloaded = false;
         tracker.replayMode = false;
         tracker.name = parcel.readString();
         parcel.readList(tracker.entries, Participant.class.getClassLoader());
         tracker.session = App.currentEvent;
         return tracker;
      }

      @Override
      public RaceTracker[] newArray(int size) {
         return new RaceTracker[size];
      }
   };
   public String name;
   public List<Participant> entries;
   public Event session;
   public boolean replayMode;
   public boolean preloaded;

   public RaceTracker(Event session, boolean replayMode, boolean preloaded) {
      this.name = "";
      this.entries = new ArrayList<>();
      this.session = session;
      this.replayMode = replayMode;
      this.preloaded = preloaded;
   }

   public RaceTracker() {
   }

   public void addEntry(Participant participant, int index) {
      if (replayMode) {
         // A replayed entry is reset to the current replay time before refreshEntry estimates it.
         // Casting truncates raceTime to whole seconds before the millisecond scaling, so 7.2
         // becomes -7000.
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
      // Reset makes finalResult the same object as result, so the full recorded result survives
      // when result is replaced by a fresh replay status below.
      if (reset) {
         participant.finalResult = participant.result;
      }
      if (reset || restart) {
         participant.finalResult.category = participant.result.category;
         ParticipantStatus status = new ParticipantStatus();
         status.totalTime = status.movingTime = participant.result.totalTime;
         status.category = participant.finalResult.category;
         // The start and end dates are set one day (86400000 ms) before and after.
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
         // From here on result is a new live status, while finalResult still holds the recorded
         // one.
         participant.result = status;
      }
      participant.result.startTime = now;
      // Once the replay time reaches the recorded elapsed time, result is set back to finalResult,
      // and the two alias again.
      if (time >= participant.finalResult.getElapsedTime()) {
         // finished: place the marker on the route and show the final result
         try {
            Track track = this.session.track;
            if (track != null) {
               ArrayList list = track.loadRoute(0);
               if (list.size() > 0) {
                  int distance = participant.finalResult.getDistanceMeters();
                  if (distance > 0 && participant.result.pointIndex == 0) {
                     // This guesses an index from the share of the event distance, then steps back
                     // by 10 (never below 0) until the point is not beyond the participant. It
                     // runs only while pointIndex is 0; later calls resume the forward scan from
                     // the saved index.
                     int index = Math.min(distance / App.eventDistance * list.size(), list.size() - 1);
                     RoutePoint point = (RoutePoint) list.get(index);
                     while (index > 0 && distance < point.distance) {
                        index -= 10;
                        index = Math.max(0, index);
                        point = (RoutePoint) list.get(index);
                     }
                     participant.result.pointIndex = index;
                  }
                  for (int i = participant.result.pointIndex; i < list.size(); i++) {
                     RoutePoint point = (RoutePoint) list.get(i);
                     if (distance < point.distance) {
                        break;
                     }
                     ParticipantStatus status = participant.finalResult;
                     status.pointIndex = i;
                     RoutePoint marker = status.marker;
                     marker.position = point.position;
                     marker.distance = participant.result.tracking.distance;
                  }
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
         ParticipantStatus status = participant.finalResult;
         status.category = participant.result.category;
         participant.result = status;
      } else if (participant.finalResult.splits.size() > 0) {
         Split lastSplit;
         if (participant.result.splits.size() > 0) {
            lastSplit = (Split) ListUtils.getFromEnd(participant.result.splits, 1);
         } else {
            lastSplit = new Split();
         }
         int size = participant.result.tracking.estimatedSplits.size();
         Split nextSplit = null;
         Split firstEstimated;
         if (size > 0) {
            firstEstimated = (Split) participant.result.tracking.estimatedSplits.get(0);
         } else {
            firstEstimated = null;
         }
         // The final splits are re-partitioned only when there is no estimated split yet or the
         // first estimated split's time has been reached.
         if (firstEstimated == null || time >= firstEstimated.raceTime) {
            // split the final splits into passed and upcoming ones
            ArrayList passed = new ArrayList<>();
            ArrayList upcoming = new ArrayList<>();
            for (Split split : (ArrayList<Split>) participant.finalResult.splits) {
               if (split.raceTime <= time) {
                  passed.add(split);
                  continue;
               }
               upcoming.add(split);
            }
            ParticipantStatus status = participant.result;
            status.splits = passed;
            status.tracking.estimatedSplits = upcoming;
            if (passed.size() > 0) {
               lastSplit = (Split) ListUtils.getFromEnd(passed, 1);
            } else {
               lastSplit = new Split();
            }
            if (upcoming.size() > 0) {
               nextSplit = (Split) upcoming.get(0);
            }
            if (nextSplit != null) {
               // The pace is an int time per 1000 distance between the surrounding splits; 300
               // over 1000 gives 300. The next and last split distances must differ, because equal
               // distances make this int division throw.
               int speed = (nextSplit.raceTime - lastSplit.raceTime) * 1000 / (nextSplit.distance - lastSplit.distance);
               SplitData tracking = participant.result.tracking;
               tracking.raceTime = time;
               tracking.lastSplitCode = nextSplit.code;
               tracking.speed = speed;
            }
            this.assignCategory(participant);
         }
         SplitData tracking = participant.result.tracking;
         double speed = tracking.speed;
         if (speed > 0.0) {
            // This adds the distance covered since the last split to the current tracking
            // distance. For example, at speed 300, 150 after the split adds 500.
            tracking.distance = (int) ((time - lastSplit.raceTime) * 1000 / speed + tracking.distance);
         }
      } else {
         // no splits: interpolate in steps of 5000
         int distance = participant.result.getDistance() * time / participant.result.getElapsedTime() / 5000 * 5000;
         int elapsed = participant.result.getElapsedTime() * distance / participant.result.getDistance();
         ParticipantStatus status = participant.result;
         status.replayDistance = distance;
         status.replayTime = elapsed;
      }
   }

   public int indexOf(Participant participant) {
      if (participant != null) {
         for (int i = 0; i < this.entries.size(); i++) {
            Participant entry = this.entries.get(i);
            // The bib is compared case-insensitively and the first match wins. A null participant
            // or no match gives -1.
            if (participant.getBib().equalsIgnoreCase(entry.getBib())) {
               return i;
            }
         }
      }
      return -1;
   }

   public ArrayList getLabels() {
      ArrayList labels = new ArrayList<>();
      for (Participant participant : this.entries) {
         labels.add(participant.getBib() + " - " + participant.getFullName());
      }
      // The header goes at position 0, so label i + 1 belongs to entry i.
      labels.add(0, App.getStringResource(2131821267));
      return labels;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public void refresh(boolean refreshDates) {
      if (this.replayMode && refreshDates) {
         // The shared clock is advanced before it is used.
         double time = raceTime += timeStep;
         Event event = this.session;
         Calendar calendar = DateUtils.calendarAt(-(int) time * 1000);
         event.date = new Date(calendar.getTimeInMillis());
         Log.d("DEBUG", "REPLAY MODE: Race Time = ".concat(ParticipantStatus.formatHms((int) raceTime)));
         GregorianCalendar now = DateUtils.calendarAt(-(int) raceTime * 1000);
         // Restart is true only when raceTime is below the value stored at the end of the previous
         // refresh, meaning the clock was moved backwards.
         boolean restart = lastRaceTime > raceTime;
         for (Participant participant : this.entries) {
            this.updateEntry(participant, now, (int) raceTime, false, restart);
         }
         lastRaceTime = raceTime;
      }
      // tooFast is cleared every refresh and set again only by a participant whose delay is under
      // minDelay.
      this.session.settings.tooFast = false;
      for (Participant participant : this.entries) {
         if (!participant.result.isActive()) {
            continue;
         }
         ParticipantStatus status = participant.result;
         if (status.movingTime <= 0) {
            continue;
         }
         if (this.session.settings.estimateTracking) {
            SplitData tracking = status.tracking;
            if (tracking.speed > 0.0) {
               // The race time is the negated secondsFromNow of the start, minus the time offset.
               tracking.raceTime = -(int) DateUtils.secondsFromNow(status.startTime) - tracking.timeOffset;
               if (participant.result.splits.size() > 0) {
                  Split lastSplit = participant.result.getLastSplit();
                  long splitTime = tracking.raceTime - lastSplit.raceTime;
                  if (splitTime > 0L) {
                     double speed = tracking.speed;
                     if (speed > 0.0) {
                        // For example, a last split at 5000, speed 300 and 600 since the split
                        // give 5000 + 2000 = 7000.
                        tracking.distance = lastSplit.distance + (int) (1000L * splitTime / speed);
                     }
                  }
                  Log.d("TRACKING", String.format("REFRESH: Distance: %d / Speed: %f / Race Time = %s / Split Time = %s",
                        tracking.distance, tracking.speed, ParticipantStatus.formatHms(tracking.raceTime),
                        ParticipantStatus.formatHms(splitTime)));
               } else {
                  long elapsed = tracking.raceTime;
                  if (elapsed > 0L) {
                     tracking.distance = (int) (elapsed * 1000L / tracking.speed);
                  }
                  Log.d("TRACKING", String.format("REFRESH: Distance: %d / Speed: %f / Race Time = %s",
                        tracking.distance, tracking.speed, ParticipantStatus.formatHms(tracking.raceTime)));
               }
            }
            if (tracking.estimatedSplits.size() > 0) {
               Split nextSplit = (Split) tracking.estimatedSplits.get(0);
               int distance = tracking.distance;
               int splitDistance = nextSplit.distance;
               // An estimate that passes the next unreported split sets slowdown. If the delay is
               // outside [minDelay, maxDelay], the distance is held 5 before the split, and a
               // delay under minDelay sets tooFast.
               if (distance >= splitDistance) {
                  tracking.slowdown = true;
                  long delay = tracking.raceTime - nextSplit.raceTime;
                  EventSettings settings = this.session.settings;
                  if (delay < settings.minDelay || delay > settings.maxDelay) {
                     splitDistance -= 5;
                     tracking.distance = Math.max(0, splitDistance);
                     EventSettings current = this.session.settings;
                     if (delay < current.minDelay) {
                        current.tooFast = true;
                     }
                  }
                  Log.d("TRACKING", String.format("SLOWDOWN WARNING: Distance: %d, Delay: %s",
                        tracking.distance, ParticipantStatus.formatHms(delay)));
               }
            }
            Race race = this.session.findRace(participant.raceId);
            if (race != null) {
               int distance = tracking.distance;
               int raceDistance = race.distance;
               // The estimate is held 5 short of the race distance, so the marker never reaches
               // the finish by estimation alone.
               if (distance >= raceDistance) {
                  raceDistance -= 5;
                  tracking.distance = Math.max(0, raceDistance);
                  tracking.slowdown = true;
               }
            }
            try {
               Track track = this.session.track;
               if (track == null) {
                  // continue skips the marker update for this participant and moves on to the next
                  // one.
                  continue;
               }
               ArrayList list = track.loadRoute(0);
               if (list.size() <= 0) {
                  continue;
               }
               int distance = participant.result.getDistanceMeters();
               RoutePoint from = (RoutePoint) list.get(0);
               RoutePoint to = (RoutePoint) list.get(0);
               if (distance > 0 && participant.result.pointIndex == 0) {
                  int index = Math.min(distance / App.eventDistance * list.size(), list.size() - 1);
                  from = (RoutePoint) list.get(index);
                  while (index > 0 && distance < from.distance) {
                     index -= 10;
                     index = Math.max(0, index);
                     from = (RoutePoint) list.get(index);
                  }
                  participant.result.pointIndex = index;
                  to = from;
               }
               int i = participant.result.pointIndex;
               while (i < list.size()) {
                  to = (RoutePoint) list.get(i);
                  if (distance < to.distance) {
                     break;
                  }
                  participant.result.pointIndex = i;
                  i++;
                  from = to;
               }
               // interpolate the position between the two route points
               int current = participant.result.getDistanceMeters();
               int fromDistance = from.distance;
               // The +1 keeps the divisor nonzero when from and to are the same point, which
               // happens at the first or last route point. For example, from 1000, to 1100 and
               // current 1050 give 50 / 101 ≈ 0.495.
               double fraction = (double) (current - fromDistance) / (to.distance + 1 - fromDistance);
               LatLng fromPosition = from.position;
               double fromLatitude = fromPosition.latitude;
               LatLng toPosition = to.position;
               double latitude = (toPosition.latitude - fromLatitude) * fraction + fromLatitude;
               double fromLongitude = fromPosition.longitude;
               double longitude = (toPosition.longitude - fromLongitude) * fraction + fromLongitude;
               participant.result.marker.position = new LatLng(latitude, longitude);
               ParticipantStatus updated = participant.result;
               updated.marker.distance = updated.tracking.distance;
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else {
            // follow the recorded points of the participant
            SplitData tracking = status.tracking;
            tracking.raceTime = -(int) DateUtils.secondsFromNow(status.startTime) - tracking.timeOffset;
            // The record index is race time minus recordStart, rounded to the nearest whole
            // number. It is clamped only at the top, so a race time before recordStart gives a
            // negative index, which get rejects.
            int index = (int) (tracking.raceTime - tracking.recordStart + 0.5F);
            ArrayList points = tracking.recordPoints;
            if (points.size() > 0) {
               tracking.recordIndex = Math.min(points.size() - 1, index);
               RoutePoint point = (RoutePoint) points.get(tracking.recordIndex);
               tracking.distance = point.distance;
               ParticipantStatus current = participant.result;
               current.tracking.recordIndex = tracking.recordIndex;
               RoutePoint marker = current.marker;
               marker.position = point.position;
               marker.distance = tracking.distance;
            }
            Log.d("TRACKING", String.format("REFRESH: Distance: %d / Speed: %f / Race Time = %s / Record: = %d (%d)",
                  tracking.distance, tracking.speed, ParticipantStatus.formatHms(tracking.raceTime),
                  tracking.recordIndex, index));
         }
      }
   }

   public void setEntries(List<Participant> list) {
      this.entries = list;
      if (this.replayMode) {
         timeStep = (double) 3.0F;
         raceTime = (double) 0.0F;
         lastRaceTime = (double) 0.0F;
         this.session.date = new Date();
         GregorianCalendar now = DateUtils.calendarAt(-(int) raceTime * 1000);
         for (Participant participant : this.entries) {
            // Both flags are true so each participant's full result moves to finalResult and the
            // replay starts from zero.
            this.updateEntry(participant, now, (int) raceTime, true, true);
         }
      }
      // time behind the first participant with the same distance
      Participant leader = null;
      for (Participant participant : this.entries) {
         if (leader == null || participant.result.getDistance() != leader.result.getDistance()) {
            leader = participant;
         }
         ParticipantStatus status = participant.result;
         status.timeBehind = status.getElapsedTime() - leader.result.getElapsedTime();
      }
      // Only the first entry gets the race dates, the preferred flag and the finish estimate.
      if (this.preloaded && this.entries.size() > 0) {
         Participant first = this.entries.get(0);
         Race race = this.session.findRace(first.raceId);
         if (race != null) {
            ParticipantStatus status = first.result;
            status.startDate = race.startDate;
            status.endDate = race.endDate;
            first.preferred = Boolean.TRUE;
            // A first entry at or past the race distance has its finish time and last elapsed time
            // fixed to its elapsed time.
            if (status.getDistance() >= race.distance) {
               ParticipantStatus result = first.result;
               result.finishTime = result.getElapsedTime();
               ParticipantStatus current = first.result;
               current.lastElapsedTime = current.getElapsedTime();
            }
            if (first.result.getState() == 2) {
               ParticipantStatus current = first.result;
               SplitData tracking = current.tracking;
               if (tracking.raceTime == 0L) {
                  tracking.speed = current.getAverageSpeed();
                  tracking.raceTime = -(int) DateUtils.secondsFromNow(first.result.startTime) - tracking.timeOffset;
               }
               if (this.session.settings.ignoreTimeOffset) {
                  tracking.raceTime = -(int) DateUtils.secondsFromNow(first.result.startTime);
                  tracking.timeOffset = 0L;
               }
               long elapsed = tracking.raceTime;
               if (elapsed > 0L) {
                  double speed = tracking.speed;
                  if (speed > 0.0) {
                     // Both operands are cast to int before dividing, so speed is truncated. This
                     // needs a speed of at least 1, since a speed below 1 becomes a zero divisor.
                     tracking.distance = (int) (elapsed * 1000L) / (int) speed;
                  }
               }
               int distance = tracking.distance;
               int raceDistance = race.distance;
               if (distance >= raceDistance) {
                  raceDistance -= 5;
                  tracking.distance = raceDistance;
                  tracking.slowdown = true;
               }
               if (tracking.estimatedSplits.size() == 0 && tracking.speed > 0.0) {
                  // estimate the finish split from the current speed
                  Split split = new Split();
                  SplitPoint point = (SplitPoint) ListUtils.getFromEnd(race.splitPoints, 1);
                  split.label = point.label;
                  int splitDistance = split.distance = point.distance;
                  split.code = point.code;
                  double speed = split.speed = tracking.speed;
                  split.type = 1;
                  // The finish split time is the distance times the pace / 1000; for example,
                  // 42195 * 300 / 1000 = 12658.
                  split.raceTime = split.splitTime = (int) (splitDistance * speed / 1000.0);
                  tracking.estimatedSplits.add(split);
               }
            }
         }
      }
      for (Participant participant : this.entries) {
         this.refreshEntry(participant);
      }
   }

   public void assignCategory(Participant participant) {
      // The category is cleared first and stays null when nothing matches. The first category in
      // list order that matches the group, the time limit and the nation wins. preferred must be
      // non-null.
      participant.result.category = null;
      if (this.session.categories.size() > 0) {
         int time = participant.result.getFirstLapTime();
         // A first lap time of zero or less never gets a category.
         if (time > 0) {
            for (Category category : (ArrayList<Category>) this.session.categories) {
               if (participant.group.equalsIgnoreCase(category.group)) {
                  int limit = participant.preferred.booleanValue() ? category.preferredLimit : category.defaultLimit;
                  if (time < category.baseTime + limit) {
                     if (category.nationCodes.length() > 0) {
                        // nationCodes is tested with a substring check. An empty nation code is
                        // looked up as "-".
                        if (category.nationCodes.contains(participant.nationCode.length() > 0 ? participant.nationCode : "-")) {
                           participant.result.category = category;
                           return;
                        }
                     } else {
                        // An empty nation name matches any nation.
                        if (category.nationName.length() <= 0) {
                           participant.result.category = category;
                           return;
                        }
                        if (category.nationName.equals(participant.getNationName())) {
                           participant.result.category = category;
                           return;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public void refreshEntry(Participant participant) {
      if (this.session.settings.estimateTracking) {
         if (participant.result.isActive()) {
            ParticipantStatus status = participant.result;
            if (status.movingTime > 0) {
               Split lastSplit = status.getLastSplit();
               ParticipantStatus current = participant.result;
               SplitData tracking = current.tracking;
               if (lastSplit != null) {
                  if (tracking.raceTime == 0L) {
                     tracking.lastSplitCode = lastSplit.code;
                     tracking.raceTime = -(int) DateUtils.secondsFromNow(current.startTime);
                  }
                  if (this.session.settings.ignoreTimeOffset) {
                     tracking.raceTime = -(int) DateUtils.secondsFromNow(participant.result.startTime);
                     tracking.timeOffset = 0L;
                  }
                  int lastDistance = lastSplit.distance;
                  double speed;
                  if (lastDistance > 0) {
                     // The +0.001 keeps the pace positive even when the split time is zero, so the
                     // speed > 0 checks below pass. For example, 1500 over 5000 gives 300.001 time
                     // per 1000 distance.
                     speed = lastSplit.raceTime * 1000.0F / lastDistance + 0.001F;
                     if (participant.result.splits.size() > 1) {
                        Split previous = (Split) ListUtils.getFromEnd(participant.result.splits, 2);
                        int previousDistance = previous.distance;
                        int splitDistance = lastSplit.distance;
                        if (previousDistance < splitDistance) {
                           speed = (lastSplit.raceTime - previous.raceTime) * 1000.0F / (splitDistance - previousDistance) + 0.001F;
                        }
                     }
                  } else {
                     speed = 0.0;
                  }
                  // A type 2 split stores a rate, not a pace; for example, 12 becomes 3600 / 12 =
                  // 300.
                  if (lastSplit.type == 2) {
                     tracking.speed = 3600.0 / lastSplit.speed;
                  } else {
                     tracking.speed = lastSplit.speed;
                  }
                  int distance = tracking.distance = lastSplit.distance;
                  long splitTime = tracking.raceTime - lastSplit.raceTime;
                  // The computed pace is used only when time has passed since the split. It then
                  // overwrites the split's own speed as well as the tracking speed.
                  if (splitTime > 0L && speed > 0.0) {
                     lastSplit.speed = speed;
                     tracking.speed = speed;
                     tracking.distance = distance + (int) (1000L * splitTime / speed);
                  }
                  Log.d("TRACKING", String.format("UPDATE: Distance: %d / Speed: %f / Race Time = %s / Split Time = %s",
                        tracking.distance, tracking.speed, ParticipantStatus.formatHms(tracking.raceTime),
                        ParticipantStatus.formatHms(splitTime)));
               } else if (tracking.speed > 0.0) {
                  if (this.session.settings.ignoreTimeOffset) {
                     tracking.raceTime = -(int) DateUtils.secondsFromNow(current.startTime);
                     tracking.timeOffset = 0L;
                  }
                  long elapsed = tracking.raceTime;
                  if (elapsed > 0L) {
                     tracking.distance = (int) (elapsed * 1000L / tracking.speed);
                  }
                  Log.d("TRACKING", String.format("UPDATE: Distance: %d / Speed: %f / Race Time = %s",
                        tracking.distance, tracking.speed, ParticipantStatus.formatHms(tracking.raceTime)));
               }
               Race race = this.session.findRace(participant.raceId);
               if (race != null && tracking.speed > 0.0) {
                  // estimate the splits still ahead from the current speed
                  int index = participant.result.splits.size();
                  ArrayList points = race.splitPoints;
                  int count = points.size();
                  if (lastSplit != null && lastSplit.name.length() > 0) {
                     for (int i = 0; i < count; i++) {
                        SplitPoint point = (SplitPoint) points.get(i);
                        if (lastSplit.name.equalsIgnoreCase(point.name)) {
                           index = i + 1;
                           break;
                        }
                     }
                  }
                  // The estimated splits are rebuilt on every call, never appended to.
                  tracking.estimatedSplits = new ArrayList<>();
                  Split previous = lastSplit;
                  while (index < count) {
                     SplitPoint point = (SplitPoint) points.get(index);
                     Split split = new Split();
                     split.label = point.label;
                     int splitDistance = point.distance;
                     split.distance = splitDistance;
                     split.code = point.code;
                     double splitSpeed = tracking.speed;
                     split.speed = splitSpeed;
                     split.type = 1;
                     if (previous != null) {
                        // Each estimated split adds speed * gap / 1000 to the previous split's
                        // race time. The previous split may be a real split or an estimated one.
                        split.splitTime = (int) (splitSpeed * (splitDistance - previous.distance) / 1000.0);
                        split.raceTime = split.splitTime + previous.raceTime;
                     } else {
                        split.raceTime = split.splitTime = (int) (splitSpeed * splitDistance / 1000.0);
                     }
                     split.estimated = true;
                     tracking.estimatedSplits.add(split);
                     Log.d("TRACKING", String.format("ESTIMATED SPLIT: Distance: %d / Speed: %f / Race Time = %s / Split Time = %s",
                           split.distance, split.speed, ParticipantStatus.formatHms(split.raceTime),
                           ParticipantStatus.formatHms(split.splitTime)));
                     index++;
                     previous = split;
                  }
               }
               tracking.slowdown = false;
               if (tracking.estimatedSplits.size() > 0) {
                  Split nextSplit = (Split) tracking.estimatedSplits.get(0);
                  int distance = tracking.distance;
                  int splitDistance = nextSplit.distance;
                  // Same check as in refresh, but the distance is held 1 before the split instead
                  // of 5.
                  if (distance >= splitDistance) {
                     tracking.slowdown = true;
                     long delay = tracking.raceTime - nextSplit.raceTime;
                     EventSettings settings = this.session.settings;
                     if (delay < settings.minDelay || delay > settings.maxDelay) {
                        tracking.distance = Math.max(0, splitDistance - 1);
                     }
                     Log.d("TRACKING", String.format("SLOWDOWN WARNING: Distance: %d, Delay: %s",
                           tracking.distance, ParticipantStatus.formatHms(delay)));
                  }
               }
               if (race != null) {
                  int distance = tracking.distance;
                  int raceDistance = race.distance;
                  if (distance >= raceDistance) {
                     raceDistance -= 5;
                     tracking.distance = Math.max(0, raceDistance);
                     tracking.slowdown = true;
                  }
               }
            }
         }
         try {
            Track track = this.session.track;
            if (track != null) {
               ArrayList list = track.loadRoute(0);
               if (list.size() > 0) {
                  RoutePoint from = (RoutePoint) list.get(0);
                  RoutePoint to = (RoutePoint) list.get(0);
                  ParticipantStatus status = participant.result;
                  // pointIndex is reset so the scan starts from the first route point. State 1
                  // puts the marker on the first point, state 3 on the last, and any other state
                  // interpolates.
                  status.pointIndex = 0;
                  if (status.getState() == 1) {
                     RoutePoint marker = participant.result.marker;
                     marker.position = from.position;
                     marker.distance = 0;
                  } else if (participant.result.getState() != 3) {
                     int i = 0;
                     while (i < list.size()) {
                        to = (RoutePoint) list.get(i);
                        if (participant.result.getDistanceMeters() < to.distance) {
                           break;
                        }
                        participant.result.pointIndex = i;
                        i++;
                        from = to;
                     }
                     // interpolate the position between the two route points
                     int current = participant.result.getDistanceMeters();
                     int fromDistance = from.distance;
                     double fraction = (double) (current - fromDistance) / (to.distance + 1 - fromDistance);
                     LatLng fromPosition = from.position;
                     double fromLatitude = fromPosition.latitude;
                     LatLng toPosition = to.position;
                     double latitude = (toPosition.latitude - fromLatitude) * fraction + fromLatitude;
                     double fromLongitude = fromPosition.longitude;
                     double longitude = (toPosition.longitude - fromLongitude) * fraction + fromLongitude;
                     participant.result.marker.position = new LatLng(latitude, longitude);
                     ParticipantStatus updated = participant.result;
                     updated.marker.distance = updated.tracking.distance;
                  } else {
                     participant.result.pointIndex = list.size() - 1;
                     RoutePoint last = (RoutePoint) list.get(participant.result.pointIndex);
                     RoutePoint marker = participant.result.marker;
                     marker.position = last.position;
                     marker.distance = last.distance;
                  }
               }
            }
            // This is skipped when loading the route throws. It also never runs unless tracking is
            // estimated.
            this.assignCategory(participant);
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else if (participant.result.tracking.recordPoints.size() == 0) {
         if (this.session.hasRaceRoutes()) {
            Race race = this.session.findRace(participant.raceId);
            if (race.laps.size() > 0) {
               int state = participant.result.getState();
               ArrayList laps = race.laps;
               if (state == 3) {
                  Lap lap = (Lap) ListUtils.getFromEnd(laps, 1);
                  if (lap.route.points.size() > 0) {
                     participant.result.marker.position = (LatLng) ListUtils.getFromEnd(lap.route.points, 1);
                     ParticipantStatus status = participant.result;
                     status.marker.distance = status.getDistanceMeters();
                  }
               } else {
                  Lap lap = (Lap) laps.get(0);
                  if (lap.route.points.size() > 0) {
                     participant.result.marker.position = (LatLng) lap.route.points.get(0);
                     participant.result.marker.distance = 0;
                  }
               }
            }
         } else {
            try {
               Track track = this.session.track;
               if (track != null) {
                  ArrayList list = track.loadRoute(0);
                  if (list.size() > 0) {
                     RoutePoint first = (RoutePoint) list.get(0);
                     if (participant.result.getState() == 3) {
                        participant.result.pointIndex = list.size() - 1;
                        RoutePoint last = (RoutePoint) list.get(participant.result.pointIndex);
                        RoutePoint marker = participant.result.marker;
                        marker.position = last.position;
                        marker.distance = last.distance;
                     } else {
                        RoutePoint marker = participant.result.marker;
                        marker.position = first.position;
                        marker.distance = 0;
                     }
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      // Only a positive offset is copied, and the last participant with one wins.
      long timeOffset = participant.result.tracking.timeOffset;
      if (timeOffset > 0L) {
         this.session.timeOffsetMs = timeOffset;
      }
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The write order must match the read order in CREATOR: name first, then the entries list.
      parcel.writeString(this.name);
      parcel.writeList(this.entries);
   }
}
