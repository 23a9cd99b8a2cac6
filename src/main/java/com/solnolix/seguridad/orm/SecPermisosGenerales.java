/*
 * Holds one permission entry as plain state: an identifier, the profile it belongs to, an optional
 * element, the permission text and an inherited flag. Whether the entry is for a whole profile or
 * for one element is worked out from the element reference alone, not stored as its own field.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

@SuppressWarnings("serial")
public class SecPermisosGenerales {
	private BigDecimal Secpermisoperfilid;
	private SecPerfil perfilPermiso;
	private SecElemento elementoPermiso;
	private String permiso;
	private boolean heredado;

	/**
	 * Returns true exactly when no element is set, so setElementoPermiso(null) turns an element
	 * permission into a profile-level one.
	 */
	public boolean esPermisoPerfil() {
		if (this.elementoPermiso == null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * @return the secpermisoperfilid
	 */
	public BigDecimal getSecpermisoperfilid() {
		return Secpermisoperfilid;
	}

	/**
	 * @param Secpermisoperfilid the Secpermisoperfilid to set
	 */
	public void setSecpermisoperfilid(BigDecimal Secpermisoperfilid) {
		this.Secpermisoperfilid = Secpermisoperfilid;
	}

	public SecPerfil getPerfilPermiso() {
		return perfilPermiso;
	}
	
	public void setPerfilPermiso(SecPerfil perfilPermiso) {
		this.perfilPermiso = perfilPermiso;
	}

	public SecElemento getElementoPermiso() {
		return elementoPermiso;
	}

	public void setElementoPermiso(SecElemento elementoPermiso) {
		this.elementoPermiso = elementoPermiso;
	}

	public String getPermiso() {
		return permiso;
	}

	public void setPermiso(String permiso) {
		this.permiso = permiso;
	}
	
	public boolean esHeredado() {
		return heredado;
	}
	
	public void setHeredado(boolean heredado) {
		this.heredado = heredado;
	}

}
