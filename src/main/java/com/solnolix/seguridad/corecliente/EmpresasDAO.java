package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioBloqueado;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecEmpresa;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * Clase que contiene operaciones sobre tabla sec_empresa
 * 
 *
 */
public class EmpresasDAO {

	/**
	 * Permite insertar un nuevo registro de una empresa
	 * 
	 * @param conn
	 * @param empresa
	 * @throws SQLException
	 * @throws ExcepcionConfiguracionXML
	 * @throws ExcepcionSeguridad 
	 * @throws ExcepcionClaveNoCumplePoliticas 
	 * @throws ExcepcionClaveNoValidaModsec 
	 * @throws ExcepcionClaveExpirada 
	 * @throws ExcepcionUsuarioNoExistente 
	 * @throws ExcepcionUsuarioBloqueado 
	 * @throws ExcepcionNoTienePermiso 
	 */
	private void insertar(Connection conn, SecEmpresa empresa, String autUsuario, String autClave)
			throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, 
				   ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
				   ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionUsuarioNoExistente, 
				   ExcepcionNoTienePermiso {
		
		// Usuario que inserta el registro, se pasa al generador de la bitácora
		SecUsuario usrInserta = null;
		// Indicador de permiso
		boolean tp = false;
		PermisosUsuarioDAO permiso = null;
		
		// Se verifica si el usuario tiene permiso para ejecutar la acción "Agregar Empresa" con la funcionalidad "CORE SEGURIDAD"
		permiso = new PermisosUsuarioDAO();
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = permiso.tienePermiso(conn, autUsuario, "Agregar Empresa", "CORE SEGURIDAD", "H");
		
		if (!tp){
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}

		ConfigXMLDB conf = new ConfigXMLDB();
		String inserta_empresa_sql = new StringBuilder(" Insert into  ") 
								      .append(conf.obtenerNTabla("sec_empresa"))
								      .append(" (")
								      .append(conf.obtenerColsTabla("sec_empresa"))
									  .append(") values ") 
									  .append(" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" )
			   						  .toString();

		QueryRunner qry = new QueryRunner();

		Object[] param = new Object[] { 
				                     null,
				                     empresa.getCiudadid(),
				                     empresa.getNombre(),
				                     empresa.getTelefono(),
				                     empresa.getFax(),
				                     empresa.getEmail(),
				                     empresa.getDireccion(),
				                     empresa.getCreadoEl(),
				                     empresa.getCreadoPor(),
				                     null,
				                     null,
				                     empresa.getEstado()};

		// Estas variables son para generar la bitacora
		usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
		qry.update(conn, inserta_empresa_sql, param);
		
		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora (conn, null, empresa, usrInserta, "sec_empresa", "INSERTAR");
	}

	/**
	 * Permite actualizar un regsitro de empresa
	 * 
	 * @param conn
	 * @param empresa
	 * @throws SQLException
	 * @throws ExcepcionSeguridad
	 * @throws ExcepcionConfiguracionXML 
	 * @throws ExcepcionClaveNoCumplePoliticas 
	 * @throws ExcepcionClaveNoValidaModsec 
	 * @throws ExcepcionClaveExpirada 
	 * @throws ExcepcionUsuarioNoExistente 
	 * @throws ExcepcionUsuarioBloqueado 
	 * @throws ExcepcionNoTienePermiso 
	 */
	private void actualiza(Connection conn, SecEmpresa empresa, String autUsuario, String autClave)
			throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML, 
			ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
			ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionUsuarioNoExistente, 
			ExcepcionNoTienePermiso {

		// Usuario que modifica el registro, se pasa al generador de la bitácora
		SecUsuario usrModifica = null;

		// Indicador de permiso
		boolean tp = false;
		PermisosUsuarioDAO permiso = null;
		
		// Se verifica si el usuario tiene permiso para ejecutar la acción "Actualizar Empresa" con la funcionalidad "CORE SEGURIDAD"
		permiso = new PermisosUsuarioDAO();
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = permiso.tienePermiso(conn, autUsuario, "Actualizar Empresa", "CORE SEGURIDAD", "H");
		
		if (!tp){
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}

		ConfigXMLDB conf = new ConfigXMLDB();
		String actualiza_empresa_sql = new StringBuilder(" update  ") 
								              .append(conf.obtenerNTabla("sec_empresa"))
											  .append(" set")
											  .append(" ")
											  .append(conf.obtenerCTabla("sec_empresa", "ciudadid"))
											  .append(" = ?, ")
											  .append(" " )
											  .append(conf.obtenerCTabla("sec_empresa", "nombre"))
										      .append(" = ?, ")
										      .append(" ")
										      .append(conf.obtenerCTabla("sec_empresa", "telefono"))
										      .append(" = ?, ")
										      .append(" ")
				   						      .append(conf.obtenerCTabla("sec_empresa", "fax"))
				   						      .append(" = ?, ")
				   						      .append(" ")	
				   						      .append(conf.obtenerCTabla("sec_empresa", "email"))
				   						      .append(" = ?, ")
				   						      .append(" ")	
				   						      .append(conf.obtenerCTabla("sec_empresa", "direccion"))
				   						      .append(" = ?, ")
				   						      .append(" ")	
				   						      .append(conf.obtenerCTabla("sec_empresa", "modificadoEl"))
				   						      .append(" = ?, ")
				   						      .append(" ")	
				   						      .append(conf.obtenerCTabla("sec_empresa", "modificadoPor"))
				   						      .append(" = ?, ")	
				   						      .append(" ")	
				   						      .append(conf.obtenerCTabla("sec_empresa", "estado"))
				   						      .append(" = ? ")	
									          .append(" where  ")
									          .append(conf.obtenerCTabla("sec_empresa", "secempresaid"))
									          .append(" = ?")
			   						          .toString();

		SecEmpresa empMod = obtenerEmpresa(conn, empresa.getSecempresaid());
		
		QueryRunner qry = new QueryRunner();
		Object[] param = new Object[] { empresa.getCiudadid(),
										empresa.getNombre(),
										empresa.getTelefono(),
										empresa.getFax(),
										empresa.getEmail(),
										empresa.getDireccion(),
										empresa.getModificadoEl(),
										empresa.getModificadoPor(),
										empresa.getEstado(),
										empresa.getSecempresaid() };
		
		// Estas variables son para generar la bitacora
		usrModifica = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
		qry.update(conn, actualiza_empresa_sql, param);
		
		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora(conn, empMod, empresa, usrModifica, "sec_empresa", "MODIFICAR");
	}

	/**
	 * Permite eliminar un registro de empresa
	 * 
	 * @param conn
	 * @param empresa
	 * @throws ExcepcionConfiguracionXML 
	 * @throws ExcepcionSeguridad 
	 * @throws SQLException 
	 * @throws ExcepcionClaveNoCumplePoliticas 
	 * @throws ExcepcionClaveNoValidaModsec 
	 * @throws ExcepcionClaveExpirada 
	 * @throws ExcepcionUsuarioNoExistente 
	 * @throws ExcepcionUsuarioBloqueado 
	 * @throws ExcepcionNoTienePermiso 
	 */
	private void elimina(Connection conn, SecEmpresa empresa, String autUsuario, String autClave) 
			throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException, 
			ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
			ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionUsuarioNoExistente, 
			ExcepcionNoTienePermiso {

		// Usuario que elimina el registro, se pasa al generador de la bitácora
		SecUsuario usrElimina = null;

		// Indicador de permiso
		boolean tp = false;
		PermisosUsuarioDAO permiso = null;
		
		// Se verifica si el usuario tiene permiso para ejecutar la acción "Eliminar Empresa" con la funcionalidad "CORE SEGURIDAD"
		permiso = new PermisosUsuarioDAO();
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = permiso.tienePermiso(conn, autUsuario, "Eliminar Empresa", "CORE SEGURIDAD", "H");
		
		if (!tp){
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}

		ConfigXMLDB conf = new ConfigXMLDB();
		String elimina_empresa_sql = new StringBuilder("delete from ")
										.append(conf.obtenerNTabla("sec_empresa"))
										.append(" where ")
										.append(conf.obtenerCTabla("sec_empresa", "secempresaid"))
										.append(" =  ?")
			   							.toString();

		QueryRunner qry = new QueryRunner();

		// Estas variables son para generar la bitacora
		usrElimina = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
		qry.update(conn, elimina_empresa_sql, new Object[] { empresa.getSecempresaid() });

		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora (conn, empresa, null, usrElimina, "sec_empresa", "ELIMINAR");
	}

	/**
	 * Permite obtener un registro de empresa por el nombre
	 * 
	 * @param conn
	 * @param nombre
	 * @return
	 * @throws ExcepcionSeguridad
	 */
	protected SecEmpresa obtenerEmpresa(Connection conn, String nombre) throws ExcepcionSeguridad {

		SecEmpresa empresa = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("nombre", "=", nombre));
		
		List<SecEmpresa> lst = obtenerEmpresas(conn, filtro, null);
		
		if(lst.size()>0) {
			empresa=lst.get(0);
		}

		return empresa;
	}

	/**
	 * Permite obtener un registro de empresa por el identificador de empresa
	 * 
	 * @param conn
	 * @param secempresaid
	 * @return
	 * @throws ExcepcionSeguridad 
	 */
	protected SecEmpresa obtenerEmpresa(Connection conn, BigDecimal secempresaid) throws ExcepcionSeguridad {

		SecEmpresa empresa = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("secempresaid", "=", secempresaid));
		
		List<SecEmpresa> lst = obtenerEmpresas(conn, filtro, null);
		
		if(lst.size()>0) {
			empresa=lst.get(0);
		}

		return empresa;
	}

	/**
	 * Permite obtener una lista de empresas con base a filtros
	 * 
	 * @param conn
	 * @param filtros
	 * @param orden
	 * @return
	 * @throws ExcepcionSeguridad 
	 */
	private List<SecEmpresa> obtenerEmpresas(Connection conn, List<Filtro> filtros, List<Orden> orden) 
			throws ExcepcionSeguridad {
		
		List<SecEmpresa> ret = null;
		
	    try {
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecEmpresa.class, "sec_empresa", filtros, orden);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
	    
		return ret;
	}
	
	/**
	 * Permite obtener un listado de empresas por usuario
	 * 
	 * @param conn
	 * @param usuario
	 * @return
	 * @throws ExcepcionSeguridad 
	 */
	protected List<SecEmpresa> obtenerEmpresasXUsuario(Connection conn, SecUsuario usuario) 
			throws ExcepcionSeguridad {
		
		List<SecEmpresa> ret = null;
		
	    try {
			ConfigXMLDB conf = new ConfigXMLDB();
			QueryRunner qry = new QueryRunner();
			BeanListHandler blh = new BeanListHandler(SecEmpresa.class);
			String query = new StringBuilder("select ") 
										.append(conf.obtenerNColsAsTabla("sec_empresa"))
										.append(" ")
										.append("from   ")
										.append(conf.obtenerNTabla("sec_empresa"))
										.append(", ")
										.append(conf.obtenerNTabla("sec_usuario_empresa"))
										.append(" ")
										.append("where ")
										.append(conf.obtenerNTabla("sec_empresa"))
										.append(".")
										.append(conf.obtenerCTabla("sec_empresa", "secempresaid"))
										.append(" = ")
										.append(conf.obtenerNTabla("sec_usuario_empresa"))
										.append(".")
										.append(conf.obtenerCTabla("sec_usuario_empresa", "secempresaid"))
										.append(" ")
										.append("and   ")
										.append(conf.obtenerNTabla("sec_usuario_empresa"))
										.append(".")
										.append(conf.obtenerCTabla("sec_usuario_empresa", "secusuarioid"))
										.append(" = ")
										.append(usuario.getSecusuarioid())
										.append(" order by ")
										.append(conf.obtenerNTabla("sec_empresa"))
										.append(".")
										.append(conf.obtenerCTabla("sec_empresa", "nombre"))
										.toString();
			
			ret = (List<SecEmpresa>) qry.query(conn, query, blh);
			
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
	    
		return ret;
	}

	/**
	 * Permite crear un nuevo registro de empresa
	 * 
	 * @param dts
	 * @param empresa
	 * @param autUsuario
	 * @param autClave
	 * @throws SQLException 
	 * @throws ExcepcionSeguridad 
	 * @throws ExcepcionClaveNoCumplePoliticas 
	 * @throws ExcepcionClaveNoValidaModsec 
	 * @throws ExcepcionClaveExpirada 
	 * @throws ExcepcionUsuarioNoExistente 
	 * @throws ExcepcionUsuarioBloqueado 
	 * @throws ExcepcionNoTienePermiso 
	 */
	protected void crearEmpresa(DataSource dts, SecEmpresa empresa, String autUsuario, String autClave) 
			throws ExcepcionSeguridad, SQLException, 
			ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
			ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionUsuarioNoExistente, 
			ExcepcionNoTienePermiso {
		
		Connection conn = null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			insertar(conn, empresa, autUsuario, autClave);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);			
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}
	}

	/**
	 * Permite actualizar un registro de empresa
	 * 
	 * @param dts
	 * @param empresa
	 * @throws SQLException 
	 * @throws ExcepcionConfiguracionXML 
	 * @throws ExcepcionSeguridad 
	 * @throws ExcepcionClaveNoCumplePoliticas 
	 * @throws ExcepcionClaveNoValidaModsec 
	 * @throws ExcepcionClaveExpirada 
	 * @throws ExcepcionUsuarioNoExistente 
	 * @throws ExcepcionUsuarioBloqueado 
	 * @throws ExcepcionNoTienePermiso 
	 */
	protected void actualizaEmpresa(DataSource dts, SecEmpresa empresa, String autUsuario, String autClave) 
			throws ExcepcionSeguridad, SQLException, 
			ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
			ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionUsuarioNoExistente, 
			ExcepcionNoTienePermiso {
		
		Connection conn = null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			actualiza(conn, empresa, autUsuario, autClave);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}
	}

	/**
	 * Permite eliminar un registro de empresa
	 * 
	 * @param dts
	 * @param empresa
	 * @throws SQLException 
	 * @throws ExcepcionConfiguracionXML 
	 * @throws ExcepcionSeguridad 
	 * @throws ExcepcionClaveNoCumplePoliticas 
	 * @throws ExcepcionClaveNoValidaModsec 
	 * @throws ExcepcionClaveExpirada 
	 * @throws ExcepcionUsuarioNoExistente 
	 * @throws ExcepcionUsuarioBloqueado 
	 * @throws ExcepcionNoTienePermiso 
	 */
	protected void eliminaEmpresa(DataSource dts, SecEmpresa empresa, String autUsuario, String autClave) 
			throws ExcepcionSeguridad, SQLException, 
			ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
			ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionUsuarioNoExistente, 
			ExcepcionNoTienePermiso {
		
		Connection conn = null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			elimina(conn, empresa, autUsuario, autClave);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}
	}

	/**
	 * Permite obtener un registro de empresa por el nombre
	 * 
	 * @param dts
	 * @param nombre
	 * @return
	 * @throws SQLException 
	 * @throws ExcepcionSeguridad 
	 */
	protected SecEmpresa obtenerEmpresa(DataSource dts, String nombre) throws ExcepcionSeguridad, SQLException {

		Connection conn = null;
		SecEmpresa ret = null;

		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerEmpresa(conn, nombre);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}

		return ret;
	}
	
	/**
	 * Permite obtener un registro de empresa por su id
	 * 
	 * @param dts
	 * @param secempresaid
	 * @return
	 * @throws SQLException 
	 * @throws ExcepcionSeguridad 
	 */
	protected SecEmpresa obtenerEmpresa(DataSource dts, BigDecimal secempresaid) throws ExcepcionSeguridad, SQLException {

		Connection conn = null;
		SecEmpresa ret = null;

		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerEmpresa(conn, secempresaid);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}

		return ret;
	}
	
	/**
	 * Permite obtener un listado de empresas con base a los filtros proporcionados
	 * 
	 * @param dts
	 * @param filtros
	 * @param orden
	 * @return
	 * @throws ExcepcionSeguridad
	 * @throws SQLException
	 */
	protected List<SecEmpresa> obtenerEmpresas(DataSource dts, List<Filtro> filtros, List<Orden> orden) 
			throws ExcepcionSeguridad, SQLException {

		Connection conn = null;
		List<SecEmpresa> ret = null;

		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerEmpresas(conn, filtros, orden);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}

		return ret;
	}

	/**
	 * Permite obtener un listado de empresas por usuario
	 * 
	 * @param dts
	 * @param usuario
	 * @return
	 * @throws ExcepcionSeguridad
	 * @throws SQLException
	 */
	protected List<SecEmpresa> obtenerEmpresasXUsuario(DataSource dts, SecUsuario usuario) 
			throws ExcepcionSeguridad, SQLException {
		
		Connection conn = null;
		List<SecEmpresa> ret = null;

		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerEmpresasXUsuario(conn, usuario);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if ( conn != null ) {
				conn.close();
			}
			conn = null;
		}

		return ret;		
	}

}
