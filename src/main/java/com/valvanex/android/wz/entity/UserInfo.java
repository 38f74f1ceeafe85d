package com.valvanex.android.wz.entity;


/**
 * The contact of a room.
 */
public class UserInfo {

    /**
     * The codes and updateDt can be set but not read back here; only contactor and phone have
     * getters.
     */
    private String gridCode;
    private String bulidCode;
    private String unitCode;
    private String roomCode;
    private String contactor;
    private String phone;
    private Long updateDt;

    public void setGridCode(String gridCode) {
        this.gridCode = gridCode;
    }

    public void setBulidCode(String bulidCode) {
        this.bulidCode = bulidCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getContactor() {
        return contactor;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUpdateDt(Long updateDt) {
        this.updateDt = updateDt;
    }
}
