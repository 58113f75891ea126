/*
 * Common outcome fields that BidResponse inherits and writes into its JSON form.
 */
package model;

/**
 * The outcome of one source's bid: a success, or the error code and message the bidder gave.
 */
public abstract class BidResult {
    public boolean success;
    public String errorCode;
    public String errorMsg;
}
