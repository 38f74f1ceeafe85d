package com.valvanex.android.wz.entity;

import java.util.List;

/**
 * A room's records: its broadband record and its contact.
 */
public class RoomInfosEntity {

    /**
     * Neither list is initialized here, so each stays null until filled.
     */
    private List<TwInfo> twInfo;
    private List<UserInfo> userInfo;

    public List<TwInfo> getTwInfo() {
        return twInfo;
    }

    public List<UserInfo> getUserInfo() {
        return userInfo;
    }
}
