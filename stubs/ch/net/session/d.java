/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

import java.util.Map;

/** A request to register a payment method under an alias. */
public class d {
    public final String merchantId;
    public final Map<String, String> properties;

    public d(String merchantId, Map<String, String> properties) {
        this.merchantId = merchantId;
        this.properties = properties;
    }
}
