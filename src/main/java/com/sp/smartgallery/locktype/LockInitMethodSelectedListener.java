/*
 * Switches the lock-init dialog between its email-code panel at position 0 and its question panel
 * at position 1, keeping exactly one visible; other positions and an empty selection change
 * nothing.
 */
package com.sp.smartgallery.locktype;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class LockInitMethodSelectedListener implements AdapterView.OnItemSelectedListener {
    private final LinearLayout emailLayout;
    private final LinearLayout questionLayout;

    LockInitMethodSelectedListener(final LinearLayout emailLayout, final LinearLayout questionLayout) {
        this.emailLayout = emailLayout;
        this.questionLayout = questionLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // These positions must match the checks in LockInitConfirmListener.
        if (position == 0) {
            emailLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.GONE);
        } else if (position == 1) {
            emailLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
