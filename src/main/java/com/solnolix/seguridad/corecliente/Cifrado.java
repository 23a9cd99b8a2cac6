package com.solnolix.seguridad.corecliente;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado simetrico y determinista (AES) de claves y parametros. La llave AES se deriva de la
 * llave de texto por SHA-256, y el texto cifrado se representa en hexadecimal.
 */
public class Cifrado {

	private static final String ALGORITMO = "AES/ECB/PKCS5Padding";

	/**
	 * Cifra un texto con la llave indicada
	 * @param texto - Texto a cifrar
	 * @param llave - Llave de cifrado
	 * @return Texto cifrado en hexadecimal
	 * @throws GeneralSecurityException - En caso ocurra un error al cifrar
	 */
	public static String encrypt(String texto, String llave) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, generaLlave(llave));
		return byteArrayToHexString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Descifra un texto cifrado con encrypt y la misma llave
	 * @param texto - Texto cifrado en hexadecimal
	 * @param llave - Llave de cifrado
	 * @return Texto original
	 * @throws GeneralSecurityException - Si el texto no es valido o la llave no corresponde
	 */
	public static String decrypt(String texto, String llave) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.DECRYPT_MODE, generaLlave(llave));
		return new String(cipher.doFinal(hexStringToByteArray(texto)), StandardCharsets.UTF_8);
	}

	/**
	 * Convierte un arreglo de bytes a texto hexadecimal en mayusculas
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hexStringToByteArray(String texto) throws GeneralSecurityException {
		if (texto == null || texto.length() % 2 != 0) {
			throw new IllegalBlockSizeException("El texto cifrado no es hexadecimal valido");
		}
		byte[] ret = new byte[texto.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			int alto = Character.digit(texto.charAt(2 * i), 16);
			int bajo = Character.digit(texto.charAt(2 * i + 1), 16);
			if (alto < 0 || bajo < 0) {
				throw new IllegalBlockSizeException("El texto cifrado no es hexadecimal valido");
			}
			ret[i] = (byte) ((alto << 4) + bajo);
		}
		return ret;
	}

	private static SecretKeySpec generaLlave(String llave) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(llave.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
