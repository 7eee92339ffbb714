/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** Payment method types, with their codes and names. */
public enum i {
    a("VIS", "Visa"), b("ECA", "MasterCard"), c("DIN", "Diners Club"), d("AMX", "American Express"),
    e("MYO", "MyOne"), f("PFC", "PostFinance Card"), g("PEF", "PostFinance E-Finance"), h("JCB", "JCB"),
    i("ESY", "Easypay");

    /** The code. */
    public final String k;
    /** The name shown. */
    public final String m;

    i(String code, String name) {
        k = code;
        m = name;
    }

    /** The type of the code, or null. */
    public static i a(String code) {
        for (i type : values()) {
            if (type.k.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
