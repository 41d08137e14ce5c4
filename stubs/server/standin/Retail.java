// Part of the stand-in server (see StandInServer.java): a retailer's plans, offers, recharges, bill payments and recharge reports.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/** Retailer endpoints: PlanApi, RofferApi, DthCusomerInfo, OperatorRecharge, BillDetails, BillPayment and the recharge reports. */
class Retail {
    /** Services paid from the "Recharge" wallet (currentBalance); every other service is a bill, paid from "Utility". */
    static final List<String> RECHARGE_SERVICES = Arrays.asList("PRE-PAID", "DTH");
    static final String[] PLAN_KEYS = {"sp_key", "sp_circle", "recharge_value", "recharge_validity", "recharge_talktime",
            "recharge_short_description", "recharge_description"};
    static final String[] ROW_KEYS = {"rechargeId", "userRcId", "addDate", "mobileNumber", "rechargeAmount", "operatorNumber",
            "status", "operatorName", "operatorId", "serviceName"};

    static void register(StandInServer s) {
        s.signedIn.put("PlanApi", (in, u) -> {
            JSONArray plans = new JSONArray(), rows = s.table("plans");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject p = rows.getJSONObject(i);
                if (p.optString("operator").equals(in.optString("operator")) && p.optString("circleCode").equals(in.optString("circleCode"))) {
                    plans.put(copy(p, PLAN_KEYS));
                }
            }
            return plans.length() == 0 ? StandInServer.fail("No plans found for this operator and circle.") : StandInServer.raw(plans);
        });

        s.signedIn.put("RofferApi", (in, u) -> {
            JSONObject op = operator(s, in, "PRE-PAID");
            String mobile = in.optString("mobileNumber").trim();
            if (op == null) return StandInServer.fail("Please select a prepaid operator.");
            if (!mobile.matches("\\d{10}")) return StandInServer.fail("Please enter a valid 10-digit mobile number.");
            JSONArray mine = new JSONArray(), any = new JSONArray(), rows = s.table("roffers");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (!r.optString("operatorId").equals(op.getString("operatorId"))) continue;
                if (r.optString("mobileNumber").equals(mobile)) mine.put(copy(r, "rs", "desc"));
                if (r.optString("mobileNumber").equals("*")) any.put(copy(r, "rs", "desc"));
            }
            for (int i = 0; i < any.length(); i++) mine.put(any.get(i));
            if (mine.length() == 0) return StandInServer.fail("No offers found for this number.");
            return StandInServer.ok("Offers for " + mobile).put("records", mine);
        });

        s.signedIn.put("DthCusomerInfo", (in, u) -> {
            JSONObject op = operator(s, in, "DTH"), c = op == null ? null : customer(s, op, in.optString("mobileNumber").trim());
            if (op == null) return StandInServer.fail("Please select a DTH operator.");
            if (c == null) return StandInServer.fail("No " + op.getString("operatorName") + " customer found with this ID.");
            return StandInServer.ok("Customer details.").put("records", new JSONArray().put(
                    copy(c, "MonthlyRecharge", "Balance", "customerName", "status", "NextRechargeDate", "planname")));
        });

        s.signedIn.put("OperatorRecharge", (in, u) -> {
            JSONObject op = operator(s, in, null);
            if (op == null) return StandInServer.fail("Please select a valid operator.");
            String service = op.getString("serviceName"), number = in.optString("mobileNumber").trim();
            if (service.endsWith("PAID") ? !number.matches("\\d{10}") : !number.matches("[0-9A-Za-z]{6,20}")) {
                return StandInServer.fail(service.endsWith("PAID") ? "Please enter a valid 10-digit mobile number." : "Please enter a valid customer or consumer number.");
            }
            JSONObject out = pay(s, u, op, number, in.optString("amount"));
            if (!out.getString("response").equals("Success")) return out;
            double amount = StandInServer.amount(in.optString("amount"));
            JSONObject c = service.equals("DTH") ? customer(s, op, number) : null, bill = c == null ? bill(s, op, number, null) : null;
            if (c != null) c.put("Balance", String.format("%.2f", StandInServer.amount(c.optString("Balance")) + amount)).put("status", "Active");
            if (bill != null && amount + 0.005 >= StandInServer.amount(bill.getString("Dueamount"))) {
                bill.put("paid", true).put("paidBy", u.getString("userId")).put("paidDate", StandInServer.now());
            }
            return out;
        });

        s.signedIn.put("BillDetails", (in, u) -> {
            JSONObject op = operator(s, in, null), bill = op == null ? null : bill(s, op, in.optString("mobileNumber").trim(), null);
            if (op == null || RECHARGE_SERVICES.contains(op.getString("serviceName"))) return StandInServer.fail("Please select a biller.");
            if (bill == null) return StandInServer.fail("No unpaid bill found for this consumer number.");
            return StandInServer.ok("Bill fetched.").put("Customername", bill.getString("Customername")).put("Duedate", bill.getString("Duedate"))
                    .put("Dueamount", bill.getString("Dueamount")).put("Reference_id", bill.getString("Reference_id"));
        });

        s.signedIn.put("BillPayment", (in, u) -> {
            JSONObject op = operator(s, in, null), bill = op == null ? null : bill(s, op, in.optString("mobileNumber").trim(), in.optString("referenceId"));
            if (op == null || RECHARGE_SERVICES.contains(op.getString("serviceName"))) return StandInServer.fail("Please select a biller.");
            if (bill == null) return StandInServer.fail("This bill was not found or is already paid. Please fetch the bill again.");
            double due = StandInServer.amount(bill.getString("Dueamount")), amount = StandInServer.amount(in.optString("amount"));
            if (amount > 0 && Math.abs(amount - due) > 0.005) return StandInServer.fail("The amount must be the bill's due amount, \u20B9 " + bill.getString("Dueamount") + ".");
            JSONObject out = pay(s, u, op, bill.getString("consumerNumber"), in.optString("amount"));
            if (out.getString("response").equals("Success")) bill.put("paid", true).put("paidBy", u.getString("userId")).put("paidDate", StandInServer.now());
            return out;
        });

        s.signedIn.put("RechargeHistory", (in, u) -> history(s, u, "Recharge", null, in.optString("index")));
        s.signedIn.put("UtilityRechargeHistory", (in, u) -> history(s, u, "Utility", null, in.optString("index")));
        s.signedIn.put("SearchRecharge", (in, u) -> {
            String key = in.optString("mobileNumber").trim();
            if (key.length() < 3) return StandInServer.fail("Please enter at least 3 digits of the number.");
            JSONObject out = history(s, u, null, key, "0");
            return out.getString("response").equals("Fail") ? StandInServer.fail("No recharge found for " + key + ".") : out;
        });
    }

    /** The operator the request's "operator" (an operatorId) names, if it offers the given service (any when null). */
    private static JSONObject operator(StandInServer s, JSONObject in, String service) throws JSONException {
        JSONObject op = s.find("operators", "operatorId", in.optString("operator"));
        return op == null || (service != null && !service.equals(op.optString("serviceName"))) ? null : op;
    }

    private static JSONObject customer(StandInServer s, JSONObject op, String id) throws JSONException {
        JSONArray rows = s.table("dthCustomers");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            if (c.optString("operatorId").equals(op.getString("operatorId")) && c.optString("customerId").equals(id)) return c;
        }
        return null;
    }

    /** The unpaid bill of this biller and consumer number (and reference id, when given). */
    private static JSONObject bill(StandInServer s, JSONObject op, String consumer, String ref) throws JSONException {
        JSONArray rows = s.table("bills");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject b = rows.getJSONObject(i);
            if (b.optString("operatorId").equals(op.getString("operatorId")) && b.optString("consumerNumber").equals(consumer)
                    && !b.optBoolean("paid") && (ref == null || b.optString("Reference_id").equals(ref))) return b;
        }
        return null;
    }

    /** Debits the wallet of the operator's service and records the recharge; the reply carries both balances. */
    private static JSONObject pay(StandInServer s, JSONObject u, JSONObject op, String number, String text) throws JSONException {
        double amount = StandInServer.amount(text);
        String service = op.getString("serviceName"), wallet = RECHARGE_SERVICES.contains(service) ? "Recharge" : "Utility";
        boolean bill = wallet.equals("Utility");
        if (!(amount > 0)) return StandInServer.fail("Please enter a valid amount.");
        if (!s.move(u, wallet, amount, false, bill ? "Bill Payment" : "Recharge", op.getString("operatorName"), number)) {
            return StandInServer.fail("Insufficient balance in your " + (bill ? "utility" : "recharge") + " wallet.");
        }
        String id = s.nextId("recharges", "rechargeId"), shown = amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount);
        s.table("recharges").put(new JSONObject().put("rechargeId", id).put("userRcId", String.format("RC%06d", Long.parseLong(id)))
                .put("userId", u.getString("userId")).put("addDate", StandInServer.now()).put("mobileNumber", number)
                .put("rechargeAmount", shown).put("operatorNumber", String.format("OP%08d", s.random.nextInt(100000000)))
                .put("status", "Success").put("operatorName", op.getString("operatorName")).put("operatorId", op.getString("operatorId"))
                .put("serviceName", service).put("wallet", wallet));
        String what = bill ? op.getString("operatorName") + " bill payment of \u20B9 " : op.getString("operatorName") + " recharge of \u20B9 ";
        return StandInServer.balances(StandInServer.ok(what + shown + " for " + number + " is successful."), u);
    }

    /** The user's recharges, newest first: one wallet's, paged, or (search) those whose number holds the key, all at once. */
    private static JSONObject history(StandInServer s, JSONObject u, String wallet, String search, String index) throws JSONException {
        JSONArray mine = new JSONArray(), rows = s.table("recharges");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (r.optString("userId").equals(u.getString("userId")) && (wallet == null || wallet.equals(r.optString("wallet")))
                    && (search == null || r.optString("mobileNumber").contains(search))) mine.put(copy(r, ROW_KEYS));
        }
        JSONArray page = search == null ? StandInServer.page(mine, index) : new JSONArray();
        for (int i = mine.length() - 1; search != null && i >= 0; i--) page.put(mine.get(i));
        if (page.length() == 0 && index.matches("0?")) return StandInServer.fail("No record found");
        return StandInServer.balances(StandInServer.ok("Recharge history."), u).put("data", page);
    }

    private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, row.optString(k));
        return out;
    }
}
