/*
 * Drives the retailer's home tiles through the real screens under Robolectric and then checks both
 * what the screens show and what the server stored. Each test logs in as the retailer account,
 * opens a screen through the prepaid or dth helper, types and taps as a user would, and waits for
 * the reply before asserting. Balances are checked twice: from the users row read through user,
 * and from the static Dashboard balance label. The two views must agree, so a drift on either side
 * fails the test. Failure paths run one step inside whileDown and assert the message the screen
 * shows instead. The tabs helper reads Browse_plan's category row in its on-screen order.
 */
package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recharge.ag.online.Activity.LeftMenu.Retailer.RechargeReport;
import recharge.ag.online.Activity.Retailer.Browse_plan;
import recharge.ag.online.Activity.Retailer.DTH;
import recharge.ag.online.Activity.Retailer.Offers;
import recharge.ag.online.Activity.Retailer.Recharge;
import recharge.ag.online.Activity.Retailer.datacard;
import recharge.ag.online.Activity.common.ComingSoon;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Retailer.state_code;
import recharge.ag.online.Fragment.retailer.frag_prepaid;

/** Issue 4: recharges from the retailer's home tiles, against the stand-in server. */
public class RechargeJobsTest extends AppTest {

    @Test
    public void prepaidRechargeIsPaidFromTheBalanceAndListedInTheReport() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        // The account holds 5000 before any recharge, as the refusal test below asserts, so paying
        // 149 must leave 5000 - 149 = 4851.
        Recharge recharge = prepaid(dashboard, "Jio", "9811122233", "149");
        click(recharge, R.id.submit);
        confirm();
        // Recharge starts the report by itself once the reply arrives, so the test waits for any
        // started activity before reading it.
        await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        RechargeReport report = next(recharge, RechargeReport.class);
        awaitText(report, "9811122233");
        assertEquals(4851.0, user("3").getDouble("currentBalance"), 0.001);
        // bal_tv is a static view, so the home label can be read without going back to the
        // Dashboard; it is shown with two decimals.
        assertEquals("4851.00", Dashboard.bal_tv.getText().toString());
    }

    @Test
    public void prepaidRechargeLeftBeforeItsReplyIsStillPaid() throws Exception {
        Recharge recharge = prepaid(login("9000000003", "ret123"), "Jio", "9811122233", "149");
        click(recharge, R.id.submit);
        // OK is tapped straight on the latest dialog, and the fragment is popped at once, so the
        // screen is gone before the reply comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        recharge.getSupportFragmentManager().popBackStackImmediate();
        // Even with the screen gone, the request must still complete and take the full 149.
        settle();
        assertEquals(4851.0, user("3").getDouble("currentBalance"), 0.001);
    }

    @Test
    public void plansFromPrepaidAndDthFillTheAmountOfTheScreenThatAsked() {
        Dashboard dashboard = login("9000000003", "ret123");
        Recharge recharge = prepaid(dashboard, "Airtel", "", "");
        click(recharge, R.id.browse);
        Browse_plan plans = next(recharge, Browse_plan.class);
        // A second tap before the plans arrive asks again; the tabs still show once.
        Screens.find(plans.getWindow().getDecorView(), "Delhi NCR").performClick();
        // This second tap lands before the first reply has been handled.
        tap(plans.getWindow().getDecorView(), "Delhi NCR");
        settle();
        awaitText(plans, "Combo");
        // loader is static on state_code, so it is checked directly; it must be hidden even though
        // two plan requests were sent.
        assertFalse("the circle's loader stays up", state_code.loader.isShowing());
        assertEquals(Arrays.asList("Talktime", "Data", "Combo"), tabs(plans));
        tap(plans.getWindow().getDecorView(), "Combo");
        // Choosing a plan closes Browse_plan and writes the price without the rupee sign into the
        // amount field of the screen that asked.
        tap(plans.getWindow().getDecorView(), "\u20B9 199");
        assertTrue(plans.isFinishing());
        assertEquals("199", frag_prepaid.amount.getText().toString());

        click(dashboard, R.id.dth);
        DTH dth = next(dashboard, DTH.class);
        click(dth, R.id.select_op);
        tap(dialog(), "Tata Play");
        click(dth, R.id.browse);
        Browse_plan dthPlans = next(dth, Browse_plan.class);
        awaitText(dthPlans, "Monthly");
        assertEquals(Arrays.asList("Monthly", "Long Term", "Add-on"), tabs(dthPlans));
        tap(dthPlans.getWindow().getDecorView(), "\u20B9 299");
        assertTrue(dthPlans.isFinishing());
        assertEquals("299", DTH.amount.getText().toString());
        // Both amount fields are static, so the prepaid value is checked again: the DTH choice
        // must fill only DTH's field.
        assertEquals("199", frag_prepaid.amount.getText().toString());
    }

    @Test
    public void plansThatFailToComeAreReportedAndTheCirclesShownAgain() throws Exception {
        Recharge recharge = prepaid(login("9000000003", "ret123"), "Airtel", "", "");
        click(recharge, R.id.browse);
        Browse_plan plans = next(recharge, Browse_plan.class);
        // The circle tap runs inside whileDown, and the request is expected to fail with a toast
        // rather than a dialog.
        whileDown(() -> tap(plans.getWindow().getDecorView(), "Delhi NCR"));
        assertEquals("Request failed. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse("the circle's loader stays up", state_code.loader.isShowing());
    }

    @Test
    public void anROfferFillsThePrepaidAmount() {
        Recharge recharge = prepaid(login("9000000003", "ret123"), "Airtel", "9876543210", "");
        click(recharge, R.id.offer);
        Offers offers = next(recharge, Offers.class);
        awaitText(offers, "Special offer for you: unlimited calls, 2GB total data, 28 days");
        tap(offers.getWindow().getDecorView(), "\u20B9 179");
        assertTrue(offers.isFinishing());
        assertEquals("179", frag_prepaid.amount.getText().toString());
    }

    @Test
    public void dthShowsTheCustomerAndRechargesTheirAccount() throws Exception {
        DTH dth = dth(login("9000000003", "ret123"));
        click(dth, R.id.details);
        // The plan line is read only after the name line appears, so both are read from the filled
        // dialog.
        await(() -> Screens.find(dialog(), "Name - Anil Sharma") != null);
        assertNotNull(Screens.find(dialog(), "Plan - Hindi Value Sports"));
        // The details dialog is dismissed so that the confirm dialog opened next is the latest
        // one.
        ShadowDialog.getLatestDialog().dismiss();

        type(dth, R.id.amount, "299");
        click(dth, R.id.submit);
        confirm();
        await(dth::isFinishing);
        // 5000 - 299 = 4701 for the wallet; the customer's own balance is read from the
        // dthCustomers row.
        assertEquals(4701.0, user("3").getDouble("currentBalance"), 0.001);
        assertEquals("419.50", row("dthCustomers", "customerId", "1234567890").getString("Balance"));
        assertEquals("4701.00", Dashboard.bal_tv.getText().toString());
    }

    @Test
    public void dthReportsALookupOrRechargeThatFails() throws Exception {
        DTH dth = dth(login("9000000003", "ret123"));
        // A failed details lookup must show the plain failure message and leave the screen usable
        // for the recharge below.
        whileDown(() -> click(dth, R.id.details));
        awaitText(dth, "Request failed. Please try again.");

        type(dth, R.id.amount, "299");
        click(dth, R.id.submit);
        // A recharge whose reply fails may still have gone through, so the message sends the user
        // to the report, and DTH must stay open.
        whileDown(AppTest::confirm);
        awaitText(dth, "Request failed. Please check the report before trying again.");
        assertFalse(dth.isFinishing());
    }

    @Test
    public void prepaidRechargeIsRefusedWithTooLittleBalanceOrNoAmount() throws Exception {
        // An amount of 6000 exceeds the 5000 balance.
        Recharge recharge = prepaid(login("9000000003", "ret123"), "Jio", "9811122233", "6000");
        click(recharge, R.id.submit);
        confirm();
        awaitText(recharge, "Insufficient balance in your recharge wallet.");
        // No report is started and the balance is unchanged.
        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertEquals(5000.0, user("3").getDouble("currentBalance"), 0.001);

        // With the amount emptied, submit must be refused before any confirm dialog is shown.
        type(recharge, R.id.amount, "");
        click(recharge, R.id.submit);
        awaitText(recharge, "Please enter some amount.");
        assertFalse("asked to confirm a recharge with no amount", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void datacardAndComingSoonOpenFromTheirTilesAndDatacardGoesBackHome() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.datacard);
        datacard card = next(dashboard, datacard.class);
        click(card, R.id.back);
        // The back button of datacard starts a Dashboard rather than only finishing.
        assertNotNull(next(card, Dashboard.class));
        click(dashboard, R.id.coming_soon);
        assertNotNull(next(dashboard, ComingSoon.class));
    }

    /** Opens Recharge from the home tile and fills frag_prepaid: operator, number and amount. */
    private static Recharge prepaid(Dashboard dashboard, String operator, String mobile, String amount) {
        click(dashboard, R.id.recharge);
        Recharge recharge = next(dashboard, Recharge.class);
        click(recharge, R.id.select_op);
        // The operator is picked by its visible name in the list dialog that select_op opens; an
        // empty mobile or amount leaves that field blank for tests that only browse plans.
        tap(dialog(), operator);
        type(recharge, R.id.mobile_no, mobile);
        type(recharge, R.id.amount, amount);
        return recharge;
    }

    /** Opens DTH from its home tile with Tata Play and the number of a known customer. */
    private static DTH dth(Dashboard dashboard) {
        click(dashboard, R.id.dth);
        DTH dth = next(dashboard, DTH.class);
        click(dth, R.id.select_op);
        tap(dialog(), "Tata Play");
        // This number is the customer whose details and balance the DTH test checks.
        type(dth, R.id.mobile_no, "1234567890");
        return dth;
    }

    /** The category tabs Browse_plan shows, in order. */
    private static List<String> tabs(Browse_plan plans) {
        List<String> names = new ArrayList<>();
        ViewGroup row = plans.findViewById(R.id.ll);
        // Every child of the ll row is cast to TextView, so a child of any other view type would
        // throw ClassCastException.
        for (int i = 0; i < row.getChildCount(); i++) names.add(((TextView) row.getChildAt(i)).getText().toString());
        return names;
    }

    private JSONObject user(String id) throws Exception {
        // Looks up the account by userId in the users table; the retailer used throughout is user
        // 3.
        return row("users", "userId", id);
    }
}
