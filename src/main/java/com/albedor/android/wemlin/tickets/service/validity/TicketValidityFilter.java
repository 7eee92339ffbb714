/*
 * Turns stored purchases into per-ticket entries and sorts them by status. expandPurchases
 * flattens purchases into StoredTicket entries that carry each purchase's stored system time and
 * server time. extractTickets unwraps those entries, and filterByValidity keeps the entries whose
 * getValidity status matches the wanted one. Null inputs and empty lists are rejected through
 * Preconditions.
 */
package com.albedor.android.wemlin.tickets.service.validity;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.StoredTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class TicketValidityFilter {

  /**
   * Every ticket of one purchase gets that purchase's two timestamps. A purchase with no tickets,
   * or with a null ticket, throws instead of giving no entries.
   */
  private static List<StoredTicket> expandPurchase(Purchase2 in) {
    Preconditions.checkNotNull(in);
    Preconditions.checkNotNull(in.tickets);
    Preconditions.checkArgument(!in.tickets.isEmpty());
    List<StoredTicket> result = new ArrayList<>(in.tickets.size());
    for (PurchasedTicket t: in.tickets) {
      Preconditions.checkNotNull(t);
      result.add(new StoredTicket(t, in.systemTimeWhenStored, in.serverTime));
    }
    return result;
  }

  public static List<StoredTicket> expandPurchases(List<Purchase2> purchases) {
    Preconditions.checkNotNull(purchases);
    Preconditions.checkArgument(!purchases.isEmpty());
    List<StoredTicket> out = new ArrayList<>();
    for(Purchase2 p: purchases) {
      out.addAll(expandPurchase(p));
    }
    return out;
  }

  public static List<PurchasedTicket> extractTickets(List<StoredTicket> ticketsIn) {
    Preconditions.checkNotNull(ticketsIn);
    Preconditions.checkArgument(!ticketsIn.isEmpty());
    List<PurchasedTicket> ticketsOut = new ArrayList<>();
    for (StoredTicket p: ticketsIn) {
      ticketsOut.add(p.ticket);
    }
    return ticketsOut;
  }

  /**
   * Reads the device clock once, so every ticket is checked against the same instant.
   */
  public static List<StoredTicket> filterByValidity(List<StoredTicket> in, TicketStatus desiredStatus) {
    Date currentDate = new Date();
    return filterByValidity(currentDate, in,desiredStatus);
  }

  private static List<StoredTicket> filterByValidity(Date currentDate, List<StoredTicket> in, TicketStatus desiredStatus) {
    Preconditions.checkNotNull(currentDate);
    Preconditions.checkNotNull(in);
    Preconditions.checkArgument(!in.isEmpty());
    TicketStatus ticketStatus;
    List<StoredTicket> out = new ArrayList<>(in.size());
    PurchasedTicket ticket;
    for (StoredTicket t: in) {
      ticket = t.ticket;
      // A multi-card ticket with no used rides is skipped whatever status is wanted. It therefore
      // appears in neither the VALID nor the EXPIRED results.
      if (ticket instanceof MultiCardTicket && ((MultiCardTicket) ticket).getUsedRides().isEmpty()) {
        continue;
      }
      ticketStatus = getValidity(currentDate, ticket);
      if (desiredStatus.equals(ticketStatus)) {
        out.add(t);
      }
    }
    return out;
  }

  public static boolean hasExpiredTicket(Date currentDate, Purchase2 in) {
    Preconditions.checkNotNull(currentDate);
    Preconditions.checkNotNull(in);
    Preconditions.checkNotNull(in.tickets);
    Preconditions.checkArgument(!in.tickets.isEmpty());
    for (PurchasedTicket t: in.tickets) {
      // Returns on the first expired ticket, so one expired ticket marks the whole purchase.
      if (TicketStatus.EXPIRED.equals(getValidity(currentDate, t))) {
        return true;
      }
    }
    return false;
  }


  public static TicketStatus getValidity(Date currentDateIn, PurchasedTicket ticketIn) {
    Preconditions.checkNotNull(currentDateIn);
    Preconditions.checkNotNull(ticketIn);
    boolean isActive = true;
    // A multi-card ticket without a first ride is reported as EXPIRED before any dates are read.
    if(ticketIn instanceof MultiCardTicket && ((MultiCardTicket) ticketIn).getFirstRide() == null) {
      isActive = false;
    } else {
      long currentDate = truncateToMinuteMillis(currentDateIn);
      // Example: validFrom 10:05:40 truncates to 10:05:00, so the window opens at 10:03:00. With
      // validTo 11:05:59 and now 11:05:30, both truncate to 11:05:00, and the ticket is still
      // VALID because both ends are inclusive.
      long ticketValidFrom = truncateToMinuteMillis(ticketIn.getValidFrom()) - 120000; // tickets count as valid two minutes before their start
      long ticketValidTo = truncateToMinuteMillis(ticketIn.getValidTo());
      isActive = currentDate >= ticketValidFrom && currentDate <= ticketValidTo;
    }
    return isActive ? TicketStatus.VALID : TicketStatus.EXPIRED;
  }

  private static long truncateToMinuteMillis(Date date) {
    // Clears seconds and milliseconds in the default calendar, so comparisons work at whole-minute
    // precision.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

}
