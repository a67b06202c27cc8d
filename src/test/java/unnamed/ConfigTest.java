/*
 * Drives the configuration-write tab of a connected MainActivity from start to finish. Each test
 * picks a text file by answering the document-open request, then presses the write button. It
 * waits for the background write to finish and checks the meter's holding registers and the log
 * text. The @Before step shows tab 3 and looks up its fragment by the tag "f3", so every test
 * works on the fragment the activity itself created.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.vzljot.tsrv044.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    StandInMeter meter;
    MainActivity activity;
    ConfigFragment f;

    @Before
    public void connect() {
        meter = new StandInMeter();
        activity = AppStart.connected(meter);
        activity.showTab(3);
        f = (ConfigFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f3");
    }

    /**
     * Writes the content to a temp file and clicks the pick button. It then takes the
     * ACTION_OPEN_DOCUMENT request and answers it with the file's Uri. The last two assertions
     * require the fragment to show the file name and enable writing before any caller goes on.
     */
    void pick(String content) throws Exception {
        File file = File.createTempFile("config", ".txt");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        f.pickButton.performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getName(), f.fileNameText.getText().toString());
        assertTrue(f.writeButton.isEnabled());
    }

    String log() {
        return f.logView.getText().toString();
    }

    @Test
    public void aFileForTheConnectedModelWritesItsRegisters() throws Exception {
        // After the model line, each line is "address;value". The 5 is decimal and 0x10 is read as
        // hex 16. The blank line is passed over, and "102;x" is the single failing line, hence 2
        // written and 1 error.
        pick("TSRV-044 PRO\n100;5\n\n101;0x10\n102;x\n");
        f.writeButton.performClick();
        assertEquals("Остановить", f.writeButton.getText().toString());
        // The write runs off the test thread, so the result can only be checked once the writing
        // flag drops.
        AppStart.waitFor(() -> !f.writing);
        assertEquals(5, (int) meter.holding.get(100));
        assertEquals(16, (int) meter.holding.get(101));
        assertTrue(log().contains("❌ 102;x: неверное число"));
        assertTrue(log().contains("■ Запись завершена. Записано регистров: 2, ошибок: 1"));
        assertEquals("Записать конфигурацию", f.writeButton.getText().toString());
        assertTrue(f.pickButton.isEnabled());
    }

    @Test
    public void aFileForTheOtherModelIsRefused() throws Exception {
        // The header names the other model, so the write is refused before any register reaches
        // the meter.
        pick("TSRV-044 LITE\n100;5\n");
        f.writeButton.performClick();
        AppStart.waitFor(() -> log().contains("❌ Файл для ЛАЙТ, прибор — ПРО. Запись отменена."));
        assertFalse(f.writing);
        assertFalse(meter.holding.containsKey(100));
    }

    @Test
    public void stopEndsTheWriteMidway() throws Exception {
        // A 20 ms delay per register over 200 lines keeps the write running long enough for the
        // second click to arrive midway.
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("write_delay_ms", 20).commit();
        StringBuilder file = new StringBuilder("TSRV-044 PRO\n");
        for (int i = 0; i < 200; i++) file.append(1000 + i).append(";1\n");
        pick(file.toString());
        f.writeButton.performClick();
        AppStart.waitFor(() -> meter.holding.size() >= 3);
        // A click while writing acts as the stop button, as the label checked in the first test
        // shows.
        f.writeButton.performClick();
        AppStart.waitFor(() -> !f.writing);
        assertTrue(log().contains("■ Запись остановлена."));
        // Fewer than 200 registers proves the stop cut the run short.
        assertTrue(meter.holding.size() < 200);
    }
}
