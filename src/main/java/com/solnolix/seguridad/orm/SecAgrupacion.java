package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Timestamp;

/**
 * Clase ORM para sec_agrupacion.
 */
public class SecAgrupacion extends OrmBaseCreadoEl {
    /**
     * All ids are BigDecimal and stay null until set. Nothing here fills them in.
     */
    private BigDecimal secagrupacionid;
    private BigDecimal secempresaid;
    private String nombre;
    /**
     * This is a JDBC Blob handle, not a byte copy. Its contents are only guaranteed readable
     * during the transaction that produced it.
     */
    private Blob imagen;
    private String creadoPor;
    private Timestamp modificadoEl;
    private String modificadoPor;
    /**
     * These are the table and column names matching the fields below. There is no estado column
     * because OrmBaseCreadoEl carries no estado.
     */
    public static final String NOMBRE_TABLA = "sec_agrupacion";
    public static final String CAMPO_SECAGRUPACIONID = "secagrupacionid";
    public static final String CAMPO_SECEMPRESAID = "secempresaid";
    public static final String CAMPO_IMAGEN = "imagen";
    public static final String CAMPO_NOMBRE = "nombre";
    /**
     * Refers to the inherited creadoEl. Reading it through getCreadoEl fills in the current time
     * if it was never set.
     */
    public static final String CAMPO_CREADOEL = "creadoEl";
    public static final String CAMPO_CREADOPOR = "creadoPor";
    public static final String CAMPO_MODIFICADOEL = "modificadoEl";
    public static final String CAMPO_MODIFICADOPOR = "modificadoPor";

    public SecAgrupacion() {
        super();
    }

    /**
     * @return the secagrupacionid
     */
    public BigDecimal getSecagrupacionid() {
        return secagrupacionid;
    }

    /**
     * @param secagrupacionid the secagrupacionid to set
     */
    public void setSecagrupacionid(BigDecimal secagrupacionid) {
        this.secagrupacionid = secagrupacionid;
    }

    /**
     * @return the secempresaid
     */
    public BigDecimal getSecempresaid() {
        return secempresaid;
    }

    /**
     * @param secempresaid the secempresaid to set
     */
    public void setSecempresaid(BigDecimal secempresaid) {
        this.secempresaid = secempresaid;
    }

    /**
     * @return the nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * @param nombre the nombre to set
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * @return the imagen
     */
    public Blob getImagen() {
        return imagen;
    }

    /**
     * @param imagen the imagen to set
     */
    public void setImagen(Blob imagen) {
        this.imagen = imagen;
    }

    /**
     * @return the creadoPor
     */
    public String getCreadoPor() {
        return creadoPor;
    }

    /**
     * @param creadoPor the creadoPor to set
     */
    public void setCreadoPor(String creadoPor) {
        this.creadoPor = creadoPor;
    }

    /**
     * @return the modificadoEl
     */
    public Timestamp getModificadoEl() {
        return modificadoEl;
    }

    /**
     * @param modificadoEl the modificadoEl to set
     */
    public void setModificadoEl(Timestamp modificadoEl) {
        this.modificadoEl = modificadoEl;
    }

    /**
     * @return the modificadoPor
     */
    public String getModificadoPor() {
        return modificadoPor;
    }

    /**
     * @param modificadoPor the modificadoPor to set
     */
    public void setModificadoPor(String modificadoPor) {
        this.modificadoPor = modificadoPor;
    }
}
