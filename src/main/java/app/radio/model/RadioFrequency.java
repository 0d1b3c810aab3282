/*
 * Holds a description and frequency pair, with parseFrequencies building one per element of a JSON
 * "result" array, in array order.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioFrequency implements Serializable {

    private static final String logTag = RadioFrequency.class.getSimpleName();
    public final String description;
    public final String frequency;
    private String cachedString;

    public RadioFrequency(String description, String frequency) {
        this.description = description;
        this.frequency = frequency;
    }

    /**
     * Requires a "result" array whose elements each have "desc": one element without it makes
     * fromJson throw, and the whole call fails. A missing "freq" becomes "".
     */
    public static ArrayList<RadioFrequency> parseFrequencies(JSONObject jsonObject) throws JSONException {
        JSONArray jArray = jsonObject.getJSONArray("result");
        ArrayList<RadioFrequency> frequencies = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject obj = jArray.getJSONObject(i);
            RadioFrequencyBuilder b = RadioFrequencyBuilder.fromJson(obj);
            frequencies.add(b.build());
        }
        return frequencies;
    }

    /**
     * Equal when both description and frequency match, and hashCode combines the same two fields
     * with the 31 multiplier. Both fields must be non-null; values from fromJson meet this because
     * getString and optString return text.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RadioFrequency that = (RadioFrequency) obj;
        if (!description.equals(that.description)) {
            return false;
        }
        return frequency.equals(that.frequency);
    }

    @Override
    public int hashCode() {
        int result = description.hashCode();
        result = 31 * result + frequency.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Built on the first call and cached for every later call.
        if (cachedString == null) {
            cachedString = "RadioFrequence{" +
                    "desc='" + description + '\'' +
                    ", freq='" + frequency + '\'' +
                    '}';
        }
        return cachedString;
    }

    public static class RadioFrequencyBuilder {
        private String description;
        private String frequency;

        RadioFrequencyBuilder(String description) {
            this.description = description;
        }

        public static RadioFrequencyBuilder create(String description) {
            return new RadioFrequencyBuilder(description);
        }

        /**
         * desc is required and throws JSONException when missing; freq is optional.
         */
        public static RadioFrequencyBuilder fromJson(JSONObject jsonObject) throws JSONException {
            return RadioFrequencyBuilder.create(jsonObject.getString("desc"))
                    .setFrequency(jsonObject.optString("freq"));
        }

        public RadioFrequencyBuilder setFrequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public RadioFrequency build() {
            return new RadioFrequency(description, frequency);
        }
    }
}
