package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Clase ORM para sec_aplicacion_usuario.
 */
public class SecAplicacionUsuario extends OrmBaseCreadoEl
{
    /**
     * This class has no id field of its own. Only secusuarioid and secaplicacionid refer to other
     * rows.
     */
    private BigDecimal secusuarioid;
    private BigDecimal secaplicacionid;
    private String creadoPor;
    private Timestamp modificadoEl;
    private String modificadoPor;
    /**
     * These are the table and column names for the fields below. There is no estado column because
     * OrmBaseCreadoEl carries none.
     */
    public static final String NOMBRE_TABLA = "sec_aplicacion_usuario";
    public static final String CAMPO_SECUSUARIOID = "secusuarioid";
    public static final String CAMPO_SECAPLICACIONID = "secaplicacionid";
    /**
     * Refers to the inherited creadoEl, which getCreadoEl fills with the current time on first
     * read if it was never set.
     */
    public static final String CAMPO_CREADOEL = "creadoEl";
    public static final String CAMPO_CREADOPOR = "creadoPor";
    public static final String CAMPO_MODIFICADOEL = "modificadoEl";
    public static final String CAMPO_MODIFICADOPOR = "modificadoPor";

    public SecAplicacionUsuario() 
    {
    	super();
    }

    /**
     * @return the secusuarioid
     */
    public BigDecimal getSecusuarioid() 
    {
        return secusuarioid;
    }

    /**
     * @param secusuarioid the secusuarioid to set
     */
    public void setSecusuarioid(BigDecimal secusuarioid) 
    {
        this.secusuarioid = secusuarioid;
    }

    /**
     * @return the secaplicacionid
     */
    public BigDecimal getSecaplicacionid() 
    {
        return secaplicacionid;
    }

    /**
     * @param secaplicacionid the secaplicacionid to set
     */
    public void setSecaplicacionid(BigDecimal secaplicacionid) 
    {
        this.secaplicacionid = secaplicacionid;
    }

    /**
     * @return the creadoPor
     */
    public String getCreadoPor() 
    {
        return creadoPor;
    }

    /**
     * @param creadoPor the creadoPor to set
     */
    public void setCreadoPor(String creadoPor) 
    {
        this.creadoPor = creadoPor;
    }

    /**
     * @return the modificadoEl
     */
    public Timestamp getModificadoEl() 
    {
        return modificadoEl;
    }
    
    /**
     * @param modificadoEl the modificadoEl to set
     */
    public void setModificadoEl(Timestamp modificadoEl) 
    {
        this.modificadoEl = modificadoEl;
    }
    
    /**
     * @return the modificadoPor
     */
    public String getModificadoPor() 
    {
        return modificadoPor;
    }

    /**
     * @param modificadoPor the modificadoPor to set
     */
    public void setModificadoPor(String modificadoPor) 
    {
        this.modificadoPor = modificadoPor;
    }
}
