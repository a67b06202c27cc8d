/*
 * Exercises the manual Modbus request tab in two ways. The UI tests fill the address, count and
 * value fields, choose spinner positions, click a button and wait until the log shows the expected
 * text. The static helpers parseAddress, buildFrame, formatRegisters and functionCodeLabel are
 * called directly. Addresses are six-digit numbers whose first digit selects the table and whose
 * rest is one-based, so "400011" reaches holding register 10 and "400021" reaches 20.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.vzljot.tsrv044.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ModbusRequestTest {
    StandInMeter meter;
    MainActivity activity;
    ModbusRequestFragment f;

    @Before
    public void connect() {
        meter = new StandInMeter();
        activity = AppStart.connected(meter);
        activity.showTab(2);
        f = (ModbusRequestFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f2");
    }

    /**
     * Polls because requests complete asynchronously; the log is the only place where results and
     * errors appear.
     */
    void logShows(String text) {
        AppStart.waitFor(() -> f.logView.getText().toString().contains(text));
    }

    @Test
    public void readsHoldingRegistersInTheChosenType() {
        // Data type position 4 prints 0xFFFE as -2, as the expected log line shows.
        meter.holding.put(10, 0xFFFE);
        meter.holding.put(11, 7);
        f.startAddressInput.setText("400011");
        f.countInput.setText("2");
        f.dataTypeSpinner.setSelection(4);
        f.readButton.performClick();
        logShows("FC03 [10]=-2  [11]=7");
        // The sent frame is echoed: slave 01, function 03, start 000A, count 0002, then two CRC
        // bytes.
        assertTrue(f.logView.getText().toString().contains("→ [01 03 00 0A 00 02 E4 09]"));
        // The progress indicator must go away once the answer has been logged.
        AppStart.waitFor(() -> f.progressView.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void writesARegisterWithFc06AndReadsItBack() {
        // Position 5 selects FC06, and choosing a write function reveals the write options row.
        f.functionCodeSpinner.setSelection(5);
        assertEquals(android.view.View.VISIBLE, f.writeOptionsRow.getVisibility());
        f.startAddressInput.setText("400021");
        // 0x10E1 is 4321, the value the meter must hold at register 20.
        f.valueInput.setText("0x10E1");
        f.writeButton.performClick();
        logShows("FC06 записано: [20] = 0x10E1");
        assertEquals(4321, (int) meter.holding.get(20));
        // Position 2 returns to FC03, so send reads the same register back.
        f.functionCodeSpinner.setSelection(2);
        f.sendButton.performClick();
        logShows("FC03 [20]=4321");
    }

    @Test
    public void writesAFloat32WithFc16() {
        f.functionCodeSpinner.setSelection(6);
        // Position 7 is a 32-bit float needing two registers, which fills the value count with
        // "2". 1.5 is 0x3FC00000, so the high word 0x3FC0 goes to register 30 and 0 to register
        // 31.
        f.dataTypeSpinner.setSelection(7);
        assertEquals("2", f.valueCountInput.getText().toString());
        f.startAddressInput.setText("400031");
        f.valueInput.setText("1.5");
        f.sendButton.performClick();
        logShows("FC16 записано");
        assertEquals(0x3FC0, (int) meter.holding.get(30));
        assertEquals(0, (int) meter.holding.get(31));
    }

    @Test
    public void errorsReachTheLog() {
        // "12" is not a six-digit table address. A count of 200 is then turned down by the meter
        // with Modbus exception code 3, and "abc" fails value parsing.
        f.startAddressInput.setText("12");
        f.readButton.performClick();
        logShows("❌ Неверный адрес: 12");
        f.startAddressInput.setText("300001");
        f.countInput.setText("200");
        f.readButton.performClick();
        logShows("❌ Ошибка Modbus FC04, код 3");
        f.functionCodeSpinner.setSelection(5);
        f.valueInput.setText("abc");
        f.writeButton.performClick();
        logShows("❌ Неверное значение: abc");
        f.clearLogButton.performClick();
        assertEquals("", f.logView.getText().toString());
        // With the connection flag cleared, the read must fail before any frame is sent.
        activity.connected = false;
        f.readButton.performClick();
        logShows("❌ Нет подключения к прибору");
    }

    @Test
    public void addressFrameAndFormatRules() {
        // parseAddress returns {offset, table}. For example, "465536" gives offset 65535 in table
        // 2 and "300010" gives 9 in table 3. A non-digit input, a leading 2 or offset zero gives
        // null.
        assertArrayEquals(new int[]{0, 0}, ModbusRequestFragment.parseAddress("000001"));
        assertArrayEquals(new int[]{65535, 2}, ModbusRequestFragment.parseAddress("465536"));
        assertArrayEquals(new int[]{9, 3}, ModbusRequestFragment.parseAddress("300010"));
        assertArrayEquals(new int[]{4, 1}, ModbusRequestFragment.parseAddress("100005"));
        assertNull(ModbusRequestFragment.parseAddress("0x10"));
        assertNull(ModbusRequestFragment.parseAddress("200001"));
        assertNull(ModbusRequestFragment.parseAddress("000000"));

        // substring(0, 17) drops the CRC. FC05 "on" encodes FF00, and FC06 with 70000 keeps the
        // low 16 bits, 70000 − 65536 = 4464 = 0x1170.
        assertEquals("01 05 00 07 FF 00", ModbusProtocol.toHex(ModbusRequestFragment.buildFrame(1, 5, 7, "on", 0)).substring(0, 17));
        assertEquals("01 06 00 07 11 70", ModbusProtocol.toHex(ModbusRequestFragment.buildFrame(1, 6, 7, "70000", 0)).substring(0, 17));
        // FC16 with type 6 sends -2 as two words, FFFF FFFE. With type 0, space-separated hex
        // words are sent one per register.
        assertEquals("01 10 00 07 00 02 04 FF FF FF FE",
                ModbusProtocol.toHex(ModbusRequestFragment.buildFrame(1, 16, 7, "-2", 6)).substring(0, 32));
        assertEquals("01 10 00 07 00 02 04 00 01 00 02",
                ModbusProtocol.toHex(ModbusRequestFragment.buildFrame(1, 16, 7, "0001 0002", 0)).substring(0, 32));
        // Under type 0, "123" is not a valid word list for FC16, and FC03 with type 3 is refused,
        // so both give null.
        assertNull(ModbusRequestFragment.buildFrame(1, 16, 7, "123", 0));
        assertNull(ModbusRequestFragment.buildFrame(1, 3, 7, "1", 3));

        // Type 0 prints four hex digits per register. Type 2 prints 0xFF as -1. Type 5 joins pairs
        // into one 32-bit value, so 1,0 gives 65536 and the leftover 9 is not shown. Type 7 prints
        // hex. An empty array gives the no-data text.
        assertEquals("[5]=00FF  [6]=0001", ModbusRequestFragment.formatRegisters(5, 0, new int[]{255, 1}));
        assertEquals("[0]=-1", ModbusRequestFragment.formatRegisters(0, 2, new int[]{0xFF}));
        assertEquals("[0..1]=65536", ModbusRequestFragment.formatRegisters(0, 5, new int[]{1, 0, 9}));
        assertEquals("[0]=0001", ModbusRequestFragment.formatRegisters(0, 7, new int[]{1}));
        assertEquals("(нет данных)", ModbusRequestFragment.formatRegisters(0, 3, new int[0]));
        assertEquals("FC05", ModbusRequestFragment.functionCodeLabel(5));
    }
}
