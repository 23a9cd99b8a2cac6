/*
 * Runs the library end to end against an in-memory H2 database. One JDBC connection loads the
 * schema script and seed rows, inserting each referenced id before the rows that point to it. The
 * DataSource is then handed to Autenticar and Autorizar after that connection has closed. This
 * works only because the database outlives its last connection.
 */
package com.solnolix.seguridad.ejemplo;

import com.solnolix.seguridad.corecliente.Autenticar;
import com.solnolix.seguridad.corecliente.Autorizar;
import com.solnolix.seguridad.corecliente.Cifrado;
import com.solnolix.seguridad.orm.SecUsuario;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Ejemplo de uso de la biblioteca: crea una base H2 en modo Oracle con el script que se
 * distribuye, agrega una empresa, una aplicacion con un elemento y un usuario con permiso "H"
 * sobre el elemento, y luego autentica y autoriza a ese usuario.
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		JdbcDataSource dts = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory data alive after the try block closes its
		// connection; without it, the later calls would find an empty database.
		dts.setURL("jdbc:h2:mem:ejemplo;MODE=Oracle;DB_CLOSE_DELAY=-1");

		try (Connection conn = dts.getConnection(); Statement stm = conn.createStatement()) {
			stm.execute("RUNSCRIPT FROM 'classpath:/seguridad.sql'");
			// Builds a SQL timestamp literal from Timestamp.toString, so the password change and
			// creation dates are the current time.
			String ahora = "TIMESTAMP '" + new Timestamp(System.currentTimeMillis()) + "'";
			stm.execute("insert into SEC_EMPRESA (SECEMPRESAID, NOMBRE, ESTADO) values (1, 'Ejemplo S.A.', 'ALTA')");
			stm.execute("insert into SEC_CONFIGURACION (SECEMPRESAID, INTENTOS_FALLIDOS, CICLO_CAMBIO_CLAVE, MAX_HISTORICO_CLAVE, "
					+ "TIEMPO_RECICLAJE_CLAVE, CLAVE_LONGITUD_MIN, NOTIFICA_CORREO) values (1, 3, 90, 5, 180, 6, 0)");
			stm.execute("insert into SEC_APLICACION (SECAPLICACIONID, SECEMPRESAID, NOMBRE, ETIQUETA, ESTADO, NOMBRE_PORTAL) "
					+ "values (1, 1, 'VENTAS', 'Ventas', 'ALTA', 'intranet')");
			stm.execute("insert into SEC_ELEMENTO (SECELEMENTOID, SECAPLICACIONID, NOMBRE, ETIQUETA, ESTADO) "
					+ "values (1, 1, 'btnGuardar', 'Guardar', 'ALTA')");
			// Stores the output of Cifrado.encrypt, keyed by the login name, rather than the plain
			// text. The calls below pass the plain "Clave123".
			stm.execute("insert into SEC_USUARIO (SECUSUARIOID, USUARIO, NOMBRE, APELLIDO, CLAVE, BLOQUEADO, INTENTOS_FALLIDOS, "
					+ "FECHA_CAMBIO_CLAVE, CREADO_EL, ESTADO, USUARIO_LDAP) values (1, 'jperez', 'Juan', 'Perez', '"
					+ Cifrado.encrypt("Clave123", "jperez") + "', 0, 0, " + ahora + ", " + ahora + ", 'ALTA', 0)");
			stm.execute("insert into SEC_USUARIO_EMPRESA (SECUSUARIOID, SECEMPRESAID, MASTER) values (1, 1, 1)");
			stm.execute("insert into SEC_APLICACION_USUARIO (SECAPLICACIONID, SECUSUARIOID) values (1, 1)");
			stm.execute("insert into SEC_PERMISO_USUARIO (SECPERMISOUSUARIOID, SECUSUARIOID, SECELEMENTOID, PERMISO) values (1, 1, 1, 'H')");
		}

		SecUsuario usr = Autenticar.autenticaUsuario(dts, "jperez", "Clave123");
		System.out.println("Autenticado: " + usr.getUsuario() + " (" + usr.getNombre() + " " + usr.getApellido() + ")");

		try {
			// A wrong password is expected to throw. If it does not, nothing is printed.
			Autenticar.autenticaUsuario(dts, "jperez", "ClaveErrada");
		} catch (Exception e) {
			System.out.println("Clave errada: " + e.getClass().getSimpleName());
		}

		// Passes the element's ETIQUETA 'Guardar', not its NOMBRE 'btnGuardar', together with the
		// application's NOMBRE and the permission letter inserted above.
		System.out.println("Permiso H sobre Guardar en VENTAS: "
				+ Autorizar.tienePermiso(dts, "jperez", "Guardar", "VENTAS", "H"));
	}
}
