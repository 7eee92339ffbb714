package com.albedor.android.wemlin.tickets.service.purchase;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import org.apache.commons.lang3.StringUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A multi-ride ticket which keeps the list of its used rides.
 */
public class MultiCardTicket extends PurchasedTicket implements SerializableModel, Comparable {

    /** the id of the order that this ticket is a part of */
    public final String orderId;

    /** the ticket code string */
    public final String ticketCode;

    /** the transfer code string */
    public final String transferCode;

    /** the ticket this multi-card ticket was created from */
    public final PurchasedTicket prototype;

    /**
     * Total rides the card allows; getRemainingRides subtracts the used rides from it.
     */
    public final int totalRides;

    /**
     * May be null. getUsedRides, getRemainingRides and getFirstRide each treat null as no rides.
     */
    private final List<PurchasedTicket> usedRides;

    /**
     * The card's own dates as given to the constructor; getValidFrom and getValidTo return the
     * first ride's dates instead.
     */
    public final Date multiCardValidFrom;
    public final Date multiCardValidTo;
    public final Map<String, String> validityText;
    public final long sortIndex;

    public MultiCardTicket(String orderId, String code, String transferCode, PurchasedTicket prototype,
                           Date multiCardValidFrom, Date multiCardValidTo, float price, int totalRides,
                           List<PurchasedTicket> usedRides, Map<String, String> validityText, long sortIndex) {
        // Ticket class, price type, special flag and type name come from the prototype. The
        // ValidationCode is passed as null; the card's code is kept in ticketCode.
        super(prototype.ticketClass, prototype.priceType, prototype.special, multiCardValidFrom, multiCardValidTo,
              null, price, prototype.typeName);
        Preconditions.checkNotNull(orderId);
        Preconditions.checkNotNull(prototype);
        Preconditions.checkNotNull(usedRides);
        this.ticketCode = code;
        this.transferCode = transferCode;
        this.orderId = orderId;
        this.totalRides = totalRides;
        this.prototype = prototype;
        this.multiCardValidFrom = multiCardValidFrom;
        this.multiCardValidTo = multiCardValidTo;
        this.usedRides = usedRides;
        this.validityText = validityText;
        this.sortIndex = sortIndex;
    }

    /**
     * Returns the used rides of the multiride card, or an empty list if there are none.
     *
     */
    public final List<PurchasedTicket> getUsedRides() {
        if (usedRides == null) {
            // Returns a new empty list on each call when there are no rides, so anything added to
            // it is not kept.
            return new ArrayList<PurchasedTicket>();
        } else {
            return usedRides;
        }
    }

    /**
     * Returns the number of remaining rides.
     *
     */
    public final int getRemainingRides() {
        // Example: totalRides 6 with 2 used rides gives 4. The result is not clamped, so more used
        // rides than totalRides gives a negative count.
        int remaining = totalRides;
        if (usedRides != null) {
            remaining -= usedRides.size();
        }
        return remaining;
    }

    @Override
    public final Date getValidFrom() {
        // Validity comes from the first used ride, not from multiCardValidFrom; before any ride is
        // used there is no start date.
        final PurchasedTicket firstRide = getFirstRide();
        Preconditions.checkNotNull(firstRide, "getValidFrom() called on an MFK before there are stamps");
        return firstRide.getValidFrom();
    }

    /**
     * Returns the first used ride in a multi-ride ticket. This ride's dates are used as the validity of the ticket.
     *
     * @return - the first ride, or null if there is none
     */
    public final PurchasedTicket getFirstRide() {
        PurchasedTicket firstRide = null;
        // Index 0 is taken as the first ride, so usedRides must stay in ride order.
        if (usedRides != null && !usedRides.isEmpty()) {
            firstRide = usedRides.get(0);
        }
        return firstRide;
    }

    @Override
    public final Date getValidTo() {
        final PurchasedTicket firstRide = getFirstRide();
        Preconditions.checkNotNull(firstRide, "getValidTo() called on an MFK before there are stamps");
        return firstRide.getValidTo();
    }

    /**
     * Returns, if {@link MultiCardTicket} has a transfer code.
     *
     */
    public final boolean hasTransferCode() {
        return !StringUtils.isBlank(transferCode);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof MultiCardTicket) {
            MultiCardTicket multiCardTicket = (MultiCardTicket) object;
            // Equal when ticketCode and orderId match (both null counts as a match) and the
            // used-ride counts agree, so using another ride makes the card unequal to its earlier
            // state.
            boolean isSameTicketCode = ticketCode != null ? ticketCode.equals(multiCardTicket.ticketCode) : multiCardTicket.ticketCode == null;
            if (isSameTicketCode) {
                if ((orderId != null) ? orderId.equals(multiCardTicket.orderId) : (multiCardTicket.orderId == null)) {
                    if (usedRides.size() == multiCardTicket.getUsedRides().size()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only orderId and ticketCode, both of which equals also compares, so the hash stays
        // the same as rides are used.
        int result = (orderId != null) ? orderId.hashCode() : 0;
        result = 31 * result + ((ticketCode != null) ? ticketCode.hashCode() : 0);
        return result;
    }

    /**
     * Compare to object
     *
     * @param o the object to compare
     * @return an integer used to determine whether this objects sort index is less than, equal to, or greater than the specified object
     */
    @Override
    public int compareTo(Object o) {
        final MultiCardTicket other = (MultiCardTicket) o;
        // Orders by sortIndex ascending. Casting o throws ClassCastException for anything but a
        // MultiCardTicket.
        final long resultCompare = this.sortIndex - other.sortIndex;
        int valid = 0;
        if (resultCompare< 0) {
            valid = -1;
        } else if (resultCompare > 0) {
            valid = +1;
        }
        return valid;
    }

    @Override
    public final int getModelVersion() {
        // Model version reported through SerializableModel; it is kept apart from the station
        // ticket versions.
        return 2;
    }

}
