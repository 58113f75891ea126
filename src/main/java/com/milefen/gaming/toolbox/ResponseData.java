package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.ranking.UnclaimedRewardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r3.a_2;
import r3.c_2;

/**
 * Holds fields for many different replies, and any may be absent. Some getters substitute defaults
 * and others return null, so check each getter.
 */
public class ResponseData<T> {

    @a_2
    @c_2("retotal")
    private Long redEnvelopeTotal;

    @a_2
    @c_2("num")
    private Integer number;

    @a_2
    @c_2("sd")
    private String startDate;

    @a_2
    @c_2("ed")
    private String endDate;

    /**
     * ranking and score are primitives, so an absent value reads as 0.
     */
    @a_2
    @c_2("ranking")
    private int ranking;

    @a_2
    @c_2("score")
    private int score;

    @a_2
    @c_2("buff")
    private Map<String, Integer> buffs;

    @a_2
    @c_2("unclaimed")
    private UnclaimedRewardData unclaimed;

    @a_2
    @c_2("list")
    private List<T> list;

    @a_2
    @c_2("count")
    private Integer count;

    @a_2
    @c_2("todayNum")
    private Integer todayNum;

    @a_2
    @c_2("status")
    private Integer status;

    @a_2
    @c_2("record")
    private List<Object> records;

    @a_2
    @c_2("itemId")
    private Integer itemId;

    @a_2
    @c_2("userId")
    private Long userId;

    @a_2
    @c_2("data")
    private Map data;

    @a_2
    @c_2("tn")
    private String transactionNo;

    @a_2
    @c_2("orderNo")
    private String orderNo;

    /**
     * interval and time read as 0 when absent.
     */
    @a_2
    @c_2("interval")
    private long interval;

    @a_2
    @c_2("time")
    private long time;

    @a_2
    @c_2("recordId")
    private String recordId;

    @a_2
    @c_2("mhtOrderNo")
    private String merchantOrderNo;

    @a_2
    @c_2("responseCode")
    private String responseCode;

    @a_2
    @c_2("cause")
    private String cause;

    @a_2
    @c_2("multiple")
    private Integer multiple;

    @a_2
    @c_2("hasRe")
    private Boolean hasRedEnvelope;

    @a_2
    @c_2("isNew")
    private Boolean isNew;

    @a_2
    @c_2("exchangeRate")
    private Integer exchangeRate;

    @a_2
    @c_2("amountList")
    private List<WithdrawalInfo> amountList;

    @a_2
    @c_2("item")
    private Map item;

    @a_2
    @c_2("nickname")
    private String nickName;

    @a_2
    @c_2("headimgurl")
    private String headUrl;

    @a_2
    @c_2("sex")
    private int sex;

    @a_2
    @c_2("orderId")
    private String orderId;

    @a_2
    @c_2("balance")
    private Integer balance;

    @a_2
    @c_2("amount")
    private Integer amount;

    @a_2
    @c_2("wxUserInfo")
    private UserInfo userInfo;

    @a_2
    @c_2("conf")
    private GameConfig config;

    @a_2
    @c_2("toremain")
    private Integer remainCount;

    @a_2
    @c_2("uid")
    private Integer uid;

    @a_2
    @c_2("au")
    private String authToken;

    @a_2
    @c_2("yldid")
    private String galnovioDeviceId;

    @a_2
    @c_2("reid")
    private Long redEnvelopeId;

    /**
     * These payment fields are returned exactly as received, with no defaults.
     */
    @a_2
    @c_2("prepayid")
    private String prepayId;

    @a_2
    @c_2("noncestr")
    private String nonceStr;

    @a_2
    @c_2("appid")
    private String appId;

    @a_2
    @c_2("partnerid")
    private String partnerId;

    @a_2
    @c_2("package")
    private String packageName;

    /**
     * Kept as text here, unlike the numeric timestamp in ApiRequest.
     */
    @a_2
    @c_2("timestamp")
    private String timestamp;

    @a_2
    @c_2("sign")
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
     * A missing balance reads as 0, so absence cannot be told from a zero balance.
     */
    public Integer getBalance() {
        if (balance == null) {
            return 0;
        } else {
            return balance.intValue();
        }
    }

    /**
     * Same rule as getBalance: a missing amount reads as 0.
     */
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

    /**
     * A missing list yields a fresh empty list on each call, so additions to it are not stored.
     */
    public List<WithdrawalInfo> getAmountList() {
        return amountList == null ? new ArrayList<WithdrawalInfo>() : amountList;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    /**
     * getAllRankings and getAllItems both return the same list field, which may be null.
     */
    public List<T> getAllRankings() {
        return list;
    }

    /**
     * Without a config, a new empty GameConfig is returned on every call, and its getters fall
     * back to their own empty defaults.
     */
    public GameConfig getConfig() {
        return config == null ? new GameConfig() : config;
    }

    /**
     * Builds a new RedEnvelopeConfig from the reward map on each call.
     */
    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return new RedEnvelopeConfig(getConfig().getRewardMap());
    }

    public CommonConfig getCommonConfig() {
        return new CommonConfig(getConfig().getRewardMap());
    }

    public List<T> getAllItems() {
        return list;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    /**
     * A missing flag reads as false.
     */
    public Boolean getHasRedEnvelope() {
        return hasRedEnvelope == null ? false : hasRedEnvelope.booleanValue();
    }

    public Long getRedEnvelopeTotal() {
        return redEnvelopeTotal;
    }

    /**
     * A missing map yields a fresh empty map on each call, so entries put into it are not stored.
     */
    public Map<String, Integer> getBuffs() {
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

    /**
     * Same fallback as getBuffs: a new empty map on each call when item is absent.
     */
    public Map getItem() {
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
