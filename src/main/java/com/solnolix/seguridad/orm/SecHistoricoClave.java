/*
 * Holds one stored password entry for a user: an id, the password string, the user id and the time
 * it was entered. Unlike the other entities, it extends no base class, and getFechaIngreso is its
 * only accessor that does more than return a field.
 */
package com.solnolix.seguridad.orm;

import java.sql.Timestamp;
import java.util.Date;

public class SecHistoricoClave  {

	// Propiedades
	private java.math.BigDecimal sechistoricoclaveid;
	private String clave;
	private Timestamp fechaIngreso;	
	private java.math.BigDecimal secusuarioid;	
	
	public java.math.BigDecimal getSechistoricoclaveid() {
		return sechistoricoclaveid;
	}

	public void setSechistoricoclaveid(java.math.BigDecimal sechistoricoclaveid) {
		this.sechistoricoclaveid = sechistoricoclaveid;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	/**
	 * The first read of a null date stamps the current time and keeps it. The recorded time is
	 * therefore when the value was first read, not when the object was built, and later reads
	 * return that same instant.
	 */
	public Timestamp getFechaIngreso() {
		if (fechaIngreso == null ) this.fechaIngreso = new Timestamp(new Date().getTime());
		return fechaIngreso;
	}

	public void setFechaIngreso(Timestamp fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}

	public java.math.BigDecimal getSecusuarioid() {
		return secusuarioid;
	}

	public void setSecusuarioid(java.math.BigDecimal secusuarioid) {
		this.secusuarioid = secusuarioid;
	}

	// Tabla
	public static final String NOMBRE_TABLA = "sec_historico_clave";

	// Campos
	public static final String CAMPO_SECHISTORICOCLAVEID = "sechistoricoclaveid";
	public static final String CAMPO_CLAVE = "clave";
	public static final String CAMPO_FECHA_INGRESO = "fechaIngreso";
	public static final String CAMPO_SECUSUARIOID = "secusuarioid";

}
