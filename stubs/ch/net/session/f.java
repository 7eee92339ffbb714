/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

import java.util.Map;

/** A request to pay an order. */
public class f {
    public final String merchantId;
    public final String refNo;
    public final String currency;
    /** In cents. */
    public final int amount;
    public final String sign;
    public final Map<String, String> properties;

    public f(String merchantId, String refNo, String currency, int amount, String sign, Map<String, String> properties) {
        this.merchantId = merchantId;
        this.refNo = refNo;
        this.currency = currency;
        this.amount = amount;
        this.sign = sign;
        this.properties = properties;
    }
}
