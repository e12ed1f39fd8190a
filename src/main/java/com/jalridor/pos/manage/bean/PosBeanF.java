/*
 * Minimal POS entry with only an id and a name.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:
 */

public class PosBeanF {
    public int pos_id;
    public String pos_name;
}
