/*
 * Checked exception carrying a message and optional cause, with no state of its own; callers are
 * required to catch or declare it.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionUsuarioBloqueado extends Exception {
 	   /**
 	    * Fixed serialization version, keeping serialized forms compatible while the fields stay
 	    * the same.
 	    */
 	   private static final long serialVersionUID = 1L;

    public ExcepcionUsuarioBloqueado() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionUsuarioBloqueado(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionUsuarioBloqueado(String mensaje) {
        super(mensaje);
    }
}
