/*
 * Checked exception built from a message and optional cause; since it extends Exception, the
 * compiler forces callers to handle it.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionNoTienePermiso extends Exception {
 	   private static final long serialVersionUID = 1L;

    /**
     * No message or cause is recorded.
     */
    public ExcepcionNoTienePermiso() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionNoTienePermiso(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionNoTienePermiso(String mensaje) {
        super(mensaje);
    }
}
