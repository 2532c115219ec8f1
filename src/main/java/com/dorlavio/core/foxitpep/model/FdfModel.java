/*
 * lastModifyTime is text in DateUtils' yyyy-MM-dd HH:mm:ss pattern, which is how BookNoteCallable
 * fills it.
 */
package com.dorlavio.core.foxitpep.model;

/** One entry of a book's annotation list (TextBookAnnot.json). */
public class FdfModel {
    public String fdfName;
    public String lastModifyTime;
}
