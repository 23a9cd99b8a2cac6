package com.solnolix.seguridad.corecliente;

/**
 * Ordenamiento de una consulta por un campo (alias de ConfDB.xml).
 */
public class Orden {

	private String campo;
	private String orden;

	/**
	 * @param campo - Alias del campo por el cual ordenar
	 * @param orden - "asc" o "desc"
	 */
	public Orden(String campo, String orden) {
		this.campo = campo;
		this.orden = orden;
	}

	public String getCampo() {
		return campo;
	}

	public String getOrden() {
		return orden;
	}
}
