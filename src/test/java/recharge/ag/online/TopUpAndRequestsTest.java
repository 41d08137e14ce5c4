package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import recharge.ag.online.Activity.LeftMenu.Common.Add_request;
import recharge.ag.online.Activity.LeftMenu.Common.New_payment;
import recharge.ag.online.Activity.LeftMenu.Common.Payment_request;
import recharge.ag.online.Activity.common.Dashboard;

/** Wallet top-up by UPI and payment requests, from the Dashboard side menu. */
public class TopUpAndRequestsTest extends AppTest {

    @Test
    public void addMoneyByUpiCreditsTheWallet() {
        Dashboard dashboard = login("9000000003", "ret123");
        // The UPI result is delivered at once, with nothing failing.
        payByUpi(dashboard, "500", "SUCCESS").run();
        awaitText(dashboard, "Rs 500.00 added to your wallet.");
        // The wallet starts at 5000, so a 500 top-up shows 5500.00 on the Dashboard.
        assertEquals("5500.00", ((TextView) dashboard.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void aUpiPaymentThatCannotBeReportedSaysToCheckTheReport() throws Exception {
        Dashboard dashboard = login("9000000003", "ret123");
        // The UPI app reports success, but telling the server fails, so the money may have moved
        // and the user is sent to the report.
        whileDown(payByUpi(dashboard, "500", "SUCCESS"));
        awaitText(dashboard, "Request failed. Please check the report before trying again.");
    }

    @Test
    public void addMoneyLeftBeforeItsOrderComesStartsNoPayment() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.addmoney);
        type(dashboard, R.id.amount, "500");
        // The Dashboard is left before the order reply comes, so the UPI chooser must never start.
        leaveBeforeTheReply(dashboard);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void aFailedUpiPaymentAddsNothing() {
        Dashboard dashboard = login("9000000003", "ret123");
        payByUpi(dashboard, "700", "FAILURE").run();
        awaitText(dashboard, "Payment failed; nothing was added.");
        // A failed payment leaves the wallet at 5000.00.
        assertEquals("5000.00", ((TextView) dashboard.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void paymentRequestsListBothTabsAndAddRequestRaisesOne() {
        Payment_request list = open(login("9000000003", "ret123"), R.id.payment_req, Payment_request.class);
        awaitIdle(list);
        // The list loads on opening, then defaulttab is tapped once it is idle so the tab's own
        // rows are checked.
        click(list, R.id.defaulttab);
        awaitIdle(list);
        assertTrue(Screens.shows(list, "UTR610012345678"));
        assertTrue(Screens.shows(list, "₹ 1000"));
        click(list, R.id.utility);
        // The utility tab has no requests yet and must drop the other tab's rows.
        awaitText(list, "No record found");
        assertFalse(Screens.shows(list, "UTR610012345678"));

        click(list, R.id.add_request);
        Add_request add = next(list, Add_request.class);
        type(add, R.id.ref_no, "UTR7001");
        type(add, R.id.amount, "750");
        type(add, R.id.remark, "Utility top-up");
        click(add, R.id.submit);
        // Submitting closes Add_request once the server accepts it.
        await(add::isFinishing);

        // utility is tapped again so the list reloads and shows the new request.
        click(list, R.id.utility);
        awaitText(list, "UTR7001");
        assertTrue(Screens.shows(list, "State Bank of India"));
        assertTrue(Screens.shows(list, "Pending"));
    }

    @Test
    public void paymentRequestsRecoverFromAFailedTabAndAFailedPage() throws Exception {
        JSONObject me = post("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000003").put("password", "ret123"));
        // Fifteen requests from UTR900 to UTR9014 are posted straight to the server; the newest is
        // shown first.
        for (int i = 0; i < 15; i++) {
            post("AddPaymentRequest", me.getString("authoKey"), new JSONObject().put("userId", "3").put("bankId", "1")
                    .put("referenceId", "UTR90" + i).put("amount", "10").put("requestFor", "Recharge").put("tokenNumber", me.getString("tokenNumber")));
        }
        Payment_request list = open(login("9000000003", "ret123"), R.id.payment_req, Payment_request.class);
        awaitIdle(list);
        click(list, R.id.defaulttab);
        awaitText(list, "UTR9014");
        // A failed tap on utility must not leave the other tab's rows on screen.
        whileDown(() -> click(list, R.id.utility));
        awaitIdle(list);
        assertFalse(Screens.shows(list, "UTR9014"));

        click(list, R.id.defaulttab);
        awaitIdle(list);
        RecyclerView rv = list.findViewById(R.id.rv);
        // The first page holds 15 rows, and after the failed page is asked for again, the older
        // seeded request makes 16.
        assertEquals(15, rv.getAdapter().getItemCount());
        asksAgainAfterAFailedPage(list);
        assertEquals(16, rv.getAdapter().getItemCount());
    }

    @Test
    public void requestFormsOpenWithNoBanksStored() {
        login("9000000003", "ret123");
        // Removing both stored lists makes the two forms open with empty bank spinners rather than
        // fail.
        prefs().edit().remove("bank_array").remove("acc_array").commit();
        Add_request add = Robolectric.buildActivity(Add_request.class).setup().get();
        assertEquals(0, ((Spinner) add.findViewById(R.id.bank)).getCount());
        New_payment form = Robolectric.buildActivity(New_payment.class).setup().get();
        assertEquals(0, ((Spinner) form.findViewById(R.id.bank)).getCount());
    }

    @Test
    public void aRetailerUnderTheAdminSendsNewPaymentToTheAdmin() {
        // This retailer account's request form is New_payment, and it goes to the admin.
        Payment_request list = open(login("9000000005", "ret555"), R.id.payment_req, Payment_request.class);
        awaitIdle(list);
        click(list, R.id.defaulttab);
        awaitIdle(list);
        click(list, R.id.add_request);
        New_payment form = next(list, New_payment.class);
        type(form, R.id.ref_no, "UTR8001");
        type(form, R.id.amount, "2000");
        type(form, R.id.remark, "Wallet load");
        click(form, R.id.submit);
        awaitText(form, "Payment request sent to the admin.");

        // After sending, New_payment starts a fresh Payment_request that must already list the new
        // request.
        Payment_request after = next(form, Payment_request.class);
        awaitText(after, "UTR8001");
        assertTrue(Screens.shows(after, "₹ 2000"));
    }

    // ---- helpers ----

    /**
     * Adds money through the addmoney screen and plays the UPI app: one is installed for the upi
     * intent, checked to be the one offered with this order; returns what brings the result it
     * returns with this status to the Dashboard.
     */
    private static Runnable payByUpi(Dashboard dashboard, String amount, String status) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = "PayActivity";
        app.activityInfo.packageName = "com.google.android.apps.nbu.paisa.user";
        app.activityInfo.nonLocalizedLabel = "Google Pay";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), app);

        click(dashboard, R.id.addmoney);
        type(dashboard, R.id.amount, amount);
        click(dashboard, R.id.submit);
        Intent[] started = new Intent[1];
        // Each started activity is taken in turn until a chooser appears, since others may start
        // first.
        await(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        Intent chooser = started[0], pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.activityInfo.packageName, pay.getPackage());
        // The order id the Dashboard stored under oid must match the tr parameter of the payment
        // link, next to the typed amount.
        String order = prefs().getString("oid", null);
        assertTrue(pay.getDataString(), pay.getDataString().contains("&tr=" + order + "&am=" + amount + "&"));

        // The response echoes the order in txnId and txnRef, with status SUCCESS or FAILURE, as
        // the Dashboard receives it from the app.
        return () -> shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response",
                "txnId=T" + order + "&responseCode=00&Status=" + status + "&txnRef=" + order + "&"));
    }
}
