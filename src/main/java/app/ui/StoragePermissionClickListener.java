/*
 * On a dialog click, passes the participant activity, a one-element array holding
 * WRITE_EXTERNAL_STORAGE and request code 1234 to A.a_2.c, and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

import dk.jaldedex.common.activities.ParticipantActivity;

public final class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    public final ParticipantActivity activity;

    public StoragePermissionClickListener(ParticipantActivity participantActivity) {
        this.activity = participantActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ParticipantActivity activity = this.activity;
        A.a_2.c(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1234);
    }
}
