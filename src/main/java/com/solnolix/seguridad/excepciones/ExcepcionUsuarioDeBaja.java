/*
 * Checked exception that forwards a message and optional cause to Exception, so compile-time
 * handling is mandatory.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionUsuarioDeBaja extends Exception {
 	   private static final long serialVersionUID = 1L;

    /**
     * Creates an instance with a null message and no cause.
     */
    public ExcepcionUsuarioDeBaja() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionUsuarioDeBaja(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionUsuarioDeBaja(String mensaje) {
        super(mensaje);
    }
}
