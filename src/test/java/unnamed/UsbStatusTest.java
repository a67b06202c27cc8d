/*
 * Drives MainActivity's status screen under Robolectric against StandInMeter, a Modbus slave
 * behind a shadowed USB connection. It checks what the screen, the activity's fields and the log
 * show on connect, on disconnect, on auto-connect from the USB-attach intent, with no device and
 * with a device that stays silent. Each meter test first attaches a fresh meter, which makes it
 * StandInMeter.current. It then launches or clicks, and polls with AppStart.waitFor, because the
 * exchange only finishes while the main looper runs. The last test calls the ModbusProtocol,
 * DeviceTypeResolver and Utils helpers directly on hand-built frames.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.vzljot.tsrv044.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UsbStatusTest {

    /**
     * Looks up the status screen by tag "f0" in the activity's own fragment host. If no fragment
     * has that tag the lookup gives null, and the cast lets the null through to the caller.
     */
    static UsbStatusFragment status(MainActivity activity) {
        return (UsbStatusFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f0");
    }

    @Test
    public void connectShowsTheMetersValuesAndDisconnectResetsThem() {
        StandInMeter meter = new StandInMeter();
        // 65536 s after the epoch is 18·3600 + 12·60 + 16, so the screen must read 01.01.1970
        // 18:12:16 and deviceTime must be 65536.
        meter.clock = 65536;
        // StandInMeter serves the serial as two registers: 32768 holds 65538 >> 16 = 1 and 32769
        // holds the low word 2. Seeing "65538" on screen therefore shows that both halves were
        // read and joined.
        meter.serial = 65538;
        // Served from holding register 642. The test expects value 1 to read "Сервис", beside 2 →
        // "Настройка" in modbusRules.
        meter.mode = 1;
        meter.attach(RuntimeEnvironment.getApplication());
        MainActivity activity = AppStart.launch(false);
        UsbStatusFragment f = status(activity);
        assertFalse(activity.connected);
        f.connectButton.performClick();
        // The click only starts the exchange, so waitFor keeps idling the main looper until the
        // button switches to its disconnect label.
        AppStart.waitFor(() -> "Отключить".contentEquals(f.connectButton.getText()));
        assertTrue(activity.connected);
        assertEquals("● Подключено", f.statusText.getText().toString());
        assertEquals(meter.idText, f.firmwareText.getText().toString());
        assertEquals("ТСРВ-044 ПРО", f.modelText.getText().toString());
        assertEquals("65538", f.serialText.getText().toString());
        assertEquals("01.01.1970 18:12:16", f.timeText.getText().toString());
        assertEquals("Сервис", f.modeText.getText().toString());
        assertEquals(65536, activity.deviceTime);
        // The meter's default idText ends in "TYPE 3", the same form from which parseDeviceType
        // reads 12 in "type 12" below.
        assertEquals(3, activity.deviceType);
        // The log echoes the frame it sent: unit 01, function 0x11 (17), then that frame's two CRC
        // bytes.
        assertTrue(f.infoText.getText().toString().contains("→ FC17 [01 11 C0 2C]"));

        f.connectButton.performClick();
        AppStart.waitFor(() -> f.infoText.getText().toString().contains("--- Отключено ---"));
        assertFalse(activity.connected);
        assertNull(activity.usbConnection.connection);
        assertEquals("● Отключено", f.statusText.getText().toString());
        assertEquals("—", f.firmwareText.getText().toString());
        assertEquals(1, activity.deviceType);
        assertEquals(0, activity.deviceTime);
        f.clearLogButton.performClick();
        assertEquals("", f.infoText.getText().toString());
    }

    @Test
    public void theUsbAttachIntentConnectsByItself() {
        new StandInMeter().attach(RuntimeEnvironment.getApplication());
        MainActivity activity = AppStart.launch(true);
        AppStart.waitFor(() -> "● Подключено".contentEquals(status(activity).statusText.getText()));
        assertFalse(activity.autoConnectPending);
        assertEquals(8, activity.rawResponses.length);
    }

    @Test
    public void withoutAMeterOrAnAnswerTheLogSaysSoAndTheScreenStaysDisconnected() {
        MainActivity activity = AppStart.launch(false);
        UsbStatusFragment f = status(activity);
        f.connectButton.performClick();
        AppStart.waitFor(() -> f.infoText.getText().toString().contains("❌ Прибор не найден"));
        assertFalse(activity.connected);
        assertEquals("Подключить", f.connectButton.getText().toString());

        StandInMeter meter = new StandInMeter();
        // The app addresses unit 1, as the first test's log shows, so StandInMeter.answer drops
        // every request. IN transfers then only time out, and the log reports no answer rather
        // than no device.
        meter.unit = 7;
        meter.attach(RuntimeEnvironment.getApplication());
        f.connectButton.performClick();
        AppStart.waitFor(() -> f.infoText.getText().toString().contains("--- Прибор не отвечает ---"));
        assertFalse(activity.connected);
        assertTrue(f.infoText.getText().toString().contains("❌ Версия ПО: Нет ответа"));
        assertEquals("● Отключено", f.statusText.getText().toString());
    }

    @Test
    public void modbusRules() {
        // CRC-16/Modbus, low byte first.
        assertArrayEquals(new byte[]{1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A}, ModbusProtocol.buildReadRequest(1, 3, 0, 1));
        byte[] answer = ModbusProtocol.appendCrc(new byte[]{1, 3, 4, 0x12, 0x34, (byte) 0xFF, (byte) 0xFE});
        assertTrue(ModbusProtocol.isValidResponse(answer));
        // 0xFFFE comes back as 65534, not as a negative number, so registers are parsed unsigned.
        assertArrayEquals(new int[]{0x1234, 0xFFFE}, ModbusProtocol.parseRegisters(answer));
        answer[3] ^= 1;
        assertFalse(ModbusProtocol.isValidResponse(answer));
        // toHex writes each byte as "XX" with spaces between, so eleven bytes take 32 characters
        // and substring(0, 32) stops just before the CRC. Address 10 becomes 00 0A, and 0xFFFF
        // stays FF FF.
        assertEquals("01 10 00 0A 00 02 04 00 01 FF FF",
                ModbusProtocol.toHex(ModbusProtocol.buildWriteMultiple(1, 10, new int[]{1, 0xFFFF})).substring(0, 32));

        // 0x83 is 0x80 | 3, an exception reply to function 3 with code 2. Its CRC is correct, yet
        // it still does not count as a valid response.
        byte[] exception = ModbusProtocol.appendCrc(new byte[]{1, (byte) 0x83, 2});
        assertFalse(ModbusProtocol.isValidResponse(exception));
        assertEquals("Ошибка Modbus FC03, код 2: недопустимый адрес данных", ModbusProtocol.getExceptionMessage(exception));
        assertNull(ModbusProtocol.getExceptionMessage(ModbusProtocol.appendCrc(new byte[]{1, 3, 0})));

        assertEquals(12, ModbusProtocol.parseDeviceType("V2.07 build 5 type 12"));
        assertEquals(0, ModbusProtocol.parseDeviceType("none"));
        assertTrue(DeviceTypeResolver.isLite(2));
        assertFalse(DeviceTypeResolver.isLite(3));
        assertFalse(DeviceTypeResolver.isSupported(5));
        assertEquals("Настройка", ModbusProtocol.parseOperatingMode(ModbusProtocol.appendCrc(new byte[]{1, 3, 2, 0, 2})));
        assertEquals("Работа", ModbusProtocol.parseOperatingMode(exception));
        assertTrue(Utils.lacksChannels7To9("ТСРВ-044 ЛАЙТ"));
        assertFalse(Utils.lacksChannels7To9(null));
    }
}
