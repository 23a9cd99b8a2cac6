/*
 * Checked exception carrying a message and an optional cause, with no extra fields or methods
 * beyond those of Exception.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionEmpresaMaster extends Exception {
    private static final long serialVersionUID = 1L;

    public ExcepcionEmpresaMaster() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionEmpresaMaster(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionEmpresaMaster(String mensaje) {
        super(mensaje);
    }
}
