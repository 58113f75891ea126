/*
 * Builds a network adapter by reflection from the class name the source carries.
 */
package util;

import com.anythink.core.api.c_2;

import model.BidSource;

/**
 * Creates a source's network adapter from its class name; null when that network's SDK is not in
 * the app.
 */
public class AdapterFactory {

    public static c_2 create(BidSource bidSource) {
        try {
            return (c_2) Class.forName(bidSource.getAdapterClassName()).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
