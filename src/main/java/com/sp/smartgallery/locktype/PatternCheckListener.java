/*
 * Checks each finished pattern against the stored string. A match sets
 * PatternUnlockDialog.patternSolved before dismissing, so PatternDismissListener does not treat
 * that dismiss as a fallback, and then reports the unlock. A mismatch only shows the pattern as
 * wrong and leaves the dialog open for another try.
 */
package com.sp.smartgallery.locktype;

import android.app.AlertDialog;

import com.sp.smartgallery.view.LockPatternView;

import java.util.List;

class PatternCheckListener implements LockPatternView.OnPatternListener {
    private final String expectedPattern;
    private final AlertDialog dialog;
    private final LockScreen.UnlockCallback callback;
    private final LockPatternView patternView;

    PatternCheckListener(String expectedPattern, AlertDialog d, LockScreen.UnlockCallback callback, LockPatternView lockPatternView) {
        this.expectedPattern = expectedPattern;
        dialog = d;
        this.callback = callback;
        patternView = lockPatternView;
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The pattern is compared through List.toString, so the stored pattern must have been
        // saved in the same text form.
        String val = pattern.toString();
        if (expectedPattern.equals(val)) {
            PatternUnlockDialog.patternSolved = true;
            dialog.dismiss();
            callback.onUnlocked();
        } else {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }
}
