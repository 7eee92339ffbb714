/*
 * Shows a ZXing BitMatrix as an image: TicketViewService.toQrBitmap turns the matrix into a
 * bitmap, which is wrapped in a drawable and scaled to fit the view.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketViewService;
import com.google.zxing.common.BitMatrix;

/**
 * Shows a QR code, scaled to the view without smoothing its modules.
 */
public class QrCodeImageView extends ImageView {

    public QrCodeImageView(Context context) {
        super(context);
    }

    public QrCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The code to show; null shows none. */
    public void setBitMatrix(BitMatrix matrix) {
        if (matrix == null) {
            setImageDrawable(null);
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), TicketViewService.toQrBitmap(matrix));
        // Without filtering, scaling up copies pixels instead of blending them, so module edges
        // stay sharp for a scanner.
        drawable.setFilterBitmap(false);
        // FIT_CENTER keeps the bitmap's aspect ratio, so a square code is never stretched.
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(drawable);
    }
}
