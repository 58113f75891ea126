package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's ranking, achievements, missions and sign-in endpoints. Rankings, rewards
 * and limits follow the login conf of the settings ("rank", "achieve", "task", "sign"); rank lists
 * also show the settings' "ranking.others" rows. Rewards credit the balance and leave an envelope
 * that /multiple can double (CoinRoutes.reward).
 */
class TaskRoutes {

    /** Per user: achievements claimed, missions done by day and key, sign-in streak. */
    static class Tasks {
        final Set<Integer> achieved = new HashSet<>();
        final Map<String, Integer> missions = new HashMap<>();
        String signDay;
        int streak;
    }

    static Tasks tasks(StandInServer server, int uid) {
        Map<Integer, Tasks> all = server.state("tasks", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new Tasks());
        }
    }

    private static JsonObject conf(StandInServer server) {
        return server.settings().getAsJsonObject("login").getAsJsonObject("conf");
    }

    /** Best scores: rank key, then "uid@day". */
    private static Map<String, Integer> scores(StandInServer server, String rankKey) {
        Map<String, Map<String, Integer>> all = server.state("scores", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(rankKey, k -> new HashMap<>());
        }
    }

    private static JsonObject rank(StandInServer server, String rankKey) {
        for (JsonElement r : conf(server).getAsJsonArray("rank")) {
            if (r.getAsJsonObject().get("key").getAsString().equals(rankKey)) return r.getAsJsonObject();
        }
        return null;
    }

    /**
     * The rows of a ranking, best first: a history ranking (type 1) takes each user's best of all
     * days, any other type the day asked for.
     */
    private static List<JsonObject> rows(StandInServer server, JsonObject rank, String day) {
        boolean history = rank.get("type").getAsInt() == 1;
        Map<Integer, Integer> best = new HashMap<>();
        Map<String, Integer> scores = scores(server, rank.get("key").getAsString());
        synchronized (scores) {
            scores.forEach((k, v) -> {
                if (history || k.endsWith("@" + day)) {
                    best.merge(Integer.parseInt(k.substring(0, k.indexOf('@'))), v, Math::max);
                }
            });
        }
        List<JsonObject> rows = new ArrayList<>();
        best.forEach((uid, score) -> {
            JsonObject row = new JsonObject();
            row.addProperty("userId", uid);
            ToolboxRoutes.User user = ToolboxRoutes.users(server).get(uid);
            row.addProperty("nickname", user == null ? "player" + uid : user.nickname);
            row.addProperty("score", score);
            rows.add(row);
        });
        JsonObject ranking = server.settings().getAsJsonObject("ranking");
        if (ranking != null && ranking.has("others")) {
            int id = 1;
            for (JsonElement other : ranking.getAsJsonArray("others")) {
                JsonObject row = other.getAsJsonObject().deepCopy();
                row.addProperty("userId", id++);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("ranking", i + 1);
        }
        return rows;
    }

    /** The user's ranking and score in a ranking; 0 and 0 without a score. */
    private static JsonObject mine(StandInServer server, JsonObject rank, String day, int uid) {
        JsonObject data = new JsonObject();
        data.addProperty("ranking", 0);
        data.addProperty("score", 0);
        for (JsonObject row : rows(server, rank, day)) {
            if (row.get("userId").getAsInt() == uid) {
                data.add("ranking", row.get("ranking"));
                data.add("score", row.get("score"));
            }
        }
        return data;
    }

    private static StandInServer.Reply json(Object body) {
        return StandInServer.Reply.json(body);
    }

    private static StandInServer.Reply reward(StandInServer server, ToolboxRoutes.User user, int amount,
                                              int multiple, String description, String idField) {
        CoinRoutes.Envelope e = CoinRoutes.reward(server, user, amount, multiple, description);
        JsonObject data = new JsonObject();
        data.addProperty("amount", amount);
        data.addProperty("balance", user.balance);
        if (idField.equals("recordId")) {
            data.addProperty(idField, String.valueOf(e.id));
        } else {
            data.addProperty(idField, e.id);
        }
        return json(ToolboxRoutes.ok(data));
    }

    private static StandInServer.Reply refused(String cause) {
        JsonObject data = new JsonObject();
        data.addProperty("cause", cause);
        return json(ToolboxRoutes.ok(data));
    }

    /**
     * What a login tells of the user's tasks: in "conf.sign" the sign-in streak ("count", 0 once
     * a day was missed) and whether the user may still sign in today ("isSign"); as "unclaimed"
     * the coin of the tier that holds the user's place in a ranking (yesterday's place for a
     * daily one), until the user received it (/coin/received) or the day ends.
     */
    static void login(StandInServer server, ToolboxRoutes.User user, JsonObject data) throws Exception {
        JsonObject sign = data.getAsJsonObject("conf").getAsJsonObject("sign");
        String yesterday = CoinRoutes.day(-1);
        synchronized (user) {
            Tasks tasks = tasks(server, user.uid);
            boolean signedToday = CoinRoutes.today().equals(tasks.signDay);
            sign.addProperty("count", signedToday || yesterday.equals(tasks.signDay) ? tasks.streak : 0);
            sign.addProperty("isSign", !signedToday);
            CoinRoutes.Wallet wallet = CoinRoutes.wallet(server, user.uid);
            for (JsonElement r : conf(server).getAsJsonArray("rank")) {
                JsonObject rank = r.getAsJsonObject();
                int place = mine(server, rank, yesterday, user.uid).get("ranking").getAsInt();
                long ucid = Long.parseLong(yesterday.replace("-", "") + rank.get("id").getAsInt());
                if (wallet.received.contains(ucid)) {
                    continue;
                }
                for (JsonElement t : rank.getAsJsonArray("config")) {
                    JsonObject tier = t.getAsJsonObject();
                    if (place < tier.get("min").getAsInt() || place > tier.get("max").getAsInt()) {
                        continue;
                    }
                    wallet.offered.put(ucid, tier.get("coin").getAsInt());
                    JsonObject unclaimed = new JsonObject();
                    unclaimed.addProperty("amount", tier.get("coin").getAsInt());
                    unclaimed.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").parse(CoinRoutes.day(1)).getTime()
                            - System.currentTimeMillis());
                    unclaimed.addProperty("desc", tier.get("desc").getAsString() + " in " + rank.get("name").getAsString());
                    unclaimed.addProperty("ucid", ucid);
                    data.add("unclaimed", unclaimed);
                    return;
                }
            }
        }
    }

    static void register(StandInServer server) {
        server.route("/v2/rank/score", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            JsonObject rank = rank(server, String.valueOf(request.param("rk")));
            if (user == null || rank == null) {
                return json(ToolboxRoutes.fail(-1, user == null ? "login required" : "no such ranking"));
            }
            String day = CoinRoutes.today();
            Map<String, Integer> scores = scores(server, rank.get("key").getAsString());
            synchronized (scores) {
                scores.merge(user.uid + "@" + day, (int) Double.parseDouble(request.param("score")), Math::max);
            }
            return json(ToolboxRoutes.ok(mine(server, rank, day, user.uid)));
        });
        server.route("/v2/rank/ranking", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            JsonObject rank = rank(server, String.valueOf(request.param("rk")));
            if (user == null || rank == null) {
                return json(ToolboxRoutes.fail(-1, user == null ? "login required" : "no such ranking"));
            }
            String date = request.param("date");
            return json(ToolboxRoutes.ok(mine(server, rank, date == null ? CoinRoutes.today() : date, user.uid)));
        });
        server.route("/v2/rank/list", request -> {
            JsonObject rank = rank(server, String.valueOf(request.param("rk")));
            if (rank == null) {
                return json(ToolboxRoutes.fail(-1, "no such ranking"));
            }
            String date = request.param("date");
            JsonArray list = new JsonArray();
            rows(server, rank, date == null ? CoinRoutes.today() : date).forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return json(ToolboxRoutes.ok(data));
        });
        // Each achievement pays once per user.
        server.route("/v1/task/achieve", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            if (user == null) {
                return json(ToolboxRoutes.fail(-1, "login required"));
            }
            int id = (int) Double.parseDouble(String.valueOf(request.param("ti")));
            for (JsonElement a : conf(server).getAsJsonArray("achieve")) {
                JsonObject achieve = a.getAsJsonObject();
                if (achieve.get("id").getAsInt() == id) {
                    synchronized (user) {
                        if (!tasks(server, user.uid).achieved.add(id)) {
                            return refused("achievement already claimed");
                        }
                        return reward(server, user, achieve.get("amount").getAsInt(), achieve.get("multiple").getAsInt(),
                                "achievement " + achieve.get("key").getAsString(), "reid");
                    }
                }
            }
            return refused("no such achievement");
        });
        // A mission pays up to its "count" times a day.
        server.route("/v1/task/report", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            if (user == null) {
                return json(ToolboxRoutes.fail(-1, "login required"));
            }
            int id = (int) Double.parseDouble(String.valueOf(request.param("ti")));
            JsonObject task = conf(server).getAsJsonObject("task");
            for (Map.Entry<String, JsonElement> c : task.getAsJsonObject("config").entrySet()) {
                if (c.getValue().getAsJsonObject().get("id").getAsInt() != id) continue;
                for (JsonElement m : task.getAsJsonArray("list")) {
                    JsonObject mission = m.getAsJsonObject();
                    if (!mission.get("key").getAsString().equals(c.getKey())) continue;
                    synchronized (user) {
                        Map<String, Integer> done = tasks(server, user.uid).missions;
                        String dayKey = CoinRoutes.today() + "@" + c.getKey();
                        if (done.getOrDefault(dayKey, 0) >= mission.get("count").getAsInt()) {
                            return refused("mission already completed today");
                        }
                        done.merge(dayKey, 1, Integer::sum);
                        return reward(server, user, mission.get("amount").getAsInt(), mission.get("multiple").getAsInt(),
                                "mission " + c.getKey(), "recordId");
                    }
                }
            }
            return refused("no such mission");
        });
        server.route("/v1/task/complete", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            if (user == null) {
                return json(ToolboxRoutes.fail(-1, "login required"));
            }
            String prefix = CoinRoutes.today() + "@";
            JsonArray list = new JsonArray();
            synchronized (user) {
                tasks(server, user.uid).missions.forEach((k, count) -> {
                    if (k.startsWith(prefix)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("taskKey", k.substring(prefix.length()));
                        item.addProperty("count", count);
                        list.add(item);
                    }
                });
            }
            return json(ToolboxRoutes.ok(list));
        });
        // Once a day; consecutive days walk through the sign config's days 1..n and start over.
        server.route("/v1/task/sign", request -> {
            ToolboxRoutes.User user = ToolboxRoutes.user(server, request);
            if (user == null) {
                return json(ToolboxRoutes.fail(-1, "login required"));
            }
            JsonObject sign = conf(server).getAsJsonObject("sign");
            synchronized (user) {
                Tasks tasks = tasks(server, user.uid);
                String today = CoinRoutes.today();
                if (today.equals(tasks.signDay)) {
                    return refused("already signed in today");
                }
                tasks.streak = CoinRoutes.day(-1).equals(tasks.signDay) ? tasks.streak + 1 : 1;
                tasks.signDay = today;
                JsonObject days = sign.getAsJsonObject("config");
                int day = (tasks.streak - 1) % days.size() + 1;
                return reward(server, user, days.get(String.valueOf(day)).getAsInt(), sign.get("multiple").getAsInt(),
                        "sign-in day " + day, "reid");
            }
        });
    }
}
