/*
 * Static helpers that build Modbus RTU request frames, append and verify the CRC, and turn answers
 * into hex text, register values, exception text, a device type and a mode name. Request builders
 * end with appendCrc. The answer checks recompute the same crc16 over all but the last two bytes,
 * so both sides share one CRC routine.
 */
package unnamed;

/** Modbus RTU frames: CRC-16/Modbus (low byte first), requests, answers and their checks. */
public final class ModbusProtocol {

    /**
     * Covers only the first length bytes, so a received frame can be checked without its own CRC.
     * It starts at 0xFFFF and shifts right, folding in 0xA001 whenever the bit shifted out is 1.
     */
    private static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    public static byte[] appendCrc(byte[] frame) {
        byte[] out = java.util.Arrays.copyOf(frame, frame.length + 2);
        int crc = crc16(frame, frame.length);
        out[frame.length] = (byte) crc;
        out[frame.length + 1] = (byte) (crc >> 8);
        return out;
    }

    /** "01 03 00 0A", or "" for null. */
    public static String toHex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] buildReadRequest(int unit, int fc, int addr, int count) {
        // Address and count go high byte first and are cut to 16 bits: unit 1, FC03, address 10
        // and count 2 give 01 03 00 0A 00 02, followed by the CRC.
        return appendCrc(new byte[]{(byte) unit, (byte) fc, (byte) (addr >> 8), (byte) addr,
                (byte) (count >> 8), (byte) count});
    }

    /** FC16: the values, one register each, from addr on. */
    public static byte[] buildWriteMultiple(int unit, int addr, int[] values) {
        // Seven header bytes (unit, 0x10, address, register count, byte count) plus two per value:
        // one value makes 9 bytes before the CRC and 11 after.
        byte[] frame = new byte[7 + values.length * 2];
        frame[0] = (byte) unit;
        frame[1] = 0x10;
        frame[2] = (byte) (addr >> 8);
        frame[3] = (byte) addr;
        frame[4] = (byte) (values.length >> 8);
        frame[5] = (byte) values.length;
        frame[6] = (byte) (values.length * 2);
        for (int i = 0; i < values.length; i++) {
            frame[7 + i * 2] = (byte) (values[i] >> 8);
            frame[8 + i * 2] = (byte) values[i];
        }
        return appendCrc(frame);
    }

    /** A whole answer with a right CRC that is not an exception. */
    public static boolean isValidResponse(byte[] r) {
        // Five bytes is the shortest answer: unit, function, one more byte and the two CRC bytes.
        // A set high bit in the function byte marks an exception.
        if (r == null || r.length < 5 || (r[1] & 0x80) != 0) return false;
        int crc = crc16(r, r.length - 2);
        return (r[r.length - 2] & 0xFF) == (crc & 0xFF) && (r[r.length - 1] & 0xFF) == (crc >> 8);
    }

    /** The text of an exception answer, or null when the answer is not one. */
    public static String getExceptionMessage(byte[] r) {
        if (r == null || r.length < 3 || (r[1] & 0x80) == 0) return null;
        int code = r[2] & 0xFF;
        String text;
        switch (code) {
            case 1: text = "недопустимая функция"; break;
            case 2: text = "недопустимый адрес данных"; break;
            case 3: text = "недопустимое значение данных"; break;
            case 4: text = "сбой устройства"; break;
            case 5: text = "запрос принят, выполняется"; break;
            case 6: text = "устройство занято"; break;
            default: text = "неизвестная ошибка";
        }
        // The function code is shown without its exception bit: 0x83 with code 2 reads as FC03,
        // code 2.
        return String.format("Ошибка Modbus FC%02d, код %d: %s", r[1] & 0x7F, code, text);
    }

    /** The data of a read answer as 16-bit registers, high byte first; null for a short answer. */
    public static int[] parseRegisters(byte[] r) {
        if (r == null || r.length < 5) return null;
        int count = r[2] & 0xFF;
        // An odd byte count leaves its last byte out, since count / 2 rounds down.
        if (r.length < 3 + count + 2) return null;
        int[] regs = new int[count / 2];
        for (int i = 0; i < regs.length; i++) {
            regs[i] = ((r[3 + i * 2] & 0xFF) << 8) | (r[4 + i * 2] & 0xFF);
        }
        return regs;
    }

    /** The device type is the last number in the identification text; 0 when there is none. */
    public static int parseDeviceType(String id) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(id);
        int type = 0;
        while (m.find()) {
            try {
                // Each number found replaces the one before, so the last one wins. A run too long
                // for an int sets 0, but a later number still replaces it; "HEAT-METER FW 2.07
                // TYPE 1" gives 1.
                type = Integer.parseInt(m.group());
            } catch (NumberFormatException e) {
                type = 0;
            }
        }
        return type;
    }

    /** Register 642: 0 Работа, 1 Сервис, 2 Настройка. An answer that is not valid reads as Работа. */
    public static String parseOperatingMode(byte[] r) {
        int[] regs = isValidResponse(r) ? parseRegisters(r) : null;
        if (regs == null || regs.length == 0) return "Работа";
        switch (regs[0]) {
            case 0: return "Работа";
            case 1: return "Сервис";
            case 2: return "Настройка";
            default: return "Неизвестный (" + regs[0] + ")";
        }
    }
}
