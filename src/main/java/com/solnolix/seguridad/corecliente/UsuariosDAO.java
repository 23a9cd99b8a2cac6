/*
 * Manages user accounts in the configured user table and checks their passwords. The create,
 * update and delete paths first authenticate an authorizing user through autenticaUsuario and
 * check a named permission. They then build SQL from table and column names read from ConfigXMLDB
 * and write through QueryRunner, record an audit entry and, when a password changed, add a history
 * entry and send a mail. The DataSource entry points open a connection, run the Connection-level
 * method and close it, turning SQL, XML-configuration, cipher and JNDI failures into
 * ExcepcionSeguridad. Stored passwords are the output of Cifrado.encrypt with the username as
 * second argument, and every password comparison encrypts the typed value the same way.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaLDAP;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionClaveRepetida;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionLdap;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridadLdap;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioBloqueado;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioDeBaja;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecConfiguracion;
import com.solnolix.seguridad.orm.SecHistoricoClave;
import com.solnolix.seguridad.orm.SecUsuario;
import com.solnolix.seguridad.orm.SecUsuarioEmpresa;
import com.novell.ldap.LDAPException;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.mail.MessagingException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.mail.EmailException;

/**
 * Holds no fields: each method builds its own ConfigXMLDB, QueryRunner and helper DAOs, so
 * instances carry no state between calls, and methods can create another UsuariosDAO, as
 * autenticaUsuario does.
 */
public class UsuariosDAO {

    /**
     * Creates a user in a fixed order: authorize autUsuario, refuse a duplicate, check the
     * password against company secempresaid's policy, insert with the encrypted password, read the
     * row back, audit, add history, mail. The connection's commit is left to the caller.
     */
    private void insertar(final Connection conn, SecUsuario usr,
	    final BigDecimal secempresaid, String autUsuario, String autClave)
	    throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML,
	    GeneralSecurityException, ExcepcionClaveNoCumplePoliticas,
	    ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada,
	    ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso,
	    NamingException {
	SecUsuario usrInserta = null;
	boolean tp = false;
	// Authentication comes before the permission lookup, so a wrong authorizer password throws,
	// and is counted as a failed attempt, before any permission is read.
	autenticaAutorizador(conn, autUsuario, autClave);
	tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario,
		"Agregar Usuario", "CORE SEGURIDAD", "H");

	if (!tp) {
	    throw new ExcepcionNoTienePermiso(
		    "El usuario no tiene permiso para ejecutar esta accion");
	}

	ConfigXMLDB conf = new ConfigXMLDB();
	// The 19 placeholders must match, in number and order, the column list from obtenerColsTabla
	// and the param array below; adding a column means changing all three.
	String insertar_usuario_sql = new StringBuilder(" Insert into  ").append(
		conf.obtenerNTabla("sec_usuario")).append(" (").append(
		conf.obtenerColsTabla("sec_usuario")).append(") values ")
		.append(" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
		.toString();

	// A duplicate username is refused with ExcepcionSeguridad before any write.
	if (usuarioExiste(conn, usr.getUsuario())) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": El usuario que desea agregar ya existe.")
		    .toString());
	}

	ConfiguracionDAO confEmp = new ConfiguracionDAO();

	SecConfiguracion config = null;
	config = confEmp.obtenerConfiguracion(conn, secempresaid);

	// The policy check receives the plain password, before encryption; a failing password throws
	// before anything is written.
	ValidaClave.esClaveValida(usr.getClave(), config);

	byte[] imagen = null;
	// The Blob is copied whole: getBytes is 1-based, so (1, length) takes every byte, and the cast
	// limits the size to what fits in an int.
	if (usr.getImagen() != null) {
	    imagen = usr.getImagen().getBytes(1,
		    (int) usr.getImagen().length());
	}

	QueryRunner qry = new QueryRunner();

	// Three positions are written as null: the first one and the two after creadoPor. The password
	// is stored only as Cifrado.encrypt(clave, usuario).
	Object[] param = { null, usr.getUsuario(), usr.getNombre(),
		usr.getApellido(),
		Cifrado.encrypt(usr.getClave(), usr.getUsuario()),
		usr.getEmail(), imagen, usr.getExpira(), usr.getFechaExpira(),
		usr.getBloqueado(), usr.getIntentosFallidos(),
		usr.getFechaCambioClave(), usr.getCicloCambioClave(),
		usr.getCreadoEl(), usr.getCreadoPor(), null, null,
		usr.getEstado(), usr.getUsuarioLdap() };

	qry.update(conn, insertar_usuario_sql, param);

	// The authorizer's row is read for the audit entry, and the new user is read back so that its
	// secusuarioid, which the insert did not supply, is known for the audit and history steps.
	usrInserta = obtenerUsuario(conn, autUsuario);

	usr = obtenerUsuario(conn, usr.getUsuario());

	BitacoraDAO bitacora = new BitacoraDAO();
	// The audit gets null as the before-image and the new row as the after-image; elimina uses the
	// reverse pattern for deletions.
	bitacora.generaBitacora(conn, null, usr, usrInserta, "sec_usuario",
		"INSERTAR");

	// The history stores the encrypted password from the re-read row and may drop the oldest entry
	// beyond config's maximum.
	actualizaHistoricoClave(conn, usr.getSecusuarioid(), usr.getClave(),
		config.getMaxHistoricoClave());
	try {
	    // A mail failure is printed and ignored, so the new user stands without notification.
	    new NotificacionCorreo().notificaCorreo(conn, usr, config, NotificacionCorreo.NOTIFICA_USUARIO);
	} catch (MessagingException e) {
	    e.printStackTrace();
	} catch (EmailException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Writes only the blocked flag and the failed-attempt count, keyed by username, from values
     * the caller has already set on usr. Users whose secusuarioid is negative are skipped, so
     * their counters are not stored.
     */
    private void actualizaIntentoUsuario(final Connection conn,
	    final SecUsuario usr) throws SQLException, ExcepcionSeguridad,
	    ExcepcionConfiguracionXML, GeneralSecurityException,
	    ExcepcionUsuarioNoExistente {
	if (usr.getSecusuarioid().compareTo(new BigDecimal("0")) < 0) {
	    return;
	}

	ConfigXMLDB conf = new ConfigXMLDB();
	String actualizar_usuario_sql = new StringBuilder(" update  ").append(
		conf.obtenerNTabla("sec_usuario")).append(" set").append(" ")
		.append(conf.obtenerCTabla("sec_usuario", "bloqueado")).append(
			" = ?, ").append(" ").append(
			conf.obtenerCTabla("sec_usuario", "intentosFallidos"))
		.append(" = ? ").append(" where  ").append(
			conf.obtenerCTabla("sec_usuario", "usuario")).append(
			" = ?").toString();

	QueryRunner qry = new QueryRunner();

	BigDecimal IntentoFallido = usr.getIntentosFallidos();

	Object[] param = { usr.getBloqueado(), IntentoFallido, usr.getUsuario() };

	qry.update(conn, actualizar_usuario_sql, param);
    }

    /**
     * Resets a local account's password to a random value of at most 12 characters, sets estado to
     * CAMBIOCLAVE and mails the value. Because autenticaModSec refuses CAMBIOCLAVE with
     * ExcepcionClaveExpirada, the user must then go through cambioClave, whose check ignores
     * estado and which sets ALTA.
     */
    protected void reinicioClave(final Connection conn, final String usuario)
	    throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente, GeneralSecurityException,
	    NamingException {
	String nuevaClave = "";
	SecUsuario usr = this.obtenerUsuario(conn, usuario);
	SecUsuarioEmpresa usrEmp = new UsuarioEmpresaDAO()
		.obtenerUsuarioEmpresaMaestra(conn, usr.getSecusuarioid());
	SecConfiguracion config = new ConfiguracionDAO().obtenerConfiguracion(
		conn, usrEmp.getSecempresaid());

	// LDAP accounts are refused first, before any key is generated, because autenticaUsuario sends
	// them to AutenticacionLDAP instead of the stored password.
	if (usr.getUsuarioLdap().equals(new BigDecimal(1))) {
	    throw new ExcepcionSeguridad(new StringBuilder(
		    "No se ha relalizado el reinicio de clave para el usuario ")
		    .append(usr.getUsuario()).append(
			    ". Este usuario esta configurado para ingresar por LDAP.")
		    .toString());
	}

	// The new password comes from the random bytes of a fresh 128-bit AES key, encoded as hex; the
	// key is not used as a cipher key.
	KeyGenerator keygen = KeyGenerator.getInstance("AES");
	keygen.init(128);
	SecretKey ky = keygen.generateKey();

	nuevaClave = Cifrado.byteArrayToHexString(ky.getEncoded());

	// Only the first 12 characters of the hex text are kept; a shorter text is used as it is.
	if (nuevaClave.length() > 12) {
	    nuevaClave = nuevaClave.substring(0, 12);
	}

	// A BAJA account is refused after the key is generated but before any write, so the row is
	// left unchanged.
	if (usr.getEstado().equals("BAJA")) {
	    throw new ExcepcionSeguridad(
		    "El usuario esta de baja, para reiniciar la clave debe de estar de alta en el sistema.");
	} else {
	    ConfigXMLDB conf = new ConfigXMLDB();
	    String actualizar_clave_sql = new StringBuilder(" update  ")
		    .append(conf.obtenerNTabla("sec_usuario")).append(" set")
		    .append(" ").append(
			    conf.obtenerCTabla("sec_usuario", "clave")).append(" = ? , ")
		    .append(" ").append(
			    conf.obtenerCTabla("sec_usuario", "intentosFallidos"))
		    .append(" = ?, ").append(" ").append(
			    conf.obtenerCTabla("sec_usuario", "estado"))
		    .append(" = ?, ").append(" ").append(
			    conf.obtenerCTabla("sec_usuario",
				    "fechaCambioClave")).append(
			    " = ? ").append(" where  ").append(
			    conf.obtenerCTabla("sec_usuario", "usuario"))
		    .append(" = ?").toString();

	    QueryRunner qry = new QueryRunner();

	    // Failed attempts go to 0 and fechaCambioClave to now; bloqueado is not part of this
	    // update, so a blocked user stays blocked.
	    Object[] param = { Cifrado.encrypt(nuevaClave, usuario),
		    new BigDecimal("0"), "CAMBIOCLAVE",
		    new Timestamp(new Date().getTime()), usuario, };
	    qry.update(conn, actualizar_clave_sql, param);

	    // The in-memory row gets the new encrypted value so that actualizaHistoricoClave records
	    // it rather than the old password from the read.
	    usr.setClave(Cifrado.encrypt(nuevaClave, usuario));
	    actualizaHistoricoClave(conn, usr.getSecusuarioid(), usr.getClave(),
		    config.getMaxHistoricoClave());
	    // the new password reaches the user only by this mail: if it is not sent, the reset fails
	    try {
		new NotificacionCorreo().notificaCorreo(conn, usr, config, NotificacionCorreo.NOTIFICA_CLAVE_OLVIDADA);
	    } catch (MessagingException | EmailException e) {
		throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
			.append(": No se pudo enviar la clave nueva por correo").toString(), e);
	    }
	}
    }

    /**
     * Changes a local user's password after autenticaUsuarioCambioClave checks the current one;
     * that check ignores estado and expiry, so an account in CAMBIOCLAVE or with an aged password
     * can renew here. On success the row gets estado ALTA, fechaCambioClave now and zero failed
     * attempts.
     */
    protected void cambioClave(final Connection conn, final String usuario,
	    final String claveActual, String claveNueva)
	    throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML,
	    GeneralSecurityException, ExcepcionUsuarioNoExistente,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveRepetida,
	    NamingException, ExcepcionSeguridadLdap {
	// The three refusals of the check are rewrapped as ExcepcionSeguridad with the cause; a wrong
	// current password has already been counted as a failed attempt inside the check.
	try {
	    autenticaUsuarioCambioClave(conn, usuario, claveActual);
	} catch (ExcepcionUsuarioNoExistente e) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": Cambio de clave fallo, Usuario no existe.")
		    .toString(), e);
	} catch (ExcepcionUsuarioBloqueado e) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": Cambio de clave fallo, usuario bloqueado.")
		    .toString(), e);
	} catch (ExcepcionClaveNoValidaModsec e) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": Cambio de clave fallo, clave actual no valida.")
		    .toString(), e);
	}

	ConfigXMLDB conf = new ConfigXMLDB();
	String actualizar_clave_sql = new StringBuilder(" update  ").append(
		conf.obtenerNTabla("sec_usuario")).append(" set").append(" ")
		.append(conf.obtenerCTabla("sec_usuario", "clave")).append(
			" = ? , ").append(" ").append(
			conf.obtenerCTabla("sec_usuario", "estado")).append(
			" = ? , ").append(" ").append(
			conf.obtenerCTabla("sec_usuario", "fechaCambioClave"))
		.append(" = ? , ").append(" ").append(
			conf.obtenerCTabla("sec_usuario", "intentosFallidos"))
		.append(" = ? ").append(" where  ").append(
			conf.obtenerCTabla("sec_usuario", "usuario")).append(
			" = ?").toString();

	SecUsuario usr = obtenerUsuario(conn, usuario);

	// LDAP accounts get ExcepcionSeguridadLdap, a type distinct from the other refusals, so
	// callers can tell this case apart.
	if (usr.getUsuarioLdap().equals(new BigDecimal(1))) {
	    throw new ExcepcionSeguridadLdap(new StringBuilder(
		    "No se ha relalizado el cambio de clave para el usuario ")
		    .append(usr.getUsuario()).append(
			    ". Este usuario esta configurado para ingresar por LDAP.")
		    .toString());
	}

	ConfiguracionDAO confEmp = new ConfiguracionDAO();
	UsuarioEmpresaDAO usrEmpDao = new UsuarioEmpresaDAO();
	// The policy comes from the user's master company, found through UsuarioEmpresaDAO by
	// secusuarioid.
	SecUsuarioEmpresa usrEmp = usrEmpDao
		.obtenerUsuarioEmpresaMaestra(conn, usr.getSecusuarioid());

	SecConfiguracion config = null;
	config = confEmp.obtenerConfiguracion(conn, usrEmp.getSecempresaid());

	// Both checks receive the plain new password and run before encryption, so a rejected password
	// leaves the row unchanged.
	ValidaClave.esClaveValida(claveNueva, config);
	ValidaClave.esClaveRepetida(conn, usr.getSecusuarioid(), claveNueva,
		config);

	// From here on claveNueva holds the encrypted form, which is what gets written and recorded in
	// the history.
	claveNueva = Cifrado.encrypt(claveNueva, usuario);
	usr.setClave(claveNueva);

	QueryRunner qry = new QueryRunner();

	final Object[] param = { claveNueva, "ALTA",
		new Timestamp(new Date().getTime()), BigDecimal.ZERO, usuario };

	qry.update(conn, actualizar_clave_sql, param);
	actualizaHistoricoClave(conn, usr.getSecusuarioid(), usr.getClave(),
		config.getMaxHistoricoClave());
	// Unlike reinicioClave, a mail failure here is only printed, so the change stands without
	// notification.
	try {
	    new NotificacionCorreo().notificaCorreo(conn, usr, config, NotificacionCorreo.NOTIFICA_CLAVE_MODIFICADA);
	} catch (MessagingException e) {
	    e.printStackTrace();
	} catch (EmailException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Rewrites every editable column of the user named by usr.getUsuario() with the caller's
     * values, after authorizing autUsuario for "Actualizar Usuario". If the password field equals
     * the stored value, it is kept as already encrypted. If it differs, it is treated as a new
     * plain password, validated and encrypted, and flag records this so that history and mail
     * follow.
     */
    private void actualiza(final Connection conn, SecUsuario usr,
	    String autUsuario, String autClave) throws SQLException,
	    ExcepcionSeguridad, ExcepcionConfiguracionXML,
	    GeneralSecurityException, ExcepcionUsuarioNoExistente,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveRepetida,
	    ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada,
	    ExcepcionNoTienePermiso, NamingException,
	    ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP {
	boolean flag = false;

	SecUsuario usrModifica = null;

	boolean tp = false;
	autenticaAutorizador(conn, autUsuario, autClave);
	tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario,
		"Actualizar Usuario", "CORE SEGURIDAD", "H");

	if (!tp) {
	    throw new ExcepcionNoTienePermiso(
		    "El usuario no tiene permiso para ejecutar esta accion");
	}

	String nombreTabla = "sec_usuario";
	final ConfigXMLDB conf = new ConfigXMLDB();

	// Fifteen SET placeholders plus the WHERE username make 16, matching param below in order.
	final String actualizar_usuario_sql = new StringBuilder(
		" update  ").append(conf.obtenerNTabla(nombreTabla)).append(" set ").append(
		conf.obtenerCTabla(nombreTabla, "nombre")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "apellido")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "clave")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "email")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "imagen")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "expira")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "fechaExpira")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "bloqueado")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "intentosFallidos")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "fechaCambioClave")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "cicloCambioClave")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "modificadoEl")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "modificadoPor")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "estado")).append(
		" = ?, ").append(
		conf.obtenerCTabla(nombreTabla, "usuarioLdap"))
		.append(" = ? ").append(" where  ").append(
			conf.obtenerCTabla(nombreTabla, "usuario")).append(
			" = ?").toString();

	// usuarioMod is the stored row before the change; it gives the audit's before-image and the
	// stored encrypted password for the comparison.
	usrModifica = obtenerUsuario(conn, autUsuario);

	SecUsuario usuarioMod = obtenerUsuario(conn, usr.getUsuario());

	String clave = "";

	// Example: stored "A1B2" and incoming "A1B2" keep the row's password; incoming "secreto9"
	// differs, so it is encrypted with the username and must pass the policy and history checks.
	if (usuarioMod.getClave().equals(usr.getClave())) {
	    clave = usr.getClave();
	    flag = false;
	} else {
	    flag = true;
	    clave = Cifrado.encrypt(usr.getClave(), usr.getUsuario());

	    ConfiguracionDAO confEmp = new ConfiguracionDAO();
	    UsuarioEmpresaDAO usrEmpDao = new UsuarioEmpresaDAO();
	    // The company is found from usr.getSecusuarioid() as supplied by the caller, not from the
	    // stored row.
	    SecUsuarioEmpresa usrEmp = usrEmpDao.obtenerUsuarioEmpresaMaestra(
		    conn, usr.getSecusuarioid());
	    SecConfiguracion config = null;
	    config = confEmp.obtenerConfiguracion(conn, usrEmp.getSecempresaid());

	    // Validation runs on the plain text after the encrypted copy is computed but before any
	    // write, so a rejected password leaves the row unchanged.
	    ValidaClave.esClaveValida(usr.getClave(), config);
	    ValidaClave.esClaveRepetida(conn, usr.getSecusuarioid(), usr.getClave(),
		    config);
	}

	byte[] imagen = null;
	if (usr.getImagen() != null) {
	    imagen =
		    usr.getImagen().getBytes(1, (int) usr.getImagen().length());
	}

	QueryRunner qry = new QueryRunner();

	// modificadoEl and modificadoPor come from the caller's object; this method does not fill them
	// in.
	Object[] param = { usr.getNombre(), usr.getApellido(), clave,
		usr.getEmail(), imagen, usr.getExpira(), usr.getFechaExpira(),
		usr.getBloqueado(), usr.getIntentosFallidos(),
		usr.getFechaCambioClave(), usr.getCicloCambioClave(),
		usr.getModificadoEl(), usr.getModificadoPor(),
		usr.getEstado(), usr.getUsuarioLdap(), usr.getUsuario() };

	qry.update(conn, actualizar_usuario_sql, param);

	// Re-reading gives the after-image for the audit and the stored values used for the history
	// below.
	usr = obtenerUsuario(conn, usr.getUsuario());

	BitacoraDAO bitacora = new BitacoraDAO();
	bitacora.generaBitacora(conn, usuarioMod, usr, usrModifica,
		"sec_usuario", "MODIFICAR");

	// The company configuration is read again because the earlier lookup exists only in the
	// changed-password branch, while the history step needs the maximum.
	UsuarioEmpresaDAO usrEmpDao = new UsuarioEmpresaDAO();
	SecUsuarioEmpresa usrEmp = usrEmpDao.obtenerUsuarioEmpresaMaestra(
		conn, usr.getSecusuarioid());

	ConfiguracionDAO confEmp = new ConfiguracionDAO();
	SecConfiguracion config = confEmp
		.obtenerConfiguracion(conn, usrEmp.getSecempresaid());

	// Only a changed password adds a history entry and sends NOTIFICA_CLAVE_MODIFICADA; mail
	// failures are printed only.
	if (flag) {
	    actualizaHistoricoClave(conn, usr.getSecusuarioid(),
		    usr.getClave(), config.getMaxHistoricoClave());
	    try {
		new NotificacionCorreo().notificaCorreo(conn, usr, config, NotificacionCorreo.NOTIFICA_CLAVE_MODIFICADA);
	    } catch (MessagingException e) {
		e.printStackTrace();
	    } catch (EmailException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Appends the given encrypted password with the current time, then lists the user's history
     * and, if it is longer than maxHistoricoClave, deletes the single entry with the smallest
     * sechistoricoclaveid.
     */
    protected void actualizaHistoricoClave(final Connection conn,
	    final BigDecimal secusuarioid, final String clave,
	    final BigDecimal maxHistoricoClave)
	    throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad {
	SecHistoricoClave hist = new SecHistoricoClave();
	hist.setSecusuarioid(secusuarioid);
	hist.setClave(clave);
	hist.setFechaIngreso(new Timestamp(new Date().getTime()));

	HistoricoClaveDAO histDao = new HistoricoClaveDAO();
	histDao.insertar(conn, hist);

	List<SecHistoricoClave> historico = null;
	historico = histDao.obtenerHistoricoClaveXUsuario(conn, secusuarioid);

	// Si se supera el maximo de historico se elimina la entrada de menor id
	int menor = 0;
	SecHistoricoClave borrarHistAux = null;
	SecHistoricoClave borrarHist = null;
	// Example: maximum 3 and entries with ids 5, 7 and 9 plus the new 12 give size 4 > 3, so id 5
	// is deleted. At most one entry is removed per call.
	if (historico != null
		&& historico.size() > maxHistoricoClave.intValue()) {
	    Iterator<SecHistoricoClave> i = historico.iterator();
	    while (i.hasNext()) {
		borrarHistAux = i.next();
		// menor == 0 marks that no entry has been seen yet, so the first entry always becomes the
		// candidate; after that, only a smaller id replaces it.
		if (menor == 0 || menor > borrarHistAux.getSechistoricoclaveid().intValue()) {
		    menor = borrarHistAux.getSechistoricoclaveid().intValue();
		    borrarHist = borrarHistAux;
		}
	    }
	    if (borrarHist != null) {
		histDao.elimina(conn, borrarHist);
	    }
	}
    }

    /**
     * Deletes a user by username after authorizing autUsuario for "Eliminar Usuario". Both records
     * are read before the delete, so the audit gets the deleted row as before-image and null as
     * after-image; apart from the audit, no other table is written here.
     */
    private void elimina(final Connection conn, final String usuario,
	    String autUsuario, String autClave) throws ExcepcionConfiguracionXML,
	    ExcepcionSeguridad, SQLException, ExcepcionUsuarioNoExistente,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
	    ExcepcionClaveExpirada, ExcepcionNoTienePermiso,
	    ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP {
	SecUsuario usrElimina = null;

	boolean tp = false;
	autenticaAutorizador(conn, autUsuario, autClave);
	tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario,
		"Eliminar Usuario", "CORE SEGURIDAD", "H");

	if (!tp) {
	    throw new ExcepcionNoTienePermiso(
		    "El usuario no tiene permiso para ejecutar esta accion");
	}


	ConfigXMLDB conf = new ConfigXMLDB();
	String elimina_usuario_sql = new StringBuilder("delete from ").append(
		conf.obtenerNTabla("sec_usuario")).append(" where ").append(
		conf.obtenerCTabla("sec_usuario", "usuario")).append(
		" =  ?").toString();

	// This check gives a delete-specific ExcepcionUsuarioNoExistente message before obtenerUsuario
	// could throw its own.
	if (!usuarioExiste(conn, usuario)) {
	    throw new ExcepcionUsuarioNoExistente(
		    new StringBuilder(getClass().getName()).append(
			    ": El usuario que desea eliminar no existe.")
			    .toString());
	}

	usrElimina = obtenerUsuario(conn, autUsuario);

	SecUsuario usrAEliminar = obtenerUsuario(conn, usuario);

	QueryRunner qry = new QueryRunner();
	qry.update(conn, elimina_usuario_sql, new Object[] { usuario });

	BitacoraDAO bitacora = new BitacoraDAO();
	bitacora.generaBitacora(conn, usrAEliminar, null, usrElimina,
		"sec_usuario", "ELIMINAR");
    }

    /**
     * Selects the username column for a matching username; any returned row means the user exists,
     * and ArrayListHandler gives an empty list when nothing matches.
     */
    private boolean usuarioExiste(final Connection conn, final String usuario)
	    throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException {
	boolean ret = false;

	ConfigXMLDB conf = new ConfigXMLDB();
	String busca_usuario = new StringBuilder("select ").append(
		conf.obtenerCTabla("sec_usuario", "usuario")).append(
		" from ").append(conf.obtenerNTabla("sec_usuario")).append(
		" where ").append(
		conf.obtenerCTabla("sec_usuario", "usuario")).append(
		" = ? ").toString();

	QueryRunner qry = new QueryRunner();
	ArrayListHandler alst = new ArrayListHandler();

	List lst = (List) qry.query(conn, busca_usuario, alst,
		new Object[] { usuario });

	ret = lst.size() > 0;
	return ret;
    }

    /**
     * Same existence test keyed by secusuarioid, backing the id-based obtenerUsuario.
     */
    private boolean usuarioExiste(final Connection conn,
	    final BigDecimal secusuarioid) throws ExcepcionConfiguracionXML,
	    ExcepcionSeguridad, SQLException {
	boolean ret = false;

	ConfigXMLDB conf = new ConfigXMLDB();
	String busca_usuario = new StringBuilder("select ").append(
		conf.obtenerCTabla("sec_usuario", "usuario")).append(
		" from ").append(conf.obtenerNTabla("sec_usuario")).append(
		" where ").append(
		conf.obtenerCTabla("sec_usuario", "secusuarioid")).append(
		" = ? ").toString();

	QueryRunner qry = new QueryRunner();
	ArrayListHandler alst = new ArrayListHandler();

	List lst = (List) qry.query(conn, busca_usuario, alst,
		new Object[] { secusuarioid });

	ret = lst.size() > 0;
	return ret;
    }

    /**
     * Returns the row for the username, mapped to SecUsuario by BeanListHandler through the column
     * aliases from obtenerColsAsTabla. The existence query runs first, so get(0) finds a row and a
     * missing user throws ExcepcionUsuarioNoExistente; each call runs two queries.
     */
    protected SecUsuario obtenerUsuario(final Connection conn,
	    final String usuario) throws ExcepcionConfiguracionXML,
	    ExcepcionSeguridad, SQLException, ExcepcionUsuarioNoExistente {

	ConfigXMLDB conf = new ConfigXMLDB();
	String busca_usuario = new StringBuilder("select ").append(
		conf.obtenerColsAsTabla("sec_usuario")).append(" from ")
		.append(conf.obtenerNTabla("sec_usuario")).append(" where ")
		.append(conf.obtenerCTabla("sec_usuario", "usuario")).append(
			" = ?").toString();

	if (!usuarioExiste(conn, usuario)) {
	    throw new ExcepcionUsuarioNoExistente(
		    new StringBuilder(getClass().getName()).append(
			    ": El usuario que busca no existe.").toString());
	}

	QueryRunner qry = new QueryRunner();
	final BeanListHandler<SecUsuario> blh =
		new BeanListHandler<SecUsuario>(SecUsuario.class);
	List<SecUsuario> lst = (List) qry.query(conn, busca_usuario, blh,
		new Object[] { usuario });

	return lst.get(0);
    }

    /**
     * Same two-query lookup keyed by secusuarioid, with its own not-found message.
     */
    protected SecUsuario obtenerUsuario(final Connection conn,
	    final BigDecimal secusuarioid) throws ExcepcionConfiguracionXML,
	    ExcepcionSeguridad, SQLException, ExcepcionUsuarioNoExistente {

	ConfigXMLDB conf = new ConfigXMLDB();
	String busca_usuario = new StringBuilder("select ").append(
		conf.obtenerColsAsTabla("sec_usuario")).append(" from ")
		.append(conf.obtenerNTabla("sec_usuario")).append(" where ")
		.append(conf.obtenerCTabla("sec_usuario", "secusuarioid")).append(
			" = ?").toString();

	if (!usuarioExiste(conn, secusuarioid)) {
	    throw new ExcepcionUsuarioNoExistente(
		    new StringBuilder(getClass().getName()).append(
			    ": El usuario no existe.").toString());
	}

	QueryRunner qry = new QueryRunner();
	final BeanListHandler<SecUsuario> blh =
		new BeanListHandler<SecUsuario>(SecUsuario.class);
	List<SecUsuario> lst = (List) qry.query(conn, busca_usuario, blh,
		new Object[] { secusuarioid });

	return lst.get(0);
    }

    /**
     * Opens a connection, inserts the user, links it to company secempresaid and commits once
     * after both writes. Declared refusals pass through unchanged, while SQL, XML configuration,
     * cipher and JNDI failures become ExcepcionSeguridad with the cause. The connection is closed
     * in finally, where close can itself throw SQLException.
     */
    protected void crearUsuario(final DataSource dts, final SecUsuario usr,
	    final BigDecimal secempresaid, final String autUsuario,
	    final String autClave) throws ExcepcionSeguridad, SQLException,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
	    ExcepcionClaveExpirada, ExcepcionNoTienePermiso,
	    ExcepcionUsuarioNoExistente {
	Connection conn = null;
	try {
	    conn = Conexion.obtenerConexion(dts);
	    insertar(conn, usr, secempresaid, autUsuario, autClave);
	    UsuarioEmpresaDAO usrempdao = new UsuarioEmpresaDAO();
	    // The link is made by username, so it must follow insertar, which created the row.
	    usrempdao.crearUsuarioEmpresa(conn, usr.getUsuario(), secempresaid);
	    conn.commit();
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la configuracion de tablas de base de datos")
			    .toString(), e);
	} catch (GeneralSecurityException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Error al encriptar la clave").toString(), e);
	} catch (ExcepcionSeguridad e) {
	    throw e;
	} catch (ExcepcionClaveNoCumplePoliticas e) {
	    throw e;
	} catch (ExcepcionClaveNoValidaModsec e) {
	    throw e;
	} catch (ExcepcionClaveExpirada e) {
	    throw e;
	} catch (ExcepcionUsuarioNoExistente e) {
	    throw e;
	} catch (ExcepcionNoTienePermiso e) {
	    throw e;
	} catch (NamingException e) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": Ocurrio un error al buscar el recurso JNDI").toString(), e);
	} finally {
	    if (conn != null) {
		conn.close();
	    }
	    conn = null;
	}
    }

    /**
     * Opens a connection, runs actualiza and closes the connection in finally; SQL, XML
     * configuration, cipher and JNDI failures become ExcepcionSeguridad, and the declared refusals
     * pass through.
     */
    protected void actualizaUsuario(final DataSource dts,
	    final SecUsuario usr, String autUsuario, String autClave)
	    throws ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas,
	    ExcepcionClaveRepetida, ExcepcionClaveNoValidaModsec,
	    ExcepcionClaveExpirada, ExcepcionNoTienePermiso,
	    ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP {
	Connection conn = null;
	try {
	    conn = Conexion.obtenerConexion(dts);
	    actualiza(conn, usr, autUsuario, autClave);
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la configuracion de tablas de base de datos")
			    .toString(), e);
	} catch (GeneralSecurityException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Error al encriptar la clave").toString(), e);
	} catch (NamingException e) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": Ocurrio un error al buscar el recurso JNDI").toString(), e);
	} finally {
	    if (conn != null) {
		conn.close();
	    }
	    conn = null;
	}
    }

    /**
     * Opens a connection, runs elimina and closes the connection in finally; SQL and XML
     * configuration failures become ExcepcionSeguridad.
     */
    protected void eliminaUsuario(final DataSource dts, final String usuario,
	    String autUsuario, String autClave) throws ExcepcionSeguridad,
	    SQLException, ExcepcionUsuarioNoExistente,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
	    ExcepcionClaveExpirada, ExcepcionNoTienePermiso,
	    ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP {

	Connection conn = null;
	try {
	    conn = Conexion.obtenerConexion(dts);
	    elimina(conn, usuario, autUsuario, autClave);
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la configuracion de tablas de base de datos")
			    .toString(), e);
	} finally {
	    if (conn != null) {
		conn.close();
	    }
	    conn = null;
	}
    }

    /**
     * Uses its own connection for a single lookup; a missing user passes through as
     * ExcepcionUsuarioNoExistente.
     */
    protected SecUsuario obtenerUsuario(final DataSource dts,
	    final String usuario) throws ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente {
	Connection conn = null;
	SecUsuario ret = null;
	try {
	    conn = Conexion.obtenerConexion(dts);
	    ret = obtenerUsuario(conn, usuario);
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la configuracion de tablas de base de datos")
			    .toString(), e);
	} finally {
	    if (conn != null) {
		conn.close();
	    }
	    conn = null;
	}
	return ret;
    }

    /**
     * Sets the failed-attempt count to 0 on reset, or to the stored count plus 1, blocks the
     * account once the count reaches the company limit, and stores both fields through
     * actualizaIntentoUsuario.
     */
    protected void actualizarIntentosFallidos(final Connection conn,
	    final SecUsuario usuario, final boolean reset)
	    throws ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente, ExcepcionConfiguracionXML,
	    GeneralSecurityException {
	BigDecimal intentosFallidos = new BigDecimal("0");
	if (!reset) {
	    intentosFallidos = usuario.getIntentosFallidos();
	    intentosFallidos = intentosFallidos.add(new BigDecimal("1"));
	}
	usuario.setIntentosFallidos(intentosFallidos);
	SecUsuarioEmpresa usuarioEmpresa = new UsuarioEmpresaDAO()
		.obtenerUsuarioEmpresaMaestra(conn, usuario.getSecusuarioid());
	SecConfiguracion config = new ConfiguracionDAO().obtenerConfiguracion(
		conn, usuarioEmpresa.getSecempresaid());
	// Example: limit 3 and a stored count of 2 give 3, and 3 >= 3 sets bloqueado to 1. A reset
	// never clears bloqueado, and with a limit of 0 even a reset blocks, since 0 >= 0.
	if (usuario.getIntentosFallidos().compareTo(config.getIntentosFallidos()) >= 0) {
	    usuario.setBloqueado(new BigDecimal("1"));
	}
	actualizaIntentoUsuario(conn, usuario);
    }

    /**
     * Lists the users linked to company secempresaid by joining the user table with the
     * user-company table on secusuarioid, ordered by username ascending. The connection stays open
     * for the caller.
     */
    protected List<SecUsuario> obtenerUsuariosXEmpresa(final Connection conn,
	    final BigDecimal secempresaid) throws ExcepcionSeguridad,
	    SQLException, ExcepcionUsuarioNoExistente {
	List<SecUsuario> ret = null;

	try {
	    ConfigXMLDB conf = new ConfigXMLDB();
	    String busca_usuario = new StringBuilder("select ").append(
		    conf.obtenerNColsAsTabla("sec_usuario")).append(" from ")
		    .append(conf.obtenerNTabla("sec_usuario")).append(", ")
		    .append(conf.obtenerNTabla("sec_usuario_empresa")).append(
			    " where ").append(
			    conf.obtenerNTabla("sec_usuario")).append(".").append(
			    conf.obtenerCTabla("sec_usuario", "secusuarioid"))
		    .append(" = ").append(
			    conf.obtenerNTabla("sec_usuario_empresa")).append(
			    ".").append(
			    conf.obtenerCTabla("sec_usuario_empresa",
				    "secusuarioid")).append(" and ").append(
			    conf.obtenerCTabla("sec_usuario_empresa",
				    "secempresaid")).append(" = ? ").append(
			    " order by ").append(
			    conf.obtenerCTabla("sec_usuario", "usuario"))
		    .append(" asc").toString();

	    QueryRunner qry = new QueryRunner();
	    final BeanListHandler<SecUsuario> blh =
		    new BeanListHandler<SecUsuario>(SecUsuario.class);

	    ret = (List) qry.query(conn, busca_usuario, blh,
		    new Object[] { secempresaid });
	    return ret;
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Error en la configuracion de Modulo de Seguridad en XML")
			    .toString(), e);
	}
    }

    /**
     * Passes filtering and ordering to FiltroPersonalizado on the caller's connection; this method
     * only rewraps errors.
     */
    protected List<SecUsuario> obtenerUsuarios(final Connection conn,
	    final List<Filtro> filtros, final List<Orden> orden)
	    throws ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente {
	List<SecUsuario> ret = null;

	try {
	    ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn,
		    SecUsuario.class, "sec_usuario", filtros, orden);
	    return ret;
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Error en la configuracion de Modulo de Seguridad en XML")
			    .toString(), e);
	}
    }

    /**
     * Same filtered listing on its own connection, which is closed in finally.
     */
    protected List<SecUsuario> obtenerUsuarios(final DataSource dts,
	    final List<Filtro> filtros, final List<Orden> orden)
	    throws ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente {
	Connection conn = null;
	List<SecUsuario> ret = null;
	try {
	    conn = Conexion.obtenerConexion(dts);

	    ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn,
		    SecUsuario.class, "sec_usuario", filtros, orden);

	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la conexion hacia la base de datos").toString(),
		    e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(
		    new StringBuilder(getClass().getName()).append(
			    ": Ocurrio un error al obtener la configuracion de tablas de base de datos")
			    .toString(), e);
	} finally {
	    if (conn != null) {
		conn.close();
	    }
	    conn = null;
	}
	return ret;
    }

    /**
     * Checks a login in this order: non-empty username and password, user exists, not expired, not
     * blocked, LDAP allowed, then the password through AutenticacionLDAP or autenticaModSec. It
     * returns the row read at the start. A null or empty username or password throws
     * ExcepcionSeguridad before any query.
     */
    protected SecUsuario autenticaUsuario(final Connection conn,
	    String usuario, String clave)
	    throws ExcepcionConfiguracionXML, ExcepcionSeguridad,
	    ExcepcionUsuarioNoExistente, ExcepcionUsuarioBloqueado,
	    ExcepcionClaveNoValidaModsec,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveExpirada,
	    ExcepcionConfiguracionLdap, ExcepcionClaveNoValidaLDAP,
	    LDAPException, ExcepcionUsuarioDeBaja {

	SecUsuario usr = null;
	ConfiguracionModSec modsec = null;
	ConfigXMLModSec config = new ConfigXMLModSec();

	modsec = config.obtenerConfiguracion();
	// The reads go through a second UsuariosDAO, which behaves the same as this one because the
	// class has no fields.
	UsuariosDAO usrDao = new UsuariosDAO();

	if (usuario != null && !usuario.equals("")) {
	    if (clave != null && !clave.equals("")) {
		try {
		    usr = usrDao.obtenerUsuario(conn, usuario);

		    // An account that is already blocked and past its fechaExpira, with expira = 1, is
		    // refused as expired without a write.
		    if (usr.getBloqueado() != null && usr.getBloqueado().equals(new BigDecimal("1")) && usr.getExpira() != null && usr.getExpira().equals(new BigDecimal("1")) && usr.getFechaExpira() != null && usr.getFechaExpira().before(new Date()) ) {
		    	throw new ExcepcionUsuarioBloqueado(getClass().getName() + ": El usuario ha expirado");
		    }

		    // An unblocked account found past its fechaExpira is blocked and stored before the
		    // refusal, so later calls take the branch above.
		    if (usr.getBloqueado() != null && usr.getBloqueado().equals(new BigDecimal("0")) && usr.getExpira() != null && usr.getExpira().equals(new BigDecimal("1")) && usr.getFechaExpira() != null && usr.getFechaExpira().before(new Date()) ) {
		    	usr.setBloqueado(new BigDecimal("1"));
		    	usrDao.actualizaIntentoUsuario(conn, usr);
		    	throw new ExcepcionUsuarioBloqueado(getClass().getName() + ": El usuario ha expirado");
		    }

		    // Any other blocked account is refused before its password is checked, so a blocked
		    // user's attempts are not counted.
		    if (usr.getBloqueado() != null && usr.getBloqueado().equals(new BigDecimal("1"))) {
			throw new ExcepcionUsuarioBloqueado(getClass().getName()
				+ ": El usuario se encuentra bloqueado");
		    }

		    // When the XML configuration sets autenticaLDAP to "NO", LDAP accounts cannot log in
		    // at all; local accounts continue to autenticaModSec.
		    if (modsec.getAutenticaLDAP().equals("NO") && usr.getUsuarioLdap().equals(new BigDecimal(1))) {
			throw new ExcepcionConfiguracionLdap(
				"Su usuario esta configurado para acceder con su cuenta de red, pero el acceso desde el Portal de Aplicaciones esta desactivado. ");
		    }else if (usr.getUsuarioLdap().equals(new BigDecimal(1))) {
			AutenticacionLDAP.autenticar(conn, usr, usuario,
				clave, modsec);
		    }else{

		    autenticaModSec(conn, usuario, clave, usr);
		    }

		    return usr;
		} catch (SQLException e) {
		    throw new ExcepcionSeguridad(
			    new StringBuilder(getClass().getName()).append(
				    ": Ocurrio un error al tratar de verificar en la base de datos. ")
				    .toString(), e);
		} catch (GeneralSecurityException e) {
		    throw new ExcepcionSeguridad(
			    new StringBuilder(getClass().getName()).append(
				    ": Ocurrio un error en cifrado. ")
				    .toString(), e);
		}
		catch (LDAPException e) {
		    // LDAP errors pass up unchanged; only SQL and cipher failures are rewrapped as
		    // ExcepcionSeguridad.
		    throw e;
		} catch (ExcepcionClaveNoValidaLDAP e) {
		    e.printStackTrace();
		    throw e;
		}
	    } else {
		throw new ExcepcionSeguridad(getClass().getName()
			+ ": Debe de ingresar clave.");
	    }
	} else {
	    throw new ExcepcionSeguridad(getClass().getName()
		    + ": Debe de ingresar usuario.");
	}
    }

    /**
     * Authenticates the user that authorizes a write, as Autenticar does: a wrong password counts
     * as a failed attempt and throws ExcepcionClaveNoValidaModsec. Refusals that the write methods
     * do not declare, such as a blocked user, are rethrown as ExcepcionSeguridad.
     */
    protected void autenticaAutorizador(final Connection conn,
	    final String autUsuario, final String autClave)
	    throws ExcepcionConfiguracionXML, ExcepcionSeguridad,
	    ExcepcionUsuarioNoExistente, ExcepcionClaveNoValidaModsec,
	    ExcepcionClaveNoCumplePoliticas, ExcepcionClaveExpirada {
	try {
	    autenticaUsuario(conn, autUsuario, autClave);
	} catch (ExcepcionUsuarioBloqueado | ExcepcionUsuarioDeBaja
		| ExcepcionConfiguracionLdap | ExcepcionClaveNoValidaLDAP
		| LDAPException e) {
	    throw new ExcepcionSeguridad(new StringBuilder(getClass().getName())
		    .append(": ").append(e.getMessage()).toString(), e);
	}
    }

    /**
     * Checks a local password by encrypting the typed value with the username and comparing it
     * with the stored one. A mismatch adds a failed attempt and throws. The state, policy and age
     * checks come only after a match, and the counter is reset only when all of them pass.
     */
    private void autenticaModSec(final Connection conn,
	    final String usuarioAut, final String claveAut, SecUsuario usr)
	    throws GeneralSecurityException, ExcepcionSeguridad, SQLException,
	    ExcepcionUsuarioNoExistente, ExcepcionConfiguracionXML,
	    ExcepcionClaveNoValidaModsec, ExcepcionClaveNoCumplePoliticas,
	    ExcepcionClaveExpirada, ExcepcionUsuarioDeBaja {
	String pwd = null;
	pwd = Cifrado.encrypt(claveAut, usuarioAut);

	if (!usr.getClave().equals(pwd)) {
	    actualizarIntentosFallidos(conn, usr, false);
	    throw new ExcepcionClaveNoValidaModsec(getClass().getName()
		    + ": Clave Incorrecta.");
	}

	// BAJA and CAMBIOCLAVE are tested after the password match, so these refusals tell the caller
	// that the password was right; neither one changes the counter.
	if (usr.getEstado().equals("BAJA")) {
	    throw new ExcepcionUsuarioDeBaja(
		    "El usuario se encuentra de baja, no se puede realizar autenticacion.");
	}

	if (usr.getEstado().equals("CAMBIOCLAVE")) {
	    throw new ExcepcionClaveExpirada("La clave ha expirado, debe de cambiarla");
	}

	SecConfiguracion configEmp = null;
	SecUsuarioEmpresa usrEmpresa = new UsuarioEmpresaDAO()
		.obtenerUsuarioEmpresaMaestra(conn, usr.getSecusuarioid());
	configEmp = new ConfiguracionDAO().obtenerConfiguracion(conn,
		usrEmpresa.getSecempresaid());

	// compareTo != -1 means secusuarioid >= 0; a negative id skips the policy check, the age check
	// and the counter reset.
	if (usr.getSecusuarioid().compareTo(new BigDecimal(0)) != -1) {
	    try {
		// The typed password is checked against the current policy at every login, so a policy
		// tightened since the last change forces a renewal through
		// ExcepcionClaveNoCumplePoliticas.
		ValidaClave.esClaveValida(claveAut, configEmp);
	    } catch (ExcepcionClaveNoCumplePoliticas e) {
		throw new ExcepcionClaveNoCumplePoliticas(
			new StringBuilder(getClass().getName()).append(
				": La clave ingresada ya no cumple con las politicas de empresa. Ingrese una nueva")
				.toString(), e);
	    }
	}

	// The age is computed for every user, but only a result above 0 for a non-negative id refuses
	// the login.
	int dias = ValidaClave.tiempoExpiraClave(conn, usr);

	if (usr.getSecusuarioid().compareTo(new BigDecimal(0)) != -1) {
	    if (dias > 0) {
		throw new ExcepcionClaveExpirada(
			new StringBuilder(getClass().getName()).append(
				": La clave ha expirado, debe renovar su clave")
				.toString());
	    }

	    // Reaching this point means every check passed, so the failed-attempt count returns to 0.
	    actualizarIntentosFallidos(conn, usr, true);
	}

    }

    /**
     * Lighter check used by cambioClave: non-empty inputs, user exists, not blocked, password
     * matches, with a failed attempt counted on a mismatch. It does not look at estado, expiry
     * dates or policy, so accounts set to CAMBIOCLAVE by reinicioClave pass.
     */
    protected SecUsuario autenticaUsuarioCambioClave(final Connection conn,
	    final String usuario, final String clave) throws ExcepcionSeguridad,
	    ExcepcionConfiguracionXML, ExcepcionUsuarioNoExistente,
	    ExcepcionUsuarioBloqueado, ExcepcionClaveNoValidaModsec {
	SecUsuario usr = null;
	String pwd = null;
	UsuariosDAO usrDao = new UsuariosDAO();
	if (usuario != null && !usuario.equals("")) {
	    if (clave != null && !clave.equals("")) {
		try {
		    usr = usrDao.obtenerUsuario(conn, usuario);
		    // The blocked test comes before the comparison, so a blocked user's wrong passwords
		    // are not counted.
		    if (usr.getBloqueado() != null && usr.getBloqueado().equals(new BigDecimal("1"))) {
			throw new ExcepcionUsuarioBloqueado(getClass().getName()
				+ ": El usuario se encuentra bloqueado");
		    }
		    pwd = Cifrado.encrypt(clave, usuario);
		    if (!usr.getClave().equals(pwd)) {
			actualizarIntentosFallidos(conn, usr, false);
			throw new ExcepcionClaveNoValidaModsec(getClass().getName()
				+ ": Clave actual incorrecta.");
		    }
		    return usr;
		} catch (SQLException e) {
		    throw new ExcepcionSeguridad(
			    new StringBuilder(getClass().getName()).append(
				    ": Ocurrio un error al tratar de verificar en la base de datos. ")
				    .toString(), e);
		} catch (GeneralSecurityException e) {
		    throw new ExcepcionSeguridad(
			    new StringBuilder(getClass().getName()).append(
				    ": Ocurrio un error en cifrado. ")
				    .toString(), e);
		}
	    } else {
		throw new ExcepcionSeguridad(getClass().getName()
			+ ": Debe de ingresar clave actual.");
	    }
	} else {
	    throw new ExcepcionSeguridad(getClass().getName()
		    + ": Debe de ingresar usuario.");
	}
    }
}
