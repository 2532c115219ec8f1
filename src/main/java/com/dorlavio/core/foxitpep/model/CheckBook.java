/*
 * Unlike the reply models, the client builds this one through its constructor. All four fields are
 * therefore set together before the entry goes into the list.
 */
package com.dorlavio.core.foxitpep.model;

/** One entry of check_tbrenew.json's tb_list: a book on the shelf and the versions it holds. */
public class CheckBook {
    public String tb_id;
    public int tb_version;
    public int res_version;
    public String ex_rely;

    public CheckBook(String tb_id, int tb_version, int res_version, String ex_rely) {
        this.tb_id = tb_id;
        this.tb_version = tb_version;
        this.res_version = res_version;
        this.ex_rely = ex_rely;
    }
}
