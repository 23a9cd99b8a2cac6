package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 
 * Clase encargada de obtener la conexion con la base de datos
 *
 */
public class Conexion {

	
	/**
	 * Funcion para la creacion de un objeto Connection utilizado para las operaciones en base de datos
	 * Dependiendo de la configuracion se utilizara el configurado para la creacion de la conexion utilizando el 
	 * driver o utilizando el manejador de JNDI.
	 * 
	 * @return Connection - Conexion a la base de datos
	 * @throws SQLException - En caso no sea posible la creacion del objeto Connection
	 * @throws NamingException En caso ocurra un error al tratar de obtener el contexto para el JNDI
	 * @throws ExcepcionConfiguracionXML - En caso ocurra algun error al leer la configuracion XML
	 * @throws ExcepcionSeguridad - En caso no se encuentre el driver JDBC configurado
	 */
	private static Connection obtenerConexion() throws SQLException, NamingException, ExcepcionConfiguracionXML, ExcepcionSeguridad {
		// Reads the module configuration on every call, and no connection is cached.
		Connection conn = null;
		ConfigXMLModSec confXML = new ConfigXMLModSec();		
		
		ConfiguracionModSec conf = confXML.obtenerConfiguracion();
		// Only the exact value "JDBC" selects the driver path. Any other value is treated as a
		// JNDI name lookup.
		if (conf.getTipoConexion().equals(ConfiguracionModSec.TCJDBC)) {
			try {
				// Loading the driver class lets it register with DriverManager before
				// getConnection is called.
				Class.forName(conf.getManejadorJDBC());
			} catch (ClassNotFoundException e) {
				throw new ExcepcionSeguridad(Conexion.class.getName() + ": No se encuentra el driver especificado en la configuracion XML dentro de la aplicacion. ", e);
			}
			conn = DriverManager.getConnection(conf.getUrlJDBC(), conf.getUsuarioJDBC(), conf.getClaveJDBC() );
		} else {
			Context contexto = new InitialContext();						
			// The bound object must be a DataSource, otherwise the cast fails.
			conn = ((DataSource)contexto.lookup(conf.getNombreJNDI())).getConnection();
		}
		return conn;
	}
	
	/**
	 * Funcion para obtener la conexion con la base de datos
	 * 
	 * @param dts - Objeto DataSource a ser utilizado
	 * @return Connection Objeto conexion obtenido del DataSource
	 * @throws SQLException - En caso ocurra un error al tratar de obtener la conexion
	 */
	protected static Connection obtenerConexion(DataSource dts) throws SQLException {
		// Uses only the supplied DataSource and does not read the XML configuration.
		return dts.getConnection();
	}
}
