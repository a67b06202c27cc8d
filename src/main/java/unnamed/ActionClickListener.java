/*
 * Dispatches a click by the integer action id fixed at construction: id 0 toggles the USB
 * connection of a UsbStatusFragment, id 1 clears its info text, and any other id shows an about
 * dialog built from an ActivityHost. The owner is cast to the type that the id expects, so pairing
 * an id with the wrong kind of owner throws ClassCastException at click time.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

public final class ActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final BaseFragment owner;

    public ActionClickListener(int actionId, BaseFragment owner) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BaseFragment baseFragment = this.owner;
        switch (this.actionId) {
            case 0:
                UsbStatusFragment usbStatusFragment = (UsbStatusFragment) baseFragment;
                MainActivity mainActivity = usbStatusFragment.activity;
                // When already connected, the click disconnects and shows a status message.
                // Otherwise it sets connect mode 1 and runs ConnectTask on a new thread, so the
                // connection work does not run on the UI thread that delivers clicks.
                if (mainActivity.connected) {
                    usbStatusFragment.setDisconnected("Отключено", true);
                    return;
                } else {
                    mainActivity.connectMode = 1;
                    new Thread(new ConnectTask(usbStatusFragment, 0)).start();
                    return;
                }
            case 1:
                ((UsbStatusFragment) baseFragment).infoText.setText("");
                return;
            default:
                // "About" dialog
                ActivityHost activityHost = (ActivityHost) baseFragment;
                // Fallback version shown if the package lookup throws NameNotFoundException, which
                // is swallowed.
                String versionName = "1.0";
                try {
                    versionName = activityHost.requireContext().getPackageManager().getPackageInfo(activityHost.requireContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException unused) {
                }
                View aboutView = LayoutInflater.from(activityHost.requireContext()).inflate(R.layout.dialog_about, null);
                ImageView imageView = aboutView.findViewById(R.id.logo);
                // try-with-resources closes the asset stream, and any failure while loading the
                // logo just leaves the image unset.
                try (InputStream inputStream = activityHost.requireContext().getAssets().open("logos/vzljot_logo.png")) {
                    imageView.setImageDrawable(Drawable.createFromStream(inputStream, null));
                } catch (Exception unused) {
                }
                ((TextView) aboutView.findViewById(R.id.about_text)).setText(activityHost.requireContext().getResources().getString(R.string.app_name) + "\n\nВерсия " + versionName + "\n\n© 2026 АО «Ромашка»");
                // The inflated view becomes the dialog body, under a fixed title with a single
                // positive button.
                AlertBuilder alertBuilder = new AlertBuilder(activityHost.requireContext());
                AlertParams alertParams = alertBuilder.params;
                alertParams.title = "О программе";
                alertParams.view = aboutView;
                alertParams.positiveText = "OK";
                alertParams.positiveListener = null;
                alertBuilder.create().show();
                return;
        }
    }
}
