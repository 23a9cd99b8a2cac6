package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Pairs a user id with a company id. No getter applies a default, so master, unlike the flags in
 * SecUsuario, stays null until it is set.
 */
public class SecUsuarioEmpresa {

    private BigDecimal secempresaid;
    private BigDecimal secusuarioid;
    private BigDecimal master;

    /**
     * Obtiene el valor de secempresaid
     *
     * @return Objeto con secempresaid
     */
    public BigDecimal getSecempresaid() {
        return secempresaid;
    }

    /**
     * Asigna el valor de secempresaid
     *
     * @param param Nuevo valor para secempresaid
     */
    public void setSecempresaid(BigDecimal param) {
        this.secempresaid = param;
    }

    /**
     * Obtiene el valor de secusuarioid
     *
     * @return Objeto con secusuarioid
     */
    public BigDecimal getSecusuarioid() {
        return secusuarioid;
    }

    /**
     * Asigna el valor de secusuarioid
     *
     * @param param Nuevo valor para secusuarioid
     */
    public void setSecusuarioid(BigDecimal param) {
        this.secusuarioid = param;
    }

    /**
     * Obtiene el valor de master
     *
     * @return Objeto con master
     */
    public BigDecimal getMaster() {
        return master;
    }

    /**
     * Asigna el valor de master
     *
     * @param param Nuevo valor para master
     */
    public void setMaster(BigDecimal param) {
        this.master = param;
    }

    /**
     * Table and column names are fixed literals. They must match the database columns and are not
     * tied to the field names.
     */
    public static final String NOMBRE_TABLA = "sec_usuario_empresa";
    public static final String CAMPO_SECEMPRESAID = "secempresaid";
    public static final String CAMPO_SECUSUARIOID = "secusuarioid";
    public static final String CAMPO_MASTER = "master";
}
