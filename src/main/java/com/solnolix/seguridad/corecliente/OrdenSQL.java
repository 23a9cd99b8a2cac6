package com.solnolix.seguridad.corecliente;

/**
 * Ordenamiento por un campo de una tabla indicada (ambos alias de ConfDB.xml), para consultas
 * que unen varias tablas.
 */
public class OrdenSQL {

	private String tabla;
	private String campo;
	private String orden;

	/**
	 * @param tabla - Alias de la tabla
	 * @param campo - Alias del campo por el cual ordenar
	 * @param orden - "asc" o "desc"
	 */
	public OrdenSQL(String tabla, String campo, String orden) {
		this.tabla = tabla;
		this.campo = campo;
		this.orden = orden;
	}

	public String getTabla() {
		return tabla;
	}

	public String getCampo() {
		return campo;
	}

	public String getOrden() {
		return orden;
	}
}
