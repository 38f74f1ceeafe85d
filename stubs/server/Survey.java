/*
 * Server stand-in, the building survey's part (requests WZ_* of RequestEnum): the org tree under a
 * staff code (county branch, grid, grid unit, building), a building's rooms, and the rooms' records,
 * which keep what is submitted. Its data is the "survey" part of seed.json.
 */
package server;

import java.util.Map;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Survey {
	private static final Gson GSON = new Gson();
	private static final String[] LEVEL_PARAMS = { null, "city", "grid", "gridUtil" };

	private final JsonObject data;
	private final Function<String, JsonObject> users;

	Survey(JsonObject data, Function<String, JsonObject> users) {
		this.data = data;
		this.users = users;
	}

	JsonObject answer(String path, Map<String, String> form) {
		switch (path) {
		case "/wz/queryOrg":
			return AppServer.reply(0, "", orgs(form));
		case "/wz/queryBuilding":
			return AppServer.reply(0, "", rooms(form.get("gridUtil"), form.get("building")));
		case "/wz/queryRoom":
			JsonElement record = data.getAsJsonObject("roomInfos").get(key(form.get("gridUtil"), form.get("building"), form.get("util"), form.get("room")));
			return AppServer.reply(0, "", record == null ? new JsonObject() : record);
		case "/wz/insertOrUpdateRoomInfo":
			return save(GSON.fromJson(form.get("jsonData"), JsonObject.class));
		default:
			return AppServer.reply(1, "未知请求", null);
		}
	}

	private static String key(String gridUtil, String building, String util, String room) {
		return gridUtil + "/" + building + "/" + util + "/" + room;
	}

	/** The level that type 01 to 04 asks for: the staff's county branches, or the children of the org chosen above. */
	private JsonArray orgs(Map<String, String> form) {
		JsonObject staff = users.apply(form.get("staffCode"));
		JsonArray level = staff == null ? new JsonArray() : data.getAsJsonObject("orgs").getAsJsonArray(staff.get("account").getAsString());
		int depth = Integer.parseInt(form.get("type")) - 1;
		for (int i = 1; i <= depth && level != null; i++) {
			JsonArray children = null;
			for (JsonElement org : level) {
				if (org.getAsJsonObject().get("code").getAsString().equals(form.get(LEVEL_PARAMS[i]))) {
					children = org.getAsJsonObject().getAsJsonArray("children");
				}
			}
			level = children;
		}
		JsonArray result = new JsonArray();
		for (JsonElement org : level == null ? new JsonArray() : level) {
			JsonObject item = new JsonObject();
			item.add("code", org.getAsJsonObject().get("code"));
			item.add("name", org.getAsJsonObject().get("name"));
			result.add(item);
		}
		return result;
	}

	/** The building's rooms, each with its grid unit and building. */
	private JsonArray rooms(String gridUtil, String building) {
		JsonArray result = new JsonArray();
		JsonObject found = data.getAsJsonObject("buildings").getAsJsonObject(building);
		if (found != null) {
			for (JsonElement room : found.getAsJsonArray("rooms")) {
				JsonObject row = room.getAsJsonObject().deepCopy();
				row.addProperty("gridUtil", gridUtil);
				row.add("gridName", found.get("gridName"));
				row.addProperty("building", building);
				row.add("buildingName", found.get("buildingName"));
				result.add(row);
			}
		}
		return result;
	}

	/** Keeps a room's submitted records; the building's list shows the record's operator. */
	private JsonObject save(JsonObject submitted) {
		JsonObject tw = submitted.getAsJsonObject("userTwInfo");
		JsonObject record = new JsonObject();
		record.add("twInfo", array(tw));
		record.add("userInfo", array(submitted.get("userInfo")));
		String building = tw.get("bulidCode").getAsString();
		data.getAsJsonObject("roomInfos").add(key(tw.get("gridCode").getAsString(), building,
				tw.get("unitCode").getAsString(), tw.get("roomCode").getAsString()), record);
		JsonObject found = data.getAsJsonObject("buildings").getAsJsonObject(building);
		for (JsonElement room : found == null ? new JsonArray() : found.getAsJsonArray("rooms")) {
			JsonObject row = room.getAsJsonObject();
			if (row.get("util").getAsString().equals(tw.get("unitCode").getAsString())
					&& row.get("room").getAsString().equals(tw.get("roomCode").getAsString())) {
				row.add("operator", tw.get("operator"));
			}
		}
		return AppServer.reply(0, "保存成功", null);
	}

	private static JsonArray array(JsonElement item) {
		JsonArray array = new JsonArray();
		array.add(item);
		return array;
	}
}
