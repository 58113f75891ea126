/*
 * Drives RankingTools (a singleton for the application) and RankingApiClient after a fresh login
 * in setUp. Each submit call turns the listener's callbacks into a string: either the rank or
 * "failure" plus an error code. Tests derive their scores from the current maximum score, because
 * server state persists across tests and a history ranking only accepts a better score.
 */
package com.milefen.gaming.toolbox.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.analytics.LocalConfigManager;
import testsupport.Player;
import testsupport.TestHost;

/**
 * Ranking through RankingTools and RankingApiClient against the stand-in server; the ranking
 * "score" of the login conf is a history ranking (type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingToolsTest {
    private RankingTools ranking;

    @Before
    public void setUp() throws Exception {
        assertEquals("loggedIn=true", Player.login());
        ranking = RankingTools.getInstance(RuntimeEnvironment.getApplication());
    }

    /** "rank" from onUpdateTheList, or the failure's error code. */
    private String submit(int score, String key) {
        // Listener threads write the one-element array; the result of await is ignored, so null
        // comes back if nothing arrives within 10 seconds.
        String[] result = new String[1];
        ranking.submitScore(score, key, new RankingTools.MarkScoreListener() {
            @Override
            public void onUpdateTheList(int myRank, String keyName) {
                result[0] = String.valueOf(myRank);
            }

            @Override
            public void onFailure(GalnovioException error) {
                result[0] = "failure " + error.getErrorCode();
            }

            @Override
            public void onSuccess() {
            }
        });
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void submittedScoreGivesTheRankThatRankingAndListShow() throws Exception {
        // Going 100 above the current best guarantees a new best, so the score is uploaded.
        int score = ranking.getMaxScoreWithKey("score") + 100;
        String[] result = new String[2];

        String rank = submit(score, "score");
        ranking.getRankingAndScoreWithKey("score", new RankingTools.GetRankingListener() {
            @Override
            public void onSuccess(int myRanking, int maxScore) {
                result[0] = myRanking + " " + maxScore;
            }

            @Override
            public void onFailure(GalnovioException error) {
                result[0] = error.getMessage();
            }
        });
        ranking.getRankingList("score", new RankingTools.RankListListener() {
            @Override
            public void onSuccess(int myRanking, List<RankingUserInfo> list) {
                // Ranks are 1-based, so rank 3 is the entry at index 2.
                RankingUserInfo me = list.get(myRanking - 1);
                result[1] = myRanking + " " + me.getNickname() + " " + me.getScore();
            }

            @Override
            public void onFailure(GalnovioException error) {
                result[1] = error.getMessage();
            }
        });
        // Only the list result is awaited; result[0] is checked without a wait, so the ranking
        // query must have answered by then.
        TestHost.await(() -> result[1] != null, 10000);

        assertEquals(rank + " " + score, result[0]);
        assertEquals(rank + " 我 " + score, result[1]);
        assertEquals(score, ranking.getMaxScoreWithKey("score"));
        assertEquals(Integer.parseInt(rank), ranking.getRankingWithKey("score"));
        assertEquals(500, ranking.getRewardInfoList("score").get(0).getCoin());
    }

    @Test
    public void historyScoreThatIsNotBetterIsNotUploaded() throws Exception {
        // The first submit raises the best score by 1, so the second submit, at exactly the new
        // best, is not an improvement.
        String rank = submit(ranking.getMaxScoreWithKey("score") + 1, "score");
        int uploads = Player.requests("/v2/rank/score").size();

        // The equal score is not uploaded, yet it still answers with the rank already held.
        assertEquals(rank, submit(ranking.getMaxScoreWithKey("score"), "score"));
        assertEquals(uploads, Player.requests("/v2/rank/score").size());
    }

    @Test
    public void clientMadeBeforeLoginUploadsUnderTheUserLoggedInSince() throws Exception {
        int uid = LocalConfigManager.getInstance().getReUserId();
        // The client is built while the user id reads 0; the login that follows sets the id back,
        // and the upload must carry that id, not the one seen at construction.
        LocalConfigManager.getInstance().setReUserId(0);
        RankingApiClient client = new RankingApiClient(RuntimeEnvironment.getApplication());
        assertEquals("loggedIn=true", Player.login());

        client.uploadScore(1, "score", 1);

        JsonObject last = null;
        // TestHost.received returns a JSON array of the requests it recorded; the loop keeps the
        // last one made to /v2/rank/score.
        for (JsonElement e : JsonParser.parseString(TestHost.received()).getAsJsonArray()) {
            if (e.getAsJsonObject().get("path").getAsString().equals("/v2/rank/score")) last = e.getAsJsonObject();
        }
        assertEquals(String.valueOf(uid), last.getAsJsonObject("query").get("userId").getAsString());
    }

    @Test
    public void unknownKeyAnswersInvalidTaskKey() {
        assertEquals("failure " + ErrorMessages.invalidTaskKey, submit(10, "no_such_rank"));
    }

    @Test
    public void rankingRewardOfTheRanksTierFromLoginIsReceivedOnce() throws Exception {
        // After the score is submitted, a fresh login brings the reward state for the new rank.
        int rank = Integer.parseInt(submit(ranking.getMaxScoreWithKey("score") + 1000, "score"));
        assertEquals("loggedIn=true", Player.login());
        // Picks the first tier whose range contains the rank; for example, rank 3 in a tier
        // covering 1 to 5 gives that tier's coin.
        int coin = ranking.getRewardInfoList("score").stream()
                .filter(tier -> tier.getMinRanking() <= rank && rank <= tier.getMaxRanking()).findFirst().get().getCoin();
        assertTrue(ranking.canReceiveReward());
        assertEquals(coin, ranking.getRewardAmount());
        String[] result = new String[1];

        ranking.receiveReward(new RedEnvelopeTools.ReceiveRewardListener() {
            @Override
            public void onSuccess(int amount, int balance) {
                result[0] = String.valueOf(amount);
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = e.getMessage();
            }
        });
        TestHost.await(() -> result[0] != null, 10000);

        assertEquals(String.valueOf(coin), result[0]);
        assertFalse(ranking.canReceiveReward());
        // A second login reloads the state from the server and must still refuse the reward, so
        // the claim is stored on the server.
        assertEquals("loggedIn=true", Player.login());
        assertFalse(ranking.canReceiveReward());
    }
}
