package com.solnolix.seguridad.corecliente;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Base de datos H2 en modo Oracle, creada con el script que se distribuye (seguridad.sql), y las
 * filas que cada prueba necesita.
 */
class BaseDatosPrueba {

	final JdbcDataSource dts = new JdbcDataSource();

	BaseDatosPrueba() throws SQLException {
		dts.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		ejecutar("RUNSCRIPT FROM 'classpath:/seguridad.sql'");
	}

	Connection conexion() throws SQLException {
		return dts.getConnection();
	}

	static Timestamp ahora() {
		return new Timestamp(System.currentTimeMillis());
	}

	static Timestamp haceDias(int dias) {
		return new Timestamp(System.currentTimeMillis() - dias * 24L * 3600 * 1000);
	}

	private static void enlazar(PreparedStatement ps, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	void ejecutar(String sql, Object... params) throws SQLException {
		try (Connection c = conexion(); PreparedStatement ps = c.prepareStatement(sql)) {
			enlazar(ps, params);
			ps.execute();
		}
	}

	Object valor(String sql, Object... params) throws SQLException {
		try (Connection c = conexion(); PreparedStatement ps = c.prepareStatement(sql)) {
			enlazar(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	private BigDecimal insertar(String sql, String columnaId, Object... params) throws SQLException {
		try (Connection c = conexion(); PreparedStatement ps = c.prepareStatement(sql, new String[] { columnaId })) {
			enlazar(ps, params);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				return rs.getBigDecimal(1);
			}
		}
	}

	/** Empresa en ALTA con su configuracion: 3 intentos, ciclo de 90 dias, 2 claves de historico, 30 dias de reciclaje, sin correo. */
	BigDecimal empresa(String nombre) throws SQLException {
		BigDecimal id = insertar("insert into SEC_EMPRESA (NOMBRE, ESTADO, CREADO_EL) values (?, 'ALTA', ?)", "SECEMPRESAID", nombre, ahora());
		ejecutar("insert into SEC_CONFIGURACION (SECEMPRESAID, INTENTOS_FALLIDOS, CICLO_CAMBIO_CLAVE, MAX_HISTORICO_CLAVE, "
				+ "TIEMPO_RECICLAJE_CLAVE, CLAVE_LONGITUD_MIN, NOTIFICA_CORREO) values (?, 3, 90, 2, 30, 4, 0)", id);
		return id;
	}

	/** Usuario en ALTA con la clave guardada como Cifrado.encrypt(clave, usuario), con la empresa como maestra. */
	BigDecimal usuario(String usuario, String clave, BigDecimal secempresaid) throws Exception {
		BigDecimal id = insertar("insert into SEC_USUARIO (USUARIO, NOMBRE, APELLIDO, CLAVE, EMAIL, EXPIRA, BLOQUEADO, INTENTOS_FALLIDOS, "
				+ "FECHA_CAMBIO_CLAVE, CREADO_EL, ESTADO, USUARIO_LDAP) values (?, 'Juan', 'Perez', ?, ?, 0, 0, 0, ?, ?, 'ALTA', 0)",
				"SECUSUARIOID", usuario, Cifrado.encrypt(clave, usuario), usuario + "@ejemplo.com", ahora(), ahora());
		ejecutar("insert into SEC_USUARIO_EMPRESA (SECUSUARIOID, SECEMPRESAID, MASTER) values (?, ?, 1)", id, secempresaid);
		return id;
	}

	/** Aplicacion en ALTA de la empresa, en el portal indicado, que no abre ventana nueva. */
	BigDecimal aplicacion(String nombre, BigDecimal secempresaid, String nombrePortal) throws SQLException {
		return insertar("insert into SEC_APLICACION (SECEMPRESAID, NOMBRE, ETIQUETA, URL, ESTADO, NUEVA_VENTANA, NOMBRE_PORTAL, CREADO_EL) "
				+ "values (?, ?, ?, ?, 'ALTA', 0, ?, ?)", "SECAPLICACIONID", secempresaid, nombre, nombre, "http://localhost/" + nombre, nombrePortal, ahora());
	}

	void acceso(BigDecimal secusuarioid, BigDecimal secaplicacionid) throws SQLException {
		ejecutar("insert into SEC_APLICACION_USUARIO (SECAPLICACIONID, SECUSUARIOID, CREADO_EL) values (?, ?, ?)", secaplicacionid, secusuarioid, ahora());
	}

	BigDecimal elemento(BigDecimal secaplicacionid, String nombre, String etiqueta, BigDecimal padre) throws SQLException {
		return insertar("insert into SEC_ELEMENTO (SECAPLICACIONID, SECELEMENTOID_PADRE, NOMBRE, ETIQUETA, ESTADO, CREADO_EL) values (?, ?, ?, ?, 'ALTA', ?)",
				"SECELEMENTOID", secaplicacionid, padre, nombre, etiqueta, ahora());
	}

	BigDecimal perfil(BigDecimal secaplicacionid, String nombre) throws SQLException {
		return insertar("insert into SEC_PERFIL (SECAPLICACIONID, NOMBRE) values (?, ?)", "SECPERFILID", secaplicacionid, nombre);
	}

	/** Permiso directo de un usuario sobre un elemento, o (con elemento nulo) asignacion de un perfil. */
	void permisoUsuario(BigDecimal secusuarioid, BigDecimal secelementoid, BigDecimal secperfilid, String permiso) throws SQLException {
		ejecutar("insert into SEC_PERMISO_USUARIO (SECUSUARIOID, SECELEMENTOID, SECPERFILID_PERMISO, PERMISO) values (?, ?, ?, ?)",
				secusuarioid, secelementoid, secperfilid, permiso);
	}

	/** Permiso de un perfil sobre un elemento, o (con elemento nulo) herencia de otro perfil. */
	void permisoPerfil(BigDecimal secperfilid, BigDecimal secelementoid, BigDecimal secperfilidPermiso, String permiso) throws SQLException {
		ejecutar("insert into SEC_PERMISO_PERFIL (SECPERFILID, SECELEMENTOID, SECPERFILID_PERMISO, PERMISO) values (?, ?, ?, ?)",
				secperfilid, secelementoid, secperfilidPermiso, permiso);
	}
}
