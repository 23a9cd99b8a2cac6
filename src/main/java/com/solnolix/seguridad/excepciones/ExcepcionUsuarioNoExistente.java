/*
 * Checked exception with only an inherited message and optional cause; since it extends Exception,
 * it must be caught or declared by callers.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionUsuarioNoExistente extends Exception {
 	   private static final long serialVersionUID = 1L;

    public ExcepcionUsuarioNoExistente() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionUsuarioNoExistente(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionUsuarioNoExistente(String mensaje) {
        super(mensaje);
    }
}
