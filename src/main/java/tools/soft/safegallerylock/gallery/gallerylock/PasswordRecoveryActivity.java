/*
 * Collects a recovery email, a security question and its answer, and saves them in PrefsStore.
 * When launched with a "coming_from" extra, it first fills the fields with the saved values. A
 * list of the device's account emails fills the email field when a row is tapped. On creation it
 * shows a blocking progress dialog while a Facebook interstitial loads. It also preloads an AdMob
 * interstitial, which is shown after a successful save and reloaded whenever one is closed.
 * lockRequired and ignorePauseLock come from PasswordLockActivity.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ListView;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;

public class PasswordRecoveryActivity extends PasswordLockActivity implements View.OnClickListener, InterstitialAdListener {
    private boolean resumeReset = false;
    /**
     * True only when the launch intent has the "coming_from" extra. It decides whether fields are
     * pre-filled and whether Back works.
     */
    private boolean fromSettings;
    /**
     * Replaced by the security_question resource array in setupQuestionSpinner. The Done handler
     * indexes it by spinner position.
     */
    private String[] securityQuestions = new String[9];
    private EditText answerField;
    private Spinner questionSpinner;
    private ArrayList<String> mailIds;
    private Typeface museoTypeface;
    private InterstitialAd adInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private ListView mailListView;
    private PrefsStore prefs;
    private ProgressDialog loadingDialog;
    EditText emailField;


    /**
     * Builds the AdMob interstitial with the unit id from resources. It must run before
     * requestInterstitialAd, which does nothing while adInterstitial is null.
     */
    private void setupInterstitial(Context context) {
        adInterstitial = new InterstitialAd(context);
        adInterstitial.setAdUnitId(context.getResources().getString(
                R.string.Admob_Interestrial));
        adInterstitial.setAdListener(new AdListener() {
                              @Override
                              public void onAdLoaded() {
                                  super.onAdLoaded();
                              }

                              @Override
                              public void onAdFailedToLoad(int i) {
                                  super.onAdFailedToLoad(i);
                              }

                              @Override
                              public void onAdOpened() {
                                  super.onAdOpened();
                              }

                              // Requests another ad through requestInterstitialAd before delegating to
                              // super.
                              @Override
                              public void onAdClosed() {
                                  // Reloading on close means a later showInterstitial call finds a
                                  // fresh ad, since a shown ad cannot be shown again.
                                  requestInterstitialAd();
                                  super.onAdClosed();
                              }

                              @Override
                              public void onAdLeftApplication() {
                                  super.onAdLeftApplication();
                              }

                              @Override
                              public void onAdClicked() {
                                  super.onAdClicked();
                              }

                              @Override
                              public void onAdImpression() {
                                  super.onAdImpression();
                              }
                          });
    }

    private void requestInterstitialAd() {
        if (adInterstitial != null) {
            adInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the interstitial only when adInterstitial.isLoaded() returns true. Otherwise nothing is
     * shown.
     */
    private void showInterstitial() {
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }
    /**
     * The dialog cannot be dismissed by the user. Only the Facebook listener callbacks onAdLoaded,
     * onError and onInterstitialDismissed dismiss it.
     */
    private void createLoadingDialog() {
        // The dialog is created here but shown only by loadFacebookInterstitial.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Ad Loading...");
        loadingDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * loadingDialog must already exist, which is why createLoadingDialog runs first in onCreate.
     */
    private void loadFacebookInterstitial() {
        // The dialog goes up before the request, so the screen is blocked until a listener
        // callback dismisses it.
        loadingDialog.show();
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
        // This activity is the listener, so its onAdLoaded, onError and onInterstitialDismissed
        // handle the result.
        fbInterstitial.setAdListener(this);
        fbInterstitial.loadAd();
    }
    private void findViews() {
        emailField = (EditText) findViewById(R.id.email_edittext);
        mailListView = (ListView) findViewById(R.id.mailids_listview);
        answerField = (EditText) findViewById(R.id.etAnswer);
        questionSpinner = (Spinner) findViewById(R.id.spSecurityQuestion);
    }

    private void initData() {
        prefs = PrefsStore.getInstance(this);
        this.setTitle(getString(R.string.recovery_email));
        // Only a launch with the extra pre-fills the fields, from the keys "recovery_mail" and
        // PrefsStore.keyRecoveryAnswer and the saved question.
        if (getIntent().hasExtra("coming_from")) {
            fromSettings = true;
            emailField.setText(prefs.getString(
                    "recovery_mail", ""));
            answerField.setText(prefs.getString(
                    PrefsStore.keyRecoveryAnswer, ""));
            setupQuestionSpinnerWithSaved();
        } else {
            fromSettings = false;
        }
        museoTypeface = Typeface.createFromAsset(this.getAssets(), "MUSEOSANSCYRL.OTF");
        // The account emails are fetched once. The adapter keeps this same list.
        mailIds = MediaUtils.getAccountEmails(this);
        mailListView.setAdapter(new EmailListAdapter(mailIds));
    }

    private void setupDoneButton() {
        findViewById(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // The dialog is dismissed before the ad is shown, so it does not stay behind the
        // interstitial.
        loadingDialog.dismiss();
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError error) {
        loadingDialog.dismiss();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        loadingDialog.dismiss();
    }

    /**
     * Shows one account email per row. Tapping a row copies that email into emailField.
     */
    class EmailListAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<String> mailItems;

        public EmailListAdapter(ArrayList<String> items) {
            mailItems = items;
        }

        @Override
        public int getCount() {
            return mailItems.size();
        }

        @Override
        public Object getItem(int index) {
            return mailItems.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Every row reports id 0, so callers must use the position rather than the id.
            return 0;
        }

        @Override
        public View getView(int index, View view, android.view.ViewGroup group) {
            // The click listener is attached only when a row is inflated. Recycled rows keep it,
            // and their tag is updated below.
            if (view == null) {
                view = LayoutInflater.from(PasswordRecoveryActivity.this)
                        .inflate(R.layout.row_drawer, null);
                view.setOnClickListener(this);
            }
            // The tag is reset on every bind, so a recycled row reports its current position when
            // clicked rather than the one it was created for.
            view.setTag(index);

            ((TextView) view).setText(mailItems.get(index));

            return view;
        }

        @Override
        public void onClick(View v) {
            // Looks up the email by the row's tag set in getView.
            emailField.setText(mailItems.get((Integer) v.getTag()));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:

                String answer = answerField.getText().toString();
                // The question text comes from the array at the spinner's position. It is saved
                // separately from the spinner item text under "recovery_que_sec".
                String question = securityQuestions[questionSpinner
                        .getSelectedItemPosition()];

                // Checks run in order: empty email, then an answer of length zero, then an invalid
                // email or a whitespace-only answer. For example, an answer of "   " passes the
                // second check (length 3) but has a trimmed length of 0, so it gets the answer
                // toast rather than the invalid-email one.
                if (TextUtils.isEmpty(emailField.getText())) {
                    Toast.makeText(this, getString(R.string.email_is_empty), Toast.LENGTH_SHORT).show();
                } else if (answerField.getText().toString().length() <= 0) {
                    Toast.makeText(this, getString(R.string.sequrity_ans_is_empty), Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches() || answer.trim().length() == 0) {
                    if (answer == null || answer.trim().length() == 0) {
                        Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.toastPleaseEnterSecurityQuestionAnswer), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The answer and question are each stored under two keys: the typed answer
                    // under keyRecoveryAnswer and "recovery_ans_sec", and the question under
                    // "recovery_que" and "recovery_que_sec".
                    prefs.putString("recovery_mail", emailField.getText()
                            .toString());
                    prefs.putString(PrefsStore.keyRecoveryAnswer, answerField.getText()
                            .toString());
                    prefs.putString("recovery_que",
                            questionSpinner.getSelectedItem().toString());
                    prefs.putString("recovery_ans_sec", answer);
                    prefs.putString("recovery_que_sec", question);
                    PasswordRecoveryActivity.this.finish();
                    // Shows the AdMob ad only if one has loaded. Otherwise the screen just closes.
                    showInterstitial();
                    // Set after finishing so the pause that follows is not treated as a reason to
                    // lock.
                    ignorePauseLock = true;
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_activity);
        // The order matters. The dialog is needed by loadFacebookInterstitial, and the views must be
        // looked up before initData and setupQuestionSpinner use them.
        createLoadingDialog();
        loadFacebookInterstitial();
        setupInterstitial(this);
        requestInterstitialAd();
        ignorePauseLock = true;
        findViews();
        initData();
        setupDoneButton();
        setupQuestionSpinner();
    }

    public void setupQuestionSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.security_question))) {
        };
        securityQuestions = getResources().getStringArray(R.array.security_question);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The custom adapter with the row_spn layouts is the one attached to the spinner.
        ArrayAdapter<String> custom = new ArrayAdapter<String>(this,R.layout.row_spn, securityQuestions);
        custom.setDropDownViewResource(R.layout.row_spn_dropdown);
        questionSpinner.setAdapter(custom);
    }

    /**
     * Same adapter setup as setupQuestionSpinner, then selects the question saved under "recovery_que"
     * if it is still in the array.
     */
    public void setupQuestionSpinnerWithSaved() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.security_question))) {
        };
        securityQuestions = getResources().getStringArray(R.array.security_question);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> custom = new ArrayAdapter<String>(this,R.layout.row_spn, securityQuestions);
        custom.setDropDownViewResource(R.layout.row_spn_dropdown);
        questionSpinner.setAdapter(custom);
        // The saved question is selected only if its text still matches an entry in the current
        // array. Otherwise the spinner keeps its default position.
        for (String qan : securityQuestions) {
            if (qan.equals(prefs.getString("recovery_que", ""))) {
                questionSpinner.setSelection(custom.getPosition(prefs.getString("recovery_que", "")));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back only works when the screen was opened from settings. In any other launch the press
        // does nothing, so the user must complete the form.
        if (fromSettings) {
            super.onBackPressed();
            ignorePauseLock = true;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the parent already sees lockRequired cleared when
        // resumeReset is set.
        if (resumeReset) {
            resumeReset = false;
            lockRequired = false;
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks that a lock is required when the user leaves by pressing Home or switching apps.
        lockRequired = true;
    }

}
