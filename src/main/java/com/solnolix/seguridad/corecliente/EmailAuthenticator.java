package com.solnolix.seguridad.corecliente;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Entrega a javax.mail el usuario y la clave del servidor SMTP configurado.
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
		return new PasswordAuthentication(user, pwd);
	}
}
