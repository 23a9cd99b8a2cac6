/*
 * Creates, updates, deletes and reads the configuration row of one company, keyed by secempresaid,
 * using table and column names that ConfigXMLDB resolves at run time. Each write first
 * authenticates the acting user and checks one permission under "CORE SEGURIDAD". It then builds
 * its SQL, runs it with a QueryRunner on the caller's connection and writes an audit entry through
 * BitacoraDAO: no old row for an insert, old and new rows for an update, and the old row alone for
 * a delete. The protected DataSource methods open a connection, call the matching private method,
 * wrap SQL, XML-configuration and encryption failures in ExcepcionSeguridad, and close the
 * connection in finally. Reads go through FiltroPersonalizado with a list of filters.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecConfiguracion;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

/**
 * Keeps no fields; every method creates its own UsuariosDAO, PermisosUsuarioDAO, ConfigXMLDB,
 * QueryRunner and BitacoraDAO, so nothing is shared between calls.
 */
public class ConfiguracionDAO {

    /**
     * Works on a connection the caller opened and will close. The row is written with whatever
     * secempresaid the configuration carries, and the audit entry follows the insert on the same
     * connection.
     */
    private void insertar(Connection conn, SecConfiguracion configuracion,String autUsuario, String autClave)
            throws SQLException,ExcepcionConfiguracionXML,ExcepcionSeguridad,
    ExcepcionClaveNoCumplePoliticas,ExcepcionClaveNoValidaModsec,
    ExcepcionClaveExpirada,ExcepcionUsuarioNoExistente,ExcepcionNoTienePermiso,GeneralSecurityException{

        SecUsuario usrInserta = null;
        boolean tp=false;

        // The password and permission checks run first, so a caller without "Agregar Configuracion"
        // gets ExcepcionNoTienePermiso before any encryption or write.
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        // The permission lookup returns a boolean rather than throwing, so the explicit check
        // below is what stops a caller who lacks the permission.
        tp = new PermisosUsuarioDAO().tienePermiso(conn,autUsuario,"Agregar Configuracion","CORE SEGURIDAD","H");

        if (tp==false)  throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");


        ConfigXMLDB conf = new ConfigXMLDB();

        // The statement has 36 placeholders, 17 on the first line and 19 on the second. Their
        // count and their order must match both the column list that obtenerColsTabla returns for
        // sec_configuracion and the param array below; a mismatch surfaces as a SQLException,
        // which crearConfiguracion wraps.
        String inserta_conf_sql = new StringBuilder(
                " Insert into  ").append(conf.obtenerNTabla("sec_configuracion")).append(" (").append(conf.obtenerColsTabla("sec_configuracion")).append(") values ")
                .append(  " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ")
                .append(  "  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?)").toString();

        // Encryption needs both values because the SMTP user is passed as the second argument to
        // Cifrado.encrypt. If either value is null, the empty string is stored in the password
        // column.
        String claveEnc="";

        if(configuracion.getClaveSmtp()!=null && configuracion.getUsuarioSmtp() !=null)  {
            claveEnc= Cifrado.encrypt(configuracion.getClaveSmtp(),configuracion.getUsuarioSmtp());
        }

        QueryRunner qry = new QueryRunner();
        // 36 parameters; the last two columns are inserted as null
        Object[] param = {configuracion.getSecempresaid(),configuracion.getIntentosFallidos(),
                configuracion.getCicloCambioClave(),configuracion.getTiempoSesion(),
                configuracion.getMaxHistoricoClave(), configuracion.getTiempoReciclajeClave(),
                configuracion.getClaveRequiereNumero(),configuracion.getClaveRequiereLetra(),
                configuracion.getClaveRequiereMayuscula(),configuracion.getClaveRequiereMinuscula(),
                configuracion.getClaveRequiereEspecial(),configuracion.getClaveLongitudMin(),
                configuracion.getClaveLongitudMax(),configuracion.getNotificaCorreo(),
                configuracion.getServidorSmtp(),configuracion.getPuertoSmtp(),
                configuracion.getUsuarioSmtp(),claveEnc,
                configuracion.getEmailRemitente(),configuracion.getNombreRemitente(),
                configuracion.getUsuarioCreadoHtml(),configuracion.getUsuarioCreadoTxt(),
                configuracion.getClaveCreadaHtml(),configuracion.getClaveCreadaTxt(),
                configuracion.getClaveModificadaHtml(),configuracion.getClaveModificadaTxt(),
                configuracion.getClaveOlvidadaHtml(),configuracion.getClaveOlvidadaTxt(),
                configuracion.getAsuntoNuevoUsuario(), configuracion.getAsuntoClaveNueva(),
                configuracion.getAsuntoClaveModif(),configuracion.getAsuntoClaveOlvid(),
                configuracion.getCreadoEl(),configuracion.getCreadoPor(),
                null, null};



        // The acting user is loaded so that the audit entry can record who made the insert.
        usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);

        qry.update(conn, inserta_conf_sql,param);

        BitacoraDAO bitacora = new BitacoraDAO();
        // A null old record tells the audit there was no earlier state, because the row did not
        // exist before this call.
        bitacora.generaBitacora(conn,null,configuracion,usrInserta,"sec_configuracion","INSERTAR");
    }

    /**
     * Expects an existing row for the company, found by secempresaid. Every column in the SET list
     * is overwritten from the incoming object, so a field left null there is written as null.
     */
    private void actualiza(Connection conn, SecConfiguracion configuracion, String autUsuario, String autClave)
            throws SQLException,ExcepcionSeguridad,ExcepcionConfiguracionXML,ExcepcionClaveNoCumplePoliticas,
            ExcepcionClaveNoValidaModsec,ExcepcionClaveExpirada,ExcepcionUsuarioNoExistente,ExcepcionNoTienePermiso,GeneralSecurityException{

        SecUsuario usrModifica = null;
        boolean tp=false;

        // The checks run before the configuration is read, so a caller without "Actualizar
        // Configuracion" touches nothing.
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Actualizar Configuracion", "CORE SEGURIDAD", "H");

        if (tp==false)  throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");

        // Stays the empty string when the incoming SMTP password is null, and that empty string is
        // what the update writes.
        String clave="";

        // Checking for the row first makes a company without configuration fail with
        // ExcepcionSeguridad before any SQL is built or run.
        SecConfiguracion configEmpresa= obtenerConfiguracion(conn, configuracion.getSecempresaid());
        if(configEmpresa == null)
            throw new ExcepcionSeguridad(this.getClass().getName()+": La empresa no tiene configuracion que actualizar");

        // an unchanged SMTP password is already encrypted and is kept as is; a new one is encrypted,
        // also when the stored row had none
        if(configuracion.getClaveSmtp() != null) {
            if(configuracion.getClaveSmtp().equals(configEmpresa.getClaveSmtp()))
                clave=configuracion.getClaveSmtp();
            else
                clave=Cifrado.encrypt(configuracion.getClaveSmtp(), configuracion.getUsuarioSmtp());

        }

        ConfigXMLDB conf = new ConfigXMLDB();
        // Each column is resolved by its logical name through obtenerCTabla. There are 33 SET
        // columns plus the WHERE key, so the statement has 34 placeholders.
        String  actualiza_conf_sql = new StringBuilder(" update  ").append(conf.obtenerNTabla("sec_configuracion")).append(" set")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "intentosFallidos")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "cicloCambioClave")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "tiempoSesion")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "maxHistoricoClave")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "tiempoReciclajeClave")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveRequiereNumero")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveRequiereLetra")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveRequiereMayuscula")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveRequiereMinuscula")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveRequiereEspecial")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveLongitudMin")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveLongitudMax")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "notificaCorreo")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "servidorSmtp")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "puertoSmtp")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "usuarioSmtp")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveSmtp")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "emailRemitente")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "nombreRemitente")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "usuarioCreadoHtml")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "usuarioCreadoTxt")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveCreadaHtml")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveCreadaTxt")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveModificadaHtml")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveModificadaTxt")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveOlvidadaHtml")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "claveOlvidadaTxt")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "asuntoNuevoUsuario")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "asuntoClaveNueva")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "asuntoClaveModif")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "asuntoClaveOlvid")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "modificadoPor")).append(" = ?, ")
                .append(" ").append(conf.obtenerCTabla("sec_configuracion", "modificadoEl")).append(" = ? ")
                .append(" where  ").append(conf.obtenerCTabla("sec_configuracion", "secempresaid")).append(" = ?").toString();

        // The row is read again before the update so that the audit receives the values as they
        // stood. Reading it after the update would give the new values on both sides of the audit
        // entry.
        SecConfiguracion confMod= obtenerConfiguracion(conn,configuracion.getSecempresaid());

        QueryRunner qry = new QueryRunner();
        // The order must follow the SET clause exactly. For example, modificadoPor is the 32nd
        // value and modificadoEl the 33rd, matching their column order, and secempresaid comes
        // last for the WHERE clause.
        Object[]  param = {configuracion.getIntentosFallidos(),
                configuracion.getCicloCambioClave(), configuracion.getTiempoSesion(),
                configuracion.getMaxHistoricoClave(), configuracion.getTiempoReciclajeClave(),
                configuracion.getClaveRequiereNumero(),configuracion.getClaveRequiereLetra(),
                configuracion.getClaveRequiereMayuscula(), configuracion.getClaveRequiereMinuscula(),
                configuracion.getClaveRequiereEspecial(), configuracion.getClaveLongitudMin(),
                configuracion.getClaveLongitudMax(), configuracion.getNotificaCorreo(),
                configuracion.getServidorSmtp(), configuracion.getPuertoSmtp(),
                configuracion.getUsuarioSmtp(), clave,	configuracion.getEmailRemitente(),
                configuracion.getNombreRemitente(), configuracion.getUsuarioCreadoHtml(),
                configuracion.getUsuarioCreadoTxt(), configuracion.getClaveCreadaHtml(),
                configuracion.getClaveCreadaTxt(), configuracion.getClaveModificadaHtml(),
                configuracion.getClaveModificadaTxt(), configuracion.getClaveOlvidadaHtml(),
                configuracion.getClaveOlvidadaTxt(), configuracion.getAsuntoNuevoUsuario(),
                configuracion.getAsuntoClaveNueva(), configuracion.getAsuntoClaveModif(),
                configuracion.getAsuntoClaveOlvid(),
                configuracion.getModificadoPor(), configuracion.getModificadoEl(),
                configuracion.getSecempresaid()};

        qry.update(conn, actualiza_conf_sql,param);

        usrModifica = new UsuariosDAO().obtenerUsuario(conn, autUsuario);

        BitacoraDAO bitacora = new BitacoraDAO();
        // The row read before the update is passed as the old state and the caller's object as the
        // new state.
        bitacora.generaBitacora(conn, confMod, configuracion, usrModifica, "sec_configuracion", "MODIFICAR");
    }

    /**
     * Deletes by secempresaid only; the other fields of the configuration matter only for the
     * audit entry. It does no encryption, so, unlike the insert and update paths, it does not
     * declare GeneralSecurityException.
     */
    private void elimina(Connection conn, SecConfiguracion configuracion, String autUsuario, String autClave)
            throws ExcepcionConfiguracionXML,ExcepcionSeguridad,SQLException,ExcepcionClaveNoCumplePoliticas,
            ExcepcionClaveNoValidaModsec,ExcepcionClaveExpirada,ExcepcionUsuarioNoExistente,ExcepcionNoTienePermiso {

        SecUsuario usrElimina = null;
        boolean tp=false;

        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Eliminar Configuracion", "CORE SEGURIDAD", "H");

        if (tp==false)  throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");

        ConfigXMLDB conf = new ConfigXMLDB();
        String  elimina_conf_sql = new StringBuilder("delete from ").append(conf.obtenerNTabla("sec_configuracion"))
                .append(" where ").append(conf.obtenerCTabla("sec_configuracion", "secempresaid")).append(" =  ?").toString();

        QueryRunner qry = new QueryRunner();
        // The user is loaded before the delete so that the audit entry can name who removed the
        // row.
        usrElimina = new UsuariosDAO().obtenerUsuario(conn, autUsuario);

        qry.update(conn, elimina_conf_sql,configuracion.getSecempresaid());

        BitacoraDAO bitacora = new BitacoraDAO();
        // The old state recorded here is the object the caller passed in, not a row read from the
        // database, so the audit shows whatever values the caller supplied.
        bitacora.generaBitacora(conn, configuracion, null, usrElimina,  "sec_configuracion", "ELIMINAR");

    }


    /**
     * Builds a single equality filter on secempresaid and returns the first match, or null when
     * the list is empty. Both actualiza and the DataSource overload rely on that null to mean "no
     * configuration".
     */
    protected SecConfiguracion obtenerConfiguracion(Connection conn, BigDecimal secempresaid )
            throws ExcepcionSeguridad {

        SecConfiguracion empresa = null;
        List<Filtro> filtro = new ArrayList<Filtro>();
        filtro.add(new Filtro("secempresaid", "=", secempresaid ));
        // No ordering is passed, so if several rows matched, which one counts as first depends on
        // the order FiltroPersonalizado returns them in.
        List<SecConfiguracion> lst = obtenerConfiguraciones(conn, filtro, null);
        if (lst.size()>0)
            empresa = lst.get(0);
        return empresa;
    }

    /**
     * Turns SQL and table-configuration failures into ExcepcionSeguridad and keeps the original
     * exception as the cause, so callers deal with one exception type.
     */
    private List<SecConfiguracion> obtenerConfiguraciones(Connection conn, List<Filtro> filtros, List<Orden> orden)
            throws ExcepcionSeguridad{

        List<SecConfiguracion> ret = null;
        try {
            ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecConfiguracion.class, "sec_configuracion", filtros, orden);
            return ret;
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        }
    }


    /**
     * Opens a connection for this call only. SQL, XML and encryption failures arrive as
     * ExcepcionSeguridad, while the authentication and permission exceptions propagate unchanged.
     */
    protected void crearConfiguracion(DataSource dts, SecConfiguracion configuracion,String autUsuario,
                                      String autClave) throws ExcepcionSeguridad, SQLException,ExcepcionClaveNoCumplePoliticas,
            ExcepcionClaveNoValidaModsec,ExcepcionClaveExpirada,ExcepcionUsuarioNoExistente,ExcepcionNoTienePermiso{

        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            insertar(conn, configuracion, autUsuario, autClave);
        }
        catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        } catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error cifrado de clave", e);
        } finally {
            // The finally block runs on success and on failure. conn is still null when
            // obtenerConexion itself threw, hence the check; a SQLException from close()
            // propagates unwrapped, as the throws clause allows.
            if (conn != null) {
                conn.close();

            }
            conn = null;
        }
    }

    /**
     * Follows the same connection and exception pattern as crearConfiguracion, but reports XML
     * problems with a message about the module configuration.
     */
    protected void actualizaConfiguracion(DataSource dts, SecConfiguracion configuracion, String autUsuario,
                                          String autClave)
            throws ExcepcionSeguridad, SQLException,ExcepcionClaveNoCumplePoliticas,ExcepcionClaveNoValidaModsec,
            ExcepcionClaveExpirada,ExcepcionUsuarioNoExistente,ExcepcionNoTienePermiso {

        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);

            actualiza(conn, configuracion, autUsuario, autClave);
        }
        catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
        }  catch (GeneralSecurityException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error cifrado de clave", e);
        }finally {
            if (conn != null) {
                conn.close();

            }
            conn = null;
        }}

    /**
     * There is no GeneralSecurityException branch, because the delete path encrypts nothing.
     */
    protected void eliminaConfiguracion(DataSource dts, SecConfiguracion configuracion,String autUsuario,
                                        String autClave) throws ExcepcionSeguridad, SQLException,ExcepcionClaveNoCumplePoliticas,
            ExcepcionClaveNoValidaModsec,ExcepcionClaveExpirada,ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {

        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);

            elimina(conn, configuracion, autUsuario, autClave);
        }
        catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
        } finally {
            if (conn != null) {
                conn.close();

            }
            conn = null;
        }}

    /**
     * Returns null when the company has no configuration. Read errors already arrive as
     * ExcepcionSeguridad from the Connection overload, so this catch covers failures while
     * obtaining the connection.
     */
    protected SecConfiguracion obtenerConfiguracion (DataSource dts, BigDecimal secempresaid)
            throws ExcepcionSeguridad, SQLException {
        Connection	conn = null;
        SecConfiguracion	ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerConfiguracion(conn,secempresaid);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } finally {
            if (conn != null) {
                conn.close();

            }
            conn = null;
        }
        return ret;
    }

    /**
     * Passes the filters and ordering straight to the private reader, which means that null
     * ordering is accepted here just as it is there.
     */
    protected List<SecConfiguracion> obtenerConfiguraciones(DataSource dts, List<Filtro> filtros,
                                                            List<Orden> orden) throws ExcepcionSeguridad, SQLException {
        Connection	conn = null;
        List<SecConfiguracion>	ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerConfiguraciones(conn, filtros, orden);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } finally {
            if (conn != null) {
                conn.close();

            }
            conn = null;
        }
        return ret;
    }

}
