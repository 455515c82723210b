package scan;

import android.content.Context;
import android.content.Intent;

import com.vivo.healthcode.Utils.CommonUtils;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.constant.Constant;

/**
 * Opens WeChat's scanner through its scan shortcut, the same intent the floating window's WeChat tab
 * sends. Launch failures are logged.
 */
public class WechatScanLauncher implements ScanLauncher {
    @Override
    public boolean isAvailable(Context context) {
        return CommonUtils.isAppInstalled(context, "com.tencent.mm");
    }

    @Override
    public void launch(Context context) {
        try {
            Intent intent = new Intent(Constant.ACTION_WECHAT_SCAN);
            intent.setPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("WechatScanLauncher", "open scan error!", e);
        }
    }
}
