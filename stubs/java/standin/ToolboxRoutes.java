package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in server's login, user profile, invitations, cloud save, share image, WeChat login,
 * turntable login endpoints.
 */
class ToolboxRoutes {
    static final int SHARE_WIDTH = 240;
    static final int SHARE_HEIGHT = 120;

    /** One user of the stand-in server. */
    static class User {
        int uid;
        String device;
        int balance;
        String nickname;
        int sex;
        String headUrl = "";
        /** True once the user logged in with WeChat: logins then carry its profile. */
        boolean wx;
        /** The user who invited this one, or null. */
        Integer parent;
        /** The game data saved by /v1/user/save. */
        JsonElement data;
    }

    /**
     * The users by id; a device logs in as the same user each time. The settings' "players" are
     * there before any device (ids from 1001 in their order), so a run or a test has inviters.
     */
    static Map<Integer, User> users(StandInServer server) {
        return server.state("users", () -> {
            Map<Integer, User> users = new HashMap<>();
            if (server.settings().has("players")) {
                for (JsonElement e : server.settings().getAsJsonArray("players")) {
                    JsonObject player = e.getAsJsonObject();
                    User user = new User();
                    user.uid = 1000 + users.size() + 1;
                    user.device = "player:" + user.uid;
                    user.nickname = player.get("nickname").getAsString();
                    user.sex = player.get("sex").getAsInt();
                    user.headUrl = player.get("headimgurl").getAsString();
                    user.wx = true;
                    users.put(user.uid, user);
                }
            }
            return users;
        });
    }

    /** A user's profile as the SDK's UserInfo reads it. */
    static JsonObject profile(User user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", user.uid);
        profile.addProperty("nickname", user.nickname);
        profile.addProperty("sex", user.sex);
        profile.addProperty("headimgurl", user.headUrl);
        return profile;
    }

    static StandInServer.Reply noSuchUser() {
        return StandInServer.Reply.json(fail(-1, "no such user"));
    }

    /** The user a request names by "uid", or null. */
    static User user(StandInServer server, StandInServer.Request request) {
        String uid = request.param("uid");
        return uid == null ? null : users(server).get((int) Double.parseDouble(uid));
    }

    static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("status", "ok");
        reply.addProperty("msg", "");
        reply.add("data", StandInServer.GSON.toJsonTree(data));
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("status", "error");
        reply.addProperty("msg", msg);
        return reply;
    }

    static void register(StandInServer server) {
        // A user per device; the reply carries the login config from the settings, with the
        // user's sign-in state and ranking reward (TaskRoutes.login). The setting
        // "login_code" makes logins answer with that code instead (-200: disabled).
        // The setting "login_status" makes logins fail with that HTTP status.
        server.route("/v1/login", request -> {
            int failWith = server.settings().has("login_status") ? server.settings().get("login_status").getAsInt() : 0;
            if (failWith != 0) {
                return StandInServer.Reply.status(failWith, "unavailable");
            }
            JsonObject login = server.settings().getAsJsonObject("login");
            if (login.has("login_code")) {
                return StandInServer.Reply.json(fail(login.get("login_code").getAsInt(), "login refused"));
            }
            String device = String.valueOf(request.param("yldid"));
            Map<Integer, User> users = users(server);
            User user;
            synchronized (users) {
                user = users.values().stream().filter(u -> u.device.equals(device)).findFirst().orElse(null);
                if (user == null) {
                    user = new User();
                    user.uid = 1000 + users.size() + 1;
                    user.device = device;
                    user.balance = login.get("balance").getAsInt();
                    user.nickname = "player" + user.uid;
                    users.put(user.uid, user);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("uid", user.uid);
            data.addProperty("balance", user.balance);
            data.addProperty("interval", login.get("interval").getAsInt());
            data.addProperty("status", login.get("status").getAsInt());
            data.addProperty("nickname", user.nickname);
            if (user.wx) {
                data.add("wxUserInfo", profile(user));
            }
            data.add("conf", login.get("conf").deepCopy());
            TaskRoutes.login(server, user, data);
            return StandInServer.Reply.json(ok(data));
        });
        // The user names its inviter ("pid"). -17: no such inviter, the user itself, or the user
        // already has one. The reply is the inviter's profile.
        server.route("/v1/user/invite", request -> {
            User user = user(server, request);
            if (user == null) return noSuchUser();
            User inviter = users(server).get((int) Double.parseDouble(String.valueOf(request.param("pid"))));
            synchronized (user) {
                if (inviter == null || inviter == user || user.parent != null) {
                    return StandInServer.Reply.json(fail(-17, "failed invite code"));
                }
                user.parent = inviter.uid;
            }
            return StandInServer.Reply.json(ok(profile(inviter)));
        });
        // The inviter's profile; -18 when the user has none.
        server.route("/v1/user/parent", request -> {
            User user = user(server, request);
            if (user == null) return noSuchUser();
            if (user.parent == null) return StandInServer.Reply.json(fail(-18, "no parent"));
            return StandInServer.Reply.json(ok(profile(users(server).get(user.parent))));
        });
        // Cloud save: the game data the user saved last, as {"data": {...}}.
        server.route("/v1/user/get", request -> {
            User user = user(server, request);
            if (user == null) return noSuchUser();
            JsonObject data = new JsonObject();
            data.add("data", user.data);
            return StandInServer.Reply.json(ok(data));
        });
        server.route("/v1/user/save", request -> {
            User user = user(server, request);
            if (user == null) return noSuchUser();
            user.data = request.json().get("data");
            return StandInServer.Reply.json(ok(new JsonObject()));
        });
        // The user's share image: a PNG drawn here, its colour taken from the user id.
        server.route("/v1/user/share", request -> {
            User user = user(server, request);
            if (user == null) return StandInServer.Reply.status(404, "no such user");
            BufferedImage image = new BufferedImage(SHARE_WIDTH, SHARE_HEIGHT, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(user.uid * 37 % 256, user.uid * 91 % 256, 160).getRGB();
            for (int y = 0; y < SHARE_HEIGHT; y++) {
                for (int x = 0; x < SHARE_WIDTH; x++) {
                    image.setRGB(x, y, y < SHARE_HEIGHT / 4 ? Color.WHITE.getRGB() : rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StandInServer.Reply(200, "image/png", png.toByteArray());
        });
        // WeChat login: the profile WeChat would give for the code becomes the user's; later
        // logins carry it as wxUserInfo.
        server.route("/v1/wxlogin", request -> {
            User user = user(server, request);
            if (user == null) return noSuchUser();
            String code = request.param("code");
            if (code == null || code.isEmpty()) {
                return StandInServer.Reply.json(fail(40029, "invalid code"));
            }
            synchronized (user) {
                user.nickname = "wx_" + code;
                user.sex = 1;
                user.headUrl = "https://wx.example/head/" + code + ".png";
                user.wx = true;
            }
            return StandInServer.Reply.json(ok(profile(user)));
        });
        // The turntable's login: its reward and muster pages for the user ("sd", "ed") and its
        // config ("conf.re"), from the settings' "turntable"; -200 when its switch is 0.
        server.route("/v1/wl/login", request -> {
            JsonObject turntable = server.settings().getAsJsonObject("turntable");
            if (turntable.get("switch").getAsInt() == 0) {
                return StandInServer.Reply.json(fail(-200, "turntable disabled"));
            }
            String uid = request.param("uid");
            String query = uid == null ? "" : "?uid=" + uid;
            JsonObject conf = new JsonObject();
            conf.add("re", turntable.get("re"));
            JsonObject data = new JsonObject();
            data.addProperty("sd", turntable.get("reward_url").getAsString() + query);
            data.addProperty("ed", turntable.get("muster_url").getAsString() + query);
            data.add("conf", conf);
            return StandInServer.Reply.json(ok(data));
        });
    }
}
