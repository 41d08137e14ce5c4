/*
 * Robolectric tests that drive the account screens as a person would, against the local server
 * that AppTest starts fresh for each test. Most tests log in through the Login screen, tap views,
 * then wait for text. They then check the screen, the "Mypreference" preferences, the app's
 * operator table or the server's rows. The helpers at the end read the fragment shown in
 * R.id.frame, check menu visibility and walk the log-out and forgot-password dialogs. A system
 * property set before the class and cleared after it changes how every spinner here reports a
 * selection.
 */
package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import recharge.ag.online.Activity.LeftMenu.Common.Bank_details;
import recharge.ag.online.Activity.LeftMenu.Common.Change_password;
import recharge.ag.online.Activity.LeftMenu.Common.Contact_us;
import recharge.ag.online.Activity.LeftMenu.Common.Feedback;
import recharge.ag.online.Activity.LeftMenu.Common.Update_profile;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Activity.common.Forget_password;
import recharge.ag.online.Activity.common.Login;
import recharge.ag.online.Activity.common.SignUp;
import recharge.ag.online.Activity.common.activity_otp;
import recharge.ag.online.Firebase.FirebaseBackgroundService;
import recharge.ag.online.Fragment.APIuser.Dashboard_frag_api;
import recharge.ag.online.Fragment.messages;
import recharge.ag.online.Fragment.others.Dashboard_frag_other;
import recharge.ag.online.Fragment.retailer.dashboard_frag_retailer;
import recharge.ag.online.classes.DB;

/** Issue 3: the account jobs (log-in, balance, log-out, share, sign-up, passwords, profile, feedback, messages, help screens). */
public class AccountJobsTest extends AppTest {

    /** Spinners tell their listener of a selection after layout, as on a device, not at once. */
    @BeforeClass
    public static void realSpinners() {
        // Read by Robolectric as each spinner is made, so it must be set before any test of this
        // class builds a screen.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinners() {
        // Cleared so that test classes run later in the same JVM get the default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void retailerLogsInToItsHomeWithOperatorsStored() {
        Dashboard dashboard = login("9000000003", "ret123");
        // home() flushes pending fragment transactions first, so this is the fragment Dashboard
        // chose for the user's role.
        assertTrue(home(dashboard) instanceof dashboard_frag_retailer);
        // awaitText polls the main looper for up to 20 s. The retailer home puts only entries
        // whose newsFor is "Retailer" in its flipper.
        awaitText(dashboard, "Get 4% commission on all Jio recharges this week.");
        // Checked at once, not awaited: both balances are expected on screen by the time the news
        // shows, formatted with two decimals.
        assertTrue(Screens.shows(dashboard, "5000.00"));
        assertTrue(Screens.shows(dashboard, "2000.00"));
        // Each failure names the view's resource entry, so a wrong menu row is easy to spot.
        assertShown(dashboard, true, R.id.payment_req, R.id.complain_list_ret, R.id.change_password, R.id.msg, R.id.logout);
        assertShown(dashboard, false, R.id.bank_detail, R.id.operator_code, R.id.send_paymnt_request, R.id.rcvd_payment_request);
        // Log-in stores the outlet id in the same preference file the screens read.
        assertEquals("OUT1003", prefs().getString("outletId", null));

        DB db = new DB(dashboard);
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor c = db.findCursor("select serviceName, operatorCode, instantPayCode from operator where operatorId = 7", null)) {
            assertTrue(c.moveToNext());
            assertEquals("DTH", c.getString(0));
            assertEquals("TP", c.getString(1));
            assertEquals("TSD", c.getString(2));
        }
        // The whole operator table is expected to hold 15 rows after this one log-in.
        assertEquals(15, db.getCount("operator", null));
    }

    @Test
    public void apiUserAndDistributorReachTheirOwnHomesAndMenus() {
        // The same log-in helper serves every role; the role alone decides which home fragment and
        // menu rows appear.
        Dashboard api = login("9000000004", "api123");
        assertTrue(home(api) instanceof Dashboard_frag_api);
        awaitText(api, "Office closed on 25 December for Christmas; payment requests will be approved on 26 December.");
        assertShown(api, true, R.id.operator_code, R.id.send_paymnt_request, R.id.bank_detail);
        assertShown(api, false, R.id.change_password, R.id.payment_req, R.id.rcvd_payment_request);

        // A second log-in overwrites the first user's preferences; the first Dashboard is simply
        // left behind.
        Dashboard distributor = login("9000000002", "dist123");
        assertTrue(home(distributor) instanceof Dashboard_frag_other);
        awaitText(distributor, "Distributor offer: 0.5% extra margin on fund transfers above Rs 50,000 this month.");
        assertShown(distributor, true, R.id.rcvd_payment_request, R.id.balance_transferred, R.id.complaint_other, R.id.change_password);
        assertShown(distributor, false, R.id.operator_code, R.id.payment_req, R.id.complain_list_ret);
    }

    @Test
    public void homesOpenWhenNoNewsIsStored() {
        login("9000000003", "ret123");
        // The Dashboard made by log-in already read the news, so a fresh one is built after the
        // removal to make the home parse the "[]" default.
        prefs().edit().remove("ret_holiday_array").commit();
        assertTrue(home(Robolectric.buildActivity(Dashboard.class).setup().get()) instanceof dashboard_frag_retailer);
        login("9000000002", "dist123");
        prefs().edit().remove("ret_holiday_array").commit();
        // The other home is checked the same way: with no stored array it still opens.
        assertTrue(home(Robolectric.buildActivity(Dashboard.class).setup().get()) instanceof Dashboard_frag_other);
    }

    @Test
    public void rememberMeFillsTheFieldsNextTime() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, "9000000003");
        type(login, R.id.Password, "ret123");
        click(login, R.id.remember_me);
        click(login, R.id.Login);
        // Log-in is answered asynchronously, so the test waits for Login to finish before asking
        // for the started Dashboard.
        await(login::isFinishing);

        // logout() returns the new Login the dashboard started; its fields are filled from what
        // remember-me kept.
        Login again = logout(next(login, Dashboard.class));
        assertEquals("9000000003", text(again, R.id.mobile));
        assertEquals("ret123", text(again, R.id.Password));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_me)).isChecked());

        // Only the box is unticked, with no log-in after it, yet a later Login shows empty fields,
        // so unticking alone forgets the stored values.
        click(again, R.id.remember_me);
        Login third = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("", text(third, R.id.mobile));
        assertFalse(((CheckBox) third.findViewById(R.id.remember_me)).isChecked());
    }

    @Test
    public void aStartWhileLoggedInGoesStraightToDashboard() {
        login("9000000003", "ret123");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The log-in above left the user logged in, so this Login starts Dashboard on its own;
        // next() takes that intent and checks its class.
        next(login, Dashboard.class);
        // next() consumed the one intent, so a null here means no second Dashboard was asked for.
        assertNull("a second Dashboard was started", shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }

    @Test
    public void balanceRefreshShowsTheServersBalance() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        // Locked on the server, as row() is, because the server answers from another thread.
        synchronized (server) {
            row("users", "userId", "3").put("currentBalance", 5123.5).put("utilityBalance", 1999.25);
        }
        click(dashboard, R.id.blnc);
        // The refresh shows the server's new value with two decimals: 5123.5 becomes "5123.50".
        awaitText(dashboard, "5123.50");
        assertTrue(Screens.shows(dashboard, "1999.25"));
        // The preference keeps the number's plain string, "5123.5", not the two-decimal text
        // shown.
        assertEquals("5123.5", prefs().getString("currentBalance", null));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.blnc).getVisibility());
        // After the reply the small loader is hidden again and the refresh button is back.
        assertEquals(View.GONE, dashboard.findViewById(R.id.loaderSmall).getVisibility());

        // whileDown stops the server, taps, lets the failed request land, then listens on 8085
        // again.
        whileDown(() -> click(dashboard, R.id.blnc));
        awaitText(dashboard, "Request failed. Please try again.");
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.blnc).getVisibility());
        // A failed refresh must restore the button and hide the loader just as a successful one
        // does.
        assertEquals(View.GONE, dashboard.findViewById(R.id.loaderSmall).getVisibility());
    }

    @Test
    public void logOutThroughItsDialogBackToLogin() {
        Dashboard dashboard = login("9000000003", "ret123");
        Login login = logout(dashboard);
        assertTrue(dashboard.isFinishing());
        // After log-out the key "false" holds "false", the same state the login() helper writes
        // before logging in.
        assertEquals("false", prefs().getString("false", null));
        // Logged out, the new Login stays on screen instead of moving on to Dashboard.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheAppsLink() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.shareapp);
        // Read from the application's shadow rather than the dashboard's, so that is where the app
        // is expected to start the share.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the app's store page address for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=recharge.ag.online"));
    }

    @Test
    public void signUpThenLogIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.signup);
        SignUp signUp = next(login, SignUp.class);
        type(signUp, R.id.name, "Asha Stores");
        type(signUp, R.id.mobile, "9123456780");
        type(signUp, R.id.password, "asha123");
        type(signUp, R.id.password_confirm, "asha123");
        // Spinner positions as the screen lists them; the home check below shows that this
        // userType choice gives a retailer account.
        select(signUp, R.id.userType, 1);
        select(signUp, R.id.commissionType, 2);
        click(signUp, R.id.submit);
        awaitText(signUp, "Registration successful. Please log in.");
        // After the success message the sign-up screen starts Login, which next() checks.
        next(signUp, Login.class);

        Dashboard dashboard = login("9123456780", "asha123");
        assertTrue(home(dashboard) instanceof dashboard_frag_retailer);
        // A new account's balance shows as "0.00".
        assertTrue(Screens.shows(dashboard, "0.00"));
    }

    @Test
    public void forgotPasswordThenTheRightOtpSetsTheNewPassword() {
        activity_otp otp = forgotPassword("9000000003");
        // lastOtp gives the code the server issued for this number, so the right OTP is typed.
        fillOtp(otp, "fresh99", server.lastOtp("9000000003"));
        awaitText(otp, "Your password has been changed. Please log in.");
        next(otp, Login.class);
        // login() only passes if Dashboard starts, which proves the new password took effect.
        login("9000000003", "fresh99");
    }

    @Test
    public void aLogInOrForgotPasswordRequestThatFailsIsReported() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, "9000000003");
        type(login, R.id.Password, "ret123");
        // The log-in request fails while the server is down; Login must stay open and report it.
        whileDown(() -> click(login, R.id.Login));
        awaitText(login, "Request failed. Please try again.");
        assertFalse(login.isFinishing());

        click(login, R.id.forgot);
        Forget_password forgot = next(login, Forget_password.class);
        type(forgot, R.id.mobile, "9000000003");
        whileDown(() -> click(forgot, R.id.submit));
        // The forgot-password request fails the same way and shows the same message.
        awaitText(forgot, "Request failed. Please try again.");
    }

    @Test
    public void theThirdWrongOtpSendsTheUserBackToForgetPassword() {
        activity_otp otp = forgotPassword("9000000003");
        // Picks a code sure to differ from the issued one: if the server issued "000000", "111111"
        // is typed instead.
        String wrong = server.lastOtp("9000000003").equals("000000") ? "111111" : "000000";
        fillOtp(otp, "fresh99", wrong);
        // Three attempts in all: the first wrong code leaves 2, the second leaves 1, and the third
        // sends the user back.
        awaitText(otp, "Wrong OTP. 2 attempt(s) left.");
        assertNull(shadowOf(otp).getNextStartedActivity());
        // The old snackbar must time out first, or the next message may never show under
        // Robolectric.
        snackbarGone();
        // The fields keep what fillOtp typed, so tapping submit again sends the same wrong code.
        click(otp, R.id.submit);
        awaitText(otp, "Wrong OTP. 1 attempt(s) left.");
        snackbarGone();
        click(otp, R.id.submit);
        awaitText(otp, "Wrong OTP entered 3 times. Please request a new OTP.");
        next(otp, Forget_password.class);
        // The old password still works, so the failed attempts changed nothing.
        login("9000000003", "ret123");
    }

    @Test
    public void updateProfileSavesTheEditsAndNewCity() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.profile);
        Update_profile profile = next(dashboard, Update_profile.class);
        // The profile's fields fill from a reply, so the test waits for a loaded field before
        // checking the others.
        await(() -> "Kumar".equals(text(profile, R.id.lname)));
        assertEquals("Ravi Mobile Shop", text(profile, R.id.fname));
        assertEquals("New Delhi", ((Spinner) profile.findViewById(R.id.city)).getSelectedItem().toString());

        type(profile, R.id.lname, "Verma");
        // Position 13 of the state list; the server row below stores it as stateId 14.
        select(profile, R.id.state, 13);
        assertEquals("Maharashtra", ((Spinner) profile.findViewById(R.id.state)).getSelectedItem().toString());
        // Position 1 of the city list shown after the state change, stored below as cityId 24.
        select(profile, R.id.city, 1);
        click(profile, R.id.submit);
        awaitText(profile, "Profile updated successfully.");
        next(profile, Dashboard.class);
        // Read straight from the server's users table once the screen has reported success.
        JSONObject user = row("users", "userId", "3");
        assertEquals("Verma", user.getString("lastName"));
        assertEquals("14", user.getString("stateId"));
        assertEquals("24", user.getString("cityId"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.change_password);
        Change_password change = next(dashboard, Change_password.class);
        type(change, R.id.oldP, "ret123");
        type(change, R.id.newP, "newret1");
        type(change, R.id.confirmP, "newret1");
        click(change, R.id.submit);
        awaitText(change, "Password changed successfully.");
        next(change, Dashboard.class);
        // Dashboard only starts if the server accepted the new password.
        login("9000000003", "newret1");
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.feedback);
        Feedback feedback = next(dashboard, Feedback.class);
        type(feedback, R.id.feedback, "Please add more gas operators.");
        click(feedback, R.id.submit);
        awaitText(feedback, "Thankyou for your feedback.");
        next(feedback, Dashboard.class);
        // The feedback row is keyed by the logged-in user's id.
        assertEquals("Please add more gas operators.", row("feedback", "userId", "3").getString("message"));
    }

    @Test
    public void messagesShowTheUsersNotificationsPaged() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.msg);
        // The messages fragment replaces the home in R.id.frame; it is not a separate activity.
        assertTrue(home(dashboard) instanceof messages);
        awaitText(dashboard, "Your payment request #21 has been approved.");
        RecyclerView rv = dashboard.findViewById(R.id.rv);
        // The first page holds 15 rows.
        assertEquals(15, rv.getAdapter().getItemCount());
        // 100000 px is more than this list's height, so the scroll reaches the end and asks for
        // the next page, which brings 5 more rows.
        rv.scrollBy(0, 100000);
        await(() -> rv.getAdapter().getItemCount() == 20);
        // The RecyclerView binds only rows in view, so the last message shows only after this
        // second scroll.
        rv.scrollBy(0, 100000);
        awaitText(dashboard, "Your wallet has been credited with Rs 500.");
    }

    @Test
    public void homeAfterMessagesShowsOnlyTheHomeScreen() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.msg);
        click(dashboard, R.id.home_ll);
        assertTrue(home(dashboard) instanceof dashboard_frag_retailer);
        // No back-stack entries and one fragment: tapping home replaced the messages rather than
        // stacking the home on top.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, dashboard.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void messagesAskForAPageAgainAfterItFailed() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.msg);
        awaitText(dashboard, "Your payment request #21 has been approved.");
        // A page asked for while the server is down fails, and the next scroll to the end must ask
        // for it again.
        asksAgainAfterAFailedPage(dashboard);
        // The count is the same 20 the list reaches without a failure, so no page was added twice.
        assertEquals(20, ((RecyclerView) dashboard.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void messagesOfAUserWithNoneSayNoRecordFound() {
        Dashboard dashboard = login("9000000006", "ret666");
        click(dashboard, R.id.msg);
        awaitText(dashboard, "No record found");
        // The last dialog shown, the request's progress dialog, must be closed once the empty
        // reply arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPushNotificationOpensTheMessages() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Wallet credited").putExtra("message", "Rs 500 added to your wallet.");
        // The receiver is called directly with the broadcast a push would deliver.
        new FirebaseBackgroundService().onReceive(RuntimeEnvironment.getApplication(), push);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Wallet credited", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rs 500 added to your wallet.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens Login, marked with the "noti" extra.
        assertEquals(Login.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("noti"));

        // Logged in first so that Login, built with the notification's intent, goes straight on to
        // Dashboard.
        login("9000000003", "ret123");
        Login login = Robolectric.buildActivity(Login.class, open).setup().get();
        Dashboard dashboard = next(login, Dashboard.class);
        // The "noti" extra makes Dashboard open with the messages in place of the home.
        assertTrue(home(dashboard) instanceof messages);
        awaitText(dashboard, "Your payment request #21 has been approved.");
    }

    @Test
    public void aPushWithOnlyATitleIsStillNotified() {
        // No "message" extra at all, yet a notification with the title must still be posted.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Wallet credited");
        new FirebaseBackgroundService().onReceive(RuntimeEnvironment.getApplication(), push);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals("Wallet credited", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void contactUsAndBankDetailsShowTheirContent() {
        // Another retailer account; for the first one the bank-details row is hidden.
        Dashboard dashboard = login("9000000005", "ret555");
        click(dashboard, R.id.contactus);
        Contact_us contact = next(dashboard, Contact_us.class);
        assertTrue(Screens.shows(contact, "Email: support@example.com"));

        // click() taps the row whatever its visibility; only open() checks that it is shown.
        click(dashboard, R.id.bank_detail);
        Bank_details banks = next(dashboard, Bank_details.class);
        awaitText(banks, "State Bank of India");
        assertTrue(Screens.shows(banks, "SBIN0001234"));
        assertTrue(Screens.shows(banks, "30123456789"));
        assertTrue(Screens.shows(banks, "Nehru Place, New Delhi"));
        // Three banks are expected in the list.
        assertEquals(3, ((RecyclerView) banks.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void bankDetailsOpenEmptyWithNoBanksStored() {
        Dashboard dashboard = login("9000000005", "ret555");
        // Both arrays are removed after log-in stored them, so the screen must cope with the
        // missing keys.
        prefs().edit().remove("bank_array").remove("acc_array").commit();
        click(dashboard, R.id.bank_detail);
        Bank_details banks = next(dashboard, Bank_details.class);
        // The list opens empty instead of failing.
        assertEquals(0, ((RecyclerView) banks.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    // ---- error paths ----

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, "9000000003");
        type(login, R.id.Password, "nope123");
        click(login, R.id.Login);
        // The server's own message is shown and Login stays open.
        awaitText(login, "Invalid mobile number or password.");
        assertFalse(login.isFinishing());
        // Robolectric gives each test fresh preferences, so null means the failed log-in wrote
        // nothing under this key.
        assertNull(prefs().getString("false", null));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.change_password);
        Change_password change = next(dashboard, Change_password.class);
        type(change, R.id.oldP, "ret999");
        type(change, R.id.newP, "newret1");
        type(change, R.id.confirmP, "newret1");
        click(change, R.id.submit);
        // The server refuses the change, and the old password still logs in afterwards.
        awaitText(change, "The old password is incorrect.");
        login("9000000003", "ret123");
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, "9000000003");
        click(login, R.id.Login);
        // Checked at once, with no waiting: empty fields are refused on the screen before any
        // request is sent.
        assertTrue(Screens.shows(login, "Please enter password."));
        // Lets this snackbar time out so the next screen's message shows alone.
        snackbarGone();

        click(login, R.id.signup);
        SignUp signUp = next(login, SignUp.class);
        click(signUp, R.id.submit);
        assertTrue(Screens.shows(signUp, "Please enter your name."));
        snackbarGone();

        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.feedback);
        Feedback feedback = next(dashboard, Feedback.class);
        click(feedback, R.id.submit);
        assertTrue(Screens.shows(feedback, "Please enter your feedback."));
    }

    // ---- helpers ----

    private static Fragment home(Dashboard dashboard) {
        // Without this, a replace just committed may not yet be applied, and findFragmentById
        // would return the old fragment.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void assertShown(Activity activity, boolean shown, int... ids) {
        for (int id : ids) {
            // The message names the view's resource entry, so a failure says which row was wrong.
            assertEquals(activity.getResources().getResourceEntryName(id), shown,
                    activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // A no-op condition, so await just advances the main looper 100 ms, letting a spinner
        // report its selection after layout as the property requires.
        await(() -> true);
    }

    /** Taps Logout, then OK in its dialog, and opens the Login screen it starts. */
    private static Login logout(Dashboard dashboard) {
        click(dashboard, R.id.logout);
        // The log-out confirmation is the latest dialog; it must be showing before OK is tapped.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        // OK is expected to start Login from the dashboard, which next() builds and returns.
        return next(dashboard, Login.class);
    }

    private activity_otp forgotPassword(String mobile) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.forgot);
        Forget_password forgot = next(login, Forget_password.class);
        type(forgot, R.id.mobile, mobile);
        click(forgot, R.id.submit);
        // Only after this message is the OTP screen started.
        awaitText(forgot, "An OTP has been sent to your mobile number.");
        return next(forgot, activity_otp.class);
    }

    private static void fillOtp(activity_otp otp, String password, String code) {
        type(otp, R.id.password, password);
        type(otp, R.id.password_confirm, password);
        // All three fields are filled before submit, so each OTP test sends a complete form.
        type(otp, R.id.otp, code);
        click(otp, R.id.submit);
    }
}
