/*
 * Shows one calendar Session passed in the launching intent. onCreate reads it, binds its fields
 * into a CalendarDetailViews holder and requests an optional poster image. The holder looks up the
 * views, sizes the poster from the screen width and wires two buttons. Those button listeners read
 * the activity's calendarItem, so that field must be set before the holder is built. The info
 * button opens the item's fallbackCode in the system browser or an in-app WebViewActivity, and the
 * register button opens a browser intent and logs analytics.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ImageLoader;
import app.model.Session;
import app.util.AnalyticsTracker;
import app.util.DateUtils;

import dk.jaldedex.common.activities.WebViewActivity;

import app.util.StringUtils;
import dk.jaldedex.common.R;



public final class CalendarDetailActivity extends BaseActivity2
{
	public static final int UNSET = 0;
	public Session calendarItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupToolbarLayout(R.layout.activity_calendar_detail);
		setTitleIfEmpty(R.string.nav_calendar_detail);

		// The extra key matches the one CalendarListFragment writes. Without an item there is
		// nothing to show, so the activity closes and returns before any field is dereferenced.
		calendarItem = getIntent().getParcelableExtra("dk.jaldedex.calendar_item");
		if (calendarItem == null)
		{
			finish();
			return;
		}

		final CalendarDetailViews vw = new CalendarDetailViews(findViewById(R.id.scrollview));

		// The view held as titleLabel gets the start date's month, formatted with the
		// temp_month_format string, and timeLabel gets its day of month, so the two labels show
		// month and day.
		String dateText    = DateUtils.formatMonthAbbrev(calendarItem.startDate, getString(R.string.temp_month_format));
		vw.titleLabel           .setText(dateText);
		dateText           = DateUtils.formatDayOfMonth(calendarItem.startDate);
		vw.timeLabel            .setText(dateText);
		vw.titleText            .setText(calendarItem.title);
		String str         = getString(R.string.date) + ": ";
		// With no end date only the start time follows the prefix; otherwise the text reads "<date
		// label>: <start> - <end>".
		if (calendarItem.endDate == null)
			str +=              DateUtils.formatHourMinute(calendarItem.startDate);
		else
			str +=              StringUtils.concat(DateUtils.formatHourMinute(calendarItem.startDate), " - ",
					DateUtils.formatHourMinute(calendarItem.endDate));
		vw    .dateText         .setText(str);
		// Location shows the room field and the contact line shows the track field, each appended
		// to its translated prefix, so a null field appears as the text null.
		str                =    getString(R.string.location) + ": ";
		str +=                  calendarItem.room;
		vw    .locationText     .setText(str);
		str                =    getString(R.string.contact) + ": ";
		str +=                  calendarItem.track;
		vw    .contactText      .setText (str);
		vw    .descriptionText  .setText (calendarItem.localTitle);

		// Registration is possible only when the item names a company, because the register
		// listener builds its tracking id from that value.
		boolean isCompany = !StringUtils.isEmpty(calendarItem.company);
		vw.registerButton.setEnabled(isCompany);

		// The poster address is taken from language first and level second. When both are empty no
		// request is made and the poster view keeps what the layout gives it.
		if (!StringUtils.isEmpty(calendarItem.language))
			vw.imageLoader.displayImage(calendarItem.language, R.drawable.icon, vw.posterImage);
		else if (!StringUtils.isEmpty(calendarItem.level))
			vw.imageLoader.displayImage(calendarItem.level,    R.drawable.icon, vw.posterImage);
		// The loader serves only this single request; no other code in this activity uses it
		// afterwards.
		vw.imageLoader.executor.shutdown();
	}

	/**
	 * Finds the detail views under the scroll view and configures them once in its constructor. As
	 * an inner class it reaches the activity's calendarItem and window.
	 */
	public final class CalendarDetailViews
	{
		public final TextView titleLabel;
		public final TextView timeLabel;
		public final ImageView posterImage;
		public final TextView titleText;
		public final TextView dateText;
		public final TextView locationText;
		public final TextView contactText;
		public final TextView descriptionText;
		public final Button registerButton;
		public final ImageLoader imageLoader;

		public CalendarDetailViews(View rootView)
		{
			titleLabel       = (TextView) rootView.findViewById(R.id.titleIcon);
			timeLabel        = (TextView) rootView.findViewById(R.id.timeIcon);
			posterImage      = (ImageView) findViewById(R.id.posterImage);
			titleText        = (TextView) rootView.findViewById(R.id.textTitle);
			dateText         = (TextView) rootView.findViewById(R.id.textDate);
			locationText     = (TextView) rootView.findViewById(R.id.textLocation);
			contactText      = (TextView) rootView.findViewById(R.id.textTrack);
			descriptionText  = (TextView) rootView.findViewById(R.id.textFull);
			Button informationButton = (Button) rootView.findViewById(R.id.btnInfo);
			registerButton   = (Button) rootView.findViewById(R.id.btnRegister);

			// Poster height is two thirds of the screen width
			DisplayMetrics metrics = new DisplayMetrics();
			Display dm = CalendarDetailActivity.this.getWindowManager().getDefaultDisplay();
			dm.getMetrics(metrics);
			// A 1080 px wide screen gives a poster 1080 * 2 / 3 = 720 px high; integer division
			// drops any remainder, so 1000 px gives 666.
			final int imageWidth = metrics.widthPixels;
			final int imageHeight = imageWidth * 2 / 3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
			posterImage.setLayoutParams(layoutParams);
			imageLoader = new ImageLoader(360, 240);

			informationButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Nothing happens when fallbackCode is empty. Otherwise the tap is logged and
					// the bio value decides where the address opens.
					if (!StringUtils.isEmpty(calendarItem.fallbackCode))
					{
						AnalyticsTracker.logSelectContent("calendar_detail_info",
								calendarItem.getDisplayCode(), calendarItem.title);

						// "browser" or "safari", in any letter case, sends the address to the
						// system ACTION_VIEW handler; any other value keeps it inside the app.
						if (calendarItem.bio.equalsIgnoreCase("browser") ||
								calendarItem.bio.equalsIgnoreCase("safari"))
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(calendarItem.fallbackCode));
							CalendarDetailActivity.this.startActivity(browserIntent);
							BaseActivity.logBrowserEvent(
									calendarItem.getDisplayCode(), calendarItem.title);
						}
						else
						{
							// WebViewActivity receives the title, address and page id, and is told
							// not to show its navigation drawer.
							Intent intent = new Intent(CalendarDetailActivity.this, WebViewActivity.class);
							intent.putExtra("dk.jaldedex.title", calendarItem.title);
							intent.putExtra("dk.jaldedex.url_string", calendarItem.fallbackCode);
							intent.putExtra("dk.jaldedex.page_id", calendarItem.getDisplayCode());
							intent.putExtra("dk.jaldedex.navigation.drawer", false);
							CalendarDetailActivity.this.startActivity(intent);
							// The slide animation is set right after startActivity so that it
							// applies to this transition.
							CalendarDetailActivity.this.overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
				}
			});

			registerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("TODO"));
					CalendarDetailActivity.this.startActivity(browserIntent);
					// The tracking id is the prefix plus the company, so company "x" gives
					// "calendar_detail_register_x". The button is enabled only when company is
					// non-empty.
					String company = StringUtils.concat("calendar_detail_register_", calendarItem.company);
					AnalyticsTracker.logSelectContent("calendar_detail_register",
							company, calendarItem.title);
					BaseActivity.logBrowserEvent(company, calendarItem.title);
				}
			});
		}
	}
}
