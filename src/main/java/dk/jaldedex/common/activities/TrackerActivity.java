/*
 * Screen that shows race results for an event on a map or in a list, either live or as a replay.
 * onCreate reads the event, route and any passed-in participant or results, then sets up spinners,
 * the list and, when the replay condition holds, the replay controls. New results reach s, which
 * swaps in the data, picks a leader and ends with refreshMap and restartTimer. restartTimer's
 * countdown calls refreshMap on each tick and reloadData when it finishes, so updates repeat while
 * the timer keeps being restarted. Spinner, seek bar and button handlers change shared state such
 * as routeIndex, followedParticipant, playbackState and modeFlags before refreshing.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import dk.jaldedex.common.adapters.TrackerListAdapter;
import dk.jaldedex.common.data.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model.Annotation2;
import app.model.Event2;
import app.model.EventInfo;
import app.model.Participant;
import app.model.RaceTracker;
import app.model.ResultsLoader;
import app.model.RouteRange;
import app.model.Venue;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tasks.DeferredAction;

import app.ui.BaseActivity;
import app.ui.MapActivity;

import app.util.AnalyticsTracker;
import app.util.DateUtils;

/**
 * Serves as its own navigation, multi-choice dialog, spinner, list-click and seek-bar listener, so
 * each callback must check which view or state it was called for.
 */
public final class TrackerActivity extends MapActivity implements ActionBar.OnNavigationListener, MultiChoiceDialog.MultiChoiceListener, l0.a_2.a_3,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	// Data
	public Event2 event;
	/**
	 * Current results; replaced by s whenever a non-empty result set arrives.
	 */
	public RaceTracker results = null;

	// Views
	public StickyListHeadersListView resultsList;
	/**
	 * Reloaded from results on every refreshMap call.
	 */
	public TrackerListAdapter listAdapter;
	/**
	 * 0 shows the map and 1 shows the list; onNavigationItemSelected stores the navigation
	 * position here directly.
	 */
	public int viewMode = 0;
	public MenuItem mapTypeMenuItem = null;
	/**
	 * Non-null only when the screen was opened for a single participant; that mode fixes
	 * modeFlags, hides the info menu item and disables opening rows.
	 */
	public Participant participant = null;

	// Map elements
	public c2.k_2[] markers = null;
	public c2.k_2 followedMarker = null;
	/**
	 * Mirrors the participant spinner; position 0 means follow all, and position n follows results
	 * entry n - 1.
	 */
	public int participantSpinnerPosition = 0;
	/**
	 * Set after the camera jumps to a newly followed participant; while it is set, refreshMap
	 * leaves the camera alone.
	 */
	public boolean cameraFollowing = false;

	public CountDownTimer playbackTimer = null;

	// Replay
	public int playbackState = 0;
	public TextView timeLabel = null;
	public SeekBar seekBar = null;
	public Button playButton = null;
	public Button pauseButton = null;
	public Button fastForwardButton = null;

	public Button rewindButton = null;
	public Spinner sectionSpinner = null;
	public Spinner participantSpinner = null;
	/**
	 * Participant chosen in the spinner; s re-resolves it against each new result set and clears
	 * it if it is gone.
	 */
	public Participant followedParticipant = null;
	/**
	 * Entry with the largest secondResult.stationaryTime, used for the replay label and seek bar
	 * when nobody is followed.
	 */
	public Participant leadingParticipant = null;
	/**
	 * Index 0 to 4 into the multipliers in currentReplaySpeed; the default 2 selects 90.
	 */
	public int replaySpeedIndex = 2;

	/**
	 * Any running countdown is cancelled first, so at most one timer exists after this call.
	 */
	public final void restartTimer() {
		if (playbackTimer != null) {
			playbackTimer.cancel();
		}
		playbackTimer = null;

		// A timer only runs while bit 0x20 or 0x40 of modeFlags is set.
		if ((modeFlags & 0x20) > 0 || (modeFlags & 0x40) > 0) {
			final int timeout = event.settings.getTimeout(isReplaying());
			// Tick interval in ms: maxItems during a replay, ackMs otherwise.
			final int ms = isReplaying() ? event.settings.maxItems : event.settings.ackMs;
			// The countdown starts only while the event is active or a replay is playing (state
			// 3), so a paused or finished replay of an inactive event stays still.
			if (timeout > 0 && (event.isActiveOn("") || playbackState == 3)) {
				// Runs for timeout + 500 ms, so onFinish fires about half a second after the
				// timeout.
				playbackTimer = new CountDownTimer(timeout + 500, ms) {
					@Override
					public void onFinish() {
						// Ends the cycle with a data reload; when the network is missing,
						// reloadData restarts the timer itself.
						reloadData();
					};

					@Override
					public void onTick(long millisUntilFinished) {
						// The first tick fires at start with timeout + 500 ms left, which is above
						// the timeout, so it is skipped and the map only refreshes from the next
						// tick on.
						if (millisUntilFinished < event.settings.getTimeout(playbackState == 3)) {
							refreshMap(false, playbackState > 1);
						}
					}
				};
				playbackTimer.start();
			}
		}
	}

	/**
	 * Seconds per tick times a multiplier, stored by the speed buttons as RaceTracker.timeStep.
	 */
	public final double
	currentReplaySpeed() {
		// The float cast makes the division fractional: a maxItems of 1000 gives 1.0, and 500
		// gives 0.5.
		final double sec = (float) (isReplaying() ? event.settings.maxItems : event.settings.ackMs) / 1000;

		// Speed factor for the selected replay step
		int min = 1;
		// With 1.0 s ticks the five indices give 1, 30, 90, 180 and 300; any index outside 0 to 4
		// falls back to 90.
		switch (replaySpeedIndex) {
			case 0:
				min = 1;
				break;
			case 1:
				min = 30;
				break;
			case 2:
				min = 90;
				break;
			case 3:
				min = 180;
				break;
			case 4:
				min = 300;
				break;
			default:
				min = 90;
				break;
		}

		return sec * min;
	}

	/**
	 * playbackState is 0 for live tracking, 1 after replay setup, 2 when paused or scrubbed, 3
	 * while playing and 4 once the shown participant reaches result state 3.
	 */
	public final boolean isReplaying() {
		return playbackState != 0;
	}

	/**
	 * Applies viewMode to the map and list views; only map mode also refreshes the route.
	 */
	public final void updateViewMode() {
		if (viewMode == 0) {
			findViewById(R.id.map).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.INVISIBLE);
			refreshRoute(true, false, false);

			l0.a_2.a(this).e(0, null, this);
		} else {
			findViewById(R.id.map).setVisibility(View.INVISIBLE);
			findViewById(R.id.list).setVisibility(View.VISIBLE);

			l0.a_2.a(this).e(0, null, this);
		}
	}

	/**
	 * annotations also rebuilds route markers; newResults is passed to results.refresh, and
	 * callers pass playbackState > 1 while replaying.
	 */
	public final void refreshMap(boolean annotations, boolean newResults) {
		if (results != null) {
			results.refresh(newResults);
			listAdapter.reload(results);
			// Participant markers and route markers sit in separate try blocks, so an IOException
			// from one still lets the other update.
			try {
				if (route != null) {
					onMarkersUpdated(false);
				}
				// The camera moves only when the followed participant has at least one split tag
				// and no follow jump is still marked as pending.
				if (followedParticipant != null && followedParticipant.result.splits != null
						&& !cameraFollowing && followedParticipant.result.splits.tagsB.size() > 0) {
					if (isReplaying()) {
						final a2.a_2 update = O1.a_2.v(followedParticipant.result.settings.position);
						map.h(update);
					} else {
						final a2.a_2 update = O1.a_2.x(followedParticipant.result.settings.position, map.f().o);
						map.e(update);
					}
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			try {
				if (annotations && route != null) {
					updateRouteMarkers(false);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// During a replay the time label and seek bar track the followed participant, or the
			// leader when nobody is followed.
			if (isReplaying()) {
				final Participant updateParticipant = followedParticipant != null ? followedParticipant : leadingParticipant;

				if (updateParticipant != null) {
					if (updateParticipant.result.getState() == 2) {
						timeLabel.setText(updateParticipant.result.getTimeText());
					} else {
						timeLabel.setText(updateParticipant.result.getLabelOrTime());
						// Result state 3 ends playback: the play button returns, the state becomes
						// 4 and the timer is dropped, so the next play press rewinds to zero.
						if (updateParticipant.result.getState() == 3) {
							playButton.setVisibility(View.VISIBLE);
							pauseButton.setVisibility(View.GONE);
							playbackState = 4;
							if (playbackTimer != null) {
								playbackTimer.cancel();
							}
							playbackTimer = null;
						}
					}
					// The seek bar shares its scale with onProgressChanged, which turns progress
					// back into race time.
					seekBar.setProgress(updateParticipant.result.getDistanceMeters());
				}
			}
		}
	}

	public final void reloadData() {
		if (isNetworkAvailable()) {
			// 100 is the fallback when the package lookup fails; the result is compared to the
			// event's limit.
			int version = 100;
			try {
				final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException ignored) {
			}
			if (version < event.settings.limit) {
				showAlert(R.string.app_wrong_version, R.string.app_wrong_version_message, "app_wrong_version");
			} else {
				l0.a_2.a(this).f(0, null, this);
			}
		} else {
			showAlert(R.string.app_no_network_alert, R.string.app_no_network_message, "app_no_network_alert");
			// Without a network no reload is attempted, but the timer is restarted so another
			// attempt follows when it runs out.
			restartTimer();
		}
	}

	@Override
	public final void onMapReady(a2.b_2 m) {
		super.onMapReady(m);
		// The view mode is applied only once the map exists, because map mode refreshes the route.
		updateViewMode();
	}

	/**
	 * Copies the current modeFlags onto the ResultsLoader so that flags changed after q created it
	 * are used.
	 */
	@Override
	public final void
	l(m0.b_2 loader) {
		((ResultsLoader) loader).flags = modeFlags;
	}

	public void
	onAnnotationsButtonClick(final View v) {
		// The dialog is preselected from modeFlags; the user's choice comes back through
		// onSelectionConfirmed.
		MultiChoiceDialog.showMultiChoiceDialog(getSupportFragmentManager(), getString(R.string.tracker_markers_dialog_title), route.filterNames(),
				route.filterValues(), route.selectionFromFlags(modeFlags));
	}

	@Override
	public final void
	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupToolbarLayout(R.layout.activity_tracker);

		initMap();

		this.setTitle(R.string.tracker_screen_title);

		// Any failure while reading the event, route or intent extras closes the screen before
		// views are set up.
		try {
			event = App.eventConfig;

			if (event.ticketPlan != null) {
				// Without a ticket plan an empty EventInfo is used, so later route calls still
				// have an object to work on.
				route = event.ticketPlan;
			} else {
				route = new EventInfo();
			}

			final Intent intent = getIntent();
			participant = intent.getParcelableExtra("dk.jaldedex.extra_participant_data");
			results = intent.getParcelableExtra("dk.jaldedex.extra_results_data");
			// Without passed-in results an empty tracker is built, and the spinner and list start
			// from it.
			if (results == null) {
				results = new RaceTracker(event, false, false);
			}
		} catch (final Exception ignored) {
			finish();
			return;
		}
		final SharedPreferences prefs = App.getPrefs();
		// The stored flags default to 230 when nothing has been saved.
		final int newFlags = prefs.getInt("dk.jaldedex.tracker_markersV3", 230);
		modeFlags = newFlags;
		if (participant == null) {
			// The overview screen always shows both participant marker kinds (0x20 and 0x40) on
			// top of the saved flags, which also keeps restartTimer running.
			modeFlags |= 0x20 | 0x40;
		} else {
			// Single-participant mode ignores the saved flags; 166 keeps bit 0x20 set and 0x40
			// clear, so only non-highlighted entries get markers, and the marker picker is hidden.
			modeFlags = 166;
			final View markersButton = this.findViewByName("markers_select_button");
			if (markersButton != null) {
				markersButton.setVisibility(View.INVISIBLE);
			}
		}

		final View replayLayout = (findViewById(R.id.replay_layout));
		if (replayLayout != null) {
			// Replay mode needs saleFlag above 1 and a negative value from dateToUnixSeconds for
			// the first session's end date.
			if (event.saleFlag > 1 && DateUtils.dateToUnixSeconds(event.sessions.get(0).endDate) < 0) {
				replayLayout.setVisibility(View.VISIBLE);
				results.replayMode = true;
				playButton = (Button) findViewById(R.id.button_replay_play);
				pauseButton = (Button) findViewById(R.id.button_replay_pause);
				fastForwardButton = (Button) findViewById(R.id.button_replay_ff);
				rewindButton = (Button) findViewById(R.id.button_replay_rw);
				timeLabel = (TextView) findViewById(R.id.replay_time_label);
				seekBar = (SeekBar) findViewById(R.id.replay_seekbar);
				seekBar.setMax(App.eventDistance);
				seekBar.setOnSeekBarChangeListener(this);
				// All replay buttons stay disabled until s receives a non-empty result set and
				// enables them.
				playButton.setEnabled(false);
				pauseButton.setEnabled(false);
				fastForwardButton.setEnabled(false);
				rewindButton.setEnabled(false);
				playbackState = 1;
				setTitle(R.string.replay_today_title);
			} else {
				replayLayout.setVisibility(View.GONE);
				results.replayMode = false;

			}
		}

		sectionSpinner = (Spinner) findViewById(R.id.tracker_section_spinner);
		// A section picker is shown only when the route has more than one group.
		if (route.groups.size() > 1) {
			final ArrayList<RouteRange> ranges = route.groups;
			final String[] items = new String[ranges.size()];
			final int size = ranges.size();

			for (int i = 0; i < size; i++) {
				items[i] = ranges.get(i).label;
			}
			final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			sectionSpinner.setAdapter(spinnerArrayAdapter);
			sectionSpinner.setOnItemSelectedListener(this);
		} else {
			sectionSpinner.setVisibility(View.GONE);
		}

		participantSpinner = (Spinner) findViewById(R.id.tracker_participant_spinner);
		// Position 0 of this list is handled as "follow all" in onItemSelected.
		final List<String> participantList = results.getLabels();

		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, participantList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		participantSpinner.setAdapter(spinnerArrayAdapter);
		participantSpinner.setOnItemSelectedListener(this);

		resultsList = (StickyListHeadersListView) findViewById(R.id.tracker_list);
		// The progress view stands in for the list while the adapter is empty.
		resultsList.setEmptyView(findViewById(R.id.tracker_progress));

		listAdapter = new TrackerListAdapter(this, results);
		resultsList.setAdapter(listAdapter);
		resultsList.setOnItemClickListener(this);
	}

	@Override
	public final boolean
	onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tracker, menu);
		// In single-participant mode the info item is hidden.
		if (participant != null) {
			final MenuItem item = menu.findItem(R.id.menu_one);
			item.setVisible(false);
		}
		// Kept so onMapTypeButtonClick can retitle it when the view toggles.
		mapTypeMenuItem = menu.findItem(R.id.menu_three);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void
	onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows open a participant screen only on the overview; a single-participant screen ignores
		// clicks.
		if (participant == null) {
			final Participant item = (Participant) listAdapter.getItem(position);
			final Intent intent = O1.a_2.g(getApplicationContext(), ParticipantActivity.class);
			intent.putExtra("dk.jaldedex.extra_participant_data", item);
			startActivity(intent);
			this.overridePendingTransition(R.anim.activity_in, R.anim.activity_fade_out);

			// Analytics - select content
			BaseActivity.logNamedEvent("tracker_list_item", position, "Participant");
		}
	}

	@Override
	public final void
	onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.tracker_section_spinner) {
			// Selecting the current section again does nothing, which also stops the callbacks
			// caused by setSelection from repeating work.
			if (position != this.routeIndex) {
				this.routeIndex = position;
				followedParticipant = null;
				// The stored position is reset before setSelection(0), so the spinner callback
				// that follows sees no change and is ignored.
				participantSpinnerPosition = 0;
				participantSpinner.setSelection(0);
				refreshRoute(true, false, true);

				// Analytics
				final ArrayList<RouteRange> ranges = route.groups;
				final String[] items = new String[ranges.size()];
				final int size = ranges.size();

				for (int i = 0; i < size; i++) {
					items[i] = ranges.get(i).label;
				}
				// The labels are rebuilt only to name the chosen section in the analytics event.
				BaseActivity.logItemEventWithFallback("tracker_section", routeIndex, items[routeIndex]);
			}
		} else {
			if (parent.getId() == R.id.tracker_participant_spinner) {
				if (position != participantSpinnerPosition) {
					participantSpinnerPosition = position;
					if (position != 0) {
						// Entries are matched by rebuilding the "bib - full name" text, which has
						// to match the labels from results.getLabels.
						final String label = results.getLabels().get(position);
						for (final Participant item : results.entries) {
							final String labelText = item.getBib() + " - " + item.getFullName();
							if (labelText.equals(label)) {
								followedParticipant = item;

								// With a section chosen, the section holding the participant's
								// distance is found; result state 4 counts as distance 0.
								if (routeIndex > 0) {
									int position2 = 0;
									final boolean isRestFlag = (followedParticipant.result.getState() == 4);
									final int distance = isRestFlag ? 0 : followedParticipant.result.getDistance();
									int index2 = 0;
									final ArrayList<RouteRange> ranges = route.groups;
									for (final RouteRange group : ranges) {
										// Bounds are inclusive and the last match wins: with
										// groups 0–5000 and 5000–10000, a distance of 5000 gives
										// section 1.
										if (distance >= group.start && distance <= group.end) {
											position2 = index2;
										}
										++index2;
									}

									// If the participant is outside the chosen section, the view
									// falls back to section 0; setting routeIndex first makes the
									// spinner callback a no-op.
									if (position2 != routeIndex) {
										routeIndex = 0;
										sectionSpinner.setSelection(0);
									}
								}
								break;
							}
						}

						// Analytics - select content
						BaseActivity.logItemEventWithFallback("tracker_follow", participantSpinnerPosition, "Follow Participant");
					} else {
						followedParticipant = null;

						if (routeIndex > 0) {
							routeIndex = 0;
							sectionSpinner.setSelection(0);
						}

						// Analytics - select content
						BaseActivity.logItemEventWithFallback("tracker_follow", participantSpinnerPosition, "Follow All");
					}
					if (followedParticipant != null) {
						refreshRoute(false, false, true);
						if (followedParticipant.result.settings.position != null) {
							if (isReplaying()) {
								final a2.a_2 update = O1.a_2.v(followedParticipant.result.settings.position);
								map.e(update);
							} else {
								final a2.a_2 update = O1.a_2.x(followedParticipant.result.settings.position, 15.0f);
								map.e(update);
							}
							// Stops refreshMap from moving the camera again until this flag is
							// cleared; DeferredAction 14 is posted for three seconds later.
							cameraFollowing = true;
							new Handler().postDelayed(new DeferredAction(14, this), 3000);
							if (followedMarker != null && !isReplaying()) {
								followedMarker.i();
							}
						}
					}
					// Following everyone redraws the whole route.
					if (followedParticipant == null) refreshRoute(true, false, true);
				}

			}
		}
	}

	/**
	 * Switches views directly without updateViewMode, so no route refresh happens here.
	 */
	public void
	onMapTypeButtonClick(final View v) {
		if (viewMode == 1) {
			viewMode = 0;
			mapTypeMenuItem.setTitle(R.string.menu_map);
			findViewById(R.id.map).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.INVISIBLE);

			// Analytics
			final String item = "Map";
			AnalyticsTracker.logSelectContent("tracker_toggle_view", "tracker_toggle_view_map", item);
		} else {
			viewMode = 1;
			mapTypeMenuItem.setTitle(R.string.menu_list);
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			findViewById(R.id.map).setVisibility(View.INVISIBLE);

			// Analytics
			final String item = "List";
			AnalyticsTracker.logSelectContent("tracker_toggle_view", "tracker_toggle_view_list", item);
		}
	}

	@Override
	public final boolean
	onNavigationItemSelected(int itemPosition, long itemId) {
		viewMode = itemPosition;
		updateViewMode();
		return true;
	}

	@Override
	public final void
	onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public final boolean
	onOptionsItemSelected(MenuItem item) {
		// Home closes the screen with its own animation and returns at once; other items also go
		// to super.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			this.overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_out);
			return true;
		} else if (item.getItemId() == R.id.menu_one) {
			showAlert(R.string.tracker_heading_title, R.string.tracker_info_message, null);

			// Analytics - select content
			AnalyticsTracker.logSelectContent("tracker_show_info", "tracker_show_info", item.getTitle().toString());
		} else if (item.getItemId() == R.id.menu_three) {
			onMapTypeButtonClick(null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void
	onProgressChanged(SeekBar seekBar, int progress, boolean userTouch) {
		// Only drags by the user count; setProgress calls from refreshMap are ignored.
		if (userTouch) {
			final Participant updateParticipant = followedParticipant != null ? followedParticipant : leadingParticipant;

			// secondResult.laps holds points with distanceMeters, rating and latitude; progress in
			// meters is turned into a time using them.
			if (updateParticipant != null && updateParticipant.secondResult.laps.size() > 0) {
				final int distance = progress;
				Venue lastPoint = updateParticipant.secondResult.laps.get(0);
				double setTime = 0.0f;
				// Past the first point, the segment holding the distance adds latitude per 1000 m
				// to the previous point's rating: points at 1000 m (rating 300) and 2000 m
				// (latitude 320) with progress 1500 give 300 + 320 × 500 / 1000 = 460.
				if (distance > lastPoint.distanceMeters) {
					for (final Venue point : updateParticipant.secondResult.laps) {
						if (distance <= point.distanceMeters) {
							final double range = (distance - lastPoint.distanceMeters);
							setTime = lastPoint.rating + (point.latitude * range) / 1000.0;
							break;
						}
						lastPoint = point;
					}
				} else {
					// Up to the first point, time is its latitude times distance over 1000:
					// latitude 300 at progress 500 gives 150.
					setTime = (lastPoint.latitude * distance) / 1000.0;
				}
				RaceTracker.raceTime = setTime;
				// Scrubbing a finished (4) or not-yet-started (1) replay moves it to paused (2),
				// so refreshMap is then passed true for new results.
				if (playbackState == 4 || playbackState == 1) {
					playbackState = 2;
				}
				refreshMap(false, playbackState > 1);
			}
		}
	}

	public void
	onReplayFFButtonClick(final View v) {
		// Speed is capped at index 4; the buttons are disabled at either end of the range.
		final int min = Math.min(4, replaySpeedIndex + 1);
		replaySpeedIndex = min;
		fastForwardButton.setEnabled(replaySpeedIndex < 4);
		rewindButton.setEnabled(replaySpeedIndex > 0);
		RaceTracker.timeStep = currentReplaySpeed();

		// Analytics
		final String itemId = "tracker_replay_speed";
		final String name = "Replay Speed";
		AnalyticsTracker.logSelectItem("tracker_replay", itemId, name);
	}

	public void
	onReplayFRButtonClick(final View v) {
		// Speed floors at index 0.
		replaySpeedIndex = Math.max(0, replaySpeedIndex - 1);
		fastForwardButton.setEnabled(replaySpeedIndex < 4);
		rewindButton.setEnabled(replaySpeedIndex > 0);
		RaceTracker.timeStep = currentReplaySpeed();

		// Analytics
		final String itemId = "tracker_replay_speed";
		final String name = "Replay Speed";
		AnalyticsTracker.logSelectItem("tracker_replay", itemId, name);
	}

	public void
	onReplayPauseButtonClick(final View v) {
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		// Pausing restarts the timer, which only runs on if the event itself is still active.
		playbackState = 2;
		restartTimer();

		// Analytics
		AnalyticsTracker.logSelectItem("tracker_replay", "tracker_replay_pause", "Replay Pause");
	}

	public void
	onReplayPlayButtonClick(final View v) {
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
		// Playing again after the end rewinds race time and the seek bar to zero.
		if (playbackState == 4) {
			RaceTracker.raceTime = 0.0;
			seekBar.setProgress(0);
		}
		playbackState = 3;
		restartTimer();

		// Analytics
		AnalyticsTracker.logSelectItem("tracker_replay", "tracker_replay_start", "Replay Start");
	}

	@Override
	public final void
	onRestart() {
		// Redraws right away from the cached results, then reloads; without a network only the
		// timer is restarted.
		super.onRestart();
		Log.d("DEBUG", "onRestart");
		refreshMap(false, playbackState > 1);
		if (isNetworkAvailable()) {
			reloadData();
		} else {
			restartTimer();
		}
	}

	/**
	 * The timer is stopped while dragging so ticks do not fight the user's position;
	 * onStopTrackingTouch restarts it.
	 */
	@Override
	public final void
	onStartTrackingTouch(SeekBar seekBar) {
		// Stop timer
		if (playbackTimer != null) {
			playbackTimer.cancel();
		}
		playbackTimer = null;
	}

	@Override
	public final void
	onStop() {
		super.onStop();
		Log.d("DEBUG", "onStop");
		// Cancelled so no reloads run while the screen is stopped; onRestart starts them again.
		if (playbackTimer != null) {
			playbackTimer.cancel();
		}
		playbackTimer = null;
	}

	@Override
	public final void
	onStopTrackingTouch(SeekBar seekBar) {
		restartTimer();
	}

	/**
	 * Builds the loader from the current event, participant, flags and replay state.
	 */
	@Override
	public final m0.b_2
			q(int id) {
		return new ResultsLoader(this, event, participant, modeFlags, isReplaying());
	}

	@Override
	public final void
			updateRouteMarkers(boolean clean) throws IOException {
		// clean drops the stored array, so a full set of new stop markers is built below.
		if (clean) {
			stopMarkers = null;
		}
		final ArrayList<Annotation2> annotations = route.loadAnnotations(modeFlags, routeIndex);
		// No annotations leaves existing stop markers untouched.
		if (annotations.size() > 0) {
			// More annotations than markers means the existing markers are removed with e() and
			// the array is rebuilt; fewer are updated in place by index.
			if (stopMarkers != null && annotations.size() > stopMarkers.length) {
				for (final c2.k_2 marker : stopMarkers) {
					marker.e();
				}
				stopMarkers = null;
			}

			if (stopMarkers == null) {
				stopMarkers = new app.map.model.Marker[annotations.size()];
				a2.a_2 icon = null;
				for (int i = 0; i < annotations.size(); i++) {
					final Annotation2 snippet = annotations.get(i);
					String title = snippet.description;
					// Types 4 and 2 get numbered icons from createRouteIcon using the snippet's
					// order; other types use EventInfo.iconForFlag.
					switch (snippet.type) {
						case 4:
							icon = createRouteIcon(R.drawable.ic_stop, snippet.order, true);
							break;
						case 2:
							icon = createRouteIcon(R.drawable.ic_mark, snippet.order, false);
							break;
						default:
							icon = L4.c_2.m(EventInfo.iconForFlag(snippet.type, false));
					}
					// Title priority: the single participant's result once its state is above 1,
					// then the followed participant's secondResult during a replay, then its live
					// result once its state is above 1; otherwise the description stays.
					if (participant != null && participant.result.getState() > 1) {
						if (snippet.type == 4) {
							title = participant.result.formatTimeAt(snippet.order, true);
						} else {
							if (snippet.type == 2) {
								title = participant.result.formatTimeAt(snippet.order, false);
							}
						}
					} else {
						if (followedParticipant != null && isReplaying()) {
							if (snippet.type == 4) {
								title = followedParticipant.secondResult.formatTimeAt(snippet.order, true);
							} else {
								if (snippet.type == 2) {
									title = followedParticipant.secondResult.formatTimeAt(snippet.order, false);
								}
							}
						} else {
							if (followedParticipant != null && followedParticipant.result.getState() > 1) {
								if (snippet.type == 4) {
									title = followedParticipant.result.formatTimeAt(snippet.order, true);
								} else {
									if (snippet.type == 2) {
										title = followedParticipant.result.formatTimeAt(snippet.order, false);
									}
								}
							}
						}
					}

					final a2.b_2 gmap = map;
					// Types 4 and 2 get r and s of 0.5; other markers also get the snippet
					// attached through h.
					if (snippet.type == 4 || snippet.type == 2) {
						final c2.l_2 options = new c2.l_2();
						options.e(snippet.location);
						options.r = 0.5f;
						options.s = 0.5f;
						options.o = snippet.name;
						options.p = title;
						options.q = icon;
						stopMarkers[i] = gmap.c(options);
					} else {
						final c2.l_2 options = new c2.l_2();
						options.e(snippet.location);
						options.o = snippet.name;
						options.p = title;
						options.q = icon;
						stopMarkers[i] = gmap.c(options);
						stopMarkers[i].h(snippet);
					}
				}
			} else {
				// Reuse path: the same title rules apply, and each existing marker is moved to the
				// snippet's offset location and retitled.
				for (int i = 0; i < annotations.size(); i++) {
					final Annotation2 snippet = annotations.get(i);
					String title = snippet.description;
					if (participant != null && participant.result.getState() > 1) {
						if (snippet.type == 4) {
							title = participant.result.formatTimeAt(snippet.order, true);
						} else {
							if (snippet.type == 2) {
								title = participant.result.formatTimeAt(snippet.order, false);
							}
						}
					} else {
						if (followedParticipant != null && isReplaying()) {
							if (snippet.type == 4) {
								title = followedParticipant.secondResult.formatTimeAt(snippet.order, true);
							} else {
								if (snippet.type == 2) {
									title = followedParticipant.secondResult.formatTimeAt(snippet.order, false);
								}
							}
						} else {
							if (followedParticipant != null && followedParticipant.result.getState() > 1) {
								if (snippet.type == 4) {
									title = followedParticipant.result.formatTimeAt(snippet.order, true);
								} else {
									if (snippet.type == 2) {
										title = followedParticipant.result.formatTimeAt(snippet.order, false);
									}
								}
							}
						}
					}
					final c2.k_2 marker = stopMarkers[i];
					marker.f(snippet.offsetLocation());
					marker.g(title);
					if (marker.d()) {
						marker.c();
						marker.i();
					}
				}
			}
		}
	}

	@Override
	public final void
	s(m0.b_2 loader, Object data) {
		// A null or empty result keeps the old data, but the map still refreshes and the timer
		// restarts below.
		final RaceTracker updatedResults = (RaceTracker) data;
		if (updatedResults != null && updatedResults.entries.size() > 0) {
			results = updatedResults;
			if (participant != null) {
				// In single-participant mode the first entry of the new results becomes the shown
				// participant.
				participant = results.entries.get(0);
			}

			final List<String> participantList = results.getLabels();
			// The adapter is replaced only when the number of labels changes; otherwise it is
			// refilled in place, which keeps the spinner's selection.
			if (participantList.size() != ((ArrayAdapter<?>) participantSpinner.getAdapter()).getCount()) {
				final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, participantList);
				spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				participantSpinner.setAdapter(spinnerArrayAdapter);
			} else {
				final ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) participantSpinner.getAdapter();
				spinnerArrayAdapter.clear();
				spinnerArrayAdapter.addAll(participantList);
			}

			if (followedParticipant != null) {
				final int followedIndex = results.indexOf(followedParticipant);
				// indexOf returning -1 gives position 0, which drops the follow and resets the
				// spinner to "all".
				participantSpinnerPosition = followedIndex + 1;
				if (participantSpinnerPosition > 0) {
					followedParticipant = results.entries.get(followedIndex);
				} else {
					followedParticipant = null;
					participantSpinner.setSelection(0);
				}
			}

			// Leader search starts from the last entry and only switches on a strictly larger
			// stationaryTime, so on ties the earliest such entry after it in the scan wins.
			Participant _leader = results.entries.size() > 0 ? results.entries.get(results.entries.size() - 1) : null;
			for (final Participant item : results.entries) {
				if (item.secondResult.stationaryTime > _leader.secondResult.stationaryTime) {
					_leader = item;
				}
			}
			leadingParticipant = _leader;

			// Replay buttons become usable once results exist; onSelectionConfirmed disables them
			// again.
			if (isReplaying()) {
				playButton.setEnabled(true);
				pauseButton.setEnabled(true);
				fastForwardButton.setEnabled(true);
				rewindButton.setEnabled(true);
			}
		}
		refreshMap(true, false);
		restartTimer();
	}

	@Override
	public final void
	onMarkersUpdated(boolean clean) throws IOException {
		if (clean) {
			markers = null;
		}
		// Participant annotations limited to the selected route section
		final ArrayList<Annotation2> annotations = new ArrayList<>();
		if (results != null) {
			int start;
			int end;
			// A routeIndex past the last group, as with an empty group list, covers every order
			// from 0 up.
			if (routeIndex < route.groups.size()) {
				final RouteRange range = route.groups.get(routeIndex);
				start = range.start;
				end = range.end;
			} else {
				end = Integer.MAX_VALUE;
				start = 0;
			}
			for (final Participant item : results.entries) {
				// Highlighted entries become type 64 annotations, shown only with bit 0x40; the
				// rest become type 32, shown only with bit 0x20; both are kept only when their
				// order falls inside the section.
				if (item.highlighted) {
					if ((modeFlags & 0x40) > 0) {
						final Annotation2 annotation = new Annotation2(64, item, item.result.settings.position);
						if (annotation.order >= start && annotation.order <= end) {
							annotations.add(annotation);
						}
					}
					continue;
				}
				if ((modeFlags & 0x20) > 0) {
					final Annotation2 annotation = new Annotation2(32, item, item.result.settings.position);
					if (annotation.order >= start && annotation.order <= end) {
						annotations.add(annotation);
					}
				}
			}
		}
		if (annotations.size() > 0) {
			// As with stop markers, more annotations than markers forces removal and a rebuild.
			if (markers != null && annotations.size() > markers.length) {
				for (final c2.k_2 marker : markers) {
					marker.e();
				}
				markers = null;
			}

			// Reset each pass and only set again when a marker is newly built.
			followedMarker = null;

			if (markers == null) {
				markers = new c2.k_2[annotations.size()];
				a2.a_2 icon = null;
				int i = 0;
				for (final Annotation2 item : annotations) {
					if (item.type == 32 || item.type == 64) {
						final String code = item.code;
						// Each icon is a fresh mutable copy of the group drawable with the
						// annotation's code drawn in bold black at 19×13 dp.
						final Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ms_group).copy(Bitmap.Config.ARGB_8888, true);
						final Canvas canvas = new Canvas(imgBitmap);
						final Paint paint = new Paint();
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.BLACK);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setAntiAlias(true);
						paint.setTypeface(Typeface.DEFAULT_BOLD);
						paint.setTextSize(dpToPx(10));
						canvas.drawText(code, dpToPx(19), dpToPx(13), paint);
						icon = L4.c_2.l(imgBitmap);
					}
					final c2.l_2 options = new c2.l_2();
					options.n = item.offsetLocation();
					options.o = item.name;
					options.p = item.description;
					options.q = icon;
					final c2.k_2 marker = map.c(options);
					markers[i++] = marker;
					// The followed marker is found by comparing marker.b() with the participant's
					// full name.
					if (followedParticipant != null && marker.b().equals(followedParticipant.getFullName())) {
						followedMarker = marker;
					}
				}
			} else {
				for (final c2.k_2 marker : markers) {
					// On section 0 unmatched markers are kept; in any other section markers with
					// no annotation of the same name are removed with e().
					boolean found = routeIndex == 0;
					for (final Annotation2 item : annotations) {
						if (item.name.equals(marker.b())) {
							marker.f(item.offsetLocation());
							marker.g(item.description);
							if (marker.d()) {
								marker.c();
								marker.i();
							}
							found = true;
							break;
						}
					}
					if (!found) {
						marker.e();
					}
				}
			}
		} else if (markers != null) {
			for (final c2.k_2 marker : markers) {
				marker.e();
			}
			markers = null;
			followedMarker = null;
		}

	}

	@Override
	public final void
	onSelectionConfirmed(boolean[] selectedItems) {
		// Bit 0x10 is not part of the dialog's choices, so its previous state is added back after
		// converting the selection.
		final boolean followed = (modeFlags & 0x10) > 0;
		int newFlags = route.flagsFromSelection(selectedItems);
		modeFlags = newFlags;
		if (followed) {
			newFlags += 16;
			modeFlags = newFlags;
		}

		final SharedPreferences.Editor editor = App.getPrefs().edit();
		editor.putInt("dk.jaldedex.tracker_markersV3", modeFlags);
		// commit writes the flags synchronously before the reload starts.
		editor.commit();
		// A replay restarts from zero with its controls locked until s delivers new results.
		if (isReplaying()) {
			playButton.setEnabled(false);
			pauseButton.setEnabled(false);
			fastForwardButton.setEnabled(false);
			rewindButton.setEnabled(false);
			seekBar.setProgress(0);
			timeLabel.setText("0:00");
			RaceTracker.raceTime = 0.0;
		}
		// Following is reset to "all" and the route redrawn before new data is requested.
		participantSpinner.setSelection(0);
		refreshRoute(true, false, true);
		reloadData();

		// Analytics
		final String item = route.markerKeyFromSelection(selectedItems);
		// The analytics id carries the new flags in decimal.
		final String itemId = String.format("tracker_select_markers_%d", modeFlags);
		final String name = "tracker_select_markers";
		AnalyticsTracker.logSelectItem(name, itemId, item);
	}
}
