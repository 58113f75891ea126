/*
 * Wraps the adapter a source used in one request; AdapterRegistry stores these per request and
 * source.
 */
package model;

/**
 * What the mediation SDK keeps of one source in one request: the adapter that loads its ad.
 */
public class SourceRecord {
    private final AdapterWrapper adapter;

    public SourceRecord(AdapterWrapper adapter) {
        this.adapter = adapter;
    }

    public AdapterWrapper getAdapter() {
        return adapter;
    }
}
