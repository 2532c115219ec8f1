/*
 * Stand-in for the rights-management library's callbacks: how a token request ends.
 */
package com.microsoft.rightsmanagement;

public interface AuthenticationCompletionCallback {
    void onSuccess(String accessToken);

    void onFailure();

    void onCancel();
}
