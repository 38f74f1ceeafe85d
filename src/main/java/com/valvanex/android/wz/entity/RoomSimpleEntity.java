package com.valvanex.android.wz.entity;

import java.io.Serializable;

/**
 * A room of a building as the building list shows it: its unit, floor and number, operator and
 * service counts; rooms are ordered by number within a floor.
 */
public class RoomSimpleEntity implements Serializable, Comparable<RoomSimpleEntity> {

    private static final long serialVersionUID = 1L;

    private String gridUtil;
    private String gridName;
    private String building;
    private String buildingName;
    /**
     * Counts and numbers are Integer rather than int, so a missing value stays null and unboxing
     * it throws.
     */
    private Integer util;
    private String utilName;
    private Integer floor;
    private Integer room;
    private String roomName;
    private String operator;
    private Integer totalItv;
    private Integer totalLan;
    private Integer totalTelphone;
    private Integer totalMobile;

    public String getGridUtil() {
        return gridUtil;
    }

    public String getGridName() {
        return gridName;
    }

    public String getBuilding() {
        return building;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public Integer getUtil() {
        return util;
    }

    public String getUtilName() {
        return utilName;
    }

    public Integer getFloor() {
        return floor;
    }

    public Integer getRoom() {
        return room;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getOperator() {
        return operator;
    }

    public Integer getTotalItv() {
        return totalItv;
    }

    public Integer getTotalLan() {
        return totalLan;
    }

    public Integer getTotalTelphone() {
        return totalTelphone;
    }

    public Integer getTotalMobile() {
        return totalMobile;
    }

    @Override
    public int compareTo(RoomSimpleEntity another) {
        // Only the room number is compared, not unit or floor, so the order holds only among rooms
        // of one floor. A null room throws NullPointerException.
        return room.compareTo(another.room);
    }
}
