/*
 * Tests password login against the test database for one user of one company, through both the
 * DataSource and Connection overloads. Cases cover the failed-attempt counter and lockout,
 * passwords encrypted by the caller with Cifrado, unknown or empty input, account state, password
 * age, password policy and account expiry, reading columns back to check what login persisted.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioBloqueado;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioDeBaja;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutenticarTest {

	private BaseDatosPrueba bd;
	private BigDecimal empresa;

	@BeforeEach
	void preparar() throws Exception {
		bd = new BaseDatosPrueba();
		empresa = bd.empresa("EMPRESA");
		bd.usuario("jperez", "Clave123", empresa);
	}

	/**
	 * Returned untyped; callers compare it with BigDecimal values, so equality also depends on the
	 * scale the column returns.
	 */
	private Object intentos() throws Exception {
		return bd.valor("select INTENTOS_FALLIDOS from SEC_USUARIO where USUARIO = 'jperez'");
	}

	@Test
	void laClaveCorrectaDevuelveAlUsuarioYReiniciaLosIntentos() throws Exception {
		// Starting from 2 shows that a successful login resets the counter to 0 rather than merely
		// not raising it.
		bd.ejecutar("update SEC_USUARIO set INTENTOS_FALLIDOS = 2");
		SecUsuario usr = Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123");
		assertEquals("jperez", usr.getUsuario());
		assertEquals(new BigDecimal(0), intentos());

		try (Connection conn = bd.conexion()) {
			assertEquals("jperez", Autenticar.autenticaUsuario(conn, "jperez", "Clave123").getUsuario());
		}
	}

	@Test
	void laClaveCifradaPorElLlamadorTambienAutentica() throws Exception {
		// The caller encrypts with the username as key, the same key pairing EmailAuthenticator
		// uses for its stored SMTP password.
		String cifrada = Cifrado.encrypt("Clave123", "jperez");
		assertEquals("jperez", Autenticar.autenticaUsuarioClaveEncrip(bd.dts, "jperez", cifrada).getUsuario());
		try (Connection conn = bd.conexion()) {
			assertEquals("jperez", Autenticar.autenticaUsuarioClaveEncrip(conn, "jperez", cifrada).getUsuario());
			// Neither string is valid Cifrado hex: "no es cifrado" has 13 characters, an odd
			// length, and "ZZ" has an even length but no hex digits; both must end as
			// ExcepcionSeguridad.
			assertThrows(ExcepcionSeguridad.class, () -> Autenticar.autenticaUsuarioClaveEncrip(conn, "jperez", "no es cifrado"));
		}
		assertThrows(ExcepcionSeguridad.class, () -> Autenticar.autenticaUsuarioClaveEncrip(bd.dts, "jperez", "ZZ"));
	}

	@Test
	void cadaClaveErradaCuentaYAlLlegarAlLimiteBloquea() throws Exception {
		// Each wrong password raises ExcepcionClaveNoValidaModsec and adds one to the counter.
		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Otra123"));
		assertEquals(new BigDecimal(1), intentos());
		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Otra123"));
		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Otra123"));
		// After the third failure the row is blocked, and from then on even the right password
		// gets ExcepcionUsuarioBloqueado.
		assertEquals(new BigDecimal(1), bd.valor("select BLOQUEADO from SEC_USUARIO where USUARIO = 'jperez'"));
		assertThrows(ExcepcionUsuarioBloqueado.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));

		// With the counter already at 5, above the three failures that blocked before, one more
		// failure must block again, so the limit is expected to act as at-or-above, not exact
		// equality.
		bd.ejecutar("update SEC_USUARIO set BLOQUEADO = 0, INTENTOS_FALLIDOS = 5");
		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Otra123"));
		assertEquals(new BigDecimal(1), bd.valor("select BLOQUEADO from SEC_USUARIO where USUARIO = 'jperez'"));
	}

	@Test
	void usuarioDesconocidoOVacioYClaveVacia() {
		assertThrows(ExcepcionUsuarioNoExistente.class, () -> Autenticar.autenticaUsuario(bd.dts, "nadie", "Clave123"));
		// Empty user or password only needs some ExcepcionSeguridad, while an unknown name must
		// raise the specific ExcepcionUsuarioNoExistente.
		assertThrows(ExcepcionSeguridad.class, () -> Autenticar.autenticaUsuario(bd.dts, "", "Clave123"));
		assertThrows(ExcepcionSeguridad.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", ""));
	}

	@Test
	void estadoDelUsuarioYVigenciaDeLaClave() throws Exception {
		bd.ejecutar("update SEC_USUARIO set ESTADO = 'BAJA'");
		assertThrows(ExcepcionUsuarioDeBaja.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));

		bd.ejecutar("update SEC_USUARIO set ESTADO = 'CAMBIOCLAVE'");
		assertThrows(ExcepcionClaveExpirada.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));

		// A password changed 91 days ago counts as expired even with the state back at ALTA.
		bd.ejecutar("update SEC_USUARIO set ESTADO = 'ALTA', FECHA_CAMBIO_CLAVE = ?", BaseDatosPrueba.haceDias(91));
		assertThrows(ExcepcionClaveExpirada.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));

		bd.ejecutar("update SEC_USUARIO set FECHA_CAMBIO_CLAVE = ?", BaseDatosPrueba.ahora());
		// With a fresh password date only the policy is left: Clave123 has letters and digits but
		// no special character, so requiring one rejects it.
		bd.ejecutar("update SEC_CONFIGURACION set CLAVE_REQUIERE_ESPECIAL = 1");
		assertThrows(ExcepcionClaveNoCumplePoliticas.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));
	}

	@Test
	void unaCuentaVencidaQuedaBloqueada() throws Exception {
		// An account whose expiry date passed a day ago is refused as blocked, and the block is
		// written to the row, not only reported.
		bd.ejecutar("update SEC_USUARIO set EXPIRA = 1, FECHA_EXPIRA = ?", BaseDatosPrueba.haceDias(1));
		assertThrows(ExcepcionUsuarioBloqueado.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));
		assertEquals(new BigDecimal(1), bd.valor("select BLOQUEADO from SEC_USUARIO where USUARIO = 'jperez'"));
	}
}
