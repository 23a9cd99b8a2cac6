package com.solnolix.seguridad.orm;

/**
 * Clase ORM para sec_portal: el nombre de un portal y su direccion.
 */
public class SecPortal {

    private String nombre;
    private String url;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
