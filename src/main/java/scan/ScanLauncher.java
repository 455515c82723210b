package scan;

import android.content.Context;

/**
 * A scan button's app: whether it is installed, and opening its scanner. ResponsiveViewUtils.getSharedHelper
 * gives one per type (1 WeChat, 2 Alipay).
 */
public interface ScanLauncher {
    boolean isAvailable(Context context);

    void launch(Context context);
}
