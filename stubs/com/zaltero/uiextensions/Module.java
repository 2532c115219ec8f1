/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. A module of the viewer: registers its handlers when loaded.
 */
package com.zaltero.uiextensions;

public interface Module {
    String getName();

    boolean loadModule();

    boolean unloadModule();
}
