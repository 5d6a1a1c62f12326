package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's base activity, known here by its shortened name. The support
 * library is not served by any registry reached here; this hands on to the framework's Activity.
 */
public class d extends Activity {

    /**
     * The fragment manager that dialog fragments are shown on.
     */
    public FragmentManager f() {
        return getFragmentManager();
    }
}
