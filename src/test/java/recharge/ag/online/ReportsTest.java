/*
 * Checks the reports reached from the Dashboard side menu against rows kept on the server. Many
 * tests first seed data through postSuccess, which logs in with AppLoginFcm as a distributor or
 * the retailer and reuses the reply's authoKey and tokenNumber for later posts. They then log in
 * through the UI and open the report from its menu entry. Date-ranged reports are driven by search
 * with FROM and TO, while tabbed reports switch with their defaulttab and utility buttons. Paging
 * is tested by seeding more rows than the first page shows and scrolling, and
 * asksAgainAfterAFailedPage checks that a page lost to a failure is requested again. findsNothing
 * and openRechargeReport hold the steps several tests share.
 */
package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import recharge.ag.online.Activity.LeftMenu.Api.operator_code;
import recharge.ag.online.Activity.LeftMenu.Common.Ledger_report;
import recharge.ag.online.Activity.LeftMenu.Common.Margin_rate;
import recharge.ag.online.Activity.LeftMenu.Common.Recv_bal_report;
import recharge.ag.online.Activity.LeftMenu.Retailer.Complan_list_ret;
import recharge.ag.online.Activity.LeftMenu.Retailer.Operators_commision;
import recharge.ag.online.Activity.LeftMenu.Retailer.RechargeReport;
import recharge.ag.online.Activity.LeftMenu.others.Balance_rcvd_report;
import recharge.ag.online.Activity.common.Dashboard;

/** The reports of the Dashboard side menu: balance received, ledger, recharges, complaints, codes and commissions. */
public class ReportsTest extends AppTest {

    /**
     * Dates are typed day-month-year; the range is wide enough to take in every seeded and posted
     * record.
     */
    static final String FROM = "01-01-2020", TO = "31-12-2030";

    @Test
    public void balanceReceivedShowsTheTransfersOfEachWalletInTheRange() throws Exception {
        JSONObject dist = postSuccess("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000002").put("password", "dist123"));
        // One body serves both transfers: put changes amount on the same object, so the second
        // post sends 120 with the other fields unchanged.
        JSONObject send = new JSONObject().put("userId", "2").put("tokenNumber", dist.getString("tokenNumber"))
                .put("transferTo", "9000000003").put("requestId", "0").put("message", "");
        postSuccess("TransferBalance", dist.getString("authoKey"), send.put("amount", "250"));
        postSuccess("UtilityBalanceTransfer", dist.getString("authoKey"), send.put("amount", "120"));

        Recv_bal_report report = open(login("9000000003", "ret123"), R.id.rcvd_balance, Recv_bal_report.class);
        search(report, FROM, TO);
        // The recharge-wallet view must list the 250 transfer with its sender, but not the 120
        // sent to the utility wallet.
        awaitText(report, "₹ 250");
        assertTrue(Screens.shows(report, "Star Distributors"));
        assertFalse(Screens.shows(report, "₹ 120"));

        // Switching to utility needs a fresh search before its rows show.
        click(report, R.id.utility);
        search(report, FROM, TO);
        awaitText(report, "₹ 120");
        assertFalse(Screens.shows(report, "₹ 250"));
    }

    @Test
    public void balanceReceivedReportAsksAgainForAFailedPageAndAnEmptyDateClearsIt() throws Exception {
        JSONObject dist = postSuccess("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000002").put("password", "dist123"));
        // Sixteen transfers of 1 to 16 give the list a later page for asksAgainAfterAFailedPage to
        // request.
        for (int i = 1; i <= 16; i++) {
            postSuccess("TransferBalance", dist.getString("authoKey"), new JSONObject().put("userId", "2").put("tokenNumber", dist.getString("tokenNumber"))
                    .put("transferTo", "9000000003").put("requestId", "0").put("message", "").put("amount", String.valueOf(i)));
        }
        login("9000000003", "ret123");
        // This report has no menu entry in these tests, so it is built directly; login runs first
        // so the retailer is signed in.
        Balance_rcvd_report report = Robolectric.buildActivity(Balance_rcvd_report.class).setup().get();
        search(report, FROM, TO);
        asksAgainAfterAFailedPage(report);
        // An empty to-date must be refused and also empty the rows already on screen.
        search(report, FROM, "");
        awaitText(report, "Please enter a valid date.");
        // A child count of 0 means the RecyclerView laid out no rows at all.
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.rv)).getChildCount());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        JSONObject dist = postSuccess("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000002").put("password", "dist123"));
        JSONObject send = new JSONObject().put("userId", "2").put("tokenNumber", dist.getString("tokenNumber"))
                .put("transferTo", "9000000003").put("requestId", "0").put("message", "").put("amount", "1");
        // The same body is posted sixteen times, so the list holds sixteen identical 1-rupee rows.
        for (int i = 0; i < 16; i++) postSuccess("TransferBalance", dist.getString("authoKey"), send);

        Dashboard dashboard = login("9000000003", "ret123");
        Recv_bal_report report = open(dashboard, R.id.rcvd_balance, Recv_bal_report.class);
        search(report, FROM, TO);
        asksAgainAfterAFailedPage(report);
        // The ledger opens from the same Dashboard, so it is tested after the balance report has
        // already recovered its page.
        Ledger_report ledger = open(dashboard, R.id.ll_accreport, Ledger_report.class);
        search(ledger, FROM, TO);
        asksAgainAfterAFailedPage(ledger);
    }

    @Test
    public void ledgerShowsTheAccountReportForTheDatesAndTheUtilityLedger() {
        Ledger_report ledger = open(login("9000000003", "ret123"), R.id.ll_accreport, Ledger_report.class);
        search(ledger, FROM, TO);
        awaitText(ledger, "Tata Play");
        // row finds the item that shows the text, and text reads its debit column.
        assertEquals("299", text(row(ledger, "Tata Play"), R.id.debit));
        assertTrue(Screens.shows(ledger, "₹ 5000"));

        // The utility tab reloads without a new search, and the recharge-wallet entries must go.
        click(ledger, R.id.utility);
        awaitText(ledger, "Indraprastha Gas");
        assertEquals("356", text(row(ledger, "Indraprastha Gas"), R.id.debit));
        assertFalse(Screens.shows(ledger, "Tata Play"));
    }

    @Test
    public void rechargeReportPagesTheRechargeTabAfterASearchAndShowsTheUtilityTab() throws Exception {
        JSONObject me = postSuccess("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000003").put("password", "ret123"));
        // Thirteen recharges of 10 each go to 9810000010 through 9810000022; the last one must
        // head the list.
        for (int i = 10; i < 23; i++) {
            postSuccess("OperatorRecharge", me.getString("authoKey"), new JSONObject().put("userId", "3").put("operator", "3")
                    .put("mobileNumber", "98100000" + i).put("amount", "10").put("tokenNumber", me.getString("tokenNumber")));
        }
        RechargeReport report = openRechargeReport(login("9000000003", "ret123"));
        // A search is made first, then defaulttab is tapped, so the tab must show the full list
        // again rather than the search result.
        type(report, R.id.searchview, "9876543210");
        click(report, R.id.search_icon);
        awaitIdle(report);
        click(report, R.id.defaulttab);
        awaitText(report, "9810000022");
        RecyclerView rv = report.findViewById(R.id.rv);
        // The first page holds 15 rows.
        assertEquals(15, rv.getAdapter().getItemCount());
        // Scrolling past the end asks for the next page, which adds a single row; a second scroll
        // reaches the older seeded recharge.
        rv.scrollBy(0, 100000);
        await(() -> rv.getAdapter().getItemCount() == 16);
        rv.scrollBy(0, 100000);
        awaitText(report, "9876543210");

        click(report, R.id.utility);
        awaitText(report, "100200999");
        // The utility tab has only its 3 seeded rows and none of the new recharges.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertFalse(Screens.shows(report, "9810000022"));
    }

    @Test
    public void rechargeReportAsksAgainForAFailedPageOnBothTabsAndAFailedTabTapClearsTheRows() throws Exception {
        JSONObject me = postSuccess("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000003").put("password", "ret123"));
        for (int i = 10; i < 23; i++) {
            for (String operator : new String[] {"3", "5"}) {   // Jio from the recharge wallet, Airtel Postpaid from the utility one
                postSuccess("OperatorRecharge", me.getString("authoKey"), new JSONObject().put("userId", "3").put("operator", operator)
                        .put("mobileNumber", "98100000" + i).put("amount", "10").put("tokenNumber", me.getString("tokenNumber")));
            }
        }
        RechargeReport report = openRechargeReport(login("9000000003", "ret123"));
        click(report, R.id.utility);
        // Each tab is checked in turn, so a recovered page on one tab must not break paging on the
        // other.
        asksAgainAfterAFailedPage(report);
        click(report, R.id.defaulttab);
        asksAgainAfterAFailedPage(report);

        // When a tab tap fails, the rows of the earlier load must not stay on screen.
        whileDown(() -> click(report, R.id.defaulttab));
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.rv)).getChildCount());
    }

    @Test
    public void rechargeReportFindsAMobileAndSharesTheRowsDetail() {
        RechargeReport report = openRechargeReport(login("9000000003", "ret123"));
        awaitText(report, "1234567890");
        type(report, R.id.searchview, "9876543210");
        click(report, R.id.search_icon);
        // The search result must drop the other recharges before the matching row is used.
        await(() -> !Screens.shows(report, "1234567890"));
        // The print button of a row opens a detail dialog with that recharge's operator and
        // operator reference.
        row(report, "9876543210").findViewById(R.id.print).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(text(detail.getWindow().getDecorView(), R.id.operator).contains("Airtel"));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.operatorId).contains("OP73110452"));

        detail.findViewById(R.id.share).performClick();
        // Sharing starts a chooser from the application; the text sent is carried in the wrapped
        // intent's EXTRA_TEXT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Operator Name - Airtel") && shared.contains("Mobile Number - 9876543210"));
    }

    @Test
    public void aComplaintOnARechargeShowsInTheComplaintList() {
        Dashboard dashboard = login("9000000003", "ret123");
        RechargeReport report = openRechargeReport(dashboard);
        awaitText(report, "1234567890");
        Dialog form = complain(report, "1234567890", "Tata Play recharge of 299 not received.");
        // The complaint number shown comes from the server's reply.
        awaitText(report, "Complaint registered, number 4.");
        assertFalse(form.isShowing());
        // A second complaint on the same recharge is refused, and the form stays open so it can be
        // changed.
        form = complain(report, "1234567890", "Still not received.");
        awaitText(report, "A complaint on this recharge is already pending.");
        assertTrue(form.isShowing());

        Complan_list_ret list = open(dashboard, R.id.complain_list_ret, Complan_list_ret.class);
        awaitText(list, "Tata Play recharge of 299 not received.");
        assertEquals("Pending", text(row(list, "Tata Play recharge of 299 not received."), R.id.status));
        // The refused complaint must not be listed.
        assertFalse(Screens.shows(list, "Still not received."));
    }

    @Test
    public void anUnsolvedComplaintShowsNoSolveDateOnAReusedRow() throws Exception {
        // The complaints table is changed while the test holds the server's monitor.
        synchronized (server) {
            // Newer solved complaints list first, so the seed's unsolved ones below reuse their rows.
            for (int i = 0; i < 10; i++) {
                // A toString round trip copies complaint 1 as a new object; it then gets ids 20 to
                // 29 and new texts.
                server.table("complaints").put(new JSONObject(server.find("complaints", "complainId", "1").toString())
                        .put("complainId", String.valueOf(20 + i)).put("complain", "Solved complaint " + i + "."));
            }
        }
        Complan_list_ret list = open(login("9000000003", "ret123"), R.id.complain_list_ret, Complan_list_ret.class);
        awaitText(list, "Solved complaint 9.");
        RecyclerView rv = list.findViewById(R.id.rv);
        for (String unsolved : new String[] {"Gas bill payment still pending after a day.", "Wallet balance not updated after a UPI payment."}) {
            while (!Screens.shows(list, unsolved) && rv.canScrollVertically(1)) rv.scrollBy(0, 100);
            // Rows reused from solved complaints must not keep a solve date when they show an
            // unsolved one.
            assertEquals("", text(row(list, unsolved), R.id.solved_date));
        }
    }

    @Test
    public void operatorCodesShowEachOperatorsServiceAndCode() {
        // Operator codes are opened from a different account, one that has this menu entry.
        operator_code codes = open(login("9000000004", "api123"), R.id.operator_code, operator_code.class);
        awaitText(codes, "Airtel");
        assertEquals("PRE-PAID", text(row(codes, "Airtel"), R.id.service));
        assertEquals("ATP", text(row(codes, "Airtel"), R.id.code));
    }

    @Test
    public void marginRateShowsEachOperatorsRate() {
        Margin_rate rates = open(login("9000000003", "ret123"), R.id.commission_rate, Margin_rate.class);
        awaitText(rates, "Airtel");
        // The rate is shown as a percent for this operator, while the later one shows a flat rupee
        // amount.
        assertEquals("3%", text(row(rates, "Airtel"), R.id.rate));
        ((RecyclerView) rates.findViewById(R.id.rv)).scrollToPosition(8);
        awaitText(rates, "BSES Rajdhani");
        assertEquals("2₹", text(row(rates, "BSES Rajdhani"), R.id.rate));
    }

    @Test
    public void operatorsCommissionSumsTheRangesRechargesByOperator() {
        Operators_commision comm = open(login("9000000003", "ret123"), R.id.operators_comm, Operators_commision.class);
        search(comm, FROM, TO);
        awaitText(comm, "Tata Play");
        assertEquals("199.00", text(row(comm, "Airtel"), R.id.ramount));
        // The commission is the 3% margin on 199: 199 × 0.03 = 5.97.
        assertEquals("₹5.97", text(row(comm, "Airtel"), R.id.camount));
    }

    @Test
    public void anEmptyDateFieldIsRefused() {
        Dashboard dashboard = login("9000000003", "ret123");
        // All three reports are opened one after another from the same Dashboard, then each is
        // checked in turn.
        Activity[] reports = {open(dashboard, R.id.ll_accreport, Ledger_report.class),
                open(dashboard, R.id.rcvd_balance, Recv_bal_report.class), open(dashboard, R.id.operators_comm, Operators_commision.class)};
        for (Activity report : reports) {
            search(report, FROM, "");
            awaitText(report, "Please enter a valid date.");
            // The snackbar is waited out so that each report's message is its own and not the
            // previous one's.
            snackbarGone();
        }
    }

    @Test
    public void aSearchThatFindsNothingClearsThePreviousRows() {
        Dashboard dashboard = login("9000000003", "ret123");
        Activity comm = open(dashboard, R.id.operators_comm, Operators_commision.class);
        // Each report is checked first with rows showing, so the clearing is actually observed.
        findsNothing(comm, "Tata Play");
        Activity ledger = open(dashboard, R.id.ll_accreport, Ledger_report.class);
        findsNothing(ledger, "Tata Play");

        RechargeReport report = openRechargeReport(dashboard);
        awaitText(report, "1234567890");
        type(report, R.id.searchview, "9999999999");
        click(report, R.id.search_icon);
        // A searched number with no recharges names itself in the message and must empty the list.
        awaitText(report, "No recharge found for 9999999999.");
        assertFalse(Screens.shows(report, "1234567890"));
    }

    // ---- helpers ----

    /** Searches the dates, sees the row, then searches dates with nothing and sees it go. */
    private static void findsNothing(Activity report, String row) {
        search(report, FROM, TO);
        awaitText(report, row);
        // The whole of 2019 falls before FROM, so no record lies in this range.
        search(report, "01-01-2019", "31-12-2019");
        awaitText(report, "No record found");
        assertFalse(Screens.shows(report, row));
        snackbarGone();
    }

    /** Opens the recharge report on its recharge tab, whichever tab it opened on. */
    private static RechargeReport openRechargeReport(Dashboard dashboard) {
        RechargeReport report = open(dashboard, R.id.recharge_report, RechargeReport.class);
        // The report loads on opening, so the tab is tapped only after that load ends, and the
        // caller gets it idle again.
        awaitIdle(report);
        click(report, R.id.defaulttab);
        awaitIdle(report);
        return report;
    }

    /** Taps a row's complaint button, writes the complaint and sends it; returns the dialog. */
    private static Dialog complain(Activity report, String row, String complaint) {
        // Btn on the row opens the complaint form as the latest dialog.
        row(report, row).findViewById(R.id.Btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.complain)).setText(complaint);
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    private static void search(Activity report, String from, String to) {
        type(report, R.id.from_, from);
        type(report, R.id.to_, to);
        // The dates are typed into the from and to fields before search is tapped, so each search
        // uses the current pair.
        click(report, R.id.search);
    }

    /** Posts {"Multi": multi} to the stand-in server as another device would, and expects a Success. */
    private static JSONObject postSuccess(String endpoint, String authoKey, JSONObject multi) throws Exception {
        JSONObject reply = post(endpoint, authoKey, multi);
        // The whole reply is the failure message, so a refused post shows its reason.
        assertEquals(reply.toString(), "Success", reply.getString("response"));
        return reply;
    }
}
