package tools.soft.safegallerylock.gallery.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.EditText;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.PrefsStore;

/**
 * Shown when the PIN is forgotten. Asks the security question that PasswordRecoveryActivity saved
 * under "recovery_que". The answer saved under "recovery_ans" opens LoginActivity with
 * From_Forget_activity, where a new PIN is created; any other answer only shows a toast.
 */
public class ForgetPasswordActivity extends PasswordLockActivity implements View.OnClickListener {
    private PrefsStore prefs;
    private EditText answerField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        prefs = PrefsStore.getInstance(this);
        ((TextView) findViewById(R.id.tvQuestion)).setText(prefs.getString("recovery_que", ""));
        answerField = (EditText) findViewById(R.id.etAnswer);
        findViewById(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a saved answer nothing matches.
        if (answerField.getText().toString().equals(prefs.getString(PrefsStore.keyRecoveryAnswer, null))) {
            finish();
            ignorePauseLock = true;
            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
            intent.putExtra("From_Forget_activity", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.forget_wrong_answer), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back leads to the PIN screen, not to a screen the lock dialog was covering.
     */
    @Override
    public void onBackPressed() {
        finish();
        ignorePauseLock = true;
        Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The user has no PIN here, so lockRequired is cleared before super.onResume() and the lock
     * dialog never shows on this screen.
     */
    @Override
    public void onResume() {
        lockRequired = false;
        super.onResume();
    }
}
