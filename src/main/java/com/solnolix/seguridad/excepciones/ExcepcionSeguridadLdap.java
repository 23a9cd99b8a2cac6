/*
 * Checked exception wrapping a message and optional cause; as an Exception subclass it must appear
 * in throws clauses or be caught.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionSeguridadLdap extends Exception {
    private static final long serialVersionUID = 1L;

    public ExcepcionSeguridadLdap() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionSeguridadLdap(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionSeguridadLdap(String mensaje) {
        super(mensaje);
    }
}
