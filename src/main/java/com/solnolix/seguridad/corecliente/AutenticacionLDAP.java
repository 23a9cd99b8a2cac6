/*
 * Checks a user's password by binding to each LDAP server listed in the ModSec configuration,
 * trying the user name joined with each of the server's comma-separated suffixes. Port and version
 * strings are parsed for each server, and a bad value stops the check with
 * ExcepcionConfiguracionXML. When no bind succeeds, the user's failed-attempt count is updated
 * through UsuariosDAO before ExcepcionClaveNoValidaLDAP is thrown.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaLDAP;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecUsuario;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Autentica un usuario contra los servidores LDAP configurados
 * 
 */
public class AutenticacionLDAP {
    
    /**
     * connDB and usr serve only the failed-attempt update. clave is sent as bytes in the platform
     * default charset, and a null usuario becomes the text "null".
     */
    protected static void autenticar(Connection connDB, SecUsuario usr, String usuario, String clave, ConfiguracionModSec conf) 
                    throws ExcepcionConfiguracionXML, LDAPException, ExcepcionClaveNoValidaModsec,
                            ExcepcionClaveNoValidaLDAP, ExcepcionSeguridad, SQLException,
                            ExcepcionUsuarioNoExistente, GeneralSecurityException {
        List<ServidorLDAP> servidores = null;
        servidores = conf.getServidoresLDAP();
        String[] sufijos=null;
        String sufijo ="";
        int puerto=0;
        int version=0;
        boolean autentico=false;
        
        // A null or empty server list counts as a configuration error, raised before any
        // connection is attempted.
        if (servidores==null || !(servidores.size() >= 1))
            throw new ExcepcionConfiguracionXML("No existen servidores LDAP configurados en archivo XML");
            
        ServidorLDAP servidor=null;
        
        Iterator<ServidorLDAP> i = servidores.iterator();
        
        while (i.hasNext()){
            servidor = i.next();
            sufijos=servidor.getSufijo().split(",");
            
            try {
                puerto = Integer.valueOf(servidor.getPuerto());
            } catch (Exception e) {
                throw new ExcepcionConfiguracionXML("El puerto del servidor "+servidor.getServidor()+" esta configurado incorrectamente en archivo XML",e);
            }
            
            try {
                version = Integer.valueOf(servidor.getVersion());
            } catch (Exception e) {
                throw new ExcepcionConfiguracionXML("La version del servidor "+servidor.getServidor()+" esta configurada incorrectamente en archivo XML",e);
            }
            
            if (sufijos!=null){
                LDAPConnection conn = new LDAPConnection();
                
                try {
                    conn.connect(servidor.getServidor(), puerto);
                    
                    // Once a bind succeeds the loop stops, and later servers are connected and
                    // disconnected without a bind. Example: user u1 with suffixes "@a,@b" first
                    // binds as "u1@a", and tries "u1@b" only if the connection is still unbound.
                    for (int j = 0; j<sufijos.length;j++){
                        if (autentico)
                            break;
                        
                        sufijo = sufijos[j];
                        
                        conn.bind(version, new StringBuilder(String.valueOf(usuario)).append(sufijo).toString(), clave.getBytes());
                        
                        autentico = conn.isBound();
                    }
                    
                } catch (LDAPException e){
                    // An LDAPException from connect or bind ends the whole check once finally has
                    // disconnected, so the remaining suffixes and servers are not tried and the
                    // failed-attempt count is not updated.
                    throw e;
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }

            }
        }
        if (!autentico) {

            /*Se actualiza el contador de intentos fallidos*/
            new UsuariosDAO().actualizarIntentosFallidos(connDB, usr, false);

            throw new ExcepcionClaveNoValidaLDAP("La clave ingresada es incorrecta");
        }
    }

}
