/*
 * Sends screen views, content and item selections, searches and media events to Firebase
 * Analytics, and logs each one to logcat. Every log method first asks isEnabled for its area bit,
 * which needs a non-null analytics instance and a set bit in enabledFlags. It then builds a Bundle
 * of parameters and passes it, with an event name, to the analytics object's a method.
 * lastScreenName and lastPageId hold the last screen view sent; they are used to drop repeats and
 * to prefix log lines. Callers must assign analytics and enabledFlags before anything is sent.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.q0_2;
import com.google.android.gms.internal.measurement.s0_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker
{
    public static FirebaseAnalytics analytics;
    /**
     * Bit mask of the TA_ constants; bits 3 and 5 belong to no constant here.
     */
    public static int enabledFlags;

    // Tracking Areas
    public final static int TA_SCREEN = 1;
    public final static int TA_CONTENT = 1 << 1;
    public final static int TA_ITEM = 1 << 2;
    public final static int TA_SEARCH = 1 << 4;
	public final static int TA_MEDIA = 1 << 6;

	/**
	 * Starts as "app_open", so a first screen view with that name (any case) and no page id is
	 * dropped.
	 */
	public static String lastScreenName = "app_open";
	public static String lastPageId;
	
	public static final Map<String, String> ACTIVITY_NAMES;
    static
	{
        Map<String, String> aMap = new HashMap<>();
        aMap.put("MainActivity", "Main");
		aMap.put("CalendarActivity", "Calendar");
		aMap.put("CalendarDetailActivity", "Calendar_Details");
		aMap.put("HomeCalendarDetailActivity", "Calendar_Details");
		aMap.put("EventListActivity", "Events");
		aMap.put("EventBarActivity", "Events");
		aMap.put("EventSelectActivity", "Events");
		aMap.put("SearchEventListActivity", "Events");
		aMap.put("InfoActivity", "Info");
		aMap.put("InfoBarActivity", "Info");
        aMap.put("MapsActivity", "Map");
		aMap.put("MapsActivityUL", "Map");
		aMap.put("MapBarActivity", "Map_select");
        aMap.put("SearchMapActivity", "Map");
		aMap.put("MyEventsActivity", "My_Events");
        aMap.put("MyRegistrationsActivity", "My_Registrations");
        aMap.put("MyResultsActivity", "My_Results");
        aMap.put("MyWorkoutsActivity", "Workouts");
		aMap.put("NewsActivity", "News");
        aMap.put("PaceActivity", "Pace");
        aMap.put("PaceSplitActivity", "Pace_Details");
        aMap.put("PhotoActivity", "Photo");
		aMap.put("PhotoSetBrowserActivity", "Photo_Browser");
		aMap.put("PhotoSetActivity", "Photo_Set");
		aMap.put("ImageShareActivity", "PhotoBooth");
		aMap.put("PostBarActivity", "Post");
        aMap.put("ProfileLoginActivity", "Profile_Login");
        aMap.put("SearchProfileActivity", "Profile_Search");
		aMap.put("SimpleProfileSelectActivity", "Profile_Select");
        aMap.put("ProfileViewActivity", "Profile_View");
        aMap.put("ProfileUpdateActivity", "Profile_Update");
        aMap.put("ProfileUpdatePasswordActivity", "Profile_Update_PW");
        aMap.put("ResultActivity", "Results");
        aMap.put("SearchParticipantActivity", "Results");
        aMap.put("ParticipantActivity", "Results_Details");
        aMap.put("ProgramActivity", "Schedule");
		aMap.put("SettingsActivity", "Settings");
		aMap.put("SocialActivity", "Social");
        aMap.put("LiveTrackerActivity", "Tracker");
        aMap.put("VideoActivity", "Video");
        aMap.put("VideoDetailActivity", "Video_details");
        aMap.put("WebViewActivity", "WebView");
        aMap.put("VideoWebViewActivity", "WebView");
        ACTIVITY_NAMES = Collections.unmodifiableMap(aMap);
    }
	
	/**
	 * The AND is positive exactly when the area's bit is set. For example, flags 5 enables
	 * TA_SCREEN and TA_ITEM but not TA_CONTENT.
	 */
	public static boolean isEnabled(int area)
	{
		return analytics != null && (area & enabledFlags) > 0;
	}
	
	public static String truncateParam(String value)
	{
		// Keeps at most 50 characters; a null value throws NullPointerException.
		return value.substring(0, Math.min(value.length(), 50));
	}

	public static void logMediaEvent(String contentId, String action, double duration, String contentType, String label)
	{
		if (isEnabled(TA_MEDIA))
		{
			Log.d("FIRAnalytics", String.format("Media: %s -> %s -> %s (%.1f) -> %s -> %s", lastScreenName, contentId, action, duration, contentType, label));
			Bundle params = new Bundle();
			// contentId is sent as media_type and contentType as media_id; only contentType and
			// label are truncated.
			params.putString("media_type", contentId);
			params.putString("media_action", action);
			params.putString("media_id", truncateParam(contentType));
			params.putString("media_name", truncateParam(label));
			// A zero or negative duration leaves out the duration parameter entirely.
			if (duration > 0)
			{
				// Round to one decimal place
				if (action.equalsIgnoreCase("media_page"))
				{
					double decimallimit = 10;
					// Rounds to one decimal: 12.34 becomes Math.round(123.4) = 123, then 123 /
					// 10.0 = 12.3.
					params.putDouble("media_page_duration", (Math.round(duration * (int)Math.pow(decimallimit, 1)) / (double)(int)Math.pow(decimallimit, 1)));
				}
				else
				{
					double decimallimit = 10;
					params.putDouble("media_duration", (Math.round(duration * (int)Math.pow(decimallimit, 1)) / (double)(int)Math.pow(decimallimit, 1)));
				}
			}
			analytics.a(params, "media");
		}
	}
			
	public static void logScreenView(String screen_name, String screen_class, String content_id, String page_id, String page_title)
	{
		// Sent only when the name differs from the last one ignoring case, or when a non-null page
		// id differs from the last one. The same screen shown with page "a" and then page "b"
		// sends both views, while a repeat with a null page id is dropped.
		if (isEnabled(TA_SCREEN) && screen_name != null &&
			(!screen_name.equalsIgnoreCase(lastScreenName) || (page_id != null && !page_id.equalsIgnoreCase(lastPageId))))
		{
			if (page_title != null)
				Log.d("FIRAnalytics", "ScreenView: " + lastScreenName + " -> " + screen_name + " -> " + page_id + " (" + page_title + "), screenClass: " + screen_class);
			else
				Log.d("FIRAnalytics", "ScreenView: " + lastScreenName + " -> " + screen_name + ", screenClass: " + screen_class);
			
			Bundle params = new Bundle();
			params.putString("screen_name", screen_name);
			params.putString("screen_class", screen_class);
			if (content_id != null)
				params.putString("page_type", content_id);
			if (page_id != null)
				params.putString("page_id", truncateParam(page_id));
			if (page_title != null)
				params.putString("page_title", truncateParam(page_title));

			// State changes only for views that pass the check, and before the send, so a later
			// repeat is dropped even if this send fails.
			lastScreenName = screen_name;
			lastPageId = page_id;
			
			analytics.a(params, "screen_view");
		}
	}
	
	public static void logSelectContent(String contentId, String contentType, String label)
	{
		if (isEnabled(TA_CONTENT))
		{
			Log.d("FIRAnalytics", "SelectContent: " + lastScreenName + " -> " + contentId + " -> " + contentType + " (" + label + ")");
			Bundle params = new Bundle();
			// contentId becomes content_type and contentType becomes item_id.
			params.putString("content_type", contentId);
			params.putString("item_id", truncateParam(contentType));
			params.putString("item_name", truncateParam(label));
			
			analytics.a(params, "select_content");
		}
	}
	
	public static void logSelectItem(String listName, String itemId, String label)
	{
		if (isEnabled(TA_ITEM))
		{
			Log.d("FIRAnalytics", "SelectItem: " + lastScreenName + " -> " + listName + " -> " + itemId + " (" + label + ")");
			Bundle params = new Bundle();
			params.putString("item_list_id", listName);
			params.putString("item_id", truncateParam(itemId));
			params.putString("item_name", truncateParam(label));
			analytics.a(params, "select_item");
		}
	}
		
	public static void logSearch(String term, String searchType)
	{
		if (isEnabled(TA_SEARCH))
		{
			Log.d("FIRAnalytics", "Search: " + lastScreenName + " -> " + term + " -> " + searchType);
			Bundle params = new Bundle();
			// searchType is sent as search_term and term as search_type.
			params.putString("search_term", searchType);
			params.putString("search_type", term);
			analytics.a(params, "search");
		}
	}
	
	/**
	 * Unlike the other methods this skips isEnabled, so a null analytics throws
	 * NullPointerException.
	 */
	public static void setUserProperty(String value, String name)
	{
		Log.d("FIRAnalytics", "Set User Property: " + value + " Key: " + name);
		// The value is cut to 24 characters
		String truncatedValue = value.substring(0, Math.min(value.length(), 24));
		q0_2 measurement = analytics.a;
		// The name and the truncated value go to the e method of analytics' a field, wrapped in an
		// s0_2.
		measurement.e(new s0_2(measurement, null, name, truncatedValue, false));
	}
}
