package start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import dk.jaldedex.common.data.App;
import host.AppDriver;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartExplore {
    @Test
    public void explore() throws Exception {
        Activity home = AppDriver.start();
        for (int i = 0; i < 40 && !App.config.updated; i++) { Thread.sleep(100); AppDriver.settle(); }
        System.out.println("X config version " + App.config.version + " updated " + App.config.updated);
        Activity select = AppDriver.openNext(home);
        System.out.println("X select " + select + " texts " + AppDriver.texts(select.getWindow().getDecorView()));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("X dialog " + d + " " + (d != null ? d.isShowing() + " " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage() : ""));
        if (d != null) d.dismiss();
        TextView spectator = AppDriver.findText(select.getWindow().getDecorView(), select.getString(dk.jaldedex.common.R.string.label_guest));
        spectator.performClick();
        AppDriver.settle();
        System.out.println("X result " + shadowOf(select).getResultCode() + " " + shadowOf(select).getResultIntent());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        for (int i = 0; i < 20; i++) { Thread.sleep(100); AppDriver.settle(); }
        System.out.println("X texts " + AppDriver.texts(home.getWindow().getDecorView()));
        ImageView banner = home.findViewById(dk.jaldedex.common.R.id.banner_image);
        System.out.println("X banner " + banner.getDrawable() + " vis " + home.findViewById(dk.jaldedex.common.R.id.image_container).getVisibility());
        System.out.println("X prefs " + App.getPrefs().getAll());
        TextView results = AppDriver.findText(home.getWindow().getDecorView(), "Results");
        ((android.view.View) results.getParent().getParent()).performClick();
        System.out.println("X next " + shadowOf(home).peekNextStartedActivity());
    }
}
