package com.vivo.healthcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.healthcode.R;

/**
 * A transparent, title-less window that only tries to open an external view intent when it is
 * created.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // There is no dimming behind the window, so whatever is underneath stays fully visible.
        windowParams.dimAmount = 0.0f;
        // Draw system bar backgrounds; touches outside the window pass through
        windowParams.flags |= 0x80000020;
        int colorTransparent = getResources().getColor(R.color.transparent);
        window.setNavigationBarColor(colorTransparent);
        window.setStatusBarColor(colorTransparent);
        // Immersive sticky layout with the navigation bar hidden
        getWindow().getDecorView().setSystemUiVisibility(4866);
        // Starting the intent fails when no installed app handles the scheme. Any Throwable is
        // swallowed. Either way this invisible activity then goes, so it holds no touches.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startapp?appId=10000007&chInfo=YOUR_CHANNEL_ID"));
            startActivity(intent);
        } catch (Throwable th) {
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
