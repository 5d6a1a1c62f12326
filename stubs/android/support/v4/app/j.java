package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Stand-in for the support library's dialog fragment, known here by its shortened name. It hands
 * on to the framework's DialogFragment.
 */
public class j extends DialogFragment {

    /**
     * Builds the dialog; subclasses override it.
     */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /**
     * The activity the fragment is attached to.
     */
    public final Activity g() {
        return getActivity();
    }

    /**
     * Shows the dialog on the given manager under the given tag.
     */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
