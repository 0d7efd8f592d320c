/*
 * Parses a list of typed time segments from JSON, sorted by begin, and writes them back as a map.
 * The "datas" text is parsed first as an object of segment entries, then as an array if that
 * throws. toMap keys each segment by its begin. getSegment and getSegments give read access to the
 * same list.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentList extends BaseModel {
    /**
     * -1 means unset, and toMap leaves it out.
     */
    public long dataId = -1;
    public ArrayList<Segment> segments = new ArrayList<>();
    /**
     * A raw comparator that orders Segment objects by begin, ascending. It is used for both parse
     * paths.
     */
    public Comparator segmentComparator = new Comparator<Segment>() {
        @Override
        public int compare(Segment o1, Segment o2) {
            return Integer.compare(o1.begin, o2.begin);
        }
    };

    public SegmentList() {
    }

    public SegmentList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            dataId = json.optLong("dataId", -1);
            // Read as text and parsed again. A missing key gives no segments, and array text
            // throws into the catch block.
            JSONObject dataList = new JSONObject(json.optString("datas", "{}"));
            Iterator<?> iterator = dataList.keys();
            JSONObject item;
            while (iterator.hasNext()) {
                item = dataList.optJSONObject(iterator.next().toString());
                if (item == null) {
                    continue;
                }
                Segment segment = new Segment();
                // A missing type defaults to 2, while missing begin and end default to 0.
                segment.type = item.optInt("type", 2);
                segment.begin = item.optInt("begin", 0);
                segment.end = item.optInt("end", 0);
                segments.add(segment);
            }
            // Sorted because object key order is not guaranteed.
            Collections.sort(segments, segmentComparator);
        } catch (JSONException e) {
            // datas 不是对象时按数组解析
            try {
                // Fallback for "datas" stored as a JSON array, with the same per-element defaults.
                JSONArray dataList = new JSONArray(json.optString("datas", "[]"));
                int len = dataList.length();
                JSONObject item;
                for (int i = 0; i < len; i++) {
                    item = dataList.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    Segment segment = new Segment();
                    segment.type = item.optInt("type", 2);
                    segment.begin = item.optInt("begin", 0);
                    segment.end = item.optInt("end", 0);
                    segments.add(segment);
                }
                Collections.sort(segments, segmentComparator);
            } catch (JSONException e1) {
                // When both parses fail, the list stays empty, and only dataId has been set.
                Logger.debug(tag, String.format("Parse %s error:%s\n%s", SegmentList.class.getSimpleName(), json.toString(), e1.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> dataList = new HashMap<>();
        Map<String, Object> item;
        for (Segment segment : segments) {
            item = new HashMap<>();
            item.put("type", segment.type);
            item.put("begin", segment.begin);
            item.put("end", segment.end);
            // Keyed by the text of begin, so segments with equal begin collapse. The later one in
            // list order is kept.
            dataList.put(String.valueOf(segment.begin), item);
        }
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        // Stored as JSON text, matching the constructor's optString read.
        map.put("datas", new JSONObject(dataList).toString());
        return map;
    }

    /**
     * Out-of-range indexes give null instead of an exception.
     */
    public Segment getSegment(int index) {
        if (index >= 0 && index < segments.size()) {
            return segments.get(index);
        }
        return null;
    }

    public final ArrayList<Segment> getSegments() {
        return segments;
    }

    public int size() {
        return segments.size();
    }


    /**
     * Fields default to 0 here, including type, unlike the parser, which uses 2 for a missing
     * type.
     */
    public static class Segment {
        public int type;
        public int begin;
        public int end;
    }
}
