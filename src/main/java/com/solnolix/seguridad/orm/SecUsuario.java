/*
 * Holds one user account: identity, password, e-mail, image, lock and expiry settings,
 * failed-attempt count, state and audit values. Several getters replace a null field with a
 * default and store it, so reading the field also changes the object; the plain setters never
 * apply these defaults. Static constants give the table name, the column names and the three state
 * strings.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Timestamp;
import java.util.Date;

public class SecUsuario{
	private BigDecimal secusuarioid;
	private String apellido;
	private BigDecimal bloqueado;
	private BigDecimal cicloCambioClave;
	private String clave;
	private String creadoPor;
	private String email;
	private BigDecimal expira;
	private Timestamp fechaCambioClave;
	private Timestamp fechaExpira;
	private Blob imagen;
	private BigDecimal intentosFallidos;
	private Timestamp modificadoEl;
	private String modificadoPor;
	private String nombre;
	private String usuario;
	private Timestamp creadoEl;
	private String estado;
	private BigDecimal usuarioLdap;
		
	public BigDecimal getSecusuarioid() {
		return secusuarioid;
	}

	public void setSecusuarioid(BigDecimal secusuarioid) {
		this.secusuarioid = secusuarioid;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public BigDecimal getBloqueado() {
		// A null lock flag becomes 0 and is kept, so setBloqueado(null) followed by getBloqueado()
		// yields 0, not null.
		if (bloqueado == null) bloqueado = new BigDecimal(0);
		return bloqueado;
	}

	public void setBloqueado(BigDecimal bloqueado) {
		this.bloqueado = bloqueado;
	}

	public BigDecimal getCicloCambioClave() {
		return cicloCambioClave;
	}

	public void setCicloCambioClave(BigDecimal cicloCambioClave) {
		this.cicloCambioClave = cicloCambioClave;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}
	
	public String getCreadoPor() {
		return creadoPor;
	}

	public void setCreadoPor(String creadoPor) {
		this.creadoPor = creadoPor;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public BigDecimal getExpira() {
		// Same pattern as the lock flag: a missing expiry flag reads as 0 and that 0 stays in the
		// field.
		if(expira == null) expira = new BigDecimal(0);
		return expira;
	}

	public void setExpira(BigDecimal expira) {
		this.expira = expira;
	}

	public Timestamp getFechaCambioClave() {
		return fechaCambioClave;
	}

	public void setFechaCambioClave(Timestamp fechaCambioClave) {
		this.fechaCambioClave = fechaCambioClave;
	}

	public Timestamp getFechaExpira() {
		return fechaExpira;
	}

	public void setFechaExpira(Timestamp fechaExpira) {
		this.fechaExpira = fechaExpira;
	}

	public Blob getImagen() {
		return imagen;
	}

	public void setImagen(Blob imagen) {
		this.imagen = imagen;
	}

	public BigDecimal getIntentosFallidos() {
		// Null counts as zero failed attempts and is stored, so arithmetic on the result needs no
		// null check; because BigDecimal is immutable, a new count must be passed back through
		// setIntentosFallidos.
		if(intentosFallidos == null) intentosFallidos = new BigDecimal(0);
		return intentosFallidos;
	}

	public void setIntentosFallidos(BigDecimal intentosFallidos) {
		this.intentosFallidos = intentosFallidos;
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

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	/**
	 * @return the creadoEl
	 */
	public Timestamp getCreadoEl() {
		// The timestamp is fixed on the first read, not when the object is built: an object made
		// earlier and read later gets the time of that read, and every later read returns that
		// same value.
		if (creadoEl == null){
			creadoEl = new Timestamp(new Date().getTime());
		}
		return creadoEl;
	}

	/**
	 * @param creadoEl the creadoEl to set
	 */
	public void setCreadoEl(Timestamp creadoEl) {
		this.creadoEl = creadoEl;
	}

	/**
	 * @return the estado
	 */
	public String getEstado() {
		// Both null and "" fall back to ESTADO_CAMBIOCLAVE, which is then stored. Any other value,
		// such as "ALTA", is returned as it is and is not checked against the three ESTADO
		// constants.
		if(estado == null || estado.equals("")) { 
			estado = ESTADO_CAMBIOCLAVE;
		}
		return estado;
	}

	/**
	 * @param estado the estado to set
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * @return the usuarioLdap
	 */
	public BigDecimal getUsuarioLdap() {
		// Unlike the other numeric flags, a missing value here defaults to 1 rather than 0, and
		// that 1 is kept in the field.
		if(usuarioLdap == null) usuarioLdap = new BigDecimal(1);
		return usuarioLdap;
	}

	/**
	 * @param usuarioldap the usuarioLdap to set
	 */
	public void setUsuarioLdap(BigDecimal usuarioldap) {
		this.usuarioLdap = usuarioldap;
	}

	/**
	 * Column-name constants match the Java field names one to one, camel case included.
	 */
	public final static String NOMBRE_TABLA = "sec_usuario";
	public final static String CAMPO_SECUSUARIOID = "secusuarioid";
	public final static String CAMPO_APELLIDO = "apellido"; 
	public final static String CAMPO_BLOQUEADO = "bloqueado"; 
	public final static String CAMPO_CICLO_CAMBIO_CLAVE = "cicloCambioClave";
	public final static String CAMPO_CLAVE = "clave";
	public final static String CAMPO_EMAIL = "email";
	public final static String CAMPO_EXPIRA = "expira";
	public final static String CAMPO_FECHA_CAMBIO_CLAVE = "fechaCambioClave";
	public final static String CAMPO_FECHA_EXPIRA = "fechaExpira";
	public final static String CAMPO_IMAGEN = "imagen";
	public final static String CAMPO_INTENTOS_FALLIDOS = "intentosFallidos";
	public final static String CAMPO_NOMBRE = "nombre";
	public final static String CAMPO_USUARIO = "usuario";
	public final static String CAMPO_ESTADO = "estado";
	public final static String CAMPO_CREADOEL = "creadoEl";
	public final static String CAMPO_CREADOPOR = "creadoPor";
	public final static String CAMPO_MODIFICADOEL = "modificadoEl";
	public final static String CAMPO_MODIFICADOPOR = "modificadoPor";
	public final static String CAMPO_USUARIOLDAP = "usuarioLdap";
	/**
	 * Of the three state strings, this class uses only ESTADO_CAMBIOCLAVE, as the default in
	 * getEstado.
	 */
	public final static String ESTADO_ALTA = "ALTA";
	public final static String ESTADO_BAJA = "BAJA";
	public final static String ESTADO_CAMBIOCLAVE = "CAMBIOCLAVE"; 
}
