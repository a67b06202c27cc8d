/*
 * Builds and saves the .asd file after a CSV+ASD read. build joins the device-info answers of the
 * last connect with the raw record entries. The bytes are then either saved to a file created in
 * the chosen save location, or held in the fragment while the system's create-document picker is
 * opened, so the picker's callback writes them. Unsupported device types stop before anything is
 * built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import ru.vzljot.tsrv044.MainActivity;

/**
 * Writes the .asd file of the last CSV+ASD read: each device-info answer of
 * MainActivity.rawResponses as a 2-byte length (high byte first, 0 for a missing answer) and its
 * bytes, then every raw record as type, length and bytes.
 */
public final class ExportTask implements Runnable {
    public final ArchiveFragment fragment;
    public final List<byte[]> records;
    /**
     * usePicker sends the file through the system picker instead of the fixed save location.
     */
    public final boolean supported, usePicker;
    public final String fileName;
    public final Context context;
    public final int saveLocation;

    public ExportTask(ArchiveFragment fragment, List<byte[]> records, boolean supported, boolean usePicker,
                      String fileName, Context context, int saveLocation) {
        this.fragment = fragment;
        this.records = records;
        this.supported = supported;
        this.usePicker = usePicker;
        this.fileName = fileName;
        this.context = context;
        this.saveLocation = saveLocation;
    }

    @Override
    public final void run() {
        ArchiveFragment f = fragment;
        if (!supported) {
            f.log("❌ Тип прибора не поддерживается, ASD не сохранён");
            return;
        }
        // The info answers come from the last connect, not from the read itself.
        byte[] data = build(((MainActivity) f.requireActivity()).rawResponses, records);
        if (usePicker) {
            // The picked document is written by PickerResultCallback kind 2.
            f.lastResponse = data;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            // The picker is launched on the UI thread; this task may be running on another thread.
            f.requireActivity().runOnUiThread(() -> f.journalPicker.handleIntent(intent));
            return;
        }
        // createBinaryUri gives null when the file cannot be made in that location.
        Uri uri = ArchiveFragment.createBinaryUri(context, fileName, saveLocation);
        if (uri == null) {
            f.log("❌ Не удалось создать файл");
            return;
        }
        String error = write(context, uri, data);
        if (error == null) {
            // Scanned only after a successful write, so the new file is listed by other apps.
            ArchiveFragment.scanFile(context, uri);
            f.log("✅ ASD сохранён: " + fileName);
        } else {
            f.log("❌ Ошибка записи ASD: " + error);
        }
    }

    public static byte[] build(byte[][] infoAnswers, List<byte[]> records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (infoAnswers != null) {
            for (byte[] answer : infoAnswers) {
                // A missing answer still writes its two length bytes, as 0, so the slots stay in
                // order.
                int length = answer == null ? 0 : answer.length;
                // write(int) keeps the low 8 bits: a 300-byte answer is written as 0x01 0x2C.
                out.write(length >> 8);
                out.write(length);
                if (answer != null) out.write(answer, 0, length);
            }
        }
        // Records already carry their type and length bytes, so they are written as they are.
        for (byte[] record : records) out.write(record, 0, record.length);
        return out.toByteArray();
    }

    /** Returns null on success, else the error's message. */
    public static String write(Context context, Uri uri, byte[] data) {
        // Closed by try-with-resources; any IOException turns into its message for the log.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(data);
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
