package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

/**
 * Clase que contiene los metodos para interactuar con la
 * Base de Datos para la administracion de las entidades
 * SecElemento.
 */
public class ElementosDAO {

	/**
	 * Genera la transaccion para almacenar el registro de la entidad de tipo Elemento
	 * @param conn Connection, la conexion hacia la base de datos
	 * @param elemento SecElemento, el elemento a almacenar en la base de datos
	 * @throws SQLException 
	 */
	private void insertar (Connection conn, SecElemento elemento, String autUsuario, String autClave) 
			throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, ExcepcionClaveNoCumplePoliticas, 
				ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, 
				ExcepcionNoTienePermiso{
		SecUsuario usrInserta = null;
		boolean tp = false;
		
		// The permission check runs before any validation or write. A caller without "Agregar
		// Elemento" gets ExcepcionNoTienePermiso, and nothing about the element is read or
		// changed.
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Agregar Elemento", "CORE SEGURIDAD", "H");
		if (!tp) {
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		// With a parent, the element must belong to the parent's application. When no application
		// id is given, it takes the parent's, written into the caller's object. Without a parent,
		// an application id is required.
		if (elemento.getSecelementoidPadre() != null) {
			SecElemento elementoPadre = obtenerElemento(conn, elemento.getSecelementoidPadre());
			if (elementoPadre == null) {
				throw new ExcepcionSeguridad(getClass().getName()+ ": El elemento padre designado no existe.");
			}
			if (elemento.getSecaplicacionid() != null && 
					!elementoPadre.getSecaplicacionid().equals(elemento.getSecaplicacionid())) {
				throw new ExcepcionSeguridad(getClass().getName()+ ": El elemento que desea agregar pertenece " +
						"a otra aplicacion.");
			} else if (elemento.getSecaplicacionid() == null) {
				elemento.setSecaplicacionid(elementoPadre.getSecaplicacionid());
			}
			
			// The arguments go in as (elemento, elementoPadre) on purpose. This asks whether the
			// designated parent already hangs below the element being saved, which would close a
			// loop in the tree. Swapping them would test the opposite direction.
			if (esElementoHijoR(conn, elemento, elementoPadre)) {
				throw new ExcepcionSeguridad(getClass().getName()+ ": El elemento padre designado es una " +
						"realacion redundante.");
			}
			
		} else if (elemento.getSecelementoidPadre() == null && elemento.getSecaplicacionid() == null) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Debe de indicar la aplicacion a la que "+
					"pertenece el elemento.");
		}
		
		ConfigXMLDB conf = new ConfigXMLDB();
		String inserta_elemento_sql = " Insert into  "+
								conf.obtenerNTabla("sec_elemento")+" ("+
								conf.obtenerColsTabla("sec_elemento")+") values "+
								" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		QueryRunner qry = new QueryRunner();
		// The array length must stay at twelve to match the placeholders and the column list from
		// the configuration, and each position follows that column order. Indices 0, 9 and 10 are
		// never assigned, so those columns are bound as SQL NULL.
		Object[] param =  new Object[12];
		param[1] = elemento.getSectipoelementoid();
		param[2] = elemento.getSecaplicacionid();
		param[3] = elemento.getSecelementoidPadre();
		param[4] = elemento.getNombre();
		param[5] = elemento.getEtiqueta();
		param[6] = elemento.getDescripcion();
		param[7] = elemento.getCreadoEl();
		param[8] = elemento.getCreadoPor();
		param[11] = elemento.getEstado();
		qry.update(conn, inserta_elemento_sql, param);
		
		// The auditing user is looked up after the insert, on the same connection. The log gets
		// null as the previous state because the row did not exist before.
		usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora(conn, null, elemento, usrInserta, "sec_elemento", "INSERTAR");
	}
	
	
	/**
	 * Genera la transaccion para modificar los campos del elemento en la base de datos
	 * @param conn Connection, la conexion hacia la base de datos
	 * @param elemento SecElemento, el elemento con los campos ya modificados para actualizar en la base
	 * @throws SQLException 
	 */
	private void actualiza (Connection conn, SecElemento elemento, String autUsuario, String autClave) 
			throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML, ExcepcionClaveNoCumplePoliticas,
				ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, 
				ExcepcionNoTienePermiso{
		SecUsuario usrModifica = null;
		boolean tp = false;
		
		// This is the same gate as for insertion, using the "Actualizar Elemento" permission.
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Actualizar Elemento", "CORE SEGURIDAD", "H");
		if (!tp) {
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		// The parent and application rules are the same as for insertion.
		if (elemento.getSecelementoidPadre() != null) {
			SecElemento elementoPadre = obtenerElemento(conn, elemento.getSecelementoidPadre());
			if (elementoPadre == null) {
				throw new ExcepcionSeguridad(getClass().getName()+ ": El elemento padre designado no existe.");
			}
			if (elemento.getSecaplicacionid() != null && 
					!elementoPadre.getSecaplicacionid().equals(elemento.getSecaplicacionid())) {
				throw new ExcepcionSeguridad(getClass().getName()+ ": El elemento que desea agregar pertenece " +
						"a otra aplicacion.");
			} else if (elemento.getSecaplicacionid() == null) {
				elemento.setSecaplicacionid(elementoPadre.getSecaplicacionid());
			}
			// An element cannot be its own parent either.
			if (elementoPadre.getSecelementoid().equals(elemento.getSecelementoid()) ||
					esElementoHijoR(conn, elemento,  elementoPadre)) {
				throw new ExcepcionSeguridad(getClass().getName()+ ": El elemento padre designado es una " +
						"relacion redundante.");
			}
			
		} else if (elemento.getSecelementoidPadre() == null && elemento.getSecaplicacionid() == null) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Debe de indicar la aplicacion a la que "+
					"pertenece el elemento.");
		}
		
		ConfigXMLDB conf = new ConfigXMLDB();
		String actualiza_elemento_sql = " update  "+
								conf.obtenerNTabla("sec_elemento")+
								" set"+
								" "+conf.obtenerCTabla("sec_elemento", "sectipoelementoid")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "secaplicacionid")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "secelementoidPadre")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "nombre")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "etiqueta")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "descripcion")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "modificadoEl")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "modificadoPor")+" = ?, "+
								" "+conf.obtenerCTabla("sec_elemento", "estado")+" = ? "+
								" where  "+conf.obtenerCTabla("sec_elemento", "secelementoid")+" = ? ";
		// The stored row is read before the update so the audit log gets the old state as "before"
		// and the incoming object as "after". Reading it after the update would log the new values
		// twice.
		SecElemento elemMod = obtenerElemento(conn, elemento.getSecelementoid());
		QueryRunner qry = new QueryRunner();
		// The values follow the order of the SET clause, with the id last for the WHERE. Creation
		// fields are not touched. modificadoEl and modificadoPor are taken from the object as
		// given, not set here.
		Object[] param = {elemento.getSectipoelementoid(),
								elemento.getSecaplicacionid(),
								elemento.getSecelementoidPadre(),
								elemento.getNombre(),
								elemento.getEtiqueta(),
								elemento.getDescripcion(),
								elemento.getModificadoEl(),
								elemento.getModificadoPor(),
								elemento.getEstado(),
								elemento.getSecelementoid()};
		qry.update(conn, actualiza_elemento_sql, param);
		
		usrModifica = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora(conn, elemMod, elemento, usrModifica, "sec_elemento", "MODIFICAR");
	}
	
	
	/**
	 * Genera la transaccion para eliminar el elemento
	 * @param conn Connection, la conexion hacia la base de datos
	 * @param elemento SecElemento, el elemento a eliminar
	 * @throws ExcepcionConfiguracionXML 
	 * @throws SQLException 
	 */
	private void elimina (Connection conn, SecElemento elemento, String autUsuario, String autClave) 
			throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException, 
				ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, 
				ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso{
		SecUsuario usrElimina = null;
		boolean tp = false;
		
		// Deletion only checks the permission. No parent or child validation happens before the
		// row is removed.
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Eliminar Elemento", "CORE SEGURIDAD", "H");
		if (!tp) {
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf = new ConfigXMLDB();
		String elimina_elemento_sql = "delete from "+conf.obtenerNTabla("sec_elemento")+" where "+
								conf.obtenerCTabla("sec_elemento", "secelementoid")+
								" =  ?";
		QueryRunner qry = new QueryRunner();
		// Only the id is used for the delete. The whole object goes to the log as the previous
		// state, with null as the new one.
		qry.update(conn, elimina_elemento_sql, new Object[]{elemento.getSecelementoid()});
		
		usrElimina = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora(conn, elemento, null, usrElimina, "sec_elemento", "ELIMINAR");
	}
	
	
	/**
	 * Metodo que regresa el elemento con el nombre indicado, filtrado por la aplicacion
	 * a la que pertenece el elemento.
	 * @param conn Connection, la conexion a la base de datos
	 * @param nombre String, el nombre del elemento a recuperar
	 * @param secaplicacionid BigDecimal, el id de la aplicacion a la que pertenece el elemento
	 * @param porEtiqueta boolean, si es true usa el parametro nombre para filtrar por la etiqueta
	 * @return SecElemento, el objeto con el elemento
	 * @throws ExcepcionSeguridad
	 */
	protected SecElemento obtenerElemento(Connection conn, String nombre, BigDecimal secaplicacionid, boolean porEtiqueta) 
			throws ExcepcionSeguridad{
		
		SecElemento elemento = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		// porEtiqueta chooses which column is compared against nombre. The application id filter
		// always applies.
		if (porEtiqueta) {
			filtro.add(new Filtro("etiqueta", "=", nombre));
		} else {
			filtro.add(new Filtro("nombre", "=", nombre));
		}
		filtro.add(new Filtro("secaplicacionid", "=", secaplicacionid));
		
		// No order is passed, so when several rows match, the one returned depends on the
		// database. An empty result gives null.
		List<SecElemento> lst = obtenerElementos(conn, filtro, null);
		if (lst.size() > 0) {
			elemento = lst.get(0);
		}
		
		
		return elemento;
	}
	
	
	/**
	 * Metodo que regresa el elemento con el elementoid indicado 
	 * @param conn Connection, la conexion a la base de datos
	 * @param secelementoid BigDecimal, el id del elemento
	 * @return SecElemento, el objeto con el elemento
	 * @throws ExcepcionSeguridad
	 */
	protected SecElemento obtenerElemento(Connection conn, BigDecimal secelementoid) 
			throws ExcepcionSeguridad{
		
		SecElemento elemento = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		
		// This is a lookup by id. It returns null when no row has that id.
		filtro.add(new Filtro("secelementoid", "=", secelementoid));
		List<SecElemento> lst = obtenerElementos(conn, filtro, null);
		if (lst.size() > 0) {
			elemento = lst.get(0);
		}
		
		
		return elemento;
	}
	
	
	/**
	 * Metodo que regresa una coleccion de ORM de elementos de la bd, puede realizar una
	 * una busqueda con N filtros y ordenar la salida con N campos
	 * @param conn Connection, la conexion hacia la base de datos
	 * @param filtros {@link List}&lt;{@link Filtro}&gt;, la lista de filtros para la busqueda
	 * @param orden {@link List}&lt;{@link Orden}&gt;, la lista de campos para ordenar la salida
	 * @return List&lt;SecElemento&gt;, la lista de elementos
	 * @throws ExcepcionSeguridad
	 */
	protected List<SecElemento> obtenerElementos(Connection conn, List<Filtro> filtros, List<Orden> orden) 
			throws ExcepcionSeguridad{
		List<SecElemento> ret = null;
		
		// Both database and configuration failures surface as ExcepcionSeguridad with the cause
		// attached, so callers handle a single type.
		try {
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, 
					SecElemento.class, "sec_elemento", filtros, orden);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		
		
		return ret;
	}
	
	
	/**
	 * Metodo que regresa un valor bolleano dependiendo si el objeto
	 * hijo es realmente heredado del padre. realizando busqueda recursiva
	 * @param padre SecElemento, el padre del cual debe de buscar la relacion
	 * @param hijo SecElemento, el hijo a obtener la jerarquia
	 * @param conn Connection, el objeto de conexion a la bd 
	 * @return boolean, el resultado de la busqueda de heredad, true es afirmativo
	 * @throws ExcepcionSeguridad 
	 */
	private boolean esElementoHijoR(Connection conn, SecElemento padre, SecElemento hijo) 
			throws ExcepcionSeguridad{
		// This is a depth-first search down from padre. Each level loads the direct children of
		// the current node and returns true as soon as one has hijo's id. One query runs per
		// visited node, so the cost grows with the size of the subtree.
		boolean ret = false;
		
		List<Filtro> filtros = new ArrayList<Filtro>();
		Filtro filtro1 = new Filtro("secelementoidPadre", "=", padre.getSecelementoid());
		filtros.add(filtro1);
		List<SecElemento> hijos = obtenerElementos(conn, filtros, null);
		
		Iterator<SecElemento> i = hijos.iterator();
		SecElemento elementoAux = null;
		
		while (i.hasNext()) {
			elementoAux = i.next();
			// Matching uses secelementoid only. The other fields of hijo are ignored.
			if (elementoAux.getSecelementoid().equals(hijo.getSecelementoid())) {
				return true;
			} else {
				if (esElementoHijoR(conn, elementoAux, hijo)) {
					return true;
				}
			}
		}
		
		
		return ret;
	}
	
	
	/**
	 * Metodo que envia a realizar la transaccion de insercion de un objeto de tipo
	 * {@link SecElemento} hacia la base de datos
	 * @param dts DataSource, objeto de origen de informacion
	 * @param elemento SecElemento, el objeto con datos a insertar
	 * @throws ExcepcionSeguridad, SQLException 
	 */
	protected void crearElemento(DataSource dts, SecElemento elemento, String autUsuario, String autClave) 
			throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, 
					ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, 
					ExcepcionNoTienePermiso{
		// Each wrapper opens its own connection and closes it in finally. The private method it
		// calls uses that one connection for the permission check, the write and the audit entry.
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			// SQL and configuration errors raised inside are rethrown as ExcepcionSeguridad. The
			// other declared exceptions pass through unchanged.
			insertar(conn, elemento, autUsuario, autClave);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
	}
	
	
	/**
	 * Metodo que envia a realizar la transaccion para actualizar los campos de un
	 * objeto de tipo  {@link SecElemento} hacia la base de datos
	 * @param dts DataSource, objeto de origen de informacion
	 * @param elemento SecElemento, el objeto con datos para modificar en la base de datos
	 * @throws ExcepcionSeguridad, SQLException 
	 */
	protected void actualizaElemento(DataSource dts, SecElemento elemento, String autUsuario, String autClave)
			throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, 
				ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			actualiza(conn, elemento, autUsuario, autClave);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Error en la configuracion de Modulo de Seguridad en XML", e);
		}  finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
	}
	
	
	/**
	 * Metodo que envia a realizar la transaccion de borrado de un objeto
	 * de tipo {@link SecElemento} hacia la base de datos
	 * @param dts DataSource, objeto de origen de informacion
	 * @param elemento SecElemento, el objeto con datos para borrar 
	 * de la base de datos
	 * @throws ExcepcionSeguridad
	 */
	protected void eliminaElemento(DataSource dts, SecElemento elemento, String autUsuario, String autClave) 
			throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, 
				ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			elimina(conn, elemento, autUsuario, autClave);
			
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Error en la configuracion de Modulo de Seguridad en XML", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
	}
	
	
	/**
	 * Metodo que envia a buscar un elemento con un nombre especifico
	 * y a una aplicacion especifica. Este metodo se conecta a la fuente de datos
	 * @param dts DataSource, objeto de origen de informacion
	 * @param nombre String, el nombre del elemento a recuperar o la etiqueta, segun el valor de
	 * <b>porEtiqueta</b>
	 * @param secaplicacionid BigDecimal, el id de la aplicacion a la que pertenece el elemento
	 * @param porEtiqueta boolean, si es true usa el parametro nombre para filtrar por la etiqueta
	 * @return SecElemento, el objeto con los datos del elemento
	 * @throws ExcepcionSeguridad, SQLException 
	 */
	protected SecElemento obtenerElemento(DataSource dts, String nombre, BigDecimal secaplicacionid, boolean porEtiqueta)
			throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		SecElemento ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerElemento(conn, nombre, secaplicacionid, porEtiqueta);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
		return ret;
	}
	
	
	/**
	 * Metodo que envia a buscar un elemento mediante su secelementoid. Este metodo 
	 * se conecta a la fuente de datos
	 * @param dts DataSource, la conexion a la base de datos
	 * @param secelementoid BigDecimal, el id del elemento
	 * @return SecElemento, el objeto con los datos del elemento
	 * @throws ExcepcionSeguridad, SQLException 
	 */
	protected SecElemento obtenerElemento(DataSource dts, BigDecimal secelementoid)
			throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		SecElemento ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerElemento(conn, secelementoid);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
		return ret;
	}
	
	
	/**
	 * Metodo que recupera una lista de elementos que coincidan con los parametros de
	 * filtrado, este metodo realiza la conexion a la fuente de datos, si se desea realizar
	 * otra transaccion hacia la base de datos es recomendado utilizar el metodo 
	 * {@link ElementosDAO#obtenerElementos(Connection, List, List) 
	 * obtenerElementos(Connection conn, List&lt;Filtro&gt; filtros, List&lt;Orden&gt; orden),}
	 * debido a que se abre una nueva conexion.
	 * @param dts DataSource, la conexion a la base de datos
	 * @param filtros {@link List}&lt;{@link Filtro}&gt;, la lista de filtros para la busqueda
	 * @param orden {@link List}&lt;{@link Orden}&gt;, la lista de campos para ordenar la salida
	 * @return {@link List}&lt;{@link SecElemento}&gt;, la lista de elementos con los
	 * datos del set
	 * @throws ExcepcionSeguridad
	 * @throws SQLException 
	 */
	protected List<SecElemento> obtenerElementos(DataSource dts, List<Filtro> filtros, List<Orden> orden)
			throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		List<SecElemento> ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerElementos(conn, filtros, orden);
			
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
		
		
		return ret;
	}
	
	
	/**
	 * Metodo que regresa un valor bolleano dependiendo si el objeto
	 * hijo es realmente heredado del padre. realizando busqueda recursiva.
	 * Este metodo realiza la conexion a la fuente de datos.
	 * Si ya posee una conexion abierta es recomendado utilizar el metodo
	 * {@link ElementosDAO#esElementoHijoR(Connection, SecElemento, SecElemento)}
	 * @param dts DataSource, la conexion a la base de datos
	 * @param padre SecElemento, el padre del cual debe de buscar la relacion
	 * @param hijo SecElemento, el hijo a obtener la jerarquia
	 * @return boolean, el resultado de la busqueda de heredad, true es afirmativo
	 * @throws ExcepcionSeguridad
	 * @throws SQLException 
	 */
	protected boolean esElementoHijo(DataSource dts, SecElemento padre, SecElemento hijo) 
			throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		boolean ret = false;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = esElementoHijoR(conn, padre, hijo);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName() +
					": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
		
		
		return ret;
	}
	
}
