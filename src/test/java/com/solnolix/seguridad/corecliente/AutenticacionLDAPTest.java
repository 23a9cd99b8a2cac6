/*
 * Tests login for a user flagged to authenticate against LDAP, using an in-process directory stub
 * started before and stopped after each test. The database holds a different password from the
 * directory, so each case shows which source decides.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.novell.ldap.LDAPException;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioBloqueado;
import com.solnolix.seguridad.stubs.DirectorioLdap;

import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutenticacionLDAPTest {

	private BaseDatosPrueba bd;
	private DirectorioLdap directorio;

	@BeforeEach
	void preparar() throws Exception {
		// The stub listens on the port of the first configured LDAP server and registers the user
		// with that server's suffix, so it answers where the configuration points.
		ServidorLDAP servidor = new ConfigXMLModSec().obtenerConfiguracion().getServidoresLDAP().get(0);
		directorio = new DirectorioLdap(Integer.parseInt(servidor.getPuerto()));
		directorio.agregarUsuario("lgomez", "lgomez" + servidor.getSufijo(), "secreto");
		directorio.iniciar();

		bd = new BaseDatosPrueba();
		bd.usuario("lgomez", "otraClave", bd.empresa("EMPRESA"));
		// The flag is set on every user row, which here is only the one just inserted.
		bd.ejecutar("update SEC_USUARIO set USUARIO_LDAP = 1");
	}

	@AfterEach
	void detener() {
		directorio.detener();
	}

	@Test
	void elDirectorioValidaLaClaveDeUnUsuarioLdap() throws Exception {
		assertEquals("lgomez", Autenticar.autenticaUsuario(bd.dts, "lgomez", "secreto").getUsuario());
		try (Connection conn = bd.conexion()) {
			assertEquals("lgomez", Autenticar.autenticaUsuario(conn, "lgomez", "secreto").getUsuario());
		}
	}

	@Test
	void unaClaveErradaNoEntra() {
		// The database password is rejected because the directory, not the table, judges the
		// password, and the test expects the directory's own result code.
		LDAPException e = assertThrows(LDAPException.class, () -> Autenticar.autenticaUsuario(bd.dts, "lgomez", "otraClave"));
		assertEquals(LDAPException.INVALID_CREDENTIALS, e.getResultCode());
	}

	@Test
	void unUsuarioBloqueadoNoLlegaAlDirectorio() throws Exception {
		// The stub is stopped first: a login that reached the directory would fail with
		// LDAPException, as in the last test, so getting ExcepcionUsuarioBloqueado shows the block
		// is checked before any directory call.
		directorio.detener();
		bd.ejecutar("update SEC_USUARIO set BLOQUEADO = 1");
		assertThrows(ExcepcionUsuarioBloqueado.class, () -> Autenticar.autenticaUsuario(bd.dts, "lgomez", "secreto"));
	}

	@Test
	void unServidorQueNoRespondeNoDejaEntrar() {
		directorio.detener();
		assertThrows(LDAPException.class, () -> Autenticar.autenticaUsuario(bd.dts, "lgomez", "secreto"));
	}
}
