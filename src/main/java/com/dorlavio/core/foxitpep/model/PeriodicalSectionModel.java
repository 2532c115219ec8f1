/*
 * indexS and indexE are kept as text. level is an int that defaults to 0.
 */
package com.dorlavio.core.foxitpep.model;

/** A chapter of a periodical (chapters.json). */
public class PeriodicalSectionModel {
    public String id;
    public String tbId;
    public String name;
    public String indexS;
    public String indexE;
    public int level;
}
