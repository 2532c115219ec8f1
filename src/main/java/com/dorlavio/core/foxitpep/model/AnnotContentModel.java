/*
 * Holds the content with no logic. A missing restype stays 0, which is none of the outlined kinds.
 */
package com.dorlavio.core.foxitpep.model;

/**
 * The JSON content of a resource annotation on a page: the kind of resource (restype; 2, 7 and 9
 * are drawn with an outline) and which resource it is.
 */
public class AnnotContentModel {
    public int restype;
    public String resid;
    public String title;
}
