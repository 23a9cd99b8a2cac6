/*
 * Checks ValidaClave.esClaveValida against SecConfiguracion password policies. Each case starts
 * from a new, empty config and turns on only the rules it exercises. The acepta and rechaza
 * helpers then assert whether the call throws ExcepcionClaveNoCumplePoliticas.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.orm.SecConfiguracion;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ValidaClaveTest {

	/**
	 * The setters take BigDecimal flags, and ONE marks a rule as required.
	 */
	private static final BigDecimal SI = BigDecimal.ONE;

	private static void rechaza(String clave, SecConfiguracion config) {
		// Passes only if this exact exception type (or a subclass) is thrown.
		assertThrows(ExcepcionClaveNoCumplePoliticas.class, () -> ValidaClave.esClaveValida(clave, config));
	}

	private static void acepta(String clave, SecConfiguracion config) {
		// Fails on any exception, not just the policy one.
		assertDoesNotThrow(() -> ValidaClave.esClaveValida(clave, config));
	}

	@Test
	void sinReglasSoloRechazaLaClaveVacia() {
		SecConfiguracion config = new SecConfiguracion();
		acepta("a", config);
		rechaza("", config);
		rechaza(null, config);
	}

	@Test
	void longitudMinimaYMaxima() {
		SecConfiguracion config = new SecConfiguracion();
		config.setClaveLongitudMin(new BigDecimal(4));
		config.setClaveLongitudMax(new BigDecimal(6));
		// Both bounds are inclusive: 4 and 6 characters pass, while 3 and 7 fail.
		rechaza("abc", config);
		acepta("abcd", config);
		acepta("abcdef", config);
		rechaza("abcdefg", config);
	}

	@Test
	void cadaReglaDeContenidoSoloCuandoSeRequiere() {
		SecConfiguracion config = new SecConfiguracion();
		config.setClaveRequiereNumero(SI);
		rechaza("abcd", config);
		acepta("abc1", config);

		// A fresh config keeps the number rule from leaking in, so "abc1" fails only for lacking a
		// special character.
		config = new SecConfiguracion();
		config.setClaveRequiereEspecial(SI);
		rechaza("abc1", config);
		acepta("abc!", config);

		config = new SecConfiguracion();
		config.setClaveRequiereLetra(SI);
		rechaza("1234", config);
		acepta("1a34", config);
	}

	@Test
	void mayusculaYMinusculaSoloSeRevisanJuntoConLetra() {
		SecConfiguracion config = new SecConfiguracion();
		config.setClaveRequiereMayuscula(SI);
		config.setClaveRequiereMinuscula(SI);
		// With the letter rule off, the case rules are not enforced.
		acepta("abcd", config);

		config.setClaveRequiereLetra(SI);
		// Once letters are required, both cases must appear, so only "abCD" passes.
		rechaza("abcd", config);
		rechaza("ABCD", config);
		acepta("abCD", config);
	}
}
