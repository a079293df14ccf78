// Stand-in for the Countly analytics SDK: keeps the events it is given, in memory, and sends nothing.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Countly {
    private static final Countly sharedInstance = new Countly();
    private final List<Event> events = new ArrayList<Event>();
    private int startedActivityCount;

    public static Countly sharedInstance() {
        return sharedInstance;
    }

    /** Nothing is sent, so the server and the app key are not needed. */
    public void init(Context context, String serverURL, String appKey) {
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        events.add(new Event(key, segmentation, count, 0));
    }

    /** As recordEvent, with a sum: the event of a login. */
    public synchronized void recordEventForLogin(String key, Map<String, String> segmentation, int count, double sum) {
        events.add(new Event(key, segmentation, count, sum));
    }

    /** A session lasts while at least one activity is started. */
    public synchronized void onStart(Activity activity) {
        startedActivityCount++;
    }

    public synchronized void onStop() {
        if (startedActivityCount > 0) {
            startedActivityCount--;
        }
    }

    /** The events recorded so far, oldest first (for tests: nothing is sent anywhere). */
    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    public static class Event {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;
        public final double sum;

        Event(String key, Map<String, String> segmentation, int count, double sum) {
            this.key = key;
            this.segmentation = segmentation == null ? null : new HashMap<String, String>(segmentation);
            this.count = count;
            this.sum = sum;
        }
    }
}
