/*
 * Payload type for ApiResponse's data field, with one class covering the fields of every
 * endpoint's reply. These include red envelope totals, ranking and score, buffs, items and orders,
 * the wxUserInfo profile, withdrawal amounts, the game config and a set of payment parameters.
 * Each reply fills only the keys it carries. T is the element type of list, which getAllRankings
 * and getAllItems both return. Some getters replace a missing value with a default (0, false, an
 * empty collection or an empty GameConfig), while others pass null through, so check the getter
 * before relying on a value.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.ranking.UnclaimedRewardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {

    @Expose
    @SerializedName("retotal")
    private Long redEnvelopeTotal;

    @Expose
    @SerializedName("num")
    private Integer number;

    @Expose
    @SerializedName("sd")
    private String startDate;

    @Expose
    @SerializedName("ed")
    private String endDate;

    /**
     * ranking and score are primitives, so an absent key reads as 0 rather than null.
     */
    @Expose
    @SerializedName("ranking")
    private int ranking;

    @Expose
    @SerializedName("score")
    private int score;

    @Expose
    @SerializedName("buff")
    private Map<String, Integer> buffs;

    @Expose
    @SerializedName("unclaimed")
    private UnclaimedRewardData unclaimed;

    @Expose
    @SerializedName("list")
    private List<T> list;

    @Expose
    @SerializedName("count")
    private Integer count;

    @Expose
    @SerializedName("todayNum")
    private Integer todayNum;

    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("record")
    private List<Object> records;

    @Expose
    @SerializedName("itemId")
    private Integer itemId;

    @Expose
    @SerializedName("userId")
    private Long userId;

    @Expose
    @SerializedName("data")
    private Map data;

    @Expose
    @SerializedName("tn")
    private String transactionNo;

    @Expose
    @SerializedName("orderNo")
    private String orderNo;

    /**
     * interval and time are primitives and read as 0 when absent. time is the only field here with
     * a setter, so callers can overwrite the value the server sent.
     */
    @Expose
    @SerializedName("interval")
    private long interval;

    @Expose
    @SerializedName("time")
    private long time;

    @Expose
    @SerializedName("recordId")
    private String recordId;

    @Expose
    @SerializedName("mhtOrderNo")
    private String merchantOrderNo;

    @Expose
    @SerializedName("responseCode")
    private String responseCode;

    @Expose
    @SerializedName("cause")
    private String cause;

    @Expose
    @SerializedName("multiple")
    private Integer multiple;

    @Expose
    @SerializedName("hasRe")
    private Boolean hasRedEnvelope;

    @Expose
    @SerializedName("isNew")
    private Boolean isNew;

    @Expose
    @SerializedName("exchangeRate")
    private Integer exchangeRate;

    @Expose
    @SerializedName("amountList")
    private List<WithdrawalInfo> amountList;

    @Expose
    @SerializedName("item")
    private Map item;

    @Expose
    @SerializedName("nickname")
    private String nickName;

    @Expose
    @SerializedName("headimgurl")
    private String headUrl;

    @Expose
    @SerializedName("sex")
    private int sex;

    @Expose
    @SerializedName("orderId")
    private String orderId;

    @Expose
    @SerializedName("balance")
    private Integer balance;

    @Expose
    @SerializedName("amount")
    private Integer amount;

    @Expose
    @SerializedName("wxUserInfo")
    private UserInfo userInfo;

    @Expose
    @SerializedName("conf")
    private GameConfig config;

    @Expose
    @SerializedName("toremain")
    private Integer remainCount;

    @Expose
    @SerializedName("uid")
    private Integer uid;

    @Expose
    @SerializedName("au")
    private String authToken;

    @Expose
    @SerializedName("yldid")
    private String galnovioDeviceId;

    @Expose
    @SerializedName("reid")
    private Long redEnvelopeId;

    /**
     * prepayid, noncestr, appid, partnerid, package, timestamp and sign are read back as strings
     * through the getters below. This timestamp is a String, unlike the long timestamp in
     * ApiRequest.
     */
    @Expose
    @SerializedName("prepayid")
    private String prepayId;

    @Expose
    @SerializedName("noncestr")
    private String nonceStr;

    @Expose
    @SerializedName("appid")
    private String appId;

    @Expose
    @SerializedName("partnerid")
    private String partnerId;

    @Expose
    @SerializedName("package")
    private String packageName;

    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    @Expose
    @SerializedName("sign")
    private String sign;

    public String getNonceStr() {
        return nonceStr;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public Integer getUid() {
        return uid;
    }

    /**
     * A missing balance reads as 0, so an absent value and a zero balance look the same. getAmount
     * below behaves the same way.
     */
    public Integer getBalance() {
        if (balance == null) {
            return 0;
        } else {
            return balance.intValue();
        }
    }

    public Integer getAmount() {
        if (amount == null) {
            return 0;
        } else {
            return amount.intValue();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public UnclaimedRewardData getUnclaimed() {
        return unclaimed;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public Long getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public Integer getRemainCount() {
        return remainCount;
    }

    public List<WithdrawalInfo> getAmountList() {
        // Returns a new empty list when amountList is absent; the fallback is not stored.
        return amountList == null ? new ArrayList<WithdrawalInfo>() : amountList;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    /**
     * getAllRankings and getAllItems both return the same list field, and both can return null.
     */
    public List<T> getAllRankings() {
        return list;
    }

    public GameConfig getConfig() {
        // Returns an empty GameConfig when conf is absent, and its collection getters then return
        // empty results.
        return config == null ? new GameConfig() : config;
    }

    public RedEnvelopeConfig getRedEnvelopeConfig() {
        // Builds a new RedEnvelopeConfig on each call. When conf or re is missing, it is built
        // from an empty map.
        return new RedEnvelopeConfig(getConfig().getRewardMap());
    }

    public List<T> getAllItems() {
        return list;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public Boolean getHasRedEnvelope() {
        // An absent hasRe reads as false.
        return hasRedEnvelope == null ? false : hasRedEnvelope.booleanValue();
    }

    public Long getRedEnvelopeTotal() {
        return redEnvelopeTotal;
    }

    public Map<String, Integer> getBuffs() {
        // An absent buff map comes back as a new empty map.
        return buffs == null ? new HashMap<String, Integer>() : buffs;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public Map getData() {
        return data;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCause() {
        return cause;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public long getInterval() {
        return interval;
    }

    public String getRecordId() {
        return recordId;
    }

    public long getTime() {
        return time;
    }

    public Integer getItemId() {
        return itemId;
    }

    public Map getItem() {
        // An absent item comes back as a new empty raw map.
        return item == null ? new HashMap() : item;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
