/*
 * Drives the distributor's screens through the app, logged in as 9000000002, and checks them
 * against the server's tables. The screens cover adding and listing members, toggling a member's
 * status, sending and reverting balance on the recharge and utility wallets, transfer and member
 * recharge reports, received payment requests and complaints. Most tests change server rows under
 * synchronized(server), log in, tap a Dashboard tile or menu row, and await the text or rows that
 * result. Several check that a reply lands in the right row or tab when the user moves on, when
 * RecyclerView reuses a row's view, or when a page request fails and is asked again. Helpers at
 * the end hold the repeated steps: opening forms, picking dates, leaving screens and posting
 * straight to endpoints.
 */
package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import recharge.ag.online.Activity.LeftMenu.Common.Ledger_report;
import recharge.ag.online.Activity.LeftMenu.Common.Payment_request;
import recharge.ag.online.Activity.LeftMenu.others.Balance_transfer_report;
import recharge.ag.online.Activity.LeftMenu.others.Complain_list_other;
import recharge.ag.online.Activity.LeftMenu.others.Complain_other;
import recharge.ag.online.Activity.LeftMenu.others.Rcvd_payment_request;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Fragment.others.Dashboard_frag_other;
import recharge.ag.online.Fragment.others.revert_balance;
import recharge.ag.online.Fragment.others.send_balance;

/** The distributor's jobs (issue 7), from its home tiles and side-menu rows. */
public class DistributorJobsTest extends AppTest {

    @Test
    public void addedMemberLogsInUnderTheDistributor() {
        Dashboard d = distributor();
        click(d, R.id.add_user);
        type(d, R.id.name, "Om Telecom");
        type(d, R.id.mobile, "9111122222");
        type(d, R.id.address, "5 Civil Lines");
        type(d, R.id.pin, "110054");
        click(d, R.id.submit);
        awaitText(d, "Member Om Telecom added. The password is sent to 9111122222.");
        assertTrue(home(d));

        // The new member logs in with the server's last one-time password for that number, the one
        // the success message says was sent.
        login("9111122222", server.lastOtp("9111122222"));
        assertEquals("Om Telecom", prefs().getString("companyName", null));
        // parentId is the distributor's userId 2, the same id the direct posts further down send.
        assertEquals("2", prefs().getString("parentId", null));
    }

    @Test
    public void memberFormLeftBeforeItsReplyStillAddsTheMember() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.add_user);
        type(d, R.id.name, "Om Telecom");
        type(d, R.id.mobile, "9111122222");
        type(d, R.id.address, "5 Civil Lines");
        type(d, R.id.pin, "110054");
        // leaveBeforeTheReply submits and leaves before the server answers; the member must still
        // be stored under the distributor.
        leaveBeforeTheReply(d);
        assertTrue(home(d));
        assertEquals("2", row("users", "mobileNumber", "9111122222").getString("parentId"));
    }

    @Test
    public void memberListSuggestsAndFindsAMemberWithBothBalances() {
        Dashboard d = distributor();
        click(d, R.id.user_list);
        awaitText(d, "New Balaji Mobiles");

        AutoCompleteTextView search = d.findViewById(R.id.searchview);
        type(d, R.id.searchview, "Gu");
        // The suggestions adapter is set only when a reply comes in, so the test waits for it
        // before reading its count.
        await(() -> search.getAdapter() != null);
        // Only Gupta Telecom among the members matches "Gu", giving exactly one suggestion.
        assertEquals(1, search.getAdapter().getCount());
        TextView name = search.getAdapter().getView(0, null, (ViewGroup) search.getParent()).findViewById(R.id.tv1);
        assertEquals("Gupta Telecom", name.getText().toString());

        type(d, R.id.searchview, "Gupta Telecom");
        click(d, R.id.search_icon);
        // The search replaces the full list, so New Balaji Mobiles disappearing shows that the
        // reply was applied.
        await(() -> !Screens.shows(d, "New Balaji Mobiles"));
        View gupta = row(d, "Gupta Telecom");
        // 1200 and 500 are Gupta Telecom's recharge and utility balances, shown in two fields of
        // one row.
        assertEquals("₹ 1200", text(gupta, R.id.blnc));
        assertEquals("₹ 500", text(gupta, R.id.ublnc));

        type(d, R.id.searchview, "Nobody");
        click(d, R.id.search_icon);
        awaitText(d, "No member found for \"Nobody\".");
        // A search with no match leaves no rows at all, not the previous list.
        assertEquals(0, ((RecyclerView) d.findViewById(R.id.rv)).getChildCount());
    }

    @Test
    public void memberListPagesAgainAfterAFailedPageButNotUnderASearch() throws Exception {
        synchronized (server) {
            for (int i = 0; i < 20; i++) {
                // Each copy of user 3's row keeps that row's other fields but gets its own id,
                // mobile, name and a later addDate, so the copies list ahead of the older members.
                server.table("users").put(new JSONObject(row("users", "userId", "3").toString()).put("userId", String.valueOf(100 + i))
                        .put("mobileNumber", String.valueOf(9100000000L + i)).put("companyName", "Shop " + i).put("addDate", String.valueOf(1790000000L + i)));
            }
        }
        Dashboard d = distributor();
        click(d, R.id.user_list);
        RecyclerView rv = d.findViewById(R.id.rv);
        asksAgainAfterAFailedPage(d);
        // The 20 copies and the distributor's other members reach 24 rows once the failed page has
        // been asked for again.
        assertEquals(24, rv.getAdapter().getItemCount());

        type(d, R.id.searchview, "Shop");
        click(d, R.id.search_icon);
        // "Shop" matches the 20 copies and Ravi Mobile Shop, hence 21.
        await(() -> rv.getAdapter().getItemCount() == 21);
        // Scrolling to the top and then to the bottom would ask for a next page on the full list;
        // under a search no page may be added.
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        settle();
        assertEquals("the search results take no page of the whole list", 21, rv.getAdapter().getItemCount());
    }

    @Test
    public void accountReportAndSendRequestTilesOpenTheirScreens() {
        Dashboard d = distributor();
        click(d, R.id.acc_report);
        next(d, Ledger_report.class);
        click(d, R.id.send_req);
        next(d, Payment_request.class);
    }

    @Test
    public void homeStopsItsBannerTimerWhenLeft() {
        Dashboard d = distributor();
        // The timer threads are counted while the home is shown, so the count includes the
        // banner's timer.
        int timers = timers();
        click(d, R.id.transfer_report);
        d.onBackPressed();
        idle();
        assertTrue(home(d));
        // Threads end asynchronously after a cancel, so the count is awaited rather than asserted;
        // a count above the earlier one means a timer was left running.
        await(() -> timers() == timers);
    }

    @Test
    public void memberStatusButtonDeactivatesTheMember() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.user_list);
        awaitText(d, "New Balaji Mobiles");
        // The row's button shows the member's status and toggles it, here from Active to Cancel.
        tap(row(d, "New Balaji Mobiles"), R.id.bttn);
        awaitText(d, "New Balaji Mobiles is deactivated.");
        assertEquals("Cancel", text(row(d, "New Balaji Mobiles"), R.id.bttn));
        // A member whose status is Cancel can no longer log in, and the server's refusal is
        // checked directly.
        assertEquals("Your account is not active. Please contact your distributor.",
                post("AppLoginFcm", null, "mobileNumber", "9000000008", "password", "ret888").getString("Message"));
    }

    @Test
    public void twoStatusTapsBeforeTheFirstReplyEachShowTheirOwnStatus() throws Exception {
        synchronized (server) {
            // Shree Communication, user 7, starts as Cancel, so its tap toggles the opposite way
            // from New Balaji Mobiles.
            server.find("users", "userId", "7").put("status", "Cancel");
        }
        Dashboard d = distributor();
        click(d, R.id.user_list);
        awaitText(d, "Shree Communication");
        // tapUnanswered taps without waiting for the reply, so both requests are outstanding when
        // the replies arrive.
        tapUnanswered(row(d, "New Balaji Mobiles"), R.id.bttn);
        tapUnanswered(row(d, "Shree Communication"), R.id.bttn);
        idle();
        // The two final texts differ, so a reply applied to the other request's row would show up
        // here.
        assertEquals("Cancel", text(row(d, "New Balaji Mobiles"), R.id.bttn));
        assertEquals("Active", text(row(d, "Shree Communication"), R.id.bttn));
    }

    @Test
    public void memberStatusButtonShowsOnReusedRowsAndAgainWithNoNetwork() throws Exception {
        synchronized (server) {
            // Newer deleted members list first, so the rows below reuse theirs.
            for (int i = 0; i < 8; i++) {
                // Copies of user 8 with status Delete and later addDates list first, with ids "20"
                // to "27" and their own mobiles.
                server.table("users").put(new JSONObject(server.find("users", "userId", "8").toString()).put("userId", "2" + i)
                        .put("mobileNumber", "900000012" + i).put("companyName", "Closed Shop " + i).put("status", "Delete")
                        .put("addDate", "180000000" + i));
            }
        }
        Dashboard d = distributor();
        click(d, R.id.user_list);
        awaitText(d, "Closed Shop 7");
        RecyclerView list = d.findViewById(R.id.rv);
        while (list.canScrollVertically(1)) list.scrollBy(0, 100);
        // Ravi Mobile Shop's button must be visible even in a reused view.
        assertEquals(View.VISIBLE, row(d, "Ravi Mobile Shop").findViewById(R.id.bttn).getVisibility());
        // Reaching the end asks for another page; its reply rebuilds the rows.
        View more = d.findViewById(R.id.loadItemsLayout_recyclerView);
        // The page request made at the end of the list rebuilds the rows when its reply arrives,
        // so the tap waits until the loading row is hidden.
        await(() -> more.getVisibility() != View.VISIBLE);
        tap(row(d, "Ravi Mobile Shop"), R.id.bttn);
        awaitText(d, "Ravi Mobile Shop is deactivated.");
        while (list.canScrollVertically(-1)) list.scrollBy(0, -100);
        while (list.canScrollVertically(1)) list.scrollBy(0, 100);
        // After scrolling away and back, the rebound row still shows Cancel, so the list's data
        // was updated and not only the view on screen.
        assertEquals("Cancel", text(row(d, "Ravi Mobile Shop"), R.id.bttn));
        await(() -> more.getVisibility() != View.VISIBLE);

        View ravi = row(d, "Ravi Mobile Shop");
        // With no active network, the tap is refused with a message and must leave the button
        // shown and its small loader hidden, so it can be tapped again.
        shadowOf(d.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(ravi, R.id.bttn);
        awaitText(d, "No Internet Connection.");
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.bttn).getVisibility());
        assertEquals(View.GONE, ravi.findViewById(R.id.loaderSmall).getVisibility());
    }

    @Test
    public void memberRowOpensTransferAndRevertForThatMember() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.user_list);
        awaitText(d, "Shree Communication");
        tap(row(d, "Shree Communication"), R.id.revert);
        assertTrue(fragment(d) instanceof revert_balance);
        // The revert form is filled with the tapped member's mobile, and the field is disabled, so
        // no other member can be chosen.
        assertEquals("9000000007", text(d.findViewById(R.id.frame), R.id.mobile));
        assertFalse(d.findViewById(R.id.mobile).isEnabled());

        d.onBackPressed();
        idle();
        // Going back rebuilds the member list, so its text is awaited before the next row is read.
        awaitText(d, "Shree Communication");
        tap(row(d, "Shree Communication"), R.id.transfer);
        assertTrue(fragment(d) instanceof send_balance);
        assertFalse(d.findViewById(R.id.mobile).isEnabled());
        type(d, R.id.amount, "200");
        click(d, R.id.submit);
        awaitText(d, "Rs 200.00 sent to Shree Communication.");
        // After 200 is sent, Shree Communication's balance, read through its log-in, is 1000.
        assertEquals(1000.0, balances("9000000007", "ret777").getDouble("currentBalance"), 0);
    }

    @Test
    public void memberTransferLeftBeforeItsReplyFreesTheScreen() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.user_list);
        awaitText(d, "Shree Communication");
        tap(row(d, "Shree Communication"), R.id.transfer);
        type(d, R.id.amount, "200");
        leaveBeforeTheReply(d);
        // The screen left before the reply must end free to use, and the transfer must still reach
        // the server, giving the same 1000.
        awaitIdle(d);
        assertEquals(1000.0, balances("9000000007", "ret777").getDouble("currentBalance"), 0);
    }

    @Test
    public void sendBalanceFromEachWallet() throws Exception {
        Dashboard d = distributor();
        send(d, "9000000003", "100", false);
        awaitText(d, "Rs 100.00 sent to Ravi Mobile Shop.");
        assertTrue(home(d));
        // The distributor's recharge balance goes from 25000 to 24900 after sending 100, and
        // Ravi's from 5000 to 5100, as the asserts below and in the refusal test show.
        assertEquals("24900.00", Dashboard.bal_tv.getText().toString());
        // Waiting for the first message to go lets the second send start with no message showing.
        snackbarGone();

        send(d, "9000000003", "50", true);
        awaitText(d, "Rs 50.00 sent to Ravi Mobile Shop.");
        // The utility balance is stored in prefs as a whole-number string: 10000 − 50 gives
        // "9950".
        assertEquals("9950", prefs().getString("utilityBalance", null));
        JSONObject ravi = balances("9000000003", "ret123");
        assertEquals(5100.0, ravi.getDouble("currentBalance"), 0);
        // Ravi's utility balance rises from 2000 to 2050, while the recharge balance keeps the
        // 5100 from the first send.
        assertEquals(2050.0, ravi.getDouble("utilityBalance"), 0);
    }

    @Test
    public void sendBalanceLeftBeforeItsReplyStillSends() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.send_balance);
        type(d, R.id.mobile, "9000000003");
        type(d, R.id.amount, "100");
        leaveBeforeTheReply(d);
        assertTrue(home(d));
        assertEquals(5100.0, balances("9000000003", "ret123").getDouble("currentBalance"), 0);
    }

    @Test
    public void sendBalanceRefusesAnAmountAboveTheBalanceAndAnUnknownMember() throws Exception {
        Dashboard d = distributor();
        // 30000 is more than the distributor's 25000, so the server refuses it and the form stays
        // open for the next try.
        send(d, "9000000003", "30000", false);
        awaitText(d, "Insufficient balance.");
        type(d, R.id.mobile, "9999999999");
        type(d, R.id.amount, "10");
        click(d, R.id.submit);
        awaitText(d, "No member with mobile number 9999999999.");
        // Neither refusal moved money: the distributor still shows 25000.00 and Ravi still has
        // 5000.
        assertEquals("25000.00", Dashboard.bal_tv.getText().toString());
        assertEquals(5000.0, balances("9000000003", "ret123").getDouble("currentBalance"), 0);
    }

    @Test
    public void revertBalanceFromEachWallet() throws Exception {
        Dashboard d = distributor();
        revert(d, "9000000003", "100", false);
        awaitText(d, "Rs 100.00 reverted from Ravi Mobile Shop.");
        assertTrue(home(d));
        // A revert moves money back: the distributor goes from 25000 to 25100 and Ravi from 5000
        // to 4900.
        assertEquals("25100.00", Dashboard.bal_tv.getText().toString());
        snackbarGone();

        revert(d, "9000000003", "50", true);
        awaitText(d, "Rs 50.00 reverted from Ravi Mobile Shop.");
        // Reverting 50 on the utility wallet raises 10000 to "10050".
        assertEquals("10050", prefs().getString("utilityBalance", null));
        JSONObject ravi = balances("9000000003", "ret123");
        assertEquals(4900.0, ravi.getDouble("currentBalance"), 0);
        assertEquals(1950.0, ravi.getDouble("utilityBalance"), 0);
    }

    @Test
    public void utilityRevertLeftBeforeItsReplyStillReverts() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.revert);
        // Choosing the utility tab before typing makes the revert come from Ravi's utility wallet:
        // 2000 − 50 = 1950.
        click(d, R.id.utility);
        type(d, R.id.mobile, "9000000003");
        type(d, R.id.amount, "50");
        leaveBeforeTheReply(d);
        assertTrue(home(d));
        assertEquals(1950.0, balances("9000000003", "ret123").getDouble("utilityBalance"), 0);
    }

    @Test
    public void revertBalanceRefusesMoreThanTheMemberHasAndAnUnknownMember() throws Exception {
        Dashboard d = distributor();
        revert(d, "9000000003", "6000", false);
        // Ravi holds 5000 on the recharge wallet, so 6000 is refused with the amount the member
        // has.
        awaitText(d, "Ravi Mobile Shop has only Rs 5000.00 to revert.");
        type(d, R.id.mobile, "9999999999");
        click(d, R.id.submit);
        awaitText(d, "No member with mobile number 9999999999.");
        assertEquals(5000.0, balances("9000000003", "ret123").getDouble("currentBalance"), 0);
    }

    @Test
    public void transferReportsListEachWalletsTransfers() {
        Dashboard d = distributor();
        send(d, "9000000003", "100", false);
        awaitText(d, "Rs 100.00 sent to Ravi Mobile Shop.");
        send(d, "9000000006", "50", true);
        awaitText(d, "Rs 50.00 sent to Gupta Telecom.");

        click(d, R.id.transfer_report);
        awaitText(d, "Ravi Mobile Shop");
        assertEquals("₹ 100", text(row(d, "Ravi Mobile Shop"), R.id.amount));
        click(d, R.id.utility);
        // The recharge rows must be gone right after the tab changes, before the utility reply
        // arrives.
        assertFalse("the recharge rows stay after the tab is changed", Screens.shows(d, "Ravi Mobile Shop"));
        awaitText(d, "Gupta Telecom");
        assertEquals("₹ 50", text(row(d, "Gupta Telecom"), R.id.amount));

        click(d, R.id.balance_transferred);
        Balance_transfer_report report = next(d, Balance_transfer_report.class);
        // Year 0 confirms each picker on today's date, so the range covers the transfers just
        // made.
        pickDate(report, R.id.from_, 0, 0, 0);
        pickDate(report, R.id.to_, 0, 0, 0);
        click(report, R.id.search);
        awaitText(report, "Ravi Mobile Shop");
        assertEquals("₹ 100", text(row(report, "Ravi Mobile Shop"), R.id.amount));
        click(report, R.id.utility);
        pickDate(report, R.id.from_, 0, 0, 0);
        pickDate(report, R.id.to_, 0, 0, 0);
        click(report, R.id.search);
        awaitText(report, "Gupta Telecom");
        assertFalse(Screens.shows(report, "Ravi Mobile Shop"));
    }

    @Test
    public void transferReportPagesAgainAfterAFailedPageAndKeepsToItsTab() throws Exception {
        synchronized (server) {
            for (int i = 1; i <= 36; i++) {
                // 35 recharge transfers go to user 3 and one utility transfer to user 6, each with
                // amount i and a later addDate.
                server.table("transfers").put(new JSONObject().put("transferId", String.valueOf(i)).put("fromUserId", "2")
                        .put("toUserId", i < 36 ? "3" : "6").put("wallet", i < 36 ? "Recharge" : "Utility").put("transferAmount", i)
                        .put("addDate", String.valueOf(1790000000L + i)).put("requestId", "0").put("remark", ""));
            }
        }
        Dashboard d = distributor();
        click(d, R.id.transfer_report);
        RecyclerView rv = d.findViewById(R.id.rv);
        asksAgainAfterAFailedPage(d);
        // After the retried page, 30 of the 35 recharge rows are shown, leaving more to ask for.
        assertEquals(30, rv.getAdapter().getItemCount());

        // The last recharge page is on its way when the utility tab is chosen.
        rv.scrollBy(0, 100000);
        click(d, R.id.utility);
        settle();
        // Only the single utility transfer may be listed; the recharge page that arrives after the
        // tab change must not be added.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(Screens.shows(d, "Gupta Telecom"));
    }

    @Test
    public void transferReportAsksAgainForAFailedPage() throws Exception {
        Dashboard d = distributor();
        // Sixteen transfers of 1 to 16 are posted straight to the endpoint as the distributor, so
        // the report has rows to page through.
        for (int i = 1; i <= 16; i++) {
            post("TransferBalance", prefs().getString("authoKey", null), "userId", "2", "tokenNumber", prefs().getString("tokenNumber", null),
                    "transferTo", "9000000003", "requestId", "0", "message", "", "amount", String.valueOf(i));
        }
        click(d, R.id.balance_transferred);
        Balance_transfer_report report = next(d, Balance_transfer_report.class);
        pickDate(report, R.id.from_, 0, 0, 0);
        pickDate(report, R.id.to_, 0, 0, 0);
        click(report, R.id.search);
        asksAgainAfterAFailedPage(report);
    }

    @Test
    public void memberRechargeReportShowsEachWalletsRechargesBetweenDates() {
        Dashboard d = distributor();
        click(d, R.id.mem_report);
        searchRecharges(d, "9000000003");
        // ₹299 is a recharge-wallet recharge of Ravi's and ₹356 a utility one, and each tab shows
        // only its own.
        awaitText(d, "₹299");
        assertFalse(Screens.shows(d, "₹356"));

        click(d, R.id.utility);
        searchRecharges(d, "9000000003");
        awaitText(d, "₹356");
        assertFalse(Screens.shows(d, "₹299"));
    }

    @Test
    public void memberRechargeReportRefusesAShortNumberAndAnUnknownMember() {
        Dashboard d = distributor();
        click(d, R.id.mem_report);
        searchRecharges(d, "9000000003");
        awaitText(d, "₹299");

        type(d, R.id.searchview, "900");
        click(d, R.id.search_icon);
        awaitText(d, "Please enter a valid mobile number.");
        // A short number is refused, and the old rows are cleared rather than left beside the
        // message.
        assertFalse("the old rows stay after the list is cleared", Screens.shows(d, "₹299"));

        type(d, R.id.searchview, "9999999999");
        click(d, R.id.search_icon);
        awaitText(d, "No member with mobile number 9999999999.");
    }

    @Test
    public void memberRechargeReportPagesAgainAfterAFailedPageAndKeepsToItsTab() throws Exception {
        synchronized (server) {
            for (int i = 0; i < 20; i++) {
                // Twenty copies of recharge 1 with later addDates give Ravi's report rows beyond
                // its first page.
                server.table("recharges").put(new JSONObject(row("recharges", "rechargeId", "1").toString())
                        .put("rechargeId", String.valueOf(100 + i)).put("addDate", String.valueOf(1796122800L + i)));
            }
        }
        Dashboard d = distributor();
        click(d, R.id.mem_report);
        searchRecharges(d, "9000000003");
        RecyclerView rv = d.findViewById(R.id.rv);
        asksAgainAfterAFailedPage(d);

        searchRecharges(d, "9000000003");
        // After the retried page and a fresh search, the first page holds 15 rows.
        await(() -> rv.getAdapter().getItemCount() == 15);
        // The second page is on its way when the utility tab is chosen.
        rv.scrollBy(0, -100000);
        // Scrolling to the top and then the bottom asks for the second page.
        rv.scrollBy(0, 100000);
        click(d, R.id.utility);
        settle();
        // No row may show after the tab change, so the late recharge page must not fill the
        // utility tab.
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void reportsLeftWhileTheirRequestFailsCloseQuietly() throws Exception {
        Dashboard d = distributor();
        click(d, R.id.transfer_report);
        // The report opens with a loader dialog, and its closing marks the end of the first load.
        Dialog loader = ShadowDialog.getLatestDialog();
        await(() -> !loader.isShowing());
        // With the server down, changing the tab and leaving at once must close the screen without
        // reporting the failed request.
        whileDown(() -> {
            d.findViewById(R.id.utility).performClick();
            leave(d);
        });
        click(d, R.id.mem_report);
        pickDate(d, R.id.from_, 2026, 10, 1);
        pickDate(d, R.id.to_, 2027, 11, 31);
        type(d, R.id.searchview, "9000000003");
        // settle lets the date and typing changes take effect before the search below.
        settle();
        whileDown(() -> {
            d.findViewById(R.id.search_icon).performClick();
            leave(d);
        });
        assertTrue(home(d));
    }

    @Test
    public void receivedRequestTransferOpensSendBalanceAndSettlesIt() throws Exception {
        Dashboard d = distributor();
        Rcvd_payment_request requests = receivedRequests(d, R.id.defaulttab, "Ravi Mobile Shop");
        tap(row(requests, "Ravi Mobile Shop"), R.id.transfer);

        // The Transfer button starts a new Dashboard that opens send balance for this request.
        Dashboard sending = next(requests, Dashboard.class);
        idle();
        assertTrue(fragment(sending) instanceof send_balance);
        assertEquals("9000000003", text(sending.findViewById(R.id.frame), R.id.mobile));
        // The form is filled from request 1: Ravi's mobile and the requested 1000.
        assertEquals("1000", text(sending.findViewById(R.id.frame), R.id.amount));
        click(sending, R.id.submit);
        awaitText(sending, "Rs 1000.00 sent to Ravi Mobile Shop; request 1 settled.");
        await(() -> home(sending));
        // Settling the request adds 1000 to Ravi's 5000 on the recharge wallet.
        assertEquals(6000.0, balances("9000000003", "ret123").getDouble("currentBalance"), 0);

        Rcvd_payment_request again = receivedRequests(d, R.id.defaulttab, "Ravi Mobile Shop");
        assertEquals("Success", text(row(again, "Ravi Mobile Shop"), R.id.status));
        // A settled request shows Success and no Transfer button.
        assertEquals(View.GONE, row(again, "Ravi Mobile Shop").findViewById(R.id.transfer).getVisibility());
    }

    @Test
    public void receivedRequestIsCancelledWithARemark() {
        Dashboard d = distributor();
        Rcvd_payment_request requests = receivedRequests(d, R.id.utility, "Gupta Telecom");
        tap(row(requests, "Gupta Telecom"), R.id.cancel);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.msg)).setText("Wrong UTR");
        remark.findViewById(R.id.ok_btn).performClick();
        // The loader must belong to this screen's window: one of the application's context can't be shown on a device.
        assertSame(requests.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
        awaitText(requests, "Payment request 2 cancelled.");
        // The remark dialog closes once the cancel reply has been handled.
        assertFalse(remark.isShowing());

        Rcvd_payment_request again = receivedRequests(d, R.id.utility, "Gupta Telecom");
        assertEquals("Cancel", text(row(again, "Gupta Telecom"), R.id.status));
    }

    @Test
    public void receivedRequestRowShowsItsButtonsOnAReusedRow() throws Exception {
        Dashboard d = distributor();
        // Ravi's log-in through the endpoint supplies the authoKey and tokenNumber for the
        // requests added below.
        JSONObject ravi = post("AppLoginFcm", null, "mobileNumber", "9000000003", "password", "ret123");
        for (int i = 0; i < 5; i++) {
            JSONObject sent = post("AddPaymentRequest", ravi.getString("authoKey"), "userId", "3", "tokenNumber",
                    ravi.getString("tokenNumber"), "bankId", "1", "referenceId", "UTR" + i, "amount", "10", "requestFor", "Recharge");
            assertEquals("Success", sent.getString("response"));
            // Ids 3 to 7 are the five requests just added after the existing requests 1 and 2, and
            // the distributor cancels each one at once.
            post("UpdatePaymentRequestStatus", prefs().getString("authoKey", null), "userId", "2", "tokenNumber",
                    prefs().getString("tokenNumber", null), "requestId", String.valueOf(3 + i), "status", "Cancel", "message", "Duplicate");
        }
        Rcvd_payment_request requests = receivedRequests(d, R.id.defaulttab, "Ravi Mobile Shop");
        RecyclerView list = requests.findViewById(R.id.rv);
        while (list.canScrollVertically(1)) list.scrollBy(0, 100);
        // The oldest request, the seed's pending one, is last; its row reuses one of a cancelled request.
        View pending = row(requests, "UTR610012345678");
        assertEquals("Pending", text(pending, R.id.status));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.transfer).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.cancel).getVisibility());
        // The paging row must end hidden once the end of the list has been reached.
        await(() -> requests.findViewById(R.id.loadItemsLayout_recyclerView).getVisibility() != View.VISIBLE);
    }

    @Test
    public void receivedRequestsAskAgainForAFailedPageAndAFailedTabChangeClearsTheRows() throws Exception {
        Dashboard d = distributor();
        JSONObject ravi = post("AppLoginFcm", null, "mobileNumber", "9000000003", "password", "ret123");
        // Fifteen requests from Ravi give the received list more than one page.
        for (int i = 0; i < 15; i++) {
            post("AddPaymentRequest", ravi.getString("authoKey"), "userId", "3", "tokenNumber", ravi.getString("tokenNumber"),
                    "bankId", "1", "referenceId", "UTR" + i, "amount", "10", "requestFor", "Recharge");
        }
        Rcvd_payment_request requests = receivedRequests(d, R.id.defaulttab, "Ravi Mobile Shop");
        asksAgainAfterAFailedPage(requests);
        // A tab change that fails must leave none of the old tab's rows.
        whileDown(() -> click(requests, R.id.utility));
        assertEquals(0, ((RecyclerView) requests.findViewById(R.id.rv)).getChildCount());
    }

    @Test
    public void complaintIsFiledAndListed() {
        Dashboard d = distributor();
        click(d, R.id.complaint_other);
        Complain_other form = next(d, Complain_other.class);
        type(form, R.id.complain, "Transfers to members are slow.");
        click(form, R.id.submit);
        // The server already holds three complaints, so the new one is number 4.
        awaitText(form, "Complaint registered, number 4.");
        Complain_list_other list = next(form, Complain_list_other.class);
        awaitText(list, "Transfers to members are slow.");
        assertEquals("Pending", text(row(list, "Transfers to members are slow."), R.id.status));
    }

    @Test
    public void anUnsolvedComplaintShowsNoSolveDateOnAReusedRow() throws Exception {
        synchronized (server) {
            // Complaint 10 is a copy of complaint 3 moved to the distributor, userId 2, and the
            // assertion below expects it to have no solve date.
            server.table("complaints").put(new JSONObject(server.find("complaints", "complainId", "3").toString())
                    .put("complainId", "10").put("userId", "2").put("complain", "Old unsolved complaint."));
            addSolvedComplaints("2");
        }
        Dashboard d = distributor();
        click(d, R.id.complaint_other);
        Complain_other form = next(d, Complain_other.class);
        type(form, R.id.complain, "Transfers to members are slow.");
        click(form, R.id.submit);
        // Submitting opens the list, and waiting for the started activity keeps the test from
        // taking the next screen too early.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Complain_list_other list = next(form, Complain_list_other.class);
        awaitText(list, "Solved complaint 9.");
        RecyclerView rv = list.findViewById(R.id.rv);
        while (rv.canScrollVertically(1)) rv.scrollBy(0, 100);
        // At the end of the list, the unsolved complaint's row reuses a view that showed a solved
        // one and must blank the solve date.
        assertEquals("", text(row(list, "Old unsolved complaint."), R.id.solved_date));
    }

    @Test
    public void complaintListAsksAgainForAFailedPage() throws Exception {
        Dashboard d = distributor();
        for (int i = 1; i <= 15; i++) {
            post("AddComplains", prefs().getString("authoKey", null), "userId", "2", "tokenNumber", prefs().getString("tokenNumber", null),
                    "rechargeId", "", "complain", "Complaint " + i);
        }
        click(d, R.id.complaint_other);
        Complain_other form = next(d, Complain_other.class);
        type(form, R.id.complain, "Transfers to members are slow.");
        click(form, R.id.submit);
        // The three existing complaints plus the 15 posted make the new one number 19.
        awaitText(form, "Complaint registered, number 19.");
        asksAgainAfterAFailedPage(next(form, Complain_list_other.class));
    }

    // ---- helpers ----

    private static Dashboard distributor() {
        return login("9000000002", "dist123");
    }

    private static androidx.fragment.app.Fragment fragment(Dashboard d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Whether the Dashboard is back on its home, with nothing on the back stack. */
    private static boolean home(Dashboard d) {
        // The home fragment in the frame is not enough: the back stack must also be empty, so no
        // opened form waits under it.
        return fragment(d) instanceof Dashboard_frag_other && d.getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work is done before the next
        // check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens send balance from its tile, on the given wallet's tab, and sends. */
    private static void send(Dashboard d, String mobile, String amount, boolean utility) {
        click(d, R.id.send_balance);
        // The tab is chosen before typing, so the amount is sent from the utility wallet.
        if (utility) click(d, R.id.utility);
        type(d, R.id.mobile, mobile);
        type(d, R.id.amount, amount);
        type(d, R.id.remark, "Top-up");
        click(d, R.id.submit);
    }

    private static void revert(Dashboard d, String mobile, String amount, boolean utility) {
        click(d, R.id.revert);
        if (utility) click(d, R.id.utility);
        type(d, R.id.mobile, mobile);
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
    }

    /** Searches the member recharge report for a member from 01-11-2026 to 31-12-2027. */
    private static void searchRecharges(Dashboard d, String mobile) {
        // Months count from 0, so 10 and 11 are the eleventh and twelfth months.
        pickDate(d, R.id.from_, 2026, 10, 1);
        pickDate(d, R.id.to_, 2027, 11, 31);
        type(d, R.id.searchview, mobile);
        click(d, R.id.search_icon);
    }

    /** Taps a date field and confirms its picker, on the given date (month from 0) or, with year 0, on today. */
    private static void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate moves the picker before its positive button is pressed; with year 0 the
        // picker keeps the date it opened with.
        if (year > 0) picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens received payment requests from the side menu and a tab, once its loader is gone, showing this sender. */
    private static Rcvd_payment_request receivedRequests(Dashboard d, int tab, String sender) {
        click(d, R.id.rcvd_payment_request);
        Rcvd_payment_request requests = next(d, Rcvd_payment_request.class);
        // The list's loader is the latest dialog, and the tab is clicked only after the first load
        // ends.
        Dialog loader = ShadowDialog.getLatestDialog();
        await(() -> !loader.isShowing());
        click(requests, tab);
        await(() -> !loader.isShowing());
        assertTrue(Screens.shows(requests, sender));
        return requests;
    }

    /** Ten solved complaints of this user, newer than the ones the server holds. */
    private void addSolvedComplaints(String userId) throws Exception {
        for (int i = 0; i < 10; i++) {
            server.table("complaints").put(new JSONObject(server.find("complaints", "complainId", "1").toString())
                    .put("complainId", String.valueOf(20 + i)).put("userId", userId).put("complain", "Solved complaint " + i + "."));
        }
    }

    /** Closes the loader shown last and goes back from the screen at once, as a user's two Backs do. */
    private static void leave(Dashboard d) {
        // The first Back closes the loader and the second leaves the fragment;
        // executePendingTransactions applies the pop at once, so the reply finds the screen
        // already gone.
        ShadowDialog.getLatestDialog().onBackPressed();
        d.onBackPressed();
        d.getSupportFragmentManager().executePendingTransactions();
    }

    /** The timer threads now running. */
    private static int timers() {
        int n = 0;
        // java.util.Timer names its threads "Timer-" followed by a number, so counting those names
        // counts running timers.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) n++;
        return n;
    }

    /** Taps a view and lets the screen act on it. */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** The member's balances on the server, as its log-in reports them. */
    private JSONObject balances(String mobile, String password) throws Exception {
        // The log-in reply carries currentBalance and utilityBalance, so logging in again reads a
        // member's balances without opening a screen.
        return post("AppLoginFcm", null, "mobileNumber", mobile, "password", password);
    }

    /** Posts {"Multi": {keys and values}} to the stand-in server and gives the reply's Multi. */
    private static JSONObject post(String endpoint, String authoKey, String... keysAndValues) throws Exception {
        JSONObject multi = new JSONObject();
        // keysAndValues must hold key-value pairs; with an odd length the last key's value is read
        // past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) multi.put(keysAndValues[i], keysAndValues[i + 1]);
        return post(endpoint, authoKey, multi);
    }
}
