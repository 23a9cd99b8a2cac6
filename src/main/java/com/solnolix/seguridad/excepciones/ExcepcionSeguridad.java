/*
 * Checked exception holding only a message and optional cause inherited from Exception, which
 * callers must handle.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionSeguridad extends Exception {
 	   private static final long serialVersionUID = 1L;

    /**
     * Both the message and the cause remain null.
     */
    public ExcepcionSeguridad() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionSeguridad(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionSeguridad(String mensaje) {
        super(mensaje);
    }
}
