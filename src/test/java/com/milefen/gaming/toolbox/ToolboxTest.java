/*
 * Tests Toolbox login, profile, wx login, cloud save, invite tracking, the share image and the
 * turntable login against the test server that TestHost.start brings up. Each asynchronous call
 * stores its reply or failure in an AtomicReference, and the test polls that reference with
 * TestHost.await for up to ten seconds. Most tests call login() first, so LocalConfigManager holds
 * a uid and config before any other call. Server settings are changed through TestHost.control and
 * restored in finally blocks. Results are checked both in the stored state and in the requests the
 * server recorded, read through Player.requests.
 */
package com.milefen.gaming.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.GameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.analytics.LocalConfigManager;
import app.analytics.TrackerIdProvider;
import installtrace.InstallTrace;
import testsupport.Player;
import testsupport.TestHost;

/**
 * SDK login, profile, WeChat login, cloud save, invitations, share image and turntable against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
    /** The first of the settings' players, there before any device: the inviter. */
    private static final int INVITER = 1001;

    private Context context;
    private Toolbox toolbox;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the context and toolbox are fetched and used.
        TestHost.start();
        context = GameSDK.getMainContext();
        toolbox = Toolbox.getInstance(context);
    }

    /** Logs in and returns what the listener got: [isLoggedIn, balance, config] or the failure. */
    private Object[] login() {
        // The listener answers on another thread, so the result goes through an AtomicReference.
        AtomicReference<Object[]> result = new AtomicReference<>();
        toolbox.login(new Toolbox.LoginListener() {
            @Override
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig config) {
                // A success fills three slots and a failure fills one holding the exception, so
                // tests read the array by position.
                result.set(new Object[]{isLoggedIn, balance, config});
            }

            @Override
            public void onFailure(GalnovioException e) {
                result.set(new Object[]{e});
            }
        });
        // Fails the test if no answer arrives within ten seconds.
        assertTrue(TestHost.await(() -> result.get() != null, 10000));
        return result.get();
    }

    /** Sets one key of the server's "login" settings block; null removes it. */
    private static void loginSetting(String key, Integer value) throws Exception {
        // The reply to an empty update carries the current settings; only the login block is
        // edited and posted back, so the other settings keep their values.
        JsonObject settings = JsonParser.parseString(TestHost.control("/_standin/settings", "{}")).getAsJsonObject();
        JsonObject login = settings.getAsJsonObject("login");
        // Removing first makes a new value replace the old one and a null value drop the key.
        login.remove(key);
        if (value != null) login.addProperty(key, value);
        TestHost.control("/_standin/settings", "{\"login\": " + login + "}");
    }

    /** Runs a cloud-save read on the toolbox's executor: its answer also marks earlier tasks done. */
    private Map gameData() {
        AtomicReference<Object> result = new AtomicReference<>();
        toolbox.getGameData(new Toolbox.GetGameDataListener() {
            @Override
            public void onObtainGameData(Map data) {
                result.set(data);
            }

            @Override
            public void onObtainGameDataFailure(GalnovioException e) {
                result.set(e);
            }
        });
        assertTrue(TestHost.await(() -> result.get() != null, 10000));
        // If the read failed, this cast throws ClassCastException on the exception, which fails
        // the test.
        return (Map) result.get();
    }

    @Test
    public void loginStoresUidBalanceAndConfigAndLaterCallsCarryTheUid() throws Exception {
        // What the server answers this device, asked directly.
        String device = TrackerIdProvider.getInstance().getTrackerId(context);
        // A direct login gives the uid, balance and nickname that the SDK login is expected to
        // store.
        JsonObject reply = JsonParser.parseString(TestHost.control("/v1/login", "{\"yldid\": \"" + device + "\"}"))
                .getAsJsonObject().getAsJsonObject("data");

        Object[] result = login();

        assertEquals(true, result[0]);
        assertEquals(reply.get("uid").getAsInt(), (int) LocalConfigManager.getInstance().getReUserId());
        assertEquals(reply.get("balance").getAsInt(), result[1]);
        assertEquals(reply.get("balance").getAsInt(), (int) toolbox.getAccountBalance());
        // hasChanged is true after a successful login and false after a refused or failed one, as
        // the next two tests show.
        assertTrue(LocalConfigManager.getInstance().hasChanged());
        // p1 from the server config must be 85 both in the stored config and in the config passed
        // to the listener.
        assertEquals(85, LocalConfigManager.getInstance().getRedEnvelopeConfig().getP1());
        assertEquals(85, ((RedEnvelopeConfig) result[2]).getP1());
        // Rank items also come from the login reply; the first key is "score".
        assertEquals("score", LocalConfigManager.getInstance().getRankItems().get(0).getKey());
        assertEquals(reply.get("nickname").getAsString(), toolbox.getNickName());

        // The next cloud read must carry the uid that login stored.
        gameData();
        List<JsonObject> reads = Player.requests("/v1/user/get");
        assertEquals(reply.get("uid").getAsString(), reads.get(reads.size() - 1).get("uid").getAsString());
    }

    @Test
    public void disabledLoginReportsNotLoggedInAndClearsTheStoredState() throws Exception {
        // A successful login first leaves stored state for the refused login to clear.
        login();
        // login_code -200 makes the server refuse the login.
        loginSetting("login_code", -200);
        try {
            Object[] result = login();

            assertEquals(false, result[0]);
            // A refused login clears the stored state: hasChanged is false, and both the stored
            // config and the config passed to the listener are empty.
            assertFalse(LocalConfigManager.getInstance().hasChanged());
            assertTrue(LocalConfigManager.getInstance().getRedEnvelopeConfig().getAll().isEmpty());
            assertTrue(((RedEnvelopeConfig) result[2]).getAll().isEmpty());
        } finally {
            loginSetting("login_code", null);
        }
    }

    @Test
    public void loginAnsweredWithAnHttpErrorFailsAndClearsTheStoredState() throws Exception {
        login();
        // login_status 503 makes the login request answer with HTTP 503.
        TestHost.control("/_standin/settings", "{\"login_status\": 503}");
        try {
            Object[] result = login();

            // The HTTP error reaches the listener as a GalnovioException whose message carries
            // (-100).
            assertTrue(((GalnovioException) result[0]).getMessage().contains("(-100)"));
            assertFalse(LocalConfigManager.getInstance().hasChanged());
            assertTrue(LocalConfigManager.getInstance().getRedEnvelopeConfig().getAll().isEmpty());
        } finally {
            // A status of 0 restores normal login replies.
            TestHost.control("/_standin/settings", "{\"login_status\": 0}");
        }
    }

    @Test
    public void wechatLoginSetsTheProfileThatLaterLoginsCarry() throws Exception {
        login();
        // nanoTime makes the code unique, so a profile left by another run cannot match.
        String code = "c" + System.nanoTime();
        AtomicReference<Object[]> result = new AtomicReference<>();
        toolbox.wxLogin(code, new Toolbox.WXLoginListener() {
            @Override
            public void onWxLoginSuccess(String nickName, int sex, String headImage) {
                result.set(new Object[]{nickName, sex, headImage});
            }

            @Override
            public void onWxLoginFailure(GalnovioException e) {
                result.set(new Object[]{e});
            }
        });
        assertTrue(TestHost.await(() -> result.get() != null, 10000));
        // The server names the wx profile "wx_" plus the code and gives it sex 1.
        assertEquals("wx_" + code, result.get()[0]);
        assertEquals("wx_" + code, toolbox.getNickName());
        assertEquals(1, toolbox.getSex());

        // A later normal login must keep the wx profile, including the head URL built from the
        // code.
        login();

        assertTrue(toolbox.isWxLogined());
        assertEquals("wx_" + code, toolbox.getNickName());
        assertEquals("https://wx.example/head/" + code + ".png", toolbox.getHeadUrl());
    }

    @Test
    public void cloudSaveRoundTrip() throws Exception {
        login();
        Map<String, Object> saved = new HashMap<>();
        saved.put("level", 7);
        // A unique value shows that the read returns this save and not an older one.
        saved.put("hero", "knight" + System.nanoTime());
        AtomicReference<Object> stored = new AtomicReference<>();
        toolbox.storageGameData(saved, new Toolbox.StorageGameDataListener() {
            @Override
            public void onStorageGameDataSuccess() {
                stored.set(true);
            }

            @Override
            public void onSorageGameDataFailure(GalnovioException e) {
                stored.set(e);
            }
        });
        assertTrue(TestHost.await(() -> stored.get() != null, 10000));
        assertEquals(true, stored.get());

        Map data = gameData();

        // The stored integer comes back as the double 7.0, because the read turns JSON numbers
        // into Double.
        assertEquals(7.0, data.get("level"));
        assertEquals(saved.get("hero"), data.get("hero"));
    }

    @Test
    public void installedThroughAnInviteTheInviterIsRecordedAndItsInfoServed() throws Exception {
        login();
        // Clears any inviter left by earlier tests, so the wait below sees only this invite.
        LocalConfigManager.getInstance().setParentUserId(0);
        LocalConfigManager.getInstance().setParentUserInfo("");
        // Share tracing is configured before the install params are set and tryInvited reads them.
        GameSDK.configShareTrace((android.app.Application) context);
        InstallTrace.setInstallParams("userId=" + INVITER);

        toolbox.tryInvited();

        // tryInvited finishes in the background; the wait holds until both the inviter id and its
        // cached info are stored.
        assertTrue(TestHost.await(() -> LocalConfigManager.getInstance().getParentUserId() == INVITER
                && !LocalConfigManager.getInstance().getParentUserInfo().isEmpty(), 10000));
        AtomicReference<UserInfo> cached = new AtomicReference<>();
        // The cached info is read with no await, so the listener must be called before
        // getInvitorUserInfo returns.
        toolbox.getInvitorUserInfo(new LookatParent(cached));
        assertEquals("Lily", cached.get().getNickName());
        // Without the cached copy the server is asked.
        LocalConfigManager.getInstance().setParentUserInfo("");
        AtomicReference<UserInfo> asked = new AtomicReference<>();
        // With the cache emptied, the answer comes asynchronously from the server.
        toolbox.getInvitorUserInfo(new LookatParent(asked));
        assertTrue(TestHost.await(() -> asked.get() != null, 10000));
        // The server's copy carries the inviter's id and sex 2.
        assertEquals(INVITER, (long) asked.get().getUserId());
        assertEquals(2, asked.get().getSex());
    }

    @Test
    public void installParamsWithAnotherParameterOrNoNumberCrashNothing() throws Exception {
        login();
        LocalConfigManager.getInstance().setParentUserInfo("");
        GameSDK.configShareTrace((android.app.Application) context);
        // One value has no number and the other has an extra parameter; neither may throw.
        for (String params : new String[]{"userId=x", "userId=" + INVITER + "&from=share"}) {
            // The inviter id is reset on each pass, so each set of params is tried from scratch.
            LocalConfigManager.getInstance().setParentUserId(0);
            InstallTrace.setInstallParams(params);
            toolbox.tryInvited();
            // Runs any callbacks posted to the main looper, so a crash in them surfaces inside the
            // test.
            shadowOf(Looper.getMainLooper()).idle();
        }
        gameData();

        List<JsonObject> invites = Player.requests("/v1/user/invite");
        // The last invite request carries pid 1001, so userId was still read when followed by
        // &from=share.
        assertEquals(String.valueOf(INVITER), invites.get(invites.size() - 1).get("pid").getAsString());
    }

    @Test
    public void aFailedInviteCodeRecordsNoInviter() throws Exception {
        login();
        LocalConfigManager.getInstance().setParentUserId(0);
        LocalConfigManager.getInstance().setParentUserInfo("");

        // Invite code 1 is sent, but the server's answer records no inviter.
        toolbox.invited(1);
        gameData();

        List<JsonObject> invites = Player.requests("/v1/user/invite");
        assertEquals("1", invites.get(invites.size() - 1).get("pid").getAsString());
        // The inviter id stays 0 and the inviter info stays empty after the refused invite.
        assertEquals(0, LocalConfigManager.getInstance().getParentUserId());
        assertEquals("", LocalConfigManager.getInstance().getParentUserInfo());
    }

    @Test
    public void shareImageIsSavedThenDecoded() throws Exception {
        login();
        // The file that preLoadShareImg saves to; it is deleted first so the first load fetches
        // from the server.
        File saved = new File(context.getFilesDir(), "share/to_share.png");
        saved.delete();
        AtomicReference<Bitmap> fetched = new AtomicReference<>();
        toolbox.preLoadShareImg(new ShareImg(fetched));
        assertTrue(TestHost.await(() -> fetched.get() != null, 10000));

        Bitmap decoded = BitmapFactory.decodeFile(saved.getPath());
        // The saved file decodes to the same pixels as the bitmap handed to the listener.
        assertTrue(decoded.sameAs(fetched.get()));
        // Once saved, the image is served from the file.
        AtomicReference<Bitmap> again = new AtomicReference<>();
        toolbox.preLoadShareImg(new ShareImg(again));
        assertTrue(TestHost.await(() -> again.get() != null, 10000));
        // The second load, served from the file, must match the decoded image.
        assertTrue(again.get().sameAs(decoded));
    }

    @Test
    public void turntableIsEnabledWithItsUrls() throws Exception {
        login();
        // The uid is needed to build the expected turntable URLs.
        int uid = LocalConfigManager.getInstance().getReUserId();
        AtomicReference<Object[]> result = new AtomicReference<>();
        TurntableTools.getInstance(context).login(new TurntableTools.LoginListener() {
            @Override
            public void onSuccess(boolean enabled, String rewardUrl, String musterUrl, RedEnvelopeConfig config) {
                result.set(new Object[]{enabled, rewardUrl, musterUrl, config});
            }

            @Override
            public void onFailure(Exception e) {
                result.set(new Object[]{e});
            }
        });
        assertTrue(TestHost.await(() -> result.get() != null, 10000));

        assertEquals(true, result.get()[0]);
        assertTrue(TurntableTools.getInstance(context).isEnabled());
        // Both URLs carry the stored uid as a query parameter.
        assertEquals("https://turntable.example/reward?uid=" + uid, result.get()[1]);
        assertEquals("https://turntable.example/muster?uid=" + uid, result.get()[2]);
        // The config passed to the listener carries "spins" 3; the 0 would apply only if the key
        // were absent.
        assertEquals(3, ((RedEnvelopeConfig) result.get()[3]).getInt("spins", 0));
    }

    /**
     * Records only a success; after a failure the reference stays null, so the test fails on the
     * await or on the null read.
     */
    private static class LookatParent implements Toolbox.LookatParentListener {
        private final AtomicReference<UserInfo> result;

        LookatParent(AtomicReference<UserInfo> result) {
            this.result = result;
        }

        @Override
        public void onLookatUserInfoSuccess(UserInfo data) {
            result.set(data);
        }

        @Override
        public void onLookatFailure(GalnovioException e) {
        }
    }

    /**
     * Records only a success; after a failure the reference stays null, so the await times out and
     * the test fails.
     */
    private static class ShareImg implements Toolbox.LoadShareImgListener {
        private final AtomicReference<Bitmap> result;

        ShareImg(AtomicReference<Bitmap> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            result.set(bitmap);
        }

        @Override
        public void onFailure(GalnovioException e) {
        }
    }
}
