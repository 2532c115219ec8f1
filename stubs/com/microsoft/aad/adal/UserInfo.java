/*
 * Stand-in for the sign-in library (ADAL): the signed-in user.
 */
package com.microsoft.aad.adal;

public class UserInfo {
    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
