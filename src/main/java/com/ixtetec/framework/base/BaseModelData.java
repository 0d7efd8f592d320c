/*
 * Serializable base for data objects that map between JSON, maps and public fields by reflection.
 * Loading goes from JSON string to JSONObject to Map, then fromMap writes each entry into the
 * public field of the same name. toMap walks the public fields back out, turning nested data
 * objects, collections and maps into plain maps, and toString renders that as JSON. Equality
 * depends only on the class and getId().
 */
package com.ixtetec.framework.base;

import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.ixtetec.framework.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModelData implements Serializable {
    protected final String TAG = getClass().getSimpleName();

    @NotNull
    public abstract Object getId();

    /**
     * 从json字符串装载
     * @param json json字符串
     */
    public void  fromJsonString(String json) {
        try {
            // Malformed JSON is logged and leaves the object unchanged.
            fromJSONObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从json对象装载
     * @param json JSONObject
     */
    public void fromJSONObject(JSONObject json) {
        Object object = StringUtil.jsonDecode(json);
        if (!(object instanceof Map)) return;
        Map<String, Object> data = (Map<String, Object>) object;
        fromMap(data);
    }

    /**
     * 从map装载
     * @param data Map
     */
    public void fromMap(Map<String, Object> data) {
        Class<?> clazz = this.getClass();
        for (String name : data.keySet()) {
            try {
                // Only public fields, inherited ones included, are matched. Keys with no such
                // field, or values the field type can't take, e.g. a String for an int field, are
                // skipped, and the remaining keys still load.
                clazz.getField(name).set(this, data.get(name));
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ignored) {
                continue;
            }
        }
    }

    /**
     * 从相同数据类装载
     * @param data BaseModelData
     */
    public void fromOther(BaseModelData data) {
        if (this == data) return;
        Class<?> clazz = this.getClass();
        // Copies only between instances of exactly the same class; a subclass or superclass
        // instance is ignored. Fields that can't be written keep their old values.
        if (clazz != data.getClass()) return;
        for (Field field : clazz.getFields()) {
            try {
                field.set(this, field.get(data));
            } catch (IllegalAccessException ignored) {

            }
        }
    }

    private static Object toMap(Object data) {
        try {
            if (data instanceof BaseModelData) {
                return ((BaseModelData)data).toMap();
            } else if (data instanceof Collection) {
                // Containers are rebuilt with their own class's no-arg constructor; if that fails,
                // the original container is returned unconverted.
                Collection result = (Collection) data.getClass().newInstance();
                for (Object object : (Collection<?>) data) {
                    result.add(toMap(object));
                }
                return result;
            } else if (data instanceof Map) {
                Map result = (Map) data.getClass().newInstance();
                for (Map.Entry entry : ((Map<?, ?>)data).entrySet()) {
                    result.put(entry.getKey(), toMap(entry.getValue()));
                }
                return result;
            } else {
                return data;
            }
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 转化为map
     * @return Map
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>(0);
        // Every public field, null ones included, becomes a map entry keyed by field name.
        for (Field field : getClass().getFields()) {
            try {
                Object value = field.get(this);
                result.put(field.getName(), toMap(value));
            } catch (IllegalAccessException ignored) {

            }
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return new JSONObject(toMap()).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && obj.getClass() == getClass()) {
            BaseModelData data = (BaseModelData) obj;
            // Two objects of the same class are equal when their ids are equal, whatever their
            // other fields hold.
            return getId().equals(data.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + getId().hashCode();
    }

    public static abstract class ModelDataObserver<T> implements Observer<T> {
        public Object dataId;
        public Class<T> aClass;

        public ModelDataObserver(Class<T> aClass, Object dataId) {
            this.aClass = aClass;
            this.dataId = dataId;
        }
    }
}
