// The start in the host available here: MainActivity under Robolectric, with the stand-in meter
// attached as the USB-attach intent does. Not one of the tests: `mvn test -Dtest=AppStart` (README).
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import ru.vzljot.tsrv044.MainActivity;

/** Starts the app, saves a PNG of each tab under target/screens and prints each screen's texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The MediaStore stand-in, registered for authority "media". */
    public static MediaStoreStandIn mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Starts MainActivity, as the USB-attach intent does when usbAttached. */
    public static MainActivity launch(boolean usbAttached) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, MainActivity.class);
        if (usbAttached) intent.setAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Attaches the meter and starts MainActivity as the USB-attach intent does; returns once it shows the meter. */
    public static MainActivity connected(StandInMeter meter) {
        meter.attach(RuntimeEnvironment.getApplication());
        MainActivity activity = launch(true);
        waitFor(() -> activity.connected && activity.connectMode == 0 && activity.operatingMode != null);
        waitFor(() -> true);
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        mediaStore();
        MainActivity activity = connected(new StandInMeter());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int tab = 0; tab < MainActivity.TAB_TITLES.length; tab++) {
            activity.showTab(tab);
            waitFor(() -> true);
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(dir, "tab" + tab + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== " + MainActivity.TAB_TITLES[tab] + " (" + png + ")");
            printTexts(activity.fragments.host.fragmentManager.states.get(tab).fragment.rootView);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace("\n", "\n  "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
