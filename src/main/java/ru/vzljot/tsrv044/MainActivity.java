/*
 * Runs the single screen of the app: five tabs, each a fragment added once to the fragment manager
 * under tags f0 to f4, switched by buttons built from TAB_TITLES. It also holds the state the
 * fragments share through their activity, namely the USB link, connection flags, what the meter
 * reported on connect and the raw records of the last CSV+ASD read. Resume, pause and activity
 * results are passed on to the fragment manager so the fragments see them.
 */
package ru.vzljot.tsrv044;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.ActivityHost;
import unnamed.ArchiveFragment;
import unnamed.ConfigFragment;
import unnamed.DeviceConnection;
import unnamed.FragmentController;
import unnamed.FragmentManager;
import unnamed.FragmentManagerHost;
import unnamed.ModbusRequestFragment;
import unnamed.UsbStatusFragment;

/**
 * The start: one tab per screen, and the state the screens share (the USB connection and what
 * was read from the meter).
 */
public class MainActivity extends Activity {

    /**
     * The order must match the fragments added in onCreate, since tab i shows the fragment added
     * i-th.
     */
    public static final String[] TAB_TITLES = {"Прибор", "Архив", "Modbus", "Конфигурация", "Настройки"};

    /**
     * Owns the host whose fragmentManager every lifecycle callback below forwards to.
     */
    public final FragmentController fragments = new FragmentController(new FragmentManagerHost(this));
    /**
     * One link for the whole app; connect fills it and every exchange with the meter goes through
     * it.
     */
    public final DeviceConnection usbConnection = new DeviceConnection();

    public boolean connected;
    /** 1 while a connect runs. */
    public int connectMode;
    /** The Modbus unit address of the meter. */
    public int deviceAddress = 1;
    /** The device clock in seconds since 1970 (UTC); 0 while unknown. */
    public long deviceTime;
    /**
     * Starts at 1, which DeviceTypeResolver counts as the LITE model until a connect reports the
     * real type.
     */
    public int deviceType = 1;
    public String deviceModel, firmwareVersion, serialNumber, deviceTimeText, operatingMode;
    /** Set when the app was started by a USB device being attached. */
    public boolean autoConnectPending;
    /** The device-info answers of the last connect. */
    public byte[][] rawResponses;
    /** The records of the last CSV+ASD read, each as type, length and record bytes. */
    public final ArrayList<byte[]> archiveData = new ArrayList<>();
    /** The first value of the Modbus request count. */
    public int defaultCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only the intent that started the activity is checked, so a device attached later does
        // not set this flag.
        autoConnectPending = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(getIntent().getAction());
        // The container is assigned before any fragment is added, and the tags f0 to f4 follow the
        // tab order.
        FragmentManager manager = fragments.host.fragmentManager;
        manager.container = findViewById(R.id.container);
        manager.add(new UsbStatusFragment(), "f0");
        manager.add(new ArchiveFragment(), "f1");
        manager.add(new ModbusRequestFragment(), "f2");
        manager.add(new ConfigFragment(), "f3");
        manager.add(new ActivityHost(), "f4");
        LinearLayout tabs = findViewById(R.id.tabs);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int index = i;
            Button tab = new Button(this);
            tab.setText(TAB_TITLES[i]);
            tab.setOnClickListener(v -> showTab(index));
            tabs.addView(tab);
        }
        // The first tab is shown at start, with its button disabled by showTab.
        showTab(0);
    }

    /** The shown tab's button is disabled, so it stands apart from the others. */
    public void showTab(int index) {
        LinearLayout tabs = findViewById(R.id.tabs);
        // Every other button is enabled, so a second click on the shown tab does nothing.
        for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setEnabled(i != index);
        fragments.host.fragmentManager.showTab(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported after super.onResume and, in onPause, before super.onPause, so fragments count
        // as resumed only while the activity is.
        fragments.host.fragmentManager.setResumed(true);
    }

    @Override
    protected void onPause() {
        fragments.host.fragmentManager.setResumed(false);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the fragments, which started the requests.
        fragments.host.fragmentManager.dispatchActivityResult(requestCode, resultCode, data);
    }
}
