package com.solnolix.seguridad.orm;

import java.math.BigDecimal;

/**
 * Clase ORM para sec_atributo_usuario.
 */
public class SecAtributoUsuario
{
    /**
     * Unlike the other ORM classes here, this one extends no base class. It has no creadoEl, no
     * estado and no audit fields.
     */
    private BigDecimal secatributousuarioid;
    private String nombre;
    private BigDecimal secusuarioid;
    /**
     * valor is always held as a String whatever it represents. Each instance pairs one nombre with
     * one valor for a user.
     */
    private String valor;
    public static final String NOMBRE_TABLA = "sec_atributo_usuario";
    public static final String CAMPO_SECATRIBUTOUSUARIOID = "secatributousuarioid";
    public static final String CAMPO_SECUSUARIOID = "secusuarioid";
    public static final String CAMPO_NOMBRE = "nombre";
    public static final String CAMPO_VALOR = "valor";

    /**
     * @return the secatributousuarioid
     */
    public BigDecimal getSecatributousuarioid() 
    {
        return secatributousuarioid;
    }

    /**
     * @param secatributousuarioid the secatributousuarioid to set
     */
    public void setSecatributousuarioid(BigDecimal secatributousuarioid) 
    {
        this.secatributousuarioid = secatributousuarioid;
    }

    /**
     * @return the nombre
     */
    public String getNombre() 
    {
        return nombre;
    }

    /**
     * @param nombre the nombre to set
     */
    public void setNombre(String nombre) 
    {
        this.nombre = nombre;
    }

    /**
     * @return the secusuarioid
     */
    public BigDecimal getSecusuarioid() 
    {
        return secusuarioid;
    }

    /**
     * @param secusuarioid the secusuarioid to set
     */
    public void setSecusuarioid(BigDecimal secusuarioid) 
    {
        this.secusuarioid = secusuarioid;
    }

    /**
     * @return the valor
     */
    public String getValor() 
    {
        return valor;
    }

    /**
     * @param valor the valor to set
     */
    public void setValor(String valor) 
    {
        this.valor = valor;
    }
}
