/*
 * Stand-in for the rights-management library's callbacks (not to be had here): the library asks
 * its host for an access token through this.
 */
package com.microsoft.rightsmanagement;

import java.util.Map;

public interface AuthenticationRequestCallback {
    /** authInfo: "oauth2.authority", "oauth2.resource", "oauth2.scope", "userId". */
    void getToken(Map<String, String> authInfo, AuthenticationCompletionCallback callback);
}
