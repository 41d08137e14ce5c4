// Part of the stand-in server (see StandInServer.java): log-in, sign-up, passwords, profile, balance, feedback, messages.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Account endpoints: AppLoginFcm, SignUp, ForgotPassword, CreatePassword and the signed-in account calls. */
class Account {
    static final String[] TYPES = {"Retailer", "Distributor", "MasterDistributor", "ApiUser"};

    static void register(StandInServer s) {
        Map<String, Integer> otpAttempts = new HashMap<>();

        s.open.put("AppLoginFcm", (in, none) -> {
            JSONObject u = s.find("users", "mobileNumber", in.optString("mobileNumber").trim());
            if (u == null) return StandInServer.fail("This mobile number is not registered.");
            if (!u.getString("password").equals(in.optString("password"))) return StandInServer.fail("Invalid mobile number or password.");
            if (!u.optString("status").equals("Active")) return StandInServer.fail("Your account is not active. Please contact your distributor.");
            u.put("authoKey", key(s, 16)).put("tokenNumber", key(s, 8)).put("deviceId", in.optString("deviceId")).put("fcmId", in.optString("fcmId"));
            JSONObject out = StandInServer.balances(StandInServer.ok("Login successful."), u);
            for (String k : new String[]{"userId", "authoKey", "outletId", "tokenNumber", "companyName", "parentId", "userType"}) out.put(k, u.getString(k));
            return out.put("operator", s.table("operators")).put("bank", s.table("bank")).put("account", s.table("account"))
                    .put("holiday", s.table("holiday")).put("offers", s.table("offers"));
        });

        s.open.put("SignUp", (in, none) -> {
            String mobile = in.optString("mobileNumber").trim(), password = in.optString("password"), name = in.optString("companyName").trim();
            String type = userType(in.optString("userType"));
            if (type == null) return StandInServer.fail("Please select a valid user type.");
            if (name.isEmpty()) return StandInServer.fail("Please enter the company name.");
            if (!mobile.matches("[6-9]\\d{9}")) return StandInServer.fail("Please enter a valid 10-digit mobile number.");
            if (password.length() < 6) return StandInServer.fail("The password must have at least 6 characters.");
            if (s.find("users", "mobileNumber", mobile) != null) return StandInServer.fail("This mobile number is already registered.");
            s.table("users").put(new JSONObject().put("userId", s.nextId("users", "userId")).put("mobileNumber", mobile)
                    .put("password", password).put("companyName", name).put("userType", type).put("parentId", "1").put("outletId", "0")
                    .put("currentBalance", 0.0).put("utilityBalance", 0.0).put("status", "Active").put("addDate", StandInServer.now())
                    .put("lastName", "").put("address", "").put("pincode", "").put("emailId", "").put("panNumber", "")
                    .put("alternateNumber", "0").put("stateId", "1").put("cityId", firstCity(s, "1"))
                    .put("commissionType", in.optString("commissionType")).put("authoKey", "").put("tokenNumber", ""));
            return StandInServer.ok("Registration successful. Please log in.");
        });

        s.open.put("ForgotPassword", (in, none) -> {
            String mobile = in.optString("mobileNumber").trim();
            if (s.find("users", "mobileNumber", mobile) == null) return StandInServer.fail("This mobile number is not registered.");
            s.otp("ForgotPassword", mobile);
            otpAttempts.remove(mobile);
            return StandInServer.ok("An OTP has been sent to your mobile number.");
        });

        s.open.put("CreatePassword", (in, none) -> {
            String mobile = in.optString("mobileNumber").trim(), otp = s.otps.get(mobile);
            JSONObject u = s.find("users", "mobileNumber", mobile);
            int tries = otpAttempts.getOrDefault(mobile, 0);
            if (u == null || otp == null) return StandInServer.fail("No OTP is pending for this number. Please request a new one.").put("otpAttempt", "3");
            if (in.optString("password").length() < 6) return StandInServer.fail("The password must have at least 6 characters.").put("otpAttempt", String.valueOf(tries));
            if (otp.equals(in.optString("otp").trim())) {
                u.put("password", in.getString("password")).put("authoKey", key(s, 16)).put("tokenNumber", key(s, 8));
                s.otps.remove(mobile);
                otpAttempts.remove(mobile);
                return StandInServer.ok("Your password has been changed. Please log in.");
            }
            otpAttempts.put(mobile, ++tries);
            if (tries < 3) return StandInServer.fail("Wrong OTP. " + (3 - tries) + " attempt(s) left.").put("otpAttempt", String.valueOf(tries));
            s.otps.remove(mobile);
            otpAttempts.remove(mobile);
            return StandInServer.fail("Wrong OTP entered 3 times. Please request a new OTP.").put("otpAttempt", "3");
        });

        s.signedIn.put("GetBalance", (in, u) -> StandInServer.balances(StandInServer.ok("Balance fetched."), u));

        s.signedIn.put("GetProfileDetails", (in, u) -> {
            JSONObject data = new JSONObject();
            for (String k : new String[]{"stateId", "cityId", "companyName", "lastName", "address", "pincode", "emailId", "panNumber"}) data.put(k, u.optString(k));
            data.put("alternateNumber", u.optString("alternateNumber").isEmpty() ? "0" : u.optString("alternateNumber"));
            return StandInServer.balances(StandInServer.ok("Profile details."), u).put("data", data)
                    .put("state", s.table("states")).put("city", s.table("cities"));
        });

        s.signedIn.put("UpdateProfile", (in, u) -> {
            String name = in.optString("companyName").trim(), alt = in.optString("alternateNumber").trim(), email = in.optString("emailId").trim();
            String pin = in.optString("pincode").trim(), pan = in.optString("panNumber").trim().toUpperCase(), state = in.optString("stateId");
            JSONObject city = s.find("cities", "cityId", in.optString("cityId"));
            if (name.isEmpty() || in.optString("lastName").trim().isEmpty()) return StandInServer.fail("Please enter the first and last name.");
            if (!alt.isEmpty() && !alt.equals("0") && !alt.matches("\\d{10}")) return StandInServer.fail("Please enter a valid alternate mobile number.");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return StandInServer.fail("Please enter a valid email address.");
            if (!pin.matches("\\d{6}")) return StandInServer.fail("Please enter a valid 6-digit pincode.");
            if (!pan.matches("[A-Z0-9]{10}")) return StandInServer.fail("Please enter a valid PAN number.");
            if (in.optString("address").trim().isEmpty()) return StandInServer.fail("Please enter the address.");
            if (s.find("states", "stateId", state) == null) return StandInServer.fail("Please select a state.");
            if (city == null || !city.optString("stateId").equals(state)) return StandInServer.fail("Please select a city of the chosen state.");
            u.put("companyName", name).put("lastName", in.optString("lastName").trim()).put("emailId", email)
                    .put("alternateNumber", alt.isEmpty() ? "0" : alt).put("pincode", pin).put("panNumber", pan)
                    .put("address", in.optString("address").trim()).put("stateId", state).put("cityId", city.getString("cityId"));
            return StandInServer.balances(StandInServer.ok("Profile updated successfully."), u);
        });

        s.signedIn.put("UpdatePassword", (in, u) -> {
            String now = in.optString("newPassword");
            if (!u.getString("password").equals(in.optString("password"))) return StandInServer.fail("The old password is incorrect.");
            if (now.length() < 6) return StandInServer.fail("The new password must have at least 6 characters.");
            if (now.equals(u.getString("password"))) return StandInServer.fail("The new password must differ from the old one.");
            u.put("password", now);
            return StandInServer.balances(StandInServer.ok("Password changed successfully."), u);
        });

        s.signedIn.put("AddFeedBack", (in, u) -> {
            String text = in.optString("message").trim();
            if (text.isEmpty()) return StandInServer.fail("Please write your feedback.");
            s.table("feedback").put(new JSONObject().put("feedbackId", s.nextId("feedback", "feedbackId"))
                    .put("userId", u.getString("userId")).put("message", text).put("addDate", StandInServer.now()));
            return StandInServer.ok("Thank you for your feedback.");
        });

        s.signedIn.put("PushNotificationHistory", (in, u) -> {
            JSONArray mine = new JSONArray(), rows = s.table("notifications");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (r.optString("userId").equals(u.getString("userId"))) mine.put(new JSONObject().put("notificationId", r.getString("notificationId"))
                        .put("notification", r.getString("notification")).put("addDate", r.getString("addDate")));
            }
            JSONArray page = StandInServer.page(mine, in.optString("index"));
            if (page.length() == 0 && in.optString("index", "0").matches("0?")) return StandInServer.fail("No record found");
            return StandInServer.balances(StandInServer.ok("Notifications."), u).put("data", page);
        });
    }

    /** A random hex key of the given number of bytes. */
    private static String key(StandInServer s, int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", s.random.nextInt(256)));
        return b.toString();
    }

    /** The user type the sign-up spinner's label names ("Api User" is "ApiUser"), or null. */
    private static String userType(String label) {
        for (String t : TYPES) if (t.equalsIgnoreCase(label.replace(" ", ""))) return t;
        return null;
    }

    private static String firstCity(StandInServer s, String stateId) throws JSONException {
        JSONObject c = s.find("cities", "stateId", stateId);
        return c == null ? "0" : c.getString("cityId");
    }
}
