/*
 * Base for the models: a per-class log tag and defaults subclasses may override.
 */
package app.device.model;

import java.util.Map;

public abstract class BaseModel {
    public final String tag = "=======" + getClass().getSimpleName();

    public String getTypeName() {
        return "";
    }


    public Map<String, Object> toMap() {
        return null;
    }

}
