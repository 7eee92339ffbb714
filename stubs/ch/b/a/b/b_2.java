/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.b;

/** The texts of the payment dialogs. */
public class b_2 {
}
