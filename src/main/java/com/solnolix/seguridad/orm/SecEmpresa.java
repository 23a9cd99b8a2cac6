/*
 * Mutable bean for a company: its id, city id, phone, fax, email, address, and who created and
 * last changed it. Every accessor here is a plain get or set with no default or check, so any
 * field never set stays null.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Clase ORM para sec_empresa. creadoEl y estado se heredan de OrmBase.
 */
public class SecEmpresa extends OrmBase {

    private BigDecimal secempresaid;
    /**
     * Kept as a bare id rather than a Ciudad object, so reading the city's name takes a separate
     * lookup by this id.
     */
    private BigDecimal ciudadid;
    private String nombre;
    private String telefono;
    private String fax;
    private String email;
    private String direccion;
    /**
     * The creation author is held here while its timestamp comes from the parent class, so a full
     * creation record spans both classes.
     */
    private String creadoPor;
    /**
     * Unlike SecBitacora.getFecha, nothing fills this when unset; it stays null until
     * setModificadoEl is called.
     */
    private Timestamp modificadoEl;
    private String modificadoPor;

    public BigDecimal getSecempresaid() {
        return secempresaid;
    }

    public void setSecempresaid(BigDecimal secempresaid) {
        this.secempresaid = secempresaid;
    }

    public BigDecimal getCiudadid() {
        return ciudadid;
    }

    public void setCiudadid(BigDecimal ciudadid) {
        this.ciudadid = ciudadid;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCreadoPor() {
        return creadoPor;
    }

    public void setCreadoPor(String creadoPor) {
        this.creadoPor = creadoPor;
    }

    public Timestamp getModificadoEl() {
        return modificadoEl;
    }

    public void setModificadoEl(Timestamp modificadoEl) {
        this.modificadoEl = modificadoEl;
    }

    public String getModificadoPor() {
        return modificadoPor;
    }

    public void setModificadoPor(String modificadoPor) {
        this.modificadoPor = modificadoPor;
    }
}
