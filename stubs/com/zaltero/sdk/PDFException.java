/*
 * Stand-in for the closed PDF SDK (a renderer that cannot be had): only the members this project
 * calls. See README "Stand-ins".
 */
package com.zaltero.sdk;

/** An error from the PDF stand-in; callers name its error code. */
public class PDFException extends Exception {
    public static final int e_ErrFile = 1;
    public static final int e_ErrFormat = 2;
    public static final int e_ErrParam = 8;
    public static final int e_ErrSecurityHandler = 14;

    public PDFException(int code, String message) {
        super(message);
    }
}
