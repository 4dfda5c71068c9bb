/*
 * Holds a user's id, name, state and expirationTime as a plain bean, with four string constants
 * naming the state values.
 */
package com.huawei.idcservice.domain.fm800;

public class FM800UserState {
    public static final String USER_STATE_ABNORMAL = "abnomal";

    public static final String USER_STATE_OFFLINE = "offline";

    public static final String USER_STATE_ONLINE = "online";

    public static final String USER_STATE_RECOVER = "recover";

    private int expirationTime;

    /**
     * Stored as any String; nothing here limits it to the four constants, so compare it with
     * equals against them.
     */
    private String state;

    private String userId;

    private String userName;

    public int getExpirationTime() {
        return expirationTime;
    }

    public String getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
