/*
 * Checked exception that wraps a message and, optionally, an underlying Throwable; it adds no
 * fields or behaviour beyond what Exception provides.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionClaveNoValidaLDAP extends Exception {
    private static final long serialVersionUID = 1L;

    public ExcepcionClaveNoValidaLDAP() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionClaveNoValidaLDAP(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionClaveNoValidaLDAP(String mensaje) {
        super(mensaje);
    }
}
