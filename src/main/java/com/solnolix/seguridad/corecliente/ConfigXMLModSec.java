/*
 * Loads the security module's XML settings from a classpath resource and turns them into a
 * validated ConfiguracionModSec. The parsed root is held in static fields, so the file is parsed
 * once per class loader and every instance reads the same tree. The constructor must load the root
 * before obtenerConfiguracion can read it; that method copies each setting and then checks the
 * connection type, the authentication flags, the priority and, when LDAP is on, the LDAP server
 * list. Any missing or invalid value surfaces as ExcepcionConfiguracionXML.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ConfigXMLModSec {

	/**
	 * Shared by all instances; the constructor's lock on the class guards their first assignment.
	 */
	private static SAXBuilder xconstructor = null;
	private static Document xdoc;
	private static Element xroot;
	
	/**
	 * The file is parsed only while no root is loaded, so later instances reuse the root already
	 * loaded, and a failed load is tried again. The lock makes a concurrent first instance wait.
	 */
	protected ConfigXMLModSec() throws ExcepcionConfiguracionXML {
		
		synchronized (ConfigXMLModSec.class) {
			if (xroot == null) {
				inicializar();
			}
		}
	}

	/**
	 * Clears the fields before parsing, so a failed parse leaves xroot null and the next
	 * constructor call tries the load again instead of keeping a stale tree.
	 */
	private void inicializar() throws ExcepcionConfiguracionXML {
		
		xconstructor = new SAXBuilder();
		xdoc = null;
		xroot = null;
		
		try {
			// The file is resolved by name through the context class loader, so it must sit at the
			// root of that loader's classpath.
			URL recurso = Thread.currentThread().getContextClassLoader().getResource("ConfModSec.xml");
			if (recurso == null) {
				throw new ExcepcionConfiguracionXML (this.getClass().getName()+": No se encuentra el archivo ConfModSec.xml.");
			}
			xdoc = xconstructor.build (recurso);
		
			xroot = xdoc.getRootElement();
			
		}  catch (JDOMException e) {
			throw new ExcepcionConfiguracionXML (this.getClass().getName()+": Ocurrio un error al tratar" +
					" de utilizar el recurso xml.", e);
		} catch (IOException e) {
			throw new ExcepcionConfiguracionXML (this.getClass().getName()+": Ocurrio un error al tratar" +
					" de acceder al archivo xml.", e);
		}
	}
	
	
	/**
	 * Builds a fresh ConfiguracionModSec on each call from the shared root. A required element
	 * that is absent makes getChild return null, and the following getText call throws; the catch
	 * below wraps that failure. An element that is present but empty yields "" rather than null,
	 * so the checks further down test for both.
	 */
	protected ConfiguracionModSec obtenerConfiguracion() throws ExcepcionConfiguracionXML {
		
		ConfiguracionModSec conf = new ConfiguracionModSec ();
		String aux = null;
		
		try {			
			
			conf.setTipoConexion(xroot.getChild("tipo_conexion").getText());
			conf.setUrlJDBC(xroot.getChild("conf_jdbc").getChild("url").getText());
			conf.setUsuarioJDBC(xroot.getChild("conf_jdbc").getChild("usuario").getText()); 
			conf.setClaveJDBC(xroot.getChild("conf_jdbc").getChild("clave").getText());			
			conf.setManejadorJDBC(xroot.getChild("conf_jdbc").getChild("driver_manager").getText());
			conf.setNombreJNDI(xroot.getChild("conf_jndi").getChild("nombre_jndi").getText());
			conf.setAutenticaLDAP(xroot.getChild("conf_autenticacion").getChild("autentica_ldap").getText());
			conf.setAutenticaModSec(xroot.getChild("conf_autenticacion").getChild("autentica_modsec").getText());
			conf.setPrioridad(xroot.getChild("conf_autenticacion").getChild("prioridad").getText());
			conf.setHoraSistema(xroot.getChild("hora_sistema").getText());
			// Optional here: only the single sign-on parameter needs it.
			conf.setClaveParametro(xroot.getChildText("clave_parametro"));
			
		} catch (Exception e) {
			throw new ExcepcionConfiguracionXML (this.getClass().getName()+
					": Error en la configuracion de modulo de seguridad en archivo XML. ", e);
		}
		
		// Connection type must equal TCJDBC or TCJNDI exactly. Any other value, including null or
		// empty, falls to the else branch.
		aux = conf.getTipoConexion();
		if (aux != null && !aux.equals("") && (aux.equals(ConfiguracionModSec.TCJNDI) 
				|| aux.equals(ConfiguracionModSec.TCJDBC))) {
			
			// For JDBC, URL, user, driver manager and password must all be non-empty. The JNDI
			// name is not checked in this case.
			if(aux.equals(ConfiguracionModSec.TCJDBC) &&
					(conf.getUrlJDBC() == null || conf.getUrlJDBC().equals("") ||
					conf.getUsuarioJDBC() == null || conf.getUsuarioJDBC().equals("") ||					
					conf.getManejadorJDBC() == null || conf.getManejadorJDBC().equals("") ||
					conf.getClaveJDBC() == null || conf.getClaveJDBC().equals("")) ) {
				throw new ExcepcionConfiguracionXML(this.getClass().getName()
						+": Error en configuracion de XML. El tipo de conexion es por "
						+ConfiguracionModSec.TCJDBC+
						", debe de configurar URL, Usuario y Clave.");
			}
			else if (!aux.equals(ConfiguracionModSec.TCJDBC) &&
					(conf.getNombreJNDI() == null || conf.getNombreJNDI().equals("") )){
				throw new ExcepcionConfiguracionXML(this.getClass().getName()
						+": Error en configuracion de XML. El tipo de conexion es por "
						+ConfiguracionModSec.TCJNDI+
						", debe de configurar nombre de JNDI.");
			}
		}
		else {
			throw new ExcepcionConfiguracionXML(this.getClass().getName()
					+": Error en configuracion de XML. Tipo de conexion es requerido y su valor debe de ser "
					+ConfiguracionModSec.TCJDBC+
					" o "+ConfiguracionModSec.TCJNDI);
		}
		
		
		// Validation runs in a fixed order: the LDAP flag, then the ModSec flag, then the system
		// time query, then at least one method set to "SI", then the priority, and finally the
		// LDAP servers. The first failure stops the method. Flags are case-sensitive, so "si" is
		// rejected.
		if(conf.getAutenticaLDAP() != null && (conf.getAutenticaLDAP().equals("SI") ||
				conf.getAutenticaLDAP().equals("NO"))) {
			
			if(conf.getAutenticaModSec() != null && (conf.getAutenticaModSec().equals("SI") ||
					conf.getAutenticaModSec().equals("NO"))) {
				
				// Trimming means a query made only of spaces is rejected as well.
				if(conf.getHoraSistema() == null || conf.getHoraSistema().trim().equals("")){
					throw new ExcepcionConfiguracionXML(this.getClass().getName()
							+": Error en configuracion de XML. "+
							"No se ha especificado query para obtener hora del sistema");
				}
				
				if(conf.getAutenticaLDAP().equals("NO") && conf.getAutenticaModSec().equals("NO") ) {
					throw new ExcepcionConfiguracionXML(this.getClass().getName()
							+": Error en configuracion de XML. Debe de indicar por lo menos un metodo de autenticacion. "+
							" Por lo menos uno de estos debe de tener el valor \""+"SI"+ "\" ");
				}
				else {
					// A valid priority is required even when only one method is enabled. For
					// example, autentica_ldap "NO", autentica_modsec "SI" and an empty prioridad
					// still fail here.
					if (conf.getPrioridad() == null || conf.getPrioridad().equals("") ||
							(!conf.getPrioridad().equals(ConfiguracionModSec.PRILDAP) && 
							!conf.getPrioridad().equals(ConfiguracionModSec.PRIMODSEC))) {
						throw new ExcepcionConfiguracionXML(this.getClass().getName()
								+": Error en configuracion de XML. Debe de indicar una prioridad de autenticacion. "+
								" Los valores permitidos son "+ConfiguracionModSec.PRILDAP+" o "+ConfiguracionModSec.PRIMODSEC);
					}
					else {
						// Servers are read only when LDAP is "SI". Otherwise servidoresLDAP is
						// left unset.
						if (conf.getAutenticaLDAP().equals("SI")) {
							Element elem = null;
							ServidorLDAP server = null;
							List<ServidorLDAP> servidores = new ArrayList<ServidorLDAP>();
							// Without conf_ldap there is no server, and the check below reports it.
							Element confLdap = xroot.getChild("conf_ldap");
							// When conf_ldap is missing, the iterator of the still-empty list
							// yields nothing, so the loop is skipped without a null check.
							Iterator i = confLdap == null ? servidores.iterator() : confLdap.getChildren().iterator();
							
					        while( i.hasNext() ) {
					        	elem = (Element) i.next();
					        	// Children with any other name are ignored. Only elements named
					        	// servidor become servers.
					        	if(elem.getName().equals("servidor")) {
					        		server = new ServidorLDAP();
					        		
					        		// getChildText is null for a missing field, which the check below reports.
					        		server.setSufijo(elem.getChildText("sufijo"));
					        		server.setServidor(elem.getChildText("servidor"));
					        		server.setPuerto(elem.getChildText("puerto"));
					        		server.setVersion(elem.getChildText("version"));
					        		
					        		// One server with an empty field aborts the whole load instead
					        		// of being skipped. For example, two servers, the second
					        		// lacking puerto, make the method throw even though the first
					        		// is complete.
					        		if (server.getSufijo() != null && !server.getSufijo().equals("") &&
					        				server.getServidor() != null && !server.getServidor().equals("") &&
					        				server.getPuerto() != null && !server.getPuerto().equals("") &&
					        				server.getVersion() != null && !server.getVersion().equals("") ) {
					        			
						        		servidores.add(server);
					        		}
					        		else {
										throw new ExcepcionConfiguracionXML(this.getClass().getName()
												+": Error en configuracion de XML. Los campos de configuracion de servidor de LDAP no pueden estar vacios. ");
					        		}
					        	}
					        }
							// This catches both a missing conf_ldap and one that has no servidor
							// children.
							if(servidores.size() < 1) {
								throw new ExcepcionConfiguracionXML(this.getClass().getName()
										+": Error en configuracion de XML. Debe de configurar al menos un servidor de LDAP para autenticacion. ");
							}
							else {
								conf.setServidoresLDAP(servidores);
							}			        
						} 
					}
				}
			} 
			else {			
				throw new ExcepcionConfiguracionXML(this.getClass().getName()
						+": Error en configuracion de XML. La configuracion de autenticacion ModSec es requerida."+ 
						" Los valores permitidos son \""+"SI"+ "\" o \""+"NO"+"\"");
			}
		} else {			
			throw new ExcepcionConfiguracionXML(this.getClass().getName()
					+": Error en configuracion de XML. La configuracion de autenticacion LDAP es requerida."+ 
					" Los valores permitidos son \""+"SI"+ "\" o \""+"NO"+"\"");
		}
	
		// Reached only after every check has passed.
		return conf;
	}
}
