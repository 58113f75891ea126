/*
 * Process-wide singleton map from a request and a source to the record kept for them, backed by a
 * ConcurrentHashMap so that rounds on different threads can read and write it.
 */
package registry;

import java.util.concurrent.ConcurrentHashMap;

import model.BidSource;
import model.SourceRecord;

/**
 * The records the mediation SDK keeps of its sources per request, found by request id and ad
 * source id.
 */
public final class AdapterRegistry {
    private static final AdapterRegistry instance = new AdapterRegistry();

    private final ConcurrentHashMap<String, SourceRecord> records = new ConcurrentHashMap<>();

    private AdapterRegistry() {
    }

    public static AdapterRegistry getInstance() {
        return instance;
    }

    public void putRecord(String requestId, BidSource bidSource, SourceRecord record) {
        // The key is the request id, an underscore and the ad source id: request "r1" and source
        // "s2" give "r1_s2". A second put for the same pair replaces the record, and a null record
        // throws.
        records.put(requestId + "_" + bidSource.getAdSourceId(), record);
    }

    public SourceRecord findRecord(String requestId, BidSource bidSource) {
        return records.get(requestId + "_" + bidSource.getAdSourceId());
    }
}
