/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** States of a payment session: a new, b started, e completed, f cancelled, g failed. */
public enum k {
    a, b, e, f, g
}
