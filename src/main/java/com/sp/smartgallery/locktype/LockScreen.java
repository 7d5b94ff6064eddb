/*
 * Activity that blocks access until the user unlocks, then reports the outcome to its caller
 * through setResult. onCreate reads preferences, starts fingerprint matching (Spass SDK first,
 * FingerprintManager as the alternative) and shows the pattern, passcode or password dialog. Those
 * dialogs and the fingerprint listeners all end in the shared unlockCallback, which sets the
 * result and finishes. The static part builds the lock initialization dialog, which offers a
 * six-digit code sent by email or a registered question and answer. cancelFingerprint, run from
 * onDestroy, stops any matching still pending.
 */
package com.sp.smartgallery.locktype;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.sp.smartgallery.free.R;

import java.security.SecureRandom;
import java.util.regex.Pattern;

public class LockScreen extends Activity {
    /**
     * Non-null only while the FingerprintManager request started by startFingerprint is active;
     * cancelling it ends that request.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Package-visible so the identify listener and restart runnable can reach it; it is null
     * before startFingerprint, when Spass is absent, and after cancelFingerprint, so users check
     * it before calling it.
     */
    SpassFingerprint spassFingerprint;
    /**
     * Created with the activity, so it posts to the thread that built the activity; fingerprint
     * and email callbacks use it to get back to that thread.
     */
    Handler handler = new Handler();
    /**
     * Read from EXTRA_UNLOCK_WORK_TYPE and set to -1 when the extra is absent;
     * LockScreenUnlockCallback handles 0 and 1 differently and sets no result for any other value.
     */
    int unlockWorkType;

    /**
     * Reports fingerprint support without starting any matching, checking Spass first and then
     * FingerprintManager, in the same order as startFingerprint. spassFeatureEnabled also becomes
     * true when only FingerprintManager hardware is found, while spassUsable stays false in that
     * case.
     */
    public static class FingerprintProbe {
        public boolean spassUsable;
        public boolean spassFeatureEnabled;
        public boolean fingerprintRegistered;

        public FingerprintProbe(Context context) {
            // Spass is tried only below Android P; from P onward only FingerprintManager is
            // checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Spass s = new Spass();
                try {
                    s.initialize(context);
                    spassFeatureEnabled = s.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
                    if (spassFeatureEnabled) {
                        spassUsable = true;
                        SpassFingerprint fp = new SpassFingerprint(context);
                        fingerprintRegistered = fp.hasRegisteredFinger();
                    }
                } catch (SsdkUnsupportedException ignored) {
                } catch (UnsupportedOperationException ignored) {
                } catch (SecurityException ignored) {
                }
            }
            // FingerprintManager exists from Android M; detected hardware counts as enabled, and
            // enrolled fingerprints count as registered.
            if (!spassFeatureEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if(manager != null && manager.isHardwareDetected()) {
                    spassFeatureEnabled = true;
                    fingerprintRegistered = manager.hasEnrolledFingerprints();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        unlockWorkType = intent.getIntExtra("EXTRA_UNLOCK_WORK_TYPE", -1);

        // Blur-behind is applied only for work type 0, and only on Gingerbread MR1 or older.
        if (unlockWorkType == 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            }
        }

        // A window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(this);

        if (sp.getBoolean(this.getString(R.string.pref_key_full_screen_mode), false)) {
          this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        String def = getString(R.string.array_item_value_lock_type_password);
        String lockType = sp.getString(getString(R.string.pref_key_lock_type), def);
        // Fingerprint use is on when the preference was never set.
        boolean useFinger = sp.getBoolean(getString(R.string.pref_key_use_fingerprint), true);
        boolean fingerAvailable = false;

        // Matching starts before a dialog is chosen, so the dialog can show the fingerprint icon
        // when a registered finger was found.
        if (useFinger) {
            fingerAvailable = startFingerprint();
        }

        // A pattern lock type without a saved pattern falls back to the password dialog, and an
        // unknown lock type also ends in the password dialog.
        if (lockType.equals(getString(R.string.array_item_value_lock_type_pattern))) {
            String ptn = sp.getString(getString(R.string.pref_key_pattern), null);
            if (ptn == null) {
                PasswordDialog.showPasswordDialog(this, handler, unlockCallback, fingerAvailable);
            } else {
                PatternUnlockDialog.show(this, handler, unlockCallback, fingerAvailable);
            }
        } else if (lockType.equals(getString(R.string.array_item_value_lock_type_passcode))) {
            PasscodeDialog.showPasscodeDialog(this, handler, unlockCallback, fingerAvailable);
        } else {
            PasswordDialog.showPasswordDialog(this, handler, unlockCallback, fingerAvailable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot close the lock screen; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any Spass identification or FingerprintManager request this activity started.
        cancelFingerprint();
    }

    /**
     * Starts fingerprint matching and returns whether a registered finger exists on the path used.
     * Spass is tried first, and if it reports the fingerprint feature its answer is final, even
     * when no finger is registered. Otherwise, from Android M, FingerprintManager authenticates
     * with no crypto object, a new CancellationSignal and a FingerprintAuthCallback.
     */
    public boolean startFingerprint() {
        Spass s = new Spass();
        boolean fingerprintAvailable = false;
        boolean spassFeatureEnabled = false;
        try {
            s.initialize(this);
            spassFeatureEnabled = s.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            if (spassFeatureEnabled) {
                spassFingerprint = new SpassFingerprint(this);
                fingerprintAvailable = spassFingerprint.hasRegisteredFinger();
                if (fingerprintAvailable) {
                    SpassFingerprint.IdentifyListener listener = new FingerprintIdentifyListener(this);
                    spassFingerprint.startIdentify(listener);
                }
            }
        } catch (SsdkUnsupportedException ex) {
            // not samsung
        } catch (UnsupportedOperationException ex) {
            // not supported
        } catch (SpassInvalidStateException ex) {
        } catch (IllegalStateException ex) {
            KeyguardManager keyguardManager =
                    (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.isKeyguardSecure();
        } catch (SecurityException ex) {
        }
        // Also reached when Spass threw before its feature check, because spassFeatureEnabled is
        // still false then.
        if (!spassFeatureEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager != null && manager.isHardwareDetected()) {
                fingerprintAvailable = manager.hasEnrolledFingerprints();
                if (fingerprintAvailable) {
                    cancellationSignal = new CancellationSignal();
                    manager.authenticate(null, cancellationSignal, 0, new FingerprintAuthCallback(this), null);
                }
            }
        }
        return fingerprintAvailable;
    }

    /**
     * Each handle is set to null after cancelling, so a second call does nothing; exceptions from
     * cancelling are swallowed so that onDestroy always completes.
     */
    private void cancelFingerprint() {
        if (spassFingerprint != null) {
            try {
                spassFingerprint.cancelIdentify();
            } catch (Exception ex) {
            }
            spassFingerprint = null;
        }
        if (cancellationSignal != null) {
            try {
                cancellationSignal.cancel();
            } catch (NullPointerException ex) {
            }
            cancellationSignal = null;
        }
    }

    /**
     * One instance is shared by every dialog and fingerprint listener; it sets the activity result
     * and finishes.
     */
    UnlockCallback unlockCallback = new LockScreenUnlockCallback(this);

    /**
     * onUnlocked reports success. onFallback(true) asks for the password dialog instead, and
     * onFallback(false) ends without unlocking.
     */
    public static abstract class UnlockCallback {
        public abstract void onUnlocked();
        public abstract void onFallback(boolean showPassword);
    }

    // LOCK Initialization
    public static boolean isValidEmail(String email) {
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Shows the lock initialization dialog, or only a toast when no recovery method exists. If
     * neither an email nor an answer was registered, the first device account whose name passes
     * isValidEmail becomes the email. The current orientation is held while the dialog is open,
     * and RestoreOrientationListener releases it on dismiss. One six-digit code is generated per
     * dialog and shared by the email sender and the confirm check.
     */
    public static void showLockInitDialog(final Activity activity, Handler h, final SuccessCallback callback) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(activity);

        String registeredEmail =
                sp.getString(activity.getString(R.string.pref_key_lock_init_registered_email), "");
        String registeredQuestion =
                sp.getString(activity.getString(R.string.pref_key_lock_init_registered_question), "");
        final String registeredAnswer =
                sp.getString(activity.getString(R.string.pref_key_lock_init_registered_answer), "");

        // A registered answer on its own skips the account search, so the email field may stay
        // empty and the send button disabled.
        if (registeredEmail.equals("") && registeredAnswer.equals("")) {
            Account[] acc = AccountManager.get(activity).getAccounts();
            for(int i = 0; i < acc.length; ++i) {
                final String acctId = acc[i].name;
                if (LockScreen.isValidEmail(acctId)) {
                    registeredEmail = acctId;
                    break;
                }
            }
            if (registeredEmail.equals("")) {
                Toast.makeText(activity,
                        R.string.toast_msg_there_no_registered_lock_init_method,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // set orientation
        final int currentOrientation = activity.getResources().getConfiguration().orientation;
        // Holds the orientation the screen has now until the dialog is dismissed.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // dialog layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.lock_initialization_main_dialog, null);
        final LinearLayout emailLayout = (LinearLayout) dialog.findViewById(R.id.lock_init_email_layout);
        final LinearLayout questionLayout = (LinearLayout) dialog.findViewById(R.id.lock_init_qa_layout);
        final Spinner methodSpinner = (Spinner) dialog.findViewById(R.id.lock_init_method_spinner);
        methodSpinner.setOnItemSelectedListener(new LockInitMethodSelectedListener(emailLayout, questionLayout));
        // email input
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.lock_init_main_email_edittext);
        emailEditText.setText(registeredEmail);
        emailEditText.setLongClickable(false);
        final SecureRandom random = new SecureRandom();
        // nextInt(900000) returns 0 to 899999, so the code runs from 100000 to 999999 and always
        // has six digits; for example, 0 gives 100000 and 899999 gives 999999.
        int authCode = random.nextInt(900000) + 100000;
        final String authNumber = new StringBuilder()
                .append(authCode)
                .toString();
        final EditText authEditText = (EditText) dialog.findViewById(R.id.lock_init_main_email_num_edittext);
        final Button sendEmailBtn = (Button) dialog.findViewById(R.id.lock_init_main_email_req_btn);
        // Without an email the send button stays disabled, leaving only the question method.
        sendEmailBtn.setEnabled(!registeredEmail.equals(""));
        sendEmailBtn.setOnClickListener(new SendEmailClickListener(sendEmailBtn, activity, registeredEmail, authNumber, h));
        // question input
        EditText questionEditText = (EditText) dialog.findViewById(R.id.lock_init_main_question_edittext);
        questionEditText.setText(registeredQuestion);
        final EditText answerEditText = (EditText) dialog.findViewById(R.id.lock_init_main_answer_edittext);

        AlertDialog diag = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_lock_init)
                .setView(dialog)
                .setPositiveButton(R.string.dialog_ok, new LockInitConfirmListener(methodSpinner,authNumber, authEditText, registeredAnswer, answerEditText, callback, sp, activity))
                .setNegativeButton(R.string.dialog_cancel, null).create();
        // Runs on every dismiss, whether from OK or Cancel, so the orientation hold is always
        // released.
        diag.setOnDismissListener(new RestoreOrientationListener(activity));
        diag.show();
    }

    /**
     * Called by the confirm listener after a correct code or answer, before the stored lock
     * settings are reset.
     */
    public static abstract class SuccessCallback {
        public abstract void onSuccess();
    }
}
