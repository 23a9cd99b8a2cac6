/*
 * Checks a proposed password against the policy fields of a SecConfiguracion, rejects reuse of a
 * password that appears in the user's history within the recycle window, and computes how many
 * days have passed since a user's password expired. esClaveValida uses the character helpers and
 * throws on the first rule that fails. esClaveRepetida encrypts the candidate with the user's
 * login name so it can be compared with stored history values. tiempoExpiraClave takes the change
 * cycle from the user, or from the master company's configuration, then combines sumaDias and
 * restarFechas; the DataSource overloads open a connection and close it in finally.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveRepetida;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecConfiguracion;
import com.solnolix.seguridad.orm.SecHistoricoClave;
import com.solnolix.seguridad.orm.SecUsuario;
import com.solnolix.seguridad.orm.SecUsuarioEmpresa;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

public class ValidaClave {

    /**
     * Rules are checked in a fixed order and the first one broken throws, so the message names
     * only that rule; each optional rule is skipped when its configuration value is null.
     */
    protected static void esClaveValida(String clave, SecConfiguracion config)throws ExcepcionClaveNoCumplePoliticas{

        // Null and empty are rejected here, so the length rules and helpers below always receive a
        // non-empty string.
        if(clave == null || clave.equals(""))
            throw new ExcepcionClaveNoCumplePoliticas("La clave esta vacia");

        //revisa la longitud minima
        if(config.getClaveLongitudMin() != null && clave.length() < config.getClaveLongitudMin().intValue())
            throw new ExcepcionClaveNoCumplePoliticas("La clave debe de tener como minimo "+config.getClaveLongitudMin()+" caracteres");

        //revisa la longitud maxima
        if(config.getClaveLongitudMax() != null && clave.length() > config.getClaveLongitudMax().intValue())
        throw new ExcepcionClaveNoCumplePoliticas("La clave debe de tener como maximo "+config.getClaveLongitudMax()+" caracteres");
        
        //Revisa la existencia de algún número
        if(config.getClaveRequiereNumero() != null && config.getClaveRequiereNumero().equals(SecConfiguracion.ES_REQUERIDO))
          if(!tieneNumero(clave))
              throw new ExcepcionClaveNoCumplePoliticas("La clave debe contener al menos 1 caracter numerico");



        // The uppercase and lowercase rules are nested inside this block, so they are only
        // enforced when the letter rule is also ES_REQUERIDO.
        if(config.getClaveRequiereLetra() != null && config.getClaveRequiereLetra().equals(SecConfiguracion.ES_REQUERIDO)){
            if(!tieneLetra(clave))
                throw new ExcepcionClaveNoCumplePoliticas("La clave debe contener al menos 1 letra");            
            
            if(config.getClaveRequiereMayuscula() != null && config.getClaveRequiereMayuscula().equals(SecConfiguracion.ES_REQUERIDO))
                if(!tieneMayuscula(clave))
                    throw new ExcepcionClaveNoCumplePoliticas("La clave debe contener al menos 1 letra mayuscula");
            
            if(config.getClaveRequiereMinuscula() != null && config.getClaveRequiereMinuscula().equals(SecConfiguracion.ES_REQUERIDO))
                if(!tieneMinuscula(clave))
                    throw new ExcepcionClaveNoCumplePoliticas("La clave debe contener al menos 1 letra minuscula");
        }

        //Revisa la existencia de caracteres especiales
        if(config.getClaveRequiereEspecial() != null && config.getClaveRequiereEspecial().equals(SecConfiguracion.ES_REQUERIDO))
          if(!tieneCaracterEspecial(clave))
              throw new ExcepcionClaveNoCumplePoliticas("La clave debe contener al menos 1 caracter especial");
        
    }
    /**
     * Scans the whole string without stopping at the first match; Character.isDigit also accepts
     * non-ASCII digits.
     */
    public static boolean tieneNumero(String clave){
    	boolean ret = false;
        for(int i = 0; i < clave.length(); i++) {
            char c = clave.charAt(i);
            if(Character.isDigit(c))
                ret = true; 
        }
        return ret;
    }
    /**
     * Same scan as tieneNumero, using Character.isLetter, so accented and non-Latin letters count.
     */
    public static boolean tieneLetra(String clave){
    	boolean ret = false;
        for(int i = 0; i < clave.length(); i++) {
            char c = clave.charAt(i);
            if(Character.isLetter(c))
                ret = true;            
        }
        return ret;
    }
    public static boolean tieneMayuscula(String clave){
    	
    	String c;
    	boolean ret = false;
    	for(int i = 0; i < clave.length(); i++) {
    		// A character counts as uppercase when uppercasing leaves it unchanged and lowercasing
    		// changes it: "A" qualifies, while "5" is the same in both cases and counts as
    		// neither.
    		c = String.valueOf(clave.charAt(i));
    		if(c.compareTo(c.toUpperCase()) == 0 && c.compareTo(c.toLowerCase()) != 0)
    			ret = true;
        }
    	 return ret;
    }
    public static boolean tieneMinuscula(String clave){
    	String c;
        boolean ret = false;
        for(int i = 0; i < clave.length(); i++) {
        	c = String.valueOf(clave.charAt(i));
        	// Mirror of tieneMayuscula: "a" is unchanged by lowercasing and changed by
        	// uppercasing, so it counts as lowercase.
        	if(c.compareTo(c.toLowerCase()) == 0 && c.compareTo(c.toUpperCase()) != 0)
        			ret = true;
        }
        return ret;
    }
    public static boolean tieneCaracterEspecial(String clave){
    	boolean ret = false;
        for(int i = 0; i < clave.length(); i++) {
            char c = clave.charAt(i);
            // Any character that is neither digit nor letter counts, including spaces and
            // punctuation, so "ab 1" returns true because of the space.
            if(!Character.isDigit(c) && !Character.isLetter(c))
                ret = true;
        }
        return ret;
    }
    protected static void esClaveRepetida(Connection conn,
                                         BigDecimal secusuarioid,
                                         String clave,
                                         SecConfiguracion config)throws ExcepcionSeguridad,
                                                           ExcepcionClaveRepetida,
                                                           ExcepcionConfiguracionXML,
                                                           SQLException,
                                                           ExcepcionUsuarioNoExistente, GeneralSecurityException{

        // The recycle window is measured in days and is applied below only to history entries
        // whose encrypted value matches.
        int tiempoReciclaje = config.getTiempoReciclajeClave().intValue();

        HistoricoClaveDAO historicoDao = new HistoricoClaveDAO();
        SecUsuario usr = new UsuariosDAO().obtenerUsuario(conn,secusuarioid);
        // History holds encrypted values, so the candidate is encrypted with the same key input,
        // the login name, and the results are compared as strings.
        String claveCifrada = Cifrado.encrypt(clave, usr.getUsuario());

        SecHistoricoClave hist = null;
        List<SecHistoricoClave> historico = historicoDao.obtenerHistoricoClaveXUsuario(conn, secusuarioid);

        // A null history means there are no earlier passwords to compare against, so the candidate
        // is accepted.
        if(historico == null)
            return;

        Iterator<SecHistoricoClave> i = historico.iterator();

        while(i.hasNext()){

            hist = i.next();

            // A matching entry only throws when it is newer than the limit; older matches are
            // allowed, and the loop goes on checking the remaining entries.
            if(hist.getClave().equals(claveCifrada)){
            	//comprueba que la clave no ha sido usada en el periodo de reciclaje
                
            	Calendar cal = Calendar.getInstance();
            	cal.setTime(new Date());
            	// With tiempoReciclaje 90 the limit is 90 days before now: a match stored 30 days
            	// ago is after it and throws, while one stored 120 days ago passes.
            	cal.add(Calendar.DATE, -tiempoReciclaje);
            	Date fechaLimite = cal.getTime();
                
            	
            	if(hist.getFechaIngreso().after(fechaLimite))
                    throw new ExcepcionClaveRepetida("La clave ingresada no puede usarse de nuevo hasta que se cumplan "+tiempoReciclaje+ " dias desde su ultimo uso.");
            }
        }

    }

    /**
     * Calcula los dias transcurridos desde la expiracion de la clave
     * @param conn : Objeto conexion proveniente de Conexion
     * @param usuario : Objeto <b>SecUsuario</b>
     * @return Dias transcurridos desde la expiracion de la clave (negativo si aun no expira)
     * @throws ExcepcionSeguridad
     */
    protected static int tiempoExpiraClave(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad, SQLException{
        int dias = 0;
        Date aux = null;
        
        // A null or zero cycle on the user means the cycle comes from the configuration of the
        // user's master company.
        if(usuario.getCicloCambioClave() == null || usuario.getCicloCambioClave().equals(new BigDecimal(0))){
            SecConfiguracion config = null;
            // Looks up the user-company relation whose master flag is 1 and uses that company's
            // configuration.
            SecUsuarioEmpresa empresa = new UsuarioEmpresaDAO().obtenerUsuarioEmpresaMaestra(conn, usuario.getSecusuarioid());
            config = new ConfiguracionDAO().obtenerConfiguracion(conn, empresa.getSecempresaid());
            // A user who has never changed the password is measured from the creation date
            // instead.
            if(usuario.getFechaCambioClave() == null)
                aux = sumaDias(new Date(usuario.getCreadoEl().getTime()), config.getCicloCambioClave().intValue());
            else
            	aux = sumaDias(new Date(usuario.getFechaCambioClave().getTime()), config.getCicloCambioClave().intValue());
            // With a 30-day cycle and a last change 40 days ago, the expiry date is 10 days ago
            // and the result is 10; a change 20 days ago gives -10.
            dias = restarFechas(new Date(), aux);
        }else{
            if(usuario.getFechaCambioClave() == null)
                aux = sumaDias(new Date(usuario.getCreadoEl().getTime()), usuario.getCicloCambioClave().intValue());
            else
            	aux = sumaDias(new Date(usuario.getFechaCambioClave().getTime()), usuario.getCicloCambioClave().intValue());
            dias = restarFechas(new Date(), aux);
        }
        return dias;
    }


    /**
     * Calcula los dias transcurridos desde la expiracion de la clave
     * @param dts : Objeto <b>DataSource</b>.
     * @param usuario : Objeto <b>SecUsuario</b>
     * @return Dias transcurridos desde la expiracion de la clave (negativo si aun no expira)
     * @throws ExcepcionSeguridad 
     */
    protected static int tiempoExpiraClave(DataSource dts, SecUsuario usuario) throws ExcepcionSeguridad{
        int dias = 0;
        Connection conn = null;
        try{
            // The connection is opened here and closed in finally whether or not the calculation
            // succeeds.
            conn = Conexion.obtenerConexion(dts);
            dias = tiempoExpiraClave(conn, usuario);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(ValidaClave.class.getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        }finally{
            if (conn != null)
               try {
                  conn.close();
              } catch (SQLException e) {
                  // A failure while closing throws from finally, which replaces any exception
                  // raised in the try block.
                  throw new ExcepcionSeguridad(ValidaClave.class.getName()+ ": Ocurrio un error al cerrar la conexion hacia la base de datos", e);
              }
           conn = null;
        }
        return dias;
    }

    /**
     * Suma dias a una fecha
     */
    protected static Date sumaDias(Date fecha, int dias){
        Date ret = null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        // Calendar.DATE arithmetic rolls over month and year boundaries, and a negative count
        // moves the date backwards.
        cal.add(Calendar.DATE, dias);
        ret = cal.getTime();
        return ret;
    }

    /**
     * Resta 2 fechas y devuelve el numero de dias de diferencia
     * @return el numero de dias de diferencia entre las fechas
     */
    protected static int restarFechas(Date date1, Date date2){
        long days1;
        long days2;

        days1 = date1.getTime();
        days2 = date2.getTime();
        // The millisecond difference is converted to whole days with integer division, which
        // truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1.
        return (int) ((days1 - days2) / 1000 / 60 / 60 / 24);
    }

}
