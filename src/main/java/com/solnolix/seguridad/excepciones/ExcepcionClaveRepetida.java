/*
 * Checked exception with no state of its own beyond the message and cause inherited from
 * Exception, so it must be caught or declared.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionClaveRepetida extends Exception {
 	   private static final long serialVersionUID = 1L;

    /**
     * Message and cause both stay null here.
     */
    public ExcepcionClaveRepetida() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionClaveRepetida(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionClaveRepetida(String mensaje) {
        super(mensaje);
    }
}
