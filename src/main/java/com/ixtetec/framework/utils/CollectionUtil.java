/*
 * Helpers that treat untyped values as generic collections. getOrNull returns a map value only if
 * it fits the requested type. castList and castHashMap copy into new containers and run Class.cast
 * on each element, so a wrong element type throws ClassCastException during the copy instead of
 * later.
 */
package com.ixtetec.framework.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 关于泛型集合的辅助工具方法。
 */
public class CollectionUtil {

	/**
	 * 获得一个只有一个元素的map
	 */
	public static <K, V> Map<K, V> map(K key, V value) {
		Map<K, V> map = new HashMap<K, V>();
		map.put(key, value);

		return map;
	}

	/**
	 * 自动转换Object对象为指定的对象。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getOrNull(Map<?, ?> from, Object key, Class<T> type) {
		if (from == null)
			return null;

		Object value = from.get(key);
		// isAssignableFrom accepts subclasses; a value of the wrong type gives null, just like a
		// missing key.
		if (value != null && type.isAssignableFrom(value.getClass())) {
			return (T) value;
		}

		return null;
	}

	/**
	 * 将Object对象中的列表数据转为T级列表。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> castList(Object source, final Class<T> type) {
		if (source == null)
			return null;

		List<T> returns = null;

		// An ArrayList stays an ArrayList, a LinkedList stays a LinkedList, and any other List
		// becomes an ArrayList; a source that is not a List gives null.
		if (source instanceof ArrayList) {
			returns = new ArrayList<T>();
			List<Object> objects = (List<Object>) source;
			for (Object object : objects) {
				// Class.cast passes null through, so null elements are kept.
				returns.add(type.cast(object));
			}
		} else if (source instanceof LinkedList) {
			returns = new LinkedList<T>();
			List<Object> objects = (List<Object>) source;
			for (Object object : objects) {
				returns.add(type.cast(object));
			}
		} else if (source instanceof List) {
			returns = new ArrayList<T>();
			List<Object> objects = (List<Object>) source;
			for (Object object : objects) {
				returns.add(type.cast(object));
			}
		}

		return returns;
	}

	/**
	 * 将Object对象中的字典数据转为T级HashMap对象。
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> HashMap<K, V> castHashMap(Object source, final Class<K> keyType, final Class<V> valueType) {
		if (source == null)
			return null;

		HashMap<K, V> returns = new HashMap<K, V>();

		// A source that is not a HashMap gives an empty map, not null.
		if (source instanceof HashMap) {
			HashMap<Object, Object> objects = (HashMap<Object, Object>) source;
			for (Object key : objects.keySet()) {
				returns.put(keyType.cast(key), valueType.cast(objects.get(key)));
			}
		}

		return returns;
	}
}
