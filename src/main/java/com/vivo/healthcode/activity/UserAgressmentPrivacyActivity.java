/*
 * Hosts one of three screens in settings_main_content: the main about page, the privacy terms or
 * the user agreement. The key_fragment_type extra picks the screen; a missing or empty value means
 * main_about. Each new fragment is added under its type as tag and pushed on the back stack, so
 * showFragment can find it again later. Back handling depends on both the starting type and the
 * current one. A stack opened on main_about unwinds one fragment at a time, while a stack opened
 * elsewhere closes at once.
 */
package com.vivo.healthcode.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vivo.healthcode.R;
import com.vivo.healthcode.fragment.MainAboutFragment;
import com.vivo.healthcode.fragment.PrivacyTermsFragment;
import com.vivo.healthcode.fragment.UserAgreementFragment;
import com.vivo.healthcode.stats.EventData;
import com.vivo.healthcode.stats.ReportUtils;
import com.vivo.healthcode.util.AppHelper;
import com.vivo.healthcode.Utils.LogUtils;

public class UserAgressmentPrivacyActivity extends FragmentActivity {
    private static final String TAG = "UserAgressmentPrivacyActivity";
    /**
     * Type of the fragment last shown; onBackPressed reads it together with isMainAbout.
     */
    private String fragmentType;
    /**
     * Set once in onCreate: true only when the activity started on main_about.
     */
    private boolean isMainAbout = false;
    private Fragment currentFragment = null;
    public String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_user_agressment_privacy);
        String typeExtra = getIntent().getStringExtra("key_fragment_type");
        this.fragmentType = typeExtra;
        // isEmpty is true for both null and "", so a caller that sends no type still gets
        // main_about.
        if (TextUtils.isEmpty(typeExtra)) {
            this.fragmentType = "main_about";
        }
        if (TextUtils.equals(this.fragmentType, "main_about")) {
            this.isMainAbout = true;
        }
        String sourceExtra = getIntent().getStringExtra("key_source");
        this.source = sourceExtra;
        showFragment(this.fragmentType, sourceExtra);
        AppHelper.init(this);
        // Orientation 1 locks the screen to portrait.
        setRequestedOrientation(1);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_FFFFFF));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_FFFFFF));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: started on privacy_terms, isMainAbout is false, so back finishes at once.
        // Started on main_about and then opened user_agreement, back resets the type and lets
        // super pop that fragment's transaction, which shows the about page again.
        if (!this.isMainAbout || TextUtils.equals(this.fragmentType, "main_about")) {
            super.finish();
            return;
        }
        this.fragmentType = "main_about";
        super.onBackPressed();
    }

    /**
     * Reuses a fragment already registered under the tag fragmentType. Only when none exists is a
     * new one created and added to settings_main_content under that tag.
     */
    public final void showFragment(String fragmentType, String source) {
        // fragmentType must not be null, since hashCode is called on it once no fragment has that
        // tag.
        this.fragmentType = fragmentType;
        this.source = source;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        this.currentFragment = supportFragmentManager.findFragmentByTag(fragmentType);
        LogUtils.i(TAG, "show fragment with tag=" + fragmentType + ", source=" + source + ", whether is null: " + (this.currentFragment == null));
        Fragment fragment = this.currentFragment;
        if (fragment == null) {
            // c keeps 65535 when the type matches none of the three names. Then no branch adds
            // anything, an empty transaction is committed and currentFragment stays null.
            char c = 65535;
            int hashCode = fragmentType.hashCode();
            // Each hash match is confirmed with equals, so a different string sharing a hash still
            // falls to the 65535 case.
            if (hashCode != -1752090986) {
                if (hashCode != 790470023) {
                    if (hashCode == 1972963856 && fragmentType.equals("privacy_terms")) {
                        c = 1;
                    }
                } else if (fragmentType.equals("main_about")) {
                    c = 0;
                }
            } else if (fragmentType.equals("user_agreement")) {
                c = 2;
            }
            if (c != 0) {
                if (c == 1) {
                    Fragment privacyTermsFragment = new PrivacyTermsFragment();
                    this.currentFragment = privacyTermsFragment;
                    beginTransaction.add(R.id.settings_main_content, privacyTermsFragment, fragmentType);
                    beginTransaction.addToBackStack(null);
                } else if (c == 2) {
                    Fragment userAgreementFragment = new UserAgreementFragment();
                    this.currentFragment = userAgreementFragment;
                    beginTransaction.add(R.id.settings_main_content, userAgreementFragment, fragmentType);
                    beginTransaction.addToBackStack(null);
                }
            } else {
                // The exposure event is reported only when a new about fragment is created, not
                // when an existing one is shown again.
                ReportUtils.traceEventCommit("A673|10004", new EventData.Builder().addParam("exposure", "1").build());
                Fragment mainAboutFragment = new MainAboutFragment();
                this.currentFragment = mainAboutFragment;
                beginTransaction.add(R.id.settings_main_content, mainAboutFragment, fragmentType);
                beginTransaction.addToBackStack(null);
            }
        } else {
            // A fragment found by its tag is shown without a new back stack entry, so back pops
            // only the transactions that added fragments.
            beginTransaction.show(fragment);
        }
        beginTransaction.commit();
    }
}
