package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionClaveRepetida;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridadLdap;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioBloqueado;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Entry points for changing and resetting a password. Each runs one transaction on a connection
 * taken from the given DataSource and always closes it.
 */
public class CambioClave {

	
	/**
	 * Funcion para cambiar la clave de un usuario
	 * 
	 * @param dts - Objeto DataSource a ser utilizado
	 * @param usuario - Usuario que va a cambiar su clave
	 * @param claveActual - Clave utilizada actualmente por el usuario
	 * @param claveNueva - Clave que se desea utilizar
	 * @return - boolean indicando si se cambio la clave
	 * @throws ExcepcionSeguridad - En caso ocurra un error general con las operaciones en la base de datos
	 * @throws ExcepcionUsuarioNoExistente - En caso el usuario no exista en la base de datos
	 * @throws ExcepcionClaveNoCumplePoliticas - En caso la clave no cumpla con las politicas establecidas 
	 * @throws ExcepcionClaveNoValidaModsec - En caso la clave actual sea diferente a la que se tiene registrada para el usuario en clientes o se este tratando de poner una clave nueva igual a la que se esta utilizando
	 * @throws ExcepcionClaveExpirada - En caso la clave actual del usuario haya expirado segun politicas establecidas
	 * @throws ExcepcionUsuarioBloqueado - En caso el usuario se encuentre bloqueado o cancelado
	 * @throws ExcepcionClaveRepetida - En caso la clave nueva se encuentre registrada en el historial de claves del usuario
	 * @throws ExcepcionSeguridadLdap - En caso ocurra algun error con el LDAP
	 */
	public static boolean cambiarClave(DataSource dts, String usuario, String claveActual, String claveNueva) throws ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioBloqueado, ExcepcionClaveRepetida, ExcepcionSeguridadLdap {
		Connection conn = null;
		boolean ret = false;
		try {
			conn = Conexion.obtenerConexion(dts);
			// Auto-commit is off so the DAO's updates are committed together on success, or rolled
			// back together on any caught error.
			conn.setAutoCommit(false);

			// The comparison is exact and case-sensitive and runs before any DAO work. Rejection
			// still passes through the rollback and close below.
			if (claveActual.equals(claveNueva)) {
				throw new ExcepcionClaveNoValidaModsec(Autenticar.class.getName() + ": La clave nueva no puede ser la misma que la actual");
			}
			
			UsuariosDAO dao = new UsuariosDAO();
			
			dao.cambioClave(conn, usuario, claveActual, claveNueva);
			
			// If commit fails, the SQLException branch throws, so true is returned only after a
			// successful commit.
			ret = true;
			conn.commit();
		} catch (ExcepcionSeguridad e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw e;
		} catch (SQLException e) {
			try {
				// conn is null when the DataSource gave no connection
				if (conn != null) conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		} catch (GeneralSecurityException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al cambiar la clave", e);
		} catch (NamingException e){
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al cambiar la clave", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					// An exception thrown here replaces any exception already leaving the try
					// block.
					throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Error al tratar de cerrar la conexion.", e);
				}
			}
			conn = null;
		}
		return ret;
	}
	/**
	 * Funcion para reinicio de clave de un usuario
	 * 
	 * @param dts - Objeto DataSource a ser utilizado
	 * @param usuario - Usuario que va a cambiar su clave
	 * @return - boolean indicando si se cambio la clave
	 * @throws ExcepcionSeguridad - En caso ocurra un error general con las operaciones en la base de datos
	 * @throws ExcepcionUsuarioNoExistente - En caso el usuario no exista en la base de datos
	 * @throws ExcepcionUsuarioBloqueado - En caso el usuario se encuentre bloqueado o cancelado
	 */
	public static boolean reinicioClave(DataSource dts, String usuario) throws ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionUsuarioBloqueado {
		Connection conn = null;
		boolean ret = false;
		try {
			conn = Conexion.obtenerConexion(dts);
			conn.setAutoCommit(false);
			
			UsuariosDAO dao = new UsuariosDAO();
			
			// Transaction handling is the same as in cambiarClave. No current password is checked
			// here.
			dao.reinicioClave(conn, usuario);
			
			ret = true;
			conn.commit();
		} catch (ExcepcionSeguridad e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw e;
		} catch (SQLException e) {
			try {
				// conn is null when the DataSource gave no connection
				if (conn != null) conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
		} catch (ExcepcionConfiguracionXML e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
		} catch (GeneralSecurityException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al cambiar la clave", e);
		} catch (NamingException e){
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Ocurrio un error al cambiar la clave", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					throw new ExcepcionSeguridad(Autenticar.class.getName() + ": Error al tratar de cerrar la conexion.", e);
				}
			}
			conn = null;
		}
		return ret;
	}
}
