/*
 * Shows the app settings screen and enforces one rule: turning pref_beacons_enabled on is reverted
 * when checkPlayServices(true) fails. The activity sets an uppercased or a plain title from
 * resources, shows SettingsFragment, and listens to the default shared preferences from onCreate
 * until onDestroy. The fragment loads the preference XML and fills in the version and config
 * summaries. Back and the home button both finish with the same slide-down animation.
 */
package app.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import app.util.StringUtils;
import app.util.ConfigStore;
import dk.jaldedex.common.R;

public final class SettingsActivity extends NavigationActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        public SettingsFragment() {
        }

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            addPreferencesFromResource(R.xml.settings);
            Preference findPreference = findPreference("pref_version");
            if (findPreference != null) {
                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    // The summary is versionName and versionCode joined by a dot; if the package
                    // is not found, only the stack trace is printed and the summary stays unset.
                    findPreference.setSummary(String.format("%s.%d", new Object[]{packageInfo.versionName, Integer.valueOf(packageInfo.versionCode)}));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Preference findPreference2 = findPreference("pref_config");
            if (findPreference2 != null) {
                // Summary shows the stored BL_CFG_VERSION config value.
                findPreference2.setSummary(ConfigStore.getValue("BL_CFG_VERSION"));
            }
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d("DEBUG", "onSharedPreferenceChanged: " + key);
            key.equals("pref_beacons_enabled");
        }

        public SettingsFragment(int variant) {
        }
    }

    @Override
    public final void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down_exit);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getResources().getBoolean(R.bool.uppercase_titles)) {
            String upperCase = getString(R.string.settings_title).toUpperCase();
            // The uppercased title is set only when no title text exists yet, as setTitleIfEmpty
            // does in the other branch.
            if (StringUtils.isEmpty(this.titleText)) {
                setTitleText(upperCase);
            }
        } else {
            setTitleIfEmpty(R.string.settings_title);
        }
        showSettingsFragment();
        // Registered here and removed in onDestroy, so the activity sees changes made through the
        // fragment while it exists.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar home item is handled here; every other item goes to the parent.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down_exit);
        return true;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("DEBUG", "onSharedPreferenceChanged: " + key);
        String beaconsKey = "pref_beacons_enabled";
        // The revert writes the key again, which calls this listener a second time; that call
        // reads false and stops, so there is no loop.
        if (key.equals(beaconsKey) && sharedPreferences.getBoolean(key, false) && !checkPlayServices(true)) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putBoolean(beaconsKey, false);
            edit.commit();
        }
    }
}
