/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.a;

/** Told on each change of a payment process's state. */
public interface b_2 {
    void a(d process);
}
