/*
 * Lets the user follow an event either as a spectator or as a chosen participant, and returns the
 * resulting UserProfile to the caller with RESULT_OK. The participant path opens an event search
 * when multiEvent is set, or else a profile search for the configured event, both under request
 * code 100. onActivityResult saves the returned profile's event as selected and passes the profile
 * back before closing. An entry id in the launch extras starts the participant path at once on
 * first creation.
 */
package app.ui;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.EventBarActivity;
import dk.jaldedex.common.data.App;

import app.model.UserProfile;

public final class EventSelectActivity extends BaseActivity {
    /**
     * Entry id to preselect in the profile search; it is reset to 0 once forwarded, so it is sent
     * only once.
     */
    public int entryId = 0;
    public boolean multiEvent = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK (-1) answer to request 100 is handled; a cancelled search leaves this
        // screen open.
        if (requestCode == 100 && resultCode == -1) {
            UserProfile userProfile = (UserProfile) data.getParcelableExtra("dk.jaldedex.profile");
            App.saveSelectedEventId(userProfile.eventId);
            Intent intent2 = new Intent();
            intent2.putExtra("dk.jaldedex.profile", userProfile);
            setResult(-1, intent2);
            onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupToolbarLayout(R.layout.activity_profile_select);
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            this.multiEvent = extras.getBoolean("dk.jaldedex.multi_event", false);
            // Read only when bundle is null, so a recreated activity does not open the search
            // again.
            this.entryId = bundle == null ? extras.getInt("dk.jaldedex.entry_id", 0) : 0;
            if (this.entryId > 0) {
                onParticipantButtonClick(null);
            }
        }
    }

    public void onParticipantButtonClick(View view) {
        // With no network it shows an alert and stays here, keeping entryId for a later tap.
        if (!isNetworkAvailable()) {
            showAlert(R.string.network_alert_title, R.string.network_alert_message, "app_no_network_alert");
            return;
        }
        if (this.multiEvent) {
            Intent intent = new Intent(getApplicationContext(), EventBarActivity.class);
            intent.putExtra("dk.jaldedex.search_mode", true);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        } else {
            App.getEventData();
            App.eventConfig = App.eventData.findEntry(App.getConfig().selectedId);
            Intent intent2 = new Intent(getApplicationContext(), ProfileSearchActivity.class);
            intent2.putExtra("dk.jaldedex.event_id", App.getConfig().selectedId);
            intent2.putExtra("dk.jaldedex.navigation.drawer", false);
            int pendingEntryId = this.entryId;
            if (pendingEntryId > 0) {
                intent2.putExtra("dk.jaldedex.entry_id", pendingEntryId);
                this.entryId = 0;
            }
            startActivityForResult(intent2, 100);
            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        }
    }

    public void onSpectatorButtonClick(View view) {
        // The spectator choice is saved and returned straight away, with no network check.
        UserProfile userProfile = new UserProfile(1, App.getConfig().selectedId);
        UserProfile.saveProfile(userProfile);
        App.saveSelectedEventId(userProfile.eventId);
        Intent intent = new Intent();
        intent.putExtra("dk.jaldedex.profile", userProfile);
        setResult(-1, intent);
        onBackPressed();
    }
}
