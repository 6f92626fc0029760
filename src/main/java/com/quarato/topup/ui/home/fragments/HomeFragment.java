/*
 * Home dashboard screen. Once its view exists, it requests the dashboard, and the fragment itself
 * receives the reply. That reply fills the profile fields, the header views, the stored user id
 * and currency, and the banner slider. The parsed name, account, balance and currency stay in
 * fields, so the balance toggle and the wallet sheet can redraw without another request. Tapping
 * the hero card sends a second request for currency rates and builds a bottom sheet that converts
 * the balance to BDT. A main-thread handler re-masks the balance and account 3.5 seconds after
 * they are shown, and its pending task is cancelled on a new tap and when the view is destroyed.
 */
package com.quarato.topup.ui.home.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aynal.ccp.CountryCodePicker;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quarato.topup.ui.about.AboutUsActivity;
import com.quarato.topup.ui.banking.BankingActivity;
import com.quarato.topup.ui.customer_care.CustomerCareActivity;
import com.quarato.topup.ui.group_chat.GroupChatActivity;
import com.quarato.topup.ui.loan.LoanActivity;
import com.quarato.topup.ui.mobileBanking.MobileBankingActivity;
import com.quarato.topup.ui.mywallet.MyWalletActivity;
import com.quarato.topup.ui.offers.SpecialOffersActivity;
import com.quarato.topup.ui.recharge.RechargeActivity;
import com.quarato.topup.ui.remittance.RemittanceRequestActivity;
import com.quarato.topup.ui.review.ReviewActivity;
import com.quarato.topup.ui.tutorial.TutorialListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountStore;
import unnamed.BannerSlide;
import unnamed.GreetingHelper;
import unnamed.LocaleHelper;
import unnamed.NetworkHelper;
import unnamed.R;

public class HomeFragment extends Fragment implements NetworkHelper.NetworkService {
    /**
     * Written from info.admin_id on each dashboard load, with 0 when the key is absent. Because it
     * is static, the last loaded value is shared by every instance and can be read from other
     * classes without a reference to this fragment.
     */
    public static int adminId;

    /* Helper */
    private NetworkHelper appHelper;
    /**
     * Application context, used for the network helper and the account store so that neither holds
     * the hosting activity.
     */
    private Context appCtx;

    /* Variables */
    private TextView tvGreeting, tvName, tvBalance, tvAccount, tvInitials, tvCurrencySymbol;
    private CountryCodePicker ccp;
    private ImageView blcToggleBtn;
    private ImageSlider imageSlider;
    /**
     * Reused across loads: it is cleared and refilled from the promotions array before being
     * handed to the slider.
     */
    private ArrayList<BannerSlide> slideList;
    private View heroCardLay;

    // User Data Variables
    private String currentBalance = "0.00";
    private String userName = "-";
    private String userAccountNo = "-";
    /**
     * The currency and country defaults stay in effect until a dashboard reply carries a country
     * entry. The exchange-rate lookup matches against this currency code.
     */
    private String userCurrencyCode = "BDT";
    private String userCountryIso = "BD";

    // Visibility/Timer Variables
    private boolean isBalanceVisible = false;
    /**
     * Bound to the main looper, so the re-mask task runs on the UI thread where it may touch the
     * views.
     */
    private final Handler balanceHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently scheduled hide task so that the toggle and onDestroyView can cancel
     * it. Each tap cancels it before anything new is posted, so at most one task is pending.
     */
    private Runnable balanceRunnable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taken here because requireContext needs the fragment to be attached.
        appCtx = this.requireContext().getApplicationContext();
        appHelper = new NetworkHelper(appCtx);

        imageSlider = view.findViewById(R.id.image_slider);
        tvGreeting = view.findViewById(R.id.tvGreeting);
        tvName = view.findViewById(R.id.tvName);
        ccp = view.findViewById(R.id.ccp);
        tvAccount = view.findViewById(R.id.tvAccount);
        tvCurrencySymbol = view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = view.findViewById(R.id.tvBalance);
        blcToggleBtn = view.findViewById(R.id.blcToggleBtn);
        heroCardLay = view.findViewById(R.id.heroCardLay); // Link to XML ID
        tvInitials = view.findViewById(R.id.tvInitials);

        String greetings = GreetingHelper.getGreeting(getContext());
        tvGreeting.setText(greetings);

        slideList = new ArrayList<>();

        // The views and the slide list are set up before the request is sent, because onSuccess
        // writes to all of them.
        loadDashboard();


        clickViews(view);
    }

    private void clickViews(View view) {

        // Only heroCardLay and btnQuickAdd are null-checked. The other tiles are looked up without
        // a check, so the layout must contain each of those ids.
        if (heroCardLay != null) {
            heroCardLay.setOnClickListener(v -> {
                // Fetch live rates and show the wallet details sheet
                fetchExchangeRatesAndShowSheet();
            });
        }

        view.findViewById(R.id.walletLay).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), MyWalletActivity.class)));

        view.findViewById(R.id.mBankingLay).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), MobileBankingActivity.class)));

        view.findViewById(R.id.layBank).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), BankingActivity.class)));

        view.findViewById(R.id.layRecharge).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RechargeActivity.class)));

        view.findViewById(R.id.laySpecialOffer).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), SpecialOffersActivity.class)));

        view.findViewById(R.id.layLoan).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), LoanActivity.class)));

        view.findViewById(R.id.layCustomerCare).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), CustomerCareActivity.class)));

        view.findViewById(R.id.layTutorial).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), TutorialListActivity.class)));

        view.findViewById(R.id.layGroupChat).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), GroupChatActivity.class)));

        view.findViewById(R.id.layReview).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ReviewActivity.class)));

        view.findViewById(R.id.layRemittance).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RemittanceRequestActivity.class)));

        view.findViewById(R.id.layAbout).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), AboutUsActivity.class)));

        view.findViewById(R.id.supportLay).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), CustomerCareActivity.class)));

        View btnQuickAdd = view.findViewById(R.id.btnQuickAdd);
        if (btnQuickAdd != null) {
            btnQuickAdd.setOnClickListener(v ->
                    startActivity(new Intent(getActivity(), MyWalletActivity.class)));
        }


        //============ Account and Balance visibility toggle
        blcToggleBtn.setOnClickListener(v -> {
            // Cancelling first stops an older timer from hiding a newly shown value early. Showing
            // at 0 s (hide due at 3.5 s), hiding at 1 s and showing again at 2 s leaves a single
            // hide at 5.5 s.
            if (balanceRunnable != null) {
                balanceHandler.removeCallbacks(balanceRunnable);
            }

            isBalanceVisible = !isBalanceVisible;
            updateBalanceAndAccountVisibility();
        });
    }


    /**
     * Fetches company exchange rates and shows the wallet details sheet with the BDT equivalent.
     */
    private void fetchExchangeRatesAndShowSheet() {
        // The reply goes to an anonymous callback instead of the fragment's own onSuccess, which
        // keeps rate replies apart from dashboard replies. Nothing is shown when success is false.
        appHelper.request("currencyList", new NetworkHelper.NetworkService() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.optBoolean("success", false)) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        double bdtToCompanyRate = 0.0;

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            String base = obj.getString("base");
                            // Takes the BDT rate from the first entry whose base matches the
                            // user's currency, ignoring case. With no match the rate stays 0.0, so
                            // the sheet shows an equivalent of 0.00.
                            if (base.equalsIgnoreCase(userCurrencyCode)) {
                                JSONObject rates = obj.getJSONObject("rates");
                                bdtToCompanyRate = rates.optDouble("BDT", 0.0);
                                break;
                            }
                        }

                        // Commas are stripped before parsing, so "1,250.50" becomes 1250.50, and
                        // at a rate of 30.0 the equivalent is 37515.00, shown as BDT 37,515.00. A
                        // non-numeric balance throws here, and then no sheet is shown.
                        double currentBalAmount = Double.parseDouble(currentBalance.replace(",", ""));
                        double bdtEquivalent = currentBalAmount * bdtToCompanyRate;

                        // Apply wallet details sheet layout
                        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
                        View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wallet_details, null);
                        sheet.setContentView(sheetView);

                        TextView tvSheetName = sheetView.findViewById(R.id.tvSheetName);
                        TextView tvSheetAccount = sheetView.findViewById(R.id.tvSheetAccount);
                        TextView tvSheetBalance = sheetView.findViewById(R.id.tvSheetBalance);
                        TextView tvBdtEquivalent = sheetView.findViewById(R.id.tvBdtEquivalent);
                        TextView tvCompanyRate = sheetView.findViewById(R.id.tvCompanyRate);
                        CountryCodePicker ccpSheet = sheetView.findViewById(R.id.ccp);

                        // Dynamic translation for text labels under ccp
                        TextView labelEquivalent = (TextView) ((ViewGroup)tvBdtEquivalent.getParent()).getChildAt(0);
                        // The label is taken as the first child of tvBdtEquivalent's parent, so
                        // the sheet layout must keep that TextView first. Bengali text is used
                        // only when the saved language is exactly "bn".
                        if ("bn".equals(LocaleHelper.getLanguage(getContext()))) {
                            labelEquivalent.setText("বাংলাদেশের টাকার সমতুল্য");
                            tvCompanyRate.setText(String.format("এক্সেচেঞ্জ রেট: %s ১.০০ = BDT %.2f", userCurrencyCode, bdtToCompanyRate));
                        } else {
                            labelEquivalent.setText("Equivalent in BDT");
                            tvCompanyRate.setText(String.format("Using company rate: %s 1.00 = BDT %.2f", userCurrencyCode, bdtToCompanyRate));
                        }

                        // Bind bank details
                        tvSheetName.setText(userName);
                        // Groups the account into blocks of four, adding a space after each block
                        // that is followed by more characters: "123456789012" becomes "1234 5678
                        // 9012".
                        tvSheetAccount.setText(userAccountNo.replaceAll("(.{4})(?=.)", "$1 "));
                        tvSheetBalance.setText(String.format("%s %,.2f", userCurrencyCode, currentBalAmount));
                        tvBdtEquivalent.setText(String.format("BDT %,.2f", bdtEquivalent));

                        if (ccpSheet != null) {
                            ccpSheet.setCountryForNameCode(userCountryIso);
                        }

                        sheet.show();
                    }
                } catch (Exception e) {
                    // Every failure in building the sheet ends here with a log entry and no sheet.
                    // This covers a parse error, requireContext throwing because the fragment was
                    // detached before the reply arrived, and a label lookup that does not find a
                    // TextView.
                    Log.e("@@@WalletSheetError", "Error parsing conversion", e);
                }
            }

            @Override
            public void onError(String message, int statusCode, String errorBody) {
                // The callback can arrive after the fragment is detached, so the toast is skipped
                // when there is no context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "কারেন্সি এক্সচেঞ্জ রেট লোড করা যা\u09dfনি", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Helper method to format account string visibility state.
     */
    private String getFormattedAccountNo(String accountNo, boolean isVisible) {
        // A visible number other than "-" is grouped in fours, while a visible "-" or null is
        // appended as it is. When hidden, the method returns fixed bullet groups whatever the real
        // length.
        String label = getString(R.string.account_number);
        if (isVisible) {
            if (accountNo != null && !accountNo.equals("-")) {
                return label + " " + accountNo.replaceAll("(.{4})(?=.)", "$1 ");
            }
            return label + " " + accountNo; // Fallback if "-"
        } else {
            return label + " •••• •••• ••••";
        }
    }

    /**
     * Helper method to mask balance numbers with dynamic placeholders.
     */
    private String getMaskedBalance(String rawBalance) {
        // Null, empty and "0.00" all collapse to four bullets.
        if (rawBalance == null || rawBalance.isEmpty() || rawBalance.equals("0.00")) {
            return "••••";
        }

        // Generate a string of equal length using bullet points
        StringBuilder masked = new StringBuilder();
        // Otherwise the method emits one bullet per character, counting commas and the decimal
        // point, so "1,250.50" gives eight bullets.
        for (int i = 0; i < rawBalance.length(); i++) {
            masked.append("•");
        }
        return masked.toString();
    }

    private void loadDashboard() {
        // The fragment is its own callback, so the reply lands in onSuccess or onError below.
        appHelper.request("getDashboard", this);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        Log.e("@@@DashboardResponse", jsonObject.toString());
        try {
            if (jsonObject.optBoolean("success", false)) {

                // ==========================================
                // 1. PARSE INFO OBJECT
                // ==========================================
                JSONObject infoObj = jsonObject.optJSONObject("info");

                // Everything, including the promotions further down, is read only when info is
                // present. A reply without info leaves the fields and views as they were.
                if (infoObj != null) {
                    userName = infoObj.optString("name", "-");
                    userAccountNo = infoObj.optString("username", "-");
                    currentBalance = infoObj.optString("balance", "0.00");
                    adminId = infoObj.optInt("admin_id", 0);

                    AccountStore accountStore = new AccountStore(appCtx);
                    // Persists info.id, or 0 if it is absent, through the account store.
                    accountStore.saveUserId(infoObj.optInt("id", 0));


                    // Handle Balance Visibility immediately upon data load
                    if (isBalanceVisible) {
                        // Follows the current toggle state, so a reply that arrives while the
                        // balance is shown writes it in clear without starting a hide timer.
                        tvBalance.setText(currentBalance);
                    } else {
                        tvBalance.setText(getMaskedBalance(currentBalance));
                    }

                    // Handle Nested JSON Array: "country"
                    JSONArray countryArr = infoObj.optJSONArray("country");
                    // Only the first country entry is used. An empty or absent array keeps the
                    // previous country and currency.
                    if (countryArr != null && countryArr.length() > 0) {
                        try {
                            JSONObject countryObj = countryArr.getJSONObject(0);
                            userCountryIso = countryObj.optString("code", "BD");
                            userCurrencyCode = countryObj.optString("currency_code", "BDT");

                            if (ccp != null) {
                                ccp.setCountryForNameCode(userCountryIso);
                            }
                            tvCurrencySymbol.setText(userCurrencyCode);

                            new AccountStore(appCtx).saveCurrency(userCurrencyCode);
                        } catch (JSONException e) {
                            Log.e("@@@HomeFragment", "Country parsing error", e);
                        }
                    }

                    tvAccount.setText(getFormattedAccountNo(userAccountNo, isBalanceVisible));
                    tvName.setText(userName);

                    // Initials are the first letters of the first and last words, or the first two
                    // letters of a single word: "alpha beta gamma" gives "AG", "sam" gives "SA"
                    // and "x" gives "X".
                    if (tvInitials != null && userName != null && !userName.trim().isEmpty()) {
                        String[] nameParts = userName.trim().split("\\s+");
                        if (nameParts.length > 0) {
                            String initials;
                            if (nameParts.length >= 2) {
                                initials = (nameParts[0].substring(0, 1) + nameParts[nameParts.length - 1].substring(0, 1)).toUpperCase();
                            } else {
                                String name = nameParts[0];
                                initials = name.substring(0, Math.min(name.length(), 2)).toUpperCase();
                            }
                            tvInitials.setText(initials);
                        }
                    }

                    // ==========================================
                    // 2. PARSE PROMOTIONS ARRAY TO SLIDER BANNER
                    // ==========================================
                    slideList.clear();
                    // A promotion without a banner key makes getString throw, which abandons the
                    // remaining slides and skips setImageList. An absent promotions array leaves
                    // the slider untouched even though the list was just cleared.
                    JSONArray promotionsArr = jsonObject.optJSONArray("promotions");
                    if (promotionsArr != null) {
                        for (int i = 0; i < promotionsArr.length(); i++) {
                            JSONObject promoObj = promotionsArr.getJSONObject(i);
                            String bannerUrl = promoObj.getString("banner");
                            slideList.add(new BannerSlide(bannerUrl, null, ScaleTypes.FIT));
                        }
                        imageSlider.setImageList(slideList, ScaleTypes.FIT);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("@@@DashboardError", "Parsing error", e);
        }
    }

    @Override
    public void onError(String message, int statusCode, String errorBody) {
        // Failures are only logged, and the views keep whatever they showed before.
        Log.e("@@@DashboardError", "Error: " + message + ", Status Code: " + statusCode + ", Error Body: " + errorBody);
    }

    /**
     * Modifies view state and triggers timer when the eye icon is tapped.
     * When shown, the timer hides balance and account again after a delay.
     */
    private void updateBalanceAndAccountVisibility() {
        // Showing writes the values in clear and posts a 3500 ms task that sets the flag back to
        // false and re-masks. Hiding masks at once and posts nothing.
        if (isBalanceVisible) {
            // Make it visible immediately
            tvBalance.setText(currentBalance);
            tvAccount.setText(getFormattedAccountNo(userAccountNo, true));
            blcToggleBtn.setImageResource(R.drawable.ic_eye);

            // Create timer task to hide again after 3.5 seconds
            balanceRunnable = () -> {
                isBalanceVisible = false;

                tvBalance.setText(getMaskedBalance(currentBalance));
                tvAccount.setText(getFormattedAccountNo(userAccountNo, false));
                blcToggleBtn.setImageResource(R.drawable.ic_eye_off);
            };
            balanceHandler.postDelayed(balanceRunnable, 3500); // 3.5 sec delay
        } else {
            // Hide it instantly
            tvBalance.setText(getMaskedBalance(currentBalance));
            tvAccount.setText(getFormattedAccountNo(userAccountNo, false));
            blcToggleBtn.setImageResource(R.drawable.ic_eye_off);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending task stops it from writing to the views of a destroyed layout.
        if (balanceRunnable != null) {
            balanceHandler.removeCallbacks(balanceRunnable);
        }
    }
}
