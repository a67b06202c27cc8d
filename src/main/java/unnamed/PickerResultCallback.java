/*
 * Handles the Uri that a document or folder picker returns, routed by kind to either the archive
 * screen or the configuration screen. For archive kinds the Uri first goes to rememberPickerUri.
 * Then the CSV or ASD is written, and each outcome is reported to the archive log as saved, or as
 * failed with the error text. A null Uri, as when the picker is cancelled, returns before anything
 * else.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What a picker gave back: kind 0 writes one CSV to the picked document, 1 each archive's CSV
 * into the picked folder, 2 the .asd to the picked document (all on ArchiveFragment), 3 takes the
 * configuration file (ConfigFragment). Nothing picked, nothing done.
 */
public final class PickerResultCallback {
    public final BaseFragment fragment;
    public final int kind;

    public PickerResultCallback(BaseFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    public final void onActivityResult(Object result) {
        Uri uri = (Uri) result;
        if (uri == null) return;
        if (kind == 3) {
            ConfigFragment c = (ConfigFragment) fragment;
            c.selectedFileUri = uri;
            // The display name is asked of the content resolver, with the Uri's last path segment
            // as the fallback when the query gives nothing or throws.
            c.selectedFileName = displayName(c.requireContext().getContentResolver(), uri);
            c.fileNameText.setText(c.selectedFileName);
            c.updateUi();
            return;
        }
        ArchiveFragment f = (ArchiveFragment) fragment;
        f.rememberPickerUri(uri);
        if (kind == 0) {
            report(f, f.writeCsv(uri, f.selectedIndex), "CSV");
        } else if (kind == 2) {
            report(f, ExportTask.write(f.requireContext(), uri, f.lastResponse), "ASD");
        } else {
            // One timestamp is taken for the whole batch, so every file of this save carries the
            // same one in its name.
            String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            ContentResolver resolver = f.requireContext().getContentResolver();
            // The tree Uri from the folder picker is turned into the folder's own document Uri,
            // which createDocument needs as the parent.
            Uri folder = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            for (Integer mode : f.linesByMode.keySet()) {
                String name = ArchiveFragment.csvFileName(mode, ts);
                try {
                    Uri doc = DocumentsContract.createDocument(resolver, folder, "text/csv", name);
                    // A failure on one file is reported, and the loop goes on with the next mode.
                    report(f, doc == null ? "не удалось создать файл" : f.writeCsv(doc, mode), name);
                } catch (Exception e) {
                    report(f, e.getMessage(), name);
                }
            }
        }
    }

    private static void report(ArchiveFragment f, String error, String what) {
        f.log(error == null ? "✅ Сохранено: " + what : "❌ Ошибка записи " + what + ": " + error);
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }
}
