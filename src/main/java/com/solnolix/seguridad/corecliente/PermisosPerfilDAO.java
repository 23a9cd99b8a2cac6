/*
 * Maintains the sec_permiso_perfil rows, each of which links a profile either to an element with a
 * permission code or to another profile whose rights it inherits. Insert, update and delete first
 * authenticate the caller, check a named right and validate the row. They then run SQL whose table
 * and column names come from ConfigXMLDB, and log the change through BitacoraDAO with the acting
 * user. The protected DataSource methods open a connection with Conexion, delegate to the private
 * Connection methods, wrap SQLException and configuration errors in ExcepcionSeguridad, and close
 * the connection in finally. The read methods walk the inheritance rows recursively to list
 * direct, inherited and merged permissions.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecPerfil;
import com.solnolix.seguridad.orm.SecPermisoPerfil;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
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
 * Holds no fields; each call builds its own PerfilesDAO, ElementosDAO, ConfigXMLDB and
 * QueryRunner, so nothing carries over between calls.
 */
public class PermisosPerfilDAO {
	
	/**
	 * Inserts one link row after authentication, the right check and validation, then writes an
	 * audit entry. Any exception thrown before qry.update leaves the table untouched.
	 */
	private void insertar(Connection conn, SecPermisoPerfil permisoPerfil, String autUsuario, String autClave) throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso { 
		SecUsuario usrInserta = null;
		boolean tp = false;
		// The caller's password and rights are checked before any validation or lookup, so an unauthorised
		// call never reaches the database write.
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		// The caller needs the right named "Agregar Permisos por Perfil" under "CORE SEGURIDAD"
		// with code "H"; otherwise the next check throws ExcepcionNoTienePermiso.
		tp = (new PermisosUsuarioDAO()).tienePermiso(conn, autUsuario, "Agregar Permisos por Perfil", "CORE SEGURIDAD", "H");	
		
		if (!tp) {
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}

		PerfilesDAO perfiles = new PerfilesDAO();
		ElementosDAO elementos = new ElementosDAO();
		
		// A row targets either an element or a profile, never both.
		if (permisoPerfil.getSecelementoid() != null && permisoPerfil.getSecperfilidPermiso() != null) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Solamente se puede asignar permiso hacia un elemento o perfil a la vez."));
		} else if (permisoPerfil.getSecperfilidPermiso() != null && !permisoPerfil.getPermiso().equals("H")) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Solamente se puede asignar el permiso \"Habilitado\" a un perfil."));
		}
		
		if (permisoPerfil.getSecperfilidPermiso() != null) {
			// Both profiles are loaded before the same-id test because the later error messages
			// use their names.
			SecPerfil hijo = perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilid());
			SecPerfil padre = perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilidPermiso());
			
			if (permisoPerfil.getSecperfilid().equals(permisoPerfil.getSecperfilidPermiso())) {
				throw(new ExcepcionSeguridad(this.getClass().getName()+": No se puede asignar herencia sobre el mismo perfil."));
			} else if (this.esPerfilDescendiente(conn, hijo, padre)) {
				throw(new ExcepcionSeguridad(this.getClass().getName()+": No se puede asignar la herencia del perfil "+padre.getNombre()+", el mismo ya desciende del perfil "+hijo.getNombre()));
			}  else if (this.existePermiso(conn, hijo, padre, null, null, false)) {
				throw(new ExcepcionSeguridad(this.getClass().getName()+": El perfil "+padre.getNombre()+" ya se encuentra asignado directamente o por herencia."));
			} else if (!padre.getSecaplicacionid().equals(hijo.getSecaplicacionid())) {
				throw(new ExcepcionSeguridad(this.getClass().getName()+": No se puede asignar herencia sobre un perfil el cual no pertenece a la misma aplicacion."));
			}
			
		} else {
			// This branch also runs when neither target id is set, and it then looks up a null
			// element id.
			SecElemento elem = elementos.obtenerElemento(conn, permisoPerfil.getSecelementoid());
			SecPerfil perf = perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilid());
			
			if (!elem.getSecaplicacionid().equals(perf.getSecaplicacionid())) {
				throw(new ExcepcionSeguridad(this.getClass().getName()+": No se puede asignar permisos sobre un elemento el cual no pertenece a la misma aplicacion que el perfil."));
			} else if (this.existePermiso(conn, perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilid()), null ,elem, permisoPerfil.getPermiso(), true)) {
				throw(new ExcepcionSeguridad(this.getClass().getName()+": El permiso ya se encuentra asignado directamente o por herencia"));
			}
		}
		
		ConfigXMLDB conf  = new ConfigXMLDB();
		String inserta_permiso_sql =         
			" Insert into  " + conf.obtenerNTabla("sec_permiso_perfil");

		inserta_permiso_sql = inserta_permiso_sql + " (" + conf.obtenerColsTabla("sec_permiso_perfil") + ") values ";

		// Nine placeholders: the column list from obtenerColsTabla must have nine columns, in the
		// order the param indexes assume.
		inserta_permiso_sql = inserta_permiso_sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		QueryRunner qry = new QueryRunner(); 
		
		// Only indexes 1 to 6 are filled; slots 0, 7 and 8 go to the driver as null.
		Object[] param = new Object[9];
		param[1] = permisoPerfil.getSecperfilid();
		param[2] = permisoPerfil.getSecperfilidPermiso();
		param[3] =  permisoPerfil.getSecelementoid();
		param[4] =  permisoPerfil.getPermiso();
		param[5] =  permisoPerfil.getCreadoEl();
		param[6] =  permisoPerfil.getCreadoPor();
		
		// The acting user is loaded before the write so the audit entry can name them.
		usrInserta = (new UsuariosDAO()).obtenerUsuario(conn, autUsuario);
		qry.update(conn, inserta_permiso_sql, param);
		
		BitacoraDAO bitacora = new BitacoraDAO();
		// A null old value and the new row mark this entry as an insertion.
		bitacora.generaBitacora(conn, null, permisoPerfil, usrInserta, "sec_permiso_perfil", "INSERTAR");

	} 

	
	/**
	 * Changes only the permission code of an existing element row, and records modificadoEl and
	 * modificadoPor from the passed object. Authentication and the right check mirror insertar.
	 */
	private void actualiza(Connection conn, SecPermisoPerfil permisoPerfil, String autUsuario, String autClave) throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		SecUsuario usrModifica = null;
		boolean tp = false;
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = (new PermisosUsuarioDAO()).tienePermiso(conn, autUsuario, "Actualizar Permisos por Perfil", "CORE SEGURIDAD", "H");	
		
		if (!tp) {
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}

		PerfilesDAO perfiles = new PerfilesDAO();
		ElementosDAO elementos = new ElementosDAO();
		
		if (permisoPerfil.getSecelementoid() != null && permisoPerfil.getSecperfilidPermiso() != null) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Solamente se puede asignar permiso hacia un elemento o perfil a la vez."));
		} else if (permisoPerfil.getSecelementoid() == null && permisoPerfil.getSecperfilidPermiso() != null) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Solamente se puede modificar el tipo permiso a un elemento y no a un perfil."));
		}
		
		// The row being edited is among those scanned, so an update that keeps the same code is
		// rejected. For example, a row holding element E with "H", updated to "H", matches itself
		// and throws.
		if (this.existePermiso(conn, perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilid()), null, elementos.obtenerElemento(conn, permisoPerfil.getSecelementoid()), permisoPerfil.getPermiso(), true)) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": El permiso ya se encuentra asignado directamente o por herencia"));
		}
		
		ConfigXMLDB conf  = new ConfigXMLDB();
		String actualiza_permiso_sql =         
			" update  " + conf.obtenerNTabla("sec_permiso_perfil");
		
		actualiza_permiso_sql = actualiza_permiso_sql + " set";
		
		actualiza_permiso_sql = actualiza_permiso_sql + " " + conf.obtenerCTabla("sec_permiso_perfil","permiso") + " = ?, ";
		actualiza_permiso_sql = actualiza_permiso_sql + " " + conf.obtenerCTabla("sec_permiso_perfil","modificadoEl") + " = ?, ";
		actualiza_permiso_sql = actualiza_permiso_sql + " " + conf.obtenerCTabla("sec_permiso_perfil","modificadoPor") + " = ? ";
		// Matched by primary key; the profile, element and creation columns are not touched.
		actualiza_permiso_sql = actualiza_permiso_sql + " where  " + conf.obtenerCTabla("sec_permiso_perfil","secpermisoperfilid") + " = ? ";
		
		// The stored row is read before the update so that the audit entry gets the prior state as
		// the old value; reading it afterwards would log the new values twice.
		SecPermisoPerfil permisoMod = this.obtenerPermisoPerfil(conn, permisoPerfil.getSecpermisoperfilid());
		
		QueryRunner qry = new QueryRunner(); 

		// The order must follow the placeholders: permiso, modificadoEl, modificadoPor, then the
		// id for the where clause.
		Object[] param = {permisoPerfil.getPermiso(), permisoPerfil.getModificadoEl(), permisoPerfil.getModificadoPor(),permisoPerfil.getSecpermisoperfilid()};

		usrModifica = (new UsuariosDAO()).obtenerUsuario(conn, autUsuario);
		qry.update(conn, actualiza_permiso_sql, param);
		
		BitacoraDAO bitacora = new BitacoraDAO();
		bitacora.generaBitacora(conn, permisoMod, permisoPerfil, usrModifica, "sec_permiso_perfil", "MODIFICAR");
	}


	/**
	 * Deletes by primary key with no validation beyond authentication and the right check.
	 */
	private void elimina(Connection conn, SecPermisoPerfil permisoPerfil, String autUsuario, String autClave) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		SecUsuario usrElimina = null;
		boolean tp = false;
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = (new PermisosUsuarioDAO()).tienePermiso(conn, autUsuario, "Eliminar Permisos por Perfil", "CORE SEGURIDAD", "H");	
		
		if (!tp) {
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf  = new ConfigXMLDB();
		String elimina_permiso_sql = 
			"delete from " + conf.obtenerNTabla("sec_permiso_perfil") + " " +
			"where " + conf.obtenerCTabla("sec_permiso_perfil", "secpermisoperfilid")+" =  ?";
		
		QueryRunner qry = new QueryRunner(); 
		usrElimina = (new UsuariosDAO()).obtenerUsuario(conn, autUsuario);
		// Only getSecpermisoperfilid() of the passed object is used for the delete.
		qry.update(conn, elimina_permiso_sql, new Object[]{permisoPerfil.getSecpermisoperfilid()});
		
		BitacoraDAO bitacora = new BitacoraDAO();
		// The passed object is logged as the old value with a null new value, so the log shows
		// whatever fields the caller filled in.
		bitacora.generaBitacora(conn, permisoPerfil, null, usrElimina, "sec_permiso_perfil", "ELIMINAR");
	}

	
	/**
	 * Depth-first search: every profile returned by obtenerPerfilesXPerfilDirecto for hijo is
	 * compared with padre by id, then searched in turn, and the first match returns true. There is
	 * no visited set, so the rows it walks must not form a cycle.
	 */
	private boolean esPerfilDescendiente(Connection conn, SecPerfil hijo, SecPerfil padre) throws ExcepcionSeguridad, SQLException, ExcepcionConfiguracionXML   {
		boolean ret = false;
		PerfilesDAO perfiles = new PerfilesDAO();
		List<SecPerfil> lsPerfil = null;
		SecPerfil perfilAux = null;
		lsPerfil = perfiles.obtenerPerfilesXPerfilDirecto(conn, null, hijo, null, false);
		
		for (Iterator<SecPerfil> i = lsPerfil.iterator(); i.hasNext();) {
			perfilAux = i.next();
			
			if (perfilAux.getSecperfilid().equals(padre.getSecperfilid())) {
				return true;
			} else if (esPerfilDescendiente(conn, perfilAux, padre)) {
				return true;
			}
		}
		
		// ret is never reassigned, so reaching this line means no path was found and the result is
		// false.
		return ret;
	}
	
	/**
	 * Scans the rows owned by hijo and recurses into each profile it inherits, with padre,
	 * elemento and permiso held fixed. In profile mode (esElemento false) it looks for a link to
	 * padre; in element mode it looks for elemento with exactly the same code. Depth is unbounded
	 * and no visited set is kept.
	 */
	private boolean existePermiso(Connection conn, SecPerfil hijo, SecPerfil padre, SecElemento elemento, String permiso, boolean esElemento) throws ExcepcionSeguridad {
		boolean ret = false;
		PerfilesDAO perfiles = new PerfilesDAO();
		List<SecPermisoPerfil> permisos = this.obtenerPermisosXPerfil(conn, hijo.getSecperfilid());
		Iterator<SecPermisoPerfil> i = permisos.iterator();
		
		SecPermisoPerfil permisoPerfil =  null;
		
		while (i.hasNext()) {
			permisoPerfil = i.next();
			
			// In profile mode elemento and permiso are ignored, and padre must be non-null.
			if (!esElemento) {
				if (permisoPerfil.getSecperfilidPermiso() != null && permisoPerfil.getSecperfilidPermiso().equals(padre.getSecperfilid())) {
					return true;
				} else if (permisoPerfil.getSecperfilidPermiso() != null && this.existePermiso(conn, perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilidPermiso()), padre, elemento, permiso, esElemento)) {
					return true;
				}
			} else {
				// In element mode padre is ignored, and both elemento and permiso must be
				// non-null; a matching element with a different code does not count.
				if (permisoPerfil.getSecelementoid() != null && permisoPerfil.getSecelementoid().equals(elemento.getSecelementoid()) && permiso.equals(permisoPerfil.getPermiso())) {
					return true;
				} else if (permisoPerfil.getSecperfilidPermiso() != null && this.existePermiso(conn, perfiles.obtenerPerfil(conn, permisoPerfil.getSecperfilidPermiso()), padre, elemento, permiso, esElemento)) {
					return true;
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Resolves the target by name within secaplicacionid, as a profile when esPerfil is true and
	 * as an element otherwise. It then filters on that target id together with the owning profile
	 * secperfilid.
	 */
	private SecPermisoPerfil obtenerPermisoPerfil(Connection conn, BigDecimal secperfilid, String nombre, boolean esPerfil, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException {
		
		PerfilesDAO perfiles = new PerfilesDAO();
		ElementosDAO elementos = new ElementosDAO();
		SecPermisoPerfil ret = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		SecPerfil perfil = null;
		SecElemento elemento = null;
						
		if (esPerfil) {
			perfil = perfiles.obtenerPerfil(conn, nombre, secaplicacionid);
			filtro.add(new Filtro("secperfilidPermiso", "=",perfil.getSecperfilid()));
		} else {
			elemento = elementos.obtenerElemento(conn, nombre, secaplicacionid, false);
			filtro.add(new Filtro("secelementoid", "=",elemento.getSecelementoid()));
		}

		filtro.add(new Filtro("secperfilid", "=",secperfilid));
		
		List<SecPermisoPerfil> lst =  obtenerPermisosPerfil(conn,filtro, null);
		// Only the first matching row is returned, or null when none exists; any further matches
		// are ignored.
		if (lst.size() > 0)ret = lst.get(0);
		
		return ret;
	}
	

	/**
	 * Same lookup as the name-based overload, but the target id is given directly, so no profile
	 * or element is resolved first.
	 */
	private SecPermisoPerfil obtenerPermisoPerfil(Connection conn, BigDecimal secperfilid, BigDecimal id, boolean esPerfil) throws ExcepcionSeguridad, SQLException {
		SecPermisoPerfil ret = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		
		if (esPerfil) {
			filtro.add(new Filtro("secperfilidPermiso", "=",id));
		} else {
			filtro.add(new Filtro("secelementoid", "=",id));
		}
		
		filtro.add(new Filtro("secperfilid", "=",secperfilid));
		
		List<SecPermisoPerfil> lst =  obtenerPermisosPerfil(conn,filtro, null);
		if (lst.size() > 0)ret = lst.get(0);
		
		return ret;
	}
	
	
	/**
	 * Looks up a row by primary key and returns null when it is absent.
	 */
	private SecPermisoPerfil obtenerPermisoPerfil(Connection conn, BigDecimal secpermisoperfilid) throws ExcepcionSeguridad, SQLException {
		SecPermisoPerfil ret = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("secpermisoperfilid", "=",secpermisoperfilid));
		
		List<SecPermisoPerfil> lst =  obtenerPermisosPerfil(conn,filtro, null);
		if (lst.size() > 0)ret = lst.get(0);
		
		return ret;
	}
	
	
	/**
	 * Shared query path for the lookups; both checked failures come back as ExcepcionSeguridad
	 * with the cause attached.
	 */
	private List<SecPermisoPerfil> obtenerPermisosPerfil(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad {
		List<SecPermisoPerfil> ret = null;
		
		try {
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecPermisoPerfil.class, "sec_permiso_perfil", filtros, orden);
		} catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos"
                    , e));
		} catch (ExcepcionConfiguracionXML e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos"
                    , e));
        }
		
		return ret;
	}

	
	/**
	 * Returns every row owned by secperfilid, both element and inheritance links, in the order
	 * FiltroPersonalizado returns them.
	 */
	private List<SecPermisoPerfil> obtenerPermisosXPerfil(Connection conn, BigDecimal secperfilid) throws ExcepcionSeguridad {
		List<SecPermisoPerfil> ret = null;
		
		try {
			List<Filtro> filtros = new ArrayList<Filtro>();
			filtros.add(new Filtro("secperfilid","=",secperfilid));
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecPermisoPerfil.class, "sec_permiso_perfil", filtros, null);
		} catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos"
                    , e));          
		} catch (ExcepcionConfiguracionXML e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos"
                    , e));
        }
		
		return ret;		
	}
	
	
	/**
	 * Turns each direct row into a SecPermisosGenerales with its target object resolved. There is
	 * no recursion, and the heredado flag is left at its default.
	 */
	private List<SecPermisosGenerales> obtenerPermisosDirectoXPerfil(Connection conn, SecPerfil perfil) throws ExcepcionSeguridad {
		List<SecPermisosGenerales> ret = new ArrayList<SecPermisosGenerales>();
		List<SecPermisoPerfil> per = obtenerPermisosXPerfil(conn, perfil.getSecperfilid());
		Iterator<SecPermisoPerfil> i = per.iterator();
		SecPermisoPerfil secpermiso = null;
		SecPermisosGenerales secpermgen = null;
		PerfilesDAO perfiles = new PerfilesDAO();
		ElementosDAO elementos = new ElementosDAO();
		
		while (i.hasNext()) {
			secpermiso = i.next();
			secpermgen = new SecPermisosGenerales();
			
			// Each row fills exactly one of the two targets, chosen by whether it carries an
			// inherited profile id.
			if (secpermiso.getSecperfilidPermiso() != null) {
				secpermgen.setPerfilPermiso(perfiles.obtenerPerfil(conn, secpermiso.getSecperfilidPermiso()));
			} else {
				secpermgen.setElementoPermiso(elementos.obtenerElemento(conn, secpermiso.getSecelementoid()));
			}
			
			secpermgen.setPermiso(secpermiso.getPermiso());
			secpermgen.setSecpermisoperfilid(secpermiso.getSecpermisoperfilid());
			ret.add(secpermgen);
		}
		
		return ret;
	}
	
	
	/**
	 * Filters the merged result of obtenerPermisosGeneralXPerfil, started at depth 0 so its
	 * top-level merging runs, and keeps only entries for which esPermisoPerfil() is false.
	 */
	protected List<SecPermisosGenerales> obtenerPermisosElemGeneralXPerfil(Connection conn, SecPerfil perfil) throws ExcepcionSeguridad {
		List<SecPermisosGenerales> ret = new ArrayList<SecPermisosGenerales>();
		List<SecPermisosGenerales> aux = this.obtenerPermisosGeneralXPerfil(conn, perfil, 0);
		Iterator<SecPermisosGenerales> i = aux.iterator();
		SecPermisosGenerales permiso = null;
		
		while (i.hasNext()) {
			permiso = i.next();
			
			if (!permiso.esPermisoPerfil()) {
				ret.add(permiso);
			}
		}
		
		return ret;
	}
	

	/**
	 * Flattens the inheritance tree without merging anything. cont is the depth, so the public
	 * wrapper passes 0 and the top level runs with 1. An inherited profile's entries are appended
	 * before the entry for the link itself. For example, if A inherits B and B holds element E,
	 * the result is [E heredado, B link not heredado].
	 */
	protected List<SecPermisosGenerales> obtenerPermisosHeredadosXPerfil(Connection conn, SecPerfil perfil, int cont) throws ExcepcionSeguridad  {
		List<SecPermisosGenerales> ret = new ArrayList<SecPermisosGenerales>();
		List<SecPermisoPerfil> per = obtenerPermisosXPerfil(conn, perfil.getSecperfilid());
		Iterator<SecPermisoPerfil> i = per.iterator();
		SecPermisoPerfil secpermiso = null;
		SecPermisosGenerales secpermgen = null;
		SecPerfil perfilPerm = null;
		PerfilesDAO perfiles = new PerfilesDAO();
		ElementosDAO elementos = new ElementosDAO();
		// cont is passed by value, so sibling branches each recurse with the same depth.
		cont++;
		
		while (i.hasNext()) {
			secpermiso = i.next();
			secpermgen = new SecPermisosGenerales();
			
			if (secpermiso.getSecperfilidPermiso() != null) {
				perfilPerm = perfiles.obtenerPerfil(conn, secpermiso.getSecperfilidPermiso());
				secpermgen.setPerfilPermiso(perfilPerm);
				ret.addAll(obtenerPermisosHeredadosXPerfil(conn, perfilPerm, cont));
			} else {
				secpermgen.setElementoPermiso(elementos.obtenerElemento(conn, secpermiso.getSecelementoid()));
			}
			
			secpermgen.setPermiso(secpermiso.getPermiso());
			secpermgen.setSecpermisoperfilid(secpermiso.getSecpermisoperfilid());
			
			// Only rows owned by the starting profile (depth 1) are marked as not inherited.
			if (cont != 1) {
				secpermgen.setHeredado(true);
			} else {
				secpermgen.setHeredado(false);
			}
			
			ret.add(secpermgen);
		}
		
		return ret;
	}
	
	
	/**
	 * Builds the same tree as obtenerPermisosHeredadosXPerfil. At depth 1 it then prunes
	 * duplicates: direct element rows override inherited ones, and among inherited duplicates "H"
	 * wins. Callers must pass 0 for cont, or the pruning never runs.
	 */
	protected List<SecPermisosGenerales> obtenerPermisosGeneralXPerfil(Connection conn, SecPerfil perfil, int cont) throws ExcepcionSeguridad  {
		List<SecPermisosGenerales> ret = new ArrayList<SecPermisosGenerales>();
		List<SecPermisoPerfil> per = obtenerPermisosXPerfil(conn, perfil.getSecperfilid());
		Iterator<SecPermisoPerfil> i = per.iterator();
		SecPermisoPerfil secpermiso = null;
		SecPermisosGenerales secpermgen = null;
		SecPerfil perfilPerm = null;
		PerfilesDAO perfiles = new PerfilesDAO();
		ElementosDAO elementos = new ElementosDAO();
		cont++;
		List<SecPermisoPerfil> perDirectos = null;
		
		
		// perDirectos is created only at the top level; deeper calls leave it null and skip the
		// pruning block below.
		if (cont == 1) {
			perDirectos = new ArrayList<SecPermisoPerfil>();
		}
		
		while (i.hasNext()) {
			secpermiso = i.next();
			secpermgen = new SecPermisosGenerales();
			
			if (secpermiso.getSecperfilidPermiso() != null) {
				perfilPerm = perfiles.obtenerPerfil(conn, secpermiso.getSecperfilidPermiso());
				secpermgen.setPerfilPermiso(perfilPerm);
				ret.addAll(obtenerPermisosGeneralXPerfil(conn, perfilPerm, cont));
			} else {
				secpermgen.setElementoPermiso(elementos.obtenerElemento(conn, secpermiso.getSecelementoid()));
			}
			
			secpermgen.setPermiso(secpermiso.getPermiso());
			secpermgen.setSecpermisoperfilid(secpermiso.getSecpermisoperfilid());
			
			if (cont != 1) {
				secpermgen.setHeredado(true);
			} else {
				secpermgen.setHeredado(false);
			}
			
			ret.add(secpermgen);
		}
			
		SecPermisosGenerales perm = null;
		SecPermisosGenerales permAux = null;
		
		// per here holds the starting profile's own rows, because each recursive call has its own
		// local per.
		if (cont == 1) {
			perDirectos.addAll(per);
			
			 if (perDirectos.size() > 0) {
				Iterator<SecPermisoPerfil> iDirectos = perDirectos.iterator();
				SecPermisoPerfil permisoD = null;
				
				while(iDirectos.hasNext()) {
					permisoD = iDirectos.next();
					
					// For each direct element row, every other entry for the same element is
					// dropped, whether inherited or not. The id test keeps the direct row's own
					// entry.
					if (permisoD.getSecelementoid() != null) {
						for (int i1 = 0; i1 < ret.size(); i1++) {
							perm = ret.get(i1);
							
							if (!perm.getSecpermisoperfilid().equals(permisoD.getSecpermisoperfilid()) && !perm.esPermisoPerfil() &&
									perm.getElementoPermiso().getSecelementoid().equals(permisoD.getSecelementoid())) {
								// Decrementing i1 after remove makes the loop revisit the index
								// that the next entry has shifted into.
								ret.remove(i1);
								i1--;
							}
						}
					}
				}
			}
			
			// Pairwise pass over inherited element entries: the id comparison skips comparing an
			// entry with itself, and entries that are not inherited, or that are profile links,
			// never match.
			for (int i1 = 0; i1 < ret.size(); i1++) {
				perm = ret.get(i1);
				
				for (int j = 0; j < ret.size(); j++) {
					permAux = ret.get(j);
					
					if (!perm.esPermisoPerfil() && !permAux.esPermisoPerfil() && 
							perm.getElementoPermiso().getSecelementoid().equals(permAux.getElementoPermiso().getSecelementoid()) &&
							!perm.getSecpermisoperfilid().equals(permAux.getSecpermisoperfilid()) &&
							perm.esHeredado() && permAux.esHeredado()) {
						// When perm is "H", the other inherited copy is removed, so "H" survives.
						// For example, [E "H" id 5, E "H" id 7] becomes [E "H" id 5].
						if (perm.getPermiso().equals("H")) {
							ret.remove(j);
							j--;
						} else if (permAux.getPermiso().equals("H") || perm.getPermiso().equals(permAux.getPermiso())) {
							ret.remove(i1);
							i1--;
							// perm is gone: the outer loop goes on with the entry now at its place
							break;
						}
					}
					
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Opens a connection, runs insertar and closes the connection in finally. close() can itself
	 * throw SQLException, which propagates unwrapped.
	 */
	protected void crearPermisoPerfil(DataSource dts, SecPermisoPerfil permisoPerfil, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		Connection conn = null;
	      
		try {
			conn = Conexion.obtenerConexion(dts);
			this.insertar(conn, permisoPerfil, autUsuario, autClave);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		}  catch (ExcepcionConfiguracionXML e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos" , e ));
		} finally {
			// Runs even when insertar throws, so the connection is closed on every path through
			// the try.
			if (conn!=null) conn.close();
			conn = null;				
		}
	}
	 

	protected void actualizaPermisoPerfil(DataSource dts, SecPermisoPerfil permisoPerfil, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		Connection conn = null;
	      
		try {
			conn = Conexion.obtenerConexion(dts);
			this.actualiza(conn, permisoPerfil, autUsuario, autClave);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		}  catch (ExcepcionConfiguracionXML e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Error en la configuracion de Modulo de Seguridad en XML" , e ));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
	}


	protected void eliminaPermisoPerfil(DataSource dts, SecPermisoPerfil permisoPerfil, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		Connection conn = null;
	      
		try {
			conn = Conexion.obtenerConexion(dts);
			this.elimina(conn, permisoPerfil, autUsuario, autClave);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		}  catch (ExcepcionConfiguracionXML e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Error en la configuracion de Modulo de Seguridad en XML" , e ));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
	}
	
	
	/**
	 * Delete by id: loads the stored row first so that elimina logs the real row rather than a
	 * caller-built object.
	 */
	protected void eliminaPermisoPerfil(DataSource dts, BigDecimal secpermisoperfilid, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
		Connection conn = null;
		SecPermisoPerfil permisoPerfil = null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			// This lookup runs before elimina authenticates the caller, and an unknown id raises
			// ExcepcionSeguridad here.
			permisoPerfil = this.obtenerPermisoPerfil(conn, secpermisoperfilid);
			if (permisoPerfil == null) {
				throw new ExcepcionSeguridad(this.getClass().getName() + ": No existe el permiso por perfil indicado");
			}
			this.elimina(conn, permisoPerfil, autUsuario, autClave);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		}  catch (ExcepcionConfiguracionXML e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Error en la configuracion de Modulo de Seguridad en XML" , e ));
		} finally {
			if (conn != null) conn.close();
			conn = null;				
		}
	}
	
	
	/**
	 * Connection wrapper for the name-based lookup; the result may be null. Only SQLException
	 * needs wrapping, because the inner method declares no configuration exception.
	 */
	protected SecPermisoPerfil obtenerPermisoPerfil(DataSource dts, BigDecimal secperfilid, String nombre, boolean esPerfil, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		SecPermisoPerfil ret = null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerPermisoPerfil(conn, secperfilid, nombre, esPerfil, secaplicacionid);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
		
		return ret;
	}
	
	
	/**
	 * Connection wrapper for the id-based target lookup; it returns null when no row matches.
	 */
	protected SecPermisoPerfil obtenerPermisoPerfil(DataSource dts, BigDecimal secperfilid, BigDecimal id, boolean esPerfil) throws ExcepcionSeguridad, SQLException {
Connection conn = null;
		
		SecPermisoPerfil ret = null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerPermisoPerfil(conn, secperfilid, id, esPerfil);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
		
		return ret;
	}
	
	
	/**
	 * Connection wrapper returning only the profile's own rows as SecPermisosGenerales, without
	 * inherited ones.
	 */
	protected List<SecPermisosGenerales> obtenerPermisosDirectoXPerfil(DataSource dts, SecPerfil perfil) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		
		List<SecPermisosGenerales> ret= null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerPermisosDirectoXPerfil(conn, perfil);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
		
		return ret;
	}
	
	
	/**
	 * Starts the unmerged tree walk at depth 0 so the profile's own rows are marked as not
	 * inherited.
	 */
	protected List<SecPermisosGenerales> obtenerPermisosHeredadosXPerfil(DataSource dts, SecPerfil perfil) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		
		List<SecPermisosGenerales> ret= null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerPermisosHeredadosXPerfil(conn, perfil, 0);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
		
		return ret;
	}
	
	
	/**
	 * Starts the merged walk at depth 0, which is the only entry that triggers the duplicate
	 * pruning.
	 */
	protected List<SecPermisosGenerales> obtenerPermisosGeneralXPerfil(DataSource dts, SecPerfil perfil) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		List<SecPermisosGenerales> ret= null;
		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerPermisosGeneralXPerfil(conn, perfil, 0);
		}  catch (SQLException e) {
			throw(new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e));
		} finally {
			if (conn!=null) conn.close();
			conn = null;				
		}
		
		return ret;
	}
}
