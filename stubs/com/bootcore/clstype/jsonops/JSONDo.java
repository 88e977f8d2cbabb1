// Stand-in for the missing com.bootcore toolkit: reads values from a JSON object through fastjson.
package com.bootcore.clstype.jsonops;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JSONDo {
	private final JSONObject json;

	private JSONDo(JSONObject json) {
		this.json = json;
	}

	public static JSONDo from(String json) {
		return new JSONDo(JSON.parseObject(json));
	}

	public long getLong(String key) {
		return json.getLongValue(key);
	}
}
