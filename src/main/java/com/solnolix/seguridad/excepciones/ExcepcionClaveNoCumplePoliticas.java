/*
 * Checked exception for ExcepcionClaveNoCumplePoliticas cases, holding just a message and an
 * optional cause; compile-time handling is required since it extends Exception.
 */
package com.solnolix.seguridad.excepciones;

public class ExcepcionClaveNoCumplePoliticas extends Exception {
    private static final long serialVersionUID = 1L;

   /**
    * With no arguments, getMessage() returns null.
    */
   public ExcepcionClaveNoCumplePoliticas() {
   }

   /**
    * @param mensaje
    * @param causa
    */
   public ExcepcionClaveNoCumplePoliticas(String mensaje, Throwable causa) {
       super(mensaje, causa);
   }

   /**
    * @param mensaje
    */
   public ExcepcionClaveNoCumplePoliticas(String mensaje) {
       super(mensaje);
   }
}
