package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.Pais;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class PaisesDAO {

	/***
	 * El método para obtener un Pais usando como parametro de busqueda al paisId
	 * 
	 *@param paisid, paisid
	 *
	 *@return Pais
	 *
	 *@throws ExcepcionSeguridad Excepción para controlar errores de seguridad
	 ***/
	private Pais obtenerPais(Connection conn, BigDecimal paisid) throws ExcepcionSeguridad {
		Pais pais = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("paisid","=",paisid));
		List<Pais> lst = obtenerPaises(conn, filtro, null);
		if(lst.size() > 0) {
			pais = lst.get(0);
		}
		return pais;
	}
	
	/***
	 * El método para obtener una lista de óbjetos de tipo Pais
	 * 
	 *@param filtros , los filtros que serán usados para realizar la busqueda
	 *
	 *@param orden , el orden de busqueda
	 *
	 *@return List<Pais>
	 *
	 *@throws ExcepcionSeguridad Excepción para controlar errores de seguridad
	 ***/
	private List<Pais> obtenerPaises(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad  {
		List<Pais> ret = null;
		try {
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, Pais.class, "pais", filtros, orden);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		return ret;
	}

	/***
	 * El método para obtener un pais por id.
	 * 
	 * @param dts, el DataSource del cual se ontendrá la conexión.
	 * @param paisid, paisid
	 * 
	 * @return Pais
	 * 
	 * @throws ExcepcionSeguridad: Excepción para controlar errores de seguridad
	 * @throws SQLException: Excepción para controlar error en la conexion de BBDD
	 ***/
	protected Pais obtenerPais(DataSource dts, BigDecimal paisid) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		Pais ret = null; 		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerPais(conn, paisid);
		}catch(SQLException e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		}finally {
			if(conn != null) {
				conn.close();
			}
			conn=null;
		}
		return ret;
	}
	
	/***
	 * El método para buscar un pais con filtros.
	 * 
	 * @param dts, el DataSource del cual se ontendrá la conexión.
	 * @param filtros, los filtros a procesar
	 * @param orden, el orden de la busqueda del Pais
	 * 
	 * @return List<Pais>
	 * 
	 * @throws ExcepcionSeguridad: Excepción para controlar errores de seguridad
	 * @throws SQLException: Excepción para controlar error en la conexion de BBDD
	 ***/
	protected List<Pais> obtenerPaises(DataSource dts, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		List<Pais> ret = null; 		
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = obtenerPaises(conn, filtros, orden);
		}catch(SQLException e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		}finally {
			if(conn != null) {
				conn.close();
			}
			conn=null;
		}
		return ret;
	}		
}
