package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecPerfil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * Clase que contiene los metodos para consultar en la Base de Datos las entidades SecPerfil.
 */
public class PerfilesDAO {

	/**
	 * Metodo que regresa el perfil con el secperfilid indicado
	 * @param conn Connection, la conexion a la base de datos
	 * @param secperfilid BigDecimal, el id del perfil
	 * @return SecPerfil, el perfil o null si no existe
	 * @throws ExcepcionSeguridad
	 */
	protected SecPerfil obtenerPerfil(Connection conn, BigDecimal secperfilid) throws ExcepcionSeguridad {
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("secperfilid", "=", secperfilid));
		return primero(obtenerPerfiles(conn, filtro));
	}

	/**
	 * Metodo que regresa el perfil con el nombre indicado dentro de una aplicacion
	 * @param conn Connection, la conexion a la base de datos
	 * @param nombre String, el nombre del perfil
	 * @param secaplicacionid BigDecimal, el id de la aplicacion a la que pertenece el perfil
	 * @return SecPerfil, el perfil o null si no existe
	 * @throws ExcepcionSeguridad
	 */
	protected SecPerfil obtenerPerfil(Connection conn, String nombre, BigDecimal secaplicacionid) throws ExcepcionSeguridad {
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("nombre", "=", nombre));
		filtro.add(new Filtro("secaplicacionid", "=", secaplicacionid));
		return primero(obtenerPerfiles(conn, filtro));
	}

	/**
	 * Metodo que regresa una coleccion de perfiles filtrada
	 * @param conn Connection, la conexion hacia la base de datos
	 * @param filtros la lista de filtros para la busqueda
	 * @return List&lt;SecPerfil&gt;, la lista de perfiles
	 * @throws ExcepcionSeguridad
	 */
	private List<SecPerfil> obtenerPerfiles(Connection conn, List<Filtro> filtros) throws ExcepcionSeguridad {
		List<SecPerfil> ret = null;
		try {
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecPerfil.class, "sec_perfil", filtros, null);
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
	 * Metodo que regresa los perfiles a los que el perfil indicado esta asignado directamente (por sec_permiso_perfil)
	 * @param conn Connection, la conexion hacia la base de datos
	 * @param filtros filtros adicionales sobre sec_perfil, puede ser nulo
	 * @param perfil SecPerfil, el perfil asignado cuyos perfiles contenedores se obtienen
	 * @param orden la lista de campos para ordenar la salida, puede ser nula
	 * @param agregaNTabla si es true los filtros se califican con el nombre de la tabla
	 * @return List&lt;SecPerfil&gt;, los perfiles que tienen asignado el perfil
	 * @throws ExcepcionSeguridad
	 * @throws SQLException
	 * @throws ExcepcionConfiguracionXML
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List<SecPerfil> obtenerPerfilesXPerfilDirecto(Connection conn, List<Filtro> filtros, SecPerfil perfil,
			List<Orden> orden, boolean agregaNTabla) throws ExcepcionSeguridad, SQLException, ExcepcionConfiguracionXML {
		ConfigXMLDB conf = new ConfigXMLDB();
		List<Object> params = new ArrayList<Object>();
		params.add(perfil.getSecperfilid());

		String query = "select " + conf.obtenerColsAsTabla("sec_perfil") + " from " + conf.obtenerNTabla("sec_perfil") +
				" where " + conf.obtenerCTabla("sec_perfil", "secperfilid") + " in (select " +
				conf.obtenerCTabla("sec_permiso_perfil", "secperfilid") + " from " + conf.obtenerNTabla("sec_permiso_perfil") +
				" where " + conf.obtenerCTabla("sec_permiso_perfil", "secperfilidPermiso") + " = ?)";

		if (filtros != null && filtros.size() > 0) {
			FiltroSQL filtrado = FiltroPersonalizado.generaFiltroSQL("sec_perfil", filtros, true, agregaNTabla);
			query += filtrado.getSentenciaSQL();
			for (int i = 0; i < filtrado.getObjetoSentencia().length; i++) {
				params.add(filtrado.getObjetoSentencia()[i]);
			}
		}

		if (orden != null) {
			for (int i = 0; i < orden.size(); i++) {
				query += (i == 0 ? " order by " : " , ") + conf.obtenerCTabla("sec_perfil", orden.get(i).getCampo()) +
						("desc".equalsIgnoreCase(orden.get(i).getOrden()) ? " desc" : " asc");
			}
		}

		return (List) new QueryRunner().query(conn, query, new BeanListHandler(SecPerfil.class), params.toArray());
	}

	private SecPerfil primero(List<SecPerfil> lst) {
		return lst.size() > 0 ? lst.get(0) : null;
	}
}
