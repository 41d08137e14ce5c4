/*
 * Drives the retailer's bill payment screens through the app, logged in as 9000000003, and checks
 * each outcome against the server's rows and the Dashboard's utility balance. A test opens a bill
 * screen from a home tile, picks an operator from a dialog, fills the number and amount, submits
 * and confirms. The electricity screen first looks the bill up and takes its amount from that
 * lookup. The electricity, submit and pay helpers hold that shared path, and user reads the
 * retailer's server row, userId 3.
 */
package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import recharge.ag.online.Activity.Retailer.Electricity;
import recharge.ag.online.Activity.Retailer.Landline;
import recharge.ag.online.Activity.Retailer.Recharge;
import recharge.ag.online.Activity.Retailer.Water;
import recharge.ag.online.Activity.Retailer.gas;
import recharge.ag.online.Activity.common.Dashboard;

/** Issue 4: bill payments from the retailer's home tiles, against the stand-in server. */
public class BillJobsTest extends AppTest {

    @Test
    public void postpaidBillIsPaidFromTheUtilityBalance() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.recharge);
        Recharge recharge = next(dashboard, Recharge.class);
        click(recharge, R.id.post);
        click(recharge, R.id.select_op);
        tap(dialog(), "Airtel Postpaid");
        type(recharge, R.id.mobile_no, "9899999999");
        type(recharge, R.id.amount, "499");
        click(recharge, R.id.submit);
        confirm();
        awaitText(recharge, "Airtel Postpaid bill payment of \u20B9 499 for 9899999999 is successful.");
        // The assertions across these tests imply a starting utility balance of 2000: 2000 − 499 =
        // 1501 here, 2000 − 845 = 1155 and 2000 − 300 − 200 − 100 = 1400 below.
        assertEquals(1501.0, user().getDouble("utilityBalance"), 0.001);
        // The Dashboard's static balance view must show the new balance with two decimals, so the
        // screen has applied the server's reply as well.
        assertEquals("1501.00", Dashboard.u_bal.getText().toString());
    }

    @Test
    public void electricityBillIsFetchedThenPaidOff() throws Exception {
        Electricity electricity = electricity(login("9000000003", "ret123"));
        click(electricity, R.id.details);
        // The lookup's reply arrives asynchronously, so the test waits for the dialog text before
        // reading the amount.
        await(() -> Screens.find(dialog(), "Customer Name - Suresh Kumar") != null);
        assertNotNull(Screens.find(dialog(), "Amount - 845.00"));
        confirm();
        // Confirming the details dialog copies the looked-up 845.00 into the amount field, and the
        // payment below charges that amount without any typing.
        assertEquals("845.00", Electricity.amount.getText().toString());

        click(electricity, R.id.submit);
        awaitText(electricity, "BSES Rajdhani bill payment of \u20B9 845 for 100200300 is successful.");
        assertTrue(row("bills", "consumerNumber", "100200300").getBoolean("paid"));
        assertEquals(1155.0, user().getDouble("utilityBalance"), 0.001);
        assertEquals("1155.00", Dashboard.u_bal.getText().toString());
    }

    @Test
    public void electricityPaysOnlyTheBillLookedUpForTheNumberShownAndOnlyOnce() throws Exception {
        Electricity electricity = electricity(login("9000000003", "ret123"));
        click(electricity, R.id.details);
        await(() -> Screens.find(dialog(), "Amount - 845.00") != null);
        confirm();
        // After the lookup for 100200300, another number in the field must be refused rather than
        // paid with the old bill's amount.
        type(electricity, R.id.mobile_no, "100200301");
        click(electricity, R.id.submit);
        awaitText(electricity, "Please view bill details.");

        type(electricity, R.id.mobile_no, "100200300");
        click(electricity, R.id.submit);
        awaitText(electricity, "BSES Rajdhani bill payment of \u20B9 845 for 100200300 is successful.");
        // A second submit for the bill already paid is refused too, so the balance is charged
        // once: 1155, not 310.
        click(electricity, R.id.submit);
        awaitText(electricity, "Please view bill details.");
        assertEquals(1155.0, user().getDouble("utilityBalance"), 0.001);
    }

    @Test
    public void electricityReportsALookupOrPaymentThatFails() throws Exception {
        Electricity electricity = electricity(login("9000000003", "ret123"));
        // whileDown runs the tap while the server is unreachable; the lookup and the payment each
        // fail with their own message.
        whileDown(() -> click(electricity, R.id.details));
        awaitText(electricity, "Request failed. Please try again.");
        // With the server back, the same screen can look the bill up again, so the earlier failure
        // does not block a retry.
        click(electricity, R.id.details);
        await(() -> Screens.find(dialog(), "Amount - 845.00") != null);
        confirm();
        whileDown(() -> click(electricity, R.id.submit));
        awaitText(electricity, "Request failed. Please check the report before trying again.");
    }

    /** Opens Electricity from its home tile with BSES Rajdhani and the consumer number of an unpaid bill. */
    private static Electricity electricity(Dashboard dashboard) {
        click(dashboard, R.id.electricity);
        Electricity electricity = next(dashboard, Electricity.class);
        click(electricity, R.id.select_op);
        tap(dialog(), "BSES Rajdhani");
        type(electricity, R.id.mobile_no, "100200300");
        return electricity;
    }

    @Test
    public void gasWaterAndLandlineBillsArePaidFromTheUtilityBalance() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        // Each pay call opens its screen from the Dashboard again, so the three payments run one
        // after another, each on a fresh screen.
        pay(dashboard, R.id.gas, gas.class, "Indraprastha Gas", "5000123456", "300");
        pay(dashboard, R.id.water, Water.class, "Delhi Jal Board", "4400123456", "200");
        pay(dashboard, R.id.landline, Landline.class, "BSNL Landline", "01123456789", "100");
        assertEquals(1400.0, user().getDouble("utilityBalance"), 0.001);
    }

    @Test
    public void gasWaterAndLandlinePaymentsThatFailSayToCheckTheReport() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        payWhileDown(dashboard, R.id.gas, gas.class, "Indraprastha Gas", "5000123456");
        payWhileDown(dashboard, R.id.water, Water.class, "Delhi Jal Board", "4400123456");
        payWhileDown(dashboard, R.id.landline, Landline.class, "BSNL Landline", "01123456789");
    }

    /** Pays one bill through the screen behind a home tile; the Dashboard then shows the server's utility balance. */
    private void pay(Dashboard dashboard, int tile, Class<? extends Activity> screen, String operator, String number, String amount)
            throws Exception {
        Activity bill = submit(dashboard, tile, screen, operator, number, amount);
        confirm();
        // A successful payment closes the bill screen, and waiting for isFinishing makes the
        // balance check run after the reply was handled.
        await(bill::isFinishing);
        // %.2f turns a balance such as 1700.0 into "1700.00", the form the Dashboard shows.
        assertEquals(String.format("%.2f", user().getDouble("utilityBalance")), Dashboard.u_bal.getText().toString());
    }

    /** Confirms a bill payment while the server is off; the screen stays and tells the user. */
    private void payWhileDown(Dashboard dashboard, int tile, Class<? extends Activity> screen, String operator, String number)
            throws Exception {
        Activity bill = submit(dashboard, tile, screen, operator, number, "100");
        // confirm is passed as the action, so the tap on the confirmation's button, not the form's
        // submit, happens while the server is down.
        whileDown(AppTest::confirm);
        awaitText(bill, "Request failed. Please check the report before trying again.");
    }

    /** Fills a bill's form on the screen behind a home tile and submits it; the confirmation is left open. */
    private static Activity submit(Dashboard dashboard, int tile, Class<? extends Activity> screen, String operator, String number,
                                   String amount) {
        click(dashboard, tile);
        Activity bill = next(dashboard, screen);
        click(bill, R.id.select_op);
        tap(dialog(), operator);
        type(bill, R.id.mobile_no, number);
        type(bill, R.id.amount, amount);
        // Submitting opens a confirmation dialog: pay confirms it normally, and payWhileDown
        // confirms it with the server down.
        click(bill, R.id.submit);
        return bill;
    }

    private JSONObject user() throws Exception {
        return row("users", "userId", "3");
    }
}
