/*
 * Handles clicks on the archive screen's controls, picking the action by kind. The actions are
 * starting an archive export in the background, cancelling, starting a read, opening a date
 * picker, clearing the loaded data, or saving the per-mode lines as CSV. Every branch works on the
 * state held by the ArchiveFragment passed in. The save location read from the "app_settings"
 * preferences decides where files go: value 2 hands the choice to a system document picker, and
 * any other value writes directly through ArchiveFragment.createCsvUri.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import ru.vzljot.tsrv044.MainActivity;

public final class ExportClickListener implements View.OnClickListener {
    public final int kind;
    public final ArchiveFragment host;

    public ExportClickListener(ArchiveFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Counts CSVs written successfully in the multi-mode loop; no other branch uses it.
        int m = 0;
        ArchiveFragment f = this.host;
        switch(kind) {
            case 0:
                // Nothing happens unless at least one of the data, alarm or event lists has lines.
                if (!f.dataLines.isEmpty() || !f.alarmLines.isEmpty() || !f.eventLines.isEmpty()) {
                    SharedPreferences prefs = f.requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                    int location = prefs.getInt("save_location", 0);
                    boolean usePicker = location == 2;
                    // Name follows archive_<yyyyMMdd_HHmmss>.asd formatted in Locale.US, so digits
                    // stay ASCII whatever the device locale.
                    String asd = "archive_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".asd";
                    Context appContext = f.requireContext().getApplicationContext();
                    // The export gets the application context rather than the fragment's, along
                    // with the activity's archiveData and whether its device type is supported. It
                    // then runs on a new thread, so the click returns at once.
                    ExportTask task = new ExportTask(f, ((MainActivity)f.requireActivity()).archiveData, DeviceTypeResolver.isSupported(((MainActivity)f.requireActivity()).deviceType), usePicker, asd, appContext, location);
                    new Thread(task).start();
                }
                return;
            case 1:
                // Only sets the flag; no work is stopped here.
                f.cancelled = true;
                return;
            case 2:
                f.startRead();
                return;
            case 3:
                f.startRead();
                return;
            case 4:
                // Pickers open only when the selected mode is not a journal; the two buttons
                // differ only in the boolean passed to showDatePicker.
                if (!ArchiveFragment.isJournal(f.selectedMode())) {
                    f.showDatePicker(true);
                } //if
                return;
            case 5:
                if (!ArchiveFragment.isJournal(f.selectedMode())) {
                    f.showDatePicker(false);
                } //if
                return;
            case 6:
                f.startRead();
                return;
            case 7:
                f.hintText.setText("");
                f.linesByMode.clear();
                f.dataLines.clear();
                f.alarmLines.clear();
                f.eventLines.clear();
                // Range bounds are nulled in place, keeping the arrays' length; with no data left,
                // both the archive and journal buttons are disabled.
                Arrays.fill(f.rangeStarts, null);
                Arrays.fill(f.rangeEnds, null);
                f.archiveButton.setEnabled(false);
                f.journalButton.setEnabled(false);
                return;
            default:
                LinkedHashMap<Integer, List<String>> hm = f.linesByMode;
                // With no lines for any mode there is nothing to save, so the click does nothing.
                if(hm.isEmpty()) {
                    return;
                } //if
                SharedPreferences prefs = f.requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                int loc = prefs.getInt("save_location", 0);
                String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                // A single mode produces one file named archive_<ts>.csv. Several modes get
                // per-mode names from csvFileName.
                if(hm.size() == 1) {
                    int mode = hm.keySet().iterator().next();
                    String filename = "archive_" + ts + ".csv";
                    if(loc == 2) {
                        // When loc is 2 nothing is written here; the chosen mode is kept in
                        // f.selectedIndex and the create-document intent goes to f.folderPicker.
                        f.selectedIndex = mode;
                        Intent tree = new Intent("android.intent.action.CREATE_DOCUMENT");
                        tree.addCategory("android.intent.category.OPENABLE");
                        tree.setType("text/csv");
                        tree.putExtra("android.intent.extra.TITLE", filename);
                        // If a previous picker location was saved, it is offered as the starting
                        // folder through INITIAL_URI.
                        String lastUri = f.requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("last_picker_uri", null);
                        if (lastUri != null) {
                            tree.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(lastUri));
                        } //if
                        f.folderPicker.handleIntent(tree);
                    } //if
                    else {
                        // A null Uri means the file could not be created; a null result from
                        // writeCsv means success, after which the file is passed to scanFile.
                        Uri uri = ArchiveFragment.createCsvUri(f.requireContext(), filename, loc);
                        if (uri == null) {
                            f.log("❌ Не удалось создать файл");
                        } //if
                        else {
                            String err = f.writeCsv(uri, mode);
                            if (err == null) {
                                ArchiveFragment.scanFile(f.requireContext(), uri);
                                f.log("✅ CSV сохранён");
                            } //if
                            else {
                                f.log("❌ Ошибка записи CSV: ".concat(err));
                            } //else
                        } //else
                    } //else
                } //if
                else {
                    if(loc == 2) {
                        Intent tree2 = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        // Several files need a folder rather than one document, so a tree picker
                        // is used with read, write and persistable grants.
                        tree2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        String lastUri2 = f.requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("last_picker_uri", null);
                        if (lastUri2 != null) {
                            tree2.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(lastUri2));
                        } //if
                        f.documentPicker.handleIntent(tree2);
                    } //if
                    else {
                        // LinkedHashMap keeps insertion order, so files are written in the order
                        // the modes were added; a failure on one mode is logged and the loop goes
                        // on.
                        for(Integer md: hm.keySet()) {
                            String fn = ArchiveFragment.csvFileName(md, ts);
                            Uri uri = ArchiveFragment.createCsvUri(f.requireContext(), fn, loc);
                            if (uri == null) {
                                f.log("❌ Не удалось создать файл ".concat(fn));
                            } //if
                            else {
                                String err2 = f.writeCsv(uri, md);
                                if (err2 == null) {
                                    ArchiveFragment.scanFile(f.requireContext(), uri);
                                    f.log("✅ CSV сохранён: ".concat(fn));
                                    m++;
                                } //if
                                else {
                                    f.log("❌ Ошибка записи " + fn + ": " + err2);
                                } //else
                            } //else
                        } //for
                        // A summary failure is logged only when every mode failed; partial success
                        // relies on the per-file messages.
                        if (m == 0) {
                            f.log("❌ Не удалось сохранить ни одного файла");
                        } //if
                    } //else
                } //else
        } //switch
    } //method
}
