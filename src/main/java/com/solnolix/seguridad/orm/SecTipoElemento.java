/*
 * Carries one element-type row: identifier, name, image and who last changed it and when, each
 * read and set with no checks or defaults. Static constants give the table and column names, so
 * callers can name columns without repeating string literals.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Timestamp;

public class SecTipoElemento extends OrmBase{
	
	private BigDecimal sectipoelementoid; 
	private String creadoPor; 
	/**
	 * Kept as a JDBC Blob, so the image bytes are read through the Blob interface.
	 */
	private Blob imagen;
	private Timestamp modificadoEl;
	private String modificadoPor; 
	private String nombre; 
		
	public BigDecimal getSectipoelementoid() {
		return sectipoelementoid;
	}

	public void setSectipoelementoid(BigDecimal sectipoelementoid) {
		this.sectipoelementoid = sectipoelementoid;
	}

	public String getCreadoPor() {
		return creadoPor;
	}

	public void setCreadoPor(String creadoPor) {
		this.creadoPor = creadoPor;
	}

	public Blob getImagen() {
		return imagen;
	}

	public void setImagen(Blob imagen) {
		this.imagen = imagen;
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
	
	/**
	 * Column names are spelled exactly like the Java fields, camel case included. CAMPO_ESTADO and
	 * CAMPO_CREADOEL name columns that have no field declared in this class.
	 */
	public final static String NOMBRE_TABLA = "sec_tipo_elemento";
	public final static String CAMPO_SECTIPOELEMENTOID = "sectipoelementoid";
	public final static String CAMPO_NOMBRE = "nombre";
	public final static String CAMPO_IMAGEN = "imagen";
	public final static String CAMPO_ESTADO = "estado";
	public final static String CAMPO_CREADOEL = "creadoEl";
	public final static String CAMPO_CREADOPOR = "creadoPor";
	public final static String CAMPO_MODIFICADOEL = "modificadoEl";
	public final static String CAMPO_MODIFICADOPOR = "modificadoPor";	
}
