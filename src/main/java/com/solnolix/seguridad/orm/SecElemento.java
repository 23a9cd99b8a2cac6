/*
 * Carries one row of the sec_elemento table as a mutable bean. It holds its own id, the ids of an
 * application, a parent element and an element type, three descriptive strings, and audit fields.
 * The getters and setters store and return values with no checks or defaults, and the static
 * strings give the table name and column names.
 */
package com.solnolix.seguridad.orm;

import java.sql.Timestamp;

public class SecElemento extends OrmBase {

	// Propiedades
	private java.math.BigDecimal secelementoid;

	private java.math.BigDecimal secaplicacionid;
	/**
	 * Like the other ids, the parent id is a BigDecimal that the setter stores as given, null
	 * included.
	 */
	private java.math.BigDecimal secelementoidPadre;
	private java.math.BigDecimal sectipoelementoid;

	private String nombre;
	private String etiqueta;
	private String descripcion;

	public java.math.BigDecimal getSecelementoid() {
		return secelementoid;
	}

	public void setSecelementoid(java.math.BigDecimal secelementoid) {
		this.secelementoid = secelementoid;
	}

	/**
	 * Audit fields are declared between the accessors. getModificadoEl returns the stored mutable
	 * Timestamp itself, so changes made through it reach this object.
	 */
	private String creadoPor;
	private Timestamp modificadoEl;
	private String modificadoPor;
	
	public String getCreadoPor() {
		return creadoPor;
	}

	public void setCreadoPor(String creadoPor) {
		this.creadoPor = creadoPor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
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

	public String getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}

	public java.math.BigDecimal getSecaplicacionid() {
		return secaplicacionid;
	}

	public void setSecaplicacionid(java.math.BigDecimal secaplicacionid) {
		this.secaplicacionid = secaplicacionid;
	}

	public java.math.BigDecimal getSecelementoidPadre() {
		return secelementoidPadre;
	}

	public void setSecelementoidPadre(java.math.BigDecimal secelementoidPadre) {
		this.secelementoidPadre = secelementoidPadre;
	}

	public java.math.BigDecimal getSectipoelementoid() {
		return sectipoelementoid;
	}

	public void setSectipoelementoid(java.math.BigDecimal sectipoelementoid) {
		this.sectipoelementoid = sectipoelementoid;
	}

	// Tabla
	public static final String NOMBRE_TABLA = "sec_elemento";

	// Campos
	public static final String CAMPO_SECELEMENTOID = "secelementoid";
	/**
	 * Column names match the Java field names exactly, for example "secelementoidPadre".
	 * CAMPO_ESTADO names estado, for which this class has no field or accessor.
	 */
	public static final String CAMPO_SECAPLICACIONID = "secaplicacionid";
	public static final String CAMPO_SECELEMENTOID_PADRE = "secelementoidPadre";
	public static final String CAMPO_SECTIPOELEMENTOID = "sectipoelementoid";
	public static final String CAMPO_NOMBRE = "nombre";
	public static final String CAMPO_ETIQUETA = "etiqueta";
	public static final String CAMPO_DESCRIPCION = "descripcion";
	public static final String CAMPO_ESTADO = "estado";
	public static final String CAMPO_CREADOEL = "creadoEl";
	public static final String CAMPO_CREADOPOR = "creadoPor";
	public static final String CAMPO_MODIFICADOEL = "modificadoEl";
	public static final String CAMPO_MODIFICADOPOR = "modificadoPor";

}
