/*
 * Tests password change and password reset against a fresh in-memory H2 database from
 * BaseDatosPrueba and a GreenMail SMTP server on a free port. preparar builds both for every test:
 * it points the company configuration at that server, fills the mail templates with @@
 * placeholders, stores the SMTP password through Cifrado.encrypt keyed by the SMTP user, and
 * creates user jperez with key Clave123. The tests call CambioClave, Autenticar,
 * NotificacionCorreo and the DAOs. They then check the SEC_USUARIO row, the number of
 * SEC_HISTORICO_CLAVE rows and the messages GreenMail received. detener stops the server after
 * each test.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionClaveRepetida;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridadLdap;
import com.solnolix.seguridad.orm.SecConfiguracion;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CambioClaveTest {

	/**
	 * A new database for each test; usuario holds jperez's generated SECUSUARIOID, which historico
	 * uses to count that user's history rows.
	 */
	private BaseDatosPrueba bd;
	private BigDecimal usuario;
	private GreenMail smtp;

	@BeforeEach
	void preparar() throws Exception {
		// A dynamic port avoids clashes between runs; the port actually bound is read back below
		// and written into PUERTO_SMTP.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		// Registers the mailbox account whose login and password match USUARIO_SMTP and CLAVE_SMTP
		// set below, so authenticated sending succeeds.
		smtp.setUser("avisos@ejemplo.com", "avisos", "claveSmtp");
		smtp.start();
		bd = new BaseDatosPrueba();
		BigDecimal empresa = bd.empresa("EMPRESA");
		// There is no where clause because bd.empresa created the only configuration row.
		// CLAVE_SMTP is stored as Cifrado.encrypt(password, SMTP user), the same form the last
		// test expects after saving a configuration.
		bd.ejecutar("update SEC_CONFIGURACION set NOTIFICA_CORREO = 1, SERVIDOR_SMTP = 'localhost', PUERTO_SMTP = ?, "
				+ "USUARIO_SMTP = 'avisos', CLAVE_SMTP = ?, EMAIL_REMITENTE = 'avisos@ejemplo.com', "
				+ "ASUNTO_CLAVE_MODIF = 'Clave modificada', ASUNTO_CLAVE_OLVID = 'Clave olvidada', "
				+ "CLAVE_MODIFICADA_HTML = '<p>@@nombre @@apellido: la clave de @@usuario cambio el @@fecha</p>', "
				+ "CLAVE_MODIFICADA_TXT = '@@nombre @@apellido: la clave de @@usuario cambio el @@fecha', "
				+ "CLAVE_OLVIDADA_HTML = '<p>@@usuario, su nueva clave es [@@clave]</p>', "
				+ "CLAVE_OLVIDADA_TXT = '@@usuario, su nueva clave es [@@clave]'", smtp.getSmtp().getPort(), Cifrado.encrypt("claveSmtp", "avisos"));
		usuario = bd.usuario("jperez", "Clave123", empresa);
	}

	@AfterEach
	void detener() {
		smtp.stop();
	}

	/**
	 * Reads one column of jperez's row; valor returns null when no row matches.
	 */
	private Object columna(String nombre) throws Exception {
		return bd.valor("select " + nombre + " from SEC_USUARIO where USUARIO = 'jperez'");
	}

	/**
	 * count(*) comes back as a driver-specific numeric type, so it is cast through Number.
	 */
	private long historico() throws Exception {
		return ((Number) bd.valor("select count(*) from SEC_HISTORICO_CLAVE where SECUSUARIOID = ?", usuario)).longValue();
	}

	@Test
	void cambiarClaveGuardaLaNuevaYAvisaPorCorreo() throws Exception {
		assertTrue(CambioClave.cambiarClave(bd.dts, "jperez", "Clave123", "Nueva456"));

		assertEquals("jperez", Autenticar.autenticaUsuario(bd.dts, "jperez", "Nueva456").getUsuario());
		// After the change the old key fails with ExcepcionClaveNoValidaModsec, while the new one
		// authenticates.
		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", "Clave123"));
		assertEquals("ALTA", columna("ESTADO"));
		assertNotNull(columna("FECHA_CAMBIO_CLAVE"));
		assertEquals(1, historico());

		MimeMessage[] correos = smtp.getReceivedMessages();
		assertEquals(1, correos.length);
		assertEquals("Clave modificada", correos[0].getSubject());
		assertEquals("jperez@ejemplo.com", correos[0].getAllRecipients()[0].toString());
		// Only a prefix is matched because the @@fecha placeholder expands to the current date.
		assertTrue(GreenMailUtil.getBody(correos[0]).contains("Juan Perez: la clave de jperez cambio el"));
	}

	@Test
	void elHistoricoConservaSoloLasUltimasClaves() throws Exception {
		CambioClave.cambiarClave(bd.dts, "jperez", "Clave123", "Nueva1");
		Object primera = bd.valor("select min(SECHISTORICOCLAVEID) from SEC_HISTORICO_CLAVE");
		CambioClave.cambiarClave(bd.dts, "jperez", "Nueva1", "Nueva2");
		CambioClave.cambiarClave(bd.dts, "jperez", "Nueva2", "Nueva3");
		assertEquals(2, historico());
		// valor gives null both for a missing row and for a null CLAVE; either way the first
		// stored key is no longer kept.
		assertEquals(null, bd.valor("select CLAVE from SEC_HISTORICO_CLAVE where SECHISTORICOCLAVEID = ?", primera));
		// haceDias(-1) is one day in the future, so a cutoff of now plus a day covers both
		// remaining rows, and the count drops to 0.
		new HistoricoClaveDAO().eliminarHistoricoClave(bd.dts, usuario, BaseDatosPrueba.haceDias(-1));
		assertEquals(0, historico());
	}

	@Test
	void cambiarClaveRechazadaNoDejaNadaGuardado() throws Exception {
		// Three rejections in turn: a new key equal to the current one, a wrong current key, and a
		// three-letter key against a CLAVE_LONGITUD_MIN of 4.
		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> CambioClave.cambiarClave(bd.dts, "jperez", "Clave123", "Clave123"));
		assertThrows(ExcepcionSeguridad.class, () -> CambioClave.cambiarClave(bd.dts, "jperez", "Errada1", "Nueva456"));
		assertThrows(ExcepcionClaveNoCumplePoliticas.class, () -> CambioClave.cambiarClave(bd.dts, "jperez", "Clave123", "abc"));

		CambioClave.cambiarClave(bd.dts, "jperez", "Clave123", "Nueva1");
		CambioClave.cambiarClave(bd.dts, "jperez", "Nueva1", "Nueva2");
		// Nueva1 is still among the two kept history entries, so reusing it raises
		// ExcepcionClaveRepetida.
		assertThrows(ExcepcionClaveRepetida.class, () -> CambioClave.cambiarClave(bd.dts, "jperez", "Nueva2", "Nueva1"));

		// Compared as BigDecimal because the column comes back in that type; the rejected attempts
		// above must leave the counter at 0.
		assertEquals(new BigDecimal(0), columna("INTENTOS_FALLIDOS"));
		// Only the two successful changes added history rows; none of the rejected ones did.
		assertEquals(2, historico());
		assertEquals("jperez", Autenticar.autenticaUsuario(bd.dts, "jperez", "Nueva2").getUsuario());

		// Marking the user as LDAP makes the change fail with the LDAP-specific exception. A data
		// source that cannot connect makes it fail with the general ExcepcionSeguridad.
		bd.ejecutar("update SEC_USUARIO set USUARIO_LDAP = 1");
		assertThrows(ExcepcionSeguridadLdap.class, () -> CambioClave.cambiarClave(bd.dts, "jperez", "Nueva2", "Nueva3"));
		assertThrows(ExcepcionSeguridad.class, () -> CambioClave.cambiarClave(sinConexion(), "jperez", "Nueva2", "Nueva3"));
	}

	/** DataSource que no entrega conexion. */
	private static JdbcDataSource sinConexion() {
		JdbcDataSource dts = new JdbcDataSource();
		// H2 refuses a URL with an unknown setting, so every getConnection on this data source
		// throws.
		dts.setURL("jdbc:h2:mem:x;OPCION_INEXISTENTE=1");
		return dts;
	}

	@Test
	void reinicioClaveEnviaUnaClaveNuevaQueDebeCambiarse() throws Exception {
		// A reset moves the user to CAMBIOCLAVE and mails a new key. The template wraps the key in
		// brackets, so the lazy group below captures exactly that key.
		assertTrue(CambioClave.reinicioClave(bd.dts, "jperez"));
		assertEquals("CAMBIOCLAVE", columna("ESTADO"));

		MimeMessage[] correos = smtp.getReceivedMessages();
		assertEquals(1, correos.length);
		assertEquals("Clave olvidada", correos[0].getSubject());
		Matcher m = Pattern.compile("su nueva clave es \\[(.*?)\\]").matcher(GreenMailUtil.getBody(correos[0]));
		assertTrue(m.find());
		String nueva = m.group(1);
		// The generated key is 12 characters long and is stored in the same encrypted form that
		// bd.usuario uses.
		assertEquals(12, nueva.length());
		assertEquals(Cifrado.encrypt(nueva, "jperez"), columna("CLAVE"));

		// Logging in with the reset key raises ExcepcionClaveExpirada. Changing the key, with the
		// reset key as the current one, returns the user to ALTA.
		assertThrows(ExcepcionClaveExpirada.class, () -> Autenticar.autenticaUsuario(bd.dts, "jperez", nueva));
		assertTrue(CambioClave.cambiarClave(bd.dts, "jperez", nueva, "Nueva456"));
		assertEquals("ALTA", columna("ESTADO"));
	}

	@Test
	void reinicioClaveRechazaUsuariosDeBajaOLdap() throws Exception {
		// Users in BAJA and LDAP users are both refused. The stored key stays Clave123 and no mail
		// is sent; a data source that cannot connect is refused too.
		bd.ejecutar("update SEC_USUARIO set ESTADO = 'BAJA'");
		assertThrows(ExcepcionSeguridad.class, () -> CambioClave.reinicioClave(bd.dts, "jperez"));
		bd.ejecutar("update SEC_USUARIO set ESTADO = 'ALTA', USUARIO_LDAP = 1");
		assertThrows(ExcepcionSeguridad.class, () -> CambioClave.reinicioClave(bd.dts, "jperez"));
		assertEquals(Cifrado.encrypt("Clave123", "jperez"), columna("CLAVE"));
		assertEquals(0, smtp.getReceivedMessages().length);
		assertThrows(ExcepcionSeguridad.class, () -> CambioClave.reinicioClave(sinConexion(), "jperez"));
	}

	@Test
	void reinicioClaveSinCorreoNoCambiaLaClave() throws Exception {
		// With the server stopped the mail cannot go out. The reset must then fail and leave the
		// key and the ALTA state as they were.
		smtp.stop();
		assertThrows(ExcepcionSeguridad.class, () -> CambioClave.reinicioClave(bd.dts, "jperez"));
		assertEquals(Cifrado.encrypt("Clave123", "jperez"), columna("CLAVE"));
		assertEquals("ALTA", columna("ESTADO"));
	}

	@Test
	void elAvisoDeUsuarioNuevoEnviaAparteSuClave() throws Exception {
		// Fills the new-user templates. notificaCorreo with NOTIFICA_USUARIO sends two messages,
		// and the second one, Clave nueva, shows the key Clave123 that bd.usuario stored
		// encrypted.
		bd.ejecutar("update SEC_CONFIGURACION set ASUNTO_NUEVO_USUARIO = 'Usuario nuevo', USUARIO_CREADO_HTML = '<p>@@usuario</p>', "
				+ "USUARIO_CREADO_TXT = '@@usuario', ASUNTO_CLAVE_NUEVA = 'Clave nueva', CLAVE_CREADA_HTML = '<p>[@@clave]</p>', CLAVE_CREADA_TXT = '[@@clave]'");
		try (Connection conn = bd.conexion()) {
			new NotificacionCorreo().notificaCorreo(conn, new UsuariosDAO().obtenerUsuario(conn, "jperez"), null, NotificacionCorreo.NOTIFICA_USUARIO);
		}
		MimeMessage[] correos = smtp.getReceivedMessages();
		assertEquals(2, correos.length);
		assertEquals("Clave nueva", correos[1].getSubject());
		assertTrue(GreenMailUtil.getBody(correos[1]).contains("[Clave123]"));
	}

	@Test
	void unaClaveSmtpNuevaSeGuardaCifradaAunqueNoHubieraOtra() throws Exception {
		// Only one company exists, so this select returns its id. jperez gets permission H on
		// element actualizarConf of application CORE SEGURIDAD before actualizaConfiguracion is
		// called with jperez's credentials.
		BigDecimal empresa = (BigDecimal) bd.valor("select SECEMPRESAID from SEC_EMPRESA");
		bd.permisoUsuario(usuario, bd.elemento(bd.aplicacion("CORE SEGURIDAD", empresa, "intranet"), "actualizarConf", "Actualizar Configuracion", null), null, "H");
		// Starting from a null CLAVE_SMTP, the saved value must be the plain password encrypted
		// with USUARIO_SMTP 'avisos' as the key.
		bd.ejecutar("update SEC_CONFIGURACION set CLAVE_SMTP = null");
		SecConfiguracion conf = new SeguridadWeb().obtenerConfiguracion(bd.dts, empresa);
		conf.setClaveSmtp("claveSmtp");
		new ConfiguracionDAO().actualizaConfiguracion(bd.dts, conf, "jperez", "Clave123");
		assertEquals(Cifrado.encrypt("claveSmtp", "avisos"), bd.valor("select CLAVE_SMTP from SEC_CONFIGURACION"));
	}

	@Test
	void notificaCorreoSegunLaConfiguracionDeLaEmpresaMaestra() throws Exception {
		SeguridadWeb web = new SeguridadWeb();
		// The result follows NOTIFICA_CORREO in the master company's configuration. Once that is
		// set to 0, the method returns false and a successful password change sends no mail.
		assertTrue(web.notificaCorreo(bd.dts, "jperez"));
		bd.ejecutar("update SEC_CONFIGURACION set NOTIFICA_CORREO = 0");
		try (Connection conn = bd.conexion()) {
			assertFalse(web.notificaCorreo(conn, "jperez"));
		}
		CambioClave.cambiarClave(bd.dts, "jperez", "Clave123", "Nueva456");
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
