/*
 * Receives one outcome of BidRequestTask.execute; the object given to onSuccess is the reply's
 * parsed JSONObject.
 */
package network;

import com.anythink.core.api.o_2;

/**
 * Gets the end of one bid request: the reply's JSON object, an error, or the cancelling.
 */
public interface BidRequestCallback {
    void onSuccess(Object resultObject);

    void onError(String errorCode, o_2 error);

    void onCancel();
}
