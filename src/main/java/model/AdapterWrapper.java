/*
 * Immutable holder of an adapter's ready and available flags and its loaded ad. The nested
 * AdObject links that ad back to the BidSource it was loaded for, so the winning bid is reached
 * through getUnitGroupInfo().getBidResponse().
 */
package model;

/**
 * A network adapter that holds a loaded ad. The ad object knows the source (unit group) it was
 * loaded for, and through it the bid that won it.
 */
public class AdapterWrapper {
    /**
     * Both flags are fixed at construction, so a change of state needs a new wrapper.
     */
    private final boolean ready;
    private final boolean available;
    private final AdObject adObject;

    public AdapterWrapper(boolean ready, boolean available, AdObject adObject) {
        this.ready = ready;
        this.available = available;
        this.adObject = adObject;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAvailable() {
        return available;
    }

    public AdObject getAdObject() {
        return adObject;
    }

    public static class AdObject {
        private final BidSource unitGroupInfo;

        public AdObject(BidSource unitGroupInfo) {
            this.unitGroupInfo = unitGroupInfo;
        }

        public BidSource getUnitGroupInfo() {
            return unitGroupInfo;
        }
    }
}
