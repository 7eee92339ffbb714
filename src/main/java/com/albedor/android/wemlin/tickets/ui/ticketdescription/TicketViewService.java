/*
 * Builds Android views that show a purchased ticket: a front side with description lines, price,
 * class and validity, and a rear side holding the validation code either as rows of text or as a
 * QR code. createTicketView is the entry point: buildTicketView picks a front layout by ticket
 * subtype, the rear comes from RearMultiCardView for multi-cards or from buildRearView otherwise,
 * and the pair is wrapped in FrontRearTicketView or SingleTicketView. All sizes are fractions of
 * the content width from the application's TicketSizes, and description text comes from its ticket
 * descriptions. Multi-card fronts list one row per ride; updateUsedRides rebinds rows that
 * fillRideViews already created on the same holder.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationConstants;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.tickets.view.FrontRearTicketView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.QrCodeImageView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.RearMultiCardView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.SingleTicketView;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;
import com.albedor.android.wemlin.tickets.ui.util.HtmlText;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TicketViewService {

    /**
     * Static day-pass ticket built at class load: first class, half price, price 10.0, one zone,
     * empty validation and station, with both validity dates set to the load time.
     */
    public static final PurchasedTicket sampleTicket = new PurchasedDayPassTicket2(
            TicketClass2.FIRST, PriceType.HALF_PRICE, false, new Date(), new Date(), ValidationConstants.EMPTY_VALIDATION,
            10.0f, "", new NumberOfZonesTicket(1), TicketSections.EMPTY_STATION);

    /**
     * Static multi-card with six total rides and an empty used-ride list, wrapping sampleTicket;
     * the zero id is given as a long literal.
     */
    public static final MultiCardTicket sampleMultiCardTicket = new MultiCardTicket("123", "123", "123", sampleTicket,
            new Date(), new Date(), 50f, 6, new ArrayList<PurchasedTicket>(), null, 0l);

    /**
     * Full date-time format for the front's validity line; taken once at construction and reused
     * by every call on this instance.
     */
    private final SimpleDateFormat validUntilFormat;
    /**
     * Short date-time format used by bindRideView for the time shown on each used-ride row.
     */
    private final SimpleDateFormat rideTimeFormat;
    /**
     * Two-decimal price format with '.' as separator, set up in the constructor and used only
     * through formatPrice.
     */
    private final DecimalFormat priceFormat;

    public TicketViewService() {
        // The default locale's symbols are kept, but the decimal separator is forced to '.', so
        // 3.5 gives "3.50" even where the locale uses a comma; the pattern has no grouping, so
        // 1234.5 gives "1234.50".
        final DecimalFormatSymbols chfCurrencyFormatSymbol = new DecimalFormatSymbols(
                Locale.getDefault());
        chfCurrencyFormatSymbol.setDecimalSeparator('.');
        priceFormat = new DecimalFormat("0.00", chfCurrencyFormatSymbol);
        // SimpleDateFormat instances are not thread-safe, so one service instance should be used
        // from a single thread.
        this.validUntilFormat = DateFormats.dateTimeFormat.get();
        this.rideTimeFormat = DateFormats.shortDateTimeFormat.get();
    }

    /**
     * The front is built first, then the rear; both choices test for MultiCardTicket, so a
     * multi-card always pairs RearMultiCardView with FrontRearTicketView. For other tickets the
     * rear can be null when the validation code type is neither "inmodo" nor "qr".
     */
    public final View createTicketView(final LayoutInflater inflater, final PurchasedTicket ticket) {

        final View frontView = buildTicketView(inflater, ticket);
        View rearView;
        if (ticket instanceof MultiCardTicket) {
            MultiCardTicket multiCardTicket = (MultiCardTicket) ticket;
            rearView = new RearMultiCardView(inflater.getContext(), multiCardTicket);
        } else {
            rearView = buildRearView(inflater, ticket);
        }
        if (ticket instanceof MultiCardTicket) {
            return new FrontRearTicketView(inflater.getContext(), frontView, rearView);
        } else {
            return new SingleTicketView(inflater.getContext(), frontView, rearView);
        }
    }

    /**
     * Computes the strings every layout shares, then dispatches on the subtype; the first matching
     * instanceof wins, so a subclass of an earlier-checked type takes that earlier branch, and a
     * subtype matching none returns null.
     */
    protected View buildTicketView(final LayoutInflater inflater, final PurchasedTicket ticket) {
        // Throws NullPointerException at once, before any field of the ticket is read.
        Preconditions.checkNotNull(ticket);

        final String validUntilString = this.validUntilFormat.format(ticket.getValidTo());
        String type;
        // Anything other than HALF_PRICE is shown as adult; a null priceType throws here because
        // equals is called on it.
        if (ticket.priceType.equals(PriceType.HALF_PRICE)) {
            type = TicketsApplication.getInstance().getString(R.string.reduced);
        } else {
            type = TicketsApplication.getInstance().getString(R.string.adult);
        }
        final String ticketClass;
        // The constant is on the left, so a null ticketClass falls through to second class instead
        // of throwing.
        if (TicketClass2.FIRST.equals(ticket.ticketClass)) {
            ticketClass = TicketsApplication.getInstance().getString(R.string.first_class);
        } else {
            ticketClass = TicketsApplication.getInstance().getString(R.string.second_class);
        }
        // Float to text, e.g. 10.0f becomes "10.0"; buildTicketLayout parses it back and reformats
        // it to "10.00".
        final String priceString = String.valueOf(ticket.price);
        final String typeAndClass = ticketClass + ", " + type;
        final String fqCode = ticket.typeName;

        // The special label is set only for station tickets with the special flag, but that flag
        // is passed as the return-ticket flag for every ticket type.
        String specialTicketLabel = null;
        final boolean canBeUsedAsReturnTicket = ticket.special;
        if (ticket instanceof StationTicket) {
            if (canBeUsedAsReturnTicket) {
                specialTicketLabel = TicketsApplication.getInstance().getString(R.string
                        .special_ticket_title);
            }
        }

        // Stays null if no branch below matches the ticket's type.
        View ticketView = null;
        if (ticket instanceof PurchasedRegularTicket) {
            ticketView = buildSingleTicketView(inflater, (PurchasedRegularTicket)ticket, validUntilString, priceString, typeAndClass, fqCode, specialTicketLabel, canBeUsedAsReturnTicket);
        } else if (ticket instanceof PurchasedShortTripTicket2) {
            ticketView = buildSingleTicketView(inflater, (PurchasedShortTripTicket2)ticket, validUntilString, priceString, typeAndClass, fqCode, specialTicketLabel, canBeUsedAsReturnTicket);

        } else if (ticket instanceof PurchasedZoneTicket2) {
            PurchasedZoneTicket2 purchasedZone = (PurchasedZoneTicket2) ticket;
            TicketDescription ticketDescription = TicketsApplication.getInstance().getTicketDescriptions().createPurchasedTicketLines(purchasedZone);
            ticketView = buildTicketLayout(inflater, ticketDescription.lineTop, ticketDescription.lineBottom, specialTicketLabel, typeAndClass, fqCode, validUntilString, priceString, canBeUsedAsReturnTicket);

        } else if (ticket instanceof PurchasedDayPassTicket2) {
            PurchasedDayPassTicket2 purchasedDayPass = (PurchasedDayPassTicket2) ticket;
            TicketDescription ticketDescription = TicketsApplication.getInstance().getTicketDescriptions().createPurchasedTicketLines(purchasedDayPass);
            ticketView = buildTicketLayout(inflater, ticketDescription.lineTop, ticketDescription.lineBottom, specialTicketLabel, typeAndClass, fqCode, validUntilString, priceString, canBeUsedAsReturnTicket);

        } else if (ticket instanceof MultiCardTicket) {
            // Multi-card fronts are built with the activate button hidden.
            ticketView = buildMultiCardView(inflater, (MultiCardTicket) ticket, false);

        } else if (ticket instanceof PurchasedNineOClockDayPassTicket) {
            PurchasedNineOClockDayPassTicket ticket2 = (PurchasedNineOClockDayPassTicket) ticket;
            TicketDescription ticketDescription = TicketsApplication.getInstance().getTicketDescriptions().createPurchasedTicketLines(ticket2);
            ticketView = buildTicketLayout(inflater, ticketDescription.lineTop, ticketDescription.lineBottom, specialTicketLabel, typeAndClass, fqCode, validUntilString, priceString, canBeUsedAsReturnTicket);

        } else if (ticket instanceof PurchasedNightTicket) {
            PurchasedNightTicket ticket2 = (PurchasedNightTicket) ticket;
            TicketDescription ticketDescription = TicketsApplication.getInstance().getTicketDescriptions().createPurchasedTicketLines(ticket2);
            ticketView = buildTicketLayout(inflater, ticketDescription.lineTop, ticketDescription.lineBottom, specialTicketLabel, typeAndClass, fqCode, validUntilString, priceString, canBeUsedAsReturnTicket);
        }
        return ticketView;
    }

    /**
     * Fetches the two description lines for the ticket, then hands everything to the shared ticket
     * layout.
     */
    private View buildSingleTicketView(LayoutInflater inflater, PurchasedShortTripTicket2 purchasedTicket, String validUntilString, String priceString, String typeAndClass, String fqCode, String specialTicketLabel, boolean canBeUsedAsReturnTicket) {
        TicketDescription ticketDescription = TicketsApplication.getInstance().getTicketDescriptions().createPurchasedTicketLines(purchasedTicket);
        return buildTicketLayout(inflater, ticketDescription.lineTop, ticketDescription.lineBottom, specialTicketLabel, typeAndClass, fqCode, validUntilString, priceString, canBeUsedAsReturnTicket);
    }

    /**
     * Inflates the multi-card layout and sizes every part from the content width, then fills one
     * row per ride. With a content width of 600: padding is 30, left is 35, the top layout's left
     * padding is 70, and the right marker and several right paddings are 40.
     */
    public final View buildMultiCardView(final LayoutInflater inflater,
                                         final MultiCardTicket purchasedMultiCardTicket,
                                         final boolean activateEnabled
    ) {
        final TicketSizes ticketSizeService = TicketsApplication.getInstance().getTicketSizes();
        final ViewGroup multiCardLayout = (ViewGroup) inflater.inflate(R.layout.multicard_layout, null);
        final ImageView rightMarker = (ImageView) multiCardLayout.findViewById(R.id.multicardRightMarker);
        final ViewGroup ridesHolder = (ViewGroup) multiCardLayout.findViewById(R.id.ridesHolder);
        final View logo = multiCardLayout.findViewById(R.id.mfkLogo);

        final View multicardTopLayout = multiCardLayout.findViewById(R.id.multicardTopHolder);
        final View ridesSeparator = multiCardLayout.findViewById(R.id.multicardRidesSeparator);

        final TextView multiCardTopDescriptionHeightEnforcer = (TextView) multiCardLayout.findViewById(R.id.multiCardTopDescriptionHeightEnforcer);
        // The height enforcer gets four line breaks, one added before the loop and three inside
        // it, appended to the builder's starting text, so that view reserves the height of several
        // empty lines whatever the real description holds.
        TextBuilder builder = TextBuilder.createEmpty();
        StringBuilder breakString = new StringBuilder();
        breakString.append("<br/>");
        for (int i = 0; i < 3; i++) {
            breakString.append("<br/>");
        }
        builder.text = TextUtils.concat(builder.text, Html.fromHtml(breakString.toString()));
        multiCardTopDescriptionHeightEnforcer.setText(builder.text);
        // One twentieth of the content width, used for the description, button and inner paddings.
        final int padding = ticketSizeService.getContentWidth() / 20;
        final ViewGroup activateButtonHolder = (ViewGroup) multiCardLayout.findViewById(R.id.multicard_button_holder);
        final TextView topDescription = (TextView) multiCardLayout.findViewById(R.id.multiCardTopDescription);
        // Both description lines come from one call, so top and bottom always describe the same
        // ticket.
        final TicketDescription multiCardTicketDescription= TicketsApplication.getInstance().getTicketDescriptions().createMultiCardLines(purchasedMultiCardTicket);
        topDescription.setText(multiCardTicketDescription.lineTop);
        topDescription.setPadding(0, 0, padding, padding);
        ticketSizeService.setTextSizeFor(topDescription, TicketSizes.TextSizeType.SIZE_11);
        final View bottomDescriptionHolder = multiCardLayout.findViewById(R.id.multicardBottomDescriptionHolder);
        final TextView bottomDescription = (TextView) multiCardLayout.findViewById(R.id.multicardBottomDescription);
        bottomDescription.setPadding(padding, padding, padding, padding);
        bottomDescription.setText(multiCardTicketDescription.lineBottom);
        ticketSizeService.setTextSizeFor(bottomDescription, TicketSizes.TextSizeType.SIZE_12);
        int left = ticketSizeService.getContentWidth() / 17;
        // Separator is inset by 1/17 of the width on the left and 1/15 on the right, matching the
        // ride rows' index column and the marker width.
        ridesSeparator.setPadding(left, 0, ticketSizeService.getContentWidth() / 15, 0);

        ticketSizeService.setLogoSize(logo);

        int top = ticketSizeService.getContentWidth() / 20;
        // Left padding is twice the ride index width, so the top block is indented past the index
        // column.
        multicardTopLayout.setPadding(left * 2, top, 0, 0);

        // Right marker is 1/15 of the content width wide, fills the height and is pinned to the
        // right edge.
        FrameLayout.LayoutParams usedRidesLayoutParams = new FrameLayout.LayoutParams(
                ticketSizeService.getContentWidth() / 15, RelativeLayout.LayoutParams.MATCH_PARENT);
        usedRidesLayoutParams.gravity = Gravity.RIGHT;
        rightMarker.setLayoutParams(usedRidesLayoutParams);


        bottomDescriptionHolder.setPadding(0, 0, 0, ticketSizeService.getContentWidth() / 15);

        // INVISIBLE rather than GONE keeps the holder's space, so the layout measures the same
        // whether activation is enabled or not.
        if (!activateEnabled) {
            activateButtonHolder.setVisibility(View.INVISIBLE);
        }

        activateButtonHolder.setPadding(padding, padding, ticketSizeService.getContentWidth() / 15, 0);
        // Rides are filled last, after the surrounding sizes are set.
        fillRideViews(inflater, purchasedMultiCardTicket, ticketSizeService, ridesHolder);

        return multiCardLayout;
    }

    /**
     * Clears the holder first so a rebuild never duplicates rows, then adds exactly totalRides
     * rows, each 1/14 of the content width tall. Used rides fill the first rows newest first; e.g.
     * with 3 used, row 0 shows entry 2 and row 2 shows entry 0. Used rides beyond totalRides get
     * no row, and zero total rides leaves the holder empty.
     */
    private void fillRideViews(LayoutInflater inflater,  MultiCardTicket purchasedMultiCardTicket,   TicketSizes ticketSizeService,  ViewGroup ridesHolder) {
        ridesHolder.removeAllViews();
        ridesHolder.setPadding(0, 0, ticketSizeService.getContentWidth() / 15, 0);
        final List<PurchasedTicket> usedTickets = purchasedMultiCardTicket.getUsedRides();
        final int usedTicketsCount = usedTickets.size();
        int totalRides = purchasedMultiCardTicket.totalRides;
        for (int i = 0; i < totalRides; i++) {
            final View rideView = inflater.inflate(R.layout.partial_ride_info_layout, ridesHolder, false);
            LinearLayout.LayoutParams rideViewLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ticketSizeService.getContentWidth() / 14);
            rideView.setLayoutParams(rideViewLayoutParams);
            final TextView index = (TextView) rideView.findViewById(R.id.muticard_ride_index);
            final TextView leftTextView = (TextView) rideView.findViewById(R.id.muticard_ride_left_text);
            final TextView rightTextView = (TextView) rideView.findViewById(R.id.muticard_ride_right_text);
            // Index column is 1/17 of the content width wide, the same as the left padding
            // bindRideView gives used rows.
            index.setLayoutParams(new LinearLayout.LayoutParams(ticketSizeService.getContentWidth() / 17, RelativeLayout.LayoutParams.MATCH_PARENT));
            ticketSizeService.setTextSizeFor(leftTextView, TicketSizes.TextSizeType.SIZE_10);
            ticketSizeService.setTextSizeFor(rightTextView, TicketSizes.TextSizeType.SIZE_10);

            int mfkInnerPadding = ticketSizeService.getContentWidth() / 20;
            // Left text is inset by half of 1/20 of the width, e.g. 15 at a content width of 600.
            leftTextView.setPadding((int) (mfkInnerPadding / 2f), 0, 0, 0);
            // Used rides come first, newest first, and show no index
            if (i < usedTicketsCount) {
                // Reads the list from its end, so the most recent used ride is on top.
                final PurchasedTicket usedRide = usedTickets.get(usedTicketsCount - i - 1);
                bindRideView(rideView, index, leftTextView, rightTextView, usedRide);
            } else {
                // Unused rows count down; with totalRides 6 and 2 used, rows 2 to 5 show 4, 3, 2
                // and 1.
                index.setVisibility(View.VISIBLE);
                index.setText(String.valueOf(totalRides - i));
                ticketSizeService.setTextSizeFor(index, TicketSizes.TextSizeType.SIZE_13);
            }

            ridesHolder.addView(rideView);
        }
    }


    /**
     * Rebinds the first used-count rows in place, in the same newest-first order as fillRideViews,
     * without touching the rows of unused rides. The holder must already hold at least that many
     * rows, since getChildAt gives null past the end and the lookup below would then throw.
     */
    public final void updateUsedRides(MultiCardTicket purchasedMultiCardTicket, ViewGroup ridesHolder) {


        List<PurchasedTicket> usedTickets = purchasedMultiCardTicket.getUsedRides();
        int usedTicketsCount = usedTickets.size();
        for (int i = 0; i < usedTicketsCount; i++) {
            final View rideView = ridesHolder.getChildAt(i);
            final PurchasedTicket usedRide = usedTickets.get(usedTicketsCount - i - 1);

            final TextView index = (TextView) rideView.findViewById(R.id.muticard_ride_index);
            final TextView leftTextView = (TextView) rideView.findViewById(R.id.muticard_ride_left_text);
            final TextView rightTextView = (TextView) rideView.findViewById(R.id.muticard_ride_right_text);
            bindRideView(rideView, index, leftTextView, rightTextView, usedRide);
        }
    }

    /**
     * Turns one row into a used-ride row: the index is hidden, the row is indented by 1/17 of the
     * content width, the left text is the start station's short name for station tickets and empty
     * otherwise, and the right text is the ride's valid-from time. Colors are set on every bind,
     * so a row rebound after its ride expires switches from primary to secondary text.
     */
    public final void bindRideView(
            final View rideView,
            final TextView index,
            final TextView leftTextView,
            final TextView rightTextView,
            final PurchasedTicket usedRide) {
        Preconditions.checkNotNull(rideView);
        Preconditions.checkNotNull(usedRide);
        // GONE frees the index column's width; the row's left padding then stands in for it.
        index.setVisibility(View.GONE);
        final int leftPadding = TicketsApplication.getInstance().getTicketSizes().getContentWidth() / 17;
        rideView.setPadding(leftPadding, 0, 0, 0);
        CharSequence infoTextLeft;
        final CharSequence infoTextRight;
        {
            CharSequence shortName = null;
            if (usedRide instanceof StationTicket) {
                shortName = ((StationTicket) usedRide).startStation.shortName;
            }

            // Uses the valid-from time, so a row shows when the ride began, not when it ends.
            infoTextRight = rideTimeFormat.format(usedRide.getValidFrom());
            if (shortName != null) {
                infoTextLeft = shortName;
            } else {
                infoTextLeft = "";
            }
        }

        // Status is taken against the current time at bind time, so a row changes look only when
        // it is bound again.
        final TicketStatus status = TicketValidityFilter.getValidity(new Date(), usedRide);
        CharSequence rideTextRight;
        if (TicketStatus.VALID.equals(status)) {
            rideTextRight = infoTextRight;
            final int primaryTextColor = TicketsApplication.getInstance().getResources().getColor(R.color.primary_text);
            leftTextView.setTextColor(primaryTextColor);
            rightTextView.setTextColor(primaryTextColor);
            // Only a currently valid ride is shown in bold, on top of the primary color.
            infoTextLeft = HtmlText.bold(infoTextLeft);
            rideTextRight = HtmlText.bold(rideTextRight);
        } else {
            rideTextRight = infoTextRight;
            final int secondaryTextColor = TicketsApplication.getInstance().getResources().getColor(R.color.secondary_text);
            leftTextView.setTextColor(secondaryTextColor);
            rightTextView.setTextColor(secondaryTextColor);
        }

        leftTextView.setText(infoTextLeft);


        rightTextView.setText(rideTextRight);
    }

    /**
     * Constructs a ticket with all required elements
     *
     * @param inflater          - layout inflater
     * @param ticketFrom        - top description line
     * @param ticketTo          - bottom description line
     * @param special           - special ticket label, appended to the bottom line
     * @param priceTypeAndClass - price type and class
     * @param fqDescription     - fq code
     * @param validUntil        - validity date
     * @param price             - ticket price, as string
     * @param returnTicket      - if flag returnTicket is set - show return icon.
     * @return ticket view
     */

    private View buildTicketLayout(final LayoutInflater inflater, CharSequence ticketFrom, CharSequence ticketTo, CharSequence special, CharSequence priceTypeAndClass, CharSequence fqDescription, CharSequence validUntil, CharSequence price, final boolean returnTicket) {

        // Only these four are checked; the description lines, the special label and the fq text
        // may be null.
        Preconditions.checkNotNull(inflater);
        Preconditions.checkNotNull(validUntil);
        Preconditions.checkNotNull(price);
        Preconditions.checkNotNull(priceTypeAndClass);

        View resultView = inflater.inflate(R.layout.ticket_layout, null);
        TextView tvPrice, tvValidity, tvPriceTypeAndClass, tvDescriptionLineTop, tvDescriptionLineBottom, tvValidUntil, tvFqCode;
        ImageView ivLogo;
        ImageView ivReturnTicket;

        ivLogo = (ImageView) resultView.findViewById(R.id.ticketLogo);

        tvPrice = (TextView) resultView
                .findViewById(R.id.ticketLayoutPrice);
        tvValidity = (TextView) resultView
                .findViewById(R.id.ticketLayoutValidUntil);
        tvPriceTypeAndClass = (TextView) resultView
                .findViewById(R.id.ticketLayoutPriceTypeAndClass);
        tvDescriptionLineTop =
                (TextView) resultView.findViewById(R.id.ticketLayoutDescriptionLineTop);
        tvDescriptionLineBottom = (TextView) resultView.findViewById(R.id.ticketLayoutDescriptionLineBottom);
        tvValidUntil = (TextView) resultView.findViewById(R.id.ticketLayoutValidUntilLabel);
        tvFqCode = (TextView) resultView.findViewById(R.id.ticketLayoutFqCode);
        ivReturnTicket = (ImageView) resultView.findViewById(R.id.ticketLayoutReturnTicket);
        View layoutTextHolderWithPadding = resultView.findViewById(R.id.ticketLayoutTextHolderWithPadding);

        // Every text view keeps the boldness its layout gave it but is switched to the sans-serif
        // family; a view without a typeface is treated as regular.
        TextView[] textViews = {tvDescriptionLineTop, tvDescriptionLineBottom, tvPrice, tvFqCode, tvPriceTypeAndClass, tvValidity, tvValidUntil};
        Typeface regular = Typeface.SANS_SERIF;
        Typeface bold = Typeface.create(regular, Typeface.BOLD);
        for (TextView textView : textViews) {
            if (textView != null) {
                Typeface currentTypeface = textView.getTypeface();
                boolean isBoldText = currentTypeface != null ? currentTypeface.isBold() : false;
                textView.setTypeface(isBoldText ? bold : regular);
            }
        }

        // The price string is parsed back to a number, e.g. "10.0" becomes 10.0 and then "CHF
        // 10.00"; text that is not a number throws NumberFormatException.
        tvPrice.setText("CHF " + formatPrice(Double.valueOf(price.toString())));
        tvPriceTypeAndClass.setText(priceTypeAndClass);
        tvValidity.setText(validUntil);
        tvFqCode.setText(fqDescription);
        // The return icon is only ever made visible here, never hidden by this method.
        if (returnTicket) {
            ivReturnTicket.setVisibility(View.VISIBLE);
        }

        // A non-empty special label is appended after the bottom line with one space, e.g. bottom
        // text plus " " plus the label; if the bottom line is null the label stands alone.
        CharSequence chunk = TextUtils.isEmpty(special) ? null : special;
        CharSequence bottomLineText;
        if (!TextUtils.isEmpty(chunk)) {
            bottomLineText = TextUtils.concat(ticketTo != null ? ticketTo + " " : "", chunk);
        } else {
            bottomLineText = ticketTo;
        }

        // Empty lines are made invisible rather than removed, so the other lines keep their
        // positions.
        setTextOrHide(tvDescriptionLineTop, ticketFrom);
        setTextOrHide(tvDescriptionLineBottom, bottomLineText);
        TicketSizes ticketSizeService = TicketsApplication.getInstance().getTicketSizes();
        ticketSizeService.setLogoSize(ivLogo);
        int ticketContentWidth = ticketSizeService.getContentWidth();

        // we want ticket return logo 1/10 of width
        int returnTicketWidth = ticketContentWidth / 10;
        // and 1/15 of width as its height
        int returnTickeHeight = (int)(ticketContentWidth / 1.0f / 15);
        ivReturnTicket.getLayoutParams().width = returnTicketWidth;
        ivReturnTicket.getLayoutParams().height = returnTickeHeight;
        // Text sizes come from the shared size service, so every ticket scales with the same
        // content width.
        ticketSizeService.setTextSizeFor(tvPrice, TicketSizes.TextSizeType.SIZE_5);
        ticketSizeService.setTextSizeFor(tvPrice, TicketSizes.TextSizeType.SIZE_5);
        ticketSizeService.setTextSizeFor(tvValidity, TicketSizes.TextSizeType.SIZE_6);
        ticketSizeService.setTextSizeFor(tvValidUntil, TicketSizes.TextSizeType.SIZE_8);
        ticketSizeService.setTextSizeFor(tvDescriptionLineTop, TicketSizes.TextSizeType.SIZE_2);
        ticketSizeService.setTextSizeFor(tvFqCode, TicketSizes.TextSizeType.SIZE_1);
        ticketSizeService.setTextSizeFor(tvPriceTypeAndClass, TicketSizes.TextSizeType.SIZE_4);
        ticketSizeService.setTextSizeFor(tvDescriptionLineBottom, TicketSizes.TextSizeType.SIZE_3);


        // The text holder is sized to the inner width by half the width, with right padding of
        // 1/30 of the width, e.g. 20 at 600.
        FrameLayout.LayoutParams layoutTextHolderWithPaddingParams = new FrameLayout.LayoutParams(ticketSizeService.getInnerWidth(), ticketSizeService.getHalfWidth());
        layoutTextHolderWithPadding.setLayoutParams(layoutTextHolderWithPaddingParams);
        layoutTextHolderWithPadding.setPadding(TicketSizes.unitWidth(ticketSizeService.getContentWidth()), 0, ticketSizeService.getContentWidth() / 30, 0);
        return resultView;
    }

    /**
     * INVISIBLE keeps the view's space in the layout; when hiding, the old text is left as it was.
     */
    private static void setTextOrHide(final TextView textView, final CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always two decimals with '.', e.g. 2 gives "2.00" and 7.255 is rounded by DecimalFormat's
     * default half-even mode.
     */
    public final String formatPrice(final double amount) {
        return this.priceFormat.format(amount);
    }


    /**
     * Builds rear view for pass
     *
     * @return rear view, or null for an unknown validation code type
     */
    public static View buildRearView(final LayoutInflater inflater, final PurchasedTicket ticket) {

        // The rear view is chosen by the validation code's type string; the ticket and its code
        // must be non-null, as the type is read at once.
        View rearView = null;
        final ValidationCode code = ticket.code;
        if ("inmodo".equals(code.type)) {

            ViewGroup sacLayout = (ViewGroup) inflater.inflate(R.layout.ticket_rear_layout, null);
            // Each comma-separated piece becomes one bold row; "A,B,C" gives three rows, and
            // String.split drops trailing empty pieces, so "A,B," gives two.
            String[] sacItems = code.payload.split(",");
            // Now add the SAC rows as text views
            for (String sacItem : sacItems) {
                TextView sacItemView = (TextView) inflater.inflate(R.layout.textview_large, sacLayout, false);
                sacItemView.setText(sacItem);
                TicketsApplication.getInstance().getTicketSizes().setTextSizeFor(sacItemView, TicketSizes.TextSizeType.SIZE_7);
                ViewHelpers.setBoldTypeface(sacItemView);
                sacLayout.addView(sacItemView);
            }
            rearView = sacLayout;
        } else if ("qr".equals(code.type)) {

            final TicketSizes ticketSizeService = TicketsApplication.getInstance().getTicketSizes();
            ViewGroup rearSideQrCodeLayout = (ViewGroup) inflater.inflate(R.layout.layout_qr_codes, null);
            QrCodeImageView qrCodeImageView = (QrCodeImageView) rearSideQrCodeLayout.findViewById(R.id.qrCodeHolder);
            // The QR area is a square of the smaller of inner width and half width; e.g. 560 and
            // 300 give 300 by 300.
            int qrWidth = ticketSizeService.getInnerWidth();
            int qrHeight = ticketSizeService.getHalfWidth();
            if (qrHeight >= qrWidth) {
                qrHeight = qrWidth;
            } else {
                qrWidth = qrHeight;
            }
            // Base64-decoded bytes are mapped one to one onto characters with ISO-8859-1, so every
            // byte value reaches the QR text unchanged.
            byte[] data = Base64.decode(code.payload, Base64.DEFAULT);
            String text = new String(data, Charset.forName("ISO-8859-1"));
            // URI encoding is off, so the decoded text is encoded into the QR code as it is.
            BitMatrix matrix = createQrBitMatrix(text, qrWidth, qrHeight, false);
            qrCodeImageView.setBitMatrix(matrix);
            rearView = rearSideQrCodeLayout;
        }
        return rearView;
    }

    /**
     * Encodes the text as a QR code of the given size and returns null when ZXing throws
     * WriterException, which is logged. When applyUtf8Encoding is set the text is first
     * percent-encoded with Uri.encode, whose second argument lists the characters left unescaped.
     */
    public static BitMatrix createQrBitMatrix(String data, int width, int height, boolean applyUtf8Encoding) {
        // Start time for measuring how long the encoding takes.
        long start = System.currentTimeMillis();
        Writer writer = new QRCodeWriter();


        String finalData = applyUtf8Encoding ? Uri.encode(data, "ISO-8859-1") : data;
        BitMatrix bm = null;
        try {
            bm = writer.encode(finalData,
                    BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            Log.e("TicketViewService", "Error generating QR code", e);
        }
        long took = System.currentTimeMillis() - start;
        StringBuilder sb = new StringBuilder();
        sb.append("Generating QR code bit matrix took ").append(took).append(" ms");
        return bm;
    }

    /**
     * Draws one pixel per matrix cell, black for set cells and white otherwise, column by column
     * into an ARGB_8888 bitmap of the matrix's own size. The matrix must be non-null, so callers
     * have to check what createQrBitMatrix returned.
     */
    public static Bitmap toQrBitmap(BitMatrix bitMatrix) {
        long start = System.currentTimeMillis();
        int height = bitMatrix.getHeight();
        int width = bitMatrix.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Elapsed time for the pixel loop, measured the same way as in createQrBitMatrix.
        long took = System.currentTimeMillis() - start;
        StringBuilder sb = new StringBuilder();
        sb.append("Creating bitmap from QR code bit matrix took ").append(took).append(" ms");
        return bmp;
    }
}
