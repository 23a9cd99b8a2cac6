/*
 * Holds connection and authentication settings as plain strings, plus a list of ServidorLDAP
 * entries, behind protected getters and setters. No member checks or converts what is stored, so
 * every field stays null until it is set and accepts any string, including null.
 */
package com.solnolix.seguridad.corecliente;

import java.util.List;

public class ConfiguracionModSec {
    /**
     * Four fixed protected strings are kept with the settings; no method of this class compares a
     * field against them.
     */
    protected static final String TCJDBC = "JDBC";
    protected static final String TCJNDI = "JNDI";
    protected static final String PRIMODSEC = "MODSEC";
    protected static final String PRILDAP = "LDAP";
    private String tipoConexion;
    private String urlJDBC;
    private String usuarioJDBC;
    private String claveJDBC;
    private String manejadorJDBC;
    private String nombreJNDI;
    private String autenticaLDAP;
    private String autenticaModSec;
    private String prioridad;
    private String horaSistema;
    private String claveParametro;
    /**
     * The getter returns, and the setter keeps, the very list reference it is given. A change made
     * to the list on one side is therefore seen through the other.
     */
    private List<ServidorLDAP> servidoresLDAP;


    protected String getTipoConexion() {
        return tipoConexion;
    }
    protected void setTipoConexion(String tipoConexion) {
        this.tipoConexion = tipoConexion;
    }
    protected String getUrlJDBC() {
        return urlJDBC;
    }
    protected void setUrlJDBC(String urlJDBC) {
        this.urlJDBC = urlJDBC;
    }
    protected String getUsuarioJDBC() {
        return usuarioJDBC;
    }
    protected void setUsuarioJDBC(String usuarioJDBC) {
        this.usuarioJDBC = usuarioJDBC;
    }
    protected String getClaveJDBC() {
        return claveJDBC;
    }
    protected void setClaveJDBC(String claveJDBC) {
        this.claveJDBC = claveJDBC;
    }
    protected String getManejadorJDBC() {
        return manejadorJDBC;
    }
    protected void setManejadorJDBC(String manejadorJDBC) {
        this.manejadorJDBC = manejadorJDBC;
    }
    protected String getNombreJNDI() {
        return nombreJNDI;
    }
    protected void setNombreJNDI(String nombreJNDI) {
        this.nombreJNDI = nombreJNDI;
    }
    protected String getAutenticaLDAP() {
        return autenticaLDAP;
    }
    protected void setAutenticaLDAP(String autenticaLDAP) {
        this.autenticaLDAP = autenticaLDAP;
    }
    protected String getAutenticaModSec() {
        return autenticaModSec;
    }
    protected void setAutenticaModSec(String autenticaModSec) {
        this.autenticaModSec = autenticaModSec;
    }
    protected String getPrioridad() {
        return prioridad;
    }
    protected void setPrioridad(String prioridad) {
        this.prioridad = prioridad;
    }
    protected List<ServidorLDAP> getServidoresLDAP() {
        return servidoresLDAP;
    }
    protected void setServidoresLDAP(List<ServidorLDAP> servidoresLDAP) {
        this.servidoresLDAP = servidoresLDAP;
    }
    protected void setHoraSistema(String horaSistema) {
        this.horaSistema = horaSistema;
    }
    protected String getHoraSistema() {
        return horaSistema;
    }
    protected String getClaveParametro() {
        return claveParametro;
    }
    protected void setClaveParametro(String claveParametro) {
        this.claveParametro = claveParametro;
    }
}
