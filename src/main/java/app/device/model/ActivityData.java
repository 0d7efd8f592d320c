/*
 * Parses an activity payload from JSON into a list of segments ordered by begin, and turns it back
 * into a map for storage. The constructor reads dataId and verify, then parses the "datas" text as
 * an object of segment entries; if that parse throws, it retries the same text as an array. toMap
 * writes the segments back through toSegmentMap as an object keyed by begin. The add methods all
 * go through upsertSegment, which either updates the segment with the same begin or appends a new
 * one.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityData extends BaseModel {
    public long dataId = -1;
    public int verify = 1;
    /**
     * The list is final but mutable, and getSegments returns it directly, so callers edit this
     * same list. It is sorted by begin only right after JSON parsing; upsertSegment appends
     * without re-sorting.
     */
    public final ArrayList<ActivitySegment> segments = new ArrayList<>();
    /**
     * Orders segments by begin, ascending. Collections.sort is stable, so segments with equal
     * begin keep their parsed order.
     */
    public final Comparator<ActivitySegment> segmentComparator = (Comparator<ActivitySegment>) (o1, o2) -> Integer.compare(o1.begin, o2.begin);

    public ActivityData() {
    }

    public ActivityData(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            dataId = json.optLong("dataId", dataId);
            verify = json.optInt("verify", verify);

            // "datas" is read as text and parsed again, so the nested value can be stored as a
            // JSON string. A missing key gives "{}" and no segments. If the text is an array, this
            // constructor throws JSONException and the catch block parses it as an array instead.
            JSONObject dataList = new JSONObject(json.optString("datas", "{}"));
            Iterator<?> iterator = dataList.keys();
            JSONObject item;
            while (iterator.hasNext()) {
                // Entries whose value is not a JSON object are skipped rather than failing the
                // whole parse.
                item = dataList.optJSONObject((String) iterator.next());
                if (item == null) {
                    continue;
                }
                ActivitySegment segment = new ActivitySegment();
                segment.type = item.optInt("type", 0);
                segment.begin = item.optInt("begin", 0);
                segment.end = item.optInt("end", 0);
                segment.burning = item.optInt("burning", 0);
                segment.stepNum = item.optInt("stepNum", 0);
                segment.walkLen = item.optInt("walkLen", 0);
                segment.floor = item.optInt("floor", 0);
                segment.timeLen = item.optInt("timeLen", 0);
                segments.add(segment);
            }
            // JSONObject key order is not guaranteed, so the segments are sorted by begin after
            // collection.
            Collections.sort(segments, segmentComparator);
        } catch (JSONException e) {
            // datas 不是对象时按数组解析
            try {
                JSONArray dataList = new JSONArray(json.optString("datas", "[]"));
                int len = dataList.length();
                JSONObject item;
                for (int i = 0; i < len; i++) {
                    item = dataList.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ActivitySegment segment = new ActivitySegment();
                    segment.type = item.optInt("type", 0);
                    segment.begin = item.optInt("begin", 0);
                    segment.end = item.optInt("end", 0);
                    segment.burning = item.optInt("burning", 0);
                    segment.stepNum = item.optInt("stepNum", 0);
                    segment.walkLen = item.optInt("walkLen", 0);
                    segment.floor = item.optInt("floor", 0);
                    segment.timeLen = item.optInt("timeLen", 0);
                    segments.add(segment);
                }
                Collections.sort(segments, segmentComparator);
            } catch (JSONException e1) {
                // If both parse attempts fail, segments stays empty, but dataId and verify keep
                // the values already read.
                Logger.debug(tag, String.format("Parse %s error:%s\n%s", ActivityData.class.getSimpleName(), json.toString(), e1.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> dataList = toSegmentMap(this.segments);
        // -1 marks an unset id, so the key is left out instead of writing -1.
        if(dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("verify", verify);
        // Stored as JSON text, matching the constructor, which reads "datas" with optString and
        // parses it again.
        map.put("datas", new JSONObject(dataList).toString());
        return map;
    }

    /**
     * All three add methods delegate to upsertSegment, which matches an existing segment by begin
     * alone.
     */
    public boolean addSegment(int type, int begin, int end, int burning, int stepNum, int walkLen, int floor, int timeLen) {
        return upsertSegment(
                type,
                begin,
                end,
                burning,
                stepNum,
                walkLen,
                floor,
                timeLen,
                0);
    }

    public boolean addSegmentKind1(int type, int begin, int end, int burning, int stepNum, int walkLen, int floor, int timeLen) {
        return upsertSegment(
                type,
                begin,
                end,
                burning,
                stepNum,
                walkLen,
                floor,
                timeLen,
                1);
    }

    public boolean addSegmentKind2(int type, int begin, int end, int burning, int stepNum, int walkLen, int floor, int timeLen) {
        return upsertSegment(
                type,
                begin,
                end,
                burning,
                stepNum,
                walkLen,
                floor,
                timeLen,
                2);
    }


    /**
     * Returns null instead of throwing for a negative or too-large index.
     */
    public ActivitySegment getSegment(int index) {
        if (index >= 0 && index < segments.size()) {
            return segments.get(index);
        }
        return null;
    }

    public final ArrayList<ActivitySegment> getSegments() {
        return segments;
    }

    public int size() {
        return segments.size();
    }

    /**
     * Each segment becomes a map keyed by the decimal text of its begin. Two segments with begin
     * 60 both map to key "60", so the later one in list order replaces the earlier one.
     */
    public final Map<String, Object> toSegmentMap(List<ActivitySegment> segments) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> item;
        for (ActivitySegment segment : segments) {
            item = new HashMap<>();
            item.put("type", segment.type);
            item.put("begin", segment.begin);
            item.put("end", segment.end);
            item.put("burning", segment.burning);
            item.put("stepNum", segment.stepNum);
            item.put("walkLen", segment.walkLen);
            item.put("floor", segment.floor);
            item.put("timeLen", segment.timeLen);
            result.put(String.valueOf(segment.begin), item);

        }
        return result;
    }

    /**
     * Scans the list for a segment with the same begin. On a match it overwrites every other field
     * in place and returns true. Otherwise it appends a new segment at the end, so order can
     * break: begins [10, 50] plus 30 give [10, 50, 30]. ArrayList.add always returns true, so this
     * method always returns true.
     */
    public final boolean upsertSegment(
            int type,
            int begin,
            int end,
            int burning,
            int stepNum,
            int walkLen,
            int floor,
            int timeLen,
            int segmentKind) {
        ActivitySegment segment;
        for (Iterator<ActivitySegment> it = segments.iterator(); it.hasNext(); ) {
            segment = it.next();
            if (segment.begin == begin) {
                segment.type = type;
                segment.end = end;
                segment.burning = burning;
                segment.stepNum = stepNum;
                segment.walkLen = walkLen;
                segment.floor = floor;
                segment.timeLen = timeLen;
                return true;
            }
        }

        segment = new ActivitySegment();
        segment.type = type;
        segment.begin = begin;
        segment.end = end;
        segment.burning = burning;
        segment.stepNum = stepNum;
        segment.walkLen = walkLen;
        segment.floor = floor;
        segment.timeLen = timeLen;
        return segments.add(segment);
    }

    /**
     * 活动段
     */
    public static class ActivitySegment {
        public int type = 0;    //类型
        public int begin = 0;   //开始时间
        public int end = 0; //结束时间
        public int burning = 0; //燃烧脂肪
        public int stepNum = 0; //计步
        public int walkLen = 0; //行走里程
        public int floor = 0;   //爬楼数
        public int timeLen = 0; //时长
    }
}
