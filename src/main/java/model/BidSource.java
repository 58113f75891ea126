/*
 * Holds one source's fixed configuration together with the mutable state of its current bid. The
 * bid round writes bidResponse, loadDuration and errorMsg; getPrice and compareTo read
 * bidResponse, so setting or clearing a bid changes the source's price and its place in a sorted
 * list.
 */
package model;

/**
 * One ad source of a placement as the mediation SDK hands it to the bidding round. The network
 * adapter is created from adapterClassName; unitId is the network's own id for the source.
 * Sources sort by price, highest first; a source holding a bid is priced by that bid.
 */
public class BidSource implements Comparable<BidSource> {
    private final String adSourceId;
    private final int networkType;
    private final String adapterClassName;
    private final String unitId;
    private final boolean bidding;
    private final double price;
    private final long expireMillis;

    /**
     * Null while the source has no bid; setting it switches getPrice from the floor price to the
     * bid price.
     */
    private BidResponse bidResponse;
    private long loadDuration;
    private String errorMsg;

    public BidSource(String adSourceId, int networkType, String adapterClassName, String unitId,
                     boolean bidding, double price, long expireMillis) {
        this.adSourceId = adSourceId;
        this.networkType = networkType;
        this.adapterClassName = adapterClassName;
        this.unitId = unitId;
        this.bidding = bidding;
        this.price = price;
        this.expireMillis = expireMillis;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isBidding() {
        return bidding;
    }

    public double getPrice() {
        // Example: a floor of 1.5 with a held bid of 2.0 prices at 2.0, and once the bid is
        // cleared it is 1.5 again.
        return bidResponse != null ? bidResponse.price : price;
    }

    /**
     * How long a bid won by this source stays valid.
     */
    public long getExpireMillis() {
        return expireMillis;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    public long getLoadDuration() {
        return loadDuration;
    }

    public void setLoadDuration(long loadDuration) {
        this.loadDuration = loadDuration;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public int compareTo(BidSource other) {
        // Arguments are reversed to give descending order: sources at 2.0 and 1.5 compare so that
        // the 2.0 one comes first. Changing a bid after sorting leaves the list out of order until
        // it is sorted again.
        return Double.compare(other.getPrice(), getPrice());
    }
}
