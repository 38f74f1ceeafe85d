/*
 * A plain data holder for a record: location codes from product down to room, followed by
 * operator, rate, pormName, consume, remark and two Long timestamps. Every field starts as null
 * and changes only through its setter.
 */
package com.valvanex.android.wz.entity;

public class TwInfo {

    /**
     * These five codes describe a location, from product through grid, building and unit down to
     * room.
     */
    private String product;
    private String gridCode;
    private String bulidCode;
    private String unitCode;
    private String roomCode;

    private String operator;
    private String rate;
    private String pormName;
    private String consume;
    /**
     * A boxed Long, so an expiry that was never set reads as null rather than zero, and callers
     * that unbox it must check for null first.
     */
    private Long expDate;
    private String remark;
    /**
     * Also a boxed Long; it stays null until setUpdateDate is called.
     */
    private Long updateDate;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getGridCode() {
        return gridCode;
    }

    public void setGridCode(String gridCode) {
        this.gridCode = gridCode;
    }

    public String getBulidCode() {
        return bulidCode;
    }

    public void setBulidCode(String bulidCode) {
        this.bulidCode = bulidCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getPormName() {
        return pormName;
    }

    public void setPormName(String pormName) {
        this.pormName = pormName;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    /**
     * Returns null when no expiry was set, and auto-unboxing that value would throw.
     */
    public Long getExpDate() {
        return expDate;
    }

    public void setExpDate(Long expDate) {
        this.expDate = expDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }
}
