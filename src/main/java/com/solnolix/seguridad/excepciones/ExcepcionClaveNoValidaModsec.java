/*
 * Plain checked exception with a message and optional cause; any method that throws it must list
 * it in its throws clause.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionClaveNoValidaModsec extends Exception {
 	   /**
 	    * Fixed serialization version, so serialized instances stay readable while the class shape
 	    * is unchanged.
 	    */
 	   private static final long serialVersionUID = 1L;

    public ExcepcionClaveNoValidaModsec() {
    }

    /**
     * @param mensaje
     * @param causa
     */
    public ExcepcionClaveNoValidaModsec(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

    /**
     * @param mensaje
     */
    public ExcepcionClaveNoValidaModsec(String mensaje) {
        super(mensaje);
    }
}
