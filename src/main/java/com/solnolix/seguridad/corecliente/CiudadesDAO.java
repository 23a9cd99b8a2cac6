package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.Ciudad;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * Read access to the table configured under the alias "ciudad", through FiltroPersonalizado.
 */
public class CiudadesDAO {

	/**
	 * Funcion para obtener una ciudad de base de datos
	 * 
	 * @param conn - Objeto Connection a utilizar
	 * @param ciudadid - Identificador de la ciudad a obtener
	 * @return Ciudad - Objeto de tipo Ciudad con la informacion de la ciudad obtenida de base de datos
	 * @throws ExcepcionSeguridad - En caso ocurra algun error con operaciones de base de datos
	 */
	private Ciudad obtenerCiudad(Connection conn, BigDecimal ciudadid) throws ExcepcionSeguridad {
		// Looks up by ciudadid equality and returns the first row, or null when no row matches.
		Ciudad ciudad = null;
		
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("ciudadid", "=", ciudadid));
		
		List<Ciudad> lst = obtenerCiudades(conn, filtro, null);

		if (lst.size() > 0) {
			ciudad = lst.get(0);
		}
		return ciudad;
	}
	
	/**
	 * Funcion para obtener las ciudades de la tabla de ciudades
	 * 
	 * @param conn - Objeto Connection a utilizar
	 * @param filtros - Lista de objetos de tipo filtro para filtrar el query 
	 * @param orden - Lista de objetos de tipo orden, indicando las columnas por las cuales ordenar el resultado
	 * @return - Lista de objetos de tipo Ciudad
	 * @throws ExcepcionSeguridad En caso ocurra algun error con operaciones de base de datos
	 */
	@SuppressWarnings("unchecked")
	private List<Ciudad> obtenerCiudades(Connection conn,
			List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad {
		List<Ciudad> ret = null;
		try {
			// The filter utility returns an untyped list. The cast relies on it building Ciudad
			// objects for the Ciudad class argument.
			ret = (List<Ciudad>) FiltroPersonalizado.obtenerRegistrosFiltrado(conn, Ciudad.class, "ciudad", filtros, orden);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()
					+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener una ciudad de la tabla ciudad de base de datos
	 * 
	 * @param dts - Objeto DataSource a utilizar
	 * @param ciudadid - Identificador de la ciudad
	 * @return Ciudad - Objeto de tipo ciudad con la ciudad obtenida de la tabla 
	 * @throws ExcepcionSeguridad - En caso ocurra un error general con operaciones de base de datos
	 * @throws SQLException - En caso no pueda cerrarse la conexion con la base de datos
	 */
	protected Ciudad obtenerCiudad(DataSource dts, BigDecimal ciudadid)throws ExcepcionSeguridad, SQLException {
		// Opens and closes its own connection. A failure to obtain it becomes ExcepcionSeguridad.
		Connection conn = null;
		Ciudad ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerCiudad(conn, ciudadid);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if (conn != null) {
				// A failure to close propagates as a raw SQLException, which is why this method
				// declares it.
				conn.close();
			}
			conn = null;
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener las ciudades de la tabla de ciudades
	 * 
	 * @param dts - Objeto DataSource a utilizar
	 * @param filtros - Lista de objetos de tipo filtro para filtrar el query 
	 * @param orden - Lista de objetos de tipo orden, indicando las columnas por las cuales ordenar el resultado
	 * @return - Lista de objetos de tipo Ciudad
	 * @throws ExcepcionSeguridad En caso ocurra algun error con operaciones de base de datos
	 * @throws SQLException  - En caso no pueda cerrarse la conexion con la base de datos
	 */
	protected List<Ciudad> obtenerCiudades(DataSource dts,
			List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException {
		// Connection handling is the same as in obtenerCiudad(DataSource, BigDecimal). Filters and
		// order are passed through unchanged.
		Connection conn = null;
		List<Ciudad> ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerCiudades(conn, filtros, orden);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()
					+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		}
		return ret;
	}
}
