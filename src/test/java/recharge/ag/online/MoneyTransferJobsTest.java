/*
 * Drives the retailer's money-transfer flows through Robolectric, using AppTest's login, typing,
 * clicking, waiting and data helpers, and checks both what the screen shows and the rows and
 * preferences stored behind it. Each test logs in, opens MoneyTransfer from the dashboard tile and
 * follows the fragment in the framell container as the steps move on: remitter lookup,
 * registration with its OTP, and the beneficiary list. Row buttons are found by walking up from
 * the text that shows a beneficiary's name. OTP or amount entry goes through the adapter's dialog
 * and confirm(). OTPs are read back from the server by keys such as ben:3 or outlet:5.
 */
package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.Activity.Retailer.Outlet_otp;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Fragment.retailer.add_beneficiary;
import recharge.ag.online.Fragment.retailer.beneficiary_list;
import recharge.ag.online.Fragment.retailer.otp_remitter;
import recharge.ag.online.Fragment.retailer.remitter_number;
import recharge.ag.online.Fragment.retailer.remitter_registration;

/** Issue 5: money transfer and outlet registration from the retailer's home tile. */
public class MoneyTransferJobsTest extends AppTest {

    @Test
    public void knownRemitterShowsItsBeneficiaries() {
        MoneyTransfer money = lookUp(login("9000000003", "ret123"), "9111111111");
        await(() -> current(money) instanceof beneficiary_list);
        awaitText(money, "Suresh Kumar");
        assertTrue(Screens.shows(money, "Anita Sharma"));
        // The known remitter's id lands in the remId preference; the remitter registered later is
        // expected to get "2".
        assertEquals("1", prefs().getString("remId", null));
        // No activity was started, so retailer 3 is not sent to Outlet_otp, unlike retailer 5 in
        // the outlet test.
        assertNull("a registered outlet was asked for an OTP", shadowOf(money).getNextStartedActivity());
    }

    @Test
    public void aRecreatedMoneyTransferStaysOnItsStep() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.money_transfer);
        // Builds MoneyTransfer from the intent the dashboard started, so the test holds a
        // controller that can recreate the activity.
        ActivityController<MoneyTransfer> money = Robolectric.buildActivity(MoneyTransfer.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        type(money.get(), R.id.mobile, "9111111111");
        click(money.get(), R.id.submit);
        await(() -> current(money.get()) instanceof beneficiary_list);
        // Recreating destroys and rebuilds the activity; the fragment in framell must come back as
        // the beneficiary list rather than the first step.
        money.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(money.get()) instanceof beneficiary_list);
    }

    @Test
    public void unknownRemitterRegistersWithItsOtpAndIsThenFound() throws Exception {
        MoneyTransfer money = registerAnUnknownRemitter();
        String otp = server.lastOtp("9444444444");

        // wrong() always differs from the real OTP, so this attempt must be refused.
        type(money, R.id.otp, wrong(otp));
        click(money, R.id.submit_login);
        awaitText(money, "Wrong OTP.");
        // A zero FLAG_NOT_TOUCHABLE bit means the window takes touches again after the refused
        // attempt.
        assertEquals(0, money.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The refused attempt leaves the remitter row unverified.
        assertEquals("0", row("remitters", "mobile", "9444444444").getString("verified"));

        type(money, R.id.otp, otp);
        click(money, R.id.submit_login);
        // After a good OTP the flow returns to the lookup step, and a fresh lookup of the same
        // number then reaches the list.
        await(() -> current(money) instanceof remitter_number);
        assertEquals("1", row("remitters", "mobile", "9444444444").getString("verified"));
        type(money, R.id.mobile, "9444444444");
        click(money, R.id.submit);
        await(() -> current(money) instanceof beneficiary_list);
        assertEquals("2", prefs().getString("remId", null));
    }

    @Test
    public void failedOtpCheckIsToldAndLeavingTheOtpStepFreesTheScreen() throws Exception {
        MoneyTransfer money = registerAnUnknownRemitter();
        type(money, R.id.otp, server.lastOtp("9444444444"));
        // The submit runs inside whileDown, and the test expects the failure message rather than
        // the next step.
        whileDown(() -> click(money, R.id.submit_login));
        awaitText(money, "Request failed. Please try again.");
        // Waits until the screen is usable again before the second attempt.
        awaitIdle(money);

        // Back out of the OTP step while its check is on its way.
        whileDown(() -> {
            money.findViewById(R.id.submit_login).performClick();
            money.getSupportFragmentManager().popBackStackImmediate();
        });
        // Leaving the OTP step lands back on registration, and awaitIdle then expects the screen
        // to be freed.
        assertTrue(current(money) instanceof remitter_registration);
        awaitIdle(money);
    }

    @Test
    public void addedBeneficiaryIsVerifiedByItsOtp() throws Exception {
        MoneyTransfer money = beneficiaries();
        click(money, R.id.add_request);
        await(() -> current(money) instanceof add_beneficiary);
        type(money, R.id.bname, "Ravi Verma");
        type(money, R.id.mobile, "9555555555");
        type(money, R.id.acc, "112233445566");
        type(money, R.id.ifsc, "ICIC0000456");
        click(money, R.id.submit);
        await(() -> current(money) instanceof beneficiary_list);
        ((RecyclerView) money.findViewById(R.id.rv)).scrollToPosition(2);
        awaitText(money, "Ravi Verma");
        // An unverified beneficiary shows Verify; after its OTP it shows Transfer and its status
        // becomes "1".
        assertEquals(View.VISIBLE, button(money, "Ravi Verma", R.id.Verify).getVisibility());

        tapRow(money, "Ravi Verma", R.id.Verify);
        // The new beneficiary has id 3, so its OTP is stored under ben:3.
        enter(server.lastOtp("ben:3"));
        awaitText(money, "Beneficiary Ravi Verma verified.");
        assertEquals(View.VISIBLE, button(money, "Ravi Verma", R.id.Transfer).getVisibility());
        assertEquals("1", row("beneficiaries", "beneficiaryId", "3").getString("status"));
    }

    @Test
    public void resentOtpOpensTheDialogAndVerifies() throws Exception {
        MoneyTransfer money = beneficiaries();
        tapRow(money, "Anita Sharma", R.id.Resend);
        awaitText(money, "OTP sent again to the remitter's mobile.");
        enter(server.lastOtp("ben:2"));
        awaitText(money, "Beneficiary Anita Sharma verified.");
        assertEquals("1", row("beneficiaries", "beneficiaryId", "2").getString("status"));
    }

    @Test
    public void accountIsValidated() {
        MoneyTransfer money = beneficiaries();
        tapRow(money, "Suresh Kumar", R.id.validate);
        confirm();
        awaitText(money, "Account 12345678901 is valid: Suresh Kumar, State Bank of India.");
    }

    @Test
    public void beneficiaryIsDeletedWithAnOtp() throws Exception {
        MoneyTransfer money = beneficiaries();
        Fragment list = current(money);
        tapRow(money, "Anita Sharma", R.id.Delete);
        // The argument to enter() is read before enter() waits for the dialog, so this waits until
        // the delete OTP exists rather than passing null.
        await(() -> server.lastOtp("delben:2") != null);
        enter(server.lastOtp("delben:2"));
        // Requires a different fragment instance, so the old list still showing does not count as
        // the refreshed one.
        await(() -> current(money) != list && current(money) instanceof beneficiary_list);
        awaitText(money, "Suresh Kumar");
        assertFalse(Screens.shows(money, "Anita Sharma"));
        assertNull(row("beneficiaries", "beneficiaryId", "2"));
    }

    @Test
    public void transferIsTakenFromTheBalanceTheDashboardShows() throws Exception {
        MoneyTransfer money = beneficiaries();
        tapRow(money, "Suresh Kumar", R.id.Transfer);
        enter("1500");
        awaitText(money, "Rs 1500.00 sent to Suresh Kumar (12345678901). Ref IMPS1.");
        // 5000.00 minus the 1500 sent leaves 3500.00, both in the dashboard's static balance view
        // and in user 3's row.
        assertEquals("3500.00", Dashboard.bal_tv.getText().toString());
        assertEquals(3500.0, row("users", "userId", "3").getDouble("currentBalance"), 0.001);

        tapRow(money, "Anita Sharma", R.id.Resend);
        // Opening Resend after a transfer reuses the dialog layout with the same otp field id.
        View otp = otpDialog().getWindow().getDecorView();
        assertEquals("Enter OTP", text(otp, R.id.heading));
        // The "1500" typed for the transfer must not carry over into the OTP dialog.
        assertEquals("the amount is left in the OTP field", "", text(otp, R.id.otp));
    }

    @Test
    public void transferAboveTheBalanceIsRefused() throws Exception {
        MoneyTransfer money = beneficiaries();
        tapRow(money, "Suresh Kumar", R.id.Transfer);
        enter("6000");
        awaitText(money, "Insufficient balance.");
        // 6000 is above the 5000.00 balance, so neither the view nor the row changes.
        assertEquals("5000.00", Dashboard.bal_tv.getText().toString());
        assertEquals(5000.0, row("users", "userId", "3").getDouble("currentBalance"), 0.001);
    }

    @Test
    public void transferLostOnTheNetworkSaysToCheckTheReport() throws Exception {
        MoneyTransfer money = beneficiaries();
        tapRow(money, "Suresh Kumar", R.id.Transfer);
        ((EditText) otpDialog().findViewById(R.id.otp)).setText("1500");
        whileDown(AppTest::confirm);
        awaitText(money, "Request failed. Please check the report before trying again.");
    }

    @Test
    public void outletIsRegisteredWithTheResentOtp() throws Exception {
        Dashboard dashboard = login("9000000005", "ret555");
        click(dashboard, R.id.money_transfer);
        // Retailer 5 goes on from MoneyTransfer to Outlet_otp, since it has no outlet registered
        // yet.
        MoneyTransfer money = next(dashboard, MoneyTransfer.class);
        Outlet_otp outlet = next(money, Outlet_otp.class);
        awaitText(outlet, "OTP sent to your registered mobile number.");
        String first = server.lastOtp("outlet:5");
        click(outlet, R.id.resend);
        // Resend issues a new OTP under outlet:5, so the first one goes stale and is refused
        // below.
        await(() -> !first.equals(server.lastOtp("outlet:5")));
        settle();

        type(outlet, R.id.otp, first);
        click(outlet, R.id.submit_login);
        awaitText(outlet, "Wrong OTP.");
        // A wrong OTP keeps Outlet_otp open and leaves outletId at "0".
        assertFalse(outlet.isFinishing());
        assertEquals("0", prefs().getString("outletId", null));

        type(outlet, R.id.otp, server.lastOtp("outlet:5"));
        whileDown(() -> click(outlet, R.id.submit_login));
        awaitText(outlet, "Request failed. Please try again.");
        awaitIdle(outlet);
        // Retries with the current OTP still in the field after the failed request.
        click(outlet, R.id.submit_login);
        await(outlet::isFinishing);
        // A successful registration stores OUT1005 both in preferences and in user 5's row.
        assertEquals("OUT1005", prefs().getString("outletId", null));
        assertEquals("OUT1005", row("users", "userId", "5").getString("outletId"));
    }

    /** Looks up an unknown remitter and registers them, up to the step that asks for their OTP. */
    private static MoneyTransfer registerAnUnknownRemitter() {
        // 9444444444 is not a known remitter, so the lookup moves on to registration.
        MoneyTransfer money = lookUp(login("9000000003", "ret123"), "9444444444");
        await(() -> current(money) instanceof remitter_registration);
        type(money, R.id.rem_no, "9444444444");
        type(money, R.id.rem_name, "Kavita");
        type(money, R.id.rem_sname, "Rao");
        type(money, R.id.rem_pin, "110001");
        click(money, R.id.submit);
        await(() -> current(money) instanceof otp_remitter);
        return money;
    }

    /**
     * Only taps through; callers wait for whichever step the lookup leads to.
     */
    private static MoneyTransfer lookUp(Dashboard dashboard, String remitter) {
        click(dashboard, R.id.money_transfer);
        MoneyTransfer money = next(dashboard, MoneyTransfer.class);
        type(money, R.id.mobile, remitter);
        click(money, R.id.submit);
        return money;
    }

    /** Retailer 3's remitter 9111111111, its beneficiaries listed. */
    private static MoneyTransfer beneficiaries() {
        MoneyTransfer money = lookUp(login("9000000003", "ret123"), "9111111111");
        awaitText(money, "Anita Sharma");
        return money;
    }

    private static Fragment current(MoneyTransfer money) {
        // Steps swap fragments inside framell, so whatever sits there is the current step.
        return money.getSupportFragmentManager().findFragmentById(R.id.framell);
    }

    /** The button of the list row that shows this name. */
    private static View button(Activity activity, String name, int id) {
        // Finds the view that shows the name, for example a beneficiary's name text inside its
        // list row.
        View view = Screens.find(activity.getWindow().getDecorView(), name);
        assertNotNull("no row shows " + name, view);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    private static void tapRow(Activity activity, String name, int id) {
        button(activity, name, id).performClick();
        // Idles the looper so the click's posted work, such as opening a dialog, has run on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the OTP / amount dialog to show. */
    private static Dialog otpDialog() {
        // Checks the class as well, so only the beneficiary adapter's own dialog counts, and only
        // once it is showing.
        await(() -> latestDialog() instanceof recharge.ag.online.Adapter.Retailer.beneficiary_list_adapter.AlertDialog
                && latestDialog().isShowing());
        return latestDialog();
    }

    /** Waits for the OTP / amount dialog, types into it and taps OK. */
    private static void enter(String text) {
        ((EditText) otpDialog().findViewById(R.id.otp)).setText(text);
        confirm();
    }

    private static String wrong(String otp) {
        // "111111" gives "222222" and any other OTP gives "111111", so the result never equals the
        // real one.
        return otp.equals("111111") ? "222222" : "111111";
    }
}
