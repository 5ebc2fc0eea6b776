/*
 * Finishes the given CompassActivity when any button of the dialog it is attached to is clicked.
 */
package app.ui;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
  public final CompassActivity activity;

  public FinishOnClickListener(CompassActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
