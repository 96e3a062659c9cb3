// Stand-in for the app's web API: the services behind /ws/<name>, with all state in memory.
package apiserver;

import static apiserver.ApiServer.list;
import static apiserver.ApiServer.obj;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The services. Every answer is {"settings":{"success","message"[,"count"]},"data":...} with
 * string values only. "401" when user_id and accesstoken do not belong together. Lists are paged
 * by 10 with a 1-based page_index. Users get the XMPP account "jalbedor<user_id>" / "123123",
 * written straight into Prosody's data dir (internal_plain account file).
 */
final class Api {

    /**
     * Rows per page in page(): page_index 1 covers list entries 1–10, and 2 covers 11–20.
     */
    static final int PAGE_SIZE = 10;
    /**
     * xmppAccount writes this same password into every account file.
     */
    static final String XMPP_PASSWORD = "123123";
    /**
     * Pattern for every time this server puts out, such as purchase and expiry times and mail,
     * push and report stamps, in the JVM's default time zone.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * One account, held only in memory. status goes from "Pending" to "Active", and push is "Yes"
     * or "No". The single-id fields, height and weight default to "0", which inRange treats as
     * unset and which fails any specific id filter in a search.
     */
    static final class User {
        int id;
        String email = "", password = "", firstName = "", lastName = "", displayName = "", gender = "";
        String birthdate = "", age = "0", status = "Pending", code = "", deviceToken = "", deviceType = "";
        String facebookId = "", push = "Yes", profileCompleted = "0", mobile = "";
        String countryId = "0", stateId = "0", cityId = "0", nationalityId = "0", religionId = "0";
        String casteId = "0", professionId = "0", interestIds = "", height = "0", weight = "0";
        /**
         * Sorted by slot, then id, after every edit_profile call; the first entry is the profile
         * image.
         */
        final List<Image> images = new ArrayList<>();
        /**
         * Saved search preferences, keyed by the request's parameter names; only search with
         * issave=1 writes them.
         */
        final Map<String, String> pref = new LinkedHashMap<>();
        /**
         * Facebook ids of this user's friends as last sent to facebook_friends; prospect compares
         * them with other users' facebookId and fbFriends.
         */
        final Set<String> fbFriends = new HashSet<>();
        /**
         * Maps another user's id to "1" (liked) or "0" (not liked). deleteUser removes the key
         * when that user deletes their account.
         */
        final Map<Integer, String> likes = new HashMap<>();
        final Set<Integer> blocks = new HashSet<>();
        /**
         * Maps another user's id to the rating this user gave, already passed through number(),
         * e.g. "4" rather than "4.0".
         */
        final Map<Integer, String> ratings = new HashMap<>();
        /**
         * Kept in purchase order; history reverses it, and the latest expires gives the
         * subscription expiry.
         */
        final List<Purchase> purchases = new ArrayList<>();

        /**
         * The node is built from the id alone; byJabberId matches it back, and xmppAccount names
         * the account file after it.
         */
        String jid() {
            return "jalbedor" + id;
        }
    }

    static final class Image {
        /**
         * slot is 0 to 4 for upload parts named imageA to imageE and 5 for any other part name;
         * file is the name inside imageDir.
         */
        int id, slot;
        String file;
    }

    static final class Purchase {
        /**
         * duration is the package's display text. purchased and expires are epoch milliseconds,
         * with expires set to purchased plus the package's day count.
         */
        String orderId, title, duration, price, currency;
        long purchased, expires;
    }

    /** A data-file entry: id, name and, for states and cities, the parent ids. */
    static final class Item {
        /**
         * All four are strings. countryId and stateId are "" where a list has no parent, and a
         * city whose state is unknown gets countryId "0".
         */
        final String id, name, countryId, stateId;

        Item(String id, String name, String countryId, String stateId) {
            this.id = id;
            this.name = name;
            this.countryId = countryId;
            this.stateId = stateId;
        }
    }

    /**
     * dataDir holds the lists, packages and pages that are only read. imageDir, outboxFile and
     * pushFile live under the state dir, and xmppAccounts is Prosody's account folder for the
     * domain.
     */
    private final Path dataDir, imageDir, outboxFile, pushFile, xmppAccounts;
    private final String publicUrl;
    private final SecureRandom random = new SecureRandom();
    /**
     * Maps a list kind (countries, states, cities, professions and so on) to its entries, whose
     * ids count the kept rows of the data file from 1.
     */
    private final Map<String, List<Item>> lists = new HashMap<>();
    /**
     * Rows of packages.tsv as split: title, duration text, day count, price, currency and the
     * play_store value. A package's id is its row index plus 1.
     */
    private final List<String[]> packages = new ArrayList<>();

    /**
     * A TreeMap, so every scan and every result list runs in ascending user id.
     */
    private final Map<Integer, User> users = new TreeMap<>();
    /**
     * Maps an access token to a user id. A user can hold several tokens at once, because each
     * sign-in adds one and logout removes only the one it is given.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * mails, pushes and reports are kept for the whole run and never trimmed; the query methods
     * near the end read them.
     */
    private final List<Map<String, Object>> mails = new ArrayList<>();
    private final List<Map<String, Object>> pushes = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    /**
     * These counters only grow, so user ids, image ids and file numbers are never reused in a run,
     * even after deletions.
     */
    private int lastUserId, lastImageId, lastFile;

    /**
     * Clears what an earlier run left on disk, then loads the lists. Any read or write failure is
     * rethrown unchecked, so a missing data file stops start-up.
     */
    Api(Path dataDir, Path stateDir, String publicUrl, Path xmppData, String xmppDomain) {
        this.dataDir = dataDir;
        // Trailing slashes are stripped so that imageUrl can always append "/images/" without
        // doubling the slash.
        this.publicUrl = publicUrl.replaceAll("/+$", "");
        this.imageDir = stateDir.resolve("images");
        this.outboxFile = stateDir.resolve("outbox.txt");
        this.pushFile = stateDir.resolve("pushes.txt");
        // The domain folder name uses Prosody's encoding, e.g. "chat.example" becomes
        // "chat%2eexample", and the accounts folder sits inside it.
        this.xmppAccounts = xmppData.resolve(prosodyEncode(xmppDomain)).resolve("accounts");
        try {
            // State lives in memory, so files of an earlier run are stale: start them afresh.
            if (Files.isDirectory(imageDir)) {
                try (Stream<Path> old = Files.list(imageDir)) {
                    old.forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(imageDir);
            Files.write(outboxFile, new byte[0]);
            Files.write(pushFile, new byte[0]);
            // Likewise the XMPP accounts: the host's Prosody data (accounts, rosters, offline
            // messages) belongs to the users of this run only.
            deleteTree(xmppAccounts.getParent());
            Files.createDirectories(xmppAccounts);
            for (String kind : new String[]{"countries", "professions", "religions", "castes", "interests",
                    "nationalities"}) {
                List<Item> items = new ArrayList<>();
                for (String[] row : rows(kind + ".txt")) {
                    // Ids are positions among the kept rows, so the third line that is neither
                    // blank nor a comment gets "3"; only the first column is used.
                    items.add(new Item(String.valueOf(items.size() + 1), row[0], "", ""));
                }
                lists.put(kind, items);
            }
            List<Item> states = new ArrayList<>();
            for (String[] row : rows("states.tsv")) {
                // states.tsv columns are the parent country id, then the name.
                states.add(new Item(String.valueOf(states.size() + 1), row[1], row[0], ""));
            }
            lists.put("states", states);
            List<Item> cities = new ArrayList<>();
            for (String[] row : rows("cities.tsv")) {
                // cities.tsv gives only the state id, so the country comes from that state, or "0"
                // when no state has that id.
                Item state = find(states, row[0]);
                String countryId = state == null ? "0" : state.countryId;
                cities.add(new Item(String.valueOf(cities.size() + 1), row[1], countryId, row[0]));
            }
            lists.put("cities", cities);
            packages.addAll(rows("packages.tsv"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Lines that are blank or start with '#' are skipped; the rest are split on tabs without
     * trimming, so a '#' after leading spaces still makes a row.
     */
    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    // ================================================================ answers

    static Map<String, Object> answer(String success, String message, Object data) {
        // The envelope of every reply. success is "1", "0" or a status code such as "401", and
        // data is usually a list.
        return obj("settings", obj("success", success, "message", message), "data", data);
    }

    /**
     * The same envelope with settings.count added as a string; callers pass the total before
     * paging.
     */
    private static Map<String, Object> counted(String success, String message, int count, Object data) {
        return obj("settings", obj("success", success, "message", message, "count", String.valueOf(count)),
                "data", data);
    }

    private static Map<String, Object> ok(String message) {
        return answer("1", message, list());
    }

    private static Map<String, Object> fail(String message) {
        return answer("0", message, list());
    }

    /**
     * One shared reply for every failed auth check, returned as is and never rebuilt.
     */
    private static final Map<String, Object> UNAUTHORIZED = answer("401", "Unauthorize user access.", list());

    // ================================================================ dispatch

    /** Runs one service; null for an unknown name. */
    synchronized Map<String, Object> call(String name, Map<String, String> p, Map<String, ApiServer.Part> files) {
        // Like the other entry points, the method is synchronized, so only one call runs at a time
        // over the in-memory state. This switch holds the services that need no token; every other
        // name must be in AUTH_SERVICES and pass auth before the second switch.
        switch (name) {
            case "registration": return registration(p);
            case "sign_in": return signIn(p);
            case "forgot_password": return forgotPassword(p);
            case "facebook_login": return facebookLogin(p);
            case "static_pages": return staticPage(p);
            default: break;
        }
        // A name in neither list returns null here, before auth runs.
        if (!isAuthService(name)) {
            return null;
        }
        User me = auth(p);
        if (me == null) {
            return UNAUTHORIZED;
        }
        switch (name) {
            case "confirm_registration": return confirm(me, p);
            case "resend_pin": return resendPin(me);
            case "facebook_friends": return facebookFriends(me, p);
            case "get_data": return answer("1", "Success", dropDownData());
            case "user_profile_n_preference": return answer("1", "Success", profileAndPreference(me));
            case "edit_profile": return editProfile(me, p, files);
            case "image_delete": return deleteImage(me, p);
            case "search_save_preference": return search(me, p);
            case "like_dislike": return likeDislike(me, p);
            case "block_unblock": return blockUnblock(me, p);
            case "rate_user": return rate(me, p);
            case "report_user": return report(me, p);
            case "my_users": return myUsers(me, p);
            case "get_chat_users": return chatUsers(me, p);
            case "prospect_details": return prospectDetails(p);
            case "active_chat": return activeChat(me, p);
            case "send_push_notification": return sendPush(me, p);
            case "push_notification": return pushFlag(me, p);
            case "change_password": return changePassword(me, p);
            case "delete_user": return deleteUser(me);
            case "logout": return logout(p);
            case "subscription_history": return history(me);
            case "subscription_packages": return packageList();
            case "buy_subscription": return buy(me, p);
            default: return null;
        }
    }

    private static boolean isAuthService(String name) {
        return AUTH_SERVICES.contains(name);
    }

    /**
     * Must list exactly the cases of the second switch. A name missing here is treated as unknown,
     * and a name listed here without a case also gives null, but only after auth.
     */
    private static final Set<String> AUTH_SERVICES = Set.of("confirm_registration", "resend_pin",
            "facebook_friends", "get_data", "user_profile_n_preference", "edit_profile", "image_delete",
            "search_save_preference", "like_dislike", "block_unblock", "rate_user", "report_user", "my_users",
            "get_chat_users", "prospect_details", "active_chat", "send_push_notification", "push_notification",
            "change_password", "delete_user", "logout", "subscription_history", "subscription_packages",
            "buy_subscription");

    /**
     * Both checks must hold: user_id names an existing user, and accesstoken maps to that same id.
     * A valid token sent with another user's id fails, and so does a deleted user's token, because
     * deleteUser drops it.
     */
    private User auth(Map<String, String> p) {
        User user = user(p.get("user_id"));
        Integer owner = tokens.get(p.getOrDefault("accesstoken", ""));
        return user != null && owner != null && owner == user.id ? user : null;
    }

    private User user(String id) {
        try {
            // A missing or non-numeric id gives null rather than an error.
            return id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            // An empty address never matches, so a user with no email, which facebook_login can
            // create, is never found by email.
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** "jalbedor12", "JALBEDOR12" or "jalbedor12@chat.example/res" all find user 12. */
    private User byJabberId(String jabberId) {
        // Cuts off everything from the first "@" or "/" and compares the rest with jid(), ignoring
        // case.
        String node = jabberId == null ? "" : jabberId.replaceAll("[@/].*$", "").trim();
        for (User u : users.values()) {
            if (u.jid().equalsIgnoreCase(node)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Missing parameters read as "" and values are trimmed, so services test for empty rather than
     * null.
     */
    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    // ================================================================ account

    private Map<String, Object> registration(Map<String, String> p) {
        // Rejects a blank email or password and an address already in use, ignoring case. The new
        // user stays "Pending" with a mailed six-digit code, and no token is returned, so the
        // client must sign_in before confirm_registration.
        String email = param(p, "email_address");
        if (email.isEmpty() || param(p, "password").isEmpty()) {
            return fail("Please enter email address and password.");
        }
        if (byEmail(email) != null) {
            return fail("This email address is already registered.");
        }
        User u = newUser(p);
        u.email = email;
        u.password = param(p, "password");
        // age serves only as the fallback for age() when birthdate does not parse.
        u.age = param(p, "age").isEmpty() ? "0" : param(p, "age");
        u.code = newCode();
        mail(u.email, "Your verification code", "Hello " + u.firstName + ",\n\nYour verification code is "
                + u.code + ".\nEnter it in the app to activate your account.\n");
        return ok("Registration successful. A verification code has been sent to " + email + ".");
    }

    /**
     * Adds the user to users and writes its XMPP account file at once; callers set email and the
     * remaining fields afterwards.
     */
    private User newUser(Map<String, String> p) {
        User u = new User();
        u.id = ++lastUserId;
        u.firstName = param(p, "first_name");
        u.lastName = param(p, "last_name");
        u.displayName = u.firstName;
        u.gender = gender(param(p, "gender"));
        u.birthdate = param(p, "birthdate");
        u.deviceToken = param(p, "device_token");
        u.deviceType = param(p, "device_type");
        users.put(u.id, u);
        xmppAccount(u.jid(), true);
        return u;
    }

    /**
     * Compares the stored password with the one sent, exactly as sent. Status is not checked, so
     * Pending users can sign in. A user with no password, as facebook_login creates, cannot sign
     * in here until forgot_password sets one.
     */
    private Map<String, Object> signIn(Map<String, String> p) {
        User u = byEmail(param(p, "email_address"));
        if (u == null || u.password.isEmpty() || !u.password.equals(param(p, "password"))) {
            return fail("Invalid email address or password.");
        }
        device(u, p);
        return answer("1", "Login successful.", list(userObject(u, newToken(u))));
    }

    /**
     * A field changes only when its key is present; a present but empty value clears it, and a
     * missing key keeps the old value.
     */
    private void device(User u, Map<String, String> p) {
        if (p.containsKey("device_token")) {
            u.deviceToken = param(p, "device_token");
        }
        if (p.containsKey("device_type")) {
            u.deviceType = param(p, "device_type");
        }
    }

    /**
     * 16 random bytes become 32 lower-case hex characters, which are registered to the user before
     * being returned.
     */
    private String newToken(User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), u.id);
        return token.toString();
    }

    /**
     * Zero-padded to six digits, so a draw of 4217 gives "004217".
     */
    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /**
     * An Active account succeeds without any code check. Otherwise the code must equal the last
     * one mailed, and it is cleared on success so it cannot be used again.
     */
    private Map<String, Object> confirm(User me, Map<String, String> p) {
        if ("Active".equals(me.status)) {
            return ok("Your account is already verified.");
        }
        if (me.code.isEmpty() || !me.code.equals(param(p, "verification_code"))) {
            return fail("Invalid verification code.");
        }
        me.status = "Active";
        me.code = "";
        return ok("Your account has been verified successfully.");
    }

    private Map<String, Object> resendPin(User me) {
        if ("Active".equals(me.status)) {
            return fail("Your account is already verified.");
        }
        // Replaces the old code, so confirm accepts only the newest mailed code.
        me.code = newCode();
        mail(me.email, "Your verification code", "Hello " + me.firstName + ",\n\nYour new verification code is "
                + me.code + ".\nEnter it in the app to activate your account.\n");
        return ok("A new verification code has been sent to your email address.");
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        User u = byEmail(param(p, "email_address"));
        if (u == null) {
            return fail("This email address is not registered with us.");
        }
        // Letters and digits that look alike, such as 0, O, 1, l and I, are left out.
        String alphabet = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        // Stores the SHA-256 hex of the mailed text, the form the app sends. Signing in with the
        // mailed password typed into the app then matches.
        u.password = sha256Hex(password.toString());
        mail(u.email, "Your new password", "Hello " + u.firstName + ",\n\nYour new password is: " + password
                + "\nPlease change it after you log in.\n");
        return ok("A new password has been sent to your email address.");
    }

    /** The hash the app sends for a password (StaticUtils.encryptPassword): SHA-256, lower-case hex. */
    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking to 0–255 keeps negative bytes from sign-extending, so each byte gives
                // exactly two hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the user by facebook_id, else by email (linking the Facebook id), else creates one.
     * A user whose birth date shows 18 or more becomes Active; without one it stays "Pending",
     * which the app answers with the birth-date screen, and a later call with a birthdate fixes it.
     */
    private Map<String, Object> facebookLogin(Map<String, String> p) {
        String facebookId = param(p, "facebook_id");
        if (facebookId.isEmpty()) {
            return fail("Facebook id is missing.");
        }
        User u = null;
        // The loop has no break, so when several users share this Facebook id, the one with the
        // highest id wins.
        for (User each : users.values()) {
            if (facebookId.equals(each.facebookId)) {
                u = each;
            }
        }
        if (u == null) {
            // A user found by email gets this Facebook id linked further down.
            u = byEmail(param(p, "email_address"));
        }
        if (u == null) {
            // For a new user, birthdate is stored even when it does not parse, and email may be
            // empty.
            u = newUser(p);
            u.email = param(p, "email_address");
        } else {
            // For an existing user, names and gender are filled only where still empty, and
            // birthdate replaces the stored one only when it parses.
            if (u.firstName.isEmpty()) {
                u.firstName = param(p, "first_name");
            }
            if (u.lastName.isEmpty()) {
                u.lastName = param(p, "last_name");
            }
            if (u.gender.isEmpty()) {
                u.gender = gender(param(p, "gender"));
            }
            if (parseDate(param(p, "birthdate")) != null) {
                u.birthdate = param(p, "birthdate");
            }
            device(u, p);
        }
        u.facebookId = facebookId;
        // age() falls back to the registration age when the birth date does not parse; a result
        // under 18 leaves the user Pending.
        if (!"Active".equals(u.status) && age(u) >= 18) {
            u.status = "Active";
            u.code = "";
        }
        return answer("1", "Login successful.", list(userObject(u, newToken(u))));
    }

    /**
     * Replaces the whole set with the ids of the comma list, dropping blanks, so an empty list
     * clears it.
     */
    private Map<String, Object> facebookFriends(User me, Map<String, String> p) {
        me.fbFriends.clear();
        for (String id : param(p, "facebook_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                me.fbFriends.add(id.trim());
            }
        }
        return ok("Friends saved successfully.");
    }

    private Map<String, Object> changePassword(User me, Map<String, String> p) {
        // The old password is compared exactly as sent, as in sign_in.
        if (!me.password.equals(param(p, "old_password"))) {
            return fail("Old password is incorrect.");
        }
        if (param(p, "new_password").isEmpty()) {
            return fail("Please enter a new password.");
        }
        me.password = param(p, "new_password");
        return ok("Password changed successfully.");
    }

    /**
     * Removes the user, all of their tokens and other users' likes, blocks and ratings of them,
     * then the image files and the XMPP account file. Mails, pushes and reports that mention the
     * user stay.
     */
    private Map<String, Object> deleteUser(User me) {
        users.remove(me.id);
        tokens.values().removeIf(id -> id == me.id);
        for (User u : users.values()) {
            u.likes.remove(me.id);
            u.blocks.remove(me.id);
            u.ratings.remove(me.id);
        }
        for (Image image : me.images) {
            imageDir.resolve(image.file).toFile().delete();
        }
        xmppAccount(me.jid(), false);
        return ok("Your account has been deleted successfully.");
    }

    private Map<String, Object> logout(Map<String, String> p) {
        // Only the token sent is removed; other sessions of the same user stay valid.
        tokens.remove(param(p, "accesstoken"));
        return ok("Logout successfully.");
    }

    private Map<String, Object> pushFlag(User me, Map<String, String> p) {
        // Any value other than yes, in any case, turns pushes off.
        me.push = "yes".equalsIgnoreCase(param(p, "set_value")) ? "Yes" : "No";
        return ok("Push notification turned " + ("Yes".equals(me.push) ? "on." : "off."));
    }

    // ================================================================ profile

    private Map<String, Object> userObject(User u, String token) {
        // The sign-in reply row carries the new token; subscription_expiry is "" for a user who
        // never bought a package.
        return obj("user_id", u.id, "subscription_expiry", subscriptionExpiry(u), "first_name", u.firstName,
                "last_name", u.lastName, "chat_id", u.jid(), "accesstoken", token,
                "push_notification_status", u.push, "display_name", u.displayName, "profile_image", profileImage(u),
                "user_status", u.status, "is_profile_completed", u.profileCompleted);
    }

    private Map<String, Object> profileAndPreference(User me) {
        Map<String, Object> profile = obj("age", age(me), "first_name", me.firstName, "last_name", me.lastName,
                "display_name", me.displayName, "birth_date", me.birthdate, "gender", me.gender,
                "mobile_number", me.mobile, "city_id", me.cityId, "state_id", me.stateId, "country_id", me.countryId,
                "nationality_id", me.nationalityId, "religion_id", me.religionId, "caste_id", me.casteId,
                "profession_id", me.professionId, "user_interest", me.interestIds,
                "subscription_expiry", subscriptionExpiry(me), "push_notification", me.push, "jabber_id", me.jid(),
                "rating", averageRating(me), "profile_image", profileImage(me), "height", me.height,
                "weight", me.weight);
        List<Object> images = list();
        for (Image image : me.images) {
            images.add(obj("image_id", image.id, "image_name", imageUrl(image)));
        }
        Map<String, Object> pref = new LinkedHashMap<>();
        // Without a saved gender, the preference defaults to the opposite of the user's own:
        // "MALE" for a Female user and "FEMALE" for everyone else, including users with no gender.
        pref.put("gender", me.pref.getOrDefault("gender", "Female".equals(me.gender) ? "MALE" : "FEMALE"));
        for (String key : new String[]{"from_age", "to_age", "from_height", "to_height", "from_weight", "to_weight",
                "nationality_id", "religion_id", "caste_id", "country_id", "state_id", "city_id", "profession_id",
                "interest_id"}) {
            // Unset weights stay "" (the app then shows "N/A"); other unset values are "0".
            String value = me.pref.getOrDefault(key, "");
            pref.put(key, value.isEmpty() && !key.endsWith("_weight") ? "0" : value);
        }
        return obj("profile_data", list(profile), "profile_images", images, "preference_data", list(pref));
    }

    /**
     * A partial update: each field changes only when its parameter is present, and display_name
     * only when it is non-blank. Each uploaded part replaces the image whose id equals the part
     * name, or else adds a new image. Every call marks the profile completed.
     */
    private Map<String, Object> editProfile(User me, Map<String, String> p, Map<String, ApiServer.Part> files) {
        if (!param(p, "display_name").isEmpty()) {
            me.displayName = param(p, "display_name");
        }
        if (p.containsKey("mobilenumber")) {
            me.mobile = param(p, "mobilenumber");
        }
        if (p.containsKey("interest_ids")) {
            // Normalised through idSet, so " 3,0,3,5" is stored as "3,5".
            me.interestIds = String.join(",", idSet(param(p, "interest_ids")));
        }
        me.countryId = id(p, "country_id", me.countryId);
        me.stateId = id(p, "state_id", me.stateId);
        me.cityId = id(p, "city_id", me.cityId);
        me.religionId = id(p, "religion_id", me.religionId);
        me.casteId = id(p, "caste_id", me.casteId);
        me.nationalityId = id(p, "nationality_id", me.nationalityId);
        me.professionId = id(p, "profession_id", me.professionId);
        // An empty or non-numeric height or weight keeps the current value, because number() falls
        // back to it.
        me.height = number(param(p, "height"), me.height);
        me.weight = number(param(p, "weight"), me.weight);
        // Parts are handled in part-name order, so new images get ids in that order, with imageA
        // before imageB.
        for (Map.Entry<String, ApiServer.Part> file : new TreeMap<>(files).entrySet()) {
            String key = file.getKey();
            Image image = null;
            for (Image each : me.images) {
                if (String.valueOf(each.id).equals(key)) {
                    image = each;
                }
            }
            if (image == null) {
                image = new Image();
                image.id = ++lastImageId;
                // imageA to imageE give slots 0 to 4 (for imageC, 'C' - 'A' = 2); any other part
                // name gets slot 5, after all lettered ones.
                image.slot = key.matches("image[A-E]") ? key.charAt(5) - 'A' : 5;
                me.images.add(image);
            } else {
                // Replacing keeps the image's id and slot; only the stored file changes, and the
                // old file is deleted.
                imageDir.resolve(image.file).toFile().delete();
            }
            image.file = storeImage(me, file.getValue());
        }
        // Sorts by lowest slot, then oldest id, so profileImage picks the imageA upload when there
        // is one.
        me.images.sort(Comparator.comparingInt((Image i) -> i.slot).thenComparingInt(i -> i.id));
        me.profileCompleted = "1";
        return ok("Profile updated successfully.");
    }

    /**
     * An absent key keeps the current value, and a blank or "null" value clears it to "0".
     * Anything else is stored as sent, without a check against the lists.
     */
    private static String id(Map<String, String> p, String key, String current) {
        if (!p.containsKey(key)) {
            return current;
        }
        String value = param(p, key);
        return value.isEmpty() || "null".equals(value) ? "0" : value;
    }

    /** "165", "165.0" -> "165"; anything not a number keeps the current value. */
    private static String number(String text, String current) {
        try {
            double value = Double.parseDouble(text);
            // Whole values lose the fraction, and others keep it, e.g. "72.5". An empty text makes
            // parseDouble throw, so it also keeps the current value.
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        } catch (NumberFormatException e) {
            return current;
        }
    }

    /**
     * The extension comes from the leading bytes when they match PNG, JPEG or GIF. Otherwise it
     * comes from the file name when that ends in .png, .jpg or .gif, and is ".jpg" in all other
     * cases. A PNG that is the run's tenth stored file, from user 7, becomes "u7_10.png". Write
     * failures are rethrown unchecked.
     */
    private String storeImage(User me, ApiServer.Part part) {
        byte[] d = part.data;
        String ext = d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? ".png"
                : d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? ".jpg"
                : d.length > 2 && d[0] == 'G' && d[1] == 'I' ? ".gif"
                : part.fileName.toLowerCase().matches(".*\\.(png|jpg|gif)") ? part.fileName.toLowerCase()
                        .substring(part.fileName.length() - 4) : ".jpg";
        String name = "u" + me.id + "_" + (++lastFile) + ext;
        try {
            Files.write(imageDir.resolve(name), d);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return name;
    }

    private Map<String, Object> deleteImage(User me, Map<String, String> p) {
        for (Image image : me.images) {
            if (String.valueOf(image.id).equals(param(p, "image_id"))) {
                // Returns right after the removal, so the loop never continues over the changed
                // list, which would throw ConcurrentModificationException.
                me.images.remove(image);
                imageDir.resolve(image.file).toFile().delete();
                return ok("Image deleted successfully.");
            }
        }
        return fail("Image not found.");
    }

    private String imageUrl(Image image) {
        return publicUrl + "/images/" + image.file + "?id=" + image.id;
    }

    private String profileImage(User u) {
        // The first image after sorting, or "" when the user has none.
        return u.images.isEmpty() ? "" : imageUrl(u.images.get(0));
    }

    /** Bytes of a stored image, or null. */
    synchronized byte[] image(String name) {
        // Only names made of letters, digits, dot, underscore and dash are looked up. Any other
        // name, a missing or non-regular file and a read error all give null.
        if (!name.matches("[A-Za-z0-9._-]+")) {
            return null;
        }
        try {
            Path file = imageDir.resolve(name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ================================================================ prospects

    private Map<String, Object> prospect(User me, User o) {
        // Describes o as the caller sees them. isblock, user_rating and islike are the caller's
        // own block, rating and like for o, with islike "" when none was set.
        List<Object> images = list();
        for (Image image : o.images) {
            images.add(obj("user_image_id", image.id, "image_name", imageUrl(image)));
        }
        List<String> interests = new ArrayList<>();
        // Interest names follow o's stored order; ids with no list entry are skipped.
        for (String id : idSet(o.interestIds)) {
            Item item = find(lists.get("interests"), id);
            if (item != null) {
                interests.add(item.name);
            }
        }
        // Mutual friends are the Facebook ids both users have saved.
        Set<String> mutual = new HashSet<>(me.fbFriends);
        mutual.retainAll(o.fbFriends);
        // YES when either user's saved friends include the other's Facebook id.
        boolean fbFriends = (!o.facebookId.isEmpty() && me.fbFriends.contains(o.facebookId))
                || (!me.facebookId.isEmpty() && o.fbFriends.contains(me.facebookId));
        return obj("image_list", images, "gender", o.gender, "user_id", o.id, "age", age(o),
                "display_name", o.displayName.isEmpty() ? o.firstName : o.displayName, "height", o.height,
                "profile_image", profileImage(o), "weight", o.weight, "city_id", o.cityId, "state_id", o.stateId,
                "country_id", o.countryId, "nationality_id", o.nationalityId, "religion_id", o.religionId,
                "cast_id", o.casteId, "profession_id", o.professionId, "jabber_id", o.jid(),
                "country", name("countries", o.countryId), "state", name("states", o.stateId),
                "city", name("cities", o.cityId), "interests", String.join(", ", interests),
                "cast_name", name("castes", o.casteId), "nationality_name", name("nationalities", o.nationalityId),
                "religion_name", name("religions", o.religionId), "isblock", me.blocks.contains(o.id) ? "1" : "0",
                "user_rating", me.ratings.getOrDefault(o.id, "0"), "numberof_mutualfriends", mutual.size(),
                "islike", me.likes.getOrDefault(o.id, ""), "are_afb_friends", fbFriends ? "YES" : "NO");
    }

    private List<Object> prospects(User me, List<User> users) {
        List<Object> out = list();
        for (User o : users) {
            out.add(prospect(me, o));
        }
        return out;
    }

    /** One page (1-based) of PAGE_SIZE; "" or no page gives everything. */
    private static List<User> page(List<User> all, String pageIndex) {
        // A page of 0 or below is treated as page 1. With 25 users, page 3 gives users 21–25 and
        // page 4 gives an empty list. The result can be a subList view of all.
        int page;
        try {
            page = Integer.parseInt(pageIndex.trim());
        } catch (NumberFormatException e) {
            return all;
        }
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    /**
     * Parameters that search copies into pref when issave is 1; professionids and interestids are
     * stored separately under other keys.
     */
    private static final String[] PREF_KEYS = {"gender", "from_age", "to_age", "from_height", "to_height",
            "from_weight", "to_weight", "nationality_id", "religion_id", "caste_id", "country_id", "state_id",
            "city_id"};

    /**
     * issave=1 stores the preference (professionids / interestids as profession_id / interest_id).
     * Matches: other Active users who have not blocked the caller, of the given gender, inside the
     * ranges (a range is skipped for a user whose value is unset, 0), with the same ids where an id
     * is given (empty or "0" = any), any of the professions and any of the interests.
     */
    private Map<String, Object> search(User me, Map<String, String> p) {
        boolean save = "1".equals(param(p, "issave"));
        if (save) {
            for (String key : PREF_KEYS) {
                if (p.containsKey(key)) {
                    me.pref.put(key, param(p, key));
                }
            }
            if (p.containsKey("professionids")) {
                me.pref.put("profession_id", String.join(",", idSet(param(p, "professionids"))));
            }
            if (p.containsKey("interestids")) {
                me.pref.put("interest_id", String.join(",", idSet(param(p, "interestids"))));
            }
            // issave=1 with issearch=0 only saves, answering with count 0 and no data.
            if ("0".equals(param(p, "issearch"))) {
                return counted("1", "Preference saved successfully.", 0, list());
            }
        }
        List<User> matches = new ArrayList<>();
        for (User o : users.values()) {
            // The filters read this request's parameters, not the saved pref.
            if (o != me && "Active".equals(o.status) && !o.blocks.contains(me.id) && matches(o, p)) {
                matches.add(o);
            }
        }
        // An empty result is a failure ("0") only for a plain search; after saving, it still
        // answers "1" with count 0.
        if (matches.isEmpty() && !save) {
            return counted("0", "Result not found.", 0, list());
        }
        String message = save ? "Preference saved successfully." : "Success";
        // count is the total number of matches, while data holds only the requested page.
        return counted("1", message, matches.size(), prospects(me, page(matches, param(p, "page_index"))));
    }

    /**
     * Gender is compared with the stored value ignoring case; gender() has already normalised male
     * and female to "Male" and "Female".
     */
    private boolean matches(User o, Map<String, String> p) {
        String gender = param(p, "gender");
        if (!gender.isEmpty() && !gender.equalsIgnoreCase(o.gender)) {
            return false;
        }
        if (!inRange(age(o), p, "from_age", "to_age") || !inRange(o.height, p, "from_height", "to_height")
                || !inRange(o.weight, p, "from_weight", "to_weight")) {
            return false;
        }
        String[][] ids = {{"country_id", o.countryId}, {"state_id", o.stateId}, {"city_id", o.cityId},
                {"religion_id", o.religionId}, {"caste_id", o.casteId}, {"nationality_id", o.nationalityId}};
        for (String[] pair : ids) {
            String wanted = param(p, pair[0]);
            // A wanted id of "" or "0" matches anyone. Otherwise the ids must be equal, so a user
            // whose id is "0" fails a specific filter.
            if (!wanted.isEmpty() && !"0".equals(wanted) && !wanted.equals(pair[1])) {
                return false;
            }
        }
        Set<String> professions = idSet(param(p, "professionids"));
        if (!professions.isEmpty() && !professions.contains(o.professionId)) {
            return false;
        }
        Set<String> interests = idSet(param(p, "interestids"));
        // One interest in common is enough: interestids "2,5" matches a user with "5,9".
        if (!interests.isEmpty()) {
            interests.retainAll(idSet(o.interestIds));
            return !interests.isEmpty();
        }
        return true;
    }

    private static boolean inRange(String value, Map<String, String> p, String fromKey, String toKey) {
        double v = toDouble(value);
        double from = toDouble(param(p, fromKey));
        double to = toDouble(param(p, toKey));
        // A value of 0 or below always passes, and a blank, non-numeric or 0 bound means no bound.
        // With from_age 20 and to_age 0, every age from 20 up passes.
        return v <= 0 || ((from <= 0 || v >= from) && (to <= 0 || v <= to));
    }

    private static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            // A non-number counts as 0, which callers treat as unset.
            return 0;
        }
    }

    /** Ids of a comma list, without blanks and "0". */
    private static Set<String> idSet(String commaList) {
        // A LinkedHashSet keeps first-seen order and drops repeats, so "3,0, ,3,5" gives 3 and 5.
        Set<String> ids = new LinkedHashSet<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty() && !"0".equals(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private User prospectParam(Map<String, String> p) {
        return user(p.get("prospect_id"));
    }

    private Map<String, Object> likeDislike(User me, Map<String, String> p) {
        User o = prospectParam(p);
        // Self-targeting is refused: like, block, rate and report all answer "User not found." for
        // the caller's own id.
        if (o == null || o == me) {
            return fail("User not found.");
        }
        String like = param(p, "islike");
        if (!"1".equals(like) && !"0".equals(like)) {
            return fail("Invalid like value.");
        }
        // Overwrites any earlier choice for the same user.
        me.likes.put(o.id, like);
        return ok("1".equals(like) ? "User liked successfully." : "User not-liked successfully.");
    }

    private Map<String, Object> blockUnblock(User me, Map<String, String> p) {
        User o = prospectParam(p);
        if (o == null || o == me) {
            return fail("User not found.");
        }
        // Any value other than "1" unblocks.
        if ("1".equals(param(p, "is_block"))) {
            me.blocks.add(o.id);
            return ok("User blocked successfully.");
        }
        me.blocks.remove(o.id);
        return ok("User unblocked successfully.");
    }

    private Map<String, Object> rate(User me, Map<String, String> p) {
        User o = prospectParam(p);
        if (o == null || o == me) {
            return fail("User not found.");
        }
        double rating = toDouble(param(p, "rating"));
        // Accepts 0 to 5 inclusive. A non-numeric rating reads as 0 here and passes, and number()
        // then stores "0".
        if (rating < 0 || rating > 5) {
            return fail("Invalid rating.");
        }
        me.ratings.put(o.id, number(param(p, "rating"), "0"));
        return ok("Rating saved successfully.");
    }

    /** Average of the ratings others gave u, e.g. "3.5" ("0" when none). */
    private String averageRating(User u) {
        double sum = 0;
        int count = 0;
        for (User o : users.values()) {
            if (o.ratings.containsKey(u.id)) {
                sum += toDouble(o.ratings.get(u.id));
                count++;
            }
        }
        // Rounded to one decimal, then trimmed by number(): ratings 3 and 4 give "3.5", and two 4s
        // give "4.0", stored as "4".
        return count == 0 ? "0" : number(String.format(Locale.US, "%.1f", sum / count), "0");
    }

    private Map<String, Object> report(User me, Map<String, String> p) {
        User o = prospectParam(p);
        if (o == null || o == me) {
            return fail("User not found.");
        }
        // Reports are kept in memory only; reports() reads them back.
        reports.add(obj("user_id", me.id, "prospect_id", o.id, "comment", param(p, "comment"), "date", now()));
        return ok("User reported successfully.");
    }

    /** requestfor "1" liked, "0" not-liked (both without blocked users), "2" blocked. */
    private Map<String, Object> myUsers(User me, Map<String, String> p) {
        // Results are not paged. likes holds only "1" and "0", so any requestfor other than 0, 1
        // or 2 finds nobody.
        String wanted = param(p, "requestfor");
        List<User> found = new ArrayList<>();
        for (User o : users.values()) {
            boolean blocked = me.blocks.contains(o.id);
            // For "2", every blocked user counts, whatever their like value.
            if ("2".equals(wanted) ? blocked : !blocked && wanted.equals(me.likes.get(o.id))) {
                found.add(o);
            }
        }
        if (found.isEmpty()) {
            return counted("0", "Result not found.", 0, list());
        }
        return counted("1", "Success", found.size(), prospects(me, found));
    }

    /**
     * Every other Active user with a photo (the app opens a chat row with its first photo; block
     * state shown in isblock; the chat gate refuses blocked ones).
     */
    private Map<String, Object> chatUsers(User me, Map<String, String> p) {
        List<User> all = new ArrayList<>();
        for (User o : users.values()) {
            if (o != me && "Active".equals(o.status) && !o.images.isEmpty()) {
                all.add(o);
            }
        }
        if (all.isEmpty()) {
            return counted("0", "Result not found.", 0, list());
        }
        // Paged like search; count is the total before paging.
        return counted("1", "Success", all.size(), prospects(me, page(all, param(p, "page_index"))));
    }

    private Map<String, Object> prospectDetails(Map<String, String> p) {
        User o = byJabberId(p.get("prospect_jabber_id"));
        if (o == null) {
            return fail("User not found.");
        }
        return answer("1", "Success", list(obj("prospect_id", o.id, "display_name",
                o.displayName.isEmpty() ? o.firstName : o.displayName, "prospect_profile_picture", profileImage(o))));
    }

    /** "1" may chat, "2" caller blocked them, "4" they blocked the caller, "0" no active subscription. */
    private Map<String, Object> activeChat(User me, Map<String, String> p) {
        // A missing or unknown prospect_id answers "3". The checks run in this order, so users who
        // blocked each other get "2", and a block is reported before a missing subscription.
        User o = prospectParam(p);
        if (o == null) {
            return answer("3", "This user is no longer available.", list());
        }
        if (me.blocks.contains(o.id)) {
            return answer("2", "You have blocked this user. Unblock the user to chat.", list());
        }
        if (o.blocks.contains(me.id)) {
            return answer("4", "This user has blocked you. You can not chat with this user.", list());
        }
        if (!hasSubscription(me)) {
            return answer("0", "You do not have an active subscription. Please buy a package to chat.", list());
        }
        return ok("You can chat with this user.");
    }

    private Map<String, Object> sendPush(User me, Map<String, String> p) {
        // The receiver is found by XMPP address. The push is only recorded: it is kept in memory
        // and appended as one JSON line to pushes.txt, with the receiver's current device token.
        User receiver = byJabberId(p.get("receiver_id"));
        if (receiver == null) {
            return fail("Receiver not found.");
        }
        // Only "Yes" passes, and pushFlag stores nothing but "Yes" or "No".
        if (!"Yes".equals(receiver.push)) {
            return fail("The receiver has turned push notifications off.");
        }
        Map<String, Object> push = obj("user_id", receiver.id, "message_text", param(p, "message_text"),
                "payload", param(p, "payload"), "device_token", receiver.deviceToken, "sender_id", me.id,
                "date", now());
        pushes.add(push);
        append(pushFile, ApiServer.toJson(push) + "\n");
        return ok("Push notification sent successfully.");
    }

    // ================================================================ subscriptions

    private Map<String, Object> packageList() {
        // Every packages.tsv row needs at least six tab-separated columns; a shorter row throws
        // ArrayIndexOutOfBoundsException here. duration_days is the raw day-count column.
        List<Object> data = list();
        for (int i = 0; i < packages.size(); i++) {
            String[] row = packages.get(i);
            data.add(obj("subscription_packages_id", i + 1, "subscription_title", row[0],
                    "subscription_duration", row[1], "price", row[3], "currency", row[4], "play_store", row[5],
                    "duration_days", row[2]));
        }
        return counted("1", "Success", data.size(), data);
    }

    private Map<String, Object> buy(User me, Map<String, String> p) {
        int index;
        try {
            // subscription_packages_id is 1-based, as packageList numbers it; zero, out-of-range
            // and non-numeric ids fail.
            index = Integer.parseInt(param(p, "subscription_packages_id")) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= packages.size()) {
            return fail("Package not found.");
        }
        String orderId = param(p, "order_id");
        Purchase purchase = null;
        for (Purchase each : me.purchases) {
            // A repeated non-empty order_id returns the earlier purchase unchanged and does not
            // extend it; an empty order_id always adds a new purchase.
            if (!orderId.isEmpty() && orderId.equals(each.orderId)) {
                purchase = each;
            }
        }
        if (purchase == null) {
            String[] row = packages.get(index);
            purchase = new Purchase();
            purchase.orderId = orderId;
            purchase.title = row[0];
            purchase.duration = row[1];
            purchase.price = row[3];
            purchase.currency = row[4];
            purchase.purchased = System.currentTimeMillis();
            // The day count times 86,400,000 ms, done in long arithmetic, so a 30-day package
            // expires 2,592,000,000 ms after purchase. A non-numeric day column throws
            // NumberFormatException.
            purchase.expires = purchase.purchased + Long.parseLong(row[2].trim()) * 24L * 3600L * 1000L;
            me.purchases.add(purchase);
        }
        Map<String, Object> entry = historyEntry(purchase);
        // The latest expiry over all of the user's purchases, not just this one.
        entry.put("subscription_expiry", subscriptionExpiry(me));
        return answer("1", "Subscription purchased successfully.", list(entry));
    }

    private Map<String, Object> history(User me) {
        List<Object> data = list();
        // Walks backwards, so the newest purchase comes first.
        for (int i = me.purchases.size() - 1; i >= 0; i--) {
            data.add(historyEntry(me.purchases.get(i)));
        }
        // A user with no purchases still gets success "1", with count 0.
        return counted("1", data.isEmpty() ? "No subscription found." : "Success", data.size(), data);
    }

    private static Map<String, Object> historyEntry(Purchase purchase) {
        return obj("subscription_title", purchase.title, "subscription_duration", purchase.duration,
                "purchasedate", format(purchase.purchased), "expiredon", format(purchase.expires),
                "price", purchase.price, "currency", purchase.currency);
    }

    /**
     * Any purchase not yet expired counts, even if older ones have lapsed.
     */
    private static boolean hasSubscription(User u) {
        long now = System.currentTimeMillis();
        for (Purchase purchase : u.purchases) {
            if (purchase.expires > now) {
                return true;
            }
        }
        return false;
    }

    private static String subscriptionExpiry(User u) {
        long latest = 0;
        for (Purchase purchase : u.purchases) {
            latest = Math.max(latest, purchase.expires);
        }
        // Gives the latest expiry even when it has already passed; "" only for users who never
        // bought.
        return latest == 0 ? "" : format(latest);
    }

    // ================================================================ lists and pages

    private Map<String, Object> dropDownData() {
        // Only the profession list is sorted by name; the others keep the data files' order.
        List<Object> countries = list(), states = list(), cities = list();
        for (Item i : lists.get("countries")) {
            countries.add(obj("country_id", i.id, "country", i.name));
        }
        for (Item i : lists.get("states")) {
            states.add(obj("state_id", i.id, "state_name", i.name, "state_country_id", i.countryId));
        }
        for (Item i : lists.get("cities")) {
            cities.add(obj("city_id", i.id, "city_name", i.name, "city_country_id", i.countryId,
                    "city_state_id", i.stateId));
        }
        return obj("country_list", countries, "state_list", states, "city_list", cities,
                "profession_list", byName(simple("professions", "profession_id", "profession_name"), "profession_name"),
                "religion_list", simple("religions", "religion_id", "religion_name"),
                "cast_list", simple("castes", "caste_id", "cast_name"),
                "interest_list", simple("interests", "interest_id", "interest_name"),
                "nationality_list", simple("nationalities", "nationality_id", "nationality_name"));
    }

    private List<Object> simple(String kind, String idKey, String nameKey) {
        List<Object> out = list();
        for (Item i : lists.get(kind)) {
            out.add(obj(idKey, i.id, nameKey, i.name));
        }
        return out;
    }

    /** The list ordered by name, as a database lists it; ids stay the data file's line numbers. */
    private static List<Object> byName(List<Object> items, String nameKey) {
        // Plain String order is case-sensitive, so upper-case initials sort before lower-case
        // ones. The list is sorted in place; simple always builds a new one.
        items.sort(Comparator.comparing(item -> String.valueOf(((Map<?, ?>) item).get(nameKey))));
        return items;
    }

    private static Item find(List<Item> items, String id) {
        for (Item item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private String name(String kind, String id) {
        Item item = find(lists.get(kind), id);
        return item == null ? "" : item.name;
    }

    private Map<String, Object> staticPage(Map<String, String> p) {
        // page_code must be only lower-case letters and underscores and must name an existing
        // pages/<code>.html. A read error after that check is rethrown unchecked.
        String code = param(p, "page_code");
        Path file = dataDir.resolve("pages").resolve(code + ".html");
        if (!code.matches("[a-z_]+") || !Files.isRegularFile(file)) {
            return fail("Page not found.");
        }
        try {
            return answer("1", "Success", list(obj("content", Files.readString(file, StandardCharsets.UTF_8))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ================================================================ mail and push outboxes

    private void mail(String to, String subject, String text) {
        // Nothing is sent: the mail is kept in memory for the query methods and appended to
        // outbox.txt as a block headed "===" and the time.
        Map<String, Object> mail = obj("to", to, "subject", subject, "text", text, "date", now());
        mails.add(mail);
        append(outboxFile, "=== " + now() + "\nTo: " + to + "\nSubject: " + subject + "\n\n" + text + "\n");
    }

    /** Newest mail to the address as "To: ...\nSubject: ...\n\n<text>", or null. */
    synchronized String newestMail(String email) {
        // Scans from the end, so after a resend the newer code is the one returned. email must not
        // be null.
        for (int i = mails.size() - 1; i >= 0; i--) {
            Map<String, Object> mail = mails.get(i);
            if (String.valueOf(mail.get("to")).equalsIgnoreCase(email.trim())) {
                return "To: " + mail.get("to") + "\nSubject: " + mail.get("subject") + "\n\n" + mail.get("text");
            }
        }
        return null;
    }

    /** All mails (to the address when given), oldest first. */
    synchronized List<Object> mails(String email) {
        List<Object> out = list();
        for (Map<String, Object> mail : mails) {
            // A null email selects every mail; addresses compare ignoring case after trimming.
            if (email == null || String.valueOf(mail.get("to")).equalsIgnoreCase(email.trim())) {
                out.add(mail);
            }
        }
        return out;
    }

    /** Reports made by a user (all when userId is null), oldest first. */
    synchronized List<Object> reports(String userId) {
        List<Object> out = list();
        for (Map<String, Object> report : reports) {
            // Matches the reporter's id as text, so "7" matches and "07" does not.
            if (userId == null || String.valueOf(report.get("user_id")).equals(userId.trim())) {
                out.add(report);
            }
        }
        return out;
    }

    /** Queued pushes for a receiver (all when userId is null), oldest first. */
    synchronized List<Object> pushes(String userId) {
        List<Object> out = list();
        for (Map<String, Object> push : pushes) {
            // Filters by the receiver's id, not the sender's.
            if (userId == null || String.valueOf(push.get("user_id")).equals(userId.trim())) {
                out.add(push);
            }
        }
        return out;
    }

    /**
     * Write failures are only printed, not thrown, so the calling service still succeeds.
     */
    private static void append(Path file, String text) {
        try {
            Files.write(file, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ================================================================ XMPP accounts

    /** Writes or removes Prosody's internal_plain account file for node@domain. */
    private void xmppAccount(String node, boolean create) {
        // Creating the folder first lets the write work even if the folder has gone since
        // start-up. Failures are only printed, so a user can exist without an XMPP account file.
        Path file = xmppAccounts.resolve(prosodyEncode(node) + ".dat");
        try {
            if (create) {
                Files.createDirectories(xmppAccounts);
                // A Lua table holding the fixed password, the form Prosody's internal_plain store
                // reads.
                Files.write(file, ("return {\n\t[\"password\"] = \"" + XMPP_PASSWORD + "\";\n};\n")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                Files.deleteIfExists(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse path order puts children before their parent, so each folder is already empty when
     * its turn comes. A folder that does not exist is left alone.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (Files.isDirectory(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Prosody's datamanager file-name encoding: every non-alphanumeric byte as %xx. */
    private static String prosodyEncode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte is tested on its own. Bytes of multi-byte characters are 128 or
            // above, so they are always encoded, and "." becomes "%2e".
            char c = (char) (b & 0xff);
            out.append(Character.isLetterOrDigit(c) && c < 128 ? String.valueOf(c) : String.format("%%%02x", b & 0xff));
        }
        return out.toString();
    }

    // ================================================================ dates

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        // A new SimpleDateFormat per call means no instance is shared between threads; the class
        // is not thread-safe.
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(millis));
    }

    /**
     * Fixes the case of male and female; any other text, including "", is kept as sent.
     */
    private static String gender(String text) {
        if (text.equalsIgnoreCase("male")) {
            return "Male";
        }
        return text.equalsIgnoreCase("female") ? "Female" : text;
    }

    /** Birth date as the app sends it: "yyyy-MM-dd", else "d/M/yyyy" or "M/d/yyyy". */
    private static Date parseDate(String text) {
        // Parsing is non-lenient, so impossible dates fail. When both numbers of a slash date are
        // 12 or less, d/M/yyyy wins; M/d/yyyy applies only when the second number is above 12.
        // Empty text gives null.
        for (String pattern : new String[]{"yyyy-MM-dd", "d/M/yyyy", "M/d/yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** Age from the birth date, else the age given at registration (0 when unknown). */
    private static int age(User u) {
        Date born = parseDate(u.birthdate);
        if (born == null) {
            // The cast drops any fraction of the registration age, so "25.9" gives 25.
            return (int) toDouble(u.age);
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(born);
        Calendar today = Calendar.getInstance();
        // Whole years: the year difference is cut by one while this year's birthday is still
        // ahead, e.g. on the 14th for someone born on the 15th of this month. A future birth date
        // gives 0.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || (month == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The int overload used for age() goes through the string form, so the same unset and bound
     * rules apply.
     */
    private static boolean inRange(int value, Map<String, String> p, String fromKey, String toKey) {
        return inRange(String.valueOf(value), p, fromKey, toKey);
    }
}
