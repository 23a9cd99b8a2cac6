package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Clase ORM para la tabla de paises (alias pais).
 */
public class Pais {

    private BigDecimal paisid;
    private String nombre;

    public BigDecimal getPaisid() {
        return paisid;
    }

    public void setPaisid(BigDecimal paisid) {
        this.paisid = paisid;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
