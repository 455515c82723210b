/*
 * Shows the user agreement screen. onCreateView inflates the layout, appends a formatted fixed
 * update date to the heading text, asks the shared agreement loader for document 2 and renders the
 * returned HTML into the message view. It also wires the back icon to the host activity. The
 * fragment assumes its host is the agreement/privacy activity, since it casts getActivity() to
 * that type.
 */
package com.vivo.healthcode.fragment;

import android.icu.util.Calendar;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vivo.healthcode.R;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.manager.AgreementAssetLoader;
import com.vivo.healthcode.util.DateUtils;

/**
 * UserAgreement
 */
public final class UserAgreementFragment extends Fragment implements View.OnClickListener {
  private UserAgressmentPrivacyActivity activity = null;
  private AgreementAssetLoader termsManager = null;
  private TextView updateTimeText;
  private ImageView backButton;
  TextView messageText;
  private androidx.appcompat.app.AlertDialog dialog = null;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    View fragmentView =
        layoutInflater.inflate(R.layout.fragment_user_agreement, viewGroup, false);
    // The cast throws ClassCastException if the fragment is attached to any other activity type,
    // and onClick relies on this field having been set here.
    activity = (UserAgressmentPrivacyActivity) getActivity();
    termsManager = AgreementAssetLoader.getInstance();
    updateTimeText = fragmentView.findViewById(R.id.terms_updateTime);
    // The calendar starts at the current moment and only year, month and day are overwritten
    // below, so the time-of-day fields keep their current values.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, 2021);
    calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
    calendar.set(Calendar.DAY_OF_MONTH, 30);
    String textValue = DateUtils.formatDate(calendar.getTime());
    // append keeps the label text already in the layout, so the date follows it after a colon.
    updateTimeText.append(": " + textValue);
    messageText = fragmentView.findViewById(R.id.terms_message);
    backButton = fragmentView.findViewById(R.id.terms_back);
    // The callback writes into messageText, so that view lookup must stay above this call.
    termsManager.loadAgreement(
        2, (agreementContent -> {
          messageText.setText(Html.fromHtml(agreementContent));
        }));
    backButton.setOnClickListener(this);
    return fragmentView;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.terms_back) {
      activity.onBackPressed();
    }
  }
}
