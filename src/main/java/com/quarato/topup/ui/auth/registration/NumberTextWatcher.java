/*
 * Debounces edits to the phone-number field the same way as the email watcher: mark unavailable,
 * re-evaluate Next, hide the error and replace any pending one-second check. Validity comes from
 * the country code picker bound to this field. A valid number is sent to the server check in its
 * full plus-prefixed form rather than as typed.
 */
package com.quarato.topup.ui.auth.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class NumberTextWatcher implements TextWatcher {

    private final RegStepTwo activity;

    public NumberTextWatcher(RegStepTwo activity) {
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
        String typed = s.toString().trim();
        // Read from the picker, which judges the registered field against the selected country,
        // not from typed.
        boolean isValid = activity.getCcp().isValidFullNumber();

        // Cleared on every edit so Next stays off until the server confirms the current number.
        activity.setNumberAvailable(false);
        activity.revalidate();

        activity.getErrorTv().setVisibility(View.GONE);

        if (activity.getTypingRunnable() != null) {
            activity.getTypingHandler().removeCallbacks(activity.getTypingRunnable());
        }

        // An empty field schedules nothing, leaving the error hidden and the button disabled.
        if (!typed.isEmpty()) {
            activity.setTypingRunnable(() -> {
                if (!isValid) {
                    activity.getErrorTv().setText("সঠিক ফোন নাম্বার লিখুন");
                    activity.getErrorTv().setVisibility(View.VISIBLE);
                } else {
                    activity.checkAvailabilityOf(activity.getCcp().getFullNumberWithPlus());
                }
            });
            activity.getTypingHandler().postDelayed(activity.getTypingRunnable(), 1000);
        }
    }
}
