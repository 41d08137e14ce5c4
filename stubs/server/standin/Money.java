// Part of the stand-in server: money transfer (remitters, beneficiaries), outlet registration and the product cart.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tables: "remitters" {remitterId, userId, mobile, name, surname, pincode, verified "0"/"1", addDate},
 * "beneficiaries" {beneficiaryId, remitterId, name, mobile, account, ifsc, bank, status "0"/"1",
 * validated, last_success_date, last_success_name, last_success_imps, imps, addDate},
 * "moneyTransfers" {transferId, userId, remitterId, beneficiaryId, amount, addDate, status},
 * "cart" {productId, userId, ProductName, productQuantity, orderDate, orderStatus "In Cart"/"Ordered", imageArray}.
 * OTP keys: the remitter's mobile (registration), "ben:<beneficiaryId>" (verification),
 * "delben:<beneficiaryId>" (deletion), "outlet:<userId>" (outlet registration).
 */
class Money {
    static void register(StandInServer s) {
        s.signedIn.put("RemitterDetails", (in, u) -> {
            JSONObject r = remitterByMobile(s, u, in.optString("remitterMobile"));
            if (r == null) return StandInServer.fail("Remitter not registered.");
            if (!r.optString("verified").equals("1")) return StandInServer.fail("Remitter not verified yet, please register again.");
            JSONArray list = new JSONArray();
            JSONArray all = s.table("beneficiaries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (!b.optString("remitterId").equals(r.getString("remitterId"))) continue;
                list.put(new JSONObject().put("id", b.getString("beneficiaryId")).put("name", b.getString("name"))
                        .put("mobile", b.getString("mobile")).put("account", b.getString("account"))
                        .put("bank", b.getString("bank")).put("status", b.getString("status"))
                        .put("last_success_date", b.optString("last_success_date")).put("last_success_name", b.optString("last_success_name"))
                        .put("last_success_imps", b.optString("last_success_imps")).put("ifsc", b.getString("ifsc"))
                        .put("imps", b.optString("imps", "1")));
            }
            return StandInServer.ok(list.length() == 0 ? "No beneficiary added yet." : "Remitter found.")
                    .put("data", new JSONObject().put("remitter", remitterJson(r)).put("beneficiary", list));
        });

        s.signedIn.put("RemitterRegister", (in, u) -> {
            String mobile = in.optString("remitterMobile").trim(), name = in.optString("remitterName").trim();
            String pin = in.optString("pincode").trim();
            if (!mobile.matches("[6-9]\\d{9}")) return StandInServer.fail("Enter a valid 10-digit remitter mobile number.");
            if (name.isEmpty()) return StandInServer.fail("Enter the remitter's name.");
            if (!pin.matches("\\d{6}")) return StandInServer.fail("Enter a valid 6-digit pincode.");
            JSONObject r = remitterByMobile(s, u, mobile);
            if (r != null && r.optString("verified").equals("1")) return StandInServer.fail("Remitter " + mobile + " is already registered.");
            if (r == null) {
                r = new JSONObject().put("remitterId", s.nextId("remitters", "remitterId")).put("userId", u.getString("userId"))
                        .put("mobile", mobile).put("verified", "0").put("addDate", StandInServer.now());
                s.table("remitters").put(r);
            }
            r.put("name", name).put("surname", in.optString("remitterSurname").trim()).put("pincode", pin);
            s.otp("remitter registration", mobile);
            return StandInServer.ok("OTP sent to " + mobile + ".").put("data", new JSONObject().put("remitter", remitterJson(r)));
        });

        s.signedIn.put("RemitterValidation", (in, u) -> {
            JSONObject r = s.find("remitters", "remitterId", in.optString("remitterId"));
            if (r == null || !r.getString("userId").equals(u.getString("userId"))) return StandInServer.fail("Unknown remitter.");
            String mobile = in.optString("remitterMobile");
            if (!mobile.isEmpty() && !mobile.equals(r.getString("mobile"))) return StandInServer.fail("Remitter mobile number doesn't match.");
            if (r.optString("verified").equals("1")) return StandInServer.fail("Remitter is already verified.");
            if (!useOtp(s, r.getString("mobile"), in)) return StandInServer.fail("Wrong OTP.");
            r.put("verified", "1");
            return StandInServer.ok("Remitter " + r.getString("mobile") + " verified.");
        });

        s.signedIn.put("BeneficiaryRegistration", (in, u) -> {
            JSONObject r = s.find("remitters", "remitterId", in.optString("remitterId"));
            if (r == null || !r.getString("userId").equals(u.getString("userId")) || !r.optString("verified").equals("1")) {
                return StandInServer.fail("Unknown or unverified remitter.");
            }
            String name = in.optString("beneficiaryName").trim(), mobile = in.optString("mobileNumber").trim();
            String ifsc = in.optString("ifsc").trim().toUpperCase(), account = in.optString("accountNumber").trim();
            if (name.isEmpty()) return StandInServer.fail("Enter the beneficiary's name.");
            if (!mobile.matches("[6-9]\\d{9}")) return StandInServer.fail("Enter a valid 10-digit mobile number.");
            if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return StandInServer.fail("Enter a valid IFSC code.");
            if (!account.matches("\\d{6,18}")) return StandInServer.fail("Enter a valid account number.");
            JSONArray all = s.table("beneficiaries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (b.optString("remitterId").equals(r.getString("remitterId")) && b.optString("account").equals(account)
                        && b.optString("ifsc").equals(ifsc)) return StandInServer.fail("This account is already a beneficiary.");
            }
            String id = s.nextId("beneficiaries", "beneficiaryId");
            all.put(new JSONObject().put("beneficiaryId", id).put("remitterId", r.getString("remitterId")).put("name", name)
                    .put("mobile", mobile).put("account", account).put("ifsc", ifsc).put("bank", bankOf(ifsc)).put("status", "0")
                    .put("validated", "0").put("last_success_date", "").put("last_success_name", "").put("last_success_imps", "")
                    .put("imps", "1").put("addDate", StandInServer.now()));
            s.otp("beneficiary verification", "ben:" + id);
            return StandInServer.ok("Beneficiary " + name + " added. OTP sent to the remitter's mobile.");
        });

        s.signedIn.put("BeneficiaryOtpVerify", (in, u) -> {
            JSONObject b = beneficiary(s, u, in);
            if (b == null) return StandInServer.fail("Unknown beneficiary.");
            if (b.getString("status").equals("1")) return StandInServer.fail("Beneficiary is already verified.");
            if (!useOtp(s, "ben:" + b.getString("beneficiaryId"), in)) return StandInServer.fail("Wrong OTP.");
            b.put("status", "1");
            return StandInServer.ok("Beneficiary " + b.getString("name") + " verified.");
        });

        s.signedIn.put("BeneficiaryVerifyResendOtp", (in, u) -> {
            JSONObject b = beneficiary(s, u, in);
            if (b == null) return StandInServer.fail("Unknown beneficiary.");
            if (b.getString("status").equals("1")) return StandInServer.fail("Beneficiary is already verified.");
            s.otp("beneficiary verification", "ben:" + b.getString("beneficiaryId"));
            return StandInServer.ok("OTP sent again to the remitter's mobile.");
        });

        s.signedIn.put("BeneficiaryAccountValidation", (in, u) -> {
            JSONObject r = remitterByMobile(s, u, in.optString("remitterMobile"));
            if (r == null || !r.optString("verified").equals("1")) return StandInServer.fail("Unknown remitter.");
            String account = in.optString("accountNumber").trim(), ifsc = in.optString("ifscCode").trim().toUpperCase();
            JSONArray all = s.table("beneficiaries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (b.optString("remitterId").equals(r.getString("remitterId")) && b.optString("account").equals(account)
                        && b.optString("ifsc").equals(ifsc)) {
                    b.put("validated", "1");
                    return StandInServer.balances(StandInServer.ok("Account " + account + " is valid: " + b.getString("name")
                            + ", " + b.getString("bank") + "."), u);
                }
            }
            return StandInServer.fail("No beneficiary with account " + account + " and IFSC " + ifsc + ".");
        });

        s.signedIn.put("DeleteBeneficiaryOtp", (in, u) -> {
            JSONObject b = beneficiary(s, u, in);
            if (b == null) return StandInServer.fail("Unknown beneficiary.");
            s.otp("beneficiary deletion", "delben:" + b.getString("beneficiaryId"));
            return StandInServer.ok("OTP sent to the remitter's mobile.");
        });

        s.signedIn.put("DeleteBeneficiary", (in, u) -> {
            JSONObject b = beneficiary(s, u, in);
            if (b == null) return StandInServer.fail("Unknown beneficiary.");
            if (!useOtp(s, "delben:" + b.getString("beneficiaryId"), in)) return StandInServer.fail("Wrong OTP.");
            remove(s.table("beneficiaries"), b);
            return StandInServer.ok("Beneficiary " + b.getString("name") + " deleted.");
        });

        s.signedIn.put("BeneficiaryAmountTransfer", (in, u) -> {
            JSONObject r = remitterByMobile(s, u, in.optString("remitterMobile"));
            if (r == null || !r.optString("verified").equals("1")) return StandInServer.fail("Unknown remitter.");
            JSONObject b = s.find("beneficiaries", "beneficiaryId", in.optString("beneficiaryId"));
            if (b == null || !b.optString("remitterId").equals(r.getString("remitterId"))) return StandInServer.fail("Unknown beneficiary.");
            if (!b.getString("status").equals("1")) return StandInServer.fail("Verify the beneficiary before sending money.");
            double amount = StandInServer.amount(in.optString("amount"));
            if (!(amount > 0)) return StandInServer.fail("Enter a valid amount.");
            if (amount > u.getDouble("currentBalance")) return StandInServer.fail("Insufficient balance.");
            s.move(u, "Recharge", amount, false, "Money Transfer", b.getString("name") + " " + b.getString("account"), r.getString("mobile"));
            String now = StandInServer.now(), ref = s.nextId("moneyTransfers", "transferId");
            s.table("moneyTransfers").put(new JSONObject().put("transferId", ref).put("userId", u.getString("userId"))
                    .put("remitterId", r.getString("remitterId")).put("beneficiaryId", b.getString("beneficiaryId"))
                    .put("amount", amount).put("deviceId", in.optString("deviceId")).put("addDate", now).put("status", "Success"));
            b.put("last_success_date", now).put("last_success_name", b.getString("name")).put("last_success_imps", "IMPS" + ref);
            return StandInServer.balances(StandInServer.ok("Rs " + String.format("%.2f", amount) + " sent to " + b.getString("name")
                    + " (" + b.getString("account") + "). Ref IMPS" + ref + "."), u);
        });

        s.signedIn.put("OutletOtp", (in, u) -> {
            if (!u.optString("outletId", "0").equals("0")) return StandInServer.fail("Your outlet is already registered.");
            s.otp("outlet registration", "outlet:" + u.getString("userId"));
            return StandInServer.ok("OTP sent to your registered mobile number.");
        });

        s.signedIn.put("OutletRegister", (in, u) -> {
            if (!u.optString("outletId", "0").equals("0")) return StandInServer.fail("Your outlet is already registered.");
            if (!useOtp(s, "outlet:" + u.getString("userId"), in)) return StandInServer.fail("Wrong OTP.");
            String outlet = "OUT" + (1000 + Long.parseLong(u.getString("userId")));
            u.put("outletId", outlet);
            return StandInServer.ok("Outlet registered: " + outlet + ".").put("outletId", outlet);
        });

        s.signedIn.put("CartDetail", (in, u) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : inCart(s, u)) {
                rows.put(new JSONObject().put("productId", c.getString("productId")).put("ProductName", c.getString("ProductName"))
                        .put("productQuantity", c.getString("productQuantity")).put("orderDate", c.getString("orderDate"))
                        .put("orderStatus", c.getString("orderStatus")).put("imageArray", c.getJSONArray("imageArray")));
            }
            if (rows.length() == 0) return StandInServer.fail("Your cart is empty.");
            return StandInServer.ok("Cart details.").put("data", reverse(rows));
        });

        s.signedIn.put("ProductCartDelete", (in, u) -> {
            for (JSONObject c : inCart(s, u)) {
                if (c.getString("productId").equals(in.optString("productId"))) {
                    remove(s.table("cart"), c);
                    return StandInServer.ok(c.getString("ProductName") + " removed from your cart.");
                }
            }
            return StandInServer.fail("That product is not in your cart.");
        });

        s.signedIn.put("ProductOrder", (in, u) -> {
            java.util.List<JSONObject> items = inCart(s, u);
            if (items.isEmpty()) return StandInServer.fail("Your cart is empty.");
            String now = StandInServer.now();
            for (JSONObject c : items) c.put("orderStatus", "Ordered").put("orderDate", now);
            return StandInServer.ok("Order placed for " + items.size() + " product" + (items.size() == 1 ? "" : "s") + ".");
        });
    }

    /** The caller's remitter with this mobile number, or null. */
    private static JSONObject remitterByMobile(StandInServer s, JSONObject u, String mobile) throws JSONException {
        JSONArray all = s.table("remitters");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.optString("mobile").equals(mobile.trim()) && r.optString("userId").equals(u.getString("userId"))) return r;
        }
        return null;
    }

    private static JSONObject remitterJson(JSONObject r) throws JSONException {
        return new JSONObject().put("id", r.getString("remitterId")).put("mobile", r.getString("mobile"))
                .put("name", r.optString("name")).put("surname", r.optString("surname")).put("pincode", r.optString("pincode"));
    }

    /** The beneficiary "beneficiaryId" of one of the caller's remitters (and of "remitterId" when sent), or null. */
    private static JSONObject beneficiary(StandInServer s, JSONObject u, JSONObject in) throws JSONException {
        JSONObject b = s.find("beneficiaries", "beneficiaryId", in.optString("beneficiaryId"));
        if (b == null) return null;
        JSONObject r = s.find("remitters", "remitterId", b.optString("remitterId"));
        if (r == null || !r.optString("userId").equals(u.getString("userId"))) return null;
        String rid = in.optString("remitterId");
        return rid.isEmpty() || rid.equals(r.getString("remitterId")) ? b : null;
    }

    /** Whether the posted "otp" is the one last made for key; a matching OTP is used up. */
    private static boolean useOtp(StandInServer s, String key, JSONObject in) {
        String want = s.lastOtp(key);
        if (want == null || !want.equals(in.optString("otp").trim())) return false;
        s.otps.remove(key);
        return true;
    }

    private static String bankOf(String ifsc) {
        switch (ifsc.substring(0, 4)) {
            case "SBIN": return "State Bank of India";
            case "HDFC": return "HDFC Bank";
            case "ICIC": return "ICICI Bank";
            case "UTIB": return "Axis Bank";
            case "PUNB": return "Punjab National Bank";
            case "BARB": return "Bank of Baroda";
            case "KKBK": return "Kotak Mahindra Bank";
            case "CNRB": return "Canara Bank";
            default: return ifsc.substring(0, 4) + " Bank";
        }
    }

    /** The caller's cart rows not yet ordered, oldest first. */
    private static java.util.List<JSONObject> inCart(StandInServer s, JSONObject u) throws JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = s.table("cart");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("userId").equals(u.getString("userId")) && c.optString("orderStatus").equals("In Cart")) out.add(c);
        }
        return out;
    }

    private static void remove(JSONArray rows, JSONObject row) throws JSONException {
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i) == row) { rows.remove(i); return; }
    }

    private static JSONArray reverse(JSONArray rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) out.put(rows.get(i));
        return out;
    }
}
