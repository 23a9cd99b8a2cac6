package com.solnolix.seguridad.orm;

import java.sql.Timestamp;
import java.util.Date;

public abstract class OrmBase {
    private Timestamp creadoEl;
    private String estado;

    /**
     * @return the creadoEl
     */
    public Timestamp getCreadoEl()
    {
        // The current time is stamped on first read and stored. An unset creation time becomes the
        // time of first access, not of construction.
        if (creadoEl == null)
        {
            creadoEl = new Timestamp((new Date()).getTime());
        }

        return creadoEl;
    }

    /**
     * @param creadoEl the creadoEl to set
     */
    public void setCreadoEl(Timestamp creadoEl)
    {
        this.creadoEl = creadoEl;
    }

    /**
     * @return the estado
     */
    public String getEstado()
    {
        // A null or empty estado is replaced by ALTA and kept, so this getter never returns null
        // or empty.
        if (estado == null || estado.equals(""))
        {
            estado = "ALTA";
        }

        return estado;
    }

    /**
     * @param estado the estado to set
     */
    public void setEstado(String estado)
    {
        this.estado = estado;
    }
}
