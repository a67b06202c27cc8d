/*
 * Handles the config screen's buttons by switching on actionId. The write action runs its checks
 * in order: connection, selected file, readable non-empty content, then a header that matches the
 * device kind. At the first failure it logs and returns. After that it puts the screen into
 * writing state and hands the remaining lines to a RegisterWriteTask on a new thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.vzljot.tsrv044.MainActivity;

/**
 * One listener per button: actionId 0 opens the file picker, 1 starts or stops a write, and any
 * other value clears the log.
 */
public final class RecordActionListener implements View.OnClickListener {

    public final int actionId;
    public final ConfigFragment screen;
 
    public RecordActionListener(ConfigFragment screen, int actionId) {
        this.actionId = actionId;
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {

            case 0: {
                final ConfigFragment s = screen;
                
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type can be picked here; the header check at write time is what rejects
                // a wrong file.
                i.setType("*/*");
                s.openDocumentLauncher.handleIntent(i);
            } return;

            case 1: {
                final ConfigFragment s = screen;
                // A second press during a write only sets stopRequested and returns, instead of
                // starting another write.
                if (s.writing) {
                    s.stopRequested = true;
                    return;
                }
                if (!s.activity.connected) {
                    s.log("❌ Нет подключения к прибору");
                    return;
                }
                Uri uri = s.selectedFileUri;
                if (uri == null) {
                    s.log("❌ Файл не выбран");
                    return;
                }
                ArrayList<String> lines = s.readLines(uri);
                if (lines == null || lines.isEmpty()) {
                    s.log("❌ Не удалось прочитать файл");
                    return;
                }
                // The first line of the file names the device model it was made for
                String header = lines.get(0).trim();
                int deviceType = s.activity.deviceType;
                // Trimming plus equalsIgnoreCase means a lower-case header with trailing spaces
                // still matches.
                boolean isPro  = header.equalsIgnoreCase("TSRV-044 PRO");
                boolean isLite = header.equalsIgnoreCase("TSRV-044 LITE");
                if (!isPro && !isLite) {
                    s.log("❌ Неизвестный заголовок файла: " + header);
                    return;
                }
                // A mismatch in either direction cancels the write; the device kind comes from
                // DeviceTypeResolver.isLite on deviceType.
                if (isPro && DeviceTypeResolver.isLite(deviceType)) {
                    s.log("❌ Файл для ПРО, прибор — ЛАЙТ. Запись отменена.");
                    return;
                }
                if (isLite && !DeviceTypeResolver.isLite(deviceType)) {
                    s.log("❌ Файл для ЛАЙТ, прибор — ПРО. Запись отменена.");
                    return;
                }
                // Set on the UI thread before the thread starts, so a quick second press already
                // sees writing as true and becomes a stop request.
                s.writing = true;
                s.stopRequested = false;
                s.writeButton.setText("Остановить");
                s.progressView.setVisibility(View.VISIBLE);
                s.log("━━━ Запись конфигурации: " + s.selectedFileName + " ━━━");
                s.log("▶ Начало: " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
                // Skips the header line. subList is a view backed by lines, so lines must not be
                // structurally changed while the task runs.
                final List<String> dataLines = lines.subList(1, lines.size());
                final MainActivity     activity  = s.activity;
                final DeviceConnection conn      = activity.usbConnection;
                final int              slaveId   = activity.deviceAddress;
                // The pause value is read from preferences and defaults to 30 when unset; it is
                // passed to the task unchanged.
                final int              delayMs   = s.requireContext()
                        .getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                        .getInt("write_delay_ms", 30);
                new Thread(new RegisterWriteTask(s, conn, slaveId, dataLines, delayMs)).start();
            } return;
            default:
                final ConfigFragment s = screen;
                s.logView.setText("");
        }
    }
}
