/*
 * Parses the array text, then for each element builds a bean through its no-argument constructor
 * and copies values by reflection into every non-static String field whose name is a key in that
 * object; fields without a matching key keep their defaults. Any reflection failure is rethrown as
 * a JSONException, so callers catch only one exception type.
 */
package com.daldeto.benkeinfosys.networking;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the text of a JSON array of objects into beans, setting each String field from the key of the same name.
 */
public class JsonToBeanUtil<T> {

	public List<T> getJSONs(String jsonArrayText, Class<T> cls) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonArrayText);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(toBean(jsonArray.getJSONObject(i), cls));
		}
		return list;
	}

	private T toBean(JSONObject jsonObject, Class<T> cls) throws JSONException {
		try {
			// Needs a no-argument constructor the caller can access.
			T bean = cls.getDeclaredConstructor().newInstance();
			for (Field field : cls.getDeclaredFields()) {
				if (field.getType() == String.class
						&& !Modifier.isStatic(field.getModifiers())
						&& jsonObject.has(field.getName())) {
					field.setAccessible(true);
					// optString turns non-string values into text, so a JSON 5 becomes "5".
					field.set(bean, jsonObject.optString(field.getName()));
				}
			}
			return bean;
		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
	}
}
