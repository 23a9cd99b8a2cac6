package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Clase ORM para sec_perfil: un perfil de permisos dentro de una aplicacion.
 */
public class SecPerfil {

    private BigDecimal secperfilid;
    private BigDecimal secaplicacionid;
    private String nombre;

    public static final String NOMBRE_TABLA = "sec_perfil";
    public static final String CAMPO_SECPERFILID = "secperfilid";
    public static final String CAMPO_SECAPLICACIONID = "secaplicacionid";
    public static final String CAMPO_NOMBRE = "nombre";

    public BigDecimal getSecperfilid() {
        return secperfilid;
    }

    public void setSecperfilid(BigDecimal secperfilid) {
        this.secperfilid = secperfilid;
    }

    public BigDecimal getSecaplicacionid() {
        return secaplicacionid;
    }

    public void setSecaplicacionid(BigDecimal secaplicacionid) {
        this.secaplicacionid = secaplicacionid;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
