/*
 * Drives the archive-reading screen for a connected device: a spinner picks a mode, dates are
 * aligned to that mode's period and counted, and startRead turns the choice into a reader task
 * started on a new thread. Mode codes 0-9 index the parallel static tables of titles, file names,
 * record types and lengths, while codes 10-13 are automatic modes that compute their ranges from
 * the device clock or from the chosen dates. Before every read the result lists are cleared, the
 * export buttons are disabled and beginReading turns the action button into a stop button;
 * finishReading logs the elapsed time and posts a UI task. Collected CSV lines are kept in
 * linesByMode, keyed by mode, and writeCsv writes them as UTF-8 with a byte order mark and a
 * header chosen by record type. Static helpers create MediaStore or file URIs for output files and
 * scan file URIs on older Android versions.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

/**
 * Screen state and the shared result buffers live in public fields, so any class given this
 * fragment, such as the reader tasks and click listeners built with this, can reach them directly.
 */
public class ArchiveFragment extends BaseFragment {

    /**
     * Indexed by archive index 0..9, the same index used for fileNames, recordTypes and
     * recordLengths. Spinner entries append " (CSV)" to these titles, and readArchives logs the
     * title as the heading of a single-archive read.
     */
    public static final String[] archiveTitles = {
            "Часовой, кан. 1-6", "Часовой, кан. 7-9", "Часовой, тепл. системы",
            "Суточный, кан. 1-6", "Суточный, кан. 7-9", "Суточный, тепл. системы",
            "Месячный, кан. 1-6", "Месячный, кан. 7-9", "Месячный, тепл. системы",
            "Журнал Сервис"
    };
    /**
     * File name stems for archive indices 0..9; csvFileName appends "_" plus a suffix plus ".csv"
     * to the entry for the given index.
     */
    public static final String[] fileNames = {
            "часовой_каналы_1-6", "часовой_каналы_7-9", "часовой_тепловые",
            "суточный_каналы_1-6", "суточный_каналы_7-9", "суточный_тепловые",
            "месячный_каналы_1-6", "месячный_каналы_7-9", "месячный_тепловые",
            "журнал_сервис"
    };
    /**
     * recordTypes and recordLengths run parallel to archiveTitles and fileNames, indexed by
     * archive index 0..9. Only index 9 has type 10, which isJournal relies on.
     */
    public static final int[] recordTypes  = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10};
    public static final int[] recordLengths = {215, 75, 242, 215, 75, 242, 215, 75, 242, 16};
    /**
     * Archive indices dropped from the spinner when Utils.lacksChannels7To9 is true for the device
     * model. They are compared with the archive index itself, which equals recordTypes[index] for
     * indices 0..8.
     */
    public static final int[] hiddenTypes  = {1, 4, 7};
    /**
     * Automatic mode codes start right after the ten archive indices, so they cannot collide with
     * an index: with ten titles they are 10 (range), 11 (all), 12 (month) and 13 (three months).
     * Any code that indexes the per-archive tables with a mode must rule these four out first, as
     * truncateToPeriod, recordCount and isJournal do.
     */
    public static final int MODE_RANGE           = archiveTitles.length;
    public static final int MODE_ALL             = archiveTitles.length + 1;
    public static final int MODE_ARCHIVE_MONTH   = archiveTitles.length + 2;
    public static final int MODE_ARCHIVE_3_MONTHS = archiveTitles.length + 3;
    /**
     * Evaluates to 9, the last title, which is the only index whose recordTypes entry is 10.
     */
    public static final int JOURNAL_INDEX = archiveTitles.length - 1;

     // ---- Читать всё (автоматический диапазон) ----
    public static final int[] recordCounts = {
            2400, 2400, 2400,   // Часовой  (кан. 1-6, кан. 7-9, тепл.)
            1461, 1461, 1461,   // Суточный (кан. 1-6, кан. 7-9, тепл.)
            144,  144,  144     // Месячный (кан. 1-6, кан. 7-9, тепл.)
    };

    /**
     * These three lists are cleared, together with linesByMode, at the start of every journal,
     * single-archive and set read, so no lines from an earlier read carry over.
     */
    public final ArrayList<String> dataLines = new ArrayList<>();
    public final ArrayList<String> alarmLines = new ArrayList<>();
    public final ArrayList<String> eventLines = new ArrayList<>();

    public Spinner modeSpinner;
    public TextView startText, endText, statusText;
    public Button startDateButton, endDateButton, actionButton, saveButton, archiveButton, journalButton;
    public ScrollView logScroll;
    public TextView hintText;
    public View progressView;
    public TextView summaryText;

    public Calendar periodFrom;
    public Calendar periodTo;

    /**
     * Three-slot arrays that readArchiveSet resets to all nulls before each set read, so slots
     * left from a previous read never reach the new one.
     */
    public final Calendar[] rangeStarts = new Calendar[3];
    public final Calendar[] rangeEnds   = new Calendar[3];

    /**
     * Both flags are volatile because they are written and read on different threads: the stop
     * button sets cancelled on the UI thread while the reader runs on its own thread, and reading
     * is set in beginReading and cleared in finishReading.
     */
    public volatile boolean cancelled = false;
    public volatile boolean reading   = false;

    /**
     * Set by beginReading from the wall clock and read back by finishReading to compute the
     * elapsed seconds shown in the log.
     */
    public long readStartMillis = 0;

    /**
     * Each launcher reads the current value with get() just before starting its thread and passes
     * it to the reader together with the fragment; none of the launchers here change it.
     */
    public final AtomicInteger readGeneration = new AtomicInteger(0);

    /**
     * Maps a mode code to its CSV lines. A LinkedHashMap keeps modes in the order their first line
     * arrived, and writeCsv looks the lines up by archive index.
     */
    public final LinkedHashMap<Integer, List<String>> linesByMode = new LinkedHashMap<>();
    /**
     * Formats the start and end labels in updateButtons, in the device's default locale and
     * without seconds.
     */
    public final SimpleDateFormat dateTimeFormat =
            new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    /**
     * The three picker handlers are registered as field initializers, so registration happens
     * while the fragment is constructed. They differ only in the second argument given to
     * PickerResultCallback: 0, 1 or 2.
     */
    public final IntentHandler folderPicker =
            registerForActivityResult(new PickerContract(1), new PickerResultCallback(this, 0));

    public final IntentHandler documentPicker =
            registerForActivityResult(new PickerContract(1), new PickerResultCallback(this, 1));

    public final IntentHandler journalPicker =
            registerForActivityResult(new PickerContract(1), new PickerResultCallback(this, 2));

    public int selectedIndex = -1;
    public byte[] lastResponse = null;
    /**
     * Rebuilt by populateModeSpinner: four automatic codes followed by the archive indices, giving
     * 14 entries, or 11 when channels 7-9 are hidden.
     */
    public int[] modeCodes; // позиция в списке → код режима (0-9 — архив, MODE_* — авто-режимы)
    public Calendar startDate, endDate;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the archive layout without attaching it, so the caller adds it to the
        // container.
        return inflater.inflate(R.layout.fragment_archive, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        modeSpinner = view.findViewById(R.id.modeSpinner);
        startText = view.findViewById(R.id.startText);
        endText = view.findViewById(R.id.endText);
        statusText = view.findViewById(R.id.statusText);
        startDateButton = view.findViewById(R.id.startDateButton);
        endDateButton = view.findViewById(R.id.endDateButton);
        actionButton = view.findViewById(R.id.actionButton);
        saveButton = view.findViewById(R.id.saveButton);
        archiveButton = view.findViewById(R.id.archiveButton);
        journalButton = view.findViewById(R.id.journalButton);
        logScroll = view.findViewById(R.id.logScroll);
        hintText = view.findViewById(R.id.hintText);
        progressView = view.findViewById(R.id.progressBar);
        summaryText = view.findViewById(R.id.summaryText);

        // A temporary identity mapping; populateModeSpinner replaces it at once and, with
        // keepSelection false, never reads the old array.
        modeCodes = new int[10];
        for (int i = 0; i < 10; i++) modeCodes[i] = i;
        // The first fill ignores any previous selection and selects the month mode, which is the
        // first spinner entry.
        populateModeSpinner(false);

        // Default period: the end is now and the start is one month and five days earlier. Both
        // must be set before updateButtons, which formats them and calls recordCount for the range
        // and single-archive modes.
        startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -1);
        startDate.add(Calendar.DATE,  -5);
        endDate = Calendar.getInstance();

        updateButtons();

        // The listener is attached only after startDate and endDate exist, because each selection
        // change calls updateButtons, which reads them.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                updateButtons();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        startDateButton.setOnClickListener(v -> showDatePicker(true));
        endDateButton.setOnClickListener(v -> showDatePicker(false));
        actionButton.setOnClickListener(v -> startRead());
        // All three export buttons use ExportClickListener with this fragment and differ only in
        // the integer passed: 7, 8 and 0.
        saveButton.setOnClickListener(new ExportClickListener(this, 7));
        archiveButton.setOnClickListener(new ExportClickListener(this, 8));
        journalButton.setOnClickListener(new ExportClickListener(this, 0));
    }

    /**
     * The spinner is rebuilt on every resume so the channel 7-9 entries follow the current
     * main.deviceModel. The selection is kept by archive type.
     */
    @Override
    public final void onResume() {
        called = true;
        populateModeSpinner(true); // перезаполнить с сохранением выбора
        // применяем актуальную настройку видимости логов
        boolean show = requireContext()
                .getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .getBoolean("show_logs", true);
        // Reads the same show_logs setting as isLogVisible, defaulting to visible, so a change
        // made on another screen takes effect when the user returns.
        logScroll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    
    /**
     * When the log pane is visible the status line is left alone, because progress already appears
     * in the log. Otherwise the text is posted to the UI thread, so callers may run on a worker
     * thread.
     */
    public final void setStatus(String msg) {
        // Прогресс в строке статуса показывается только при скрытых логах
        if (isLogVisible()) return;
        requireActivity().runOnUiThread(new UiTextUpdate(this, msg, 1));
    }

    /**
     * Returns early when the fragment is detached, because requireActivity would throw then;
     * otherwise the text is posted to the UI thread, so worker threads can call it.
     */
    public final void log(String s) {
        if (!isAdded()) return;
        requireActivity().runOnUiThread(new UiTextUpdate(this, s, 0));
    }

    // ── Вывод отправленного пакета (при включённых логах)
    public final void logOutgoing(boolean logVisible, byte[] pkt) {
        // The visibility flag comes from the caller instead of being read from settings here;
        // packets are printed as hex with a direction marker.
        if (logVisible) log("   » " + ModbusProtocol.toHex(pkt));
    }

    // ── Вывод полученного пакета (при включённых логах)
    public final void logIncoming(boolean logVisible, byte[] resp) {
        if (logVisible) log("   « " + ModbusProtocol.toHex(resp));
    }

    // ── Добавляет строку CSV к данным архива
    public final void addLine(int mode, String line) {
        // Creates the list for a mode on its first line, so a mode has a key in linesByMode only
        // after at least one line was added.
        linesByMode.computeIfAbsent(mode, key -> new ArrayList<>()).add(line);
    }


    /**
     * Aligns a calendar to the start of its period for archive indices 0..8 and leaves other modes
     * untouched. Monthly indices 6..8 go to day 1 at 00:00, daily indices 3..5 to 00:00, and
     * hourly indices 0..2 to the full hour; seconds and milliseconds are cleared in every case.
     * For example, 10:37:12 on some day becomes 10:00:00.000 for an hourly archive and
     * 00:00:00.000 of that day for a daily one.
     */
    public static void truncateToPeriod(Calendar c, int mode) {
        if (mode == MODE_RANGE || mode == MODE_ALL || mode == MODE_ARCHIVE_MONTH
                || mode == MODE_ARCHIVE_3_MONTHS || isJournal(mode)) return;
        if      (mode >= 6 && mode <= 8) { c.set(Calendar.DAY_OF_MONTH, 1); c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); }
        else if (mode >= 3 && mode <= 5) {                                    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); }
        else                             {                                                                c.set(Calendar.MINUTE, 0); }
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    }
    /**
     * Moves a calendar to the start of the next period. An hourly index goes from 14:20 to 15:00,
     * a daily index from 10:00 on one day to 00:00 the next day, and a monthly index to day 1 of
     * the next month at 00:00. Indices outside 3..8 take the hourly branch. Milliseconds are not
     * reset here, which truncateToPeriod already did when called before it.
     */
    public static void advanceCalendar(Calendar c, int mode) {
        if (mode >= 6 && mode <= 8) { c.add(Calendar.MONTH, 1); c.set(Calendar.DAY_OF_MONTH, 1); c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); }
        else if (mode >= 3 && mode <= 5) { c.add(Calendar.DATE, 1);    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); }
        else                             { c.add(Calendar.HOUR_OF_DAY, 1); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); }
    }
    /**
     * Reads the show_logs setting each time, so a change is picked up without restarting the
     * screen; an unset value counts as visible.
     */
    public final boolean isLogVisible() {
        return requireContext().getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .getBoolean("show_logs", true);
    }

    /**
     * The bounds check comes before the array access, so automatic mode codes (10..13) and
     * negative values return false instead of throwing; only index 9 satisfies it.
     */
    public static boolean isJournal(int mode) {
        return mode >= 0 && mode < 10 && recordTypes[mode] == 10;
    }

    // ── Имя CSV-файла архива с суффиксом
    public static String csvFileName(int mode, String suffix) {
        // For an index 0..9 the name is the table entry plus suffix, so csvFileName(3, "x") gives
        // "суточный_каналы_1-6_x.csv". Any other mode gets its stem from Utils.prefixed with the
        // mode and the "архив_" prefix.
        return (mode >= 0 && mode < 10 ? fileNames[mode] : Utils.prefixed(mode, "архив_")) + "_" + suffix + ".csv";
    }

    /**
     * Counts the records between startDate and endDate for a single archive, counting both ends.
     * Monthly indices subtract year and month fields, while daily and hourly indices divide the
     * millisecond gap by a day or an hour. Integer division drops a partial period, and a negative
     * result means the end is before the start, which callers treat as invalid when the result is
     * 0 or less.
     */
    public final int recordCount(int mode) {
        // ── Автоматические режимы и журнал — 0
        if (mode == MODE_RANGE || mode == MODE_ALL
                || mode == MODE_ARCHIVE_MONTH || mode == MODE_ARCHIVE_3_MONTHS
                || isJournal(mode)) return 0;

        int count;
        // Example for a daily archive: a gap of 47 hours divides to 1 day, and the final +1 gives
        // 2. For an hourly archive, an end 26 hours after the start gives 26 and then 27.
        if (mode >= 6 && mode <= 8) {
            // Месячный
            int sy = startDate.get(Calendar.YEAR),  sm = startDate.get(Calendar.MONTH);
            int ey = endDate.get(Calendar.YEAR),    em = endDate.get(Calendar.MONTH);
            // Months are compared as year*12+month, so days are ignored: a start in month index 10
            // of one year and an end in month index 1 of the next gives 12+(1-10)=3, and the
            // method returns 4.
            count = (ey - sy) * 12 + (em - sm);
        } else if (mode >= 3 && mode <= 5) {
            // Суточный
            count = (int) ((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86_400_000L);
        } else {
            // Часовой
            count = (int) ((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 3_600_000L);
        }
        // ── +1: обе границы периода включительно
        return count + 1;
    }


    // ── Запрос к прибору: до 3 попыток с паузой 500 мс
    public static byte[] sendWithRetry(DeviceConnection c, byte[] pkt) throws IOException, InterruptedException {
        // With maxRetry 2 the loop makes three attempts and sleeps between failures but not after
        // the last one. An InterruptedException from the sleep propagates at once, and any
        // exception other than IOException from exchange is not retried.
        final int maxRetry = 2;
        IOException last = null;
        for (int attempt = 0; attempt <= maxRetry; attempt++) {
            try {
                return c.exchange(pkt, 3000);
            } catch (IOException e) {
                last = e;
                if (attempt < maxRetry) Thread.sleep(500);
            }
        }
        // Reached only after all three attempts threw, so last holds the third IOException.
        throw last;
    }


    /**
     * The dialog edits a clone, so startDate or endDate changes only when a day is confirmed;
     * cancelling the dialog leaves both as they were. The mode is captured when the dialog opens,
     * not when the user confirms.
     */
    public final void showDatePicker(boolean isStart) {
        Calendar initial = isStart ? (Calendar) startDate.clone() : (Calendar) endDate.clone();
        final int mode = selectedMode();
        new DatePickerDialog(requireContext(),
                (v, y, m, d) -> {
                    // Only year, month and day change; the hour and minute of the cloned calendar
                    // stay until truncateToPeriod clears them for the archive modes.
                    initial.set(y, m, d);

                    // ── Выровнять на начало периода выбранного режима
                    truncateToPeriod(initial, mode);

                    // ── +1 для endDate, чтобы включить последний день/час/месяц
                    if (!isStart && mode != MODE_RANGE && mode != MODE_ALL
                            && mode != MODE_ARCHIVE_MONTH && mode != MODE_ARCHIVE_3_MONTHS) {
                        // Pushing the end to the next period boundary makes the chosen day part of
                        // the range. For an hourly archive with an old end time of 14:37, the
                        // chosen day ends up at 15:00; for a daily archive it becomes 00:00 of the
                        // following day.
                        advanceCalendar(initial, mode);
                    }
                    if (isStart) startDate = initial; else endDate = initial;
                    updateButtons();
                },
                initial.get(Calendar.YEAR),
                initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH)).show();
    }

    // ── Запуск чтения ────────────────────────────────────────────────
    public final void startRead() {
        // Nothing is read without a connection; only a log line is written, and the buttons stay
        // unchanged.
        if (!((MainActivity) requireActivity()).connected) { log("❌ Нет подключения к устройству");return; }
        int selectedMode = selectedMode();

        // ── Диапазон: все архивы + журнал за выбранный период
        if (selectedMode == MODE_RANGE) {
            // Range mode reuses the single-archive formulas on the shared start and end dates:
            // index 0 gives the hourly count and index 3 the daily count, each applying to every
            // archive of that kind. The warning appears when either count exceeds its threshold,
            // for example 2401 hourly records, which is 100 days plus one hour.
            int countCh  = recordCount(0);   // часовой
            int countCat = recordCount(3);   // суточный
            // ── Порог для предупреждения: показывать если ch > 2400 или cat > 1460
            if (countCh > 2400 || countCat > 1460) {
                AlertBuilder builder = new AlertBuilder(requireContext());
                AlertParams params = builder.params;
                params.title = "Большой объём данных";
                params.message = "В выбранном периоде: " + countCh + " час. записей, " + countCat + " сут. записей (на каждый архив этого типа).\nОперация может занять продолжительное время. Продолжить?";
                params.positiveText = "Читать";
                // Only the positive button starts the read; the negative button has no listener,
                // so cancelling just closes the dialog.
                params.positiveListener = (d, which) -> readArchiveSet(null, null, null);
                params.negativeText = "Отмена";
                builder.create().show();
            } else {
                readArchiveSet(null, null, null);
            }
            return;
        }

        // ── All: начало для каждого архива отсчитывается от времени прибора
        if (selectedMode == MODE_ALL) {
            // deviceTime holds seconds, and 0 is taken to mean the device clock was never read, so
            // the read is refused instead of starting from the epoch.
            long deviceNow = ((MainActivity) requireActivity()).deviceTime;
            if (deviceNow == 0) { log("❌ Время прибора неизвестно. Переподключите прибор."); return; }
            // The calendar is in UTC, so the period alignment below and the time logged by
            // readArchiveSet use UTC fields, not the phone's time zone.
            Calendar deviceTime = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            deviceTime.setTimeInMillis(deviceNow * 1000L);
            // One start per archive index 0..8; the journal gets no start here. Each start steps
            // back by that index's recordCounts entry and is aligned to its period.
            Calendar[] singleStarts = new Calendar[9];
            for (int i = 0; i < 9; i++) {
                Calendar start = (Calendar) deviceTime.clone();
                if (i >= 6 && i <= 8) {
                    // Monthly: 144 months back, then day 1 at 00:00, so the start lies twelve
                    // years before the device's current month.
                    start.add(Calendar.MONTH, -recordCounts[i]);
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                } else if (i >= 3 && i <= 5) {
                    // Daily: 1461 days back, then 00:00. 1461 is four 365-day years plus one day.
                    start.add(Calendar.DATE, -recordCounts[i]);
                    start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                } else {
                    // Hourly: 2400 hours back, which is exactly 100 days, then down to the full
                    // hour; a device time of 14:25 gives 14:00 on the day 100 days earlier.
                    start.add(Calendar.HOUR_OF_DAY, -recordCounts[i]);
                    start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                }
                start.set(Calendar.MILLISECOND, 0);
                singleStarts[i] = start;
            }
            // The end is the device-time calendar itself, not a copy, and it keeps its minutes and
            // seconds.
            Calendar singleEnd = deviceTime;
            readArchiveSet(singleStarts, singleEnd, null);
            return;
        }

        // ── Автоматический режим: архивы за 1 месяц
        if (selectedMode == MODE_ARCHIVE_MONTH) {
            // Same device-time check as the all mode. Each archive gets a start about 35 days back
            // and an expected record count, which are passed on together to readArchiveSet.
            long dtMonth = ((MainActivity) requireActivity()).deviceTime;
            if (dtMonth == 0) { log("❌ Время прибора неизвестно. Переподключите прибор."); return; }
            Calendar deviceTime = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            deviceTime.setTimeInMillis(dtMonth * 1000L);
            Calendar[] monthStarts = new Calendar[9];
            int[] expectedMonth = new int[9];
            for (int i = 0; i < 9; i++) {
                Calendar start = (Calendar) deviceTime.clone();
                if (i >= 6 && i <= 8) {
                    // 35 дней → 2 месячные записи (текущий + предыдущий)
                    start.add(Calendar.DATE, -35);
                    // The start is day 1 of the month that contains the point 35 days back; with
                    // the device on day 10 and a 30-day previous month, that point is day 5 of the
                    // previous month, so the start is day 1 of that month.
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                    expectedMonth[i] = 2;
                } else if (i >= 3 && i <= 5) {
                    start.add(Calendar.DATE, -35);
                    start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                    expectedMonth[i] = 35;
                } else {
                    // 840 hours is 35 days times 24, so the hourly and daily archives cover the
                    // same span.
                    start.add(Calendar.HOUR_OF_DAY, -840);
                    start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                    expectedMonth[i] = 840;
                }
                start.set(Calendar.MILLISECOND, 0);
                monthStarts[i] = start;
            }
            // A non-null expected array marks this as an automatic mode with target counts;
            // readArchiveSet uses expected[0], 840 here, to pick the month heading.
            readArchiveSet(monthStarts, deviceTime, expectedMonth);
            return;
        }

        // ── Автоматический режим: архивы за 3 месяца
        if (selectedMode == MODE_ARCHIVE_3_MONTHS) {
            long dtThreeMonths = ((MainActivity) requireActivity()).deviceTime;
            if (dtThreeMonths == 0) { log("❌ Время прибора неизвестно. Переподключите прибор."); return; }
            Calendar deviceTime = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            deviceTime.setTimeInMillis(dtThreeMonths * 1000L);
            Calendar[] threeStarts = new Calendar[9];
            int[] exp3m = new int[9];
            for (int i = 0; i < 9; i++) {
                Calendar start = (Calendar) deviceTime.clone();
                if (i >= 6 && i <= 8) {
                    // 95 дней → 4 месячные записи (текущий + 3 предыдущих)
                    start.add(Calendar.DATE, -95);
                    // Same alignment as the month mode, but 95 days back; the monthly start is day
                    // 1 of the month containing that point.
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                    exp3m[i] = 4;
                } else if (i >= 3 && i <= 5) {
                    start.add(Calendar.DATE, -95);
                    start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                    exp3m[i] = 95;
                } else {
                    // 2280 hours is 95 days times 24. Because it is above 840, readArchiveSet logs
                    // the three-month heading for this array.
                    start.add(Calendar.HOUR_OF_DAY, -2280);
                    start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0);
                    exp3m[i] = 2280;
                }
                start.set(Calendar.MILLISECOND, 0);
                threeStarts[i] = start;
            }

            readArchiveSet(threeStarts, deviceTime, exp3m);
            return;
        }

        // ── Журнал Сервис
        if (isJournal(selectedMode)) {
            // The journal is read by index rather than by date, so no record count or date check
            // applies. State is reset exactly as for the other reads before the thread starts.
            MainActivity main = (MainActivity) requireActivity();
            int address = main.deviceAddress;
            linesByMode.clear(); dataLines.clear(); alarmLines.clear(); eventLines.clear();
            archiveButton.setEnabled(false);
            journalButton.setEnabled(false);
            // The generation is read before the thread starts, so the worker receives the value
            // current at launch.
            final int generation = readGeneration.get();
            logScroll.setVisibility(isLogVisible() ? View.VISIBLE : View.GONE);
            beginReading();
            setStatus("Чтение журнала...");
            log("━━━ Журнал Сервис (индекс 10) ━━━");
            log("Чтение " + 3000 + " записей по индексу...");
            // The debug_archive_log setting defaults to off and is read once here, so changing it
            // during a read has no effect on that read.
            final boolean journalDebug = requireContext()
                    .getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                    .getBoolean("debug_archive_log", false);
            new Thread(new ArchiveModeReader(
                            ArchiveFragment.this,
                            address, journalDebug, main, generation
                    )
            ).start();
            return;
        }

        // Single archive: the count comes from the current start and end dates, and zero or less
        // means the end is earlier than the start.
        final int count = recordCount(selectedMode);
        if (count <= 0) { log("❌ Конец периода раньше начала"); return; }
        // Monthly archives keep maxSafe at 0 and never show the warning. An hourly archive over
        // 2400 records or a daily one over 1460 asks for confirmation first.
        int maxSafe = 0;
        // ── Предупреждение о большом объёме только для часовых и суточных архивов
        if (selectedMode >= 0 && selectedMode <= 2)      maxSafe = 2400;
        else if (selectedMode >= 3 && selectedMode <= 5) maxSafe = 1460;
        if (maxSafe > 0 && count > maxSafe) {
            AlertBuilder builder = new AlertBuilder(requireContext());
            AlertParams params = builder.params;
            params.title = "Большой объём данных";
            params.message = "Записей к чтению: " + count + ".\nОперация может занять продолжительное время. Продолжить?";
            params.positiveText = "Читать";
            // The lambda captures the mode and count from when the dialog opened, so changing the
            // spinner while the dialog is showing does not change what is read.
            params.positiveListener = (d, which) -> {
                readArchives(selectedMode, count);
            };
            params.negativeText = "Отмена";
            builder.create().show();
        } else {
            readArchives(selectedMode, count);
        }

    }

    // ── Чтение одиночного архива за выбранный период
    public final void readArchives(int mode, int count) {
        // The mode must be an archive index 0..9, since it indexes recordTypes and recordLengths
        // directly.
        MainActivity main = (MainActivity) requireActivity();
        int type = recordTypes[mode];
        int recordLength = recordLengths[mode];
        int address = main.deviceAddress;
        // Results from any earlier read are dropped and the archive and journal buttons are
        // disabled before the worker starts, so exports cannot pick up partial data from a
        // previous run.
        linesByMode.clear(); dataLines.clear(); alarmLines.clear(); eventLines.clear();
        archiveButton.setEnabled(false);
        journalButton.setEnabled(false);
        final int generation = readGeneration.get();
        logScroll.setVisibility(isLogVisible() ? View.VISIBLE : View.GONE);
        log("━━━ " + archiveTitles[mode] + " ━━━");
        log("С " + formatTimestamp(startDate) + "  по " + formatTimestamp(endDate));
        log("Записей к чтению: " + count);
        beginReading();
        setStatus("Чтение архива...");
        final boolean debug = requireContext()
                .getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .getBoolean("debug_archive_log", false);
        // The record length, type, count, device address and debug flag are fixed before the
        // thread starts; the worker gets them by value together with the fragment and the
        // activity.
        new Thread(new ArchiveReader(this, count, address, type, debug, main, mode, recordLength, generation)).start();
    }

    // ── Чтение всех архивов: авто-режимы (starts != null) или выбранный диапазон
    public final void readArchiveSet(Calendar[] starts, Calendar deviceTime, int[] expected) {
        // Range mode passes null starts and uses the fragment's start and end dates; the automatic
        // modes pass their computed starts and the device-time calendar.
        boolean auto = starts != null;
        MainActivity main = (MainActivity) requireActivity();
        // Computed from the current device model and passed to the worker, the same check
        // populateModeSpinner uses to hide the channel 7-9 entries.
        boolean hide = Utils.lacksChannels7To9(main.deviceModel);
        int address = main.deviceAddress;
        linesByMode.clear(); dataLines.clear(); alarmLines.clear(); eventLines.clear();
        // Both range arrays are cleared along with the line buffers, so slots set by an earlier
        // set read cannot leak into this one.
        Arrays.fill(rangeStarts, null);
        Arrays.fill(rangeEnds, null);
        archiveButton.setEnabled(false);
        journalButton.setEnabled(false);
        final int generation = readGeneration.get();
        logScroll.setVisibility(isLogVisible() ? View.VISIBLE : View.GONE);
        beginReading();
        setStatus("Чтение всех архивов...");
        if (auto) {
            // Automatic modes with an expected array are labelled by expected[0]: 840 gives the
            // month heading and 2280 the three-month heading. A null array means the all mode.
            log("━━━ " + (expected != null
                    ? expected[0] <= 840 ? "Архивы за месяц" : "Архивы за 3 месяца"
                    : "Читать всё") + " ━━━");
            log("Время прибора: " + formatTimestamp(deviceTime));
        } else {
            log("━━━ Читать диапазон ━━━");
            log("Период: " + formatTimestamp(startDate) + " — " + formatTimestamp(endDate));
        }
        // In automatic modes the overall range runs from starts[6], the monthly start, up to
        // device time. In range mode both bounds are copies, so edits made by the worker do not
        // touch startDate or endDate.
        Calendar from = auto ? starts[6] : (Calendar) startDate.clone();
        Calendar to = auto ? deviceTime : (Calendar) endDate.clone();
        final boolean debug = requireContext()
                .getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .getBoolean("debug_archive_log", false);
        new Thread(new ArchiveSetReader(this, hide, auto, starts, expected, deviceTime,
                address, debug, main, from, to, generation)).start();
    }


    /**
     * Every launcher calls this before starting its thread; it records the start time, clears the
     * cancel flag, marks reading as active and turns the action button into a stop button.
     */
    public final void beginReading() {
        readStartMillis = System.currentTimeMillis();
        cancelled = false;
        reading = true;
        actionButton.setText("Остановить");
        // While reading, the action button only raises the cancel flag; the worker is expected to
        // notice it, and nothing here restores the start listener.
        actionButton.setOnClickListener(v -> cancelled = true);
        String t = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                .format(new Date(readStartMillis));
        log("▶ Начало чтения: " + t);
    }

    /**
     * Clears reading, then logs the elapsed whole seconds: 125 seconds shows as "2 мин 5 сек" and
     * 42 as "42 сек".
     */
    public final void finishReading() {
        reading = false;
        long elapsed = (System.currentTimeMillis() - readStartMillis) / 1000;
        String dur = elapsed >= 60
                ? (elapsed / 60) + " мин " + (elapsed % 60) + " сек"
                : elapsed + " сек";
        String t = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        log("■ Окончание чтения: " + t + " (заняло " + dur + ")");
        // The UI task is posted only while the fragment is attached, because requireActivity
        // throws otherwise; the log line above has its own attachment check.
        if (!isAdded()) return;
        requireActivity().runOnUiThread(new ReadingUiTask(this, 1));
    }


    /**
     * Updates the labels, status text and action button for the selected mode. Automatic and
     * journal modes show fixed texts and are always enabled, range mode needs an end not before
     * the start, and single archives need a positive record count.
     */
    public final void updateButtons() {
        int mode = selectedMode();
        if (mode == MODE_RANGE) {
            startText.setText(dateTimeFormat.format(startDate.getTime()));
            endText.setText(dateTimeFormat.format(endDate.getTime()));
            // Equal start and end count as valid here; only an end strictly before the start
            // disables reading.
            boolean before = endDate.before(startDate);
            statusText.setText(!before
                    ? "Все доступные архивы за период + Журнал Сервис"
                    : "\u26a0\ufe0f Конец периода раньше начала");
            actionButton.setEnabled(!before);
            return;
        }
        if (mode == MODE_ALL) {
            startText.setText("Авто");
            endText.setText("Авто");
            statusText.setText("Авто: час. 2400 / сут. 1461 / мес. 144 записей до времени прибора");
            actionButton.setEnabled(true);
            return;
        }
        if (mode == MODE_ARCHIVE_MONTH) {
            startText.setText("Авто");
            endText.setText("Авто");
            statusText.setText("35 суток до времени прибора: час. 840 / сут. 35 / мес. 2 записи");
            actionButton.setEnabled(true);
            return;
        }
        if (mode == MODE_ARCHIVE_3_MONTHS) {
            startText.setText("Авто");
            endText.setText("Авто");
            statusText.setText("95 суток до времени прибора: час. 2280 / сут. 95 / мес. 4 записи");
            actionButton.setEnabled(true);
            return;
        }
        if (isJournal(mode)) {
            startText.setText("—");
            endText.setText("—");
            statusText.setText("Журнал Сервис: 3000 записей по индексу");
            actionButton.setEnabled(true);
            return;

        }
        startText.setText(dateTimeFormat.format(startDate.getTime()));
        endText.setText(dateTimeFormat.format(endDate.getTime()));

        // Uses the same count as startRead, so a disabled button matches the case where startRead
        // would refuse with a log message.
        int count = recordCount(mode);
        if (count > 0) {
            statusText.setText("Записей к чтению: " + count);
            actionButton.setEnabled(true);
        } else {
            statusText.setText("\u26a0\ufe0f Конец периода раньше начала");
            actionButton.setEnabled(false);
        }
    }


    // ── Заполняет/перезаполняет Spinner режимов ────────────────────────────────
    // Вызывается в onViewCreated (keepSelection=false)
    // и в onResume (keepSelection=true); архивы кан. 7-9 скрываются для моделей без этих каналов.
    // При keepSelection=true запоминаем текущий тип архива/код режима, после заполнения восстанавливаем.
    public final void populateModeSpinner(boolean keepSelection) {
        // Entries for channels 7-9 depend on the device model at the moment of the call, which is
        // why onResume rebuilds the list.
        MainActivity main = (MainActivity) requireActivity();
        boolean hide = Utils.lacksChannels7To9(main.deviceModel);

        // ── Сохранить текущий выбор ДО перезаполнения modeCodes ─────────────────
        int savedType = -1;
        // On a first fill, or when no valid position is selected, the month mode is chosen.
        int savedCode = MODE_ARCHIVE_MONTH; // дефолт для первой загрузки
        if (keepSelection && modeCodes != null) {
            int sel = modeSpinner.getSelectedItemPosition();
            if (sel >= 0 && sel < modeCodes.length) {
                // Reads the code with the old modeCodes array before the new list replaces it,
                // because spinner positions shift when the channel 7-9 entries appear or
                // disappear.
                savedCode = modeCodes[sel];
                // Для одиночного архива запоминаем его тип
                if (savedCode != MODE_RANGE && savedCode != MODE_ALL
                        && savedCode != MODE_ARCHIVE_MONTH && savedCode != MODE_ARCHIVE_3_MONTHS) {
                    // A single archive is remembered by record type rather than by position.
                    // savedCode is also reset to the month mode, but with savedType set that value
                    // is not used below.
                    if (savedCode < 10) savedType = recordTypes[savedCode];
                    savedCode = MODE_ARCHIVE_MONTH;
                }
            }
        }

        // ── Заполняем list + codes ────────────────────────────────────────────

        ArrayList<String> items   = new ArrayList<>();
        ArrayList<Integer> codes  = new ArrayList<>();

        // ── Авто-режимы: за месяц / 3 месяца / диапазон / всё

        items.add("Архивы за месяц (CSV+ASD)");         codes.add(MODE_ARCHIVE_MONTH);
        items.add("Архивы за 3 месяца (CSV+ASD)");      codes.add(MODE_ARCHIVE_3_MONTHS);

        items.add("Читать диапазон (CSV+ASD)"); codes.add(MODE_RANGE);
        items.add("Читать всё (CSV+ASD)"); codes.add(MODE_ALL);

        // ── Одиночные архивы (CSV)
        archives:
        for (int i = 0; i < 10; i++) {
            // A labelled continue skips the outer loop's add for a hidden index. With hiding on,
            // indices 1, 4 and 7 are left out and eleven entries remain.
            if (hide) {
                for (int h = 0; h < hiddenTypes.length; h++) {
                    if (hiddenTypes[h] == i) continue archives;
                }
            }
            items.add(archiveTitles[i]+" (CSV)");
            codes.add(i);
        }
        // Copies the codes into the array that selectedMode and later refills use to map a spinner
        // position to a mode.
        modeCodes = new int[codes.size()];
        for (int i = 0; i < codes.size(); i++) modeCodes[i] = codes.get(i);

        ArrayAdapter<String> a = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, items.toArray(new String[0]));
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter resets the spinner to its first entry, the month mode; the code below
        // moves it only when a matching entry is found.
        modeSpinner.setAdapter(a);

        // ── Восстановить позицию ──────────────────────────────────────────────
        if (savedType >= 0) {
            // The archive is found again by record type. If the saved archive was a channel 7-9
            // one that is now hidden, there is no match and the spinner stays on the month mode.
            for (int i = 0; i < modeCodes.length; i++) {
                if (modeCodes[i] < 10 && recordTypes[modeCodes[i]] == savedType) {
                    modeSpinner.setSelection(i); return;
                }
            }
        } else {
            // Automatic modes are restored by their code, which is always present since those four
            // entries are added unconditionally.
            for (int i = 0; i < modeCodes.length; i++) {
                if (modeCodes[i] == savedCode) { modeSpinner.setSelection(i); return; }
            }
        }
    }
    /**
     * Falls back to archive index 0 when the mapping is missing or no valid position is selected,
     * so callers always get a usable mode.
     */
    public final int selectedMode() {
        int pos = modeSpinner.getSelectedItemPosition();
        if (modeCodes == null || pos < 0 || pos >= modeCodes.length) return 0;
        return modeCodes[pos];
    }

    // ── Запоминает выбранный URI и путь к папке в SharedPreferences ──
    public final void rememberPickerUri(android.net.Uri uri) {
        // A tree id such as "vol:Docs/Sub" gives "Docs/Sub". A document id such as
        // "vol:Docs/a.csv" gives its parent folder "Docs", and "vol:a.csv" the root "".
        // Exceptions from DocumentsContract are swallowed, and the fallback is the parent of
        // uri.getPath(), or the whole URI string when there is no path.
        String path = null;
        try {
            if (android.provider.DocumentsContract.isTreeUri(uri)) {
                // ── Tree URI: "том:путь" → путь
                String docId = android.provider.DocumentsContract.getTreeDocumentId(uri);
                if (docId != null && docId.contains(":"))
                    path = docId.substring(docId.indexOf(':') + 1);
            } else {
                String docId = android.provider.DocumentsContract.getDocumentId(uri);
                if (docId != null && docId.contains(":")) {
                    path = docId.substring(docId.indexOf(':') + 1);
                    int slash = path.lastIndexOf('/');
                    path = slash > 0 ? path.substring(0, slash) : "";
                }
            }
        } catch (Exception ignored) {
        }
        if (path == null) {
            path = uri.getPath();
            if (path == null) path = uri.toString();
            else {
                int slash = path.lastIndexOf('/');
                if (slash > 0) path = path.substring(0, slash);
            }
        }
        // Stores both the raw URI string and the derived path under separate keys, written
        // asynchronously by apply().
        requireContext()
                .getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .edit()
                .putString("last_picker_uri", uri.toString())
                .putString("last_picker_path", path)
                .apply();
    }

    // ═══════════════════════════════════════════════════════════════════════════
// CSV: writeCsv, csvHeader
// ═══════════════════════════════════════════════════════════════════════════

    public static String csvHeader(int mode) {
        // The mode must be an archive index 0..9, since it indexes recordTypes; any other value
        // throws ArrayIndexOutOfBoundsException. Types 0/3/6, 1/4/7 and 2/5/8 each share one
        // header text, and type 10 takes the last branch.
        int type = recordTypes[mode];
        String raw;
        if (type == 0 || type == 3 || type == 6) {
            // Каналы 1-6
            raw = "\u0414\u0430\u0442\u0430;V1, \u043c\u00b3;V2\u207a, \u043c\u00b3;V2\u207b, \u043c\u00b3;V3, \u043c\u00b3;V4, \u043c\u00b3;V5, \u043c\u00b3;V6, \u043c\u00b3;M1, \u0442;M2\u207a, \u0442;M2\u207b, \u0442;M3, \u0442;M4, \u0442;M5, \u0442;M6, \u0442;\u041a\u0430\u043d\u0430\u043b 1: \u0422\u043f\u0443\u0441\u0442.\u0442\u0440., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 2: \u0422\u043f\u0443\u0441\u0442.\u0442\u0440., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 3: \u0422\u043f\u0443\u0441\u0442.\u0442\u0440., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 4: \u0422\u043f\u0443\u0441\u0442.\u0442\u0440., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 5: \u0422\u043f\u0443\u0441\u0442.\u0442\u0440., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 6: \u0422\u043f\u0443\u0441\u0442.\u0442\u0440., \u0434 \u0447:\u043c:\u0441;t1, \u00b0C;t2, \u00b0C;t3, \u00b0C;t4, \u00b0C;t5, \u00b0C;t6, \u00b0C;t\u0445\u0432, \u00b0C;P1, \u041c\u041f\u0430;P2, \u041c\u041f\u0430;P3, \u041c\u041f\u0430;P4, \u041c\u041f\u0430;P5, \u041c\u041f\u0430;P6, \u041c\u041f\u0430;P\u0445\u0432, \u041c\u041f\u0430;P\u0430\u0442\u043c, \u041c\u041f\u0430;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04301...6: \u041f\u0443\u0441\u0442\u0430\u044f \u0442\u0440\u0443\u0431\u0430;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04301...6: \u0440\u0430\u0441\u0445\u043e\u0434 \u0432\u044b\u0448\u0435 \u0432\u043c;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04301...6: \u0420\u0430\u0441\u0445\u043e\u0434 \u043d\u0438\u0436\u0435 \u043d\u043c;Gm1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f;Gv1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0438\u0437\u043c\u0435\u0440\u0435\u043d\u0438\u044f;Gv1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f;\u041f\u04201...6 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442;\u041f\u04201...6 \u043f\u0440\u0435\u0432\u044b\u0448\u0435\u043d\u0438\u0435 \u0447\u0430\u0441\u0442\u043e\u0442\u044b;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04301...6: \u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435 \u043e \u0441\u0440\u043e\u043a\u0435 \u043f\u043e\u0432.;\u041a\u0430\u043d\u0430\u043b t1...6: \u043e\u0448\u0438\u0431\u043a\u0430 \u0410\u0426\u041f;\u041a\u0430\u043d\u0430\u043b t1...6: \u0440\u0430\u0437\u0440\u044b\u0432 \u043a\u043e\u043d\u0442\u0443\u0440\u0430 \u0442\u043e\u043a\u0430;\u041a\u0430\u043d\u0430\u043b t1...6: \u043a\u043e\u0440\u043e\u0442\u043a\u043e\u0435 \u0437\u0430\u043c\u044b\u043a\u0430\u043d\u0438\u0435;\u041a\u0430\u043d\u0430\u043b t1...6: \u0442\u0435\u043c\u043f\u0435\u0440\u0430\u0442\u0443\u0440\u0430 \u043d\u0438\u0436\u0435 \u043d\u043c;\u041a\u0430\u043d\u0430\u043b t1...6: \u0442\u0435\u043c\u043f\u0435\u0440\u0430\u0442\u0443\u0440\u0430 \u0432\u044b\u0448\u0435 \u0432\u043c;t1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0438\u0437\u043c\u0435\u0440\u0435\u043d\u0438\u044f;t1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f;\u041a\u0430\u043d\u0430\u043b t1...6: \u0442\u0435\u043c\u043f\u0435\u0440\u0430\u0442\u0443\u0440\u0430 \u043d\u0438\u0436\u0435 \u043d\u0443;\u041a\u0430\u043d\u0430\u043b t1...6: \u0442\u0435\u043c\u043f\u0435\u0440\u0430\u0442\u0443\u0440\u0430 \u0432\u044b\u0448\u0435 \u0432\u0443;\u041a\u0430\u043d\u0430\u043b t1...6: \u043f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435 \u043e \u0441\u0440\u043e\u043a\u0435 \u043f\u043e\u0432.;\u041a\u0430\u043d\u0430\u043b P1...6: \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u0438\u0436\u0435 \u043d\u043c;\u041a\u0430\u043d\u0430\u043b P1...6: \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u044b\u0448\u0435 \u0432\u043c;P1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0438\u0437\u043c\u0435\u0440\u0435\u043d\u0438\u044f;P1...6 \u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f;\u041a\u0430\u043d\u0430\u043b P1...6: \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u0438\u0436\u0435 \u043d\u0443;\u041a\u0430\u043d\u0430\u043b P1...6: \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u044b\u0448\u0435 \u0432\u0443;\u041a\u0430\u043d\u0430\u043b P1...6: \u043f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435 \u043e \u0441\u0440\u043e\u043a\u0435 \u043f\u043e\u0432.;h(\u03c1)1...6, h(\u03c1)\u0445\u0432: \u043e\u0441\u0442\u0430\u043d\u043e\u0432/\u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u0439;\u0421\u0431\u0440\u043e\u0441 \u043d\u0430\u043a\u043e\u043f. \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0439;\u041e\u0448\u0438\u0431. \u043d\u0430\u043a\u043e\u043f. \u0437\u043d\u0430\u0447.: \u0438\u0442\u043e\u0433\u043e\u0432\u044b\u0445, \u0430\u0440\u0445\u0438\u0432\u043d\u044b\u0445;\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0430\u043c \u043f\u0440\u0438 \u0440\u0435\u0441\u0442\u0430\u0440\u0442\u0435;\u0420\u0435\u0436\u0438\u043c: \u0421\u0435\u0440\u0432\u0438\u0441, \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430;\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u0432\u0440\u0435\u043c\u0435\u043d\u0438;\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u043f\u0438\u0442\u0430\u043d\u0438\u044f;\u041f\u0443\u0441\u0442\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c;\u041b\u0435\u0442\u043d\u0435\u0435 \u0432\u0440\u0435\u043c\u044f;\u041e\u0448\u0438\u0431\u043a\u0430 \u041a\u0421 \u0430\u0440\u0445\u0438\u0432. \u0437\u0430\u043f\u0438\u0441\u0438";
        } else if (type == 1 || type == 4 || type == 7) {
            // Каналы 7-9
            raw = "\u0414\u0430\u0442\u0430;V7, \u043c\u00b3;V8, \u043c\u00b3;V9, \u043c\u00b3;M7, \u0442;M8, \u0442;M9, \u0442;\u041a\u0430\u043d\u0430\u043b 7 \u043b\u043e\u0433: \u0422\u043d\u0430\u043b\u0438\u0447. \u0441\u0438\u0433\u043d., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 8 \u043b\u043e\u0433: \u0422\u043d\u0430\u043b\u0438\u0447. \u0441\u0438\u0433\u043d., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b 9 \u043b\u043e\u0433: \u0422\u043d\u0430\u043b\u0438\u0447. \u0441\u0438\u0433\u043d., \u0434 \u0447:\u043c:\u0441;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04307...9: \u0440\u0430\u0441\u0445\u043e\u0434 \u0432\u044b\u0448\u0435 \u0432\u043c;\u041b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0432\u0445\u043e\u04347...9: \u0435\u0441\u0442\u044c \u0441\u0438\u0433\u043d\u0430\u043b;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04307...9: \u0420\u0430\u0441\u0445\u043e\u0434 \u043d\u0438\u0436\u0435 \u043d\u043c;Gm7...9 \u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f;Gv7...9 \u043e\u0448\u0438\u0431\u043a\u0430 \u0438\u0437\u043c\u0435\u0440\u0435\u043d\u0438\u044f;Gv7...9 \u043e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f;\u041f\u04207...9 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442;\u041f\u04207...9 \u043f\u0440\u0435\u0432\u044b\u0448\u0435\u043d\u0438\u0435 \u0447\u0430\u0441\u0442\u043e\u0442\u044b;\u041a\u0430\u043d\u0430\u043b \u0440\u0430\u0441\u0445\u043e\u0434\u04307...9: \u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435 \u043e \u0441\u0440\u043e\u043a\u0435 \u043f\u043e\u0432.;\u0421\u0431\u0440\u043e\u0441 \u043d\u0430\u043a\u043e\u043f. \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0439;\u041e\u0448\u0438\u0431. \u043d\u0430\u043a\u043e\u043f. \u0437\u043d\u0430\u0447.: \u0438\u0442\u043e\u0433\u043e\u0432\u044b\u0445, \u0430\u0440\u0445\u0438\u0432\u043d\u044b\u0445;\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0430\u043c \u043f\u0440\u0438 \u0440\u0435\u0441\u0442\u0430\u0440\u0442\u0435;\u0420\u0435\u0436\u0438\u043c: \u0421\u0435\u0440\u0432\u0438\u0441, \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430;\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u0432\u0440\u0435\u043c\u0435\u043d\u0438;\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u043f\u0438\u0442\u0430\u043d\u0438\u044f;\u041f\u0443\u0441\u0442\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c;\u041b\u0435\u0442\u043d\u0435\u0435 \u0432\u0440\u0435\u043c\u044f;\u041e\u0448\u0438\u0431\u043a\u0430 \u041a\u0421 \u0430\u0440\u0445\u0438\u0432. \u0437\u0430\u043f\u0438\u0441\u0438";
        } else if (type == 2 || type == 5 || type == 8) {
            // Тепловые системы
            raw = "\u0414\u0430\u0442\u0430;\u0412\u0440\u0435\u043c\u044f \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u044f \u043f\u0438\u0442\u0430\u043d\u0438\u044f, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u0440\u0435\u0436\u0438\u043c\u0430 \u043d\u0435 \u0420\u0430\u0431\u043e\u0442\u0430, \u0434 \u0447:\u043c:\u0441;\u0418\u0437\u043c\u0435\u043d. \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u043f\u0440\u0438 \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u0430\u0445, \u0434 \u0447:\u043c:\u0441;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0422\u04211, \u0413\u0414\u0436;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0422\u04212, \u0413\u0414\u0436;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0422\u04213, \u0413\u0414\u0436;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0423\u0442\u0435\u0447, \u0413\u0414\u0436;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0421\u0443\u043c\u043c\u0430, \u0413\u0414\u0436;\u041c\u0430\u0441\u0441\u0430 \u0422\u04211, \u0442;\u041c\u0430\u0441\u0441\u0430 \u0422\u04212, \u0442;\u041c\u0430\u0441\u0441\u0430 \u0422\u04213, \u0442;\u041c\u0430\u0441\u0441\u0430 \u0423\u0442\u0435\u0447, \u0442;\u041c\u0430\u0441\u0441\u0430 \u0421\u0443\u043c\u043c\u0430, \u0442;\u0412\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442\u043d\u043e\u0439 \u0440\u0430\u0431\u043e\u0442\u044b \u0422\u04211, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442\u043d\u043e\u0439 \u0440\u0430\u0431\u043e\u0442\u044b \u0422\u04212, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442\u043d\u043e\u0439 \u0440\u0430\u0431\u043e\u0442\u044b \u0422\u04213, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442\u043d\u043e\u0439 \u0440\u0430\u0431\u043e\u0442\u044b \u0423\u0442\u0435\u0447, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442\u043d\u043e\u0439 \u0440\u0430\u0431\u043e\u0442\u044b \u0421\u0443\u043c\u043c\u0430, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u043e\u0448\u0438\u0431\u043e\u043a \u0434\u0430\u0442\u0447\u0438\u043a\u043e\u0432 \u0422\u04211, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u043e\u0448\u0438\u0431\u043e\u043a \u0434\u0430\u0442\u0447\u0438\u043a\u043e\u0432 \u0422\u04212, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u043e\u0448\u0438\u0431\u043e\u043a \u0434\u0430\u0442\u0447\u0438\u043a\u043e\u0432 \u0422\u04213, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u043e\u0448\u0438\u0431\u043e\u043a \u0423\u0442\u0435\u0447, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u043e\u0448\u0438\u0431\u043e\u043a \u0421\u0443\u043c\u043c\u0430, \u0434 \u0447:\u043c:\u0441;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0422\u04211 \u0437\u0430 \u0432\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442. \u0440\u0430\u0431\u043e\u0442\u044b, \u0413\u0414\u0436;\u041c\u0430\u0441\u0441\u0430 \u0422\u04211 \u0437\u0430 \u0432\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442. \u0440\u0430\u0431\u043e\u0442\u044b, \u0442;\u0412\u0440\u0435\u043c\u044f \u041d\u04211 \u0422\u04211, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04212 \u0422\u04211, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04213 \u0422\u04211, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04214 \u0422\u04211, \u0434 \u0447:\u043c:\u0441;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0422\u04212 \u0437\u0430 \u0432\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442. \u0440\u0430\u0431\u043e\u0442\u044b, \u0413\u0414\u0436;\u041c\u0430\u0441\u0441\u0430 \u0422\u04212 \u0437\u0430 \u0432\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442. \u0440\u0430\u0431\u043e\u0442\u044b, \u0442;\u0412\u0440\u0435\u043c\u044f \u041d\u04211 \u0422\u04212, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04212 \u0422\u04212, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04213 \u0422\u04212, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04214 \u0422\u04212, \u0434 \u0447:\u043c:\u0441;\u0422\u0435\u043f\u043b. \u044d\u043d\u0435\u0440\u0433\u0438\u044f \u0422\u04213 \u0437\u0430 \u0432\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442. \u0440\u0430\u0431\u043e\u0442\u044b, \u0413\u0414\u0436;\u041c\u0430\u0441\u0441\u0430 \u0422\u04213 \u0437\u0430 \u0432\u0440\u0435\u043c\u044f \u0448\u0442\u0430\u0442. \u0440\u0430\u0431\u043e\u0442\u044b, \u0442;\u0412\u0440\u0435\u043c\u044f \u041d\u04211 \u0422\u04213, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04212 \u0422\u04213, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04213 \u0422\u04213, \u0434 \u0447:\u043c:\u0441;\u0412\u0440\u0435\u043c\u044f \u041d\u04214 \u0422\u04213, \u0434 \u0447:\u043c:\u0441;\u041e\u0448\u0438\u0431\u043a\u0430 \u0422\u04211..3,\u0423\u0442\u0435\u0447,\u0421\u0443\u043c\u043c\u0430;\u0422\u04211 \u041d\u04211..4;\u0422\u04212 \u041d\u04211..4;\u0422\u04213 \u041d\u04211..4;\u0422\u04211..3,\u0423\u0442\u0435\u0447 \u0438\u0441\u043f. \u0437\u0438\u043c\u043d\u0438\u0439 \u0441\u0435\u0437\u043e\u043d;\u0422\u04211..3,\u0423\u0442\u0435\u0447 \u0438\u0441\u043f. \u043b\u0435\u0442\u043d\u0438\u0439 \u0441\u0435\u0437\u043e\u043d;\u0421\u0431\u0440\u043e\u0441 \u043d\u0430\u043a\u043e\u043f. \u0437\u043d\u0430\u0447.;\u041e\u0448\u0438\u0431. \u043d\u0430\u043a\u043e\u043f. \u0437\u043d\u0430\u0447.: \u0438\u0442\u043e\u0433\u043e\u0432\u044b\u0445, \u0430\u0440\u0445\u0438\u0432\u043d\u044b\u0445;\u041e\u0448\u0438\u0431. \u043f\u0430\u0440\u0430\u043c. \u043f\u0440\u0438 \u0440\u0435\u0441\u0442\u0430\u0440\u0442\u0435;\u0420\u0435\u0436\u0438\u043c: \u0421\u0435\u0440\u0432\u0438\u0441, \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430;\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u0432\u0440\u0435\u043c\u0435\u043d\u0438;\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u043f\u0438\u0442\u0430\u043d\u0438\u044f;\u041f\u0443\u0441\u0442\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c;\u041b\u0435\u0442\u043d\u0435\u0435 \u0432\u0440\u0435\u043c\u044f;\u041e\u0448\u0438\u0431\u043a\u0430 \u041a\u0421 \u0430\u0440\u0445\u0438\u0432. \u0437\u0430\u043f\u0438\u0441\u0438";
        } else {
            // Журнал Сервис
            raw = "\u0412\u0440\u0435\u043c\u044f \u0437\u0430\u043f\u0438\u0441\u0438;\u0418\u043d\u0434\u0435\u043a\u0441 \u0437\u0430\u043f\u0438\u0441\u0438;\u0418\u043d\u0434\u0435\u043a\u0441 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u0430;\u041d\u043e\u0432\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u0430;\u041f\u0440\u0435\u0436\u043d\u0435\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u0430";
        }
        // ── Экранируем каждое поле: =" ... " — Excel сохранит как текст
        String[] cols = raw.split(";", -1);
        // Each header field is written as =" followed by the field and a closing quote, joined by
        // ';'; a raw "A;B" becomes ="A";="B". Splitting with limit -1 keeps empty fields at the
        // end, so the column count is preserved.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) sb.append(';');
            sb.append("=\"").append(cols[i]).append("\"");
        }
        return sb.toString();
    }
    /**
     * Returns null on success, a fixed message when the archive has no lines, or the exception
     * message when writing fails. Data lines are written exactly as stored, each ending with "\n"
     * after the header.
     */
    public final String writeCsv(android.net.Uri docUri, int archiveIdx) {
        java.util.List<String> lines = linesByMode.get(archiveIdx);
        if (lines == null) return "нет данных";
        // Resources close in reverse order, so the writer closes first and flushes its buffered
        // text into the stream before the stream closes.
        try (java.io.OutputStream fos = requireContext().getContentResolver().openOutputStream(docUri);
             java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(fos, java.nio.charset.StandardCharsets.UTF_8)) {
            // UTF-8 BOM
            fos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            // The BOM goes straight to the byte stream before anything is written to the writer,
            // so it is the first three bytes of the file.
            osw.write(csvHeader(archiveIdx)); osw.write("\n");
            for (String line : lines) { osw.write(line); osw.write("\n"); }
        } catch (java.io.IOException e) {
            return e.getMessage();
        }
        return null;
    }
    /**
     * Uses the calendar's own fields, so a UTC calendar prints UTC time; the month is zero-based
     * in Calendar, hence +1.
     */
    public static String formatTimestamp(Calendar c) {
        return String.format(Locale.getDefault(), "%02d.%02d.%04d %02d:%02d:%02d",
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }
    // ── Создаёт файл: на Android 10+ (API 29) через MediaStore,
    // на API < 29 — в каталоге приложения на внешнем хранилище.
    public static android.net.Uri createBinaryUri(android.content.Context ctx,
                                                   String fileName, int pathType) {
        // pathType 1 selects the Documents folder and any other value selects Downloads.
        String dirType = (pathType == 1)
                ? Environment.DIRECTORY_DOCUMENTS
                : Environment.DIRECTORY_DOWNLOADS;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, dirType);
            // Documents entries are inserted into the general Files collection and Downloads
            // entries into the Downloads collection. The insert can return null, which the method
            // passes on to the caller.
            android.net.Uri collection = (pathType == 1)
                    ? android.provider.MediaStore.Files.getContentUri("external")
                    : android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            return ctx.getContentResolver().insert(collection, values);
        } else {
            // Before API 29 the URI points to a file in the app-specific external folder;
            // Uri.fromFile does not create the file, and a missing external folder gives null.
            java.io.File dir = ctx.getExternalFilesDir(dirType);
            if (dir == null) return null;
            dir.mkdirs();
            return android.net.Uri.fromFile(new java.io.File(dir, fileName));
        }
    }

    public static android.net.Uri createCsvUri(android.content.Context ctx,
                                                String fileName, int pathType) {
        // Same logic as createBinaryUri, except that the MIME type is text/csv.
        String dirType = (pathType == 1)
                ? android.os.Environment.DIRECTORY_DOCUMENTS
                : android.os.Environment.DIRECTORY_DOWNLOADS;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "text/csv");
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, dirType);
            android.net.Uri collection = (pathType == 1)
                    ? android.provider.MediaStore.Files.getContentUri("external")
                    : android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            return ctx.getContentResolver().insert(collection, values);
        } else {
            java.io.File dir = ctx.getExternalFilesDir(dirType);
            if (dir == null) return null;
            dir.mkdirs();
            return android.net.Uri.fromFile(new java.io.File(dir, fileName));
        }
    }

    /**
     * Scans only file URIs and only below API 29, where the create helpers return file URIs; from
     * API 29 they insert through MediaStore, so this returns at once.
     */
    public static void scanFile(android.content.Context ctx, android.net.Uri uri) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) return;
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null)
                android.media.MediaScannerConnection.scanFile(
                        ctx, new String[]{path}, null, null);
        }
    }

}
