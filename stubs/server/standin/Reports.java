// Part of the stand-in server: UPI top-up, payment requests, complaints, ledgers and commissions.
package standin;

import static standin.StandInServer.amount;
import static standin.StandInServer.balances;
import static standin.StandInServer.fail;
import static standin.StandInServer.now;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;
import static standin.StandInServer.within;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tables: "upiOrders" {orderId, userId, amount, addDate, status "Created"/"Success"/"Failure"/
 * "Pending", referenceNumber, responseString}, "complaints" {complainId, userId, rechargeId,
 * complain, status, adminRemark, solveBy, addDate, solveDate}, "commissions" {operatorId,
 * commissionPercentage, amountType}; reads "users", "operators", "bank", "account", "recharges",
 * "ledger", "transfers" and writes "paymentRequests".
 */
class Reports {
    static void register(StandInServer s) {
        s.signedIn.put("GenerateUpiToken", (in, user) -> {
            double amount = amount(in.optString("amount"));
            if (!(amount > 0)) return fail("Enter a valid amount.");
            if (amount > 100000) return fail("At most 100000 can be added at a time.");
            String id = s.nextId("upiOrders", "id");
            String orderId = "AGUPI" + now() + "N" + id;
            s.table("upiOrders").put(new JSONObject().put("id", id).put("orderId", orderId)
                    .put("userId", user.getString("userId")).put("amount", amount).put("addDate", now())
                    .put("status", "Created").put("referenceNumber", "").put("responseString", ""));
            return balances(ok("Order created.").put("OrderId", orderId), user);
        });

        s.signedIn.put("UpiResponseAgonline", (in, user) -> {
            JSONObject order = s.find("upiOrders", "orderId", in.optString("tokenId"));
            if (order == null || !order.getString("userId").equals(user.getString("userId"))) {
                return fail("Unknown payment order.");
            }
            if (order.getString("status").equals("Success")) return fail("This payment has already been added.");
            double amount = order.getDouble("amount");
            if (in.has("amount") && Math.abs(amount(in.optString("amount")) - amount) > 0.001) {
                return fail("The amount does not match the order.");
            }
            String status = in.optString("paymentStatus");
            String ref = in.optString("referenceNumber").trim();
            order.put("referenceNumber", ref).put("responseString", in.optString("responseString"))
                    .put("updateDate", now());
            if (status.equals("Failure")) {
                order.put("status", "Failure");
                return fail("Payment failed; nothing was added.");
            }
            if (!status.equals("Success")) {
                order.put("status", "Pending");
                return fail("Payment is pending; the balance will be added once it is confirmed.");
            }
            if (ref.isEmpty()) return fail("The payment has no UPI transaction id.");
            JSONArray orders = s.table("upiOrders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o != order && o.optString("status").equals("Success") && o.optString("referenceNumber").equals(ref)) {
                    return fail("This UPI transaction was already used.");
                }
            }
            s.move(user, "Recharge", amount, true, "Add Money", "UPI " + ref, user.optString("mobileNumber"));
            order.put("status", "Success");
            return balances(ok("Rs " + money(amount) + " added to your wallet."), user);
        });

        s.signedIn.put("PaymentRequestList", (in, user) -> {
            String wallet = in.optString("requestFor");
            if (!isWallet(wallet)) return fail("Choose Recharge or Utility.");
            JSONArray rows = new JSONArray();
            for (JSONObject r : rows(s, "paymentRequests")) {
                if (r.optString("userId").equals(user.getString("userId")) && r.optString("requestFor").equals(wallet)) {
                    rows.put(pick(r, "requestId", "paymentId", "addDate", "requestAmount", "userRemark",
                            "adminRemark", "status", "bankName", "accountId", "requestFor"));
                }
            }
            return list(user, "data", rows, in);
        });

        s.signedIn.put("AddPaymentRequest", (in, user) -> request(s, in, user, user.optString("parentId"), ""));

        s.signedIn.put("AddPaymentRequestToAdmin", (in, user) -> {
            if (!user.optString("parentId").equals("1")) return fail("Your payment requests go to your distributor.");
            JSONObject account = s.find("account", "accountId", in.optString("accountId"));
            if (account == null || !account.optString("bankId").equals(in.optString("bankId"))) {
                return fail("Choose one of the admin's bank accounts.");
            }
            return request(s, in, user, "1", account.getString("accountId"));
        });

        s.signedIn.put("BalanceRecivedList", (in, user) -> {
            String wallet = in.optString("requestFor");
            if (!isWallet(wallet)) return fail("Choose Recharge or Utility.");
            String bad = badDates(in);
            if (bad != null) return fail(bad);
            JSONArray rows = new JSONArray();
            for (JSONObject t : rows(s, "transfers")) {
                if (t.optString("toUserId").equals(user.getString("userId")) && t.optString("wallet").equals(wallet)
                        && within(t.optString("addDate", "0"), in.optString("fromDate"), in.optString("toDate"))) {
                    JSONObject from = s.find("users", "userId", t.optString("fromUserId"));
                    rows.put(pick(t, "transferId", "transferAmount", "addDate", "wallet")
                            .put("companyName", from == null ? "Admin" : from.optString("companyName"))
                            .put("mobileNumber", from == null ? "" : from.optString("mobileNumber")));
                }
            }
            return list(user, "data", rows, in);
        });

        s.signedIn.put("AccountReport", (in, user) -> ledger(s, in, user, "Recharge"));

        s.signedIn.put("UtilityAccountReport", (in, user) -> ledger(s, in, user, "Utility"));

        s.signedIn.put("AddComplains", (in, user) -> {
            String text = in.optString("complain").trim();
            String rechargeId = in.optString("rechargeId").trim();
            if (text.isEmpty()) return fail("Write your complaint.");
            if (!rechargeId.isEmpty()) {
                JSONObject r = s.find("recharges", "rechargeId", rechargeId);
                if (r == null || !r.optString("userId").equals(user.getString("userId"))) {
                    return fail("No such recharge of yours.");
                }
                for (JSONObject c : rows(s, "complaints")) {
                    if (c.optString("rechargeId").equals(rechargeId) && c.optString("status").equals("Pending")) {
                        return fail("A complaint on this recharge is already pending.");
                    }
                }
            }
            String id = s.nextId("complaints", "complainId");
            s.table("complaints").put(new JSONObject().put("complainId", id).put("userId", user.getString("userId"))
                    .put("rechargeId", rechargeId).put("complain", text).put("status", "Pending")
                    .put("adminRemark", "").put("solveBy", "").put("addDate", now()).put("solveDate", "0"));
            return balances(ok("Complaint registered, number " + id + "."), user);
        });

        s.signedIn.put("Complains", (in, user) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : rows(s, "complaints")) {
                if (c.optString("userId").equals(user.getString("userId"))) {
                    rows.put(pick(c, "complainId", "rechargeId", "solveBy", "complain", "status", "adminRemark",
                            "addDate", "solveDate"));
                }
            }
            return list(user, "data", rows, in);
        });

        s.signedIn.put("OperatorCode", (in, user) -> {
            if (!user.optString("userType").equals("ApiUser")) return fail("Operator codes are for API users.");
            JSONArray data = new JSONArray();
            for (JSONObject o : rows(s, "operators")) {
                String code = o.optString("instantPayCode");
                data.put(new JSONObject().put("operatorId", o.optString("operatorId"))
                        .put("operatorName", o.optString("operatorName"))
                        .put("rechargeOperatorCode", code.isEmpty() ? o.optString("planCode") : code)
                        .put("serviceName", o.optString("serviceName")));
            }
            return data.length() == 0 ? fail("No record found") : balances(ok("Operator codes").put("data", data), user);
        });

        s.signedIn.put("OperatorCommission", (in, user) -> {
            JSONArray data = new JSONArray();
            for (JSONObject o : rows(s, "operators")) {
                JSONObject c = s.find("commissions", "operatorId", o.optString("operatorId"));
                if (c != null) {
                    data.put(new JSONObject().put("operatorId", o.optString("operatorId"))
                            .put("operatorName", o.optString("operatorName")).put("serviceName", o.optString("serviceName"))
                            .put("commissionPercentage", c.optString("commissionPercentage"))
                            .put("amountType", c.optString("amountType", "Percent")));
                }
            }
            return data.length() == 0 ? fail("No record found") : balances(ok("Margin rates").put("data", data), user);
        });

        s.signedIn.put("RechargeCommission", (in, user) -> {
            String bad = badDates(in);
            if (bad != null) return fail(bad);
            Map<String, double[]> sums = new LinkedHashMap<>();   // operatorId -> {amount, commission}
            Map<String, String> names = new LinkedHashMap<>();
            for (JSONObject r : rows(s, "recharges")) {
                if (!r.optString("userId").equals(user.getString("userId")) || !r.optString("status").equals("Success")
                        || !within(r.optString("addDate", "0"), in.optString("fromDate"), in.optString("toDate"))) continue;
                String op = r.optString("operatorId");
                JSONObject operator = s.find("operators", "operatorId", op);
                names.put(op, operator != null ? operator.optString("operatorName") : r.optString("operatorName"));
                double amt = amount(r.optString("rechargeAmount"));
                double[] sum = sums.computeIfAbsent(op, k -> new double[2]);
                sum[0] += amt;
                sum[1] += commission(s.find("commissions", "operatorId", op), amt);
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, double[]> e : sums.entrySet()) {
                data.put(new JSONObject().put("operatorId", e.getKey()).put("operatorName", names.get(e.getKey()))
                        .put("rechargeAmount", money(e.getValue()[0])).put("commissionAmount", money(e.getValue()[1])));
            }
            return data.length() == 0 ? fail("No record found") : balances(ok("Commission report").put("data", data), user);
        });
    }

    /** A payment request from the user to "to" (its parent, or "1" for the admin). */
    private static JSONObject request(StandInServer s, JSONObject in, JSONObject user, String to, String accountId)
            throws JSONException {
        JSONObject bank = s.find("bank", "bankId", in.optString("bankId"));
        String ref = in.optString("referenceId").trim();
        double amount = amount(in.optString("amount"));
        String wallet = in.optString("requestFor");
        if (bank == null) return fail("Choose a bank.");
        if (ref.isEmpty()) return fail("Enter the payment reference id.");
        if (!(amount > 0)) return fail("Enter a valid amount.");
        if (!isWallet(wallet)) return fail("Choose Recharge or Utility.");
        for (JSONObject r : rows(s, "paymentRequests")) {
            if (r.optString("userId").equals(user.getString("userId")) && r.optString("paymentId").equals(ref)
                    && !r.optString("status").equals("Cancel")) {
                return fail("A request with this reference id was already sent.");
            }
        }
        String id = s.nextId("paymentRequests", "requestId");
        s.table("paymentRequests").put(new JSONObject().put("requestId", id).put("userId", user.getString("userId"))
                .put("parentId", to).put("paymentId", ref).put("bankId", bank.getString("bankId"))
                .put("bankName", bank.optString("bankName")).put("accountId", accountId).put("requestAmount", amount)
                .put("userRemark", in.optString("message").trim()).put("adminRemark", "").put("status", "Pending")
                .put("requestFor", wallet).put("addDate", now()));
        return balances(ok("Payment request sent" + (to.equals("1") ? " to the admin." : ".")), user);
    }

    /** The user's ledger rows of one wallet, filtered by the dates if given, as "result". */
    private static JSONObject ledger(StandInServer s, JSONObject in, JSONObject user, String wallet) throws JSONException {
        String bad = badDates(in);
        if (bad != null) return fail(bad);
        JSONArray rows = new JSONArray();
        for (JSONObject l : rows(s, "ledger")) {
            if (l.optString("userId").equals(user.getString("userId")) && l.optString("wallet").equals(wallet)
                    && within(l.optString("DATE_TIME", "0"), in.optString("fromDate"), in.optString("toDate"))) {
                rows.put(pick(l, "PAYMENT_TO", "STATUS", "DATE_TIME", "USERBALANCE", "AMOUNT", "CREDIT_DEBIT",
                        "TRANSFERTYPE", "MOBILENUMBER"));
            }
        }
        return list(user, "result", rows, in);
    }

    /** One page of rows (kept oldest first) under key; an empty first page is a Fail. */
    private static JSONObject list(JSONObject user, String key, JSONArray rows, JSONObject in) throws JSONException {
        String index = in.optString("index", "0").matches("\\d{1,6}") ? in.optString("index", "0") : "0";
        JSONArray out = page(rows, index);
        if (out.length() == 0 && Integer.parseInt(index) == 0) return fail("No record found");
        return balances(ok(out.length() == 0 ? "No more records" : "Records found").put(key, out), user);
    }

    /** A message when fromDate/toDate aren't "dd-MM-yyyy" days or are the wrong way round. */
    private static String badDates(JSONObject in) {
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd-MM-uuuu")
                .withResolverStyle(java.time.format.ResolverStyle.STRICT);
        try {
            String from = in.optString("fromDate").trim(), to = in.optString("toDate").trim();
            if (!from.isEmpty() && !to.isEmpty() && java.time.LocalDate.parse(from, f).isAfter(java.time.LocalDate.parse(to, f))) {
                return "From date is after To date.";
            }
            if (!from.isEmpty()) java.time.LocalDate.parse(from, f);
            if (!to.isEmpty()) java.time.LocalDate.parse(to, f);
            return null;
        } catch (java.time.format.DateTimeParseException e) {
            return "Dates must be dd-MM-yyyy.";
        }
    }

    private static double commission(JSONObject c, double amount) {
        if (c == null) return 0;
        double rate = amount(c.optString("commissionPercentage"));
        return c.optString("amountType", "Percent").equals("Percent") ? amount * rate / 100 : rate;
    }

    private static boolean isWallet(String w) {
        return w.equals("Recharge") || w.equals("Utility");
    }

    private static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** A copy of the listed keys of a row, each present ("" when the row lacks it). */
    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, row.has(k) && !row.isNull(k) ? row.get(k) : "");
        return out;
    }

    private static Iterable<JSONObject> rows(StandInServer s, String table) throws JSONException {
        JSONArray a = s.table(table);
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }
}
