package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecPortal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

/**
 * Clase que contiene metodos para obtener los portales en los cuales puede
 * trabajar un usuario.
 */
public class PortalDAO {

	/**
	 * metodo que obtiene los portales filtrados y ordenados usando una conexion existente.
	 */
	protected List<SecPortal> obtenerPortales(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad{
		// The connection is left open. The caller owns it and must close it.
		List<SecPortal> ret = null;
		try {
			// Rows are read from table sec_portal and mapped to SecPortal, using the given filters
			// and order.
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn,SecPortal.class,"sec_portal",filtros,orden);
		} catch (SQLException e) {
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
		}
		return ret;
	}
	
	/**
	 * metodo que obtiene los portales filtrados y ordenados abriendo una conexion del DataSource.
	 */
	protected List<SecPortal> obtenerPortales(DataSource dts, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException{
		Connection conn = null;
		List<SecPortal> ret = null;

		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerPortales(conn,filtros,orden);
		} catch (SQLException e) {
			// Only a failure to open the connection reaches this handler, because the inner
			// overload already wraps its own query errors.
			throw new ExcepcionSeguridad(getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
		}finally{
			// This overload owns the connection and closes it even when the query fails. An
			// SQLException from close() replaces any exception already thrown.
			if(conn != null){
				conn.close();
				conn = null;
			}
		}
		
		return ret;
	}
	
}
