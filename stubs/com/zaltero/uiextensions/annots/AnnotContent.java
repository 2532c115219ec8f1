/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. What an annotation is made of, as handed between tools.
 */
package com.zaltero.uiextensions.annots;

public interface AnnotContent {
}
