/*
 * Tests HomeFragment inside MainActivity against ApiServer, each test starting once the first
 * reply has filled the dashboard's name. It checks how replies fill the dashboard and preferences,
 * and how the balance eye reveals and then hides on a timer. It also checks that the hero card
 * fetches a rate before opening the wallet sheet, how failures show, and that every shortcut
 * starts its activity.
 */
package com.quarato.topup.ui.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quarato.topup.Api;
import com.quarato.topup.MainActivity;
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

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import unnamed.GreetingHelper;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The expected masked account text, shown whenever the balance is hidden.
     */
    private static final String MASKED_ACCOUNT = "A/C •••• •••• ••••";

    private ApiServer server;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void openHome() throws Exception {
        server = Api.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Setup waits for the first dashboard reply, so every test starts from a filled screen.
        Api.await(() -> text(R.id.tvName).length() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The sheet opens only after a network reply, so the latest dialog is awaited rather than read
     * right after the click.
     */
    private Dialog openSheet() throws Exception {
        activity.findViewById(R.id.heroCardLay).performClick();
        Api.await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardFillsFromServer() {
        // The same "account" preferences file AccountStore writes; the reply's user id and
        // currency are expected there.
        SharedPreferences account = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
        assertEquals(GreetingHelper.getGreeting(activity), text(R.id.tvGreeting));
        assertEquals("Md Rahim Uddin", text(R.id.tvName));
        // Initials are expected from the first letters of the served name's first and last words;
        // the one-word name "x" below gives just "X".
        assertEquals("MU", text(R.id.tvInitials));
        assertEquals("USD", text(R.id.tvCurrencySymbol));
        assertEquals("US +1", text(R.id.ccp));
        // The hidden balance is eight dots, as many characters as the shown "1,234.50".
        assertEquals("••••••••", text(R.id.tvBalance));
        assertEquals(MASKED_ACCOUNT, text(R.id.tvAccount));
        assertEquals(7, account.getInt("user_id", 0));
        assertEquals("USD", account.getString("currency", null));
        assertEquals(2, ((ImageSlider) activity.findViewById(R.id.image_slider)).getChildCount());
    }

    @Test
    public void dashboardRulesForInitialsMaskAndIncompleteReplies() throws Exception {
        // Replies with success false, or with success true but no info, must leave the dashboard
        // untouched, so the served name stays.
        home.onSuccess(new JSONObject("{\"success\": false, \"info\": {\"name\": \"Other\"}}"));
        home.onSuccess(new JSONObject("{\"success\": true}"));
        assertEquals("Md Rahim Uddin", text(R.id.tvName));

        home.onSuccess(new JSONObject("{\"success\": true, \"info\": {\"name\": \"x\", \"balance\": \"0.00\"}}"));
        assertEquals("X", text(R.id.tvInitials));
        // For balance "0.00" the mask is four dots, again matching the length of the text it
        // hides.
        assertEquals("••••", text(R.id.tvBalance));
        // A later reply must not add slider children; the count stays 2.
        assertEquals(2, ((ImageSlider) activity.findViewById(R.id.image_slider)).getChildCount());
    }

    @Test
    public void eyeRevealsBalanceAndAccountThenHidesThem() {
        ImageView eye = activity.findViewById(R.id.blcToggleBtn);
        eye.performClick();
        assertEquals("1,234.50", text(R.id.tvBalance));
        assertEquals("A/C 1234 5678 9012 3456", text(R.id.tvAccount));
        // getCreatedFromResId tells which drawable resource the eye now shows: ic_eye while
        // revealed, ic_eye_off once hidden.
        assertEquals(R.drawable.ic_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // 3.5 s later the reveal has ended on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("••••••••", text(R.id.tvBalance));
        assertEquals(MASKED_ACCOUNT, text(R.id.tvAccount));
        assertEquals(R.drawable.ic_eye_off, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // A tap while shown hides at once and cancels the pending hide of that reveal.
        eye.performClick();
        // Trace: the balance is revealed at 0, hidden by a tap at 2000 ms and revealed again, and
        // at 4000 ms it still shows. The first reveal's timer would have fired by then, so the
        // hiding tap must cancel it, and the second reveal lasts longer than 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        eye.performClick();
        assertEquals("••••••••", text(R.id.tvBalance));
        eye.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("1,234.50", text(R.id.tvBalance));
    }

    @Test
    public void heroCardOpensWalletSheetWithBdtEquivalent() throws Exception {
        Dialog sheet = openSheet();
        assertEquals(BottomSheetDialog.class, sheet.getClass());
        assertEquals("Md Rahim Uddin", text(sheet, R.id.tvSheetName));
        assertEquals("1234 5678 9012 3456", text(sheet, R.id.tvSheetAccount));
        assertEquals("USD 1,234.50", text(sheet, R.id.tvSheetBalance));
        // Worked number: 1,234.50 × 118.50 = 146,288.25, using the rate on the next line.
        assertEquals("BDT 146,288.25", text(sheet, R.id.tvBdtEquivalent));
        assertEquals("Using company rate: USD 1.00 = BDT 118.50", text(sheet, R.id.tvCompanyRate));
        // The sheet has its own picker, expected to show the same country as the dashboard.
        assertEquals("US +1", text(sheet, R.id.ccp));
    }

    @Test
    @Config(qualifiers = "bn")
    public void walletSheetIsInBengaliWhenLanguageIsBn() throws Exception {
        Dialog sheet = openSheet();
        // The label is the first child of the row that holds the equivalent amount.
        TextView label = (TextView) ((ViewGroup) sheet.findViewById(R.id.tvBdtEquivalent).getParent()).getChildAt(0);
        assertEquals("বাংলাদেশের টাকার সমতুল্য", label.getText().toString());
        assertTrue(text(sheet, R.id.tvCompanyRate).startsWith("এক্সেচেঞ্জ রেট: USD ১.০০ = BDT "));
    }

    @Test
    public void walletSheetFailures() throws Exception {
        // With the server stopped the rate fetch gets no reply, and a toast with the text below is
        // expected.
        server.stop();
        activity.findViewById(R.id.heroCardLay).performClick();
        Api.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("কারেন্সি এক্সচেঞ্জ রেট লোড করা যা\u09dfনি", ShadowToast.getTextOfLatestToast());

        server = Api.start();
        // With the server back, a balance of "N/A" must make the sheet fail on its own, logging
        // under "@@@WalletSheetError" and showing no dialog.
        home.onSuccess(new JSONObject("{\"success\": true, \"info\": {\"name\": \"x\", \"balance\": \"N/A\"}}"));
        activity.findViewById(R.id.heroCardLay).performClick();
        Api.await(() -> !ShadowLog.getLogsForTag("@@@WalletSheetError").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // The failure arrives after the user has left Home for the Inbox.
        server.stop();
        activity.findViewById(R.id.heroCardLay).performClick();
        activity.findViewById(R.id.navInbox).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        int[] rounds = {0};
        // There is no condition to wait for, so this just runs 41 rounds, about one second,
        // letting both failed replies arrive.
        Api.await(() -> ++rounds[0] > 40);
        // Two toasts in all, from the first failed rate fetch and from the Inbox's own failed
        // fetch; the rate failure that arrives after Home was left adds none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("নোটিফিকেশন লোড করা যা\u09dfনি", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutsStartTheirActivities() {
        // Each shortcut's view id paired with the activity it must start; support and quick add
        // reuse CustomerCare and MyWallet.
        Object[][] shortcuts = {
                {R.id.walletLay, MyWalletActivity.class}, {R.id.mBankingLay, MobileBankingActivity.class},
                {R.id.layBank, BankingActivity.class}, {R.id.layRecharge, RechargeActivity.class},
                {R.id.laySpecialOffer, SpecialOffersActivity.class}, {R.id.layLoan, LoanActivity.class},
                {R.id.layCustomerCare, CustomerCareActivity.class}, {R.id.layTutorial, TutorialListActivity.class},
                {R.id.layGroupChat, GroupChatActivity.class}, {R.id.layReview, ReviewActivity.class},
                {R.id.layRemittance, RemittanceRequestActivity.class}, {R.id.layAbout, AboutUsActivity.class},
                {R.id.supportLay, CustomerCareActivity.class}, {R.id.btnQuickAdd, MyWalletActivity.class},
        };
        for (Object[] shortcut : shortcuts) {
            activity.findViewById((Integer) shortcut[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent from its own click.
            assertEquals(((Class<?>) shortcut[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
