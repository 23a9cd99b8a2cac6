package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecConfiguracion;
import com.solnolix.seguridad.orm.SecUsuario;
import com.solnolix.seguridad.orm.SecUsuarioEmpresa;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;

import org.apache.commons.mail.EmailException;

/**
 * Esta clase es utilizada para generar notificaciones vía e-mail, está pensada 
 * para utilizarlo para crear un nuevo usuario, recordar clave o para notificar
 * una modificación de clave.
 * 
 * Notificaciones permitidas:
 * 	- Nuevo Usuario:  public static final int NOTIFICA_USUARIO
 * 	- Clave Olvidada: public static final int NOTIFICA_CLAVE_OLVIDADA
 *  - Clave Modificada: public static final int NOTIFICA_CLAVE_MODIFICADA 
 *
 */
public class NotificacionCorreo {

	public static final int NOTIFICA_USUARIO=0;
	public static final int NOTIFICA_CLAVE_OLVIDADA=1;
	public static final int NOTIFICA_CLAVE_MODIFICADA=2;
	
	String[] mes={"enero","febrero","marzo","abril","mayo","junio","julio","agosto",
							 "septiembre","octubre","noviembre","diciembre"};
	
	/**
	 * Método que se encarga de notificar por correo electrónico al usuario
	 * @param usuario SecUsuario :Usuario al que se le está notificando
	 * @param configEmpresa SecConfiguracion :Configuración de las notificaciones; si es nula se obtiene
	 *  						la de la empresa maestra del usuario
	 * @param TipoNotificacion int: tipo de notificacion, una de las constantes públicas. El tipo 
	 *  						NOTIFICA_USUARIO es el que se usa cuando se crea una nueva cuenta.
	 *
	 * @throws ExcepcionSeguridad Excepción producida por modulo de seguridad
	 * @throws SQLException si ocurre algún error de conexión a la base de datos
	 * @throws GeneralSecurityException ocurrio un error al aplicar el cifrado
	 * @throws MessagingException ocurrio un error al enviar los correos electrónicos
	 * @throws NamingException no existe el datasource
	 * @throws ExcepcionConfiguracionXML ocurrio un error de la configuracion del xml
	 */
	protected void notificaCorreo(Connection conn, SecUsuario usuario, SecConfiguracion configEmpresa, int TipoNotificacion) 
            throws  ExcepcionSeguridad, 
                    SQLException, 
                    GeneralSecurityException, 
                    MessagingException, 
                    NamingException, 
                    ExcepcionConfiguracionXML, 
                    EmailException {
		String mensaje="";
		String mensajeTxt="";
		SecUsuarioEmpresa empMaestra = null;
		SecConfiguracion configInt = null;
		
		if (usuario == null) {
			throw new ExcepcionSeguridad(this.getClass().getName() + ": El parametro usuario se encuentra nulo, favor de ingresar parametro valido");
		}
		if (configEmpresa == null) {
			empMaestra = new UsuarioEmpresaDAO().obtenerUsuarioEmpresaMaestra(conn, usuario.getSecusuarioid());
			configInt = new ConfiguracionDAO().obtenerConfiguracion(conn, empMaestra.getSecempresaid());
		} else {
			configInt = configEmpresa;
		}
		
		if(configInt.getNotificaCorreo().equals(new BigDecimal(0))){
			return;
		}
		Properties props = new Properties();
		
		props.setProperty("mail.transport.protocol", "smtp");
		
		props.setProperty("mail.host", configInt.getServidorSmtp());
		if(configInt.getPuertoSmtp()!= null && configInt.getPuertoSmtp().compareTo(new BigDecimal(0))>0){
			props.setProperty("mail.smtp.port", configInt.getPuertoSmtp().toString());
		}
		
		Session mailSession = null;
		
		if( configInt.getUsuarioSmtp()!=null && configInt.getClaveSmtp()!=null){
			props.setProperty("mail.user", configInt.getUsuarioSmtp());
			props.setProperty("mail.password", configInt.getClaveSmtp());
			
			props.put("mail.smtp.auth", "true");
			
			EmailAuthenticator aut=new EmailAuthenticator();
			aut.setUser(configInt.getUsuarioSmtp());
			aut.setPwd(configInt.getClaveSmtp());
			mailSession = Session.getInstance(props,aut);	
		}else{
			mailSession = Session.getInstance(props,null);
		}
		
		Transport transport = mailSession.getTransport();
		
		MimeMessage message = new MimeMessage(mailSession);
		
		switch(TipoNotificacion){
		case NOTIFICA_USUARIO:
			if(configInt.getUsuarioCreadoHtml()!=null && configInt.getUsuarioCreadoTxt()!=null){
				message.setSubject(configInt.getAsuntoNuevoUsuario());
				mensaje=configInt.getUsuarioCreadoHtml();
				mensajeTxt=configInt.getUsuarioCreadoTxt();
			}else{
          throw new ExcepcionSeguridad(this.getClass().getName()+": El cuerpo del correo de notificacion de usuario se encuentra nulo.");
			}
			break;
		case NOTIFICA_CLAVE_OLVIDADA:
			if(configInt.getClaveOlvidadaHtml()!=null && configInt.getClaveOlvidadaTxt()!=null){
				message.setSubject(configInt.getAsuntoClaveOlvid());
				mensajeTxt=configInt.getClaveOlvidadaTxt();
				mensaje=configInt.getClaveOlvidadaHtml();
			}else{
				throw new ExcepcionSeguridad(this.getClass().getName()+": El cuerpo del correo de notificacion de clave olvidada " +
						"se encuentra nulo.");
			}
			break;
		case NOTIFICA_CLAVE_MODIFICADA:
			if(configInt.getClaveModificadaHtml()!=null && configInt.getClaveModificadaTxt()!=null){
				message.setSubject(configInt.getAsuntoClaveModif());
				mensaje=configInt.getClaveModificadaHtml();
				mensajeTxt=configInt.getClaveModificadaTxt();
			}else{
				throw new ExcepcionSeguridad(this.getClass().getName()+": El cuerpo del correo de notificacion de clave modificada " +
						"se encuentra nulo.");
			}
			break;
		
		}
		
		Date d1=new Date();
		//Reemplaza campos en el mail mensaje
		//fecha
		mensaje=mensaje.replace("@@fecha", d1.getDate()+" de "+mes[d1.getMonth()]+" del "+(1900+d1.getYear()));
		//usuario
		mensaje=mensaje.replace("@@usuario",usuario.getUsuario());
		//Nombre
		mensaje=mensaje.replace("@@nombre",usuario.getNombre());
		//Apellido
		mensaje=mensaje.replace("@@apellido",usuario.getApellido());
		//clave
		mensaje=mensaje.replace("@@clave",Cifrado.decrypt(usuario.getClave(), usuario.getUsuario()));
		
		//Reemplaza campos en el mail mensajeTxt:
		//fecha
		mensajeTxt=mensajeTxt.replace("@@fecha", d1.getDate()+" de "+mes[d1.getMonth()]+" del "+(1900+d1.getYear()));
		//usuario
		mensajeTxt=mensajeTxt.replace("@@usuario",usuario.getUsuario());
		//Nombre
		mensajeTxt=mensajeTxt.replace("@@nombre",usuario.getNombre());
		//Apellido
		mensajeTxt=mensajeTxt.replace("@@apellido",usuario.getApellido());
		//clave
		mensajeTxt=mensajeTxt.replace("@@clave",Cifrado.decrypt(usuario.getClave(), usuario.getUsuario()));
		
		MimeMultipart mpRoot=new MimeMultipart("mixed");
		MimeMultipart mpContent=new MimeMultipart("alternative");
		
		MimeBodyPart contentPartRoot= new MimeBodyPart();
		
		contentPartRoot.setContent(mpContent);
		mpRoot.addBodyPart(contentPartRoot);
		//build text
		MimeBodyPart mbp1=new MimeBodyPart();
		mbp1.setText(mensajeTxt);
		mpContent.addBodyPart(mbp1);
		//build html
		MimeBodyPart mbp2=new MimeBodyPart();
		mbp2.setContent(mensaje, "text/html");

		mpContent.addBodyPart(mbp2);
		
		message.setContent(mpRoot);
		
		message.setFrom(new InternetAddress(configInt.getEmailRemitente()));
		
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(usuario.getEmail()));
		
		
		message.saveChanges();
		
		
		transport.connect();
		
		try {
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
		} finally {
			transport.close();
		}
		
		// Enviar la clave solamente cuando se crea un nuevo usuario
		if( (configInt.getClaveCreadaTxt() != null && configInt.getClaveCreadaHtml() !=null) && TipoNotificacion == NOTIFICA_USUARIO) {
			notificaNuevaClave(usuario, configInt, props);
		}
	}
	
	/**
	 * El método para notificar a un usuario la clave que le fue asignada.
	 * 
	 * @param usuario, el objeto SecUsuario que se le esta enviando el mensaje
	 * @param config, el objeto SecConfiguracion que contiene los datos para enviar el mensaje
	 * @param props, las propiedades del servidor de correo.
	 * 
	 * @throws SQLException Excepción para controlar error en la conexion de BBDD
	 * @throws ExcepcionConfiguracionXML Excepción para controlar error en la configuracion del XLM
	 * @throws ExcepcionSeguridad Excepción para controlar errores generales
	 * @throws GeneralSecurityException ocurrio un error al aplicar el cifrado
	 * @throws EmailException ocurrio un error al enviar los correos electrónicos
	 * @throws MessagingException ocurrio un error al enviar los correos electrónicos
	 * @throws NamingException no existe el datasource
	 ***/
	protected void notificaNuevaClave(SecUsuario usuario, SecConfiguracion config, Properties props) 
			throws SQLException, NamingException, ExcepcionConfiguracionXML, ExcepcionSeguridad, GeneralSecurityException, EmailException, MessagingException {
		String mensaje = "";
		String mensajeTxt = "";
		
		// A session of its own, with the same SMTP login as notificaCorreo
		EmailAuthenticator aut = new EmailAuthenticator();
		aut.setUser(config.getUsuarioSmtp());
		aut.setPwd(config.getClaveSmtp());
		Session mailSession = Session.getInstance(props, aut);
		Transport transport = mailSession.getTransport();
		Date d1 = new Date();
		mensaje = config.getClaveCreadaHtml();
		mensaje = mensaje.replace("@@fecha", d1.getDate()+" de "+mes[d1.getMonth()]+" del "+(1900+d1.getYear()));
		mensaje = mensaje.replace("@@usuario",usuario.getUsuario());
		mensaje = mensaje.replace("@@nombre",usuario.getNombre());
		mensaje = mensaje.replace("@@apellido",usuario.getApellido());
		mensaje = mensaje.replace("@@clave",Cifrado.decrypt(usuario.getClave(), usuario.getUsuario()));
		mensajeTxt = config.getClaveCreadaTxt();
		mensajeTxt = mensajeTxt.replace("@@fecha", d1.getDate()+" de "+mes[d1.getMonth()]+" del "+(1900+d1.getYear()));
		mensajeTxt = mensajeTxt.replace("@@usuario",usuario.getUsuario());
		mensajeTxt = mensajeTxt.replace("@@nombre",usuario.getNombre());
		mensajeTxt = mensajeTxt.replace("@@apellido",usuario.getApellido());
		mensajeTxt = mensajeTxt.replace("@@clave",Cifrado.decrypt(usuario.getClave(), usuario.getUsuario()));
		
		MimeMultipart mpRoot = new MimeMultipart("mixed");
		MimeMultipart mpContent = new MimeMultipart("alternative"); 
		
		MimeBodyPart contentPartRoot = new MimeBodyPart();
		contentPartRoot.setContent(mpContent);
		mpRoot.addBodyPart(contentPartRoot);
		
		MimeBodyPart mbp1 = new MimeBodyPart();
		mbp1.setText(mensajeTxt);
		mpContent.addBodyPart(mbp1);
		MimeBodyPart mbp2 = new MimeBodyPart();
		mbp2.setContent(mensaje, "text/html");
		mpContent.addBodyPart(mbp2);
		
		MimeMessage message = new MimeMessage(mailSession);
		message.setSubject(config.getAsuntoClaveNueva());
		message.setContent(mpRoot);
		message.setFrom(new InternetAddress(config.getEmailRemitente()));
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(usuario.getEmail()));
		message.saveChanges();		
		transport.connect();		
		try {
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
		} finally {
			transport.close();
		}
	}
}
