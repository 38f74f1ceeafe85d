package com.valvanex.android.wz.entity;

import java.io.Serializable;

/**
 * A county branch, grid, grid unit or building: sorted and shown by name, the same org by code.
 */
public class OrgEntity implements Serializable, Comparable<OrgEntity> {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(OrgEntity another) {
        // Orgs are ordered by name but equal by code, so two orgs with one name sort together yet
        // stay distinct in a set. A null name throws here.
        return name.compareTo(another.name);
    }

    @Override
    public boolean equals(Object o) {
        // A null code throws here and in hashCode.
        return o instanceof OrgEntity && code.equals(((OrgEntity) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
