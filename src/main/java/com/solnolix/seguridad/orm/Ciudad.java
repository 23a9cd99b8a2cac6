/*
 * Plain bean for a city: a BigDecimal id and a name, each reached only through its getter and
 * setter, with no defaults or checks.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Clase ORM para la tabla de ciudades (alias ciudad).
 */
public class Ciudad {

    private BigDecimal ciudadid;
    private String nombre;

    public BigDecimal getCiudadid() {
        return ciudadid;
    }

    public void setCiudadid(BigDecimal ciudadid) {
        this.ciudadid = ciudadid;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
