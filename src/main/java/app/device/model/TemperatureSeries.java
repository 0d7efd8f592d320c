/*
 * Keeps a device's temperature readings as time-stamped samples held in ascending time order. The
 * JSON constructor reads a string field that is itself JSON. It accepts either an object whose
 * values are samples or an array of samples. toMap always writes the object form, keyed by each
 * sample's time. addSample re-sorts after every insertion, so getLatest can take the last element
 * as the newest reading.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class TemperatureSeries extends BaseModel {

    public ArrayList<Sample> samples;
    public long dataId = -1;
    public boolean verify = false;

    public TemperatureSeries() {
        samples = new ArrayList<>();
    }

    public TemperatureSeries(JSONObject serializer) {
        samples = new ArrayList<>();
        // A null source gives an empty series with dataId -1 and verify false.
        if (serializer == null) {
            return;
        }
        try {
            dataId = serializer.optLong("dataId", -1);
            // Only the integer 1 counts as verified; any other value, or a missing key, gives
            // false.
            verify = serializer.optInt("verify", 0) == 1;
            // The samples arrive as a JSON string rather than a nested value, so they are parsed a
            // second time. If the text is not an object, the constructor throws before any sample
            // is added, so the list is still empty for the array attempt below.
            JSONObject datas = new JSONObject(serializer.optString("datas", "{}"));
            Iterator key = datas.keys();
            while (key.hasNext()) {
                // The key order of a JSONObject is not defined, which is why the list is sorted
                // after the loop; values that are not objects are skipped.
                JSONObject sample = datas.optJSONObject(key.next().toString());
                if (sample == null) {
                    continue;
                }
                Sample s = new Sample();
                // A sample with missing fields is kept with time 0 and 0 degrees rather than
                // dropped.
                s.time = sample.optInt("time", 0);
                s.temperature = (float) sample.optDouble("temperature", 0);
                samples.add(s);
            }
            Collections.sort(samples, timeComparator);
        } catch (JSONException e) {
            // "datas" was not an object keyed by time; try it as a plain array
            try {
                JSONArray datas = new JSONArray(serializer.optString("datas", "[]"));
                final int count = datas.length();
                for (int i = 0; i < count; i++) {
                    JSONObject sample = datas.optJSONObject(i);
                    if (sample == null) {
                        continue;
                    }
                    Sample s = new Sample();
                    s.time = sample.optInt("time", 0);
                    s.temperature = (float) sample.optDouble("temperature", 0);
                    samples.add(s);
                }
                Collections.sort(samples, timeComparator);
            } catch (JSONException err) {
                Logger.debug(tag, String.format("Parse %s error:%s\n%s",
                        TemperatureSeries.class.getSimpleName(),
                        serializer.toString(),
                        err.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> serializer = new HashMap<>();
        // Samples are keyed by their time as text, so samples with equal times collapse to the
        // later one in the sorted list; for example, times 5, 5 and 9 give two entries.
        Map<String, Object> samples = new HashMap<>();
        for (Sample sample : getSamples()) {
            Map<String, Object> map = new HashMap<>();
            map.put("time", sample.time);
            map.put("temperature", sample.temperature);
            samples.put(String.valueOf(sample.time), map);
        }
        if (dataId != -1) {
            serializer.put("dataId", dataId);
        }
        // The inner map is turned into a string so that it matches the string form the constructor
        // parses.
        serializer.put("datas", new JSONObject(samples).toString());
        return serializer;
    }

    /**
     * Appends the sample and then sorts the whole list, so every call costs a full sort; the
     * result is that of ArrayList.add, which is always true.
     */
    public boolean addSample(int timestamp, float temperature) {
        Sample sample = new Sample();
        sample.time = timestamp;
        sample.temperature = temperature;
        boolean success = samples.add(sample);
        Collections.sort(samples, timeComparator);
        return success;
    }

    /**
     * Returns the sample with the largest time because the list is kept sorted, or null when there
     * are no samples.
     */
    public Sample getLatest() {
        if (samples != null && !samples.isEmpty()) {
            return samples.get(samples.size() - 1);
        }
        return null;
    }

    /**
     * Orders samples by ascending time; Integer.compare avoids the overflow that subtracting two
     * times could cause.
     */
    public final Comparator<Sample> timeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSampleTime((Sample) o1, (Sample) o2);
        }

        private int compareSampleTime(Sample lhs, Sample rhs) {
            return Integer.compare(lhs.time, rhs.time);
        }
    };

    /**
     * Returns the live list, not a copy, so callers who add to it directly skip the sorting that
     * addSample does.
     */
    public final ArrayList<Sample> getSamples() {
        return samples;
    }

    public static class Sample {
        public float temperature;
        public int time;
    }
}
