/*
 * Mutable bean for one audit entry: the acting user's id and login, the affected table, the
 * action, its time and the old and new values as text. Every accessor is a plain get or set except
 * getFecha, which fills a missing timestamp on first read.
 */
package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Clase ORM para sec_bitacora: un evento de auditoria sobre una tabla de seguridad.
 */
public class SecBitacora {

    private BigDecimal secusuarioid;
    private String usuario;
    private String tabla;
    private String accion;
    private Timestamp fecha;
    /**
     * Both values are free text; no format is enforced by this class.
     */
    private String valorAnterior;
    private String valorNuevo;

    public BigDecimal getSecusuarioid() {
        return secusuarioid;
    }

    public void setSecusuarioid(BigDecimal secusuarioid) {
        this.secusuarioid = secusuarioid;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    /**
     * BitacoraDAO no asigna la fecha: mientras no se asigne se toma la fecha actual y se conserva.
     */
    public Timestamp getFecha() {
        // The first read fixes the time, so later reads return the same instant, while calling
        // setFecha(null) makes the next read take a fresh time.
        if (fecha == null) {
            fecha = new Timestamp((new Date()).getTime());
        }
        return fecha;
    }

    public void setFecha(Timestamp fecha) {
        this.fecha = fecha;
    }

    public String getValorAnterior() {
        return valorAnterior;
    }

    public void setValorAnterior(String valorAnterior) {
        this.valorAnterior = valorAnterior;
    }

    public String getValorNuevo() {
        return valorNuevo;
    }

    public void setValorNuevo(String valorNuevo) {
        this.valorNuevo = valorNuevo;
    }
}
