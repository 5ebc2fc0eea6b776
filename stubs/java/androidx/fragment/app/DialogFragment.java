// Stand-in for AndroidX DialogFragment (real and R8 member names): show() adds it to the manager,
// its view goes into a framework Dialog (s0) that is shown on start; dismissing the dialog
// removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogFragment extends Fragment {
    /** The dialog, while the fragment has one. */
    public Dialog s0;
    public boolean dismissed;

    /** Style setup; the dialog has no title bar of its own. */
    public void e0() {
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(j());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.add(this, 0, tag);
    }

    /** show. */
    public void f0(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /** dismissInternal: closes the dialog and removes the fragment. */
    public void c0(boolean allowStateLoss, boolean fromOnDismiss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (s0 != null && !fromOnDismiss) {
            s0.dismiss();
        }
        if (manager != null && added) {
            manager.remove(this);
        }
    }

    /** The view from onCreateView becomes the dialog's content; no container view gets it. */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        s0 = onCreateDialog(null);
        View content = onCreateView(LayoutInflater.from(s0.getContext()), null, null);
        if (content != null) {
            s0.setContentView(content);
        }
        s0.setOnDismissListener(new DismissListener(this));
        return null;
    }

    /** onStart shows the dialog. */
    @Override
    public void R() {
        if (s0 != null) {
            s0.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (s0 != null) {
            Dialog dialog = s0;
            s0 = null;
            dismissed = true;
            dialog.dismiss();
        }
    }

    /** A dialog closed by the user (or by s0.dismiss()) ends the fragment. */
    public static final class DismissListener implements DialogInterface.OnDismissListener {
        public final DialogFragment fragment;

        public DismissListener(DialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (fragment.s0 == dialog) {
                fragment.c0(true, true);
            }
        }
    }
}
