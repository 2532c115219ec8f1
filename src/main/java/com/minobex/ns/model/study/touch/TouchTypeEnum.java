/*
 * NsData.buildPageConfig switches on these, and a value without its own case there, POINT, takes
 * the point-reading anchors.
 */
package com.minobex.ns.model.study.touch;

/**
 * The point-reading pager's four tabs: point (tap plays the sentence), translate (tap marks it and
 * shows its translation), keywords and grammar (LANGUAGE; tap opens the word or grammar dialog).
 */
public enum TouchTypeEnum {
    POINT, TRANSLATE, KEYWORDS, LANGUAGE
}
