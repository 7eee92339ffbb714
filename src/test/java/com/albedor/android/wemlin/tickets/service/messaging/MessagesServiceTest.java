/*
 * Tests the message list read from the server and the filter that drops messages already shown.
 * The notifications come back in server order with dates, localized titles and button actions
 * parsed. MessageFilter reads the app's message history, so marking a message as shown through
 * that history changes what the next filterNotShown call returns.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import static org.junit.Assert.assertEquals;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesServiceTest extends WithTicketServer {

    @Test
    public void messagesAreReadWithTheirDatesAndOnlyActiveOnesNotShownYetRemain() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        List<MessageModel> messages = app.getMessageList().messages.getNotifications();
        assertEquals(3, messages.size());
        MessageModel strike = messages.get(2);
        // The pattern has no zone, so it parses in the default time zone; the assertion needs the
        // model's active-from date to fall on that same instant.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2015-03-01T00:00:00"), strike.getActiveFrom());
        assertEquals("Streik", strike.getTitle().getDe());
        assertEquals("LINK", messages.get(1).getButtons().get(0).getAction().getType());

        MessageFilter filter = new MessageFilter(app.getMessageHistory());
        // With the current date, only 2 of the 3 messages pass the filter: one is dropped even
        // before anything is marked shown.
        assertEquals(2, filter.filterNotShown(messages, new Date()).size());
        // Marking "welcome" shown is stored in the history the filter was built on, so the next
        // call on the same filter sees it.
        app.getMessageHistory().setShown("welcome", true);
        List<MessageModel> remaining = filter.filterNotShown(messages, new Date());
        assertEquals(1, remaining.size());
        assertEquals("timetable", remaining.get(0).getId());
    }
}
