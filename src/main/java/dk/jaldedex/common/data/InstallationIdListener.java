/*
 * Stores the string result of the installation-ID task started in App.onCreate into
 * App.installationId, or logs the failure and leaves the "0" default unchanged.
 */
package dk.jaldedex.common.data;

import android.util.Log;

import j2.d_2;
import j2.i_2;

public final class InstallationIdListener implements d_2<String> {
            @Override
            public final void j(i_2<String> task) {
                if (!task.m()) {
                    Log.d("DEBUG", "Fetching Installation ID failed", task.h());
                    return;
                }
                App.installationId = task.i();
                Log.d("DEBUG", "FIR Installation ID: " + App.installationId);
            }
        }
