/*
 * The signed address is in RESULT_URL, which is null when the reply holds none.
 */
package com.dorlavio.core.foxitpep.model;

/** A signed file address. */
public class SignModel {
    public int _APP_RESULT_OPT_CODE;
    public String RESULT_URL;
}
