/*
 * Parses an exercise payload from JSON into segments sorted by begin, and writes it back as a map.
 * The constructor reads the header fields, then parses the "datas" text first as an object of
 * segments, then as an array if that fails. toMap keys the segments by begin. addSegment keeps the
 * list ordered by begin as it inserts or merges.
 */
package app.device.model;

import java.io.Serializable;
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

public class ExerciseData extends BaseModel implements Serializable {
    public long dataId = -1;
    public int verify = 1;
    /**
     * isEnd and date are copied to and from JSON as they are.
     */
    public int isEnd = 0;
    public long date = 0;
    /**
     * Not final, so callers can replace the list, and getSegments returns the live instance.
     */
    public ArrayList<ExerciseSegment> segments = new ArrayList<>();

    public ExerciseData() {
    }

    public ExerciseData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A new comparator is built on each parse and orders segments by begin, ascending.
        Comparator comparator = (Comparator<ExerciseSegment>) (o1, o2) -> Integer.compare(o1.begin, o2.begin);
        try {
            dataId = json.optLong("dataId", dataId);
            verify = json.optInt("verify", verify);
            isEnd = json.optInt("isEnd", isEnd);
            date = json.optLong("date", date);
            // Read as text and parsed again. A missing key yields "{}" and no segments. Array text
            // makes this throw, which sends parsing to the catch block.
            JSONObject dataList = new JSONObject(json.optString("datas", "{}"));
            Iterator<?> iterator = dataList.keys();
            JSONObject item;
            while (iterator.hasNext()) {
                item = dataList.optJSONObject(iterator.next().toString());
                // Non-object entries are skipped.
                if (item == null) {
                    continue;
                }
                ExerciseSegment segment = new ExerciseSegment();
                // Each fallback is the new segment's own field, which is 0, so missing keys give
                // 0.
                segment.begin = item.optInt("begin", segment.begin);
                segment.end = item.optInt("end", segment.end);
                segment.type = item.optInt("type", segment.type);
                segment.burning = item.optInt("burning", segment.burning);
                segment.stepNum = item.optInt("stepNum", segment.stepNum);
                segment.timeLen = item.optInt("timeLen", segment.timeLen);
                segment.cadence = item.optInt("cadence", segment.cadence);
                segment.stride = item.optInt("stride", segment.stride);
                segment.force = item.optInt("force", segment.force);
                segment.stepTime = item.optInt("stepTime", segment.stepTime);
                segment.stepAngle = item.optInt("stepAngle", segment.stepAngle);
                segment.handringAngle = item.optInt("handringAngle", segment.handringAngle);
                segments.add(segment);
            }
            // Object key order is not guaranteed, so the segments are sorted after collection.
            Collections.sort(segments, comparator);
        } catch (JSONException e) {
            // datas 不是对象时按数组解析
            try {
                // Fallback for "datas" stored as a JSON array, parsed the same way per element.
                JSONArray dataList = new JSONArray(json.optString("datas", "[]"));
                int len = dataList.length();
                JSONObject item;
                for (int i = 0; i < len; i++) {
                    item = dataList.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ExerciseSegment segment = new ExerciseSegment();
                    segment.begin = item.optInt("begin", segment.begin);
                    segment.end = item.optInt("end", segment.end);
                    segment.type = item.optInt("type", segment.type);
                    segment.burning = item.optInt("burning", segment.burning);
                    segment.stepNum = item.optInt("stepNum", segment.stepNum);
                    segment.timeLen = item.optInt("timeLen", segment.timeLen);
                    segment.cadence = item.optInt("cadence", segment.cadence);
                    segment.stride = item.optInt("stride", segment.stride);
                    segment.force = item.optInt("force", segment.force);
                    segment.stepTime = item.optInt("stepTime", segment.stepTime);
                    segment.stepAngle = item.optInt("stepAngle", segment.stepAngle);
                    segment.handringAngle = item.optInt("handringAngle", segment.handringAngle);
                    segments.add(segment);
                }
                Collections.sort(segments, comparator);
            } catch (JSONException e1) {
                // If both attempts fail, segments stays empty, but the header fields already read
                // are kept.
                Logger.debug(tag, String.format("Parse %s error:%s\n%s", ExerciseData.class.getSimpleName(), json.toString(), e1.getLocalizedMessage()));
            }

        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> dataList = new HashMap<>();
        Map<String, Object> item;
        for (ExerciseSegment segment : segments) {
            item = new HashMap<>();
            item.put("begin", segment.begin);
            item.put("end", segment.end);
            item.put("type", segment.type);
            item.put("burning", segment.burning);
            item.put("stepNum", segment.stepNum);
            item.put("timeLen", segment.timeLen);
            item.put("cadence", segment.cadence);
            item.put("stride", segment.stride);
            item.put("force", segment.force);
            item.put("stepTime", segment.stepTime);
            item.put("stepAngle", segment.stepAngle);
            item.put("handringAngle", segment.handringAngle);
            // Keyed by begin, so segments sharing a begin collapse to one entry. The one that
            // comes later in list order wins.
            dataList.put(String.valueOf(segment.begin), item);
        }
        // -1 means dataId was never set, and the key is left out.
        if(dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("verify", verify);
        map.put("isEnd", isEnd);
        map.put("date", date);
        // Stored as JSON text, matching the constructor's optString-then-parse read.
        map.put("datas", new JSONObject(dataList).toString());
        return map;
    }

    /**
     * Assumes the list is sorted by begin. The new segment goes before the first segment with a
     * greater begin. With begins [10, 30], adding 20 inserts it at index 1, giving [10, 20, 30].
     * On an equal begin, the fields are copied into the existing object, and the caller's object
     * is not stored. Otherwise it is appended. Both branches return at once, so changing the list
     * inside the for-each loop does not reach another iteration. The method always returns true.
     */
    public boolean addSegment(ExerciseSegment segment) {
        int i = 0;
        for (ExerciseSegment s : segments) {
            if (s.begin > segment.begin) {
                segments.add(i, segment);
                return true;
            } else if (s.begin == segment.begin) {
                s.begin = segment.begin;
                s.end = segment.end;
                s.type = segment.type;
                s.burning = segment.burning;
                s.stepNum = segment.stepNum;
                s.timeLen = segment.timeLen;
                s.cadence = segment.cadence;
                s.stride = segment.stride;
                s.force = segment.force;
                s.stepTime = segment.stepTime;
                s.stepAngle = segment.stepAngle;
                s.handringAngle = segment.handringAngle;
                return true;
            }
            i++;
        }
        segments.add(segment);
        return true;
    }

    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    public ExerciseSegment getSegment(int index) {
        if (index >= 0 && index < segments.size()) {
            return segments.get(index);
        }
        return null;
    }

    public final ArrayList<ExerciseSegment> getSegments() {
        return segments;
    }

    public int size() {
        return segments.size();
    }

    /**
     * Implements Serializable so that ExerciseData, which holds a list of these, can be
     * serialized.
     */
    public static class ExerciseSegment implements Serializable {
        public int begin;
        public int end;
        public int type;
        public int burning;
        public int stepNum;
        public int timeLen;
        public int cadence;
        public int stride;
        public int force;
        public int stepTime;
        public int stepAngle;
        public int handringAngle;
    }
}
