package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Holds a single count as BigDecimal. The getter returns null until setContador is called.
 */
public class Contador {

    BigDecimal contador;

    /**
     * @return the contador
     */
    public BigDecimal getContador() {
        return contador;
    }

    /**
     * @param contador the contador to set
     */
    public void setContador(BigDecimal contador) {
        this.contador = contador;
    }
}
