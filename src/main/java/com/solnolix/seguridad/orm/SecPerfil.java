/*
 * Mutable bean for a permissions profile: its id, the id of the application it belongs to, and its
 * name, with plain accessors.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Clase ORM para sec_perfil: un perfil de permisos dentro de una aplicacion.
 */
public class SecPerfil {

    private BigDecimal secperfilid;
    /**
     * PerfilesDAO looks a profile up by name together with this id and keeps the first row found.
     */
    private BigDecimal secaplicacionid;
    private String nombre;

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
