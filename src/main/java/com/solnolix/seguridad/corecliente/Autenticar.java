/*
 * Authenticates a user name and password against the security database by delegating to
 * UsuariosDAO.autenticaUsuario, which returns the SecUsuario. The static entry points cover two
 * choices. The first is where the connection comes from: a DataSource, from which the method opens
 * its own connection through Conexion and closes it in finally, or a Connection the caller
 * supplies and keeps open. The second is the password: used as given, or first passed through
 * Cifrado.decrypt with the user name as second argument. Connection, XML table-configuration and
 * decryption failures come back as ExcepcionSeguridad, while the user, password and LDAP
 * exceptions declared in the throws clauses propagate unchanged.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaLDAP;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionLdap;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioBloqueado;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioDeBaja;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecUsuario;
import com.novell.ldap.LDAPException;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Holds no state; every method is static, so callers use it without creating an instance.
 */
public class Autenticar 
{
	/**
	 * Valida si un usuario tiene acceso a la aplicación.
	 * */
	public static SecUsuario autenticaUsuario(DataSource dts, String usuario, String clave) 
		throws ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,  
		ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP, LDAPException, ExcepcionUsuarioDeBaja
	{
		// Starts as null so the finally block closes only a connection that was actually obtained.
		Connection conn = null;
		SecUsuario usr = null;
		try
		{
			conn = Conexion.obtenerConexion(dts);
			// An SQLException here, whether from obtaining the connection or from the DAO, is
			// caught below and rewrapped with the connection message.
			usr = new UsuariosDAO().autenticaUsuario(conn, usuario, clave);
		}
		catch(SQLException sqle)
		{
			throw new ExcepcionSeguridad(Autenticar.class.getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", sqle);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(Autenticar.class.getName()
					+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		finally
		{
			// Runs after success and after every failure; if close itself throws, the new
			// ExcepcionSeguridad replaces the result or exception that was leaving the method.
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException sqle)
				{
					throw new ExcepcionSeguridad(Autenticar.class.getName()
							+ ": Error al tratar de cerrar la conexion.", sqle);
				}
			}
			conn = null;
		}
		// Holds whatever the DAO returned; this class adds no check of its own.
		return usr;
	}
	
	/**
	 * Metodo publico para autenticar un usuario.
	 * Este metodo recibe como parametros un objeto conexion,
	 * el nombre de usuario y su clave.
	 * 
	 * Si la autenticacion es exitosa regresara un objeto SecUsuario, 
	 * de lo contrario lanza una excepcion.
	 * */
	public static SecUsuario autenticaUsuario(Connection conn, String usuario, String clave) 
		throws ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,  
		ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP, LDAPException, ExcepcionUsuarioDeBaja
	{
		SecUsuario usr = null;
		
		try {
			// The connection belongs to the caller and is neither obtained nor closed here.
			usr = new UsuariosDAO().autenticaUsuario(conn, usuario, clave);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(Autenticar.class.getName()
					+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		
		return usr;
	}
	
	/**
	 * Valida si un usuario tiene acceso a la aplicación.
	 * */
	public static SecUsuario autenticaUsuarioClaveEncrip(DataSource dts, String usuario, String clave) 
		throws ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,  
		ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP, LDAPException, ExcepcionUsuarioDeBaja
	{
		Connection conn = null;
		SecUsuario usr = null;
		try
		{
			conn = Conexion.obtenerConexion(dts);
			// The password is decrypted before the lookup, so the DAO always receives the
			// decrypted text; a GeneralSecurityException from this step is wrapped below with its
			// cause attached.
			clave = Cifrado.decrypt(clave, usuario);
			usr = new UsuariosDAO().autenticaUsuario(conn, usuario, clave);
		}
		catch(SQLException sqle)
		{
			throw new ExcepcionSeguridad(Autenticar.class.getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", sqle);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(Autenticar.class.getName()
					+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		catch (GeneralSecurityException e)
		{
			throw new ExcepcionSeguridad(Autenticar.class.getName()
					+ ": Ocurrio un error al autenticar al usuario", e);
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException sqle)
				{
					throw new ExcepcionSeguridad(Autenticar.class.getName()
							+ ": Error al tratar de cerrar la conexion.", sqle);
				}
			}
			conn = null;
		}
		return usr;
	}
	
	/**
	 * Metodo publico para autenticar un usuario.
	 * Este metodo recibe como parametros un objeto conexion,
	 * el nombre de usuario y su clave cifrada.
	 * 
	 * Si la autenticacion es exitosa regresara un objeto SecUsuario, 
	 * de lo contrario lanza una excepcion.
	 * */
	public static SecUsuario autenticaUsuarioClaveEncrip(Connection conn, String usuario, String clave) 
		throws ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,  
		ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP, LDAPException, ExcepcionUsuarioDeBaja
	{
		SecUsuario usr = null;
		
		try {
			// Same decryption as the DataSource variant, but the connection stays open for the
			// caller.
			clave = Cifrado.decrypt(clave, usuario);
			usr = new UsuariosDAO().autenticaUsuario(conn, usuario, clave);
		} catch (GeneralSecurityException e) {
			// Here only the original message is copied into the new exception's text, and the
			// stack trace is printed to standard error.
			e.printStackTrace();
			throw new ExcepcionSeguridad("No se pudo realizar la desencriptación. Error: " + e.getMessage());
		} catch (ExcepcionConfiguracionXML e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad("Existe un error en el XML de configuracion. Error: " + e.getMessage());
		}

		return usr;
	}

}
