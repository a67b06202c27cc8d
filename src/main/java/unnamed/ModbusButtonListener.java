/*
 * Turns a tap on a button of the Modbus screen into a request. The inputs are read on the UI
 * thread. A background thread then builds the frame, exchanges it with the meter through the
 * activity's connection, checks the answer, and writes both frames and the decoded result to the
 * screen's log. Errors go through Logger, which is pointed at this screen before the thread
 * starts.
 */
package unnamed;

import android.view.View;

import ru.vzljot.tsrv044.MainActivity;

/**
 * Kind 0 reads (FC01-04, the table given by the address), 1 writes (FC05, FC06, FC16), 2 sends the
 * function selected, again and again while auto-repeat is ticked, 3 clears the log. Requests
 * run off the UI thread, with the progress shown.
 */
public final class ModbusButtonListener implements View.OnClickListener {
    public static final int REPEAT_PAUSE_MS = 1000;

    public final ModbusRequestFragment fragment;
    public final int kind;

    public ModbusButtonListener(ModbusRequestFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        final ModbusRequestFragment f = fragment;
        if (kind == 3) {
            f.logView.setText("");
            return;
        }
        final int selected = f.functionCodeSpinner.getSelectedItemPosition();
        // Only the send button keeps the spinner position; the read button passes -1, so read
        // takes the table from the address instead.
        final int position = kind == 2 ? selected : -1;
        final String address = f.startAddressInput.getText().toString().trim();
        final String value = f.valueInput.getText().toString().trim();
        final int unit = ModbusRequestFragment.parseIntOrZero(f.unitIdInput.getText().toString().trim());
        final int count = f.readCount();
        final int dataType = f.dataTypeSpinner.getSelectedItemPosition();
        // Spinner positions 4 and up are the write functions, so send writes for them and reads
        // for 0 to 3; fc stays 0 on the read path, where read picks its own.
        final boolean write = kind == 1 || position >= 4;
        final int fc = write ? ModbusRequestFragment.FUNCTION_CODES[selected] : 0;
        // Set before the thread starts, so errors raised in it land in this screen's log.
        Logger.screen = f;
        f.progressView.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // The condition is checked left to right, so the pause comes last. No wait follows the
            // final request, an unticked box or a removed fragment ends the loop at once, and an
            // interrupt during the wait also ends it.
            do {
                if (write) write(f, unit, fc, address, value, dataType);
                else read(f, unit, position, address, count, dataType);
            } while (kind == 2 && f.autoRepeatCheckBox.isChecked() && f.isAdded() && pause());
            // Skipped when the fragment is no longer added, since requireActivity would then
            // throw.
            if (f.isAdded()) f.requireActivity().runOnUiThread(() -> f.progressView.setVisibility(View.GONE));
        }).start();
    }

    private static boolean pause() {
        try {
            Thread.sleep(REPEAT_PAUSE_MS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** position is the function's spinner position, or -1 to take the table that the address gives. */
    private static void read(ModbusRequestFragment f, int unit, int position, String address, int count, int dataType) {
        int[] parsed = ModbusRequestFragment.parseAddress(address);
        if (parsed == null) {
            Logger.error("Неверный адрес: " + address);
            return;
        }
        int fc = ModbusRequestFragment.FUNCTION_CODES[position >= 0 ? position : parsed[1]];
        byte[] response = exchange(f, ModbusProtocol.buildReadRequest(unit, fc, parsed[0], count));
        if (response == null) return;
        int[] values;
        if (fc <= 2) {
            // Coils and discrete inputs come packed, eight to a byte, bit 0 first.
            values = new int[Math.min(count, (response[2] & 0xFF) * 8)];
            for (int i = 0; i < values.length; i++) values[i] = (response[3 + i / 8] >> (i % 8)) & 1;
        } else {
            values = ModbusProtocol.parseRegisters(response);
        }
        f.logLine(ModbusRequestFragment.functionCodeLabel(fc) + " " + ModbusRequestFragment.formatRegisters(parsed[0], dataType, values));
    }

    private static void write(ModbusRequestFragment f, int unit, int fc, String address, String value, int dataType) {
        int[] parsed = ModbusRequestFragment.parseAddress(address);
        if (parsed == null) {
            Logger.error("Неверный адрес: " + address);
            return;
        }
        byte[] frame;
        try {
            frame = ModbusRequestFragment.buildFrame(unit, fc, parsed[0], value, dataType);
        } catch (NumberFormatException e) {
            Logger.error("Неверное значение: " + value);
            return;
        }
        // A null frame from buildFrame ends the write with nothing logged here.
        if (frame != null && exchange(f, frame) != null) {
            f.logLine(ModbusRequestFragment.functionCodeLabel(fc) + " записано: [" + parsed[0] + "] = " + value);
        }
    }

    /** Sends one frame and logs both ways. Returns the answer, or null after logging what went wrong. */
    private static byte[] exchange(ModbusRequestFragment f, byte[] request) {
        MainActivity main = (MainActivity) f.requireActivity();
        // Checked first, so no frame is sent or logged while the meter is not connected.
        if (!main.connected) {
            Logger.error("Нет подключения к прибору");
            return null;
        }
        f.logLine("→ [" + ModbusProtocol.toHex(request) + "]");
        try {
            byte[] response = main.usbConnection.exchange(request, 3000);
            f.logLine("← [" + ModbusProtocol.toHex(response) + "]");
            // The exception check must come before the CRC check, because isValidResponse also
            // rejects exception answers and would otherwise log them as CRC errors.
            String error = ModbusProtocol.getExceptionMessage(response);
            if (error != null) {
                Logger.error(error);
                return null;
            }
            if (!ModbusProtocol.isValidResponse(response)) {
                Logger.error("Ошибка CRC в ответе");
                return null;
            }
            return response;
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return null;
        }
    }
}
