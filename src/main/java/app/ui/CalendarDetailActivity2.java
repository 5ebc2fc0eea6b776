/*
 * Shows the details of one calendar event taken from App.eventConfig, and closes at once when none
 * is set. onCreate builds a ViewHolder that looks up the views and wires three link buttons. It
 * then fills the text fields from the event, works out a price line from each session's currently
 * open split, and hides every row whose text ends up empty. The register button's label and
 * enabled state follow the event's status code, and the button handlers read the event field when
 * clicked.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AnalyticsTracker;
import app.util.StringUtils;
import app.model.Event2;
import app.model.Event3;
import app.model.EventTime;
import app.model.ImageLoader;
import app.model.Split;

import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.data.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import dk.jaldedex.common.R;

public final class CalendarDetailActivity2 extends BaseActivity2 {
    /**
     * Set once in onCreate; the ViewHolder click handlers read it at click time, so it is non-null
     * for any instance that got past the null check.
     */
    public Event2 event;
    public CalendarDetailActivity2.ViewHolder holder;

    public CalendarDetailActivity2() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_calendar_event);
        this.setTitleIfEmpty(R.string.calendar_detail_title);
        // The event comes from App.eventConfig, not from intent extras.
        this.event = App.eventConfig;
        Event2 calendarEvent = this.event;
        if (calendarEvent == null) {
            // Nothing can be shown without an event, so the activity closes; holder stays null and
            // no view is filled.
            this.finish();
        } else {
            // The holder is built only after the null check, so its click handlers can dereference
            // event without their own null test.
            this.holder = new CalendarDetailActivity2.ViewHolder(this.findViewById(R.id.detail_container));
            String title = calendarEvent.title;
            this.holder.title.setText(title);
            this.holder.subtitle.setText(calendarEvent.getFormattedDate());
            String sessionNames = calendarEvent.getDistinctSessionNames();
            this.holder.summary.setText(sessionNames);
            // Both bounds start at -1 to mean no price seen yet; real prices are zero or more.
            double maxPrice = -1.0D;
            double minPrice = -1.0D;
            Iterator sessionIterator = calendarEvent.sessions.iterator();

            // Each session contributes the price of its first currently open split
            while (sessionIterator.hasNext()) {
                Event3 session = (Event3) sessionIterator.next();
                // Stays -1 when no split of this session is open, which leaves the session out of
                // the range.
                double currentPrice = -1.0D;
                Iterator splitIterator = session.results.iterator();
                while (splitIterator.hasNext()) {
                    Split split = (Split) splitIterator.next();
                    Date now = new Date();
                    // Skips splits whose start is now or later: a split counts only once it has
                    // started.
                    if (!split.startTime.before(now)) {
                        continue;
                    }
                    Date endTime = split.endTime;
                    // A null endTime never closes the split; otherwise a split whose end is now or
                    // earlier is skipped.
                    if (endTime != null && !endTime.after(now)) {
                        continue;
                    }
                    // The open split's latitude value is taken as the price, and the break makes
                    // only the first open split per session count.
                    currentPrice = split.latitude;
                    break;
                }

                if (currentPrice >= 0.0D) {
                    // The minPrice < 0 test lets the first priced session set the minimum, since
                    // -1 would otherwise stay below every real price. Example: sessions priced 50,
                    // 0 and 120 give min 50, then 0, and max 50, then 120.
                    if (currentPrice < minPrice || minPrice < 0.0D) {
                        minPrice = currentPrice;
                    }

                    if (currentPrice > maxPrice) {
                        maxPrice = currentPrice;
                    }
                }
            }

            String priceText;
            // No session had an open split, so the price text is empty and the row is hidden
            // further down.
            if (maxPrice < 0.0D) {
                priceText = "";
            } else if (maxPrice == 0.0D) {
                priceText = App.getStringResource(R.string.price_free);
            } else if (maxPrice == minPrice) {
                if (StringUtils.isEmpty(calendarEvent.ageLimit)) {
                    // The format has one placeholder and String.format ignores surplus arguments,
                    // so only maxPrice is printed; 99.5 becomes "99.50", with the decimal
                    // separator of the default locale.
                    priceText = String.format("%.2f", new Object[]{Double.valueOf(maxPrice), calendarEvent.getProgressLabel()});
                } else {
                    // ageLimit is printed before the single price, e.g. "X" and 99.5 give "X
                    // 99.50".
                    priceText = String.format("%s %.2f", new Object[]{calendarEvent.ageLimit, Double.valueOf(maxPrice)});
                }
            } else if (StringUtils.isEmpty(calendarEvent.ageLimit)) {
                // Different bounds give a range, e.g. 50 and 120 become "50.00 - 120.00".
                priceText = String.format("%.2f - %.2f", new Object[]{Double.valueOf(minPrice), Double.valueOf(maxPrice)});
            } else {
                priceText = String.format("%s %.2f - %.2f", new Object[]{calendarEvent.ageLimit, Double.valueOf(minPrice), Double.valueOf(maxPrice)});
            }

            this.holder.price.setText(priceText);
            String progressLabel = calendarEvent.getProgressLabel();
            this.holder.date.setText(progressLabel);
            String description = calendarEvent.description;
            String noteText = "";
            // The note shows the description, falls back to ticketUrl, and otherwise stays empty
            // so its row is hidden.
            if (!StringUtils.isEmpty(description)) {
                noteText = calendarEvent.description;
            } else if (!StringUtils.isEmpty(calendarEvent.ticketUrl)) {
                noteText = calendarEvent.ticketUrl;
            }

            this.holder.note.setText(noteText);
            String summary = calendarEvent.summary;
            // location first gets summary; when eventTime exists this text is replaced by
            // eventTime.notes below.
            this.holder.location.setText(summary);
            EventTime eventTime = calendarEvent.eventTime;
            if (eventTime != null) {
                this.holder.primaryText.setText(eventTime.address);
                this.holder.secondaryText.setText(calendarEvent.eventTime.location);
                this.holder.tertiaryText.setText(calendarEvent.eventTime.city);
                this.holder.location.setText(calendarEvent.eventTime.notes);
                // Toggles hiddenText, which the ViewHolder hid at construction, by whether
                // location now has text.
                ViewHolder.hideIfEmpty(this.holder.location, this.holder.hiddenText);
            }

            // Each divider is shown only when its text is non-empty; date is passed as both text
            // and view, so the date field hides itself.
            ViewHolder.hideIfEmpty(this.holder.summary, this.holder.summaryDivider);
            ViewHolder.hideIfEmpty(this.holder.price, this.holder.priceDivider);
            ViewHolder.hideIfEmpty(this.holder.date, this.holder.date);
            ViewHolder.hideIfEmpty(this.holder.note, this.holder.noteDivider);
            // Runs after the eventTime block, so it tests whichever text location ended up with.
            ViewHolder.hideIfEmpty(this.holder.location, this.holder.locationDivider);
            ViewHolder.hideIfEmpty(this.holder.primaryText, this.holder.primaryDivider);
            ViewHolder.hideIfEmpty(this.holder.secondaryText, this.holder.secondaryDivider);
            ViewHolder.hideIfEmpty(this.holder.tertiaryText, this.holder.tertiaryDivider);
            // The info button's handler opens the facebook link, so the button is enabled only
            // when that link is set.
            if (StringUtils.isEmpty(calendarEvent.facebook)) {
                this.holder.infoButton.setEnabled(false);
            } else {
                this.holder.infoButton.setEnabled(true);
            }

            if (!StringUtils.isEmpty(calendarEvent.website)) {
                // website is handed to the image loader as the image source, with a placeholder
                // drawable and the event image view.
                this.holder.imageLoader.displayImage(calendarEvent.website, R.drawable.calendar_image_placeholder, this.holder.image);
            }

            // Codes 0 to 4 choose hidden, opens later, open, registered and closed; any other code
            // leaves the button as the layout defines it.
            switch (calendarEvent.getStatusCode()) {
            case 0:
                this.holder.registerButton.setEnabled(false);
                // 8 is View.GONE.
                this.holder.registerButton.setVisibility(8);
                break;
            case 1:
                this.holder.registerButton.setEnabled(false);
                String opensLabel = this.getString(R.string.registration_opens);
                // "d/M" prints day and month without padding, e.g. day 5 of month 3 becomes "5/3".
                SimpleDateFormat dateFormat = new SimpleDateFormat("d/M", App.getLocale());
                Date saleStart = calendarEvent.saleStart;
                String saleStartText = dateFormat.format(saleStart);
                this.holder.registerButton.setText(opensLabel + " " + saleStartText);
                break;
            case 2:
                this.holder.registerButton.setEnabled(true);
                this.holder.registerButton.setText(this.getString(R.string.register_button));
                break;
            case 3:
                this.holder.registerButton.setEnabled(false);
                this.holder.registerButton.setText(this.getString(R.string.registration_registered));
                break;
            case 4:
                this.holder.registerButton.setEnabled(false);
                this.holder.registerButton.setText(this.getString(R.string.registration_closed));
            }

            // The extra button stays visible only with a twitter link and a status code of 2 or
            // more; nothing here makes it visible again.
            if (StringUtils.isEmpty(calendarEvent.twitter) || calendarEvent.getStatusCode() < 2) {
                this.holder.extraButton.setVisibility(8);
            }
        }
    }

    /**
     * Looks up each detail view once and attaches the button handlers; as an inner class it can
     * read event and start activities from the activity.
     */
    public final class ViewHolder {
        /**
         * Resolved through the activity rather than the rootView argument, as a field initializer
         * that runs before the constructor body.
         */
        public final ImageView image = CalendarDetailActivity2.this.findViewById(R.id.event_image);
        public final TextView title;
        public final TextView subtitle;
        public final TextView price;
        public final TextView date;
        public final TextView summary;
        public final View summaryDivider;
        public final View priceDivider;
        public final TextView hiddenText;
        public final TextView note;
        public final View noteDivider;
        public final TextView location;
        public final View locationDivider;
        public final Button infoButton;
        public final Button extraButton;
        public final Button registerButton;
        public final View primaryDivider;
        public final TextView primaryText;
        public final View secondaryDivider;
        public final TextView secondaryText;
        public final View tertiaryDivider;
        public final TextView tertiaryText;
        public final ImageLoader imageLoader;

        /**
         * Sets view to GONE (8) when the text is empty and to VISIBLE (0) otherwise, so calling it
         * again after a text change brings the view back in line.
         */
        public static void hideIfEmpty(TextView text, View view) {
            if (StringUtils.isEmpty(text.getText().toString())) {
                view.setVisibility(8);
            } else {
                view.setVisibility(0);
            }
        }

        public ViewHolder(View rootView) {
            title = rootView.findViewById(R.id.toolbar_title);
            subtitle = rootView.findViewById(R.id.toolbar_subtitle);
            price = rootView.findViewById(R.id.price_text);
            date = rootView.findViewById(R.id.datetime_text);
            summary = rootView.findViewById(R.id.summary_text);
            note = rootView.findViewById(R.id.note);
            secondaryText = rootView.findViewById(R.id.secondaryText);
            primaryText = rootView.findViewById(R.id.primaryText);
            tertiaryText = rootView.findViewById(R.id.tertiaryText);
            hiddenText = rootView.findViewById(R.id.hidden_text);
            hiddenText.setVisibility(View.GONE);
            location = rootView.findViewById(R.id.location_text);
            infoButton = rootView.findViewById(R.id.information_button);
            extraButton = rootView.findViewById(R.id.extra_button);
            registerButton = rootView.findViewById(R.id.register_button);
            rootView.findViewById(R.id.registration_status);
            priceDivider = rootView.findViewById(R.id.price_divider);
            summaryDivider = rootView.findViewById(R.id.summary_divider);
            noteDivider = rootView.findViewById(R.id.note_divider);
            secondaryDivider = rootView.findViewById(R.id.secondaryDivider);
            primaryDivider = rootView.findViewById(R.id.primaryDivider);
            tertiaryDivider = rootView.findViewById(R.id.tertiaryDivider);
            locationDivider = rootView.findViewById(R.id.location_divider);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            imageLoader = new ImageLoader(360, 240);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Checked again at click time, so a click with no link does nothing even if
                    // the button is enabled.
                    if (!StringUtils.isEmpty(event.facebook)) {
                        // This tracking id is derived from the link itself, while the other two
                        // buttons build theirs from a prefix and eventId.
                        String eventPageId = StringUtils.toTrackingId(event.facebook);
                        AnalyticsTracker.logSelectContent("calendar_detail_info", eventPageId, event.title);
                        // Links containing "browserview" go out through ACTION_VIEW; any other
                        // link opens in WebViewActivity with a title, the link, the page id and
                        // the navigation drawer off.
                        if (event.facebook.contains("browserview")) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(event.facebook));
                            startActivity(browserIntent);
                            BaseActivity.logBrowserEvent(eventPageId, event.title);
                        } else {
                            Intent webIntent = new Intent(CalendarDetailActivity2.this, WebViewActivity.class);
                            webIntent.putExtra("dk.jaldedex.title", CalendarDetailActivity2.this.getString(R.string.facebook_title));
                            webIntent.putExtra("dk.jaldedex.url_string", event.facebook);
                            webIntent.putExtra("dk.jaldedex.page_id", eventPageId);
                            webIntent.putExtra("dk.jaldedex.navigation.drawer", false);
                            startActivity(webIntent);
                            // Sets the slide-up transition for the activity just started, so it
                            // must follow startActivity.
                            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
                        }
                    }
                }
            });
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Same routing as the info button, but the link is twitter and the page id
                    // comes from a prefix and eventId.
                    if (!StringUtils.isEmpty(event.twitter)) {
                        String extraPageId = StringUtils.buildPageId("calendar_detail_extra_", event.eventId);
                        AnalyticsTracker.logSelectContent("calendar_detail_extra", extraPageId, event.title);
                        if (event.twitter.contains("browserview")) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(event.twitter));
                            startActivity(browserIntent);
                            BaseActivity.logBrowserEvent(extraPageId, event.title);
                        } else {
                            Intent webIntent = new Intent(CalendarDetailActivity2.this, WebViewActivity.class);
                            webIntent.putExtra("dk.jaldedex.title", CalendarDetailActivity2.this.getString(R.string.twitter_title));
                            webIntent.putExtra("dk.jaldedex.url_string", event.twitter);
                            webIntent.putExtra("dk.jaldedex.page_id", extraPageId);
                            webIntent.putExtra("dk.jaldedex.navigation.drawer", false);
                            startActivity(webIntent);
                            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
                        }
                    }
                }
            });
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Same routing again, with the link read from getLinkUrl and the register
                    // label as the web page title.
                    if (!StringUtils.isEmpty(event.getLinkUrl())) {
                        String linkPageId = StringUtils.buildPageId("calendar_detail_register_", event.eventId);
                        AnalyticsTracker.logSelectContent("calendar_detail_register", linkPageId, event.title);
                        if (event.getLinkUrl().contains("browserview")) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(event.getLinkUrl()));
                            startActivity(browserIntent);
                            BaseActivity.logBrowserEvent(linkPageId, event.title);
                        } else {
                            Intent webIntent = new Intent(CalendarDetailActivity2.this, WebViewActivity.class);
                            webIntent.putExtra("dk.jaldedex.title", CalendarDetailActivity2.this.getString(R.string.register_button));
                            webIntent.putExtra("dk.jaldedex.url_string", event.getLinkUrl());
                            webIntent.putExtra("dk.jaldedex.page_id", linkPageId);
                            webIntent.putExtra("dk.jaldedex.navigation.drawer", false);
                            startActivity(webIntent);
                            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
                        }
                    }
                }
            });
        }
    }
}
