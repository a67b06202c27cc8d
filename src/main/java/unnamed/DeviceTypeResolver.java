/*
 * Reduces a reported device type to a kind (1 to 4, or 0 for unknown) and answers whether it is
 * the LITE model or supported at all; type 7, for example, gives kind 0.
 */
package unnamed;

/** Device types 1-2 are the LITE model, 3-4 the PRO model; any other is unknown (kind 0). */
public final class DeviceTypeResolver {

    public static int resolve(int type) {
        // Values outside 1 to 4, negative ones included, collapse to 0.
        return type >= 1 && type <= 4 ? type : 0;
    }

    public static boolean isLite(int type) {
        int kind = resolve(type);
        return kind == 1 || kind == 2;
    }

    public static boolean isSupported(int type) {
        return resolve(type) != 0;
    }
}
