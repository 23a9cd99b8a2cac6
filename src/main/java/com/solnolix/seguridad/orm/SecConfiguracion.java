/*
 * Holds one row of security settings as a mutable bean: password-policy numbers, audit fields,
 * SMTP connection data, and the subjects and bodies of notification messages. Every property is a
 * private field with a plain getter and setter. The one exception is getNotificaCorreo, which
 * fills in 1 when its field is null. The static strings give the table name and one column name
 * per property, each spelled exactly like the Java field. Two BigDecimal constants supply the flag
 * values 1 and 0.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class SecConfiguracion extends OrmBaseCreadoEl {

	

	// Propiedades
	private java.math.BigDecimal secempresaid;
	/**
	 * Password-policy values are all BigDecimal, so an unset value is null rather than zero. The
	 * setters take any value, so a claveLongitudMin larger than claveLongitudMax is stored exactly
	 * as given.
	 */
	private java.math.BigDecimal cicloCambioClave;
	private java.math.BigDecimal claveLongitudMax;
	private java.math.BigDecimal claveLongitudMin;
	/**
	 * The claveRequiere* fields are numeric flags, and the class offers ES_REQUERIDO (1) and
	 * NO_ES_REQUERIDO (0) as their two values.
	 */
	private java.math.BigDecimal claveRequiereEspecial;
	private java.math.BigDecimal claveRequiereLetra;
	private java.math.BigDecimal claveRequiereMayuscula;
	private java.math.BigDecimal claveRequiereMinuscula;
	private java.math.BigDecimal claveRequiereNumero;
	private java.math.BigDecimal intentosFallidos;
	private java.math.BigDecimal maxHistoricoClave;
	private java.math.BigDecimal tiempoReciclajeClave;
	private java.math.BigDecimal tiempoSesion;
	// Auditoria	
	private String creadoPor;
	/**
	 * getModificadoEl hands back this same Timestamp object, and Timestamp is mutable, so a caller
	 * that calls setTime on it also changes this entity.
	 */
	private Timestamp modificadoEl;
	private String modificadoPor;
	
	/**
	 * A null here does not survive a read, because getNotificaCorreo replaces it with 1.
	 */
	private java.math.BigDecimal notificaCorreo;
	/**
	 * Outgoing-mail connection settings. The port is a BigDecimal like the numeric policy fields,
	 * so a caller that needs an int must convert it; intValue() turns 25 into 25 but drops any
	 * fraction without warning.
	 */
	private String servidorSmtp;
	private java.math.BigDecimal puertoSmtp;
	private String usuarioSmtp;
	private String claveSmtp;
	private String emailRemitente;
	private String nombreRemitente;
	/**
	 * Message bodies come in pairs, one HTML and one plain-text variant, for four cases: user
	 * created, password created, password modified and password forgotten. The four asunto fields
	 * below follow the same cases in the same order.
	 */
	private String usuarioCreadoHtml;
	private String usuarioCreadoTxt;
	private String claveCreadaHtml;
	private String claveCreadaTxt;
	private String claveModificadaHtml;
	private String claveModificadaTxt;
	private String claveOlvidadaHtml;
	private String claveOlvidadaTxt;
	/**
	 * Subjects hold one string per case, with no HTML and text split.
	 */
	private String asuntoNuevoUsuario;
	private String asuntoClaveNueva;
	private String asuntoClaveModif;
	private String asuntoClaveOlvid;
	
	
	/**
	 * Each getter below returns its field as stored, null included, and each setter stores its
	 * argument without checks; getNotificaCorreo is the only exception.
	 */
	public java.math.BigDecimal getSecempresaid() {
		return secempresaid;
	}
	public void setSecempresaid(java.math.BigDecimal secempresaid) {
		this.secempresaid = secempresaid;
	}
	public java.math.BigDecimal getCicloCambioClave() {
		return cicloCambioClave;
	}
	public void setCicloCambioClave(java.math.BigDecimal cicloCambioClave) {
		this.cicloCambioClave = cicloCambioClave;
	}
	public java.math.BigDecimal getClaveLongitudMax() {
		return claveLongitudMax;
	}
	public void setClaveLongitudMax(java.math.BigDecimal claveLongitudMax) {
		this.claveLongitudMax = claveLongitudMax;
	}
	public java.math.BigDecimal getClaveLongitudMin() {
		return claveLongitudMin;
	}
	public void setClaveLongitudMin(java.math.BigDecimal claveLongitudMin) {
		this.claveLongitudMin = claveLongitudMin;
	}
	public java.math.BigDecimal getClaveRequiereEspecial() {
		return claveRequiereEspecial;
	}
	public void setClaveRequiereEspecial(java.math.BigDecimal claveRequiereEspecial) {
		this.claveRequiereEspecial = claveRequiereEspecial;
	}
	public java.math.BigDecimal getClaveRequiereMayuscula() {
		return claveRequiereMayuscula;
	}
	public void setClaveRequiereMayuscula(java.math.BigDecimal claveRequiereMayuscula) {
		this.claveRequiereMayuscula = claveRequiereMayuscula;
	}
	public java.math.BigDecimal getClaveRequiereMinuscula() {
		return claveRequiereMinuscula;
	}
	public void setClaveRequiereMinuscula(java.math.BigDecimal claveRequiereMinuscula) {
		this.claveRequiereMinuscula = claveRequiereMinuscula;
	}
	public java.math.BigDecimal getClaveRequiereNumero() {
		return claveRequiereNumero;
	}
	public void setClaveRequiereNumero(java.math.BigDecimal claveRequiereNumero) {
		this.claveRequiereNumero = claveRequiereNumero;
	}
	public java.math.BigDecimal getClaveRequiereLetra() {
		return claveRequiereLetra;
	}
	public void setClaveRequiereLetra(java.math.BigDecimal claveRequiereLetra) {
		this.claveRequiereLetra = claveRequiereLetra;
	}
	public java.math.BigDecimal getIntentosFallidos() {
		return intentosFallidos;
	}
	public void setIntentosFallidos(java.math.BigDecimal intentosFallidos) {
		this.intentosFallidos = intentosFallidos;
	}
	public java.math.BigDecimal getMaxHistoricoClave() {
		return maxHistoricoClave;
	}
	public void setMaxHistoricoClave(java.math.BigDecimal maxHistoricoClave) {
		this.maxHistoricoClave = maxHistoricoClave;
	}
	public java.math.BigDecimal getTiempoReciclajeClave() {
		return tiempoReciclajeClave;
	}
	public void setTiempoReciclajeClave(java.math.BigDecimal tiempoReciclajeClave) {
		this.tiempoReciclajeClave = tiempoReciclajeClave;
	}
	public java.math.BigDecimal getTiempoSesion() {
		return tiempoSesion;
	}
	public void setTiempoSesion(java.math.BigDecimal tiempoSesion) {
		this.tiempoSesion = tiempoSesion;
	}
	public String getCreadoPor() {
		return creadoPor;
	}
	public void setCreadoPor(String creadoPor) {
		this.creadoPor = creadoPor;
	}
	public Timestamp getModificadoEl() {
		return modificadoEl;
	}
	public void setModificadoEl(Timestamp modificadoEl) {
		this.modificadoEl = modificadoEl;
	}
	public String getModificadoPor() {
		return modificadoPor;
	}
	public void setModificadoPor(String modificadoPor) {
		this.modificadoPor = modificadoPor;
	}
	
	
	/**
	 * A null field is replaced by 1 and stored, so the first read changes the object. For example,
	 * after setNotificaCorreo(null), getNotificaCorreo() returns 1, and the field stays 1 for
	 * later reads. new BigDecimal(1) has scale 0, so the result equals ES_REQUERIDO.
	 */
	public java.math.BigDecimal getNotificaCorreo() {
		if (notificaCorreo == null) this.notificaCorreo = new BigDecimal(1);
		return notificaCorreo;
	}
	public void setNotificaCorreo(java.math.BigDecimal notificaCorreo) {
		this.notificaCorreo = notificaCorreo;
	}
	public String getServidorSmtp() {
		return servidorSmtp;
	}
	public void setServidorSmtp(String servidorSmtp) {
		this.servidorSmtp = servidorSmtp;
	}
	public java.math.BigDecimal getPuertoSmtp() {
		return puertoSmtp;
	}
	public void setPuertoSmtp(java.math.BigDecimal puertoSmtp) {
		this.puertoSmtp = puertoSmtp;
	}
	public String getUsuarioSmtp() {
		return usuarioSmtp;
	}
	public void setUsuarioSmtp(String usuarioSmtp) {
		this.usuarioSmtp = usuarioSmtp;
	}
	public String getClaveSmtp() {
		return claveSmtp;
	}
	public void setClaveSmtp(String claveSmtp) {
		this.claveSmtp = claveSmtp;
	}
	public String getEmailRemitente() {
		return emailRemitente;
	}
	public void setEmailRemitente(String emailRemitente) {
		this.emailRemitente = emailRemitente;
	}
	public String getNombreRemitente() {
		return nombreRemitente;
	}
	public void setNombreRemitente(String nombreRemitente) {
		this.nombreRemitente = nombreRemitente;
	}
	public String getUsuarioCreadoHtml() {
		return usuarioCreadoHtml;
	}
	public void setUsuarioCreadoHtml(String usuarioCreadoHtml) {
		this.usuarioCreadoHtml = usuarioCreadoHtml;
	}
	public String getUsuarioCreadoTxt() {
		return usuarioCreadoTxt;
	}
	public void setUsuarioCreadoTxt(String usuarioCreadoTxt) {
		this.usuarioCreadoTxt = usuarioCreadoTxt;
	}
	public String getClaveCreadaHtml() {
		return claveCreadaHtml;
	}
	public void setClaveCreadaHtml(String claveCreadaHtml) {
		this.claveCreadaHtml = claveCreadaHtml;
	}
	public String getClaveCreadaTxt() {
		return claveCreadaTxt;
	}
	public void setClaveCreadaTxt(String claveCreadaTxt) {
		this.claveCreadaTxt = claveCreadaTxt;
	}
	public String getClaveModificadaHtml() {
		return claveModificadaHtml;
	}
	public void setClaveModificadaHtml(String claveModificadaHtml) {
		this.claveModificadaHtml = claveModificadaHtml;
	}
	public String getClaveModificadaTxt() {
		return claveModificadaTxt;
	}
	public void setClaveModificadaTxt(String claveModificadaTxt) {
		this.claveModificadaTxt = claveModificadaTxt;
	}
	public String getClaveOlvidadaHtml() {
		return claveOlvidadaHtml;
	}
	public void setClaveOlvidadaHtml(String claveOlvidadaHtml) {
		this.claveOlvidadaHtml = claveOlvidadaHtml;
	}
	public String getClaveOlvidadaTxt() {
		return claveOlvidadaTxt;
	}
	public void setClaveOlvidadaTxt(String claveOlvidadaTxt) {
		this.claveOlvidadaTxt = claveOlvidadaTxt;
	}
	public String getAsuntoNuevoUsuario() {
		return asuntoNuevoUsuario;
	}
	public void setAsuntoNuevoUsuario(String asuntoNuevoUsuario) {
		this.asuntoNuevoUsuario = asuntoNuevoUsuario;
	}
	public String getAsuntoClaveNueva() {
		return asuntoClaveNueva;
	}
	public void setAsuntoClaveNueva(String asuntoClaveNueva) {
		this.asuntoClaveNueva = asuntoClaveNueva;
	}
	public String getAsuntoClaveModif() {
		return asuntoClaveModif;
	}
	public void setAsuntoClaveModif(String asuntoClaveModif) {
		this.asuntoClaveModif = asuntoClaveModif;
	}
	public String getAsuntoClaveOlvid() {
		return asuntoClaveOlvid;
	}
	public void setAsuntoClaveOlvid(String asuntoClaveOlvid) {
		this.asuntoClaveOlvid = asuntoClaveOlvid;
	}
	// Tabla
	public static final String NOMBRE_TABLA = "sec_configuracion";

	// Campos

	public static final String CAMPO_SECEMPRESAID = "secempresaid";
	/**
	 * Each column constant is the same text as the Java field it names; for example,
	 * CAMPO_CICLO_CAMBIO_CLAVE is "cicloCambioClave", while the table name is in snake case.
	 * Renaming a field without its constant leaves the two out of step.
	 */
	public static final String CAMPO_CICLO_CAMBIO_CLAVE = "cicloCambioClave";
	public static final String CAMPO_CLAVE_LONGITUD_MAX = "claveLongitudMax";
	public static final String CAMPO_CLAVE_LONGITUD_MIN = "claveLongitudMin";
	public static final String CAMPO_CLAVE_REQUIERE_ESPECIAL = "claveRequiereEspecial";
	public static final String CAMPO_CLAVE_REQUIERE_MAYUSCULA = "claveRequiereMayuscula";
	public static final String CAMPO_CLAVE_REQUIERE_MINUSCULA = "claveRequiereMinuscula";
	public static final String CAMPO_CLAVE_REQUIERE_NUMERO = "claveRequiereNumero";
	public static final String CAMPO_CLAVE_REQUIERE_LETRA = "claveRequiereLetra";
	public static final String CAMPO_INTENTOS_FALLIDOS = "intentosFallidos";
	public static final String CAMPO_MAX_HISTORICO_CLAVE = "maxHistoricoClave";
	public static final String CAMPO_TIEMPO_RECICLAJE_CLAVE = "tiempoReciclajeClave";
	public static final String CAMPO_TIEMPO_SESION = "tiempoSesion";
	/**
	 * CAMPO_CREADOEL names creadoEl, which has no field or accessor in this class.
	 */
	public static final String CAMPO_CREADOEL = "creadoEl";
	public static final String CAMPO_CREADOPOR = "creadoPor";
	public static final String CAMPO_MODIFICADOEL = "modificadoEl";
	public static final String CAMPO_MODIFICADOPOR = "modificadoPor";
	public static final String CAMPO_NOTIFICA_CORREO = "notificaCorreo";
	public static final String CAMPO_SERVIDOR_SMTP = "servidorSmtp";
	public static final String CAMPO_PUERTO_SMTP = "puertoSmtp";
	public static final String CAMPO_USUARIO_SMTP = "usuarioSmtp";
	public static final String CAMPO_CLAVE_SMTP = "claveSmtp";
	public static final String CAMPO_EMAIL_REMITENTE = "emailRemitente";
	public static final String CAMPO_NOMBRE_REMITENTE = "nombreRemitente";
	public static final String CAMPO_USUARIO_CREADO_HTML = "usuarioCreadoHtml";
	public static final String CAMPO_USUARIO_CREADO_TXT = "usuarioCreadoTxt";
	public static final String CAMPO_CLAVE_CREADA_HTML = "claveCreadaHtml";
	public static final String CAMPO_CLAVE_CREADA_TXT = "claveCreadaTxt";
	public static final String CAMPO_CLAVE_MODIFICADA_HTML = "claveModificadaHtml";
	public static final String CAMPO_CLAVE_MODIFICADA_TXT = "claveModificadaTxt";
	public static final String CAMPO_CLAVE_OLVIDADA_HTML = "claveOlvidadaHtml";
	public static final String CAMPO_CLAVE_OLVIDADA_TXT = "claveOlvidadaTxt";
	public static final String CAMPO_ASUNTO_NUEVO_USUARIO = "asuntoNuevoUsuario";
	public static final String CAMPO_ASUNTO_CLAVE_NUEVA = "asuntoClaveNueva";
	public static final String CAMPO_ASUNTO_CLAVE_MODIF = "asuntoClaveModif";
	public static final String CAMPO_ASUNTO_CLAVE_OLVID = "asuntoClaveOlvid";
	
	/**
	 * BigDecimal.equals also compares scale, so new BigDecimal("1.0") is not equal to
	 * ES_REQUERIDO, while compareTo against it returns 0.
	 */
	public static final BigDecimal ES_REQUERIDO = new BigDecimal("1");
	public static final BigDecimal NO_ES_REQUERIDO = new BigDecimal("0");
}
