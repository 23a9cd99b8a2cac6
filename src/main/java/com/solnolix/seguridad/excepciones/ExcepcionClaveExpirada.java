/*
 * Checked exception carrying only a message and an optional cause; because it extends Exception,
 * callers must catch it or declare it in a throws clause.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionClaveExpirada extends Exception {
 	   private static final long serialVersionUID = 1L;

    /**
     * Leaves both message and cause null.
     */
    public ExcepcionClaveExpirada() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionClaveExpirada(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionClaveExpirada(String mensaje) {
        super(mensaje);
    }
}
