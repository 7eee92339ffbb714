package com.albedor.android.wemlin.tickets.service.rest.response;

import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;

import java.util.List;

/**
 * This is the response returned for the current purchases request sent to the server.
 */
public final class PurchasesResponse extends BaseResponse {

    /**
     * List of current purchases.
     */
    public final List<Purchase2> purchases;

    /**
     * The list is stored as given; the filter treats a null list as no purchases.
     */
    public PurchasesResponse(final String status, final String message,
            final List<Purchase2> purchases) {
        super(status, message);
        this.purchases = purchases;
    }

}
