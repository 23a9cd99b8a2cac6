/*
 * Abstract base that gives subclasses a creadoEl timestamp, filled lazily with the current time on
 * first read unless a value was set earlier.
 */
package com.solnolix.seguridad.orm;

import java.sql.Timestamp;
import java.util.Date;

public abstract class OrmBaseCreadoEl {

    private Timestamp creadoEl;

    /**
     * @return the creadoEl
     */
    public Timestamp getCreadoEl() {
        // Once filled, later reads return the same instant; setting null makes the next read stamp
        // a fresh time.
        if (creadoEl == null) {
            creadoEl = new Timestamp((new Date()).getTime());
        }

        return creadoEl;
    }

    /**
     * @param creadoEl the creadoEl to set
     */
    public void setCreadoEl(Timestamp creadoEl) {
        this.creadoEl = creadoEl;
    }
}
