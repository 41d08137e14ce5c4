// Part of the stand-in server: a distributor's members, balance transfers and reverts, their reports, and payment requests received.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Members are the users whose parentId is the caller's userId. Tables: "transfers" {transferId,
 * fromUserId, toUserId, wallet, transferAmount, addDate, requestId, remark} (what a parent sent;
 * reverts go only to the ledger) and "paymentRequests" (see AddPaymentRequest). A new member's
 * password is made at random, printed, and readable through lastOtp(<its mobile>).
 */
class Distributor {
    static void register(StandInServer s) {
        s.signedIn.put("AddMember", (in, u) -> {
            String type = u.optString("userType");
            if (type.equals("Retailer") || type.equals("ApiUser")) return StandInServer.fail("Only a distributor can add members.");
            String name = in.optString("companyName").trim(), mobile = in.optString("mobileNumber").trim();
            String address = in.optString("address").trim(), pin = in.optString("pincode").trim();
            if (name.isEmpty()) return StandInServer.fail("Enter the member's name.");
            if (!mobile.matches("[6-9]\\d{9}")) return StandInServer.fail("Enter a valid 10-digit mobile number.");
            if (s.find("users", "mobileNumber", mobile) != null) return StandInServer.fail("Mobile number " + mobile + " is already registered.");
            if (address.isEmpty()) return StandInServer.fail("Enter the member's address.");
            if (!pin.matches("\\d{6}")) return StandInServer.fail("Enter a valid 6-digit pincode.");
            String password = s.otp("password", mobile);
            s.table("users").put(new JSONObject().put("userId", s.nextId("users", "userId")).put("mobileNumber", mobile)
                    .put("password", password).put("companyName", name).put("userType", "Retailer").put("parentId", u.getString("userId"))
                    .put("outletId", "0").put("currentBalance", 0.0).put("utilityBalance", 0.0).put("status", "Active")
                    .put("addDate", StandInServer.now()).put("lastName", "").put("address", address).put("pincode", pin)
                    .put("emailId", "").put("panNumber", "").put("alternateNumber", "0").put("stateId", u.optString("stateId", "1"))
                    .put("cityId", u.optString("cityId", "1")).put("commissionType", u.optString("commissionType", "1"))
                    .put("authoKey", "").put("tokenNumber", ""));
            return StandInServer.balances(StandInServer.ok("Member " + name + " added. The password is sent to " + mobile + "."), u);
        });

        s.signedIn.put("MemberList", (in, u) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : members(s, u)) rows.add(memberRow(m));
            return paged(rows, "addDate", in, u);
        });

        s.signedIn.put("AutoSuggest", (in, u) -> {
            String key = in.optString("searchKey").trim().toLowerCase();
            JSONArray result = new JSONArray();
            if (!key.isEmpty()) {
                for (JSONObject m : members(s, u)) {
                    if (matches(m, key, false)) result.put(new JSONObject().put("mobileNumber", m.getString("mobileNumber"))
                            .put("companyName", m.getString("companyName")));
                }
            }
            return result.length() == 0 ? StandInServer.fail("No member found.") : StandInServer.ok("Members found.").put("result", result);
        });

        s.signedIn.put("SearchMember", (in, u) -> {
            String key = in.optString("mobileNumber").trim().toLowerCase();
            JSONArray data = new JSONArray();
            if (!key.isEmpty()) for (JSONObject m : members(s, u)) if (matches(m, key, true)) data.put(memberRow(m));
            if (data.length() == 0) return StandInServer.fail("No member found for \"" + in.optString("mobileNumber").trim() + "\".");
            return StandInServer.balances(StandInServer.ok("Members found.").put("data", data), u);
        });

        s.signedIn.put("UpdateMemberStatus", (in, u) -> {
            JSONObject m = s.find("users", "userId", in.optString("memberId"));
            if (m == null || !m.optString("parentId").equals(u.getString("userId"))) return StandInServer.fail("No such member.");
            String status = in.optString("status");
            if (!status.equals("Active") && !status.equals("Cancel")) return StandInServer.fail("Status must be Active or Cancel.");
            m.put("status", status);
            return StandInServer.ok(m.getString("companyName") + (status.equals("Active") ? " is active again." : " is deactivated."));
        });

        s.signedIn.put("TransferBalance", (in, u) -> transfer(s, in, u, "Recharge"));
        s.signedIn.put("UtilityBalanceTransfer", (in, u) -> transfer(s, in, u, "Utility"));
        s.signedIn.put("RevertBalance", (in, u) -> revert(s, in, u, "Recharge"));
        s.signedIn.put("UtilityBalanceRevert", (in, u) -> revert(s, in, u, "Utility"));
        s.signedIn.put("TransferList", (in, u) -> transfersOut(s, in, u, "Recharge", false));
        s.signedIn.put("UtilityTransferList", (in, u) -> transfersOut(s, in, u, "Utility", false));

        s.signedIn.put("BalanceTransferList", (in, u) -> {
            String wallet = in.optString("requestFor");
            if (!wallet.equals("Recharge") && !wallet.equals("Utility")) return StandInServer.fail("requestFor must be Recharge or Utility.");
            if (badDates(in)) return StandInServer.fail("Dates must be given as dd-MM-yyyy.");
            return transfersOut(s, in, u, wallet, true);
        });

        s.signedIn.put("MemberRechargeHistory", (in, u) -> memberRecharges(s, in, u, "Recharge"));
        s.signedIn.put("UtilityMemberRechargeHistory", (in, u) -> memberRecharges(s, in, u, "Utility"));

        s.signedIn.put("ReceivedPaymentList", (in, u) -> {
            String wallet = in.optString("requestFor");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray all = s.table("paymentRequests");
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (!p.optString("parentId").equals(u.getString("userId")) || !p.optString("requestFor").equals(wallet)) continue;
                JSONObject sender = s.find("users", "userId", p.optString("userId"));
                rows.add(new JSONObject().put("requestId", p.getString("requestId")).put("paymentId", p.optString("paymentId"))
                        .put("addDate", p.getString("addDate")).put("requestAmount", p.get("requestAmount"))
                        .put("userRemark", p.optString("userRemark")).put("adminRemark", p.optString("adminRemark"))
                        .put("status", p.getString("status")).put("bankName", p.optString("bankName"))
                        .put("senderName", sender == null ? "" : sender.optString("companyName")).put("userId", p.getString("userId"))
                        .put("mobileNumber", sender == null ? "" : sender.optString("mobileNumber")));
            }
            return paged(rows, "addDate", in, u);
        });

        s.signedIn.put("UpdatePaymentRequestStatus", (in, u) -> {
            JSONObject p = s.find("paymentRequests", "requestId", in.optString("requestId"));
            if (p == null || !p.optString("parentId").equals(u.getString("userId"))) return StandInServer.fail("No such payment request.");
            if (!in.optString("status").equals("Cancel")) return StandInServer.fail("A request can only be cancelled here; send balance to accept it.");
            if (!p.optString("status").equals("Pending")) return StandInServer.fail("This request is already " + p.optString("status") + ".");
            String remark = in.optString("message").trim();
            p.put("status", "Cancel").put("adminRemark", remark.isEmpty() ? "Cancelled" : remark);
            return StandInServer.ok("Payment request " + p.getString("requestId") + " cancelled.");
        });
    }

    /** Moves amount from the caller's wallet to the member's (transferTo), settling requestId when it isn't "0". */
    private static JSONObject transfer(StandInServer s, JSONObject in, JSONObject u, String wallet) throws JSONException {
        JSONObject m = member(s, u, in.optString("transferTo"));
        if (m == null) return StandInServer.fail("No member with mobile number " + in.optString("transferTo").trim() + ".");
        if (!m.optString("status").equals("Active")) return StandInServer.fail(m.getString("companyName") + " is not active.");
        double amount = StandInServer.amount(in.optString("amount"));
        if (!(amount > 0)) return StandInServer.fail("Enter a valid amount.");
        if (amount > u.getDouble(wallet.equals("Utility") ? "utilityBalance" : "currentBalance")) {
            return StandInServer.fail("Insufficient " + (wallet.equals("Utility") ? "utility " : "") + "balance.");
        }
        String requestId = in.optString("requestId", "0").trim(), remark = in.optString("message").trim();
        JSONObject request = null;
        if (!requestId.isEmpty() && !requestId.equals("0")) {
            request = s.find("paymentRequests", "requestId", requestId);
            if (request == null || !request.optString("parentId").equals(u.getString("userId"))
                    || !request.optString("userId").equals(m.getString("userId"))) return StandInServer.fail("No such payment request from this member.");
            if (!request.optString("status").equals("Pending")) return StandInServer.fail("This request is already " + request.optString("status") + ".");
            if (!request.optString("requestFor").equals(wallet)) return StandInServer.fail("This request is for the " + request.optString("requestFor") + " wallet.");
        }
        s.move(u, wallet, amount, false, "Balance Transfer", m.getString("companyName"), m.getString("mobileNumber"));
        s.move(m, wallet, amount, true, "Balance Received", u.getString("companyName"), u.getString("mobileNumber"));
        s.table("transfers").put(new JSONObject().put("transferId", s.nextId("transfers", "transferId")).put("fromUserId", u.getString("userId"))
                .put("toUserId", m.getString("userId")).put("wallet", wallet).put("transferAmount", amount)
                .put("addDate", StandInServer.now()).put("requestId", request == null ? "0" : requestId).put("remark", remark));
        if (request != null) {
            request.put("status", "Success");
            if (!remark.isEmpty()) request.put("adminRemark", remark);
        }
        return StandInServer.balances(StandInServer.ok("Rs " + String.format("%.2f", amount) + " sent to " + m.getString("companyName")
                + (request == null ? "." : "; request " + requestId + " settled.")), u);
    }

    /** Moves amount back from the member's (mobileNumber) wallet to the caller's. */
    private static JSONObject revert(StandInServer s, JSONObject in, JSONObject u, String wallet) throws JSONException {
        JSONObject m = member(s, u, in.optString("mobileNumber"));
        if (m == null) return StandInServer.fail("No member with mobile number " + in.optString("mobileNumber").trim() + ".");
        double amount = StandInServer.amount(in.optString("amount"));
        if (!(amount > 0)) return StandInServer.fail("Enter a valid amount.");
        if (!s.move(m, wallet, amount, false, "Balance Revert", u.getString("companyName"), u.getString("mobileNumber"))) {
            return StandInServer.fail(m.getString("companyName") + " has only Rs " + String.format("%.2f",
                    m.getDouble(wallet.equals("Utility") ? "utilityBalance" : "currentBalance")) + " to revert.");
        }
        s.move(u, wallet, amount, true, "Balance Revert", m.getString("companyName"), m.getString("mobileNumber"));
        return StandInServer.balances(StandInServer.ok("Rs " + String.format("%.2f", amount) + " reverted from " + m.getString("companyName") + "."), u);
    }

    /** The caller's transfers out of one wallet, optionally within fromDate..toDate, paged. */
    private static JSONObject transfersOut(StandInServer s, JSONObject in, JSONObject u, String wallet, boolean dated) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = s.table("transfers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (!t.optString("fromUserId").equals(u.getString("userId")) || !t.optString("wallet").equals(wallet)) continue;
            if (dated && !StandInServer.within(t.getString("addDate"), in.optString("fromDate"), in.optString("toDate"))) continue;
            JSONObject to = s.find("users", "userId", t.optString("toUserId"));
            rows.add(new JSONObject().put("transferId", t.getString("transferId")).put("transferAmount", t.get("transferAmount"))
                    .put("companyName", to == null ? "" : to.optString("companyName")).put("mobileNumber", to == null ? "" : to.optString("mobileNumber"))
                    .put("addDate", t.getString("addDate")));
        }
        return paged(rows, "addDate", in, u);
    }

    /** A member's recharges from one wallet, by the member's mobileNumber and fromDate..toDate, paged. */
    private static JSONObject memberRecharges(StandInServer s, JSONObject in, JSONObject u, String wallet) throws JSONException {
        JSONObject m = member(s, u, in.optString("mobileNumber"));
        if (m == null) return StandInServer.fail("No member with mobile number " + in.optString("mobileNumber").trim() + ".");
        if (badDates(in)) return StandInServer.fail("Dates must be given as dd-MM-yyyy.");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = s.table("recharges");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (!r.optString("userId").equals(m.getString("userId")) || !walletOf(r).equals(wallet)
                    || !StandInServer.within(r.getString("addDate"), in.optString("fromDate"), in.optString("toDate"))) continue;
            rows.add(new JSONObject().put("rechargeId", r.optString("rechargeId")).put("addDate", r.getString("addDate"))
                    .put("mobileNumber", r.optString("mobileNumber")).put("rechargeAmount", r.get("rechargeAmount"))
                    .put("status", r.optString("status")).put("companyName", m.getString("companyName"))
                    .put("operatorName", r.optString("operatorName")).put("serviceName", r.optString("serviceName"))
                    .put("operatorNumber", r.optString("operatorNumber")));
        }
        return paged(rows, "addDate", in, u);
    }

    private static String walletOf(JSONObject recharge) {
        String w = recharge.optString("wallet");
        if (!w.isEmpty()) return w;
        String service = recharge.optString("serviceName");
        return service.equals("PRE-PAID") || service.equals("DTH") ? "Recharge" : "Utility";
    }

    /** Page "index" of rows (sorted oldest first by dateKey) newest first, with the caller's balances; an empty first page fails. */
    private static JSONObject paged(List<JSONObject> rows, String dateKey, JSONObject in, JSONObject u) throws JSONException {
        rows.sort((a, b) -> Long.compare(a.optLong(dateKey), b.optLong(dateKey)));
        JSONArray page = StandInServer.page(new JSONArray(rows), in.optString("index", "0").trim());
        boolean first = in.optString("index", "0").trim().matches("0*");
        if (page.length() == 0 && first) return StandInServer.fail("No record found");
        return StandInServer.balances(StandInServer.ok(page.length() == 0 ? "No more records" : "Records found").put("data", page), u);
    }

    private static JSONObject memberRow(JSONObject m) throws JSONException {
        return new JSONObject().put("memberId", m.getString("userId")).put("companyName", m.getString("companyName"))
                .put("status", m.optString("status", "Active")).put("currentBalance", m.getDouble("currentBalance"))
                .put("utilityBalance", m.getDouble("utilityBalance")).put("mobileNumber", m.getString("mobileNumber"))
                .put("addDate", m.getString("addDate"));
    }

    /** The caller's members, in table order. */
    private static List<JSONObject> members(StandInServer s, JSONObject u) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.table("users");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("parentId").equals(u.getString("userId"))) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** The caller's member with this mobile number, or null. */
    private static JSONObject member(StandInServer s, JSONObject u, String mobile) throws JSONException {
        for (JSONObject m : members(s, u)) if (m.optString("mobileNumber").equals(mobile.trim())) return m;
        return null;
    }

    /**
     * Whether a member fits a lower-case key: a digit key is a prefix of its mobile number; otherwise
     * a word of its company name starts with the key, or (anywhere) the name contains it.
     */
    private static boolean matches(JSONObject m, String key, boolean anywhere) {
        if (Character.isDigit(key.charAt(0))) return m.optString("mobileNumber").startsWith(key);
        String name = m.optString("companyName").toLowerCase();
        if (anywhere && name.contains(key)) return true;
        for (String word : name.split("\\s+")) if (word.startsWith(key)) return true;
        return name.startsWith(key);
    }

    private static boolean badDates(JSONObject in) {
        try {
            StandInServer.within("0", in.optString("fromDate"), in.optString("toDate"));
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
