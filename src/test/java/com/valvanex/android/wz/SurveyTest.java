package com.valvanex.android.wz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvanex.android.sale_help.AppTestBase;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.wz.entity.OrgEntity;
import com.valvanex.android.wz.entity.RoomSimpleEntity;
import com.valvanex.android.wz.entity.SearchEntity;
import com.valvanex.android.wz.entity.UnitEntity;

public class SurveyTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Has no null check, so it may only be called once an alert has been shown.
     */
    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ListView list(Activity activity) throws InterruptedException {
        // The picker fills its list asynchronously, so it is read only after the first row
        // arrives.
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    /** Opens the level's picker from the survey screen and picks the entry named name among names. */
    private static void pick(HnaActivity hna, int button, List<String> names, String name) throws InterruptedException {
        hna.findViewById(button).performClick();
        SelectActivity select = next(hna, SelectActivity.class);
        ListView list = list(select);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(list.getItemAtPosition(i).toString());
        }
        assertEquals(names, shown);
        // The position is found by name. The assertion above guarantees the name is present.
        list.performItemClick(null, shown.indexOf(name), 0);
        returnTo(hna, select);
    }

    private static OrgEntity org(String code) {
        // Built through Gson so the name can be set equal to the code without a setter.
        return new Gson().fromJson("{\"code\":\"" + code + "\",\"name\":\"" + code + "\"}", OrgEntity.class);
    }

    @Test
    public void theFourLevelsArePickedInOrder() throws Exception {
        signIn();
        HnaActivity hna = Robolectric.buildActivity(HnaActivity.class).setup().get();
        hna.findViewById(R.id.wgBtn).performClick();
        // Each level requires the one above it, and the search requires a building.
        assertEquals("请先选择县分", alertText());
        hna.findViewById(R.id.searchBtn).performClick();
        assertEquals("请先选择楼宇", alertText());

        pick(hna, R.id.xfBtn, Arrays.asList("上城县分", "西湖县分"), "西湖县分");
        pick(hna, R.id.wgBtn, Arrays.asList("文三网格", "翠苑网格"), "文三网格");
        pick(hna, R.id.wgdyBtn, Arrays.asList("文三一单元", "文三二单元"), "文三一单元");
        pick(hna, R.id.lyBtn, Arrays.asList("华星大厦", "文欣苑"), "华星大厦");
        assertEquals("华星大厦", text(hna, R.id.lyText));

        hna.findViewById(R.id.searchBtn).performClick();
        SearchEntity search = (SearchEntity) shadowOf(hna).getNextStartedActivity().getSerializableExtra("SEARCH");
        // The search carries the codes of the chosen grid unit and building, not their names.
        assertEquals("33020101", search.getGridUtil());
        assertEquals("B001", search.getBuilding());

        // Changing the county clears every level below it, so the grid unit must be picked again.
        pick(hna, R.id.xfBtn, Arrays.asList("上城县分", "西湖县分"), "上城县分");
        assertEquals("", text(hna, R.id.wgText));
        assertEquals("", text(hna, R.id.lyText));
        hna.findViewById(R.id.wgdyBtn).performClick();
        assertEquals("请先选择网格", alertText());
    }

    @Test
    public void buildingListsRoomsByUnitAndFloor() throws Exception {
        signIn();
        // The levels are built with names equal to their codes. The building title shown comes
        // from the server.
        Intent intent = new Intent().putExtra("SEARCH", new SearchEntity(org("3302"), org("330201"), org("33020101"), org("B001")));
        BuildingActivity building = Robolectric.buildActivity(BuildingActivity.class, intent).setup().get();
        ListView list = list(building);
        assertEquals("华星大厦", text(building, R.id.titleText));
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof UnitEntity) {
                rows.add(((UnitEntity) row).getTitle() + ":" + ((UnitEntity) row).getUtilName());
            } else if (row instanceof Set) {
                List<String> rooms = new ArrayList<String>();
                for (Object room : (Set<?>) row) {
                    rooms.add(((RoomSimpleEntity) room).getRoomName());
                }
                rows.add(rooms);
            } else {
                rows.add(row);
            }
        }
        // Rows go per unit: a unit header, then for each floor a floor label followed by a Set of
        // that floor's rooms.
        assertEquals(Arrays.asList("文三网格:一单元", "楼层1", Arrays.asList("101室", "102室"), "楼层2", Arrays.asList("201室"),
                "文三网格:2单元", "楼层1", Arrays.asList("101室"), "楼层3", Arrays.asList("301室")), rows);

        // Child 2 is the room row of unit one, floor one. Position 1 in it is 102室.
        GridView rooms = (GridView) list.getChildAt(2).findViewById(R.id.gridView1);
        rooms.performItemClick(null, 1, 1);
        RoomSimpleEntity room = (RoomSimpleEntity) shadowOf(building).getNextStartedActivity().getSerializableExtra("ROOM");
        assertEquals("102室", room.getRoomName());
        assertEquals("33020101", room.getGridUtil());
    }

    private static RoomActivity openRoom(RoomSimpleEntity room) throws InterruptedException {
        RoomActivity screen = Robolectric.buildActivity(RoomActivity.class, new Intent().putExtra("ROOM", room)).setup().get();
        // The contact field is filled from the room query, so non-empty text means the record has
        // arrived.
        waitFor(() -> ((TextView) screen.findViewById(R.id.lxrTeext)).getText().length() > 0);
        return screen;
    }

    @Test
    public void roomRecordIsEditedSubmittedAndReadBack() throws Exception {
        signIn();
        RoomSimpleEntity room = new Gson().fromJson("{\"gridUtil\":\"33020101\",\"building\":\"B001\",\"util\":1,\"floor\":1,"
                + "\"room\":101,\"roomName\":\"101室\",\"operator\":\"电信\"}", RoomSimpleEntity.class);
        RoomActivity screen = openRoom(room);
        assertEquals("101室", text(screen, R.id.roomNameText));
        assertEquals("宽带", text(screen, R.id.cplxText));
        assertEquals("2027-01-01", text(screen, R.id.dqsjText));
        assertEquals("王先生", text(screen, R.id.lxrTeext));

        screen.findViewById(R.id.yysRow).performClick();
        SelectYysActivity yys = next(screen, SelectYysActivity.class);
        ((ListView) yys.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        returnTo(screen, yys);
        assertEquals("移动", text(screen, R.id.yysTeext));

        screen.findViewById(R.id.dqsjRow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2027, picker.getDatePicker().getYear());
        // DatePicker months are zero-based: 5 is June, so 2028, 5, 30 shows as 2028-06-30.
        picker.updateDate(2028, 5, 30);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2028-06-30", text(screen, R.id.dqsjText));
        ((TextView) screen.findViewById(R.id.lxrTeext)).setText("李女士");

        screen.findViewById(R.id.submitBtn).performClick();
        waitFor(screen::isFinishing);
        // The save confirmation is still readable as the latest alert after the screen finishes.
        assertEquals("保存成功", alertText());

        RoomActivity again = openRoom(room);
        assertEquals("移动", text(again, R.id.yysTeext));
        assertEquals("2028-06-30", text(again, R.id.dqsjText));
        assertEquals("李女士", text(again, R.id.lxrTeext));

        // a room with no record yet: the form waits for the query, then shows the room's operator
        RoomSimpleEntity blank = new Gson().fromJson("{\"gridUtil\":\"33020101\",\"building\":\"B001\",\"util\":1,\"floor\":1,"
                + "\"room\":102,\"roomName\":\"102室\",\"operator\":\"移动\"}", RoomSimpleEntity.class);
        // Keeps the previous dialog so the next check proves opening the room shows a new loading
        // dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        RoomActivity fresh = Robolectric.buildActivity(RoomActivity.class, new Intent().putExtra("ROOM", blank)).setup().get();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(before, loading);
        assertNotNull(loading.findViewById(R.id.leaf_progress_text));
        waitFor(() -> !loading.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(fresh.isFinishing());
        // With no record the operator comes from the room entity passed in.
        assertEquals("移动", text(fresh, R.id.yysTeext));
    }
}
