/*
 * Integer constants for section styles, where SECOND is derived as FIRST plus one, giving 2.
 */
package com.albedor.android.wemlin.tickets.service.order;

/**
 * Section style constants.
 */
public final class SectionStyle {

  protected SectionStyle() {}

  public static final int FIRST = 1;

  public static final int SECOND = FIRST + 1;

  private static final int[] VALUES = {FIRST, SECOND};

}
