/*
 * Gson target for the event list; events starts empty, so an absent data loops over zero events.
 */
package com.elnezo.account.floating.http;

import java.util.ArrayList;
import java.util.List;

public class EventInfo {
    public List<Event> events = new ArrayList<>();

    public static class Event {
        public String title;
        public String content;
    }
}
