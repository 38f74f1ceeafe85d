package com.leaf.library.util;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilTest {
    public static class Info {
        String product;
        int rate;
    }

    public static class Room {
        String roomCode;
        List<Info> twInfo;
    }

    @Test
    public void readsValuesWithDefaults() throws Exception {
        // "msg" holds JSON null. getString returns the default for it, and get returns null, the
        // same as for an absent key.
        JSONObject json = new JSONObject("{\"code\":0,\"msg\":null,\"data\":{\"a\":1}}");
        assertEquals(0, JSONUtil.getInt(json, "code", -1));
        assertEquals(-1, JSONUtil.getInt(json, "flag", -1));
        assertEquals("", JSONUtil.getString(json, "msg", ""));
        assertNull(JSONUtil.getString(json, "downloadUrl", null));
        assertNull(JSONUtil.get(json, "msg"));
        assertTrue(JSONUtil.get(json, "data") instanceof JSONObject);
    }

    @Test
    public void convertsBeansListsAndNestedLists() throws Exception {
        // "rate" is the string "100" and the second roomCode is the number 102. The asserts below
        // show each is converted to its field's declared type.
        JSONObject json = new JSONObject("{\"room\":{\"roomCode\":\"101\",\"twInfo\":[{\"product\":\"fibre\",\"rate\":\"100\"}]},"
                + "\"rooms\":[{\"roomCode\":\"101\"},{\"roomCode\":102}]}");

        Room room = JSONUtil.getBean(json, "room", Room.class);
        assertEquals("101", room.roomCode);
        assertEquals("fibre", room.twInfo.get(0).product);
        assertEquals(100, room.twInfo.get(0).rate);

        List<Room> rooms = JSONUtil.getList(json, "rooms", Room.class);
        assertEquals(2, rooms.size());
        assertEquals("102", rooms.get(1).roomCode);

        // A value that is not a JSON object comes back unchanged.
        assertEquals("text", JSONUtil.doCovert("text", Room.class));
        // An absent key gives null, not an empty list.
        assertNull(JSONUtil.getList(json, "none", Room.class));
    }

    @Test
    public void columnNamesFromFieldNames() {
        // Each capital becomes "_" plus its lower case, so "showType" gives "show_type". A name
        // with no capitals is returned as it is.
        assertEquals("show_type", CommonUtil.getSplitString("showType"));
        assertEquals("parent_id", CommonUtil.getSplitString("parentId"));
        assertEquals("id", CommonUtil.getSplitString("id"));
        // Text that doesn't match the pattern gives null instead of throwing.
        assertNull(CommonUtil.toDate("2024/01/02", "yyyy-MM-dd"));
        assertEquals("2024-01-02", CommonUtil.formateDateToString(CommonUtil.toDate("2024-01-02", "yyyy-MM-dd"), "yyyy-MM-dd"));
    }
}
