// Small replacement for a share SDK's JSON helper, which no registry serves: turns a map into JSON
// text through org.json.
package m.framework.utils;

import java.util.HashMap;

import org.json.JSONObject;

public class Hashon {

	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
