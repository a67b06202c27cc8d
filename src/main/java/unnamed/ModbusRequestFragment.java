package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

/**
 * Screen for composing Modbus requests. The spinner position indexes both FUNCTION_CODE_NAMES and
 * FUNCTION_CODES, so the two arrays must stay the same length and order.
 */
public class ModbusRequestFragment extends ModbusBaseFragment {

    // ── Коды функций ───────────────────────────────────────────────────────

    public static final String[] FUNCTION_CODE_NAMES = {
        "FC01  Coils (R)", "FC02  Discrete In. (R)",
        "FC03  Holding Regs (R)", "FC04  Input Regs (R)",
        "FC05  Write Coil", "FC06  Write Register", "FC16  Write Multiple"
    };

    /**
     * The first four entries are the read functions, and updateButtonState relies on positions
     * below 4 meaning read. 0x10 is FC16.
     */
    public static final int[] FUNCTION_CODES = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x10};

    // ── Типы данных (спиннер) ──────────────────────────────────────────────

    public static final String[] DATA_TYPE_NAMES = {
        "HEX", "UINT8", "INT8", "UINT16", "INT16", "UINT32", "INT32", "FLOAT32"
    };

    // ── Поля View ──────────────────────────────────────────────────────────

    public EditText startAddressInput, valueCountInput, countInput, valueInput, unitIdInput;
    public Spinner functionCodeSpinner, dataTypeSpinner;
    public CheckBox autoRepeatCheckBox;
    public Button readButton, writeButton, sendButton, clearLogButton;
    public TextView logView;
    public ScrollView logScrollView;
    public View writeOptionsRow, progressView;

    // ── Разбор адреса ──────────────────────────────────────────────────────

    /**
     * Разбирает строку адреса Modbus.
     *
     * Форматы:
     *   0x...         — не поддерживается, возвращается null
     *   0NNNNN        — 6-значный десятичный с ведущим нулём (000001–065536): coils,
     *                    вычитается 1
     *   400001–465536 — holding регистры, вычитается 400001
     *   300001–365536 — input регистры, вычитается 300001
     *   100001–165536 — discrete входы, вычитается 100001
     *
     * @return int[]{absoluteAddress, fcIndex} — fcIndex: 0=coil, 1=discrete, 2=hold, 3=input
     *         или null при неверном формате
     */
    public static int[] parseAddress(String addrStr) {
        if (addrStr.startsWith("0x") || addrStr.startsWith("0X")) {
            return null; // hex не поддерживается
        }
        // A six-character string with a leading zero is a coil reference, e.g. "000001" gives {0,
        // 0} and "065536" gives {65535, 0}. A short form such as "1" skips this branch and returns
        // null below.
        if (addrStr.length() == 6 && addrStr.charAt(0) == '0') {
            try {
                int value = Integer.parseInt(addrStr);
                if (value < 1 || value > 65536) return null;
                return new int[]{value - 1, 0}; // 6-значный = coil
            } catch (NumberFormatException e) {
                return null;
            }
        }

        // Examples: "400001" gives {0, 2}, "465536" gives {65535, 2}, and "300010" gives {9, 3}.
        // The fcIndex values match the read positions in FUNCTION_CODES. Numbers outside the three
        // ranges, and negative numbers, return null.
        try {
            int v = Integer.parseInt(addrStr);
            if (v >= 400_001 && v <= 465_536) {
                return new int[]{v - 400_001, 2}; // holding
            } else if (v >= 300_001 && v <= 365_536) {
                return new int[]{v - 300_001, 3}; // input
            } else if (v >= 100_001 && v <= 165_536) {
                return new int[]{v - 100_001, 1}; // discrete
            }
        } catch (NumberFormatException ignored) {}
        return null;
    }

    // ── Функция формирования кадра ────────────────────────────────────────

    public static byte[] buildFrame(int unit, int fc, int addr,
            String valueStr, int dataType) {
        // fc is the raw function code, not a spinner position. Unsupported codes return null after
        // logging. A malformed number in valueStr throws NumberFormatException, which is not
        // caught here.
        switch (fc) {
            case 5: { // WriteSingleCoil (FC05)
                // Any other text, such as "0" or "off", writes OFF. ON is sent as FF00 and OFF as
                // 0000.
                boolean on = valueStr.equalsIgnoreCase("1")
                    || valueStr.equalsIgnoreCase("on")
                    || valueStr.equalsIgnoreCase("true");
                // Frame: unit, function, address high and low byte, value high and low byte, then
                // passed to appendCrc. Only the low 16 bits of addr reach the frame.
                return ModbusProtocol.appendCrc(new byte[]{
                    (byte) unit, 0x05,
                    (byte) (addr >> 8), (byte) (addr & 0xFF),
                    on ? (byte) 0xFF : (byte) 0x00, (byte) 0x00
                });
            }
            case 6: { // WriteSingleRegister (FC06)
                // parseInt accepts a "0x" prefix. The value is cut to 16 bits, e.g. 70000 sends
                // 0x1170 and -1 sends 0xFFFF.
                int val = parseInt(valueStr);
                return ModbusProtocol.appendCrc(new byte[]{
                    (byte) unit, 0x06,
                    (byte) (addr >> 8), (byte) (addr & 0xFF),
                    (byte) ((val & 0xFFFF) >> 8), (byte) (val & 0xFF)
                });
            }
            case 0x10: { // WriteMultipleRegisters (FC16)
                int[] values;
                switch (dataType) {
                    case 0: { // HEX: 4 символа = 1 регистр
                        // Whitespace is removed first, so "0001 0002" becomes two registers,
                        // 0x0001 and 0x0002.
                        String hex = valueStr.replaceAll("\\s+", "");
                        if (hex.isEmpty()) {
                            Logger.error("Пустое значение");
                            return null;
                        }
                        if (hex.length() % 4 != 0) {
                            Logger.error("HEX: длина должна быть кратна 4 (2 байта/регистр)");
                            return null;
                        }
                        values = new int[hex.length() / 4];
                        for (int i = 0; i < values.length; i++) {
                            // A non-hex character here throws NumberFormatException.
                            values[i] = Integer.parseInt(
                                hex.substring(i * 4, i * 4 + 4), 16);
                        }
                        break;
                    }
                    case 1: { // UINT8: значение & 0xFF → 1 регистр
                        // Uses parseInt, so "0x" input is accepted. 300 is sent as 44.
                        values = new int[]{parseInt(valueStr) & 0xFF};
                        break;
                    }
                    case 2: { // INT8: (byte) значение & 0xFF → 1 регистр
                        // The byte cast applies before the mask, so -1 is sent as 0xFF. Input is
                        // decimal only.
                        values = new int[]{(byte) Integer.parseInt(valueStr) & 0xFF};
                        break;
                    }
                    case 3: { // UINT16: значение & 0xFFFF → 1 регистр
                        // 65536 wraps to 0.
                        values = new int[]{parseInt(valueStr) & 0xFFFF};
                        break;
                    }
                    case 4: { // INT16: (short) значение & 0xFFFF → 1 регистр
                        // -1 is sent as 0xFFFF. Input is decimal only.
                        values = new int[]{(short) Integer.parseInt(valueStr) & 0xFFFF};
                        break;
                    }
                    case 5: { // UINT32: 2 регистра BE
                        // The high word goes first. 65536 gives {0x0001, 0x0000}. Bits above 32
                        // are dropped without error.
                        long val32 = Long.parseLong(valueStr);
                        values = new int[]{(int) ((val32 >> 16) & 0xFFFF), (int) (val32 & 0xFFFF)};
                        break;
                    }
                    case 6: { // INT32: 2 регистра BE (через long для корректной работы signed→unsigned)
                        // For example, -2 gives {0xFFFF, 0xFFFE}.
                        long val32 = Integer.parseInt(valueStr);
                        values = new int[]{(int) ((val32 >> 16) & 0xFFFF), (int) (val32 & 0xFFFF)};
                        break;
                    }
                    case 7: { // FLOAT32: 2 регистра BE
                        // 1.0 has bits 0x3F800000 and is sent as {0x3F80, 0x0000}.
                        int bits32 = Float.floatToIntBits(Float.parseFloat(valueStr));
                        values = new int[]{(bits32 >> 16) & 0xFFFF, bits32 & 0xFFFF};
                        break;
                    }
                    default:
                        Logger.error("Неверный тип данных");
                        return null;
                }
                return ModbusProtocol.buildWriteMultiple(unit, addr, values);
            }
            default:
                // FC01–FC04 land here because this method only builds write frames.
                Logger.error("Выберите функцию записи (FC05/FC06/FC16)");
                return null;
        }
    }

    /**
     * Возвращает читаемое обозначение FC для форматирования вывода.
     */
    public static String functionCodeLabel(int fc) {
        // Codes below 0x0A get the "FC0" prefix, so code 5 is shown with "FC0" and code 16 with
        // "FC".
        return Utils.prefixed(fc, fc < 0x0A ? "FC0" : "FC");
    }

    /**
     * Форматирует ответ чтения в человекочитаемую строку с выбранным типом данных.
     * @param startAddr адрес первого элемента (для отображения метки)
     * @param dataType  индекс типа (0=HEX, 1=UINT8, 2=INT8, 3=UINT16, 4=INT16, 5=UINT32, 6=INT32, 7=FLOAT32)
     * @param regs      данные регистров (big-endian по 16 бит)
     */
    public static String formatRegisters(int startAddr, int dataType, int[] regs) {
        if (regs.length == 0) return "(нет данных)";
        StringBuilder sb = new StringBuilder();
        switch (dataType) {
            case 0: // HEX: 04x hex на регистр
                for (int i = 0; i < regs.length; i++) {
                    if (i > 0) sb.append("  ");
                    // The register values are expected in 0..0xFFFF.
                    sb.append(String.format("[%d]=%04X", startAddr + i, regs[i]));
                }
                break;
            case 1: // UINT8: младший байт каждого регистра
                for (int i = 0; i < regs.length; i++) {
                    if (i > 0) sb.append("  ");
                    sb.append(String.format("[%d]=%d", startAddr + i, regs[i] & 0xFF));
                }
                break;
            case 2: // INT8: знаковый младший байт каждого регистра
                for (int i = 0; i < regs.length; i++) {
                    if (i > 0) sb.append("  ");
                    sb.append(String.format("[%d]=%d", startAddr + i, (byte) regs[i]));
                }
                break;
            case 3: // UINT16: целые числа
                for (int i = 0; i < regs.length; i++) {
                    if (i > 0) sb.append("  ");
                    sb.append(String.format("[%d]=%d", startAddr + i, regs[i]));
                }
                break;
            case 4: // INT16: знаковые целые
                for (int i = 0; i < regs.length; i++) {
                    if (i > 0) sb.append("  ");
                    sb.append(String.format("[%d]=%d", startAddr + i, (short) regs[i]));
                }
                break;
            case 5: // UINT32: 2 регистра → unsigned 32-bit
                // The 32-bit types use register pairs, so an odd trailing register is not shown.
                // For example, 3 registers give one value from [0] and [1].
                for (int i = 0; i + 1 < regs.length; i += 2) {
                    if (i > 0) sb.append("  ");
                    // {0x0001, 0x0000} gives 65536.
                    long val = ((long) regs[i] << 16) | (regs[i + 1] & 0xFFFF);
                    sb.append(String.format("[%d..%d]=%d", startAddr + i, startAddr + i + 1, val));
                }
                break;
            case 6: // INT32: 2 регистра → signed 32-bit
                for (int i = 0; i + 1 < regs.length; i += 2) {
                    if (i > 0) sb.append("  ");
                    // {0xFFFF, 0xFFFE} gives -2.
                    int val = (regs[i] << 16) | (regs[i + 1] & 0xFFFF);
                    sb.append(String.format("[%d..%d]=%d", startAddr + i, startAddr + i + 1, val));
                }
                break;
            case 7: // FLOAT32: 2 регистра → IEEE 754 float
                for (int i = 0; i + 1 < regs.length; i += 2) {
                    if (i > 0) sb.append("  ");
                    int bits32 = (regs[i] << 16) | regs[i + 1];
                    float val = Float.intBitsToFloat(bits32);
                    // String.format without a Locale uses the default locale, so %g may print a
                    // comma as the decimal separator.
                    sb.append(String.format("[%d..%d]=%g", startAddr + i, startAddr + i + 1, val));
                }
                break;
            default:
                // на случай неизвестного индекса — показываем HEX
                for (int i = 0; i < regs.length; i++) {
                    if (i > 0) sb.append("  ");
                    sb.append(String.format("[%d]=%04X", startAddr + i, regs[i]));
                }
                break;
        }
        // Если выбранный формат ничего не вывел (например, один регистр для 32-битного типа) — показываем HEX
        if (sb.length() == 0) {
            for (int i = 0; i < regs.length; i++) {
                if (i > 0) sb.append("  ");
                sb.append(String.format("[%d]=%04X", startAddr + i, regs[i]));
            }
        }
        return sb.toString();
    }

    /** parseInt, возвращающий 0 при ошибке (без исключения). */
    public static int parseIntOrZero(String s) {
        // A null s still throws, because only NumberFormatException is caught.
        try { return parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    /** Поддерживает "0x..." hex и десятичный формат. */
    public static int parseInt(String s) {
        if (s.startsWith("0x") || s.startsWith("0X")) {
            // "0x1A" gives 26. "-0x1A" is not recognised here and throws.
            return Integer.parseInt(s.substring(2), 16);
        }
        return Integer.parseInt(s);
    }

    // ── Логирование ────────────────────────────────────────────────────────

    public final void logLine(final String line) {
        // requireActivity() throws once the fragment is detached, so logging after detach is
        // dropped.
        if (!isAdded()) return;
        // The timestamp is taken on the calling thread, and the append runs on the UI thread.
        final String ts = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        requireActivity().runOnUiThread(new LogRunnable(this, ts, line, 5));
    }

    // ── Вспомогательный метод: читаем количество сейчас ──────────────────

    public final int readCount() {
        try {
            return Integer.parseInt(countInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric input falls back to a count of 1.
            return 1;
        }
    }

    // ── UI-обновление при смене FC ─────────────────────────────────────────

    public final void updateButtonState(int position) {
        boolean readMode = position < 4; // FC01–FC04 = чтение
        writeOptionsRow.setVisibility(readMode ? View.GONE : View.VISIBLE);
        readButton.setEnabled(readMode);
        writeButton.setEnabled(!readMode);
    }

    // ── Жизненный цикл фрагмента ───────────────────────────────────────────

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_modbus_request, container, false);
    }

    @Override
    public final void onViewCreated(View rootView) {
        // Привязка View
        countInput = rootView.findViewById(R.id.countInput);
        startAddressInput = rootView.findViewById(R.id.startAddressInput);
        valueCountInput = rootView.findViewById(R.id.valueCountInput);
        functionCodeSpinner = rootView.findViewById(R.id.functionCodeSpinner);
        dataTypeSpinner = rootView.findViewById(R.id.dataTypeSpinner);
        writeOptionsRow = rootView.findViewById(R.id.writeOptionsRow);
        valueInput = rootView.findViewById(R.id.valueInput);
        readButton = rootView.findViewById(R.id.readButton);
        writeButton = rootView.findViewById(R.id.writeButton);
        unitIdInput = rootView.findViewById(R.id.unitIdInput);
        autoRepeatCheckBox = rootView.findViewById(R.id.autoRepeatCheckBox);
        sendButton = rootView.findViewById(R.id.sendButton);
        progressView = rootView.findViewById(R.id.progressOverlay);
        logScrollView = rootView.findViewById(R.id.logScrollView);
        logView = rootView.findViewById(R.id.logView);
        clearLogButton = rootView.findViewById(R.id.clearLogButton);

        // Спиннер функции
        ArrayAdapter<String> fcAdapter = new ArrayAdapter<>(
            requireContext(),
            android.R.layout.simple_spinner_item,
            FUNCTION_CODE_NAMES
        );
        fcAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        functionCodeSpinner.setAdapter(fcAdapter);
        // Position 2 is FC03.
        functionCodeSpinner.setSelection(2); // FC03 по умолчанию

        // Спиннер типа данных
        ArrayAdapter<String> dtAdapter = new ArrayAdapter<>(
            requireContext(),
            android.R.layout.simple_spinner_item,
            DATA_TYPE_NAMES
        );
        dtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataTypeSpinner.setAdapter(dtAdapter);
        // Position 3 is UINT16.
        dataTypeSpinner.setSelection(3); // UINT16 по умолчанию

        // Начальное значение из MainActivity
        countInput.setText(String.valueOf(((MainActivity) requireActivity()).defaultCount));

        // Слушатели
        functionCodeSpinner.setOnItemSelectedListener(new ModbusSpinnerListener(this, 0));
        dataTypeSpinner.setOnItemSelectedListener(new ModbusSpinnerListener(this, 1));

        readButton.setOnClickListener(new ModbusButtonListener(this, 0));

        writeButton.setOnClickListener(new ModbusButtonListener(this, 1));

        sendButton.setOnClickListener(new ModbusButtonListener(this, 2));

        clearLogButton.setOnClickListener(new ModbusButtonListener(this, 3));

        // Applies the read/write layout for the default FC03 before the user touches the spinner.
        updateButtonState(functionCodeSpinner.getSelectedItemPosition());
    }

    @Override
    public final void onStart() {
        called = true;
        // The progress overlay is shown again on every start.
        progressView.setVisibility(View.VISIBLE);
    }
}
