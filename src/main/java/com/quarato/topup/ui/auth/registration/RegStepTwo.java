/*
 * Second registration screen: takes a phone number for the country chosen in the previous step
 * plus an email, and forwards both to RegStepThree. The two text watchers debounce edits and call
 * back through the package-private accessors, which start POST checks on one Volley queue.
 * Responses set the availability flags, and validateInputs enables Next only when both entries are
 * well-formed and both flags are true. The typing handler and both pending runnables are shared
 * state that the watchers own and replace.
 */
package com.quarato.topup.ui.auth.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aynal.UniversalButton;
import com.aynal.ccp.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.LocaleHelper;
import unnamed.NetworkHelper;
import unnamed.R;

public class RegStepTwo extends AppCompatActivity {

    private RequestQueue requestQueue;

    private UniversalButton nextBtn;
    private CountryCodePicker ccp;
    private EditText etNumber, etEmail;
    private TextView errorTv, tvSelectedCountry, emailErrorTv;
    /**
     * Main-looper handler, so delayed checks run on the UI thread where they touch views; both
     * watchers post to it.
     */
    private Handler typingHandler = new Handler(Looper.getMainLooper());
    private Runnable typingRunnable;
    private Runnable emailTypingRunnable;
    private NetworkHelper helper;
    /**
     * Set true only by a matching server response and reset to false by the watchers on every
     * edit.
     */
    private boolean isNumberAvailable = false;
    private boolean isEmailAvailable = false;
    private String countryIso;
    private String countryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reg_step_two);

        View mainLayout = findViewById(R.id.main);
        // Pads the root by the system-bar insets so edge-to-edge content is not drawn under the
        // status and navigation bars; returning the insets leaves them available to children.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );
            return insets;
        });

        // Both extras are passed on unchanged to RegStepThree.
        countryIso = getIntent().getStringExtra("country_iso");
        countryName = getIntent().getStringExtra("country_name");

        ccp = findViewById(R.id.ccp);
        etNumber = findViewById(R.id.etNumber);
        nextBtn = findViewById(R.id.nextBtn);
        errorTv = findViewById(R.id.errorTv);
        tvSelectedCountry = findViewById(R.id.tvSelectedCountry);
        etEmail = findViewById(R.id.etEmail);
        emailErrorTv = findViewById(R.id.emailErrorTv);

        String fullText = getString(R.string.selected_country_name, countryName);
        tvSelectedCountry.setText(fullText);

        helper = new NetworkHelper(this);

        // One queue for this screen, reused by every availability check.
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        // The country is set before the field is registered, so the picker validates etNumber
        // against it from the first keystroke.
        ccp.setCountryForNameCode(countryIso);
        ccp.registerCarrierNumberEditText(etNumber);

        // Starts disabled; validateInputs is the only place that turns it on.
        nextBtn.setEnabled(false);

        etEmail.addTextChangedListener(new EmailTextWatcher(this));

        etNumber.addTextChangedListener(new NumberTextWatcher(this));


        nextBtn.setOnClickListener(v ->
                nextBtn.executeWithLoading(2000, () -> {
                    String number = etNumber.getText().toString().trim();
                    String email = etEmail.getText().toString().trim();
                    // Sends both the plus-prefixed full number and the raw typed text. finish()
                    // removes this screen, so Back from step three does not return here.
                    Intent in = new Intent(this, RegStepThree.class);
                    in.putExtra("full_number", ccp.getFullNumberWithPlus());
                    in.putExtra("number", number);
                    in.putExtra("email", email);
                    in.putExtra("country_iso", countryIso);
                    in.putExtra("country_name", countryName);
                    startActivity(in);
                    finish();
                })
        );
    }

    /**
     * Posts the number as form parameter "number" to /api/check-number on the helper's base URL. A
     * true "success" hides the error and marks the number available. A false one shows the
     * server's message and marks it unavailable. A body that is not JSON is only logged, leaving
     * the flag false as the watcher set it.
     */
    private void checkAvailability(final String input) {
        String url = helper.getBaseUrl() + "/api/check-number";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // An answer for a number that has since been edited is dropped.
                    if (!input.equals(ccp.getFullNumberWithPlus())) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.optBoolean("success");
                        String message = json.optString("message");

                        if (!success) {
                            errorTv.setText(message);
                            errorTv.setVisibility(View.VISIBLE);
                            isNumberAvailable = false;
                        } else {
                            errorTv.setVisibility(View.GONE);
                            isNumberAvailable = true;
                        }
                        // Re-evaluated after the flag changes, because the flag alone does not
                        // toggle the button.
                        validateInputs();
                    } catch (Exception e) {
                        Log.e("@@@", "CheckParseError", e);
                    }
                },
                this::handleApiError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getCommonHeaders();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", input);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Same request shape for the email, sent as parameter "email" to /api/check-email. A stale
     * response is detected by comparing against the current trimmed field text.
     */
    private void checkEmailAvailability(String emailInput) {
        String url = helper.getBaseUrl() + "/api/check-email";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // An answer for an email that has since been edited is dropped.
                    if (!emailInput.equals(etEmail.getText().toString().trim())) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.optBoolean("success");
                        String message = json.optString("message");

                        if (!success) {
                            emailErrorTv.setVisibility(View.GONE);
                            isEmailAvailable = true;  // ব্যবহারকারী স্ক্রিন করার পরে যদি তারা স্বীকারযোগ্য হয়
                        } else {
                            emailErrorTv.setText(message);
                            emailErrorTv.setVisibility(View.VISIBLE);
                            isEmailAvailable = false;  // ব্যবহারকারী স্ক্রিন করার পরে যদি তারা স্বীকারযোগ্য না হয়
                        }
                        // A parse failure skips this, so the button keeps whatever state the last
                        // edit gave it.
                        validateInputs();  // আবার ইনপুট যাচাই করো
                    } catch (Exception e) {
                        Log.e("@@@", "CheckParseError", e);
                    }
                },
                this::handleApiError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getCommonHeaders();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", emailInput);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Headers shared by both checks: JSON accept, the app's package name as code-key, a fixed
     * version string and the language LocaleHelper returns for this context.
     */
    private Map<String, String> getCommonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("code-key", getPackageName());
        headers.put("version", "1.0.0");
        headers.put("Accept-Language", LocaleHelper.getLanguage(this));
        return headers;
    }

    /**
     * Only logs. It never changes a flag or view, so a failed check leaves that field marked
     * unavailable and Next disabled until the user edits again.
     */
    private void handleApiError(VolleyError error) {
        String errorMessage = "Unknown error";
        int statusCode = -1;

        // With no response at all, such as a timeout or no connection, the log shows status -1 and
        // "Unknown error".
        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
            try {
                if (error.networkResponse.data != null) {
                    // Decoded with the platform default charset; a body that is not JSON falls
                    // into the catch below.
                    String errorBody = new String(error.networkResponse.data);
                    JSONObject errorJson = new JSONObject(errorBody);
                    // A JSON body without "message" still logs "Unknown error".
                    errorMessage = errorJson.optString("message", "Unknown error");
                }
            } catch (Exception e) {
                errorMessage = "Invalid server response";
            }
        }

        if (statusCode == 401) {
            Log.e("@@@", "401 Unauthorized: " + errorMessage);
        } else {
            Log.e("@@@", "Error: " + errorMessage);
        }
    }

    /**
     * Format is checked again from the current text because the flags only record server answers.
     * Example: a valid email and number whose number check has not answered yet leave
     * isNumberAvailable false, so the button stays disabled.
     */
    private void validateInputs() {
        String email = etEmail.getText().toString().trim();
        boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        boolean isNumberValid = ccp.isValidFullNumber();

        nextBtn.setEnabled(isEmailValid && isNumberValid && isNumberAvailable && isEmailAvailable);
    }

    // Accessors used by the text watchers
    TextView getErrorTv() {
        return errorTv;
    }

    TextView getEmailErrorTv() {
        return emailErrorTv;
    }

    CountryCodePicker getCcp() {
        return ccp;
    }

    Handler getTypingHandler() {
        return typingHandler;
    }

    Runnable getTypingRunnable() {
        return typingRunnable;
    }

    void setTypingRunnable(Runnable typingRunnable) {
        this.typingRunnable = typingRunnable;
    }

    Runnable getEmailTypingRunnable() {
        return emailTypingRunnable;
    }

    void setEmailTypingRunnable(Runnable emailTypingRunnable) {
        this.emailTypingRunnable = emailTypingRunnable;
    }

    void setNumberAvailable(boolean isNumberAvailable) {
        this.isNumberAvailable = isNumberAvailable;
    }

    void setEmailAvailable(boolean isEmailAvailable) {
        this.isEmailAvailable = isEmailAvailable;
    }

    /**
     * These forwarders let the watchers in this package reach the private validation and request
     * methods.
     */
    void revalidate() {
        validateInputs();
    }

    void checkAvailabilityOf(String input) {
        checkAvailability(input);
    }

    void checkEmailAvailabilityOf(String emailInput) {
        checkEmailAvailability(emailInput);
    }

}
