/*
 * Declares a static track entry point taking an event category and action.
 */
package app.integrations;

public class EventTracker {
    public static void track(String category, String action) {
    }
}
