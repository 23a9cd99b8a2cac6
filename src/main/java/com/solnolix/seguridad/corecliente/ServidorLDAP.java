/*
 * Holds four LDAP server settings as plain strings, read and written only through protected
 * accessors usable from this package or subclasses.
 */
package com.solnolix.seguridad.corecliente;

public class ServidorLDAP {
	
	private String sufijo;
	private String servidor;
	/**
	 * The port is stored as text, so nothing checks that it is numeric or in range.
	 */
	private String puerto;
	private String version;
	
	protected String getSufijo() {
		return sufijo;
	}
	protected void setSufijo(String sufijo) {
		this.sufijo = sufijo;
	}
	protected String getServidor() {
		return servidor;
	}
	protected void setServidor(String servidor) {
		this.servidor = servidor;
	}
	protected String getPuerto() {
		return puerto;
	}
	protected void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	protected String getVersion() {
		return version;
	}
	protected void setVersion(String version) {
		this.version = version;
	}
	
	
}
