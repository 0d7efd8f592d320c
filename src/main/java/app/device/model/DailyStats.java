/*
 * Holds one day's activity totals, read from JSON and written back as a map with the same keys.
 * accumulateSegments recomputes the five totals from a list of activity segments. It leaves id,
 * dataId, date and percent unchanged.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DailyStats extends BaseModel implements Serializable {
    /**
     * -1 means unset for both ids, and toMap leaves them out.
     */
    public long id = -1;
    public long dataId = -1;
    public String date = "";   //日期
    public int percent = 0;
    public int timeLen = 0; //日时长
    public int burning = 0; //日卡路里消耗
    public int stepNum = 0; //日步数
    public int walkLen = 0; //日行走里程
    public int floor = 0; //日爬楼数

    public DailyStats() {
    }

    public DailyStats(JSONObject json) {
        if(json == null) {
            return;
        }
        id = json.optLong("id", id);
        dataId = json.optLong("dataId", dataId);
        date = json.optString("date", date);
        percent = json.optInt("percent", percent);
        timeLen = json.optInt("timeLen", timeLen);
        burning = json.optInt("burning", burning);
        stepNum = json.optInt("stepNum", stepNum);
        walkLen = json.optInt("walkLen", walkLen);
        floor = json.optInt("floor", floor);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (id != -1) {
            map.put("id", id);
        }
        if(dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("date", date);
        map.put("percent", percent);
        map.put("timeLen", timeLen);
        map.put("burning", burning);
        map.put("stepNum", stepNum);
        map.put("walkLen", walkLen);
        map.put("floor", floor);
        return map;
    }

    /**
     * Zeroes the five totals first, so calling it twice gives the same result, not double counts.
     * It then adds each segment's values: step counts 100 and 250 give stepNum 350. Sums are plain
     * int additions and wrap around silently on overflow. An empty list leaves every total at 0.
     */
    public void accumulateSegments(int appId, List<ActivityData.ActivitySegment> segments) {
        timeLen = 0;
        burning = 0;
        stepNum = 0;
        walkLen = 0;
        floor = 0;

        for(ActivityData.ActivitySegment segment : segments) {
            burning += segment.burning;
            timeLen += segment.timeLen;
            floor += segment.floor;
            walkLen += segment.walkLen;
            stepNum += segment.stepNum;
        }
    }
}
