/*
 * Holds an issue with no logic. Its size, version and modification fields mirror
 * BookDetailModel.TextbookBean, with perAmount, perMonth and resZipSize added.
 */
package com.dorlavio.core.foxitpep.model;

/** A periodical issue in the periodical centre. */
public class CenterPeriodicalModel {
    public String id;
    public String name;
    public String subHeading;
    public int perAmount;
    public String perMonth;
    public String exBookS;
    public String exBookE;
    public String exPageS;
    public long bookSize;
    public long resSize;
    public long resZipSize;
    public int tbVersion;
    public int resVersion;
    public String publicationTime;
    public String sModifierName;
    public String sModifyTime;
}
