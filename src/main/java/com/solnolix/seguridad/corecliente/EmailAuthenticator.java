package com.solnolix.seguridad.corecliente;

import java.security.GeneralSecurityException;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Entrega a javax.mail el usuario y la clave del servidor SMTP configurado. La clave llega como
 * la guarda ConfiguracionDAO (Cifrado.encrypt(clave, usuario)) y se entrega descifrada; si no se
 * puede descifrar se responde null (sin clave), y el envio falla como cualquier acceso rechazado.
 */
public class EmailAuthenticator extends Authenticator {

	private String user;
	private String pwd;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		try {
			return new PasswordAuthentication(user, Cifrado.decrypt(pwd, user));
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
