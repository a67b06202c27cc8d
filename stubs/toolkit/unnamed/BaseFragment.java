// Stand-in for the UI toolkit's fragment base class (the toolkit is not part of this project).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A screen hosted by a FragmentManager. Lifecycle calls must set {@link #called}, as the
 * toolkit checks after each one.
 */
public abstract class BaseFragment {
    private static int nextRequestCode = 1;

    public boolean called;
    public View rootView;
    /** Set while the fragment is added to a host. */
    public FragmentManagerHost host;
    public String tag;
    /** Request code, contract and callback of each launcher, in registration order. */
    final ArrayList<Object[]> launchers = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onViewCreated(View view) {
    }

    public void onStart() {
        called = true;
    }

    public void onResume() {
        called = true;
    }

    public void onPause() {
        called = true;
    }

    public final boolean isAdded() {
        return host != null;
    }

    public final Activity requireActivity() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host.activity;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    /**
     * Usable from a field initializer: the returned launcher looks the activity up only when it
     * is used. The result comes back through the host's dispatchActivityResult.
     */
    public final IntentHandler registerForActivityResult(PickerContract contract, PickerResultCallback callback) {
        final int requestCode = nextRequestCode++;
        launchers.add(new Object[]{requestCode, contract, callback});
        return new IntentHandler() {
            @Override
            public void handleIntent(Intent intent) {
                requireActivity().startActivityForResult(intent, requestCode);
            }
        };
    }

    /** Returns true when requestCode belongs to one of this fragment's launchers. */
    final boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object[] launcher : launchers) {
            if ((int) launcher[0] == requestCode) {
                ((PickerResultCallback) launcher[2]).onActivityResult(((PickerContract) launcher[1]).parseResult(resultCode, data));
                return true;
            }
        }
        return false;
    }
}
