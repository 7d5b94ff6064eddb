/*
 * Builds and shows the pattern unlock dialog, using the stored pattern, vibration and stealth
 * settings from default preferences. Dismissal goes through PatternDismissListener, each finished
 * pattern through PatternCheckListener, and the lock-init button through
 * PatternLockInitClickListener. The static patternSolved flag links the check listener and the
 * dismiss listener.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sp.smartgallery.free.R;
import com.sp.smartgallery.view.LockPatternView;

/**
 * PATTERN unlock
 */
public class PatternUnlockDialog {
    /**
     * Static, so every dialog shares it; only the most recently shown dialog's result counts.
     */
    static boolean patternSolved;

    public static void show(final Activity activity, Handler h, final LockScreen.UnlockCallback callback, final boolean fingerAvailable) {
        // Cleared first so that a solve in an earlier dialog cannot make this dialog's dismiss
        // look like an unlock.
        patternSolved = false;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        final String expectedPattern =
                sp.getString(activity.getString(R.string.pref_key_pattern), null);
        final boolean usePtnVibration = sp.getBoolean(
                activity.getString(R.string.pref_key_pattern_vibration_enable), false);
        final boolean useHiddenPattern = sp.getBoolean(
                activity.getString(R.string.pref_key_pattern_stealth_enable), false);

        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.pattern_dialog_main, null);
        // The icon only shows that matching is running; LockScreen handles the match itself.
        if (fingerAvailable) {
            v.findViewById(R.id.fingerprint_imageview).setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
        builder.setView(v);
        final AlertDialog d = builder.create();
        d.setOnDismissListener(new PatternDismissListener(callback));

        d.show();

        final LockPatternView patternView = (LockPatternView) v.findViewById(R.id.pattern);
        patternView.setTactileFeedbackEnabled(usePtnVibration);
        patternView.setInStealthMode(useHiddenPattern);
        // In stealth mode a wrong path is not shown either.
        patternView.setShowErrorPath(!useHiddenPattern);
        patternView.setOnPatternListener(
                new PatternCheckListener(expectedPattern, d, callback, patternView));

        final Button lockInitBtn = (Button) v.findViewById(R.id.lock_init_btn);
        // The null check allows layouts that have no lock-init button.
        if (lockInitBtn != null) {
            lockInitBtn.setOnClickListener(new PatternLockInitClickListener(activity, h, d, callback));
        }
    }
}
