/*
 * Holds one row of sec_permiso_usuario, the per-user counterpart of SecPermisoPerfil: a permission
 * string tying a user id to an element id, plus a profile id in secperfilidPermiso and audit
 * fields. Accessors store and return values without checks or defaults. The static strings give
 * the table and column names and the four permission codes.
 */
package com.solnolix.seguridad.orm;

import java.sql.Timestamp;

public class SecPermisoUsuario extends OrmBaseCreadoEl {

	

	// Propiedades
	private java.math.BigDecimal secpermisousuarioid;

	private java.math.BigDecimal secusuarioid;
	/**
	 * The column name is the same as in SecPermisoPerfil; CAMPO_SECPERFILID_PERMISO is
	 * "secperfilidPermiso" in both classes.
	 */
	private java.math.BigDecimal secperfilidPermiso;
	private java.math.BigDecimal secelementoid;
	
	/**
	 * setPermiso accepts any string; the PERMISO_* constants at the end list the four codes this
	 * class defines.
	 */
	private String permiso;
	// Auditoria	
	private String creadoPor;
	private Timestamp modificadoEl;
	private String modificadoPor;

	
	public java.math.BigDecimal getSecpermisousuarioid() {
		return secpermisousuarioid;
	}
	public void setSecpermisousuarioid(java.math.BigDecimal secpermisousuarioid) {
		this.secpermisousuarioid = secpermisousuarioid;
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
	public String getPermiso() {
		return permiso;
	}
	public void setPermiso(String permiso) {
		this.permiso = permiso;
	}
	public java.math.BigDecimal getSecelementoid() {
		return secelementoid;
	}
	public void setSecelementoid(java.math.BigDecimal secelementoid) {
		this.secelementoid = secelementoid;
	}
	public java.math.BigDecimal getSecperfilidPermiso() {
		return secperfilidPermiso;
	}
	public void setSecperfilidPermiso(java.math.BigDecimal secperfilidPermiso) {
		this.secperfilidPermiso = secperfilidPermiso;
	}
	public java.math.BigDecimal getSecusuarioid() {
		return secusuarioid;
	}
	public void setSecusuarioid(java.math.BigDecimal secusuarioid) {
		this.secusuarioid = secusuarioid;
	}
	// Tabla
	public static final String NOMBRE_TABLA = "sec_permiso_usuario";

	// Campos
	public static final String CAMPO_SECPERMISOUSUARIOID = "secpermisousuarioid";
	public static final String CAMPO_PERMISO = "permiso";
	public static final String CAMPO_SECELEMENTOID = "secelementoid";
	public static final String CAMPO_SECUSUARIOID = "secusuarioid";
	public static final String CAMPO_SECPERFILID_PERMISO = "secperfilidPermiso";
	public static final String CAMPO_CREADOEL = "creadoEl";
	public static final String CAMPO_CREADOPOR = "creadoPor";
	public static final String CAMPO_MODIFICADOEL = "modificadoEl";
	public static final String CAMPO_MODIFICADOPOR = "modificadoPor";
	
	
	/**
	 * These letters are identical to those in SecPermisoPerfil, so a change to one set should be
	 * made to both.
	 */
	public static final String PERMISO_HABILITADO = "H";
	public static final String PERMISO_DESHABILITADO = "D";
	public static final String PERMISO_NOVISIBLE = "N";
	public static final String PERMISO_TODOS = "T";
}
