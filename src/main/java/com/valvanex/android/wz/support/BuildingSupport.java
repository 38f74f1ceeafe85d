/*
 * Fetches the rooms of a building and reshapes them into one flat list for display.
 * asyncQueryBuilding wraps queryBuilding in a Runnable passed to doAsyncAction and reports the
 * outcome through sendAsyncActionMessage. queryBuilding runs the request and groups the returned
 * rooms by unit, then by floor, in sorted maps. It then flattens them into unit headers, floor
 * labels and room sets, which become the new response body together with the building name.
 * formtData does the same grouping and flattening on a list it is given, without the request or
 * the building name.
 */
package com.valvanex.android.wz.support;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.leaf.library.http.HttpHelper;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.wz.entity.RoomSimpleEntity;
import com.valvanex.android.wz.entity.SearchEntity;
import com.valvanex.android.wz.entity.UnitEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BuildingSupport extends BaseSupport {

    public BuildingSupport(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 异步查询楼栋信息
     */
    public void asyncQueryBuilding(RequestEnum request, SearchEntity searchEnity) {
        // Any exception from queryBuilding, including a failed cast or a failed room ordering,
        // becomes Response.fail, so a message is still sent rather than the error escaping the
        // Runnable.
        doAsyncAction(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request's async id is both the urlId given to executeRequest and the id
                    // the result is posted under.
                    Response response = queryBuilding(request.obtainAsyncId(), searchEnity);
                    sendAsyncActionMessage(request.obtainAsyncId(), response);
                } catch (Exception e) {
                    sendAsyncActionMessage(request.obtainAsyncId(), Response.fail(e));
                }
            }
        });
    }

    /**
     * Returns the response unchanged unless its code is SUCCESS. On success the body is replaced
     * by a map with the keys body and buildName, or by null when no rooms came back.
     */
    private Response queryBuilding(int urlId, SearchEntity searchEnity) {
        // Request parameters are built from the SearchEntity by HttpHelper.getParamFromBean, with
        // RoomSimpleEntity as the expected element type.
        Response response = executeRequest(urlId, HttpHelper.getParamFromBean(searchEnity, null), null, RoomSimpleEntity.class, null);
        switch (response.getCode()) {
            case Response.SUCCESS:
                // This is an unchecked cast: the success body is assumed to be a List of
                // RoomSimpleEntity.
                List<RoomSimpleEntity> datas = (List<RoomSimpleEntity>) response.getBody();
                Map<String, Object> newBody = null;
                if (datas != null && datas.size() > 0) {
                    // Grid and building names come from the first room only, and every unit header
                    // uses that one grid name.
                    RoomSimpleEntity firstData = datas.get(0);
                    String gridName = firstData.getGridName();
                    String buildName = firstData.getBuildingName();
                    List<Object> result = new LinkedList<>();
                    //按照单元 楼层 存储数据
                    Map<Integer, Map<Integer, Set<RoomSimpleEntity>>> map = new TreeMap<>();
                    // Holds one label per unit, taken from the first room seen in that unit.
                    SparseArray<String> utilNames = new SparseArray<>();
                    for (RoomSimpleEntity entity : datas) {
                        //key value 付给临时变量方便使用
                        Integer util = entity.getUtil();
                        Integer floor = entity.getFloor();
                        //不在map中，创建一个新的
                        Map<Integer, Set<RoomSimpleEntity>> utilMap;
                        if (!map.containsKey(util)) {
                            utilMap = new TreeMap<>();
                            map.put(util, utilMap);
                            String utilName = entity.getUtilName();
                            // 如果utilName为空，在util后面构造一单元的后缀
                            if (TextUtils.isEmpty(utilName)) {
                                utilName = util + "单元";
                            }
                            utilNames.put(util, utilName);
                        } else {
                            utilMap = map.get(util);
                        }
                        // 存储结构floor
                        Set<RoomSimpleEntity> floorSet;
                        if (!utilMap.containsKey(floor)) {
                            // The TreeSet sorts a floor's rooms by RoomSimpleEntity's natural
                            // order, so rooms must be comparable, and when two rooms compare equal
                            // only the first one is kept.
                            floorSet = new TreeSet<>();
                            utilMap.put(floor, floorSet);
                        } else {
                            floorSet = utilMap.get(floor);
                        }
                        floorSet.add(entity);
                    }
                    //数据重新存储整理
                    Set<Map.Entry<Integer, Map<Integer, Set<RoomSimpleEntity>>>> mapEntrySet = map.entrySet();
                    // Rooms at (unit 1, floor 2), (unit 1, floor 1) and (unit 2, floor 1) flatten
                    // to: header for unit 1, 楼层1, its set, 楼层2, its set, header for unit 2, 楼层1,
                    // its set.
                    for (Iterator<Map.Entry<Integer, Map<Integer, Set<RoomSimpleEntity>>>> it = mapEntrySet.iterator(); it.hasNext(); ) {
                        Map.Entry<Integer, Map<Integer, Set<RoomSimpleEntity>>> entry = it.next();
                        Integer unit = entry.getKey(); // 单元
                        //单元名称，例如 4单元
                        String unitName = utilNames.get(unit);
                        UnitEntity unitEntity = new UnitEntity();
                        unitEntity.setTitle(gridName);
                        unitEntity.setUtilName(unitName);
                        // The unit header goes before all of that unit's floor entries, so a
                        // reader of the list can tell which unit each floor belongs to.
                        result.add(unitEntity);// 单元
                        Map<Integer, Set<RoomSimpleEntity>> floorsMap = entry.getValue();
                        Set<Map.Entry<Integer, Set<RoomSimpleEntity>>> floorsEntry = floorsMap.entrySet();
                        for (Iterator<Map.Entry<Integer, Set<RoomSimpleEntity>>> it2 = floorsEntry.iterator(); it2.hasNext(); ) {
                            Map.Entry<Integer, Set<RoomSimpleEntity>> entry2 = it2.next();
                            Integer floor = entry2.getKey(); // 楼层
                            // The floor label is the 楼层 prefix joined to the floor number, and it
                            // always comes directly before that floor's room set.
                            result.add("楼层" + floor);
                            result.add(entry2.getValue());
                        }
                    }
                    // The flat list is stored under body and the building name under buildName;
                    // both keys are fixed strings that readers of the response must match.
                    newBody = new HashMap<>();
                    newBody.put("body", result);
                    newBody.put("buildName", buildName);
                }
                // This line runs even when the room list was null or empty, so a SUCCESS with no
                // rooms ends with a null body.
                response.setBody(newBody);
                break;
            default:
                break;
        }

        return response;
    }

    /**
     * Does the same grouping and flattening as queryBuilding, but on a list it is given. It
     * returns null for a null or empty list and has no building name.
     */
    private List<Object> formtData(List<RoomSimpleEntity> datas) {
        List<Object> result = null;
        if (datas != null && datas.size() > 0) {
            RoomSimpleEntity firstData = datas.get(0);
            // As in queryBuilding, every unit header gets the first room's grid name.
            String gridName = firstData.getGridName();
            result = new LinkedList<>();
            Map<Integer, Map<Integer, Set<RoomSimpleEntity>>> map = new TreeMap<>();
            SparseArray<String> utilNames = new SparseArray<>();
            for (RoomSimpleEntity entity : datas) {
                Integer util = entity.getUtil();
                Integer floor = entity.getFloor();
                Map<Integer, Set<RoomSimpleEntity>> utilMap;
                if (!map.containsKey(util)) {
                    utilMap = new TreeMap<>();
                    map.put(util, utilMap);
                    String utilName = entity.getUtilName();
                    if (TextUtils.isEmpty(utilName)) {
                        utilName = util + "单元";
                    }
                    utilNames.put(util, utilName);
                } else {
                    utilMap = map.get(util);
                }
                Set<RoomSimpleEntity> floorSet;
                if (!utilMap.containsKey(floor)) {
                    floorSet = new TreeSet<>();
                    utilMap.put(floor, floorSet);
                } else {
                    floorSet = utilMap.get(floor);
                }
                // Rooms that compare equal under the TreeSet's natural ordering collapse into one
                // here as well.
                floorSet.add(entity);
            }
            Set<Map.Entry<Integer, Map<Integer, Set<RoomSimpleEntity>>>> mapEntrySet = map.entrySet();
            for (Iterator<Map.Entry<Integer, Map<Integer, Set<RoomSimpleEntity>>>> it = mapEntrySet.iterator(); it.hasNext();) {
                Map.Entry<Integer, Map<Integer, Set<RoomSimpleEntity>>> entry = it.next();
                Integer unit = entry.getKey(); // 单元
                String unitName = utilNames.get(unit);
                UnitEntity unitEntity = new UnitEntity();
                unitEntity.setTitle(gridName);
                unitEntity.setUtilName(unitName);
                result.add(unitEntity);// 单元
                Map<Integer, Set<RoomSimpleEntity>> floorsMap = entry.getValue();
                Set<Map.Entry<Integer, Set<RoomSimpleEntity>>> floorsEntry = floorsMap.entrySet();
                for (Iterator<Map.Entry<Integer, Set<RoomSimpleEntity>>> it2 = floorsEntry.iterator(); it2.hasNext();) {
                    Map.Entry<Integer, Set<RoomSimpleEntity>> entry2 = it2.next();
                    Integer floor = entry2.getKey(); // 楼层
                    // Each floor again gives a label followed by its sorted room set, with the
                    // floors inside a unit in ascending order.
                    result.add("楼层" + floor);
                    result.add(entry2.getValue());
                }
            }
        }
        // Holds null for empty input; otherwise the flattened list of UnitEntity headers, floor
        // labels and room sets.
        return result;
    }
}
