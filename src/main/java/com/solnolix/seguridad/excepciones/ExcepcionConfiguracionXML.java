/*
 * Checked exception that only passes a message and optional cause to Exception; callers have to
 * catch it or declare it.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionConfiguracionXML extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Produces an instance whose getMessage() is null.
     */
    public ExcepcionConfiguracionXML() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionConfiguracionXML(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionConfiguracionXML(String mensaje) {
        super(mensaje);
    }
}
