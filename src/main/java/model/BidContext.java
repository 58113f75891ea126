/*
 * Plain mutable carrier of one round's inputs; every field is public and set by whoever builds the
 * round. paramsBuilder builds the parameter map for a given source from the round's request id and
 * placement id.
 */
package model;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * What the mediation SDK gives one bidding round: the placement, the request, the sources to bid
 * for, the sources of the previous round and the builder of each network's init parameters.
 */
public class BidContext {
    public Context appContext;
    public int adType;
    public String placementId;
    public String requestId;
    public String requestUrl;
    public List<BidSource> sources;
    public List<BidSource> lastSources;
    public boolean reportEnabled;
    public ParamsBuilder paramsBuilder;

    public interface ParamsBuilder {
        Map<String, Object> buildParams(String requestId, String placementId, BidSource bidSource);
    }
}
