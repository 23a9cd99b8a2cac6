package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecBitacora;
import com.solnolix.seguridad.orm.SecConfiguracion;
import com.solnolix.seguridad.orm.SecUsuario;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

/**
 * Builds and reads audit-log records for changes to security tables.
 */
public class BitacoraDAO
{	
	/**
	 * Renders every public no-argument getter as "column = value<=>". For example, getSecusuarioid
	 * becomes property "secusuarioid", which is mapped to its column for the given table. Every
	 * entry, including the last, ends with "<=>". Order follows getMethods(), which Java does not
	 * guarantee.
	 */
	private String generaStringBitacora(Object obj, String tabla) 
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, 
	InvocationTargetException, SecurityException, NoSuchMethodException, ExcepcionConfiguracionXML, ExcepcionSeguridad
	{
		Method[] metodos = obj.getClass().getMethods();
		Method m = null;
		String res = "";
		
		/**
		 *  Creacion de objeto de configuracion de BD
		 */
		ConfigXMLDB conf = new ConfigXMLDB();
		
		/**
		 *  Creacion de variable para almacenar el nombre de columna del campo
		 */
		String nombreCampo = "";
		
		for(int i=0; i<metodos.length; i++)
		{
			if (metodos[i].getName().startsWith("get") && !metodos[i].getName().equals("getClass"))
			{
				// A "get" method that has only parameterized forms makes this throw
				// NoSuchMethodException, which generaBitacora wraps.
				m = obj.getClass().getMethod(metodos[i].getName(), new Class<?>[]{});
				
				// Binary values (byte[] and Blob) are never written to the log.
				if (!m.getReturnType().getName().equals(byte[].class.getName()) 
						&& !m.getReturnType().getName().equals(Blob.class.getName()))
				{
					/**
					 *  Para objetos distintos de SecConfiguracion se agregan todos los campos;
					 *  para SecConfiguracion se omiten los campos TXT y HTML
					 */
					if (!obj.getClass().getName().equals(SecConfiguracion.class.getName()))
					{
						/**
						 *  Obtenemos el nombre de la columna del campo referido en la posicion actual
						 */
						nombreCampo = conf.obtenerCTabla(tabla, metodos[i].getName().substring(3, 4).toLowerCase() + metodos[i].getName().substring(4));
	
						// A null value is written as the text "null".
						res += nombreCampo + " = " + m.invoke(obj, new Object[0])+"<=>";
	
					} 
					else
					{
						// For SecConfiguracion, getters whose names end in txt or html, in any
						// case, are left out.
						if (!m.getName().toLowerCase().endsWith("txt") 
								&& !m.getName().toLowerCase().endsWith("html"))
						{
							/**
							 *  Obtenemos el nombre de la columna del campo referido en la posicion actual
							 */
							nombreCampo = conf.obtenerCTabla(tabla, metodos[i].getName().substring(3, 4).toLowerCase() + metodos[i].getName().substring(4));
							res += nombreCampo + " = " + m.invoke(obj, new Object[0])+"<=>";
						}
					}
				}
			}
		}

		/*
		 * Se quita la coma final, si la hay
		 */
		if (res.endsWith(",")) res = res.substring(0, res.length()-1);
		
		return res;
	}
	
	/**
	 * Método para generar un evento e insertar en bitacora.
	 * */
	protected void generaBitacora(Connection conn, Object anterior, Object nuevo, SecUsuario usuario, String tabla, String accion) 
	throws ExcepcionSeguridad, SQLException
	{
		/**
		 * Creacion de bitacora a llenar con datos de evento
		 */
		SecBitacora bitacora = new SecBitacora();
		
		// usuario must not be null. This dereference sits outside the try, so a
		// NullPointerException would not be wrapped.
		bitacora.setSecusuarioid(usuario.getSecusuarioid());
		bitacora.setUsuario(usuario.getUsuario());
		bitacora.setAccion(accion);
		
		try
		{
			/**
			 * Creacion de objeto de configuracion de BD
			 */
			ConfigXMLDB conf = new ConfigXMLDB();
			
			/**
			 * Obtenemos el nombre de la tabla desde la configuracion
			 */
			bitacora.setTabla(conf.obtenerNTabla(tabla));

			// A null side leaves that value unset in the record, so one-sided events are logged
			// with only the other value.
			if (anterior != null)
				bitacora.setValorAnterior(generaStringBitacora(anterior, tabla));
			if (nuevo != null)	
				bitacora.setValorNuevo(generaStringBitacora(nuevo, tabla));

		}
		catch(Exception e)
		{
			// Any reflection or mapping failure ends here before insertar runs, so no partial
			// record is stored.
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al generar la cadena de valores para registro de bitacora",e);
		}
	
		// The insert runs on the caller's connection and shares whatever transaction that
		// connection holds.
		try {
			insertar(conn, bitacora);
		} catch(SQLException sqle){
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",sqle);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
		}
	}
	
	/**
	 * Método para generar un evento e insertar en bitacora.
	 * */
	protected void generaBitacora(DataSource dts, Object anterior, Object nuevo, SecUsuario usuario, String tabla, String accion) 
	throws ExcepcionSeguridad, SQLException
	{
		/**
		 * Creacion de bitacora a llenar con datos de evento
		 */
		SecBitacora bitacora = new SecBitacora();
		
		bitacora.setSecusuarioid(usuario.getSecusuarioid());
		bitacora.setUsuario(usuario.getUsuario());
		bitacora.setAccion(accion);
		
		try
		{
			/**
			 * Creacion de objeto de configuracion de BD
			 */
			ConfigXMLDB conf = new ConfigXMLDB();
			
			/**
			 * Obtenemos el nombre de la tabla desde la configuracion
			 */
			bitacora.setTabla(conf.obtenerNTabla(tabla));

			if (anterior != null)
				bitacora.setValorAnterior(generaStringBitacora(anterior, tabla));
			if (nuevo != null)	
				bitacora.setValorNuevo(generaStringBitacora(nuevo, tabla));

		}
		catch(Exception e)
		{
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al generar la cadena de valores para registro de bitacora",e);
		}
		
		// The connection is opened only after the record is built, so a build failure never opens
		// one.
		Connection conn = null;
		try 
		{
			conn = Conexion.obtenerConexion(dts);
			insertar(conn, bitacora);
			
		} catch(SQLException sqle){
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",sqle);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
		} finally {
			if (conn != null) {
				// A SQLException from close is not wrapped and escapes as is.
				conn.close();
			}
			conn = null;
		} 
	}
	
	private void insertar(Connection conn, SecBitacora bitacora) throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad
	{
		/**
		 * Creacion de objeto de configuracion de BD
		 */
		ConfigXMLDB conf = new ConfigXMLDB();
		
		// The eight placeholders must match the count and order of the columns configured for
		// sec_bitacora: id, user id, user, table, action, date, old value, new value.
		String inserta_bitacora_sql = " Insert into  "+conf.obtenerNTabla("sec_bitacora")+" (" +
									conf.obtenerColsTabla("sec_bitacora") +
									") values " +
									" (?, ?, ?, ?, ?, ?, ?, ?)";
		
		QueryRunner qry = new QueryRunner();
		// El primer parametro (id del registro) se envia nulo
		Object [] param = {null, bitacora.getSecusuarioid(), bitacora.getUsuario(), 
				bitacora.getTabla(), bitacora.getAccion(), bitacora.getFecha(), bitacora.getValorAnterior(), bitacora.getValorNuevo()};
		// QueryRunner does not close a connection passed to it, so closing stays with the callers.
		qry.update(conn, inserta_bitacora_sql, param);

	}
	
	/**
	 * Método para consultar la bitacora.
	 * */
	
	private List<SecBitacora> obtenerBitacora(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad
	{
		List<SecBitacora> ret = null;
		try{
			// Maps filtered sec_bitacora rows to SecBitacora. Query errors are wrapped here, while
			// the public variant wraps only the failure to obtain the connection.
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecBitacora.class, 
					"sec_bitacora", filtros, orden);
			
		} catch(SQLException sqle){
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",sqle);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
		}

		return ret;
	}
	
	protected List<SecBitacora> obtenerBitacora(DataSource dts, List<Filtro> filtros, List<Orden> orden) 
	throws ExcepcionSeguridad, SQLException
	{
		Connection conn = null;
		List<SecBitacora> ret = null;
		try 
		{
			conn = Conexion.obtenerConexion(dts);
			// SQL errors from the query are already converted inside the call, so the outer catch
			// only sees connection problems.
			ret = obtenerBitacora(conn, filtros, orden);
			
		} catch(SQLException sqle){
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",sqle);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		} 
		return ret;
		
	}
}
