/*
 * Declares an empty final class with no fields or methods.
 */
package com.albedor.android.wemlin.tickets.ui.placeholder;

public final class Placeholder {
}
