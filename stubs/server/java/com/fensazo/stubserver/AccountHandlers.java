// Backend stand-in: handlers of the account calls (sign-up and log-in by OTP, password or social account, phone
// change, profile, password, deactivation, log-out, contact us, referral earnings and payouts).
package com.fensazo.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users are kept with a pending code in "u_otp" (sent by SMS, printed to the log), a number waiting for its
 * code in "u_new_mobile", social ids in "u_fbid"/"u_googleid" and "u_active" "0" once deactivated. A user's
 * referral earnings are the rows in "referral_earnings", "referral_threshold" the least a payout needs.
 */
public final class AccountHandlers {
    private static final Random RANDOM = new Random();
    private static final String[] HIDDEN_KEYS = {"u_password", "u_otp", "u_new_mobile", "referral_earnings"};
    static final JSONArray GENDERS = new JSONArray().put("male").put("female").put("other");
    static final JSONObject PROFESSIONS = keysOf("Salaried", "Business", "Student", "Retired");
    static final JSONObject BUSINESSES = keysOf("Retail", "Wholesale", "Manufacturing", "Services");

    private AccountHandlers() {
    }

    public static void register(BackendServer server) {
        Store store = server.getStore();
        server.register("user/signup", request -> signup(store, request));
        server.register("user/confirm", request -> {
            JSONObject user = store.findUser(request.str("user"));
            if (user == null || !user.optString("u_mobile").equals(request.str("mobile"))) {
                return Reply.status(400, "This sign-up is not known. Please sign up again.");
            }
            return codeMatches(user, request.str("confirmcode")) ? logIn(user.put("u_confirmed", "1"), request) : wrongCode();
        });
        server.register("user/login", request -> {
            JSONObject user = byMobile(store, request.str("mobile"));
            if (user == null) {
                return notRegistered();
            }
            sendCode(user, request.str("mobile"), "Your verification code is ");
            return Reply.ok(new JSONObject().put("user", user.getString("u_id")).put("mobile", user.getString("u_mobile")));
        });
        server.register("user/loginotpverification", request -> {
            JSONObject user = byMobile(store, request.str("mobile"));
            String password = request.str("password");
            if (user == null) {
                return notRegistered();
            }
            if (password.isEmpty() || !password.equals(user.optString("u_password")) && !codeMatches(user, password)) {
                return Reply.status(400, "The password or code is wrong.");
            }
            return logIn(user.put("u_confirmed", "1"), request);
        });
        server.register("user/sendopt", request -> {
            JSONObject user = byMobile(store, request.str("mobile"));
            if (user == null) {
                return notRegistered();
            }
            String password = newCode(user.optString("u_password"));
            user.put("u_password", password);
            sms(user.getString("u_mobile"), "Your new password is " + password);
            return Reply.ok(new JSONObject().put("mobile", user.getString("u_mobile")).put("opt", password));
        });
        server.register("user/changenumber", request -> numberCode(store, request, "opt"));
        server.register("user/socialchangenumber", request -> numberCode(store, request, "otp"));
        server.register("user/confirmnumber", request -> {
            JSONObject user = activeUser(store, request);
            if (user == null) {
                return loggedOut();
            }
            if (!request.str("mobile").equals(user.optString("u_new_mobile")) || !codeMatches(user, request.str("confirmcode"))) {
                return wrongCode();
            }
            user.put("u_mobile", user.remove("u_new_mobile")).put("u_confirmed", "1");
            return Reply.ok(new JSONObject().put("user", user.getString("u_id")).put("mobile", user.getString("u_mobile")));
        });
        server.register("setting/getchangedetail", request -> {
            JSONObject user = activeUser(store, request);
            return user == null ? loggedOut() : Reply.ok(new JSONObject()
                    .put("name", (user.optString("u_fname") + " " + user.optString("u_lname")).trim())
                    .put("email", user.optString("u_email"))
                    .put("city", user.optString("u_city"))
                    .put("mobile", user.optString("u_mobile"))
                    .put("whatsapp", user.optString("u_whatsapp"))
                    .put("hide_my_number", user.optString("hide_my_number", "0"))
                    .put("gender", user.optString("u_gender"))
                    .put("gender_type", GENDERS)
                    .put("profession", user.optString("u_profession"))
                    .put("profession_type", PROFESSIONS)
                    .put("profession_business", user.optString("u_profession_business"))
                    .put("business_type", BUSINESSES)
                    .put("allow_fill_suppllier_info", user.optString("allow_fill_suppllier_info", "0")));
        });
        server.register("setting/setchangedetail", request -> {
            JSONObject user = activeUser(store, request);
            if (user == null) {
                return loggedOut();
            }
            if (request.str("name").trim().isEmpty()) {
                return Reply.status(400, "Please give your name.");
            }
            setName(user, request.str("name"));
            user.put("u_email", request.str("email")).put("u_city", request.str("city"))
                    .put("u_whatsapp", request.str("whatsapp")).put("hide_my_number", request.str("hide_my_number"))
                    .put("u_gender", request.str("gender")).put("u_profession", request.str("profession"))
                    .put("u_profession_business", request.str("profession_business"));
            return Reply.okMessage("Your details are saved.");
        });
        server.register("setting/changepwd", request -> {
            JSONObject user = activeUser(store, request);
            if (user == null) {
                return loggedOut();
            }
            if (request.str("password").isEmpty()) {
                return Reply.status(400, "Please give a password.");
            }
            user.put("u_password", request.str("password"));
            return Reply.okMessage("Your password is changed.");
        });
        server.register("user/removeProfileImage", request -> {
            JSONObject user = activeUser(store, request);
            return user == null ? loggedOut() : Reply.ok(account(user.put("u_profilephoto", "")));
        });
        server.register("user/deleteuserreasonlist", request -> Reply.ok(store.deactivationReasons()));
        server.register("setting/deleteaccount", request -> {
            JSONObject user = activeUser(store, request);
            if (user == null) {
                return loggedOut();
            }
            user.put("u_active", "0").put("u_login", "0").put("u_delete_reason", request.str("reason_for_delete"));
            for (JSONObject ad : store.ads) {
                if (ad.optString("clad_uid").equals(user.getString("u_id"))) {
                    ad.put("clad_active", "0");
                }
            }
            return Reply.okMessage("Your account is deactivated.");
        });
        server.register("user/logout", request -> {
            JSONObject user = store.findUser(request.str("user"));
            if (user != null) {
                user.put("u_login", "0").remove("u_macid");
            }
            return Reply.okMessage("You are logged out.");
        });
        server.register("user/contact", request -> {
            if (request.str("name").isEmpty() || request.str("message").isEmpty()) {
                return Reply.status(400, "Please give your name and a message.");
            }
            store.contacts.add(new JSONObject().put("contact_id", String.valueOf(store.nextId("contact")))
                    .put("name", request.str("name")).put("email", request.str("email"))
                    .put("phone", request.str("phone")).put("city", request.str("city"))
                    .put("message", request.str("message")).put("created", now()));
            return Reply.okMessage("Thank you, we will get back to you.");
        });
        server.register("user/getreferringamountdata", request -> {
            JSONObject user = activeUser(store, request);
            return user == null ? loggedOut() : Reply.ok(new JSONObject()
                    .put("total_earning", earned(user))
                    .put("paid", paid(store, user))
                    .put("minimum_withdraw_amount_threshold", user.optDouble("referral_threshold", 500)));
        });
        server.register("user/listmyearning", request -> {
            JSONObject user = activeUser(store, request);
            if (user == null) {
                return loggedOut();
            }
            JSONArray rows = user.optJSONArray("referral_earnings");
            return rows == null || rows.length() == 0 ? Reply.empty("You have no earnings yet.") : Reply.ok(rows, rows.length());
        });
        server.register("user/getpayment_source_faq", request ->
                Reply.ok(new JSONObject().put("paymentsource", store.paymentSources())));
        server.register("user/submit_payout", request -> payout(store, request));
    }

    /** Social sign-in (fbid or googleid): the account with that id, made on first use. Else a new user by mobile. */
    private static Reply signup(Store store, Request request) throws JSONException {
        String idKey = !request.str("fbid").isEmpty() ? "u_fbid" : !request.str("googleid").isEmpty() ? "u_googleid" : null;
        if (idKey != null) {
            String id = request.str(idKey.substring(2));
            JSONObject user = null;
            for (JSONObject row : store.users) {
                if (id.equals(row.optString(idKey)) && !"0".equals(row.optString("u_active"))) {
                    user = row;
                }
            }
            if (user == null) {
                user = newUser(store, request, "").put(idKey, id).put("u_confirmed", "1");
            }
            return logIn(user, request);
        }
        String mobile = request.str("mobile");
        if (request.str("name").trim().isEmpty() || !mobile.matches("\\d{10}")) {
            return Reply.status(400, "Please give your name and a 10-digit mobile number.");
        }
        JSONObject user = byMobile(store, mobile);
        if (user != null && "1".equals(user.optString("u_confirmed"))) {
            return Reply.status(400, "This mobile number is already registered. Please log in.");
        }
        if (user == null) {
            user = newUser(store, request, mobile);
        } else {
            setName(user, request.str("name"));
            user.put("u_email", request.str("email")).put("u_city", request.str("city"));
        }
        user.put("u_whatsapp", request.str("whatsapp"));
        sendCode(user, mobile, "Your sign-up code is ");
        return Reply.ok(new JSONObject().put("user", user.getString("u_id")).put("mobile", mobile));
    }

    private static JSONObject newUser(Store store, Request request, String mobile) throws JSONException {
        JSONObject user = new JSONObject().put("u_id", String.valueOf(store.nextId("user"))).put("u_mobile", mobile)
                .put("u_password", "").put("u_email", request.str("email")).put("u_city", request.str("city"))
                .put("u_whatsapp", "").put("hide_my_number", "0").put("u_login", "0").put("u_confirmed", "0")
                .put("u_profilephoto", "").put("u_latitude", request.str("latitude"))
                .put("u_longitude", request.str("longitude"));
        setName(user, request.str("name"));
        store.users.add(user);
        return user;
    }

    /** A code for a new number (the user's own, or one no other account holds), sent to that number. */
    private static Reply numberCode(Store store, Request request, String codeKey) throws JSONException {
        JSONObject user = activeUser(store, request);
        String mobile = request.str("mobile");
        if (user == null) {
            return loggedOut();
        }
        if (!mobile.matches("\\d{10}")) {
            return Reply.status(400, "Please give a 10-digit mobile number.");
        }
        JSONObject holder = byMobile(store, mobile);
        if (holder != null && holder != user) {
            return Reply.status(400, "This mobile number is registered with another account.");
        }
        user.put("u_new_mobile", mobile);
        return Reply.ok(new JSONObject().put("mobile", mobile).put(codeKey, sendCode(user, mobile, "Your verification code is ")));
    }

    private static Reply payout(Store store, Request request) throws JSONException {
        JSONObject user = activeUser(store, request);
        if (user == null) {
            return loggedOut();
        }
        double amount = request.data.optDouble("payout_amount", 0);
        double balance = earned(user) - paid(store, user);
        if (!(amount > 0)) {
            return Reply.status(400, "Please give the amount.");
        }
        if (!store.paymentSources().has(request.str("requested_payment_method"))) {
            return Reply.status(400, "Please choose a payment method.");
        }
        if (amount > balance) {
            return Reply.status(400, "You can ask for at most " + Math.round(balance) + ".");
        }
        String id = String.valueOf(store.nextId("payout"));
        store.payouts.add(new JSONObject().put("payout_id", id).put("user", user.getString("u_id"))
                .put("payout_amount", amount).put("requested_payment_method", request.str("requested_payment_method"))
                .put("payment_account_details", request.data.optJSONObject("payment_account_details"))
                .put("payout_status", "requested").put("created", now()));
        return Reply.ok(new JSONObject().put("payout_id", id).put("payout_amount", amount).put("balance", balance - amount));
    }

    private static double earned(JSONObject user) {
        double total = 0;
        JSONArray rows = user.optJSONArray("referral_earnings");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            total += rows.optJSONObject(i).optDouble("referral_percentage_earning", 0);
        }
        return total;
    }

    private static double paid(Store store, JSONObject user) {
        double total = 0;
        for (JSONObject payout : store.payouts) {
            if (payout.optString("user").equals(user.optString("u_id"))) {
                total += payout.optDouble("payout_amount", 0);
            }
        }
        return total;
    }

    private static Reply logIn(JSONObject user, Request request) throws JSONException {
        user.put("u_login", "1").put("u_macid", request.str("macid"));
        return Reply.ok(account(user));
    }

    /** The user's row without its secrets: what the app keeps of the logged-in user. */
    private static JSONObject account(JSONObject user) throws JSONException {
        JSONObject account = new JSONObject(user.toString());
        for (String key : HIDDEN_KEYS) {
            account.remove(key);
        }
        return account;
    }

    /** Puts a new code on the user, sends it by SMS and returns it. */
    private static String sendCode(JSONObject user, String mobile, String text) throws JSONException {
        String code = newCode(user.optString("u_otp"));
        user.put("u_otp", code);
        sms(mobile, text + code);
        return code;
    }

    /** A random 4-digit code, other than the one it replaces. */
    private static String newCode(String previous) {
        String code;
        do {
            code = String.format("%04d", RANDOM.nextInt(10000));
        } while (code.equals(previous));
        return code;
    }

    /** True when code is the user's pending code, which is then used up. */
    private static boolean codeMatches(JSONObject user, String code) {
        if (code.isEmpty() || !code.equals(user.optString("u_otp"))) {
            return false;
        }
        user.remove("u_otp");
        return true;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void sms(String mobile, String text) {
        System.out.println("[stub-server] SMS to " + mobile + ": " + text);
    }

    private static void setName(JSONObject user, String name) throws JSONException {
        String[] parts = name.trim().split("\\s+", 2);
        user.put("u_fname", parts[0]).put("u_lname", parts.length > 1 ? parts[1] : "");
    }

    private static JSONObject byMobile(Store store, String mobile) {
        for (JSONObject user : store.users) {
            if (!mobile.isEmpty() && mobile.equals(user.optString("u_mobile")) && !"0".equals(user.optString("u_active"))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject activeUser(Store store, Request request) {
        JSONObject user = store.findUser(request.str("user"));
        return user == null || "0".equals(user.optString("u_active")) ? null : user;
    }

    private static JSONObject keysOf(String... labels) {
        JSONObject choices = new JSONObject();
        for (String label : labels) {
            try {
                choices.put(label.toLowerCase(), label);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return choices;
    }

    private static Reply notRegistered() {
        return Reply.status(207, "This mobile number is not registered. Please sign up.");
    }

    private static Reply wrongCode() {
        return Reply.status(400, "The code is wrong. Please check the SMS.");
    }

    private static Reply loggedOut() {
        return Reply.status(401, "Please log in again.");
    }
}
