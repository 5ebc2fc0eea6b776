/*
 * Dialog click handler that opens the selected event's link from the result activity outside the
 * app, and logs it as a browser event.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ResultActivity;
import app.util.StringUtils;

public final class ResultLinkClickListener implements DialogInterface.OnClickListener {
    public final ResultActivity activity;

    public ResultLinkClickListener(ResultActivity resultActivity) {
        this.activity = resultActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ResultActivity activity = this.activity;
        // An empty link makes the click do nothing.
        if (activity.selectedEvent.getLinkUrl().length() > 0) {
            // Failures, such as no app being able to handle the URL, are printed and otherwise
            // ignored.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                        activity.selectedEvent.getLinkUrl()));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
                String url = activity.selectedEvent.getLinkUrl();
                String event = StringUtils.getHost(activity.selectedEvent.getLinkUrl());
                String str = StringUtils.getHost(url);
                // Both arguments are the link's host, so the event name and the name are the same.
                BaseActivity.logBrowserEvent(str, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
