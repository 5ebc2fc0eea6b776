/*
 * Shows a dialog with one or two text fields whose confirmed values go to an ImageShareActivity
 * through updateTexts. show builds the dialog through newInstance, records it in the static
 * activeDialog and replaces any earlier one. G copies the arguments into fields, and onCreateView
 * picks the one-field or two-field layout from them. Both buttons dismiss the dialog and set
 * activeDialog back to null.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.AnalyticsTracker;

import dk.jaldedex.common.activities.ImageShareActivity;

import app.util.StringUtils;
import dk.jaldedex.common.R;

public class EditTextDialogFragment extends DialogFragment
{
	/**
	 * This static field is shared by every instance. It lets show find the previous dialog, and
	 * either button resets it to null.
	 */
	public static EditTextDialogFragment activeDialog;

	public ImageShareActivity shareActivity;
	public String dialogTitle;
	public String dialogDescription;
	public String firstHint;
	public String secondHint;
	public String firstText;
	public String secondText;
	public EditText firstInput;
	public EditText secondInput;

	/**
	 * Parameters are stored under other keys than their names suggest: title2 prefills the first
	 * field, description prefills the second, and the description key always holds null. Dialogs
	 * built here therefore never show a description, and a non-null description selects the
	 * two-field layout.
	 */
	public static EditTextDialogFragment newInstance(String title, String titlePlaceHolder, String title2, String title2PlaceHolder, String description)
	{
		EditTextDialogFragment fragment = new EditTextDialogFragment();
		Bundle args = new Bundle();
		args.putString("dialog_title", title);
		args.putString("dialog_description", null);
		args.putString("dialog_text1", title2);
		args.putString("dialog_text2", description);
		args.putString("dialog_hint1", titlePlaceHolder);
		args.putString("dialog_hint2", title2PlaceHolder);
		fragment.Y(args);
		return fragment;
	}

	public static void show(FragmentManager fManager, String title, String titlePlaceHolder, String title2, String title2PlaceHolder, String description, ImageShareActivity activity)
	{
		try
		{
			EditTextDialogFragment dialog = EditTextDialogFragment.newInstance(title, titlePlaceHolder, title2, title2PlaceHolder, description);
			dialog.shareActivity = activity;
			// If f0 throws IllegalStateException, the exception is only logged and activeDialog
			// keeps its earlier value.
			dialog.f0(fManager, "EditTextDialogFragment");
			// The earlier dialog is passed through c0 only when its B() check holds. Either way,
			// activeDialog then refers to the new dialog.
			if (activeDialog != null && activeDialog.B())
				activeDialog.c0(false, false);
			activeDialog = dialog;
		}
		catch (IllegalStateException e)
		{
			Log.d("DEBUG", "showDialog exception", e);
		}
	}

	@Override
	public void G(Bundle savedInstanceState)
	{
		super.G(savedInstanceState);
		e0();
		final Bundle args = t;
		args.getInt("dialog_id");
		dialogTitle       = args.getString("dialog_title");
		dialogDescription = args.getString("dialog_description");
		firstHint       = args.getString("dialog_hint1");
		secondHint      = args.getString("dialog_hint2");
		firstText        = args.getString("dialog_text1");
		secondText       = args.getString("dialog_text2");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// Whether the second prefill text is null decides the layout, not the second hint; an
		// empty string still selects two fields.
		if (secondText != null)
		{
			view = inflater.inflate(R.layout.dialog_edit_text_first, container);
			((TextView)view.findViewById(R.id.txt_dialog_title)).setText(dialogTitle);
       		// An empty or null description sets its label to GONE, so the label takes no room in
       		// the layout.
       		if(StringUtils.isEmpty(dialogDescription)){
       			((TextView)view.findViewById(R.id.txt_dialog_description)).setVisibility(View.GONE);
			}
           	 else {
				((TextView)view.findViewById(R.id.txt_dialog_description)).setText(dialogDescription);
    		}
			firstInput = (EditText)view.findViewById(R.id.edit_text_first);
			firstInput.setHint(firstHint);
			firstInput.setText(firstText);
			firstInput.clearFocus();
			secondInput = (EditText)view.findViewById(R.id.edit_text_second);
			secondInput.setHint(secondHint);
			secondInput.setText(secondText);
			secondInput.clearFocus();
		}
		else
		{
			view = inflater.inflate(R.layout.dialog_edit_text, container);
			((TextView)view.findViewById(R.id.txt_dialog_title)).setText(dialogTitle);
            if(StringUtils.isEmpty(dialogDescription)){
				((TextView)view.findViewById(R.id.txt_dialog_description)).setVisibility(View.GONE);
            }
        	else {
				((TextView)view.findViewById(R.id.txt_dialog_description)).setText(dialogDescription);
            }
			firstInput = (EditText)view.findViewById(R.id.edit_text_first);
			firstInput.setHint(firstHint);
			firstInput.setText(firstText);
			firstInput.clearFocus();
		}
		((Button)view.findViewById(R.id.dialog_ok_button)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When show supplied no activity, the result of j() is used if it is an
				// ImageShareActivity. With neither, the texts are dropped and the dialog just
				// closes.
				if (shareActivity == null && j() instanceof ImageShareActivity)
					shareActivity = (ImageShareActivity)j();
				if (shareActivity != null)
				{
					// In one-field mode secondInput is never assigned, so an empty string is
					// passed as the second value.
					if (secondText != null)
						shareActivity.updateTexts(firstInput.getText().toString(), secondInput.getText().toString());
					else
						shareActivity.updateTexts(firstInput.getText().toString(), "");
				}
				EditTextDialogFragment.this.s0.dismiss();
				activeDialog = null;
			}
		});
		((Button)view.findViewById(R.id.dialog_cancel_button)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel only logs, and only when show supplied shareActivity; it does not fall
				// back to j().
				if (shareActivity != null)
					AnalyticsTracker.logSelectItem("photobooth_edit_message",
							"photobooth_edit_message_cancel",
							shareActivity.getString(R.string.menu_parent));
				EditTextDialogFragment.this.s0.dismiss();
				activeDialog = null;
			}
		});
		return view;
	}

	@Override
	public void R()
	{
		super.R();
		// Full width, height wrapping the content
		if (s0 != null)
			s0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
