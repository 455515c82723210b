package android.os;

/**
 * Stand-in for the vendor ROM's build class (not on a stock phone): the ROM version comes from the
 * system property the vendor ROM sets, 0 where there is none.
 */
public class FtBuild {
    public static float getRomVersion() {
        try {
            return Float.parseFloat(SystemProperties.get("ro.vivo.rom.version", "0").replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
