/*
 * Checked exception holding a message and an optional cause; being a subclass of Exception rather
 * than RuntimeException, it needs explicit handling by callers.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionConfiguracionLdap extends Exception {
    private static final long serialVersionUID = 1L;

    public ExcepcionConfiguracionLdap() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionConfiguracionLdap(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionConfiguracionLdap(String mensaje) {
        super(mensaje);
    }
}
