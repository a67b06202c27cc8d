/*
 * Shows USB device connection status, device details and a log, and drives connecting and
 * disconnecting. Connection state and the last device details read live on the hosting
 * MainActivity, so onViewCreated can refill a recreated view and use up a pending auto-connect by
 * starting a ConnectTask on a new thread. readDeviceInfo performs blocking Modbus exchanges
 * through the shared DeviceConnection, logs each one, caches results on the activity and sends
 * every UI change through postToUi. setDisconnected closes the connection, clears the activity's
 * cached details and, when isManual is true, resets the archive fragment found by tag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDeviceConnection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

public class UsbStatusFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public MainActivity activity;
    /**
     * This is the activity's own DeviceConnection, so closing it in setDisconnected affects every
     * user of the activity.
     */
    public DeviceConnection usbConnection;
    public Button connectButton;
    public TextView statusText, firmwareText, modelText, serialText;
    public TextView timeText, modeText, infoText;
    public ScrollView logScroll;
    public Button clearLogButton;
    public View logContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_usb_status, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        activity = (MainActivity) requireActivity();
        usbConnection = activity.usbConnection;

        connectButton = view.findViewById(R.id.btnConnect);
        statusText    = view.findViewById(R.id.tvStatus);
        firmwareText  = view.findViewById(R.id.tvFirmware);
        modelText     = view.findViewById(R.id.tvSerial);
        serialText    = view.findViewById(R.id.tvTime);
        timeText      = view.findViewById(R.id.tvMode);
        modeText      = view.findViewById(R.id.tvVersion);
        infoText      = view.findViewById(R.id.tvInfo);
        logScroll     = view.findViewById(R.id.scrollLog);
        clearLogButton= view.findViewById(R.id.btnClearLog);
        logContainer  = view.findViewById(R.id.cardLog);

        // Both buttons use the ActionClickListener class, with different integer codes: 0 for
        // connect and 1 for clearing the log.
        connectButton.setOnClickListener(new ActionClickListener(0, this));
        clearLogButton.setOnClickListener(new ActionClickListener(1, this));

        // Восстанавливаем UI если уже подключены
        if (activity.connected) {
            String fw     = activity.firmwareVersion;
            String model  = activity.deviceModel;
            String serial = activity.serialNumber;
            String time   = activity.deviceTimeText;
            String mode   = activity.operatingMode;
            // Details are restored only when a firmware version was read, so a connected session
            // without one keeps the layout's default texts.
            if (fw != null) {
                firmwareText.setText(fw);
                modelText.setText(model);
                serialText.setText(serial);
                timeText.setText(time);
                modeText.setText(mode == null ? "—" : mode);
                statusText.setText("● Подключено");
                statusText.setTextColor(0xFF4CAF50);
                connectButton.setText("Отключить");
            }
        }

        // The flag is cleared before acting so a pending auto-connect runs once, even if the view
        // is recreated. When already connected, the request disconnects instead with isManual
        // true, which also resets the archive; otherwise connectMode 1 is set and ConnectTask code
        // 0 runs on a new thread.
        boolean wasAuto = activity.autoConnectPending;
        activity.autoConnectPending = false;
        if (wasAuto) {
            if (activity.connected) {
                setDisconnected("Отключено", true);
                return;
            }
            activity.connectMode = 1;
            new Thread(new ConnectTask(this, 0)).start();
        }
    }

    @Override
    public final void onResume() {
        called = true;
        // Registration is paired with the unregister in onPause, so preference changes update the
        // log card only while resumed; show_logs counts as true when unset.
        SharedPreferences prefs = requireContext().getSharedPreferences(
                "app_settings", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        boolean showLogs = prefs.getBoolean("show_logs", true);
        logContainer.setVisibility(showLogs ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onPause() {
        called = true;
        requireContext()
                .getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to other keys are ignored.
        if ("show_logs".equals(key)) {
            boolean show = prefs.getBoolean("show_logs", true);
            logContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Touches views directly, so it must run on the UI thread. With no open UsbDeviceConnection
     * the close is skipped, but device and all cached state are still cleared.
     */
    public final void setDisconnected(String reason, boolean isManual) {
        DeviceConnection connection = usbConnection;
        UsbDeviceConnection deviceConnection = connection.connection;
        if (deviceConnection != null) {
            deviceConnection.close();
            connection.connection = null;
            connection.endpointIn = null;
            connection.endpointOut = null;
        }
        connection.device = null;
        activity.connected = false;
        activity.deviceType = 1;
        statusText.setText("● Отключено");
        statusText.setTextColor(0xFFF44336);
        connectButton.setText("Подключить");
        // All five cached strings are nulled so onViewCreated will not restore stale details after
        // a reconnect or recreation.
        activity.firmwareVersion = activity.deviceModel = activity.serialNumber =
                activity.deviceTimeText = activity.operatingMode = null;
        activity.deviceType = 1;
        activity.deviceTime = 0L;
        firmwareText.setText("—");
        modelText.setText("—");
        serialText.setText("—");
        timeText.setText("—");
        modeText.setText("—");
        if (isManual) {
            // Looked up by tag "f1". If present, its readGeneration is bumped and cancelled set,
            // then its collected lines, period bounds and range arrays are cleared. Its widgets
            // are reset only when rootView exists, since they are not bound otherwise.
            ArchiveFragment f = (ArchiveFragment)
                    ((FragmentManagerHost) activity.fragments.host).fragmentManager.findFragmentByTag("f1");
            if (f != null) {
                // Сбрасываем состояние и данные архива
                f.readGeneration.incrementAndGet();
                f.cancelled = true;
                f.linesByMode.clear();
                f.dataLines.clear();
                f.alarmLines.clear();
                f.eventLines.clear();
                f.periodFrom = null;
                f.periodTo = null;
                Arrays.fill(f.rangeStarts, null);
                Arrays.fill(f.rangeEnds, null);
                if (f.rootView != null) {
                    f.hintText.setText("");
                    f.archiveButton.setEnabled(false);
                    f.journalButton.setEnabled(false);
                    f.actionButton.setText("Читать архив");
                    f.actionButton.setOnClickListener(new ExportClickListener(f, 3));
                    f.progressView.setVisibility(View.GONE);
                }
            }
        }
        // The log entry goes through the posted path like any other, so it appears after the UI
        // reset above.
        appendLog("--- " + reason + " ---");
    }

    public final void appendLog(String text) {
        // The timestamp is taken now on the calling thread, not when the posted runnable runs.
        String t = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        postToUi(new LogRunnable(this, t, text, 3));
    }

    public final void postToUi(Runnable r) {
        // Posts are dropped once the fragment is not added, so late calls from a worker thread do
        // nothing instead of throwing in requireActivity.
        if (isAdded())
            requireActivity().runOnUiThread(r);
    }

    public final void readDeviceInfo() {
        postToUi(new ConnectTask(this, 3));

        // Slots hold valid raw responses in request order: 0 firmware, 1 serial, 2 to 6 the extra
        // registers and 7 the last FC04 read. Failed reads leave null, and the time response is
        // never stored here.
        byte[][] responses = new byte[8][];

        String firmwareVersion = "—";
        String deviceModel = "—";
        try {
            // Unit address 1 with function 17, plus CRC. Each response is checked for a Modbus
            // exception message before its validity.
            byte[] request = ModbusProtocol.appendCrc(new byte[]{1, 17});
            appendLog("→ FC17 [" + ModbusProtocol.toHex(request) + "]");
            byte[] response = usbConnection.exchange(request, 1000);
            appendLog("← [" + ModbusProtocol.toHex(response) + "]");

            String error = ModbusProtocol.getExceptionMessage(response);
            if (error == null) {
                if (ModbusProtocol.isValidResponse(response)) {
                    responses[0] = response;
                    String version = null;
                    if (response.length >= 5 && (response[1] & 255) == 17) {
                        // Печатные ASCII-символы из поля данных ответа
                        int end = Math.min((response[2] & 255) + 3, response.length - 2);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 3; i < end; i++) {
                            char ch = (char) (response[i] & 255);
                            if (ch >= 32 && ch < 127) builder.append(ch);
                        }
                        version = builder.toString().trim();
                    }

                    if (version != null && !version.isEmpty()) {
                        firmwareVersion = version;
                        // The type code is stored on the activity. A resolved kind of 1 or 2 picks
                        // the first model name, 3 or 4 the second, and anything else the unknown
                        // label.
                        int type = ModbusProtocol.parseDeviceType(version);
                        activity.deviceType = type;
                        int kind = DeviceTypeResolver.resolve(type);
                        deviceModel = (kind == 1 || kind == 2) ? "ТСРВ-044 ЛАЙТ"
                                : (kind == 3 || kind == 4) ? "ТСРВ-044 ПРО" : "Неизвестно";
                    }
                }
            } else {
                appendLog("   " + error);
            }
        } catch (Exception e) {
            appendLog("❌ " + "Версия ПО: " + e.getMessage());
            // An exception after the version was parsed keeps firmwareVersion but blanks the
            // model.
            deviceModel = "—";
        }

        String serialStr = "—";
        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 3, 32768, 2);
            appendLog("→ FC03 Серийный [" + ModbusProtocol.toHex(request) + "]");
            byte[] response = usbConnection.exchange(request, 1000);
            appendLog("← [" + ModbusProtocol.toHex(response) + "]");
            String error = ModbusProtocol.getExceptionMessage(response);
            if (error != null) {
                appendLog("   " + error);
            } else if (ModbusProtocol.isValidResponse(response)) {
                responses[1] = response;
                int[] reg = ModbusProtocol.parseRegisters(response);
                if (reg == null || reg.length < 2) {
                    serialStr = "—";
                } else {
                    // The two 16-bit registers are joined high word first, so registers 1 and 2
                    // give 65538.
                    long serial = ((long) reg[0] << 16) | reg[1];
                    serialStr = String.valueOf(serial);
                }
            }
        } catch (Exception e) {
            appendLog("❌ " + "Серийный номер: " + e.getMessage());
            serialStr = "—";
        }

        // Регистры 608, 609 (FC03) и 16384-16386 (FC04); ошибки пропускаются
        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 3, 608, 1);
            byte[] response = usbConnection.exchange(request, 1000);
            if (ModbusProtocol.isValidResponse(response)) responses[2] = response;
        } catch (Exception e) { }

        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 3, 609, 1);
            byte[] response = usbConnection.exchange(request, 1000);
            if (ModbusProtocol.isValidResponse(response)) responses[3] = response;
        } catch (Exception e) { }

        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 4, 16384, 1);
            byte[] response = usbConnection.exchange(request, 1000);
            if (ModbusProtocol.isValidResponse(response)) responses[4] = response;
        } catch (Exception e) { }

        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 4, 16385, 1);
            byte[] response = usbConnection.exchange(request, 1000);
            if (ModbusProtocol.isValidResponse(response)) responses[5] = response;
        } catch (Exception e) { }

        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 4, 16386, 1);
            byte[] response = usbConnection.exchange(request, 1000);
            if (ModbusProtocol.isValidResponse(response)) responses[6] = response;
        } catch (Exception e) { }

        String timeStr = "—";
        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 3, 32790, 2);
            appendLog("→ FC03 Время [" + ModbusProtocol.toHex(request) + "]");
            byte[] response = usbConnection.exchange(request, 1000);
            appendLog("← [" + ModbusProtocol.toHex(response) + "]");
            String error = ModbusProtocol.getExceptionMessage(response);
            if (error != null) {
                appendLog("   " + error);
            } else if (ModbusProtocol.isValidResponse(response)) {
                int[] reg = ModbusProtocol.parseRegisters(response);
                if (reg == null || reg.length < 2) {
                    timeStr = "—";
                } else {
                    // The value is taken as seconds since the Unix epoch, stored raw on the
                    // activity and shown in UTC. For example, 86400 prints 02.01.1970 00:00:00.
                    long epoch = ((long) reg[0] << 16) | reg[1];
                    activity.deviceTime = epoch;

                    DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    timeStr = sdf.format(new Date(epoch * 1000L));
                }
            }
        } catch (Exception e) {
            appendLog("❌ " + "Время: " + e.getMessage());
            timeStr = "—";
        }

        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 4, 32768, 2);
            byte[] response = usbConnection.exchange(request, 1000);
            if (ModbusProtocol.isValidResponse(response)) responses[7] = response;
        } catch (Exception e) { }

        // This is published before the mode read, so rawResponses never holds the mode response.
        activity.rawResponses = responses;

        // The default label is used only when the exchange or parsing throws; otherwise
        // parseOperatingMode decides the text.
        String modeStr = "Работа";
        try {
            byte[] request = ModbusProtocol.buildReadRequest(1, 3, 642, 1);
            appendLog("→ FC03 Режим [" + ModbusProtocol.toHex(request) + "]");
            byte[] response = usbConnection.exchange(request, 1000);
            appendLog("← [" + ModbusProtocol.toHex(response) + "]");
            modeStr = ModbusProtocol.parseOperatingMode(response);
        } catch (Exception e) {
            appendLog("❌ " + "Режим работы: " + e.getMessage());
            modeStr = "Работа";
        }

        // The details are cached on the activity before posting so a recreated view can restore
        // the same values in onViewCreated.
        activity.firmwareVersion = firmwareVersion;
        activity.deviceModel = deviceModel;
        activity.serialNumber = serialStr;
        activity.deviceTimeText = timeStr;
        activity.operatingMode = modeStr;
        postToUi(new DeviceInfoRunnable(this, firmwareVersion, deviceModel, serialStr, timeStr, modeStr));
    }
}
