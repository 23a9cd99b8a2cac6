package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecAgrupacion;
import com.solnolix.seguridad.orm.SecAplicacion;
import com.solnolix.seguridad.orm.SecAtributoUsuario;
import com.solnolix.seguridad.orm.SecConfiguracion;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecEmpresa;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
import com.solnolix.seguridad.orm.SecPortal;
import com.solnolix.seguridad.orm.SecUsuario;
import com.solnolix.seguridad.orm.SecUsuarioEmpresa;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.util.Clients;

/**
 * Esta clase es la que hace las operaciones basicas que se pueden hacer en seguridad, la mayor cantidad
 * de metodos funcionan conociendo el usuario y el nombre de la aplicacion
 *
 */
public class SeguridadWeb {

    public static final String PERMISO_HABILITADO = "H";
    public static final String PERMISO_DESHABILITADO = "D";
    public static final String PERMISO_NOVISIBLE = "N";
    public static final String PERMISO_TODOS = "T";

    /**
     * Obtiene los datos de la agrupacion, aqui se procedera a obtener todas las agrupaciones del sistema
     * son filtradas las agrupaciones por los filtros asociados a la clase @Filtro que sera enviado por parametro que
     * cada elemento de la lista cuenta con un nombre de atributo el cual esta encapsulado en la clase no complicado
     * de utilizar si estas familiarizado con ORM.
     *
     * @param conn    Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                las agrupaciones para que se ejecuten en la misma transaccion.
     * @param filtros Listado que envia la consulta que se esta realizando, si es nula
     *                obtiene todas.
     * @param orden   Arreglo de bean orden, es el que se envia para decir por que solumna y como se va a ordenar
     * @return Lista de bean agrupaciones, es el resultado de la consulta
     * @throws ExcepcionSeguridad
     */
    public List<SecAgrupacion> obtenerAgrupaciones(Connection conn, List<Filtro> filtros, List<Orden> orden)
            throws ExcepcionSeguridad {
        List<SecAgrupacion> ret;

        ret = (new AgrupacionesDAO()).obtenerAgrupaciones(conn, filtros, orden);

        return ret;
    }

    /**
     * Obtiene los datos de la aplicacion, aqui se procedera a obtener todas las aplicaciones del sistema
     * son filtradas las aplicaciones por los filtros asociados a la clase @Filtro que sera enviado por parametro que
     * cada elemento de la lista cuenta con un nombre de atributo el cual es el mismo que tiene la columna en la base y
     * esta encapsulado en la clase no complicado de utilizar si estas familiarizado con ORM.
     *
     * @param conn    Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                realizar debera de hacerlo, el objetivo de este parametro es poder coordinar las aplicacion
     *                para que se ejecuten en la misma transaccion.
     * @param filtros Listado que envia la consulta que se esta realizando, si es nula
     *                obtiene todas.
     * @param orden   Arreglo de bean orden, es el que se envia para decir por que solumna y como se va a ordenar
     * @return Lista de bean aplicaciones, es el resultado de la consulta
     * @throws ExcepcionSeguridad
     */
    public List<SecAplicacion> obtenerAplicaciones(Connection conn, List<Filtro> filtros, List<Orden> orden)
            throws ExcepcionSeguridad {
        return (new AplicacionesDAO()).obtenerAplicaciones(conn, filtros, orden);
    }

    /**
     * Obtiene los permisos de los elementos generales de una aplicacion para el usuario indicado.
     *
     * @param dts              una conexion al repositorio de datos
     * @param usuario          el usuario del cual se obtienen los permisos
     * @param nombreAplicacion el nombre de la aplicacion
     * @param tipoPermiso      tipo de permiso a consultar
     * @return Lista de permisos general, es el resultado de la consulta
     * @throws ExcepcionSeguridad si la aplicacion con el nombre indicado no existe
     * @throws SQLException
     */
    public List<SecPermisosGenerales> obtenerPermisosElemGeneralXUsuarioApp(DataSource dts,
                                                                            SecUsuario usuario,
                                                                            String nombreAplicacion,
                                                                            String tipoPermiso)
            throws ExcepcionSeguridad, SQLException {
        List<SecPermisosGenerales> ret = null;
        SecAplicacion aplicacion = null;

        aplicacion = (new AplicacionesDAO()).obtenerAplicacion(dts, nombreAplicacion);
        if (aplicacion == null) {
            throw new ExcepcionSeguridad("La aplicación con el nombre indicado no existe.");
        }

        ret = (new PermisosUsuarioDAO()).obtenerPermisosElemGeneralXUsuarioApp(dts, usuario, aplicacion, tipoPermiso);
        return ret;
    }

    /**
     * @param dts
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecElemento> obtenerElementos(DataSource dts, List<Filtro> filtros, List<Orden> orden)
            throws ExcepcionSeguridad, SQLException {
        List<SecElemento> ret = null;

        ret = (new ElementosDAO()).obtenerElementos(dts, filtros, orden);
        return ret;
    }


    /**
     * Obtiene los datos de configuracion, esta son las configuraciones del sistema que estan en la entidad config
     * en esta se obtiene las configuraciones principales:
     * 1 si se esta utilizando cuentas de usuario suspendidas, 0 no se esta utilizando.
     * 1 si es que se esta notificando por correo electronico los eventos del sistema, 0 si no se hace.
     * cuando es diferente de 0 y 1 se puede decir que no es igual a 1, es lo mismo.
     *
     * @param dts          Conexion a la base de datos, la cual si se cerrara, el programador no necesita
     *                     cerrar la conexion, el objetivo de hacerlo en este aspecto es poder aliviar un poco el trabajo del
     *                     programador
     * @param secempresaid id de la empresa maestra del usuario
     * @return bean de configuracion.
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecConfiguracion obtenerConfiguracion(DataSource dts, BigDecimal secempresaid) throws ExcepcionSeguridad
            , SQLException {
        return (new ConfiguracionDAO()).obtenerConfiguracion(dts, secempresaid);
    }

    /**
     * Obtiene los datos de configuracion, esta son las configuraciones del sistema que estan en la entidad config
     * en esta se obtiene las configuraciones principales:
     * 1 si se esta utilizando cuentas de usuario suspendidas, 0 no se esta utilizando.
     * 1 si és que se esta notificando por correo electronico los eventos del sistema, 0 si no se hace.
     * cuando és diferente de 0 y 1 se puede decir que no és igual a 1, és lo mismo.
     *
     * @param conn         Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                     realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                     las agrupaciones para que se ejecuten en la misma transaccion.
     * @param secempresaid id de la empresa maestra del usuario
     * @return bean de configuracion.
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecConfiguracion obtenerConfiguracion(Connection conn, BigDecimal secempresaid) throws ExcepcionSeguridad
            , SQLException {
        return (new ConfiguracionDAO()).obtenerConfiguracion(conn, secempresaid);
    }

    /**
     * @param dts
     * @param secusuarioid BigDecimal
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecUsuarioEmpresa obtenerUsuarioEmpresaMaestra(DataSource dts, BigDecimal secusuarioid)
            throws ExcepcionSeguridad, SQLException {
        return (new UsuarioEmpresaDAO()).obtenerUsuarioEmpresaMaestra(dts, secusuarioid);
    }

    /**
     * @param conn         Connection
     * @param secusuarioid BigDecimal
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecUsuarioEmpresa obtenerUsuarioEmpresaMaestra(Connection conn, BigDecimal secusuarioid)
            throws ExcepcionSeguridad, SQLException {
        return (new UsuarioEmpresaDAO()).obtenerUsuarioEmpresaMaestra(conn, secusuarioid);
    }

    /**
     * Obtiene los atributos del usuario, los atributos del usuario son #1 el usuario, #2 la clave, #3 la empresa maestra,
     * #4 cuantas veces se equivoco al poner la clave, #5 estado del usuario.
     * enviamos por parametro dos cosas la clave del usuario y el dts de la base de datos para obtener el objeto con todos los datos del usuario.
     *
     * @param dts     Conexion la cual tiene la llave para obtener los datos del usuario devueltos por la interfaz del @UsuarioBean
     * @param usuario clave del usuario devuelta por la interfaz @UsuarioBean
     * @return bean del usuario encapsulado
     * @throws ExcepcionSeguridad
     * @throws ExcepcionUsuarioNoExistente, SQLException
     */
    public SecUsuario obtenerUsuario(DataSource dts, String usuario)
            throws ExcepcionSeguridad, SQLException, ExcepcionUsuarioNoExistente {
        return (new UsuariosDAO()).obtenerUsuario(dts, usuario);
    }

    /**
     * Obtiene los atributos del usuario, los atributos del usuario son #1 el usuario, #2 la clave, #3 la empresa maestra,
     * #4 cuantas veces se equivoco al poner la clave, #5 estado del usuario.
     * enviamos por parametro dos cosas la clave del usuario y el dts de la base de datos para obtener el objeto con todos los datos del usuario.
     *
     * @param conn    Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                las agrupaciones para que se ejecuten en la misma transaccion.
     * @param usuario clave del usuario devuelta por la interfaz @UsuarioBean
     * @return bean del usuario encapsulado, la cual tiene la llave para obtener los datos del usuario devueltos por la interfaz del @UsuarioBean
     * @throws ExcepcionSeguridad
     * @throws ExcepcionUsuarioNoExistente, SQLException
     */
    public SecUsuario obtenerUsuario(Connection conn, String usuario) throws ExcepcionSeguridad, SQLException
            , ExcepcionUsuarioNoExistente {
        try {
            return (new UsuariosDAO()).obtenerUsuario(conn, usuario);
        } catch (ExcepcionConfiguracionXML e) {
            e.printStackTrace();
            throw new ExcepcionSeguridad("Existe un error en el archivo XML de configuracion", e);
        }
    }


    /**
     * Obtiene las empresas asociadas a un usuario, aqui procedera ah obtener todas las empresas asociadas al usuario
     * indicado en el parametro de clave de usuario.
     * Se enviara por parametro el usuario, este debe de contener la clave del usuario por el que se va a filtrar, y el dts
     * que es la conexion a la base de datos la cual se cerrará habiendo hecho efectuado todas las operaciones.
     *
     * @param dts     Conexion a la base de datos, la cual se cerrara, el programador no necesita cerrar la conexion
     * @param usuario unicamente se tiene que tener la variable clave cargada para la busqueda
     *                No puede ser nula.
     * @return lista de los beans de las empresas
     * @throws ExcepcionSeguridad
     */
    public List<SecEmpresa> obtenerEmpresasXUsuario(DataSource dts, SecUsuario usuario) throws ExcepcionSeguridad
            , SQLException {
        List<SecEmpresa> ret = null;
        List<SecEmpresa> aux = null;

        aux = (new EmpresasDAO()).obtenerEmpresasXUsuario(dts, usuario);
        if (aux != null && aux.size() > 0) {
            ret = new ArrayList<SecEmpresa>();
            Iterator<SecEmpresa> i = aux.iterator();
            SecEmpresa empresa = null;
            while (i.hasNext()) {
                empresa = i.next();
                if (empresa.getEstado().equals("ALTA")) {
                    ret.add(empresa);
                }
            }
            return ret;
        }

        return ret;
    }

    /**
     * Obtiene las empresas asociadas a un usuario, aqui procedera ah obtener todas las empresas asociadas al usuario
     * indicado en el parametro de clave de usuario.
     * Se enviara por parametro el usuario, este debe de contener la clave del usuario por el que se va a filtrar.
     *
     * @param conn    Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                las agrupaciones para que se ejecuten en la misma transaccion.
     * @param usuario unicamente se tiene que tener la variable clave cargada para la busqueda
     *                No puede ser nula.
     * @return lista de los beans de las empresas
     * @throws ExcepcionSeguridad
     */
    public List<SecEmpresa> obtenerEmpresasXUsuario(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad {
        List<SecEmpresa> ret = null;
        List<SecEmpresa> aux = null;
        aux = (new EmpresasDAO()).obtenerEmpresasXUsuario(conn, usuario);
        if (aux != null && aux.size() > 0) {
            ret = new ArrayList<SecEmpresa>();
            Iterator<SecEmpresa> i = aux.iterator();
            SecEmpresa empresa = null;
            while (i.hasNext()) {
                empresa = i.next();
                if (empresa.getEstado().equals("ALTA")) {
                    ret.add(empresa);
                }
            }
            return ret;
        }

        return ret;
    }

    /**
     * @param conn
     * @param usuario
     * @param nombrePortal
     * @return
     * @throws ExcepcionSeguridad, SQLException
     * @throws ExcepcionConfiguracionXML
     */
    public List<SecEmpresa> obtenerEmpresasXUsuarioXPortal(Connection conn, SecUsuario usuario, String nombrePortal)
            throws ExcepcionSeguridad, SQLException, ExcepcionConfiguracionXML {
        List<SecEmpresa> ret = null;
        List<SecEmpresa> retAux = null;
        List<SecEmpresa> aux = null;
        List<SecAplicacion> apps = null;

        aux = (new EmpresasDAO()).obtenerEmpresasXUsuario(conn, usuario);
        if (aux != null && aux.size() > 0) {
            ret = new ArrayList<SecEmpresa>();
            Iterator<SecEmpresa> i = aux.iterator();
            SecEmpresa empresa = null;
            while (i.hasNext()) {
                empresa = i.next();
                if (empresa.getEstado().equals("ALTA")) {
                    ret.add(empresa);
                }
            }
        }
        AplicacionesDAO appDao = new AplicacionesDAO();
        Iterator<SecEmpresa> iEmpresa = null;
        List<Filtro> filtro = new ArrayList<Filtro>();
        SecEmpresa empresa = null;

        if (ret != null) {
            iEmpresa = ret.iterator();
            while (iEmpresa.hasNext()) {
                empresa = iEmpresa.next();
                filtro.clear();
                filtro.add(new Filtro("nombrePortal", "in", "('!cualquier!', '" + literalSql(nombrePortal) + "')"));
                filtro.add(new Filtro("url", "is not null", null));
                filtro.add(new Filtro("secempresaid", "=", empresa.getSecempresaid()));
                apps = appDao.obtenerAplicacionesXUsuario(conn, filtro, null, usuario);
                if (apps != null && apps.size() > 0) {
                    if (retAux == null) {
                        retAux = new ArrayList<SecEmpresa>();
                    }
                    retAux.add(empresa);
                }

            }
            return retAux;
        }

        return retAux;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa.
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     *
     * @param dts          Conexion a la base de datos, la cual si se cerrara, el programador no necesita
     *                     ejecutar esta instruccion el mismo, de esta manera le asistimos al programador
     * @param orden        Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario      El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid el id de la empresa sobre la cual se va obtener las empresas.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones
     * @throws ExcepcionSeguridad
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuario(DataSource dts, List<OrdenSQL> orden,
                                                           SecUsuario usuario, BigDecimal secempresaid)
            throws ExcepcionSeguridad, SQLException {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("estado", "=", "ALTA"));

        ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(dts, filtros, orden, usuario);
        return ret;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa.
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     *
     * @param conn         Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                     realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                     las agrupaciones para que se ejecuten en la misma transaccion.
     * @param orden        Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario      El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid el id de la empresa sobre la cual se va obtener las empresas.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuarioIntra(Connection conn, List<OrdenSQL> orden,
                                                                SecUsuario usuario, BigDecimal secempresaid)
            throws ExcepcionSeguridad, SQLException {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("estado", "=", "ALTA"));
        filtros.add(new Filtro("nombrePortal", "=", "intranet"));
        try {
            ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(conn, filtros, orden, usuario);
        } catch (
                ExcepcionConfiguracionXML e
                ) {
            e.printStackTrace();
            throw new ExcepcionSeguridad("Existe un error en la configuración de XML", e);
        }
        return ret;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa.
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     *
     * @param conn         Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                     realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                     las agrupaciones para que se ejecuten en la misma transaccion.
     * @param orden        Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario      El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid el id de la empresa sobre la cual se va obtener las empresas.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuarioExtra(Connection conn, List<OrdenSQL> orden
            , SecUsuario usuario, BigDecimal secempresaid) throws ExcepcionSeguridad, SQLException {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("estado", "=", "ALTA"));
        filtros.add(new Filtro("nombrePortal", "=", "extranet"));
        try {
            ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(conn, filtros, orden, usuario);
        } catch (
                ExcepcionConfiguracionXML e
                ) {
            e.printStackTrace();
            throw new ExcepcionSeguridad("Existe un error en la configuración de XML", e);
        }
        return ret;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa.
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     *
     * @param conn         Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                     realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                     las agrupaciones para que se ejecuten en la misma transaccion.
     * @param orden        Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario      El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid el id de la empresa sobre la cual se va obtener las empresas.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuarioAmbos(Connection conn, List<OrdenSQL> orden
            , SecUsuario usuario, BigDecimal secempresaid) throws ExcepcionSeguridad, SQLException {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("estado", "=", "ALTA"));
        filtros.add(new Filtro("nombrePortal", "=", "!cualquier!"));
        try {
            ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(conn, filtros, orden, usuario);
        } catch (
                ExcepcionConfiguracionXML e
                ) {
            e.printStackTrace();
            throw new ExcepcionSeguridad("Existe un error en la configuración de XML", e);
        }
        return ret;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa.
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     *
     * @param conn            Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                        realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                        las agrupaciones para que se ejecuten en la misma transaccion.
     * @param orden           Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario         El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid    el id de la empresa sobre la cual se va obtener las empresas.
     * @param secagrupacionid EL ID de la agrupacion a la cual se va a filtrar las aplicaciones.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones
     * @throws ExcepcionSeguridad
     * @throws SQLException
     * @throws ExcepcionConfiguracionXML
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuarioAgrupacion(Connection conn, List<OrdenSQL> orden
            , SecUsuario usuario, BigDecimal secempresaid, BigDecimal secagrupacionid)
            throws ExcepcionSeguridad, SQLException, ExcepcionConfiguracionXML {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("estado", "=", "ALTA"));
        filtros.add(new Filtro("secagrupacionid", "=", secagrupacionid));

        ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(conn, filtros, orden, usuario);
        return ret;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa y el id de la agrupacion
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     * esto ordena con el parametro del id de la agrupacion.
     *
     * @param dts             Conexion a la base de datos, la cual si se cerrara por que el programador no cierra la conexion
     *                        para que no repita codigo.
     * @param orden           Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario         El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid    el id de la empresa sobre la cual se va obtener las empresas.
     * @param secagrupacionid EL ID de la agrupacion a la cual se va a filtrar las aplicaciones.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones con el id de la agrupacion
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuarioAgrupacion(DataSource dts, List<OrdenSQL> orden
            , SecUsuario usuario, BigDecimal secempresaid, BigDecimal secagrupacionid, String nombrePortal)
            throws ExcepcionSeguridad, SQLException {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("secagrupacionid", "=", secagrupacionid));
        filtros.add(new Filtro("estado", "=", "ALTA"));
        filtros.add(new Filtro("url", "is not null", ""));
        if (!nombrePortal.equals("!cualquier!")) {
            filtros.add(new Filtro("nombrePortal", "in", "('" + literalSql(nombrePortal) + "', '!cualquier!')"));
        }

        ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(dts, filtros, orden, usuario);
        return ret;
    }

    /**
     * Obtiene las aplicaciones asociadas el usuario indicado en el parametro, la llave del usuario se debe de mandar por
     * el bean de usuario, y la lista de aplicaciones sera filtradas dependiendo del id de la empresa y el id de la agrupacion
     * Debido a que el objetivo de este objeto es generar el arbol asociado a la empresa actual somos estrictos a decir
     * que tambien la aplicacion  debe de estar activa, con estado == "ALTA".
     * esto ordena con el parametro del id de la agrupacion.
     *
     * @param conn            Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                        realizar debera de hacerlo.
     * @param orden           Arreglo de bean orden, como se va ordenar la lista de aplicaciones.
     * @param usuario         El usuario de donde se obtienen las aplicaciones.
     * @param secempresaid    el id de la empresa sobre la cual se va obtener las empresas.
     * @param secagrupacionid EL ID de la agrupacion a la cual se va a filtrar las aplicaciones.
     * @return Lista de aplicaciones en base al id de la empresa que se esta seleccionaciones con el id de la agrupacion
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAplicacion> obtenerAplicacionesXUsuarioAgrupacion(Connection conn, List<OrdenSQL> orden
            , SecUsuario usuario, BigDecimal secempresaid, BigDecimal secagrupacionid, String nombrePortal)
            throws ExcepcionSeguridad, SQLException {

        List<Filtro> filtros = new ArrayList<Filtro>();
        List<SecAplicacion> ret = null;

        if (orden == null) {
            orden = new ArrayList<OrdenSQL>();
            orden.add(new OrdenSQL("sec_aplicacion", "etiqueta", "asc"));
        }

        filtros.add(new Filtro("secempresaid", "=", secempresaid));
        filtros.add(new Filtro("secagrupacionid", "=", secagrupacionid));
        filtros.add(new Filtro("estado", "=", "ALTA"));
        filtros.add(new Filtro("url", "is not null", ""));
        if (!nombrePortal.equals("!cualquier!")) {
            filtros.add(new Filtro("nombrePortal", "in", "('" + literalSql(nombrePortal) + "', '!cualquier!')"));
        }

        try {
            ret = (new AplicacionesDAO()).obtenerAplicacionesXUsuario(conn, filtros, orden, usuario);
        } catch (
                ExcepcionConfiguracionXML e
                ) {
            e.printStackTrace();
            throw new ExcepcionSeguridad("Existe un error en la configuración de XML", e);
        }
        return ret;
    }

    /**
     * EN OCASIONES ES POSIBLE QUE NOS ENVIEN LOS PARAMETROS DE USUARIO Y APLICACION, ESTOS POR OBVIEDAD DEBEN DE IR DE FORMA CIFRADA
     * POR ENDE, NECESITAMOS DECODIFICAR EL MISMO PARA LUEGO TODOS LOS VALORES QUE VIENEN AHI COMO USUARIO Y CLAVE VALIDAR
     * SI SON LOS MISMOS QUE TENEMOS CARGADOS EN EL SISTEMA, PARA ESTO SE PROCEDE A CARGAR EL METODO AUTORIZACION.
     *
     * @param dts
     * @param param
     * @param app
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     * @throws ExcepcionUsuarioNoExistente
     */
    public SecUsuario validaAutorizacion(DataSource dts, String param, String app) throws ExcepcionSeguridad, SQLException,
            ExcepcionUsuarioNoExistente {
        SecUsuario usr = null;
        String desc = "";
        String usuario = "";
        String fechaHora = "";
        String appParam = "";
        boolean tienePermiso = false;

        try {
            desc = Cifrado.decrypt(param, claveParametro());
            StringTokenizer tokens = new StringTokenizer(desc, "||");
            if (tokens.countTokens() != 3) {
                throw new ExcepcionSeguridad("Error en información de parámetro de autorización");
            }

            usuario = tokens.nextToken();
            fechaHora = tokens.nextToken();
            appParam = tokens.nextToken();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date fecha = null;
            try {
                fecha = sdf.parse(fechaHora);
            } catch (ParseException e) {
                throw new ExcepcionSeguridad("Error al convertir fecha", e);
            }

            Date fecSys = null;
            try {
                fecSys = obtenerFechaSistema(dts);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ExcepcionSeguridad("Ocurrió un error al tratar de obtener la fecha del sistema, comuníquese con su administrador");
            }

            if (fecha == null) {
                throw new ExcepcionSeguridad("La fecha definida en parámetro es nula");
            }

            // el parametro solo es valido durante dos minutos
            if (fecSys.getTime() - fecha.getTime() > 1000 * 60 * 2 ||
                    fecSys.getTime() - fecha.getTime() < 0) {
                throw new ExcepcionSeguridad("El parametro de autorizacion ha expirado");
            }

            usr = (new UsuariosDAO()).obtenerUsuario(dts, usuario);
            if (!appParam.equals(app)) {
                throw new ExcepcionSeguridad("La aplicación definida en parámetro no es igual a la definida en el argumento del método");
            }

            SecAplicacion aplicacion = null;
            aplicacion = (new AplicacionesDAO()).obtenerAplicacion(dts, app);
            if (aplicacion == null) {
                throw new ExcepcionSeguridad("La aplicación con el nombre indicado no existe.");
            }

            tienePermiso = Autorizar.tienePermisoAplicacion(dts, usr, app);
            if (!tienePermiso) {
                throw new ExcepcionSeguridad("El usuario definida en parámetro no tiene permiso para acceder a esta aplicación");
            }

        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        }
        return usr;
    }


    /**
     * EN OCASIONES ES POSIBLE QUE NOS ENVIEN LOS PARAMETROS DE USUARIO Y APLICACION, ESTOS POR OBVIEDAD DEBEN DE IR DE FORMA CIFRADA
     * POR ENDE, NECESITAMOS DECODIFICAR EL MISMO PARA LUEGO TODOS LOS VALORES QUE VIENEN AHI COMO USUARIO Y CLAVE VALIDAR
     * SI SON LOS MISMOS QUE TENEMOS CARGADOS EN EL SISTEMA, PARA ESTO SE PROCEDE A CARGAR EL METODO AUTORIZACION.
     *
     * @param conn  Conexion a base de datos la cual no se cerrara.
     * @param param parametro cifrado que se envio no solo necesito el archivo con la clave sino tambien con el nombre
     *              de la aplicacion, entre otros valores
     * @param app   nombre de la aplicacion
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     * @throws ExcepcionUsuarioNoExistente
     */
    public SecUsuario validaAutorizacion(Connection conn, String param, String app) throws ExcepcionSeguridad, SQLException,
            ExcepcionUsuarioNoExistente {
        SecUsuario usr = null;
        String desc = "";
        String usuario = "";
        String fechaHora = "";
        String appParam = "";
        boolean tienePermiso = false;

        try {
            desc = Cifrado.decrypt(param, claveParametro());
            StringTokenizer tokens = new StringTokenizer(desc, "||");
            if (tokens.countTokens() != 3) {
                throw new ExcepcionSeguridad("Error en información de parámetro de autorización");
            }

            usuario = tokens.nextToken();
            fechaHora = tokens.nextToken();
            appParam = tokens.nextToken();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date fecha = null;
            try {
                fecha = sdf.parse(fechaHora);
            } catch (ParseException e) {
                throw new ExcepcionSeguridad("Error al convertir fecha", e);
            }

            Date fecSys = null;
            try {
                fecSys = obtenerFechaSistema(conn);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ExcepcionSeguridad("Ocurrió un error al tratar de obtener la fecha del sistema, comuníquese con su administrador");
            }

            if (fecha == null) {
                throw new ExcepcionSeguridad("La fecha definida en parámetro es nula");
            }

            // el parametro solo es valido durante dos minutos
            if (fecSys.getTime() - fecha.getTime() > 1000 * 60 * 2 ||
                    fecSys.getTime() - fecha.getTime() < 0) {
                throw new ExcepcionSeguridad("El parametro de autorizacion ha expirado");
            }

            usr = (new UsuariosDAO()).obtenerUsuario(conn, usuario);
            if (!appParam.equals(app)) {
                throw new ExcepcionSeguridad("La aplicación definida en parámetro no es igual a la definida en el argumento del método");
            }

            SecAplicacion aplicacion = null;
            aplicacion = (new AplicacionesDAO()).obtenerAplicacion(conn, app);
            if (aplicacion == null) {
                throw new ExcepcionSeguridad("La aplicación con el nombre indicado no existe.");
            }

            tienePermiso = Autorizar.tienePermisoAplicacion(conn, usr, app);
            if (!tienePermiso) {
                throw new ExcepcionSeguridad("El usuario definida en parámetro no tiene permiso para acceder a esta aplicación");
            }

        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        } catch (
                ExcepcionConfiguracionXML e) {
            e.printStackTrace();
            throw new ExcepcionSeguridad("Existe un error en la configuración de XML", e);
        }
        return usr;
    }

    /**
     * Genera el parametro de autorización cifrado que debe utilizarse para ingreso de usuario con Single Sign On.
     *
     * @param dts
     * @param usr               El objeto secusuario del cual se desea crear el parámetro.
     * @param nombreAplicacion  nombre identificador de la aplicaión.
     * @return  String con la cadena cifrada correspondiente al parametro de autorizacion
     * @throws ExcepcionSeguridad
     * @throws ExcepcionConfiguracionXML
     * @throws SQLException
     * @throws NamingException
     */
    public String encriptaParametro(DataSource dts, SecUsuario usr, String nombreAplicacion) throws ExcepcionSeguridad,
            ExcepcionConfiguracionXML, SQLException, NamingException {
        String ret = "";
        String param = "";
        try {
            Date dtm = obtenerFechaSistema(dts);
            param = usr.getUsuario() + "||" + usr.getClave() + "||" +
                    ((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(dtm)) + "||" + nombreAplicacion;
            ret = Cifrado.encrypt(param, claveParametro());
        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        } catch (NullPointerException e) {
            throw new ExcepcionSeguridad("Los parametros para encriptacion no pueden ser nulos.", e);
        }
        return ret;
    }

    /**
     * Genera el parametro de autorización cifrado que debe utilizarse para ingreso de usuario con Single Sign On.
     *
     * @param conn
     * @param usr               El objeto secusuario del cual se desea crear el parámetro.
     * @param nombreAplicacion  nombre identificador de la aplicaión.
     * @return  String con la cadena cifrada correspondiente al parametro de autorizacion
     * @throws ExcepcionSeguridad
     * @throws ExcepcionConfiguracionXML
     * @throws SQLException
     */
    public String encriptaParametro(Connection conn, SecUsuario usr, String nombreAplicacion)
            throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException {
        String ret = "";
        String param = "";
        try {
            Date dtm = obtenerFechaSistema(conn);
            param = usr.getUsuario() + "||" + usr.getClave() + "||" +
                    ((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(dtm)) + "||" + nombreAplicacion;
            ret = Cifrado.encrypt(param, claveParametro());
        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        } catch (NullPointerException e) {
            throw new ExcepcionSeguridad("Los parametros para encriptacion no pueden ser nulos.", e);
        }
        return ret;
    }

    /**
     * Genera el parametro de autorización cifrado que debe utilizarse para ingreso de usuario con Single Sign On.
     *
     * @param dts
     * @param usr               El objeto secusuario del cual se desea crear el parámetro.
     * @param nombreAplicacion  nombre identificador de la aplicaión.
     * @return  String con la cadena cifrada correspondiente al parametro de autorizacion
     * @throws ExcepcionSeguridad
     * @throws ExcepcionConfiguracionXML
     * @throws SQLException
     * @throws NamingException
     */
    public String encriptaParametroPortal(DataSource dts, SecUsuario usr, String nombreAplicacion)
            throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException, NamingException {
        String ret = "";
        String param = "";
        try {
            Date dtm = obtenerFechaSistema(dts);
            param = usr.getUsuario() + "||" + ((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(dtm)) + "||" + nombreAplicacion;
            ret = Cifrado.encrypt(param, claveParametro());
        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        } catch (NullPointerException e) {
            throw new ExcepcionSeguridad("Los parametros para encriptacion no pueden ser nulos.", e);
        }
        return ret;
    }

    /**
     * Genera el parametro de autorización cifrado que debe utilizarse para ingreso de usuario con Single Sign On.
     *
     * @param conn
     * @param usr               El objeto secusuario del cual se desea crear el parámetro.
     * @param nombreAplicacion  nombre identificador de la aplicaión.
     * @return  String con la cadena cifrada correspondiente al parametro de autorizacion
     * @throws ExcepcionSeguridad
     * @throws ExcepcionConfiguracionXML
     * @throws SQLException
     */
    public String encriptaParametroPortal(Connection conn, SecUsuario usr, String nombreAplicacion)
            throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException {
        String ret = "";
        String param = "";

        try {
            Date dtm = obtenerFechaSistema(conn);
            param = usr.getUsuario() + "||" + ((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(dtm)) + "||" + nombreAplicacion;
            ret = Cifrado.encrypt(param, claveParametro());
        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        } catch (NullPointerException e) {
            throw new ExcepcionSeguridad("Los parametros para encriptacion no pueden ser nulos.", e);
        }
        return ret;
    }


    /**
     * Descifra un parametro de autorización cifrado.
     *
     * @param param parametro cifrado
     * @return el parametro descifrado
     * @throws ExcepcionSeguridad
     */
    public String desencriptaParametro(String param) throws ExcepcionSeguridad {
        String ret = "";
        try {
            ret = Cifrado.decrypt(param, claveParametro());
        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad("Ocurrió un error en el cifrado de parámetro.", e);
        }
        return ret;
    }


    /**
     * Devuelve la URL del portal, la aplicacion por ningun motivo puede ser nula como parametro, evitar pasarle un "" ó un nulo, generara que el método
     * no cargue data, es obligatorio enviar el nombre de la aplicación de 
     * Recordar que la aplicación debe de tener un portal asociado, por ningun motivo el campo NOMBREPORTAL no puede ser nulo, si no tuviera uno
     * especifico que debe de ir, se debe de agregar uno con el nombre de "cualquier" quien entenderá que es un portal universal y donde quiera 
     * uno puede encontrarlo.
     * 
     * @param dts	una conexion a la base de datos
     * @param nombreAplicacion	Es el nombre de la aplicación, del cual sabremos cual es la aplicación
     * @return URL portal
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public String obtenerUrlPortal(DataSource dts, String nombreAplicacion) throws ExcepcionSeguridad, SQLException {
        String ret = "";
        List<Filtro> filtros = null;
        List<SecPortal> portales = null;
        SecAplicacion aplicacion = null;

        //buscando la aplicación
        aplicacion = (new AplicacionesDAO()).obtenerAplicacion(dts, nombreAplicacion);
        if (aplicacion == null) {
            throw new ExcepcionSeguridad("Error al obtener url de portal, no se encontró la aplicación con nombre " + nombreAplicacion);
        }

        //obteniendo el portal, filtramos el nombre del portal siempre y cuando el nombre del portal no sea de alguna manera "cualquier" que si es cualquier
        //no se pone el filtro
        if (!aplicacion.getNombrePortal().equals("!cualquier!")) {
            filtros = new ArrayList<Filtro>();
            filtros.add(new Filtro("nombre", "=", aplicacion.getNombrePortal()));
        }
        //se hubicara por medio del metodo el portal de lo cual encontraremos la URL con la cual estamos lista
        portales = (new PortalDAO()).obtenerPortales(dts, filtros, null); //se obtiene el listado de portales que se filtraron con el nombre del portal donde esta la aplicación
        if (portales != null && portales.size() > 0) { //encontro por lo menos un portal
            ret = portales.get(0).getUrl(); //por fines de aplicacion se deja sentado que solo tenemos un portal por ende nos quedamos con el primero
        }

        return ret;
    }

    /**
     * Devuelve la URL del portal, la aplicacion por ningun motivo puede ser nula como parametro, evitar pasarle un "" ó un nulo, generara que el método
     * no cargue data, es obligatorio enviar el nombre de la aplicación de 
     * Recordar que la aplicación debe de tener un portal asociado, por ningun motivo el campo NOMBREPORTAL no puede ser nulo, si no tuviera uno
     * especifico que debe de ir, se debe de agregar uno con el nombre de "cualquier" quien entenderá que es un portal universal y donde quiera 
     * uno puede encontrarlo.
     * 
     * @param conn	Conexion a la base de datos, la cual no se cerrara
     * @param nombreAplicacion	Es el nombre de la aplicación, del cual sabremos cual es la aplicación
     * @return URL portal
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public String obtenerUrlPortal(Connection conn, String nombreAplicacion) throws ExcepcionSeguridad, SQLException {
        String ret = "";
        List<Filtro> filtros = null;
        List<SecPortal> portales = null;
        SecAplicacion aplicacion = null;

        //buscando la aplicación
        aplicacion = (new AplicacionesDAO()).obtenerAplicacion(conn, nombreAplicacion);
        if (aplicacion == null) {
            throw new ExcepcionSeguridad("Error al obtener url de portal, no se encontró la aplicación con nombre " + nombreAplicacion);
        }

        //obteniendo el portal, filtramos el nombre del portal siempre y cuando el nombre del portal no sea de alguna manera "cualquier" que si es cualquier
        //no se pone el filtro
        if (!aplicacion.getNombrePortal().equals("!cualquier!")) {
            filtros = new ArrayList<Filtro>();
            filtros.add(new Filtro("nombre", "=", aplicacion.getNombrePortal()));
        }
        //se hubicara por medio del metodo el portal de lo cual encontraremos la URL con la cual estamos listo
        portales = (new PortalDAO()).obtenerPortales(conn, filtros, null); //se obtiene el listado de portales que se filtraron con el nombre del portal donde esta la aplicación
        if (portales != null && portales.size() > 0) { //encontro por lo menos un portal
            ret = portales.get(0).getUrl(); //por fines de aplicacion se deja sentado que solo tenemos un portal por ende nos quedamos con el primero
        }

        return ret;
    }

    /**
     * Obtiene la fecha del sistema, con esto se obliga al programador sacar la fecha exacta de la base de datos
     * evitando asi tener muchos registros duplicados y casi identicos en lo que hubiera diferencia de fecha, esto 
     * tambien ayudara a que si el programador a cambiado la fecha de su maquina no tenga problemas por ninguna
     * existencia de eventos desdes la incorrecta hora.
     * 
     * @param dts, una conexion a la base de datos, la conexion obtenida se cierra al terminar
     * @return fecha del sistema, esta fecha es tomada a partir de la base de datos
     * @throws ExcepcionSeguridad
     * @throws SQLException
     * @throws NamingException
     * @throws ExcepcionConfiguracionXML
     */
    public Date obtenerFechaSistema(DataSource dts) throws ExcepcionConfiguracionXML, SQLException, NamingException, ExcepcionSeguridad {
        Date ret = null;
        Connection conn = null;

        try {
            conn = dts.getConnection();
            ret = obtenerFechaSistema(conn);
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        return ret;
    }

    /**
     * Obtiene la fecha del sistema, con esto se obliga al programador sacar la fecha exacta de la base de datos
     * evitando asi tener muchos registros duplicados y casi identicos en lo que hubiera diferencia de fecha, esto 
     * tambien ayudara a que si el programador a cambiado la fecha de su maquina no tenga problemas por ninguna
     * existencia de eventos desdes la incorrecta hora.
     * 
     * @param conn, Conexion a la base de datos, la cual no se cerrara
     * @return fecha del sistema, esta fecha es tomada a partir de la base de datos
     * @throws SQLException
     * @throws ExcepcionConfiguracionXML
     */
    public Date obtenerFechaSistema(Connection conn) throws ExcepcionConfiguracionXML, SQLException {
        Date ret = null;
        ConfigXMLModSec confXML = new ConfigXMLModSec();
        ConfiguracionModSec conf = confXML.obtenerConfiguracion();
        Statement stm = null;
        ResultSet rst = null;

        try {
            stm = conn.createStatement();
            rst = stm.executeQuery(conf.getHoraSistema());
            rst.next();
            ret = new Date(rst.getTimestamp(1).getTime());
        } finally {
            if (rst != null) {
                rst.close();
            }
            if (stm != null) {
                stm.close();
            }
            rst = null;
            stm = null;
        }

        return ret;
    }

    /**
     * Obtiene la aplicacion a partir de su nombre.
     *
     * @param dts   una conexion a base de datos
     * @param nombre  el nombre con el que esta identificada la aplicacion
     * @return  la aplicacion solicitada.
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecAplicacion obtenerAplicacion(DataSource dts, String nombre) throws ExcepcionSeguridad, SQLException {

        Connection conn = null;
        SecAplicacion ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new AplicacionesDAO()).obtenerAplicacion(conn, nombre);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        return ret;
    }

    /**
     * Obtiene la aplicacion a partir de su nombre.
     *
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param nombre  el nombre con el que esta identificada la aplicacion
     * @return  la aplicacion solicitada.
     * @throws ExcepcionSeguridad
     */
    public SecAplicacion obtenerAplicacion(Connection conn, String nombre) throws ExcepcionSeguridad {

        SecAplicacion ret = null;
        ret = (new AplicacionesDAO()).obtenerAplicacion(conn, nombre);
        return ret;
    }

    
    
    /**********************  INICIO DE ENTIDAD EMPRESAS  ***********************/
    
    
    /**
     * Obtiene la empresa segun el id que se le pase por parametro $se efecturará la busqueda, esto de acuerdo a la llave de empresa
     *
     * @param dts	una conexion a la base de datos
     * @param secempresaid el id de la empresa.
     * @return  el objeto de la empresa
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecEmpresa obtenerEmpresa(DataSource dts, BigDecimal secempresaid) throws ExcepcionSeguridad, SQLException {

        Connection conn = null;
        SecEmpresa ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new EmpresasDAO()).obtenerEmpresa(conn, secempresaid);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        return ret;
    }

    /**
     * Obtiene la empresa segun el id que se le pase por parametro $se efecturará la busqueda, esto de acuerdo a la llave de empresa
     *
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param secempresaid el id de la empresa.
     * @return  el objeto de la empresa
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecEmpresa obtenerEmpresa(Connection conn, BigDecimal secempresaid) throws ExcepcionSeguridad, SQLException {

        SecEmpresa ret = null;
        ret = (new EmpresasDAO()).obtenerEmpresa(conn, secempresaid);
        return ret;
    }
    
    
    /**
     * Obtiene la empresa segun la información que se le pase por parametro $se efecturará la busqueda
     * @param dts	una conexion a la base de datos
     * @param nombreEmpresa, nombre identificador de la empresa
     * @return  el objeto de la empresa
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecEmpresa obtenerEmpresa(DataSource dts, String nombreEmpresa) throws ExcepcionSeguridad, SQLException {

        Connection conn = null;
        SecEmpresa ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new EmpresasDAO()).obtenerEmpresa(conn, nombreEmpresa);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        return ret;
    }

    /**
     * Obtiene la empresa segun la información que se le pase por parametro $se efecturará la busqueda
     *
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param nombreEmpresa, nombre identificador de la empresa
     * @return  el objeto de la empresa
     * @throws ExcepcionSeguridad
     */
    public SecEmpresa obtenerEmpresa(Connection conn, String nombreEmpresa) throws ExcepcionSeguridad {

        SecEmpresa ret = null;
        ret = (new EmpresasDAO()).obtenerEmpresa(conn, nombreEmpresa);
        return ret;
    }

    
    /**********************  FIN DE ENTIDAD EMPRESAS  ***********************/


    /**
     * Notifica por correo electronico o no, lo cual nos dira si se esta utilizando o no.
     * como es normal y como lo describimos en el sistema, para los usuarios que no cuenten con una cuenta de correo
     * almenos que utilicen cuentas externas, no tiene sentido utilizar la notificacion por eso, por ese motivo se agrega
     * la capacidad del sistema de poder decir si el modulo enviara correo o no, si se esta utilizando o no cada una de las notificaciones.
     * Esto es variable a la empresa que lo necesite.
     * 
     * @param dts	una conexion a la base de datos
     * @param usuario el usuario que se tiene para hacer la consulta
     * @return El valor de false o true si esta notificando o no.
     * @throws ExcepcionSeguridad
     * @throws ExcepcionUsuarioNoExistente
     */
    public boolean notificaCorreo(DataSource dts, String usuario) throws ExcepcionSeguridad
            , ExcepcionUsuarioNoExistente {

        boolean ret = false;
        Connection conn = null;
        SecUsuario usr = null;
        SecUsuarioEmpresa usrEmp = null;
        SecConfiguracion config = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            //obteniendo el usuario
            usr = (new UsuariosDAO()).obtenerUsuario(conn, usuario);
            //obteniendo la empresa maestra del usuario
            usrEmp = (new UsuarioEmpresaDAO()).obtenerUsuarioEmpresaMaestra(conn, usr.getSecusuarioid());
            //obtenemos la configuración de esta empresa
            config = (new ConfiguracionDAO()).obtenerConfiguracion(conn, usrEmp.getSecempresaid());

            if (config != null && config.getNotificaCorreo() != null &&
                    config.getNotificaCorreo().equals(new BigDecimal(1))) {
                ret = true;
            }
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } 
		catch (
				ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML",
                    e);
        }
        finally {
            if (conn != null) {
                try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
                conn = null;
            }
        }

        return ret;
    }

    /**
     * Notifica por correo electronico o no, lo cual nos dira si se esta utilizando o no.
     * como es normal y como lo describimos en el sistema, para los usuarios que no cuenten con una cuenta de correo
     * almenos que utilicen cuentas externas, no tiene sentido utilizar la notificacion por eso, por ese motivo se agrega
     * la capacidad del sistema de poder decir si el modulo enviara correo o no, si se esta utilizando o no cada una de las notificaciones.
     * Esto es variable a la empresa que lo necesite.
     * 
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param usuario el usuario que se tiene para hacer la consulta
     * @return El valor de false o true si esta notificando o no.
     * @throws ExcepcionSeguridad
     * @throws ExcepcionUsuarioNoExistente
     */
    public boolean notificaCorreo(Connection conn, String usuario) throws ExcepcionSeguridad
            , ExcepcionUsuarioNoExistente {

        boolean ret = false;
        SecUsuario usr = null;
        SecUsuarioEmpresa usrEmp = null;
        SecConfiguracion config = null;

        try {
            //obteniendo el usuario
            usr = (new UsuariosDAO()).obtenerUsuario(conn, usuario);
            //obteniendo la empresa maestra del usuario
            usrEmp = (new UsuarioEmpresaDAO()).obtenerUsuarioEmpresaMaestra(conn, usr.getSecusuarioid());
            //obtenemos la configuración de esta empresa
            config = (new ConfiguracionDAO()).obtenerConfiguracion(conn, usrEmp.getSecempresaid());

            if (config != null && config.getNotificaCorreo() != null &&
                    config.getNotificaCorreo().equals(new BigDecimal(1))) {
                ret = true;
            }
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        }
        catch (
				ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML",
	                 e);
		}

        return ret;
    }


    /* Métodos para Agrupaciones */


    /**
     * buscara la agrupacion con esas caracteristicas de usuario, empresa:
     * estaremos buscando a traves de llaves de las qcarterisiticas que necesitamos, que son el id del 
     * @p usuario y @empresa, en el bean que se envia debe de venir @SecUsuario y @SecEmpresa en la interfaz @UsuarioEmpresaAgrupacionBean
     *
     * @param dts	una conexion a la base de datos
     * @param filtrosArray filtros que se puede utilizar para obtener las agrupaciones filtradas
     * @param orden ordenamiento si se desea
     * @param usuario busqueda por el id del usuario que se tiene
     * @param empresa busqueda por el id de la empresa por el cual se filtrara.
     * @return Lista de las agrupaciones de la empresa y usuario solicitado
     * @throws ExcepcionSeguridad
     */
    public List<SecAgrupacion> obtenerAgrupacionXUsuario(DataSource dts, List<Filtro> filtrosArray
            , List<OrdenSQL> orden, SecUsuario usuario, SecEmpresa empresa) throws ExcepcionSeguridad, SQLException {

        List<SecAgrupacion> ret = null;

        try {
            ret = (new AgrupacionesDAO()).obtenerAgrupacionesXUsuario(dts, filtrosArray, orden, usuario, empresa);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } 

        return ret;
    }

    /**
     * buscara la agrupacion con esas caracteristicas de usuario, empresa:
     * estaremos buscando a traves de llaves de las qcarterisiticas que necesitamos, que son el id del 
     * @p usuario y @empresa, en el bean que se envia debe de venir @SecUsuario y @SecEmpresa en la interfaz @UsuarioEmpresaAgrupacionBean
     *
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param filtrosArray	filtros que se puede utilizar para obtener las agrupaciones filtradas
     * @param orden	ordenamiento si se desea
     * @param usuario busqueda por el id del usuario
     * @param empresa busqueda por el id de la empresa
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAgrupacion> obtenerAgrupacionXUsuario(Connection conn, List<Filtro> filtrosArray
            , List<OrdenSQL> orden, SecUsuario usuario, SecEmpresa empresa) throws ExcepcionSeguridad, SQLException {

        List<SecAgrupacion> ret = null;

        try {
            //obteniendo el listado
            ret = (new AgrupacionesDAO()).obtenerAgrupacionesXUsuario(conn, filtrosArray, orden, usuario, empresa);
        }
        catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } catch (
				ExcepcionConfiguracionXML e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad(getClass().getName() + "Existe un error en el archivo XML de Configuracion", e);
		}

        return ret;
    }


    /**
     * buscara la agrupacion con esas caracteristicas de usuario, empresa:
     * estaremos buscando a traves de llaves de las qcarterisiticas que necesitamos, que son el id del 
     * @p usuario y @empresa, en el bean que se envia debe de venir @SecUsuario y @SecEmpresa en la interfaz @UsuarioEmpresaAgrupacionBean
     *
     * @param dts	una conexion a la base de datos
     * @param filtrosArray	filtros que se puede utilizar para obtener las agrupaciones filtradas
     * @param orden	ordenamiento si se desea
     * @param usuario busqueda por el id del usuario
     * @param empresa busqueda por el id de la empresa
     * @param nombrePortal Nombre donde se esta ejecutando la aplicacion
     * @return	Lista con las agrupaciones que pertenecen al usuario@usuario y la empresa @empresa
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAgrupacion> obtenerAgrupacionXUsuario(DataSource dts, List<Filtro> filtrosArray
            , List<OrdenSQL> orden, SecUsuario usuario, SecEmpresa empresa, String nombrePortal)
            throws ExcepcionSeguridad, SQLException {

        List<SecAgrupacion> ret = null;

        try {
            //obteniendo el listado
            ret = (new AgrupacionesDAO()).obtenerAgrupacionesPortalXUsuario(dts, filtrosArray, orden, usuario, empresa, nombrePortal);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } 

        return ret;
    }

    /**
     * buscara la agrupacion con esas caracteristicas de usuario, empresa:
     * estaremos buscando a traves de llaves de las qcarterisiticas que necesitamos, que son el id del 
     * @p usuario y @empresa, en el bean que se envia debe de venir @SecUsuario y @SecEmpresa en la interfaz @UsuarioEmpresaAgrupacionBean
     *
     * @param conn
     * @param filtrosArray	filtros que se puede utilizar para obtener las agrupaciones filtradas
     * @param orden	ordenamiento si se desea
     * @param usuario busqueda por el id del usuario
     * @param empresa busqueda por el id de la empresa
     * @param nombrePortal Nombre donde se esta ejecutando la aplicacion
     * @return
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAgrupacion> obtenerAgrupacionXUsuario(Connection conn, List<Filtro> filtrosArray
            , List<OrdenSQL> orden, SecUsuario usuario, SecEmpresa empresa, String nombrePortal)
            throws ExcepcionSeguridad, SQLException {

        List<SecAgrupacion> ret = null;

        try {
            //obteniendo el listado
            ret = (new AgrupacionesDAO()).obtenerAgrupacionesPortalXUsuario(conn, filtrosArray, orden, usuario, empresa, nombrePortal);
        } catch (
				ExcepcionConfiguracionXML e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad(getClass().getName() + "Existe un error en el archivo XML de Configuracion", e);
		}

        return ret;
    }
    
    /**
     * buscara la agrupacion con esas caracteristicas y retornara la agrupación del id solicitado
     *
     * @param dts	una conexion a la base de datos
     * @param secagrupacionid el id de la agrupacion a buscar
     * @return el objeto de la agrupacion deseada segun el id del mismo.
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecAgrupacion obtenerAgrupacion(DataSource dts, BigDecimal secagrupacionid)
            throws ExcepcionSeguridad, SQLException {

        Connection conn = null;
        SecAgrupacion ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new AgrupacionesDAO()).obtenerAgrupacion(conn, secagrupacionid);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        return ret;
    }

    /**
     * buscara la agrupacion con esas caracteristicas y retornara la agrupación del id solicitado
     *
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param secagrupacionid el id de la agrupacion a buscar
     * @return el objeto de la agrupacion deseada segun el id del mismo.
     * @throws ExcepcionSeguridad
     */
    public SecAgrupacion obtenerAgrupacion(Connection conn, BigDecimal secagrupacionid) throws ExcepcionSeguridad {

        SecAgrupacion ret = null;

        ret = (new AgrupacionesDAO()).obtenerAgrupacion(conn, secagrupacionid);

        return ret;
    }

    /**
     * Obtenemos el atributo del usuario que se nos ha indicado a partir del nombre del mismo atributo y del usuario.
     * estos atributos del usuario evitan obrar mucha informacion de los usuarios que no utilizan en ocaciones, logrando con esto una mayor optimizacion 
     * de informacion.
     * @param dts	una conexion a la base de datos
     * @param nombre el nombre del atributo
     * @param usuario el objeto del usuario
     * @return El atributo del usuario
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecAtributoUsuario obtenerAtributoUsuario(DataSource dts, String nombre, SecUsuario usuario) throws ExcepcionSeguridad
            , SQLException {
        Connection conn = null;
        SecAtributoUsuario ret = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new AtributosUsuarioDAO()).obtenerAtributoUsuario(conn, nombre, usuario, null);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        }  finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        return ret;
    }

    /**
     * Obtenemos el atributo del usuario que se nos ha indicado a partir del nombre del mismo atributo y del usuario.
     * @param conn	Conexion a la base de datos, la cual no se cerrara
     * @param nombre el nombre del atributo
     * @param usuario el objeto del usuario
     * @return El atributo del usuario
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public SecAtributoUsuario obtenerAtributoUsuario(Connection conn, String nombre, SecUsuario usuario) throws ExcepcionSeguridad
            , SQLException {
        SecAtributoUsuario ret = null;

        ret = (new AtributosUsuarioDAO()).obtenerAtributoUsuario(conn, nombre, usuario, null);

        return ret;
    }

    /**
     * Obtiene en una lista todos los atributos de usuario a partir del usuario indicado.
     * @param dts	una conexion a la base de datos
     * @param usuario el objeto del usuario
     * @return lista con los atributos del los usuarios consultados
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAtributoUsuario> obtenerAtributosUsuario(DataSource dts, SecUsuario usuario)
            throws ExcepcionSeguridad, SQLException {

        Connection conn = null;
        List<SecAtributoUsuario> ret = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new AtributosUsuarioDAO()).obtenerAtributosXUsuario(conn, usuario);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        }
        catch (
				ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML",
	                e);
		}
        finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }    

        return ret;
    }

    /**
     * Obtiene en una lista todos los atributos de usuario a partir del usuario indicado.
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param usuario el objeto del usuario
     * @return lista con los atributos del los usuarios consultados
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecAtributoUsuario> obtenerAtributosUsuario(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad
            , SQLException {

        List<SecAtributoUsuario> ret = null;

        try {
            ret = (new AtributosUsuarioDAO()).obtenerAtributosXUsuario(conn, usuario);
        }
        catch (
				ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML",
	                e);
		}

        return ret;
    }

    /**
     * Obtiene un listado de los usuarios que se tienen en este momento, ordenados por usuario.
     * 
     * @param dts	una conexion a la base de datos
     * @return
     * @throws ExcepcionSeguridad, SQLException
     */
    public List<SecUsuario> obtenerUsuarios(DataSource dts) throws ExcepcionSeguridad, SQLException {

        Connection conn = null;
        List<SecUsuario> ret = null;
        List<Orden> orden = new ArrayList<Orden>();
        orden.add(new Orden("usuario", "asc"));

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new UsuariosDAO()).obtenerUsuarios(conn, null, orden);
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } catch (
				ExcepcionUsuarioNoExistente e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error el usuario no existe",
                    e);
		}
        finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }          

        return ret;
    }
	
	/**
     * Obtiene un listado de los usuarios que se tienen en este momento, ordenados por usuario.
     * 
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @return
     * @throws ExcepcionSeguridad, SQLException
     */
    public List<SecUsuario> obtenerUsuarios(Connection conn) throws ExcepcionSeguridad, SQLException {

        List<SecUsuario> ret = null;
        List<Orden> orden = new ArrayList<Orden>();
        orden.add(new Orden("usuario", "asc"));

        try {
            ret = (new UsuariosDAO()).obtenerUsuarios(conn, null, orden);
        }
        catch (
				ExcepcionUsuarioNoExistente e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error el usuario no existe",
	                e);
		}

        return ret;
    }

	
	/**
     * Obtiene los usuarios asociados a la empresa indicada.
     * @param dts	una conexion a la base de datos
     * @param empresa	Parametro que contiene el id de la empresa por la cual se requiere filtrar.
     * @return
     * @throws ExcepcionSeguridad, SQLException
     */
    public List<SecUsuario> obtenerUsuariosXEmpresa(DataSource dts, SecEmpresa empresa) throws ExcepcionSeguridad
            , SQLException {

        Connection conn = null;
        List<SecUsuario> ret = null;
       
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = (new UsuariosDAO()).obtenerUsuariosXEmpresa(conn, empresa.getSecempresaid());
        } catch ( SQLException e) {
            throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos",
                    e);
        } catch (
				ExcepcionUsuarioNoExistente e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error el usuario no existe",
                   e);
		}
        finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }    

        return ret;
    }
	
	/**
     * Obtiene los usuarios asociados a la empresa indicada.
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param empresa	Parametro que contiene el id de la empresa por la cual se requiere filtrar.
     * @return
     * @throws ExcepcionSeguridad, SQLException
     */
    public List<SecUsuario> obtenerUsuariosXEmpresa(Connection conn, SecEmpresa empresa) throws ExcepcionSeguridad
            , SQLException {

        List<SecUsuario> ret = null;

        try {
            ret = (new UsuariosDAO()).obtenerUsuariosXEmpresa(conn, empresa.getSecempresaid());
        }
        catch (
				ExcepcionUsuarioNoExistente e) {
			throw new ExcepcionSeguridad(getClass().getName() + ": Error el usuario no existe",
                  e);
		}

        return ret;
    }



    /* Métodos para Portales */

    /**
     * Obtiene los valores de portales, aqui procedera ah obtener todos los portales que esten cargados.
     *
     * @param dts   una conexion a la base de datos
     * @param filtros filtros a utilizar si se quieren, no son necesarios.
     * @param orden el ordenamiento que se quiere, no se necesita, se puede mandar nulo.
     * @return Listado de portales.
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecPortal> obtenerPortales(DataSource dts, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException {

        List<SecPortal> ret = null;
        //obteniendo el listado de portales
        ret = (new PortalDAO()).obtenerPortales(dts, filtros, orden);
        return ret;
    }

    /**
     * Obtiene los valores de portales, aqui procedera ah obtener todos los portales que esten cargados.
     *
     * @param conn  Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                 realizar debera de hacerlo, el objetivo de este parametro es poder coordinar el obtener
     *                 las agrupaciones para que se ejecuten en la misma transaccion.
     * @param filtros filtros a utilizar si se quieren, no son necesarios.
     * @param orden el ordenamiento que se quiere, no se necesita, se puede mandar nulo.
     * @return Listado de portales.
     * @throws ExcepcionSeguridad
     * @throws SQLException
     */
    public List<SecPortal> obtenerPortales(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException {

        List<SecPortal> ret = null;
        //obteniendo el listado de portales
        ret = (new PortalDAO()).obtenerPortales(conn, filtros, orden);
        return ret;
    }
	
	
	//-------------------------	APLICACIONES FAVORITAS ---------------------------

	//-------------------------	INICIO  ---------------------------
    /**
     * Ingresa la aplicacion como favorita segun el usuario y el id de la aplicacion que se le pase al metodo
	 * esta se enlaza a el {@link SecAplicacion (entity - sec_aplicacion)} con la llave del campo SECAPLICACIONID
	 * al igual que a el usuario de {@link SecUsuario (entity - sec_usuario)} por medio del SECUSUARIOID
     *
     * @param conn	Conexion a la base de datos, la cual no se cerrara, el programador 
     * si lo necesita realizar debera de hacerlo, el objetivo de este parametro es poder coordinar 
     * la operacion para que se ejecute en la misma transaccion.
     *
     * @param secusuarioid    <<Tabla Sec_user>> El Id del usuario quien quiere agregar la aplicacion a la opcion del favorito.
     * @param secempresaid    El id de la empresa.
     * @param secaplicacionid <<Tabla Sec_app>> El ID de la aplicacion que se quiere agregar a los favoritos.
     * @throws ExcepcionSeguridad <ul><li>Cuando el ID de la aplicacion, de la empresa o del Usuario sea nulo.</li>
     * <li>Cuando la aplicacion ya existe en favoritos o se produce otro error de SQL.</li></ul>
     */
	public void insertarAplicacionFavorita(Connection conn, BigDecimal secusuarioid, BigDecimal secempresaid, BigDecimal secaplicacionid)
		throws ExcepcionSeguridad {

		Statement stm = null;
		
		if (secusuarioid == null) {
			throw new ExcepcionSeguridad("Debe de indicar el id usuario");
		}

		if (secempresaid == null) {
			throw new ExcepcionSeguridad("Debe de indicar el id de la empresa");
		}

		if (secaplicacionid == null) {
			throw new ExcepcionSeguridad("Debe de indicar el id de la aplicación");
		}

		
		try {
			stm = conn.createStatement();
			stm.execute("insert into sec_aplicacion_favorita  (secusuarioid, secempresaid, secaplicacionid, creado_el) values (" + secusuarioid + ", " + secempresaid + ", " + secaplicacionid + ",sysdate)");
		}
		catch (SQLException e) {
			// el codigo de error 1 indica llave duplicada
			if (e.getErrorCode() == 1) {
				throw new ExcepcionSeguridad("La aplicación que desea agregar ya existe en favoritos.", e);
			} else {
				throw new ExcepcionSeguridad("Ocurrió una excepción de SQL no controlada.", e);
			}
		}
		finally {
			if (stm != null){	
				try {
					stm.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			stm = null;
			
		}

		return;

	}
    /**
     * Elimina la aplicacion de los favoritos del usuario, este elimina la relacion logica que existe en el usuario con la 
	 * aplicacion que tenia como favorito este usuario, solo necesitamos del usuario y de la aplicacion.
     *
     * @param conn	Conexion hacia la base de datos, la cual no se cerrara.
     *
     * @param secusuarioid    <<Tabla Sec_user>> El Id del usuario quien quiere quitar la aplicacion 
	 * a la opcion del favorito.
     * @param secaplicacionid <<Tabla Sec_app>> El ID de la aplicacion que se quiere quitar de los favoritos.
     * @throws ExcepcionSeguridad <ul><li>Cuando el ID de la aplicacion o del Usuario sea nulo.</li>
     * <li>Cuando se produce un error de SQL.</li></ul>
     */
	public void eliminarAplicacionFavorita(Connection conn,BigDecimal secusuarioid, BigDecimal secaplicacionid)
		throws ExcepcionSeguridad {

		Statement stm = null;
		
		if (secusuarioid == null) {
			throw new ExcepcionSeguridad("Debe de indicar el id usuario");
		}
		
		if (secaplicacionid == null) {
			throw new ExcepcionSeguridad("Debe de indicar el id de la aplicación");
		}
		
		try {
			stm = conn.createStatement();
			stm.execute("delete sec_aplicacion_favorita  where  secusuarioid = " + secusuarioid + " and    secaplicacionid = " + secaplicacionid);
		}
		catch (SQLException e) {
			throw new ExcepcionSeguridad("Ocurrió una excepción de SQL no controlada.", e);
		}
		finally {
			if (stm != null){
				try {
					stm.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			stm = null;
		}

		return;
	}

    /**
     * Obtiene las aplicaciones activas que el usuario tiene marcadas como favoritas en la empresa indicada,
     * ordenadas por etiqueta.
	 * esta se enlaza a el {@link SecAplicacion (entity - sec_aplicacion)} con la llave del campo SECAPLICACIONID
     *
     * @param conn	Conexion hacia la base de datos, la cual no se cerrara.
     *
     * @param secusuarioid    <<Tabla Sec_user>> El Id del usuario.
	 *
	 * @param secempresaid <<Tabla Sec_empr>> El id de la empresa de las aplicaciones.
	 * 
     * @return Listado con las aplicaciones marcadas como favoritas
     * @throws ExcepcionSeguridad Cuando se produce un error de SQL.
	 *
	 * @see SecAplicacion
     */
	public List<SecAplicacion> obtenerAplicacionesFavoritas(Connection conn,BigDecimal secusuarioid, BigDecimal secempresaid)
		throws ExcepcionSeguridad {

		List<SecAplicacion> ret = null;
		String query = "";

		query = "select a.SECAPLICACIONID SECAPLICACIONID, a.SECEMPRESAID SECEMPRESAID,  a.NOMBRE NOMBRE, a.ETIQUETA ETIQUETA, a.DESCRIPCION DESCRIPCION,  a.URL URL, a.IMAGEN IMAGEN, a.CREADO_EL CREADOEL,  a.CREADO_POR CREADOPOR, a.MODIFICADO_EL MODIFICADOEL,  a.MODIFICADO_POR MODIFICADOPOR, a.ESTADO ESTADO,  a.SECAGRUPACIONID SECAGRUPACIONID, a.ENVIA_PARAMETRO ENVIAPARAMETRO,  a.NUEVA_VENTANA NUEVAVENTANA, a.NOMBRE_PORTAL NOMBREPORTAL from   sec_aplicacion a, sec_aplicacion_usuario b, sec_aplicacion_favorita c where  a.secaplicacionid = b.secaplicacionid  and    a.secempresaid = " + secempresaid + " and    b.secusuarioid = " + secusuarioid + " and    a.secaplicacionid = c.secaplicacionid " + " and    b.secusuarioid = c.secusuarioid " + " and    a.estado = 'ALTA' " + " order by etiqueta ";
		QueryRunner qry = new QueryRunner();
		BeanListHandler blh = new BeanListHandler(SecAplicacion.class);

		try {
			ret = (List<SecAplicacion>)qry.query(conn, query, blh);
		}
		catch (SQLException e) {
			throw new ExcepcionSeguridad("Ocurrió una excepción de SQL no controlada.", e);
		}

		return ret;
	}

	//-------------------------	FIN   ---------------------------

	//-------------------------	PARAMETROS DEL SISTEMA ---------------------------
	
	//-------------------------	INICIO  ---------------------------
    /**
     * Obtiene el valor de un parametro del sistema a partir de su nombre.
	 *
     * @param conn    Conexion a la base de datos, la cual no se cerrara, el programador si lo necesita
     *                realizar debera de hacerlo, el objetivo de este parametro es poder coordinar la
     *                consulta para que se ejecute en la misma transaccion.
     * @param nombreParametro Nombre del parametro del sistema
     * @return El valor que se obtiene a partir del parametro que el usuario pide, este es devuelto por medio de un string
     * @throws ExcepcionSeguridad <ul><li>Cuando el nombre del parametro es nulo.</li>
     * <li>Cuando el parametro con el nombre indicado no existe.</li>
     * <li>Cuando se produce un error de SQL.</li></ul>
     */
	public String obtieneParametro(Connection conn,String nombreParametro)
		throws ExcepcionSeguridad {

		String ret = "";
		PreparedStatement stm = null;
		ResultSet rst = null;

		if (nombreParametro == null) {
			throw new ExcepcionSeguridad("Debe de indicar el nombre del parámetro");
		}		

		try {
			stm = conn.prepareStatement("select valor_parametro from   sec_parametros where  nombre_parametro = ?");
			stm.setString(1, nombreParametro);
			rst = stm.executeQuery();
			if (!rst.next()){
				throw new ExcepcionSeguridad("El parámetro con el nombre indicado no existe");
			}
			ret = rst.getString(1);
		}	
		catch (SQLException e) {
			throw new ExcepcionSeguridad("Ocurrió una excepción de SQL no controlada.", e);
		}
		finally {
			try{
				if (rst != null){
					rst.close();
				}

				if (stm != null){
					stm.close();
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}

			stm = null;
		}

		return ret;
	}
	//-------------------------	FIN   ---------------------------

        
    /**
     * Se cierra la sesión en ZK, este recibe un objeto de la session, otra de la ejecución, para que si no viene
     * alguna de las 2 no se ejecute el redir, si recordamos que lo único que se tiene que hacer es un redir asi que no hay problema
     * si el usuario no pasa el objeto de @Execution con no hacer el redir funciona, solamente que la aplicación no lo direcciona
     * La @Session si es neceserio destruir o va a quedar activa.
     * 
     * 
     * @param conn
     * @param nombreApp
     * @param usuarioFirmado
     * @param session
     * @param execution
     * @throws ExcepcionSeguridad, SQLException
     * @throws ExcepcionConfiguracionXML
     */
    public void cierraSesionZK(Connection conn, String nombreApp, SecUsuario usuarioFirmado,
                               Session session, Execution execution) throws ExcepcionSeguridad, SQLException,
                    ExcepcionConfiguracionXML {
        String sql = null;
        PreparedStatement stm = null;
        ResultSet rst = null;
        if (nombreApp == null || nombreApp.trim().equals("")) {
            throw new ExcepcionSeguridad("El nombre de la aplicación no puede ser nulo o vacío");
        }

        if (conn == null) {
            throw new ExcepcionSeguridad("La conexión no puede ser nula");
        }

        sql = "select nueva_ventana from   sec_aplicacion where  nombre = ? " + "and    estado = 'ALTA'";
        stm = conn.prepareStatement(sql);
        stm.setString(1, nombreApp);
        rst = stm.executeQuery();

        if (rst.next()) {
            if (rst.getInt(1) == 0) {
                String url = obtenerUrlPortal(conn, nombreApp);
                // the portal validates it with validaAutorizacion, so it carries no password
                String retEncriptado = encriptaParametroPortal(conn, usuarioFirmado, nombreApp);
                if(execution != null){
                
                    execution.sendRedirect(url + "?autoriza=" + retEncriptado);
                }
                if (session != null) {
                    session.invalidate();
                }
            } else {
                if (session != null) {
                    session.invalidate();
                }
                Clients.evalJavaScript("window.close()");
            }

            rst.close();
            stm.close();

        } else {
            throw new ExcepcionSeguridad("No existe la aplicación " + '"' + nombreApp +
                                         '"');
        }
    }
	
	public List<SecAtributoUsuario> obtenerAtributosUsuario(Connection conn, List<Filtro> filtros, List<Orden> orden) 
			throws ExcepcionSeguridad {
		return (new AtributosUsuarioDAO()).obtenerAtributosUsuario(conn, filtros, orden);
	}
	
	/**
	 * Este metodo elimina el atributo del usuario a partir del registro consultado
	 * @param conn
	 * @param registro
	 * @throws ExcepcionConfiguracionXML
	 * @throws ExcepcionSeguridad
	 * @throws SQLException
	 */
	public void eliminaAtributoUsuario(Connection conn, SecAtributoUsuario registro) throws ExcepcionConfiguracionXML
			, ExcepcionSeguridad, SQLException {
		(new AtributosUsuarioDAO()).elimina(conn, registro);
	}

	public void crearAtributoUsuario (Connection conn, SecAtributoUsuario registro) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException {
		(new AtributosUsuarioDAO()).insertar(conn, registro);
	}

	/**
	 * Llave con la que se cifra el parametro de autorizacion: clave_parametro de ConfModSec.xml.
	 */
	private static String claveParametro() throws ExcepcionSeguridad {
		String clave = null;
		try {
			clave = new ConfigXMLModSec().obtenerConfiguracion().getClaveParametro();
		} catch (ExcepcionConfiguracionXML e) {
			throw new ExcepcionSeguridad("Existe un error en la configuración de XML", e);
		}
		if (clave == null) {
			throw new ExcepcionSeguridad("No se ha configurado clave_parametro en el XML de configuracion");
		}
		return clave;
	}

	/**
	 * Duplica las comillas simples para usar el valor dentro de un literal de texto SQL.
	 */
	private static String literalSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}
}
