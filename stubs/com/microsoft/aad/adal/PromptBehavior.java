/*
 * Stand-in for the sign-in library (ADAL): when a sign-in prompt may be shown.
 */
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Auto, Always, Never
}
