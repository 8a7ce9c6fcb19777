package unnamed;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for the events last loaded, which the events list, map and AR screens show;
 * empty until the first load.
 */
public class EventsCache {

    private static List<Event> events = new ArrayList<>();

    public static List<Event> getEvents() {
        return events;
    }

    public static void setEvents(List<Event> events) {
        EventsCache.events = events;
    }
}
