package listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.LogUtils;

/**
 * Click actions of a screen: 0 finishes the activity (the toolbar's back button), 1 opens the
 * health code status page (the About screen's link) in the browser.
 */
public class ActivityClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int action;

    public ActivityClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            activity.finish();
        } else if (action == 1) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.healthy_code_status_url))));
            } catch (Exception e) {
                LogUtils.e("ActivityClickListener", "open status link error", e);
            }
        }
    }
}
