package com.solnolix.seguridad.orm;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Timestamp;

/**
 * Clase ORM para sec_aplicacion.
 */
public class SecAplicacion extends OrmBase {
    /**
     * Ids are BigDecimal and null until set. Only estado and creadoEl have defaults, and those
     * come from OrmBase.
     */
    private BigDecimal secaplicacionid;
    private BigDecimal secagrupacionid;
    private String creadoPor;
    private String descripcion;
    private String etiqueta;
    /**
     * This is a JDBC Blob handle rather than the bytes themselves. Its contents are only
     * guaranteed readable within the transaction that produced it.
     */
    private Blob imagen;
    private Timestamp modificadoEl;
    private String modificadoPor;
    private String nombre;
    private BigDecimal secempresaid;
    private String url;
    /**
     * These two are kept as BigDecimal rather than boolean. Their getters return null when unset,
     * so check for null before comparing values.
     */
    private BigDecimal enviaParametro;
    private BigDecimal nuevaVentana;
    private String nombrePortal;
    /**
     * These are the table and column names, one per field. CAMPO_ESTADO and CAMPO_CREADOEL name
     * fields inherited from OrmBase.
     */
    public static final String NOMBRE_TABLA = "sec_aplicacion";
    public static final String CAMPO_SECAPLICACIONID = "secaplicacionid";
    public static final String CAMPO_CREADOEL = "creadoEl";
    public static final String CAMPO_CREADOPOR = "creadoPor";
    public static final String CAMPO_DESCRIPCION = "descripcion";
    /**
     * estado has no field in this class. Through OrmBase.getEstado it reads as ALTA when unset or
     * empty, and that value is then stored.
     */
    public static final String CAMPO_ESTADO = "estado";
    public static final String CAMPO_ETIQUETA = "etiqueta";
    public static final String CAMPO_IMAGEN = "imagen";
    public static final String CAMPO_MODIFICADOEL = "modificadoEl";
    public static final String CAMPO_MODIFICADOPOR = "modificadoPor";
    public static final String CAMPO_NOMBRE = "nombre";
    public static final String CAMPO_SECEMPRESAID = "secempresaid";
    public static final String CAMPO_SECAGRUPACIONID = "secagrupacionid";
    public static final String CAMPO_URL = "url";
    public static final String CAMPO_ENVIAPARAMETRO = "enviaParametro";
    public static final String CAMPO_NUEVAVENTANA = "nuevaVentana";
    public static final String CAMPO_NOMBREPORTAL = "nombrePortal";

    public SecAplicacion() {
        super();
    }

    /**
     * @return the secaplicacionid
     */
    public BigDecimal getSecaplicacionid() {
        return secaplicacionid;
    }

    /**
     * @param secaplicacionid the secaplicacionid to set
     */
    public void setSecaplicacionid(BigDecimal secaplicacionid) {
        this.secaplicacionid = secaplicacionid;
    }

    /**
     * @return the secagrupacionid
     */
    public BigDecimal getSecagrupacionid() {
        return secagrupacionid;
    }

    /**
     * @param secagrupacionid the secagrupacionid to set
     */
    public void setSecagrupacionid(BigDecimal secagrupacionid) {
        this.secagrupacionid = secagrupacionid;
    }

    /**
     * @return the creadoPor
     */
    public String getCreadoPor() {
        return creadoPor;
    }

    /**
     * @param creadoPor the creadoPor to set
     */
    public void setCreadoPor(String creadoPor) {
        this.creadoPor = creadoPor;
    }

    /**
     * @return the descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * @param descripcion the descripcion to set
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * @return the etiqueta
     */
    public String getEtiqueta() {
        return etiqueta;
    }

    /**
     * @param etiqueta the etiqueta to set
     */
    public void setEtiqueta(String etiqueta) {
        this.etiqueta = etiqueta;
    }

    /**
     * @return the imagen
     */
    public Blob getImagen() {
        return imagen;
    }

    /**
     * @param imagen the imagen to set
     */
    public void setImagen(Blob imagen) {
        this.imagen = imagen;
    }

    /**
     * @return the modificadoEl
     */
    public Timestamp getModificadoEl() {
        return modificadoEl;
    }

    /**
     * @param modificadoEl the modificadoEl to set
     */
    public void setModificadoEl(Timestamp modificadoEl) {
        this.modificadoEl = modificadoEl;
    }

    /**
     * @return the modificadoPor
     */
    public String getModificadoPor() {
        return modificadoPor;
    }

    /**
     * @param modificadoPor the modificadoPor to set
     */
    public void setModificadoPor(String modificadoPor) {
        this.modificadoPor = modificadoPor;
    }

    /**
     * @return the nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * @param nombre the nombre to set
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * @return the secempresaid
     */
    public BigDecimal getSecempresaid() {
        return secempresaid;
    }

    /**
     * @param secempresaid the secempresaid to set
     */
    public void setSecempresaid(BigDecimal secempresaid) {
        this.secempresaid = secempresaid;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the raw stored number, which may be null. No default is applied, unlike estado.
     */
    public BigDecimal getEnviaParametro() {
        return enviaParametro;
    }

    public void setEnviaParametro(BigDecimal enviaParametro) {
        this.enviaParametro = enviaParametro;
    }
    
    public BigDecimal getNuevaVentana() {
        return nuevaVentana;
    }

    public void setNuevaVentana(BigDecimal nuevaVentana) {
        this.nuevaVentana = nuevaVentana;
    }
    
    /**
     * nombrePortal has a column constant like the other fields, but no Javadoc. It is null until
     * set.
     */
    public String getNombrePortal() {
        return nombrePortal;
    }

    public void setNombrePortal(String nombrePortal) {
        this.nombrePortal = nombrePortal;
    }
}
