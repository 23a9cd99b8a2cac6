/*
 * Holds an SQL text and an object array in one mutable object; nothing is checked, and both fields
 * start as null.
 */
package com.solnolix.seguridad.corecliente;

public class FiltroSQL 
{
	private String sentenciaSQL;
	private Object[] objetoSentencia;
	
	public String getSentenciaSQL() {
		return sentenciaSQL;
	}

	public void setSentenciaSQL(String sentenciaSQL) {
		this.sentenciaSQL = sentenciaSQL;
	}

	public Object[] getObjetoSentencia() {
		return objetoSentencia;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through the getter.
	 */
	public void setObjetoSentencia(Object[] objetoSentencia) {
		this.objetoSentencia = objetoSentencia;
	}
}
