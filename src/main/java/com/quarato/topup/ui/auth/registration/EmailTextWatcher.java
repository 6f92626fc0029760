/*
 * Debounces edits to the email field of the owning RegStepTwo screen. Each edit marks the email
 * unavailable, re-evaluates the Next button, hides the error and replaces any pending check with a
 * new one that fires one second later on the screen's shared handler. When it fires, a malformed
 * address shows an error and a well-formed one goes to the screen's server check.
 */
package com.quarato.topup.ui.auth.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

class EmailTextWatcher implements TextWatcher {

    private final RegStepTwo activity;

    public EmailTextWatcher(RegStepTwo activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so an entry of only spaces counts as empty below and never schedules a check.
        String email = s.toString().trim();
        // Format is judged from this edit's text and captured in the runnable, not rechecked when
        // it fires.
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        activity.setEmailAvailable(false);
        activity.revalidate();

        activity.getEmailErrorTv().setVisibility(View.GONE);

        // Cancelling the earlier runnable makes typing "a", "ab", "abc" quickly run only the last
        // check.
        if (activity.getEmailTypingRunnable() != null) {
            activity.getTypingHandler().removeCallbacks(activity.getEmailTypingRunnable());
        }

        if (!email.isEmpty()) {
            activity.setEmailTypingRunnable(() -> {
                if (!valid) {
                    activity.getEmailErrorTv().setText("সঠিক ইমেইল এড্রেস লিখুন");
                    activity.getEmailErrorTv().setVisibility(View.VISIBLE);
                } else {
                    activity.checkEmailAvailabilityOf(email);
                }
            });
            activity.getTypingHandler().postDelayed(activity.getEmailTypingRunnable(), 1000);
        }
    }
}
