/*
 * Answers three authorization questions: whether a user holds a given permission type on a named
 * element of an application, which elements carry that permission for the user, and whether a
 * SecUsuario may access an application. Each method delegates to PermisosUsuarioDAO, UsuariosDAO
 * or AplicacionesDAO. The DataSource variants obtain one connection through Conexion, run every
 * lookup on it and close it in finally, while the Connection variant leaves the caller's
 * connection open. SQL and XML-configuration failures from the lookups are rewrapped as
 * ExcepcionSeguridad.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecAplicacion;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
import com.solnolix.seguridad.orm.SecUsuario;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

public class Autorizar 
{
	
	/**
	 * Metodo para verificar si un usuario tiene permisos sobre un elemento de una aplicacion.
	 * 
	 * NombreElemento: Este parametro en este caso nos especifica la operacion(componente) 
	 * 					sobre el cual queremos validar si el usuario tiene permiso de ejecucion.
	 * */
	public static boolean tienePermiso(DataSource dts, String usuario, String nombreElemento, 
			String nombreAplicacion, String tipoPermiso) 
	throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException, ExcepcionUsuarioNoExistente
	{
		Connection conn = null;
		boolean ret = false;
		
		try 
		{	
			conn = Conexion.obtenerConexion(dts);
			// User, element, application and permission type are passed by name; resolving them is
			// left to the DAO.
			ret = new PermisosUsuarioDAO().tienePermiso(conn, usuario, 
					nombreElemento, nombreAplicacion, tipoPermiso);
			
		}
		catch(SQLException sqle)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", sqle);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		finally
		{
			// The connection is closed on success and failure alike; a close failure is rethrown
			// as ExcepcionSeguridad and supersedes any earlier result.
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException sqle)
				{
					throw new ExcepcionSeguridad(Autorizar.class.getName()
							+ ": Error al tratar de cerrar la conexion.", sqle);
				}
			}
			conn = null;
		}
		return ret;
	}
	
	/**
	 * Metodo publico para obtener la lista de los elementos sobre los cuales 
	 * el usuario tiene permisos.
	 * */
	public static List<SecElemento> elementosConPermiso(DataSource dts, String usuario, String nombreAplicacion, String tipoPermiso)
	throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException, ExcepcionUsuarioNoExistente
	{
		Connection conn = null;
		SecUsuario usr = null;
		SecAplicacion app = null;
		// Starts empty rather than null, so a user without matching permissions gets an empty
		// list.
		List<SecElemento> ret = new ArrayList<SecElemento>();
		List<SecPermisosGenerales> temp = null;
		
		try 
		{	
			conn = Conexion.obtenerConexion(dts);
			// User and application are resolved first because the permission query takes their
			// objects, not names; all three calls share the one connection.
			usr = new UsuariosDAO().obtenerUsuario(conn, usuario);
			app = new AplicacionesDAO().obtenerAplicacion(conn, nombreAplicacion);
			temp = new PermisosUsuarioDAO().obtenerPermisosElemGeneralXUsuarioApp(conn, usr, app, tipoPermiso);
	
			Iterator<SecPermisosGenerales>i = temp.iterator();
			
			// Each permission row contributes its element in the DAO's order, with no removal of
			// duplicates; for example, two rows for the same element give that element twice.
			while(i.hasNext())
			{
				ret.add(i.next().getElementoPermiso());
			}
		}
		catch(SQLException sqle)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", sqle);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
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
					throw new ExcepcionSeguridad(Autorizar.class.getName()
							+ ": Error al tratar de cerrar la conexion.", sqle);
				}
			}
			conn = null;
		}
		return ret;
	}
	
	/**
	 * Takes an already loaded SecUsuario instead of a user name, and looks up only the application
	 * by name.
	 */
	public static boolean tienePermisoAplicacion(DataSource dts, SecUsuario usuario, String nombreAplicacion)
	throws ExcepcionSeguridad, SQLException
	{
		Connection conn = null;
		SecAplicacion app = null;
		AplicacionesDAO apps = null;
		boolean ret = false;
		
		try 
		{	
			conn = Conexion.obtenerConexion(dts);
			apps = new AplicacionesDAO();
			app = apps.obtenerAplicacion(conn, nombreAplicacion);
			// The same AplicacionesDAO instance resolves the application and then checks the
			// user's access to it.
			ret = apps.tienePermisoAplicacion(conn, usuario, app);
		}
		catch(SQLException sqle)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", sqle);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Error en la configuracion de Modulo de Seguridad en XML", e);
		}
		finally
		{
			if (conn != null)
			{
				// Here a close failure is not wrapped and leaves as a raw SQLException, which the
				// throws clause declares.
				conn.close();
			}
			conn = null;
		}
		return ret;
	}


	/**
	 * Metodo publico para verificar si un usuario tiene permiso sobre una determinada aplicacion.
	 * Si el usuario tiene acceso a la aplicación regresa true, de lo contrario regresa false.
	 * */
	public static boolean tienePermisoAplicacion(Connection conn, SecUsuario usuario, String nombreAplicacion)
	throws ExcepcionSeguridad, SQLException
	{
		SecAplicacion app = null;
		AplicacionesDAO apps = null;
		boolean ret = false;
		
		try 
		{	
			// Works on the caller's connection and does not close it; the caller remains
			// responsible for closing it.
			apps = new AplicacionesDAO();
			app = apps.obtenerAplicacion(conn, nombreAplicacion);
			ret = apps.tienePermisoAplicacion(conn, usuario, app);
		}
		catch(SQLException sqle)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", sqle);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(Autorizar.class.getName()
					+ ": Error en la configuracion de Modulo de Seguridad en XML", e);
		}

		return ret;
	}
}
