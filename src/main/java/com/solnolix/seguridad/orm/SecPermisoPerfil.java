/*
 * Holds one row of sec_permiso_perfil: a permission string tying a profile id to an element id,
 * plus a second profile id, secperfilidPermiso, and audit fields. All accessors store and return
 * values unchanged. The static strings give the table and column names and offer four one-letter
 * codes for the permiso field.
 */
package com.solnolix.seguridad.orm;

import java.sql.Timestamp;

public class SecPermisoPerfil extends OrmBaseCreadoEl {

	

	// Propiedades
	private java.math.BigDecimal secpermisoperfilid;

	private java.math.BigDecimal secperfilid;
	private java.math.BigDecimal secperfilidPermiso;
	private java.math.BigDecimal secelementoid;
	
	/**
	 * Meant to hold one of the PERMISO_* codes, but setPermiso stores any string, null included.
	 */
	private String permiso;
	// Auditoria	
	private String creadoPor;
	/**
	 * getModificadoEl returns this mutable Timestamp object itself, so a caller that changes it
	 * also changes this entity.
	 */
	private Timestamp modificadoEl;
	private String modificadoPor;

	public java.math.BigDecimal getSecpermisoperfilid() {
		return secpermisoperfilid;
	}

	public void setSecpermisoperfilid(java.math.BigDecimal secpermisoperfilid) {
		this.secpermisoperfilid = secpermisoperfilid;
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

	public java.math.BigDecimal getSecperfilid() {
		return secperfilid;
	}

	public void setSecperfilid(java.math.BigDecimal secperfilid) {
		this.secperfilid = secperfilid;
	}
	
	public java.math.BigDecimal getSecperfilidPermiso() {
		return secperfilidPermiso;
	}

	public void setSecperfilidPermiso(java.math.BigDecimal secperfilidPermiso) {
		this.secperfilidPermiso = secperfilidPermiso;
	}
	// Tabla
	public static final String NOMBRE_TABLA = "sec_permiso_perfil";

	// Campos
	public static final String CAMPO_SECPERMISOPERFILID = "secpermisoperfilid";
	public static final String CAMPO_PERMISO = "permiso";
	public static final String CAMPO_SECELEMENTOID = "secelementoid";
	public static final String CAMPO_SECPERFILID = "secperfilid";
	public static final String CAMPO_SECPERFILID_PERMISO = "secperfilidPermiso";
	public static final String CAMPO_CREADOEL = "creadoEl";
	public static final String CAMPO_CREADOPOR = "creadoPor";
	public static final String CAMPO_MODIFICADOEL = "modificadoEl";
	public static final String CAMPO_MODIFICADOPOR = "modificadoPor";
	
	/**
	 * The same four letters are declared in SecPermisoUsuario, so a change here should be matched
	 * there.
	 */
	public static final String PERMISO_HABILITADO = "H";
	public static final String PERMISO_DESHABILITADO = "D";
	public static final String PERMISO_NOVISIBLE = "N";
	public static final String PERMISO_TODOS = "T";
}
