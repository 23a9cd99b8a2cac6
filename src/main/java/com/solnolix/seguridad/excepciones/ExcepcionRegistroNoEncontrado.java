/*
 * Checked exception with a message and optional cause; it adds nothing to Exception, and callers
 * must catch it or declare it.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionRegistroNoEncontrado extends Exception {
 	   private static final long serialVersionUID = 1L;

    public ExcepcionRegistroNoEncontrado() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionRegistroNoEncontrado(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionRegistroNoEncontrado(String mensaje) {
        super(mensaje);
    }
}
