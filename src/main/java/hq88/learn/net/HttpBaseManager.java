package hq88.learn.net;

import hq88.learn.model.BaseList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has no abstract methods. Subclasses only inherit the reflection-based JSON helpers.
 */
public abstract class HttpBaseManager {

	/**
	 * 通用调用服务器端
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param sendParam
	 *            发送给服务器端的参数
	 * @param returnParam
	 *            接收响应的返回数据
	 */

	public void invokePost(String url,
			Object sendParam, Object returnParam) {
		String jsonStr = HttpOperation.postRequestJSONFormat(url,
				this.jsonBoxing(sendParam));
		this.jsonUnboxing(jsonStr, returnParam);
	}

	/**
	 * 通用调用服务器端，返回数据解析为列表
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param sendParam
	 *            发送给服务器端的参数
	 * @param returnParamList
	 *            接收响应的返回列表
	 * */

	public void invokePost(String url,
			Object sendParam, BaseList<Object> returnParamList) {
		String jsonStr = HttpOperation.postRequestJSONFormat(url,
				this.jsonBoxing(sendParam));
		this.jsonUnboxing(jsonStr, returnParamList);
	}

	/**
	 * 通用的参数值Boxing
	 * 
	 * @param sendObject
	 *            序灰化的值
	 * @return 序灰化的字符串
	 * */

	public String jsonBoxing(Object sendObject) {
		JSONObject paramObject = new JSONObject();
		if (sendObject != null) {
			// Only the fields declared on the object's own class are sent, not inherited fields.
			// The Java field names become the JSON keys.
			Field[] fields = sendObject.getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(sendObject);
					// org.json put with a null value removes the key, so null fields are left out.
					paramObject.put(field.getName(), value);

				} catch (IllegalArgumentException e) {

					// A field that fails is skipped, and the remaining fields are still sent.
					e.printStackTrace();
				} catch (IllegalAccessException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
		return paramObject.toString();
	}

	/**
	 * 通用的参数值Unboxing
	 * 
	 * @param jsonStr
	 *            序灰化的字符串
	 * @param returnObject
	 *            序灰化的值
	 * 
	 * @return 序灰化的值
	 * */

	public Object jsonUnboxing(String jsonStr, Object returnObject) {
		try {
			JSONObject result = new JSONObject(jsonStr);

			// returnObject may be null, and then null is returned.
			if ((result != null) && (returnObject != null)) {
				Field[] fields = returnObject.getClass().getDeclaredFields();

				for (Field f : fields) {

					// Fields with no matching key, or a JSON null, keep their current values.
					if (!result.has(f.getName()) || result.isNull(f.getName())) {
						continue;
					}

					f.setAccessible(true);

					// The JSON value is read as the field's type, so a number fills a String field
					// and a numeric string a number field. A value that cannot be read so throws,
					// the catch is outside the loop, and the remaining fields are skipped.
					Class<?> type = f.getType();
					f.set(returnObject, type == String.class ? result.getString(f.getName())
							: type == int.class || type == Integer.class ? result.getInt(f.getName())
							: type == long.class || type == Long.class ? result.getLong(f.getName())
							: type == double.class || type == Double.class ? result.getDouble(f.getName())
							: type == boolean.class || type == Boolean.class ? result.getBoolean(f.getName())
							: result.get(f.getName()));
				}
				return returnObject;
			}
		} catch (JSONException e) {

			// On failure returnObject comes back as far as it was filled. If jsonStr cannot be
			// parsed, returnObject is left unchanged.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		}
		return returnObject;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> jsonUnboxing(String jsonStr,
			BaseList<T> resultList) {
		List<T> list = new ArrayList<T>();
		Class<T> entityClass = null;
		try {
			// getObjectType must be a fully qualified class name. If lookup fails, entityClass
			// stays null and no elements are parsed.
			entityClass = (Class<T>) Class.forName(resultList
					.getObjectType());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			JSONObject result = new JSONObject(jsonStr);
			// The expected shape is {"SimpleName":[{...},...]}. The entity class needs a
			// no-argument constructor so newInstance can build it.
			JSONArray array = result.getJSONArray(entityClass.getSimpleName());
			for (int i = 0; i < array.length(); i++) {
				list.add((T) jsonUnboxing(array.get(i).toString(), entityClass
						.newInstance()));
			}

		} catch (Exception e) {
			// Any error stops parsing, and the elements parsed before it stay in the list.
			e.printStackTrace();
		}

		resultList.setList(list);

		return resultList.getList();
	}

	/**
	 * 通用的泛型List参数值Boxing
	 * 
	 * @param sendObjectList
	 *            序灰化的值
	 * @return 序灰化的字符串
	 * */
	@SuppressWarnings("unchecked")
	public <T> String jsonBoxing(BaseList<T> sendObjectList) {
		StringBuilder paramStrList = new StringBuilder();
		if (sendObjectList != null) {
			Class<T> entityClass = null;
			try {
				entityClass = (Class<T>) Class.forName(sendObjectList
						.getObjectType());
				// This builds by hand the same {SimpleName:[...]} shape that jsonUnboxing reads.
				paramStrList.append("{" + entityClass.getSimpleName()
						+ ":[");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			for (int i = 0; i < sendObjectList.getCount(); i++) {
				// getCount must match the size of getList. Every element except the last is
				// followed by a comma, and the last one closes with "]}"; an empty list closes
				// after the loop.
				if (i < sendObjectList.getCount() - 1) {
					paramStrList.append(jsonBoxing(sendObjectList.getList().get(
							i))
							+ ",");
				}
				if (i == sendObjectList.getCount() - 1) {
					paramStrList.append(jsonBoxing(sendObjectList.getList().get(
							i))
							+ "]}");
				}
			}
			if (sendObjectList.getCount() == 0) {
				paramStrList.append("]}");
			}
		}
		return paramStrList.toString();
	}
}
