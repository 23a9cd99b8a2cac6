package com.solnolix.seguridad.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.util.List;

/**
 * Stand-in for the LDAP directory that AutenticacionLDAP binds to, used only by the tests.
 * It runs UnboundID's in-memory directory server on localhost. A directory of this kind takes a
 * simple bind whose name is the login name plus a configured suffix ("jperez@ejemplo.com"), not a
 * DN: the interceptor below looks up the entry whose userPrincipalName is that name and binds as
 * that entry's DN, so the server itself checks the password. A name no entry carries gets invalid
 * credentials.
 */
public class DirectorioLdap {

	private static final String BASE = "dc=ejemplo,dc=com";

	private final InMemoryDirectoryServer servidor;

	public DirectorioLdap(int puerto) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), puerto, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				if (bind.getBindDN().isEmpty()) {
					return;
				}
				List<SearchResultEntry> entradas = servidor.search(BASE, SearchScope.SUB,
						Filter.createEqualityFilter("userPrincipalName", bind.getBindDN())).getSearchEntries();
				if (entradas.isEmpty()) {
					throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "Usuario desconocido");
				}
				request.setRequest(new SimpleBindRequest(entradas.get(0).getDN(), bind.getPassword().getValue()));
			}
		});
		servidor = new InMemoryDirectoryServer(config);
		servidor.add("dn: " + BASE, "objectClass: domain", "dc: ejemplo");
	}

	/** Agrega un usuario que se autentica como nombrePrincipal (usuario y sufijo) con la clave indicada. */
	public void agregarUsuario(String usuario, String nombrePrincipal, String clave) throws Exception {
		servidor.add("dn: uid=" + usuario + "," + BASE, "objectClass: account", "uid: " + usuario,
				"userPrincipalName: " + nombrePrincipal, "userPassword: " + clave);
	}

	public void iniciar() throws LDAPException {
		servidor.startListening();
	}

	public void detener() {
		servidor.shutDown(true);
	}
}
