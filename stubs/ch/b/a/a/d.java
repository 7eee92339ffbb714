/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.a;

import ch.net.session.a_2;
import ch.net.session.f;
import ch.net.session.g;
import ch.net.session.k;
import ch.net.session.q;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payment or card registration. It answers unpaid: it ends cancelled, unless a test has called
 * {@link #payWith} first. Then a registration ends completed with that card, and a payment
 * tells the ticket server (the port setting tickets.server.port) that the order is paid, as the
 * provider tells a shop, and ends completed with the card it was paid with.
 */
public class d {

    private static volatile a_2 payingCard;

    public final q a = new q();
    /** Told of the outcome. */
    public final List<b_2> b = new CopyOnWriteArrayList<b_2>();
    private final f payment;
    private final g method;

    public d(ch.b.a.a.a_2 display, ch.net.session.d registration) {
        this((f) null, (g) null);
    }

    public d(ch.b.a.a.a_2 display, f payment) {
        this(payment, null);
    }

    public d(ch.b.a.a.a_2 display, f payment, g method) {
        this(payment, method);
    }

    private d(f payment, g method) {
        this.payment = payment;
        this.method = method;
    }

    /** For tests only: later processes pay, or register, with the card; null makes them unpaid again. */
    public static void payWith(a_2 card) {
        payingCard = card;
    }

    /** Starts the process in the background; its listeners are told of the outcome. */
    public void start() {
        synchronized (a) {
            if (a.i_2 != k.a) {
                throw new IllegalStateException("Process already started");
            }
            a.i_2 = k.b;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                a_2 card = payingCard;
                if (card == null) {
                    a.i_2 = k.f;
                } else if (payment == null) {
                    a.complete(card);
                } else {
                    try {
                        notifyShop(payment.refNo);
                        a.complete(method instanceof a_2 ? (a_2) method : card);
                    } catch (IOException e) {
                        a.fail(e);
                    }
                }
                for (b_2 listener : b) {
                    listener.a(d.this);
                }
            }
        }, "payment").start();
    }

    private static void notifyShop(String refNo) throws IOException {
        URL url = new URL("http://localhost:" + System.getProperty("tickets.server.port", "8080")
                + "/paymentNotification");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(("refno=" + URLEncoder.encode(refNo, "UTF-8")).getBytes("UTF-8"));
        out.close();
        Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String text = answer.hasNext() ? answer.next() : "";
        connection.disconnect();
        if (!text.contains("\"SUCCESS\"")) {
            throw new IOException("Payment notification refused: " + text);
        }
    }
}
