/*
 * A serializable search request built from a chain of up to four OrgEntity values. The constructor
 * copies each value's code, in order, into city, grid, gridUtil and building, and sets type to a
 * code that depends on how many values were given.
 */
package com.valvanex.android.wz.entity;

import java.io.Serializable;

public class SearchEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms compatible across builds.
     */
    private static final long serialVersionUID = 6699047718466243699L;

    private String type;

    private String city;
    private String grid;
    private String gridUtil;
    private String building;

    /**
     * Every element passed must be non-null, because getCode is called on each one.
     */
    public SearchEntity(OrgEntity... orgEntitys) {
        // Calling the constructor with no arguments gives an empty array, not null, so that call
        // takes case 0 below.
        if (orgEntitys == null) {
            this.type = "01";
        } else {
            // For example, two entities give type 03, city set to the first code and grid set to
            // the second code, with gridUtil and building left null.
            switch (orgEntitys.length) {
                case 4:
                    this.city = orgEntitys[0].getCode();
                    this.grid = orgEntitys[1].getCode();
                    this.gridUtil = orgEntitys[2].getCode();
                    this.building = orgEntitys[3].getCode();
                    break;
                case 3:
                    this.type = "04";
                    this.city = orgEntitys[0].getCode();
                    this.grid = orgEntitys[1].getCode();
                    this.gridUtil = orgEntitys[2].getCode();
                    break;
                case 2:
                    this.type = "03";
                    this.city = orgEntitys[0].getCode();
                    this.grid = orgEntitys[1].getCode();
                    break;
                case 1:
                    this.type = "02";
                    this.city = orgEntitys[0].getCode();
                    break;
                case 0:
                    this.type = "01";
                    break;
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public String getGridUtil() {
        return gridUtil;
    }

    public void setGridUtil(String gridUtil) {
        this.gridUtil = gridUtil;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }
}
