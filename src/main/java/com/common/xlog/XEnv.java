package com.common.xlog;

/**
 * The environment a record is reported from.
 */
public enum XEnv {
    prod
}
