/*
 * Two small string helpers: one puts a number after its prefix, the other checks a model name.
 */
package unnamed;

public final class Utils {

    public static String prefixed(int number, String prefix) {
        return prefix + number;
    }

    /** The LITE model has no channels 7-9. */
    public static boolean lacksChannels7To9(String model) {
        return model != null && model.endsWith("ЛАЙТ");
    }
}
