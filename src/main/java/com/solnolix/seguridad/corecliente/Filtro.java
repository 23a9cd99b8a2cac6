package com.solnolix.seguridad.corecliente;

/**
 * Condicion de busqueda sobre un campo (alias de ConfDB.xml) utilizada por FiltroPersonalizado.
 */
public class Filtro {

	private String campo;
	private String operador;
	private Object valor;

	/**
	 * @param campo - Alias del campo en la tabla
	 * @param operador - Operador SQL: "=", "like", "in", "is null", "is not null", ...
	 * @param valor - Valor a comparar; para "in" la lista entre parentesis como texto
	 */
	public Filtro(String campo, String operador, Object valor) {
		this.campo = campo;
		this.operador = operador;
		this.valor = valor;
	}

	public String getCampo() {
		return campo;
	}

	public String getOperador() {
		return operador;
	}

	public Object getValor() {
		return valor;
	}
}
