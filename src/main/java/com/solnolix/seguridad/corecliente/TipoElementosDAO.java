/*
 * Creates, updates, deletes and reads rows of the element-type table, with an audit record for
 * every change. Each write authenticates the caller's credentials through UsuariosDAO, then
 * requires a named permission from PermisosUsuarioDAO before touching data. The SQL is built from
 * table and column names that ConfigXMLDB resolves, and runs through QueryRunner on one shared
 * connection. BitacoraDAO then logs the before and after objects. The protected DataSource entry
 * points open a connection via Conexion, call the private Connection-based methods, turn checked
 * SQL or configuration errors into ExcepcionSeguridad, and close the connection in a finally
 * block.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecTipoElemento;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

public class TipoElementosDAO{

	public TipoElementosDAO(){
		
	}
	
	/**
	 * Authentication runs before the permission check, so bad credentials fail before any
	 * permission lookup. A missing "Agregar Tipo Elemento" permission throws
	 * ExcepcionNoTienePermiso and nothing is written. After the insert, an audit entry is written
	 * with a null previous state.
	 */
	private void insertar(Connection conn, SecTipoElemento tipoElemento, String autUsuario, String autClave) throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		SecUsuario usrInserta=null;		
		boolean tp=false;
		
		// verifica si el usuario posee permiso para ejecutar la accion
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp=new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Agregar Tipo Elemento", "CORE SEGURIDAD", "H");
		if (!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf=new ConfigXMLDB();		
		// The eight placeholders are filled by position, so the column list returned by
		// obtenerColsTabla must list its columns in the same order as the param array below.
		String inserta_tipel_sql = " Insert into " +
														" " + conf.obtenerNTabla("sec_tipo_elemento") +
														" (" + conf.obtenerColsTabla("sec_tipo_elemento") +
														")" +
														" values " +
														" (?, ?, ?, ?, ?, ?, ?, ?)";
		byte[] imagen=null;
		// Blob.getBytes uses 1-based positions, so starting at 1 with the full length copies the
		// whole image. A null image is bound as SQL NULL.
		if (tipoElemento.getImagen() != null)
			imagen = tipoElemento.getImagen().getBytes(1, (int) tipoElemento.getImagen().length());
		
		QueryRunner qry = new QueryRunner();
		// The first, sixth and seventh positions are always bound as null. Only name, image,
		// creation date, creator and state come from the object.
		Object[] param = {
				null,
				tipoElemento.getNombre(),
				imagen,
				tipoElemento.getCreadoEl(),
				tipoElemento.getCreadoPor(),
				null,
				null,
				tipoElemento.getEstado()
		};
		// QueryRunner gets the caller's connection and does not close it, so the audit calls that
		// follow use the same connection.
		qry.update(conn, inserta_tipel_sql, param);
		
		// The authorizing user is loaded after the write so it can be attached to the audit entry
		// as the actor.
		usrInserta=new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
		BitacoraDAO bitacora = new BitacoraDAO();				
		bitacora.generaBitacora(conn, null, tipoElemento, usrInserta, "sec_tipo_elemento", "INSERTAR");
	}
	
	/**
	 * Same authenticate-then-authorize gate as insertar, here for the "Actualizar Tipo Elemento"
	 * permission. Rows are matched by id only.
	 */
	private void actualiza(Connection conn, SecTipoElemento tipoElemento, String autUsuario, String autClave) throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		SecUsuario usrModifica=null;
		boolean tp=false;
		
		// verifica si el usuario posee permiso para ejecutar la accion
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp=new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Actualizar Tipo Elemento", "CORE SEGURIDAD", "H");
		
		if (!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf=new ConfigXMLDB();		
		String actualiza_tipel_sql = " update " +
												" " + conf.obtenerNTabla("sec_tipo_elemento") + " set" +
												" " + conf.obtenerCTabla("sec_tipo_elemento", "nombre") + " = ?, " +
												" " + conf.obtenerCTabla("sec_tipo_elemento", "imagen") + " = ?, " +
												" " + conf.obtenerCTabla("sec_tipo_elemento", "modificadoEl") + " = ?, " +
												" " + conf.obtenerCTabla("sec_tipo_elemento", "modificadoPor") + " = ?, " +
												" " + conf.obtenerCTabla("sec_tipo_elemento", "estado") + " = ? " +
												" where " +
												" " + conf.obtenerCTabla("sec_tipo_elemento", "sectipoelementoid") + " = ?";
		
		// Reads the current row before the update so the audit can record the previous state. If
		// no row has this id, tipoMod is null and the update affects zero rows.
		SecTipoElemento tipoMod = obtenerTipoElemento(conn, tipoElemento.getSectipoelementoid());
		
		QueryRunner qry = new QueryRunner();
		byte[] imagen=null;
		if (tipoElemento.getImagen() != null)
			imagen = tipoElemento.getImagen().getBytes(1, (int) tipoElemento.getImagen().length());
		// The first five values follow the SET clause in order. The id comes last for the WHERE
		// clause.
		Object[] param = {
				tipoElemento.getNombre(),
				imagen,
				tipoElemento.getModificadoEl(),
				tipoElemento.getModificadoPor(),
				tipoElemento.getEstado(),
				tipoElemento.getSectipoelementoid()
		};
		qry.update(conn, actualiza_tipel_sql, param);
		
		usrModifica=new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
		BitacoraDAO bitacora = new BitacoraDAO();				
		// The old row is passed first and the new object second, so the audit can compare the two
		// states.
		bitacora.generaBitacora(conn, tipoMod, tipoElemento, usrModifica, "sec_tipo_elemento", "MODIFICAR");
	}
	
	/**
	 * Deletes by id alone. The other fields of tipoElemento are not checked against the database,
	 * but the whole object is passed to the audit as the removed state.
	 */
	private void elimina(Connection conn, SecTipoElemento tipoElemento, String autUsuario, String autClave) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		SecUsuario usrElimina=null;
		boolean tp=false;
		
		// verifica si el usuario posee permiso para ejecutar la accion
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp=new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Eliminar Tipo Elemento", "CORE SEGURIDAD", "H");
		if (!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf=new ConfigXMLDB();		
		String elimina_tipel_sql = "delete from " + conf.obtenerNTabla("sec_tipo_elemento") + " where " + conf.obtenerCTabla("sec_tipo_elemento", "sectipoelementoid") + " =  ?";
		
		QueryRunner qry = new QueryRunner();
		qry.update(conn,elimina_tipel_sql, new Object[]{tipoElemento.getSectipoelementoid()});
		
		usrElimina=new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
		BitacoraDAO bitacora = new BitacoraDAO();				
		bitacora.generaBitacora(conn, tipoElemento, null, usrElimina, "sec_tipo_elemento", "ELIMINAR");
	}
	
	/**
	 * Returns the first row whose name matches, or null when none does. No ordering is passed, so
	 * if several rows share a name, the one returned depends on the database.
	 */
	private SecTipoElemento obtenerTipoElemento(Connection conn, String nombre) throws ExcepcionSeguridad
	{
		SecTipoElemento tipoElemento = null;
			
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("nombre","=",nombre));
		
		List<SecTipoElemento> lst = obtenerTipoElementos(conn, filtro, null);
		if (lst.size()>0)
			tipoElemento = lst.get(0);
		
		return tipoElemento;
	}
	
	/**
	 * Looks up a row by id, returning the first match or null.
	 */
	private SecTipoElemento obtenerTipoElemento(Connection conn, BigDecimal sectipoelementoid) throws ExcepcionSeguridad
	{
		SecTipoElemento tipoElemento = null;
			
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("sectipoelementoid","=",sectipoelementoid));
		
		List<SecTipoElemento> lst = obtenerTipoElementos(conn, filtro, null);
		if (lst.size()>0)
			tipoElemento = lst.get(0);
		
		return tipoElemento;
	}
	
	/**
	 * Central read path for every lookup. It turns SQLException and ExcepcionConfiguracionXML into
	 * ExcepcionSeguridad, keeping the original as the cause. A null orden means no ordering.
	 */
	private List<SecTipoElemento> obtenerTipoElementos(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad
	{
		List<SecTipoElemento> ret=null;
		
		try
		{			
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(
					conn, 
					SecTipoElemento.class,					
					"sec_tipo_elemento",
					filtros,
					orden
			);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
		}
		
		return ret;
	}
	
	/**
	 * Opens its own connection for the insert. SQL and configuration errors raised inside insertar
	 * come out wrapped as ExcepcionSeguridad. Authentication and permission exceptions pass
	 * through unchanged.
	 */
	protected void crearTipoElemento(DataSource dts, SecTipoElemento tipoElemento, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		Connection conn=null;
		
		try
		{
			conn=Conexion.obtenerConexion(dts);
			insertar(conn, tipoElemento, autUsuario, autClave);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
		}
		finally
		{
			// conn stays null when obtenerConexion fails, and the check avoids calling close on
			// it. An SQLException thrown by close itself leaves the method unwrapped, as the
			// throws clause allows.
			if (conn!=null)
				conn.close();
			conn=null;
		}	
	}
	
	/**
	 * Same connection handling as crearTipoElemento, delegating to actualiza.
	 */
	protected void actualizaTipoElemento(DataSource dts, SecTipoElemento tipoElemento, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		Connection conn=null;
		
		try
		{
			conn=Conexion.obtenerConexion(dts);			
			actualiza(conn, tipoElemento, autUsuario, autClave);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
		}
		finally
		{
			if (conn!=null)
				conn.close();
			conn=null;
		}	
	}
	
	/**
	 * Same connection handling as crearTipoElemento, delegating to elimina.
	 */
	protected void eliminaTipoElemento(DataSource dts, SecTipoElemento tipoElemento, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{	
		Connection conn=null;
		
		try
		{
			conn=Conexion.obtenerConexion(dts);			
			elimina(conn, tipoElemento, autUsuario, autClave);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		catch (ExcepcionConfiguracionXML e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
		}
		finally
		{
			if (conn!=null)
				conn.close();
			conn=null;
		}	
	}

	/**
	 * Opens a connection only for this lookup by name. Configuration errors are already wrapped by
	 * the private obtenerTipoElementos, so only SQLException is caught here.
	 */
	protected SecTipoElemento obtenerTipoElemento(DataSource dts, String nombre) throws ExcepcionSeguridad, SQLException{
		Connection conn=null;
		SecTipoElemento ret=null;
		try
		{
			conn=Conexion.obtenerConexion(dts);
			ret = obtenerTipoElemento(conn, nombre);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		finally
		{
			if (conn!=null)
				conn.close();
			conn=null;
		}
		return ret;
	}
	
	/**
	 * Lookup by id with its own connection. It returns null when no row matches.
	 */
	protected SecTipoElemento obtenerTipoElemento(DataSource dts, BigDecimal sectipoelementoid) throws ExcepcionSeguridad, SQLException{
		Connection conn=null;
		SecTipoElemento ret=null;
		try
		{
			conn=Conexion.obtenerConexion(dts);
			ret = obtenerTipoElemento(conn, sectipoelementoid);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		finally
		{
			if (conn!=null)
				conn.close();
			conn=null;
		}
		return ret;
	}
	
	/**
	 * Public form of the filtered query. Filtro and Orden lists are passed unchanged to
	 * FiltroPersonalizado, and the connection is closed before the list is returned.
	 */
	protected List<SecTipoElemento> obtenerTipoElementos(DataSource dts, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException{
		Connection conn=null;
		List<SecTipoElemento> ret=null;
		try
		{
			conn=Conexion.obtenerConexion(dts);
			ret = obtenerTipoElementos(conn, filtros, orden);
		}
		catch(SQLException e)
		{
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}
		finally
		{
			if (conn!=null)
				conn.close();
			conn=null;
		}
		return ret;
	}
	
}
