package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's red envelopes and coins endpoints. Each user has a wallet: envelopes
 * (from claims and from task rewards), a coin ledger, withdrawal records. The balance is the
 * user's own (ToolboxRoutes.User). Settings block "coins": amount (of a claimed envelope),
 * multiple (when the claim asks for none), daily (claims a day), exchangeRate (coins per 100
 * withdrawal units) and withdrawals (the amounts offered). The control route
 * /_standin/coins/expire {"uid", "placekey"} drops a user's unopened envelopes there, as an
 * envelope gone on the server.
 */
class CoinRoutes {

    static class Envelope {
        long id;
        String placekey;
        int amount;
        int multiple;
        boolean opened;
        boolean doubled;
    }

    /** A ledger entry, in the fields the SDK's CoinRecord reads. */
    static class Entry {
        int id;
        int userId;
        int amount;
        String description;
        String createTimeStr;
        transient String day;
    }

    /** A withdrawal, in the fields the SDK's RedEnvelopeWithdrawalRecord reads. */
    static class Withdrawal {
        String orderId;
        int amount;
        String createTimeStr;
        int status;
        String description;
    }

    static class Wallet {
        final List<Envelope> envelopes = new ArrayList<>();
        final List<Entry> ledger = new ArrayList<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
        /** Ranking rewards: offered at login (ucid to amount), and those received. */
        final Map<Long, Integer> offered = new HashMap<>();
        final Set<Long> received = new HashSet<>();
        final Map<String, Integer> claimsByDay = new HashMap<>();
        int claims;
    }

    static Wallet wallet(StandInServer server, int uid) {
        Map<Integer, Wallet> wallets = server.state("wallets", HashMap::new);
        synchronized (wallets) {
            return wallets.computeIfAbsent(uid, k -> new Wallet());
        }
    }

    static String today() {
        return day(0);
    }

    /** The local date that many days from today. */
    static String day(int plus) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    private static int setting(StandInServer server, String name, int def) {
        JsonObject coins = server.settings().getAsJsonObject("coins");
        return coins != null && coins.has(name) ? coins.get(name).getAsInt() : def;
    }

    /** Credits the balance and writes the ledger; the caller holds the user's lock. */
    static void credit(StandInServer server, ToolboxRoutes.User user, int amount, String description) {
        Wallet wallet = wallet(server, user.uid);
        user.balance += amount;
        Entry entry = new Entry();
        entry.id = wallet.ledger.size() + 1;
        entry.userId = user.uid;
        entry.amount = amount;
        entry.description = description;
        entry.createTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        entry.day = today();
        wallet.ledger.add(entry);
    }

    static Envelope envelope(StandInServer server, ToolboxRoutes.User user, String placekey, int amount, int multiple) {
        Envelope e = new Envelope();
        e.id = server.state("envelope_ids", () -> new AtomicLong(5000)).incrementAndGet();
        e.placekey = placekey;
        e.amount = amount;
        e.multiple = multiple;
        wallet(server, user.uid).envelopes.add(e);
        return e;
    }

    /** A task reward: credited at once, and an opened envelope that /multiple can double. */
    static Envelope reward(StandInServer server, ToolboxRoutes.User user, int amount, int multiple, String description) {
        Envelope e = envelope(server, user, "task", amount, multiple);
        e.opened = true;
        credit(server, user, amount, description);
        return e;
    }

    private static JsonObject data(ToolboxRoutes.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("balance", user.balance);
        return data;
    }

    private static StandInServer.Reply json(Object body) {
        return StandInServer.Reply.json(body);
    }

    /** Registers a route that needs a known user and runs under that user's lock. */
    private static void userRoute(StandInServer server, String path, UserRoute route) {
        server.route(path, request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            if (user == null) {
                return json(ToolboxRoutes.fail(-1, "login required"));
            }
            synchronized (user) {
                return json(route.handle(request, user, wallet(server, user.uid)));
            }
        });
    }

    interface UserRoute {
        JsonObject handle(StandInServer.Request request, ToolboxRoutes.User user, Wallet wallet) throws Exception;
    }

    private static int intParam(StandInServer.Request request, String name, int def) {
        String value = request.param(name);
        return value == null ? def : (int) Double.parseDouble(value);
    }

    static void register(StandInServer server) {
        for (String segment : new String[]{"/re", "/coin"}) {
            // A claim creates an envelope while the day's claims last.
            userRoute(server, segment + "/claim", (request, user, wallet) -> {
                String today = today();
                int daily = setting(server, "daily", 20);
                int claimed = wallet.claimsByDay.getOrDefault(today, 0);
                JsonObject data = data(user);
                data.addProperty("retotal", wallet.claims);
                if (claimed >= daily) {
                    data.addProperty("hasRe", false);
                    data.addProperty("toremain", 0);
                    return ToolboxRoutes.ok(data);
                }
                int multiple = intParam(request, "multiple", 0);
                Envelope e = envelope(server, user, request.param("placekey"), setting(server, "amount", 30),
                        multiple > 0 ? multiple : setting(server, "multiple", 2));
                wallet.claims++;
                wallet.claimsByDay.put(today, claimed + 1);
                data.addProperty("hasRe", true);
                data.addProperty("amount", e.amount);
                data.addProperty("multiple", e.multiple);
                data.addProperty("reid", e.id);
                data.addProperty("retotal", wallet.claims);
                data.addProperty("toremain", daily - claimed - 1);
                return ToolboxRoutes.ok(data);
            });
            // Opens the placement's newest unopened envelope; none left answers -5.
            userRoute(server, segment + "/open", (request, user, wallet) -> {
                String placekey = request.param("placekey");
                Envelope e = null;
                for (Envelope candidate : wallet.envelopes) {
                    if (!candidate.opened && String.valueOf(candidate.placekey).equals(placekey)) {
                        e = candidate;
                    }
                }
                if (e == null) {
                    return ToolboxRoutes.fail(-5, "red envelope gone");
                }
                e.opened = true;
                credit(server, user, e.amount, "red envelope " + placekey);
                JsonObject data = data(user);
                data.addProperty("amount", e.amount);
                return ToolboxRoutes.ok(data);
            });
            // Doubling credits an envelope once more (multiple - 1 times its amount, or all of it
            // when it was not opened yet).
            userRoute(server, segment + "/multiple", (request, user, wallet) -> {
                long id = (long) Double.parseDouble(String.valueOf(request.param("reid")));
                Envelope e = wallet.envelopes.stream().filter(c -> c.id == id).findFirst().orElse(null);
                if (e == null) {
                    return ToolboxRoutes.fail(-5, "red envelope gone");
                }
                if (e.doubled || e.multiple <= 1) {
                    return ToolboxRoutes.fail(-6, "red envelope cannot be doubled");
                }
                int amount = e.amount * (e.opened ? e.multiple - 1 : e.multiple);
                e.opened = true;
                e.doubled = true;
                credit(server, user, amount, "doubled " + e.placekey);
                JsonObject data = data(user);
                data.addProperty("amount", amount);
                return ToolboxRoutes.ok(data);
            });
            // Pays out "amount" to the account ("key") in the name given; debits its coins.
            userRoute(server, segment + "/withdrawal", (request, user, wallet) -> {
                int amount = intParam(request, "amount", 0);
                String account = request.param("key");
                int coins = amount * setting(server, "exchangeRate", 100) / 100;
                if (amount <= 0 || account == null || account.isEmpty()) {
                    return ToolboxRoutes.fail(-3, "amount and account required");
                }
                if (coins > user.balance) {
                    return ToolboxRoutes.fail(-4, "balance too low");
                }
                credit(server, user, -coins, "withdrawal");
                Withdrawal w = new Withdrawal();
                w.orderId = "W" + server.state("withdrawal_ids", () -> new AtomicLong(7000)).incrementAndGet();
                w.amount = amount;
                w.createTimeStr = wallet.ledger.get(wallet.ledger.size() - 1).createTimeStr;
                w.description = "to " + account + " (" + request.param("name") + ")";
                wallet.withdrawals.add(0, w);
                JsonObject data = data(user);
                data.addProperty("orderId", w.orderId);
                return ToolboxRoutes.ok(data);
            });
        }
        userRoute(server, "/coin/withdrawal/info", (request, user, wallet) -> {
            int rate = setting(server, "exchangeRate", 100);
            JsonArray amounts = new JsonArray();
            JsonObject coins = server.settings().getAsJsonObject("coins");
            for (JsonElement a : coins == null || !coins.has("withdrawals") ? new JsonArray() : coins.getAsJsonArray("withdrawals")) {
                JsonObject item = new JsonObject();
                item.addProperty("amount", a.getAsInt());
                item.addProperty("coin", a.getAsInt() * rate / 100);
                item.addProperty("status", a.getAsInt() * rate / 100 <= user.balance ? 1 : 0);
                amounts.add(item);
            }
            JsonObject data = data(user);
            data.addProperty("exchangeRate", rate);
            data.add("amountList", amounts);
            return ToolboxRoutes.ok(data);
        });
        userRoute(server, "/coin/withdrawal/record", (request, user, wallet) ->
                ToolboxRoutes.ok(page(request, wallet.withdrawals)));
        // "day" > 0 keeps the entries of the last that many days; newest first.
        userRoute(server, "/coin/record", (request, user, wallet) -> {
            int days = intParam(request, "day", 0);
            List<Entry> entries = new ArrayList<>();
            for (Entry e : wallet.ledger) {
                if (days <= 0 || e.day.compareTo(day(1 - days)) >= 0) {
                    entries.add(0, e);
                }
            }
            return ToolboxRoutes.ok(page(request, entries));
        });
        // The ranking reward that login offered the user ("unclaimed", TaskRoutes.login), once;
        // anything else answers success without data.
        userRoute(server, "/coin/received", (request, user, wallet) -> {
            long ucid = request.param("ucid").equals("null") ? 0 : Long.parseLong(request.param("ucid"));
            Integer amount = wallet.offered.get(ucid);
            if (amount == null || !wallet.received.add(ucid)) {
                return ToolboxRoutes.ok(null);
            }
            credit(server, user, amount, "ranking reward");
            JsonObject data = data(user);
            data.addProperty("amount", amount);
            return ToolboxRoutes.ok(data);
        });
        server.route("/_standin/coins/expire", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            synchronized (user) {
                wallet(server, user.uid).envelopes.removeIf(e -> !e.opened && e.placekey.equals(request.param("placekey")));
            }
            return json("{}");
        });
    }

    /** One page ("pageNum" from 1, "limit" 10 by default) of a list. */
    private static <T> List<T> page(StandInServer.Request request, List<T> all) {
        int limit = intParam(request, "limit", 10);
        int from = (intParam(request, "pageNum", 1) - 1) * limit;
        return new ArrayList<>(all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + limit, all.size())));
    }
}
