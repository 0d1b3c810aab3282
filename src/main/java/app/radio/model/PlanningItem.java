/*
 * Turns a schedule JSON into program lists keyed by day code. parseSchedule accepts either a
 * wrapper holding a "result" object or the day map itself. It builds one PlanningItem per program
 * object through the JSON constructor, whose text fields come out empty when their key is missing.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlanningItem implements Serializable {

    public final String title;
    public final String hour;
    public final String startTime;
    public final String endTime;
    public final String imageUrl;
    public final String thumbnail;
    public final String image;
    public final String secondaryThumbnail;
    public final String secondaryImage;
    public final String tertiaryThumbnail;
    public final String tertiaryImage;

    public PlanningItem(JSONObject json) {
        title = json.optString("title");
        hour = json.optString("hour");
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        thumbnail = json.optString("thumbnail");
        image = json.optString("image");
        secondaryThumbnail = json.optString("secondaryThumbnail");
        secondaryImage = json.optString("secondaryImage");
        tertiaryThumbnail = json.optString("tertiaryThumbnail");
        tertiaryImage = json.optString("tertiaryImage");
        // The full image takes precedence: when image is missing or empty, imageUrl takes the
        // thumbnail instead.
        imageUrl = image.equals("") ? thumbnail : image;
    }

    /**
     * Parse the planning json: {"result": {"dayCode": [program, ...], ...}} (or the day map alone)
     *
     * @return programs by day code, in the order of the json
     */
    public static LinkedHashMap<String, ArrayList<PlanningItem>> parseSchedule(JSONObject json) throws JSONException {
        JSONObject days = json.has("result") ? json.getJSONObject("result") : json;
        LinkedHashMap<String, ArrayList<PlanningItem>> schedule = new LinkedHashMap<>();
        // The LinkedHashMap keeps the days in the order keys() yields them.
        Iterator<String> dayCodes = days.keys();
        while (dayCodes.hasNext()) {
            String dayCode = dayCodes.next();
            // Each day value must be an array of objects; otherwise getJSONArray or getJSONObject
            // throws JSONException and the whole parse fails.
            JSONArray programs = days.getJSONArray(dayCode);
            ArrayList<PlanningItem> items = new ArrayList<>();
            for (int i = 0; i < programs.length(); i++) {
                items.add(new PlanningItem(programs.getJSONObject(i)));
            }
            schedule.put(dayCode, items);
        }
        return schedule;
    }
}
