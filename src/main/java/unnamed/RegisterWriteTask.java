/*
 * Runs on a background thread and writes a list of register values to the meter, one FC16 request
 * per line, through the given connection. It marks the screen busy and checks the screen's
 * stopRequested flag before each non-blank line. Each failing line is logged with its reason. The
 * run ends with a summary that goes to the log and, while the fragment is added, to a
 * UiMessageRunnable on the UI thread.
 */
package unnamed;

import java.util.List;

/**
 * Writes each "register;value" line to the meter (FC16, one register), delayMs apart, until the
 * end or Stop. The register is decimal, the value decimal or 0x hex; blank lines are passed over.
 */
public final class RegisterWriteTask implements Runnable {
    public final ConfigFragment screen;
    public final DeviceConnection connection;
    public final int unit;
    public final List<String> lines;
    public final int delayMs;

    public RegisterWriteTask(ConfigFragment screen, DeviceConnection connection, int unit, List<String> lines, int delayMs) {
        this.screen = screen;
        this.connection = connection;
        this.unit = unit;
        this.lines = lines;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        ConfigFragment s = screen;
        s.busy = true;
        int written = 0, failed = 0;
        boolean stopped = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            // Checked after the blank-line skip, so trailing blank lines never turn a finished run
            // into a stopped one.
            if (s.stopRequested) {
                stopped = true;
                break;
            }
            String error = writeLine(line);
            if (error == null) {
                written++;
            } else {
                failed++;
                s.log("❌ " + line + ": " + error);
            }
            // The pause follows every non-blank line, the last one included; an interrupt ends the
            // run as stopped.
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                stopped = true;
                break;
            }
        }
        String summary = (stopped ? "■ Запись остановлена. " : "■ Запись завершена. ")
                + "Записано регистров: " + written + ", ошибок: " + failed;
        s.log(summary);
        if (s.isAdded()) s.requireActivity().runOnUiThread(new UiMessageRunnable(s, summary, 1));
    }

    /** Returns null when the meter took the value, else what went wrong. */
    public final String writeLine(String line) {
        String[] parts = line.split(";");
        // "10;5" passes, while "10" or "10;5;7" fails before anything is sent.
        if (parts.length != 2) return "ожидается «регистр;значение»";
        try {
            int register = Integer.parseInt(parts[0].trim());
            int value = ModbusRequestFragment.parseInt(parts[1].trim());
            byte[] response = connection.exchange(ModbusProtocol.buildWriteMultiple(unit, register, new int[]{value}), 3000);
            String error = ModbusProtocol.getExceptionMessage(response);
            if (error != null) return error;
            // The exception text is taken first, since isValidResponse would also reject an
            // exception answer, only with a vaguer message.
            return ModbusProtocol.isValidResponse(response) ? null : "неверный ответ";
        } catch (NumberFormatException e) {
            return "неверное число";
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
