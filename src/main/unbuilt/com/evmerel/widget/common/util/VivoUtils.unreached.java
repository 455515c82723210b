// A member of com/evmerel/widget/common/util/VivoUtils moved out of the build, unchanged: nothing calls it,
// and it needs freeze.FreezeExemptList, which the tree lacks. This file is outside every source root; the
// README names it.
import freeze.FreezeExemptList;

public class VivoUtils {
    /**
     * An unset product version counts as supported. Otherwise support holds only when the version
     * is not in FreezeExemptList.
     */
    public static boolean isSupportActiveUnFreeze() {
        String value = getSystemProperty("ro.vivo.product.version", "");
        return TextUtils.isEmpty(value) || !FreezeExemptList.exemptList.contains(value);
    }
}
