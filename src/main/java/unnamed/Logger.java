/*
 * Error lines always reach the system log under the tag Modbus; the copy for the screen is skipped
 * while no screen is set.
 */
package unnamed;

import android.util.Log;

/** Errors of the Modbus request screen: to the system log, and to the screen's log while one is set. */
public final class Logger {
    public static volatile ModbusRequestFragment screen;

    public static void error(String message) {
        Log.e("Modbus", message);
        ModbusRequestFragment s = screen;
        if (s != null) s.logLine("❌ " + message);
    }
}
