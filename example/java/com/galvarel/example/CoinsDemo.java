package com.galvarel.example;

import com.milefen.gaming.toolbox.CoinRecord;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.RedEnvelopeWithdrawalRecord;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.WithdrawalInfo;

import java.util.List;
import java.util.Map;

/**
 * The example game's use of red envelopes and coins (RedEnvelopeTools).
 */
class CoinsDemo {
    private static volatile boolean done;

    private static void step(String what) {
        System.out.println("[game] " + what);
        done = true;
    }

    private static void failed(String call, GalnovioException e) {
        step(call + " failed: " + e.getMessage());
    }

    private static void await() {
        ExampleRun.await(() -> done, 10000);
        done = false;
    }

    static void run(ExampleGameActivity activity) throws Exception {
        Toolbox.getInstance(activity).login(new Toolbox.LoginListener() {
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig config) {
                step("login: loggedIn=" + isLoggedIn + " balance=" + balance + " red envelopes on=" + RedEnvelopeTools.isEnabled());
            }

            public void onFailure(GalnovioException e) {
                failed("login", e);
            }
        });
        await();
        RedEnvelopeTools tools = RedEnvelopeTools.create(activity, "level_pass");
        tools.claimMultipleRedEnvelope(3, false, "level 3 passed", new RedEnvelopeTools.ClaimMultipleRedEnvelopeListener() {
            public void onSuccess(boolean hasRedEnvelope, int amount, int multiple, boolean isSimulate, int remainCount) {
                step("claim: hasRedEnvelope=" + hasRedEnvelope + " amount=" + amount + " multiple=" + multiple
                        + " inner.claim=" + isSimulate + " remaining today=" + remainCount);
            }

            public void onFailure(GalnovioException e) {
                failed("claim", e);
            }
        }, new RedEnvelopeTools.ClaimRedEnvelopeUIListener() {
            public void shouldShowOpenRedEnvelopeUI(boolean invalid) {
                System.out.println("[game] claim UI: show the open page");
            }

            public void shouldPlayRedEnveloperCollapseAnimation() {
                System.out.println("[game] claim UI: play the collapse animation");
            }
        });
        await();
        System.out.println("[game] unopened red envelope: " + tools.hasUnopenedRedEnvelope());
        tools.openRedEnvelope(new RedEnvelopeTools.OpenRedEnvelopeListener() {
            public void onSuccess(Integer amount, Integer balance, Map<String, Integer> attributes) {
                step("open: amount=" + amount + " balance=" + balance);
            }

            public void onFailure(GalnovioException e) {
                failed("open", e);
            }
        });
        await();
        tools.multipleRedEnvelope(new RedEnvelopeTools.MultipleRedEnvelopeListener() {
            public void onSuccess(Integer amount, Integer balance, Map<String, Integer> credits) {
                step("double: amount=" + amount + " balance=" + balance);
            }

            public void onFailure(GalnovioException e) {
                failed("double", e);
            }
        });
        await();
        tools.applyForWithdrawal("Li Lei", 30, "wx-account-7", new RedEnvelopeTools.ApplyForWithdrawalListener() {
            public void onSuccess(String orderId) {
                step("withdraw 30: order " + orderId);
            }

            public void onFailure(GalnovioException e) {
                failed("withdraw", e);
            }
        });
        await();
        tools.getWithdrawalInfo(new RedEnvelopeTools.WithdrawalInfoListener() {
            public void onSuccess(Integer balance, Integer exchangeRate, List<WithdrawalInfo> amounts) {
                StringBuilder offers = new StringBuilder();
                for (WithdrawalInfo w : amounts) offers.append(" ").append(w.getAmount()).append("=").append(w.getCoin()).append("coins");
                step("withdrawal info: balance=" + balance + " rate=" + exchangeRate + " offers:" + offers);
            }

            public void onFailure(GalnovioException e) {
                failed("withdrawal info", e);
            }
        });
        await();
        tools.getAllWithdrawalRecords(1, 10, new RedEnvelopeTools.GetAllWithdrawalRecordsListener() {
            public void onSuccess(List<RedEnvelopeWithdrawalRecord> records) {
                RedEnvelopeWithdrawalRecord r = records.get(0);
                step("withdrawal records: " + records.size() + ", latest " + r.getOrderId() + " " + r.getAmount() + " " + r.getStatus());
            }

            public void onFailure(GalnovioException e) {
                failed("withdrawal records", e);
            }
        });
        await();
        tools.getCoinRecord(0, 1, 10, new RedEnvelopeTools.CoinRecordListener() {
            public void onSuccess(List<CoinRecord> records) {
                StringBuilder s = new StringBuilder();
                for (CoinRecord r : records) s.append(" [").append(r.getDesc()).append(" ").append(r.getAmount()).append("]");
                step("coin ledger:" + s);
            }

            public void onFailure(GalnovioException e) {
                failed("coin ledger", e);
            }
        });
        await();
    }
}
