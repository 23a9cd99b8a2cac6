package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecHistoricoClave;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

public class HistoricoClaveDAO {

	/***
	 * El metodo para insertar un historico de clave
	 * 
	 * @param historico , el historico de la clave a insertar
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionConfiguracionXML Excepción para controlar error en la configuracion del XLM
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected void insertar(Connection conn, SecHistoricoClave historico) throws  SQLException,ExcepcionConfiguracionXML, ExcepcionSeguridad {
		ConfigXMLDB conf=new ConfigXMLDB();
		
		String inserta_his_sql=	" Insert into "+" "+conf.obtenerNTabla("sec_historico_clave")+" ("+
								conf.obtenerColsTabla("sec_historico_clave")+") "+
								" values " +" "+
								" (?, ?, ?, ?)"; 
		
		QueryRunner qry = new QueryRunner();
		Object[] param={null, historico.getSecusuarioid(),
			     historico.getClave(),
			     historico.getFechaIngreso()};
		
		qry.update(conn, inserta_his_sql, param);
	}

	/***
	 * El método para eliminar un histórico de clave.
	 * 
	 * @param historico , el histórico de la clave a eliminar
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionConfiguracionXML Excepción para controlar error en la configuración del XLM
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected void elimina(Connection conn, SecHistoricoClave historico) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException {
		ConfigXMLDB conf = new ConfigXMLDB();
		String elimina_his_sql = "delete from "+conf.obtenerNTabla("sec_historico_clave")+ " where " +conf.obtenerCTabla("sec_historico_clave", "sechistoricoclaveid")+"="+"  ?"; 
		 
		QueryRunner qry = new QueryRunner();
	    qry.update(conn,elimina_his_sql,new Object[]{historico.getSechistoricoclaveid()});
	}
	
	/***
	 * El método para eliminar un histórico de clave.
	 * 
	 * @param secusuarioid , id usuario para eliminar
	 * @param fecha , para borrar registros menores a tal fecha
	 * 
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 * @throws ExcepcionConfiguracionXML Excepción para controlar error en la configuración del XLM
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 ***/
	private void elimina(Connection conn, BigDecimal secusuarioid, Timestamp fecha) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException {
		ConfigXMLDB conf=new ConfigXMLDB();
		String elimina_his_sql ="delete from "+conf.obtenerNTabla("sec_historico_clave")+ " where " + conf.obtenerCTabla("sec_historico_clave", "secusuarioid")+"="+"  ? and " +
								conf.obtenerCTabla("sec_historico_clave", "fechaIngreso")+"<" + " ?";
		QueryRunner qry = new QueryRunner();
	    qry.update(conn,elimina_his_sql,new Object[]{secusuarioid,fecha});
	}	
	
	/***
	 * El método para obtener un histórico de clave.
	 * 
	 * @param sechistoricoclaveid PK tabla histórico de clave
	 * @return SecHistoricoClave, objeto SecHistoricoClave encontrado
	 *
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected SecHistoricoClave obtenerHistoricoClave(Connection conn, BigDecimal sechistoricoclaveid) throws ExcepcionSeguridad {
		SecHistoricoClave ret = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("sechistoricoclaveid","=",sechistoricoclaveid));
		List<SecHistoricoClave> lst = obtenerHistoricoClave(conn, filtro, null);
		if(lst.size() > 0) {
			ret = lst.get(0);
		}		
		return ret;
	}
	
	/***
	 * El método para obtener un histórico clave por Usuario
	 * 
	 * @param secusuarioid ,el PK del la tabla usuario
	 * 
	 * @return List<SecHistoricoClave>
	 * 
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected List<SecHistoricoClave> obtenerHistoricoClaveXUsuario(Connection conn, BigDecimal secusuarioid) throws  ExcepcionSeguridad {
		List<SecHistoricoClave> ret = null;
		List<Filtro> filtro = new ArrayList<Filtro>();
		filtro.add(new Filtro("secusuarioid","=",secusuarioid));
		ret = obtenerHistoricoClave(conn, filtro, null);
		return ret;
	}	
	
	/***
	 * El método para obtener una lista de objetos SecHistoricoClave
	 * 
	 * @param filtros ,los filtros personalizados que éste método tendrá
	 * 
	 * @param orden , el orden personalizado que el método tendrá
	 * 
	 * @return List<SecHistoricoClave>
	 * 
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	private List<SecHistoricoClave> obtenerHistoricoClave(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad {
		List<SecHistoricoClave> ret = null;
		try {
			ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecHistoricoClave.class, "sec_historico_clave", filtros, orden);
			} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		}
		return ret;
	}	
	
	/***
	 * El método facade para crear un histórico clave.
	 * 
	 * @param dts , el DataSource a pasar para obtener la conexión
	 * @param historico , SecHistoricoClave que trae los datos a ingresar.
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected void crearHistoricoClave(DataSource dts,SecHistoricoClave historico) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			this.insertar(conn, historico);						
		
			} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
		} finally {
			if(conn != null) {
				conn.close();
			}
			conn = null;
		}
	}

	/***
	 * El método facade para eliminar un histórico clave.
	 * 
	 * @param dts , el DataSource a pasar para obtener la conexión
	 * @param historial , SecHistoricoClave que trae el id del historial
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected void eliminarHistoricoClave(DataSource dts, SecHistoricoClave historial) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			this.elimina(conn, historial);	
		
			} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
		} finally {
			if(conn != null) {
				conn.close();
			}
			conn = null;
		}
	}
	
	/***
	 * El método  para eliminar un histórico clave filtrado por usuarioID y Fecha.
	 * 
	 * @param dts , el DataSource a pasar para obtener la conexión
	 * 
	 * @param secusuarioid ,para la condicionar del delete
	 * @param fechaDesde , para la condicion de la fecha del delete
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected void eliminarHistoricoClave(DataSource dts, BigDecimal secusuarioid, Timestamp fechaDesde) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			this.elimina(conn, secusuarioid, fechaDesde);	
			} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
		} finally {
			if(conn != null) {
				conn.close();
			}
			conn = null;
		}
	}
	
	/***
	 * El método facade para obtener el histórico de una clave.
	 * 
	 * @param dts , el DataSource a pasar para obtener la conexión
	 * @param secperfilid ,el PK de la tabla histórico de clave tipo bigdecimal
	 * 
	 * @return SecHistoricoClave
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected SecHistoricoClave obtenerHistoricoClave(DataSource dts,BigDecimal secperfilid) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		SecHistoricoClave historico = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			historico = this.obtenerHistoricoClave(conn, secperfilid);
			} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if(conn != null) {
				conn.close();
			}
			conn = null;
		}
		return historico;
	}
	
	/***
	 * El método Facade para obtener una lista de histórico de clave por usuario
	 * 
	 * @param dts , el DataSource a pasar para obtener la conexión
	 * @param secusuarioid ,el PK del la tabla usuario
	 * 
	 * @return List<SecHistoricoClave> 
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 ***/
	protected List<SecHistoricoClave> obtenerHistoricoClaveXUsuario(DataSource dts,BigDecimal secusuarioid) throws ExcepcionSeguridad, SQLException {
		Connection conn = null;
		List<SecHistoricoClave> ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerHistoricoClaveXUsuario(conn, secusuarioid);
			} catch (SQLException e) {
			throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} finally {
			if(conn != null) {
				conn.close();
			}
			conn = null;
		}
		return ret;
	}				
	
}
