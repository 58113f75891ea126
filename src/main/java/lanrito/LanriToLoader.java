/*
 * Runs one header-bidding round for a placement. The constructor builds a bid loader for each
 * supported ad source, startRequest sends them all with report lists in one BidRequestTask, and
 * the task's callbacks or onTimeout hand the outcome to finishBidding. Waterfall entries whose
 * price is 0 get estimated prices stored in BidPriceCache before bidding finishes. finishBidding
 * runs once per instance, sorts sources into success and failure lists through handleBidResult,
 * and reports through the BidCallback. pendingBids lets server responses be matched back to their
 * sources by network type plus loader key.
 */
package lanrito;

import android.os.SystemClock;
import android.text.TextUtils;

import com.anythink.core.common.b.i_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import model.AdapterWrapper;
import model.BidContext;
import model.BidResponse;
import model.BidResult;
import model.BidSource;
import model.SourceRecord;

import loader.BannerBidLoader;
import loader.BidLoader;
import loader.DirectBidLoader;
import loader.InterstitialBidLoader;
import loader.NativeBidLoader;
import loader.RewardedBidLoader;
import loader.SplashBidLoader;

import callback.BidCallback;
import request.BidRequestTask;
import network.BidRequestCallback;
import util.AdapterFactory;
import util.UrlBuilder;
import registry.AdapterRegistry;
import tracking.BidLogger;

public final class LanriToLoader extends BidLoaderBase {
    /**
     * Filled both during loader setup, when a source cannot be bid, and when bidding finishes.
     */
    List<BidSource> failedBids = new ArrayList<>();
    BidCallback listener;
    List<BidLoader> bidLoaders = new ArrayList<>();
    /**
     * Set by the first finishBidding call, so a later timeout, error or cancel returns without
     * reporting again.
     */
    boolean started = false;
    /**
     * Holds only sources that got a loader, and is always filled together with bidLoaders.
     */
    ConcurrentHashMap<String, BidSource> pendingBids = new ConcurrentHashMap<>();
    List<BidSource> successBids = new ArrayList<>();
    String placementId;
    /**
     * Set in startRequest; elapsed times from timeout and callbacks are measured from it.
     */
    long startTime;

    String requestId, requestUrl, requestParams;

    public LanriToLoader(BidContext bidContext) {
        super(bidContext);
        initLoaders(bidContext);
    }

    /**
     * Synchronized together with the started flag, so exactly one of the success, error, cancel or
     * timeout paths reports. A null or empty response list means no server answer, so each pending
     * source falls back to a cached bid or fails.
     */
    private synchronized void finishBidding(List<BidResponse> bidResponses, long timeConsuming) {
        if (!started) {
            started = true;
            if (bidResponses != null && bidResponses.size() > 0) {
                for (BidResponse br : bidResponses) {
                    // adType为4、广告源类型为66且bidToken不为空时进行打点
                    if (bidContext.adType == 4) {
                        if (br.networkType == 66) {
                            if (!TextUtils.isEmpty(br.bidToken)) {
                                BidLogger.init();
                                BidLogger.log(bidContext.appContext, br.placementKey, br.bidToken);
                            }
                        }
                    }

                    // 根据返回的networkType和loaderKey获取对应的广告源信息
                    BidSource bs = pendingBids.get(br.networkType + br.loaderKey);
                    // The lookup key is built the same way as the pendingBids keys in initLoaders,
                    // as the network type concatenated with the loader key. Responses are handled in
                    // the order the server returned them, then sorted.
                    handleBidResult(bs, br, timeConsuming);
                }
                // 排序
                Collections.sort(successBids);
            } else {
                // 遍历所有正在加载的广告源，检查是否存在缓存的广告信息
                Iterator<BidSource> it = pendingBids.values().iterator();
                // Each pending source is kept when hasCachedBid accepts it with the generic error
                // message, and otherwise marked failed with the elapsed time.
                while (it.hasNext()) {
                    BidSource bs = it.next();
                    // 获取缓存出价信息，如果有缓存，直接将该结果加入到成功列表中
                    if (hasCachedBid(bs, "Bid request error.")) {
                        successBids.add(bs);
                    } else {
                        markFailed(bs, "Bid request error.", timeConsuming);
                    }
                }
                // Sorting is skipped for fewer than two entries, since a one-element list is
                // already in order.
                if (successBids.size() >= 2) {
                    Collections.sort(successBids);
                }
            }

            // The debug dump goes out before the listener is called, so the logged lists match
            // what the callbacks receive.
            if (debug) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("LanriTo Success List", toJsonArray(successBids));
                    jsonObject.put("LanriTo Fail List", toJsonArray(failedBids));
                } catch (Exception e) {

                }
                i_2.d().j("LanriTo", jsonObject.toString());
            }

            // 有bid成功的广告源
            if (successBids.size() > 0) {
                // 成功回调（包含成功的bidSource列表）
                if (listener != null) {
                    // onSuccess fires only when at least one source succeeded. onFailure and
                    // onFinish fire on both paths, possibly with an empty failure list.
                    listener.onSuccess(successBids);
                }
                // 处理完成后的回调
                if (listener != null) {
                    listener.onFailure(failedBids);
                }
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                // 处理完成后的回调
                if (listener != null) {
                    listener.onFailure(failedBids);
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    }

    /**
     * 初始化各广告源的出价加载器
     */
    private void initLoaders(BidContext bidContext) {
        // Runs from the constructor, so loaders, pendingBids and early failures all exist before
        // startRequest is called.
        this.placementId = bidContext.placementId;
        this.requestId = bidContext.requestId;
        this.requestUrl = bidContext.requestUrl;
        List<BidSource> dataList = bidContext.sources;
        int adType = bidContext.adType;
        // Built once here and reused unchanged by startRequest.
        requestParams = UrlBuilder.buildUrl(bidContext.appContext, placementId, requestId, adType, 0).toString();
        if (debug) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Start LanriTo List", toJsonArray(dataList));
            } catch (Exception e) {
            }
            i_2.d().j("LanriTo", jsonObject.toString());
        }
        for (BidSource bidSource : dataList) {
            // 根据bidSource 来尝试创建 对应的广告对象
            com.anythink.core.api.c_2 networkSDK = AdapterFactory.create(bidSource);

            String error = null;
            if (networkSDK != null) {
                // network sdk 初始化
                networkSDK.networkSDKInit(bidContext.appContext, bidContext.paramsBuilder.buildParams(this.requestId, placementId, bidSource));
                BidLoader bidLoader = null;

                // Network types 13, 1, 14, 6, 32 and 66 get SplashBidLoader, NativeBidLoader,
                // BannerBidLoader, InterstitialBidLoader, RewardedBidLoader and DirectBidLoader.
                // Any other type fails as unsupported.
                switch (bidSource.getNetworkType()) {
                    case 13:

                        bidLoader = new SplashBidLoader(bidContext.appContext, String.valueOf(adType), bidSource, networkSDK);
                        // Splash and banner loaders are registered only when their unit id is
                        // non-empty. Otherwise the source fails as still initializing and is never
                        // sent to the server.
                        if (!TextUtils.isEmpty(((SplashBidLoader) bidLoader).getUnitId())) {
                            pendingBids.put(bidSource.getNetworkType() + bidLoader.getKeySuffix(), bidSource);
                            bidLoaders.add(bidLoader);
                        } else {
                            error = networkSDK.getNetworkName() + " is initializing.";
                        }
                        break;
                    case 1:
                        bidLoader = new NativeBidLoader(bidContext.appContext, String.valueOf(adType), bidSource, networkSDK);
                        pendingBids.put(bidSource.getNetworkType() + bidLoader.getKeySuffix(), bidSource);
                        bidLoaders.add(bidLoader);
                        break;
                    case 14:
                        bidLoader = new BannerBidLoader(bidContext.appContext, String.valueOf(adType), bidSource, networkSDK);
                        if (!TextUtils.isEmpty(((BannerBidLoader) bidLoader).getUnitId())) {
                            pendingBids.put(bidSource.getNetworkType() + bidLoader.getKeySuffix(), bidSource);
                            bidLoaders.add(bidLoader);
                        } else {
                            error = networkSDK.getNetworkName() + " is initializing.";
                        }
                        break;
                    case 6:
                        bidLoader = new InterstitialBidLoader(bidContext.appContext, String.valueOf(adType), bidSource, networkSDK);
                        pendingBids.put(bidSource.getNetworkType() + bidLoader.getKeySuffix(), bidSource);
                        bidLoaders.add(bidLoader);
                        break;
                    case 32:
                        bidLoader = new RewardedBidLoader(bidContext.appContext, String.valueOf(adType), bidSource, networkSDK);
                        pendingBids.put(bidSource.getNetworkType() + bidLoader.getKeySuffix(), bidSource);
                        bidLoaders.add(bidLoader);
                        break;
                    case 66:
                        // The type 66 loader is built without networkSDK, though networkSDKInit
                        // above has already run for it.
                        bidLoader = new DirectBidLoader(String.valueOf(adType), bidSource, i_2.d().N());
                        pendingBids.put(bidSource.getNetworkType() + bidLoader.getKeySuffix(), bidSource);
                        bidLoaders.add(bidLoader);
                        break;
                    default:
                        error = "This network don't support head bidding in current TopOn's version.";
                        break;
                }
            } else {
                error = "There is no Network SDK.";
            }

            // Setup failures are recorded with a time of 0 because no request has been made yet.
            if (error != null) {
                markFailed(bidSource, error, 0);
            }
        }
    }

    /**
     * Records the failure through setFailed and appends the source to failedBids, which
     * finishBidding later reports.
     */
    private void markFailed(BidSource bidSource, String errorMsg, long timeConsuming) {
        setFailed(bidSource, errorMsg, timeConsuming);
        failedBids.add(bidSource);
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    protected final void onTimeout() {
        // Passes a null list, so every still-pending source goes through the cached-bid fallback
        // in finishBidding.
        finishBidding(null, SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    protected final void startRequest(BidCallback callback) {
        startTime = SystemClock.elapsedRealtime();
        listener = callback;
        // 如果广告加载器的数量为零，立即结束
        if (bidLoaders.size() == 0) {
            // With no loaders pendingBids is empty too, so finishBidding only reports the failures
            // collected during setup.
            finishBidding(null, 0);
            return;
        }
        // These empty JSON arrays are what the request carries when bidContext.reportEnabled is
        // false.
        String wf = "[]";
        String bidReq = "[]";

        if (bidContext.reportEnabled) {
            JSONArray wfEntries = new JSONArray();
            JSONArray bidReqEntries = new JSONArray();

            List<BidSource> lastBidSources = bidContext.lastSources;

            List<BidSource> newBidSources = bidContext.sources;

            // Previous sources are split: bidding ones go to bidReq with their tp_bid_id, and the
            // others go to wf with their price plus a tp_bid_id when a response exists.
            if (lastBidSources != null) {
                int count = lastBidSources.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        BidSource bidSource = lastBidSources.get(i);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ad_source_id", bidSource.getAdSourceId());
                            if (bidSource.isBidding()) {
                                BidResponse bidResponse = bidSource.getBidResponse();
                                if (bidResponse != null) {
                                    jsonObject.put("tp_bid_id", bidResponse.tpBidId);
                                }
                                bidReqEntries.put(jsonObject);
                            } else {
                                jsonObject.put("price", bidSource.getPrice());
                                BidResponse bidResponse = bidSource.getBidResponse();
                                if (bidResponse != null) {
                                    jsonObject.put("tp_bid_id", bidResponse.tpBidId);
                                }
                                wfEntries.put(jsonObject);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (newBidSources != null) {
                int count = newBidSources.size();

                for (int i = 0; i < count; i++) {
                    BidSource bidSource = newBidSources.get(i);

                    // Only bidding sources from the current list are reported; non-bidding ones
                    // are skipped.
                    if (bidSource.isBidding()) {
                        // 首先会尝试通过reqId和bidSource信息查询一个对应的广告源记录
                        SourceRecord record = AdapterRegistry.getInstance().findRecord(requestId, bidSource);

                        AdapterWrapper adapterWrapper = null;
                        if (record != null) {
                            // 获取adapterWrapper
                            adapterWrapper = record.getAdapter();
                        }

                        // 获取绑定的出价结果
                        BidResponse bidResponse = null;

                        // A response from a ready and available adapter is preferred. Otherwise
                        // BidPriceCache is asked, which for network type 66 may restore it from
                        // the persisted store.
                        boolean available = adapterWrapper != null && adapterWrapper.isReady() && adapterWrapper.isAvailable();
                        if (available) {
                            bidResponse = adapterWrapper.getAdObject().getUnitGroupInfo().getBidResponse();
                        } else {
                            bidResponse = BidPriceCache.getInstance().getBidResponse(bidSource.getAdSourceId(), bidSource.getNetworkType());
                        }

                        // Missing or expired responses are left out of the bidReq list.
                        if (bidResponse != null && !bidResponse.isExpired()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ad_source_id", bidResponse.adSourceId);
                                jsonObject.put("tp_bid_id", bidResponse.tpBidId);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            bidReqEntries.put(jsonObject);

                        }
                    }
                }
            }

            wf = wfEntries.toString();
            bidReq = bidReqEntries.toString();
        }

        // 创建一个新的BidRequestTask来处理出价请求，并将bidLoaders列表和requestParams参数传递给它。
        BidRequestTask requestTask = new BidRequestTask(requestUrl, requestId, placementId, bidLoaders, requestParams, wf, bidReq);
        // Every callback path ends in finishBidding, which reports only once, so a late reply
        // after a timeout has no effect.
        requestTask.execute(0, new BidRequestCallback() {

            // 出价请求成功
            @Override
            public void onSuccess(Object resultObject) {
                // 计算请求耗时
                long timeConsuming = SystemClock.elapsedRealtime() - startTime;
                List<BidResponse> bidResponses = new ArrayList<>();
                if (resultObject instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) resultObject;
                    // 获取data数组中的元素，并将其解析为BidResponse对象，添加到bidResponses列表中
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Each element of "data" (when present) is parsed as one bid response.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        bidResponses.add(BidResponse.parse(jsonArray.optString(i)));
                    }
                }

                // 判断返回的数据中是否包含wf
                if (resultObject instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) resultObject;
                    if (jsonObject.has("wf")) {
                        JSONArray wfArray = jsonObject.optJSONArray("wf");
                        if (wfArray != null) {

                            List<PriceInfo> tempWFList = new ArrayList<>();

                            for (int i = 0; i < wfArray.length(); i++) {
                                PriceInfo priceInfo = PriceInfo.parse(wfArray.optString(i));
                                tempWFList.add(priceInfo);
                            }

                            // Sorted with PriceInfo's own ordering, so neighbouring entries supply
                            // the estimates below.
                            Collections.sort(tempWFList);

                            int wfSize = tempWFList.size();
                            // A single entry is cached only when its price is 0, and then it gets
                            // Integer.MAX_VALUE.
                            if (wfSize == 1) {
                                PriceInfo priceInfo = tempWFList.get(0);
                                if (priceInfo.price == 0) {
                                    priceInfo.price = Integer.MAX_VALUE;
                                    BidPriceCache.getInstance().putPriceInfo(priceInfo.tpBidId, priceInfo.adSourceId, priceInfo);
                                }
                            } else {
                                // For a sorted list reading 0, 8, 0, 4, 0, the first entry gets
                                // Integer.MAX_VALUE with next 8, the middle zero gets (8 + 4) / 2
                                // = 6, and the last gets 4 / 2 = 2. Each estimate reads its
                                // neighbour's price as it stands at that moment.
                                int lastIndex = wfSize - 1;
                                for (int i = 0; i < wfSize; i++) {
                                    PriceInfo priceInfo = tempWFList.get(i);
                                    // 价格为0时根据相邻价格估算
                                    if (priceInfo.price == 0) {
                                        if (i == 0) {
                                            priceInfo.prevPrice = 0;
                                            priceInfo.nextPrice = tempWFList.get(i + 1).price;
                                            priceInfo.price = Integer.MAX_VALUE;
                                        } else {
                                            priceInfo.prevPrice = tempWFList.get(i - 1).price;
                                            if (i == lastIndex) {
                                                priceInfo.nextPrice = 0;
                                                // The last zero entry has no following neighbour, so
                                                // nextPrice is 0 and the estimate is half of the
                                                // previous price.
                                                priceInfo.price = priceInfo.prevPrice / 2;
                                            } else {
                                                priceInfo.nextPrice = tempWFList.get(i + 1).price;
                                                priceInfo.price = (priceInfo.prevPrice + priceInfo.nextPrice) / 2;
                                            }
                                        }

                                        // Only entries whose price was 0 are stored, each under
                                        // its tpBidId and ad source id.
                                        BidPriceCache.getInstance().putPriceInfo(priceInfo.tpBidId, priceInfo.adSourceId, priceInfo);
                                    }
                                }
                            }

                        }
                    }
                }
                // Runs after the wf estimates are cached, so code reacting to the callbacks can
                // already read them.
                finishBidding(bidResponses, timeConsuming);
            }

            // 出价请求失败
            @Override
            public void onError(String errorCode, com.anythink.core.api.o_2 error) {
                finishBidding(null, SystemClock.elapsedRealtime() - startTime);
            }

            // 取消
            @Override
            public void onCancel() {
                finishBidding(null, SystemClock.elapsedRealtime() - startTime);
            }
        });
    }


    /**
     * 处理请求获得的正式出价结果
     *
     * @param bidSource
     * @param bidResult
     * @param timeConsuming 请求耗时
     */
    @Override
    protected final void handleBidResult(BidSource bidSource, BidResult bidResult, long timeConsuming) {
        // Results that are not BidResponse instances are ignored, leaving the source in neither
        // list.
        if (bidResult instanceof BidResponse) {
            BidResponse bidResponse = (BidResponse) bidResult;
            if (bidResponse.success) {
                bidSource.setLoadDuration(timeConsuming);
                successBids.add(bidSource);
                // 更新出价结果
                long expireMs = 0;
                if (bidResponse.networkType == 66) {
                    expireMs = bidResponse.cacheExpireMs;
                } else {
                    expireMs = bidSource.getExpireMillis();
                }
                // The expiry is wall-clock based: a current time of 1000 ms and 30000 ms of
                // lifetime give expireAt 31000.
                bidResponse.expireAt = System.currentTimeMillis() + expireMs;
                setSuccess(bidSource, bidResponse);
            } else {
                // A failed response still counts as a success when hasCachedBid accepts the
                // source. The same formatted error text is used for the check and for the failure
                // record.
                if (hasCachedBid(bidSource, "errorCode:[" + bidResponse.errorCode + "],errorMsg:[" + bidResponse.errorMsg + "]")) {
                    successBids.add(bidSource);
                } else {
                    markFailed(bidSource, "errorCode:[" + bidResponse.errorCode + "],errorMsg:[" + bidResponse.errorMsg + "]", timeConsuming);
                }
            }
        }
    }
}
