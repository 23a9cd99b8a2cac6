/*
 * Manages the link rows between applications and users in the table configured as
 * sec_aplicacion_usuario. Each protected method takes a DataSource, opens a connection through
 * Conexion, hands it to a private method and closes it in finally. The insert and delete paths
 * first authenticate the acting user and check a named permission. They then build SQL from table
 * and column names read through ConfigXMLDB, run it with QueryRunner, and record the change
 * through BitacoraDAO with the acting user's SecUsuario. SQL and configuration failures are
 * rewrapped as ExcepcionSeguridad, while authentication and permission exceptions reach the caller
 * unchanged.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecAplicacionUsuario;
import com.solnolix.seguridad.orm.SecUsuario;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

public class AplicacionesUsuarioDAO {

    public AplicacionesUsuarioDAO() {
        super();
    }
    
    /**
     * Adds one application-user link on a connection the caller supplies, which also carries the
     * credential check, the insert, the user lookup and the audit entry.
     */
    private void insertar(Connection conn, SecAplicacionUsuario aplicacionUsuario, String autUsuario, String autClave)
            throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, ExcepcionClaveNoCumplePoliticas,
                   ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, 
                   ExcepcionNoTienePermiso {                
        SecUsuario usrInserta = null;

        /*VALIDACION DE PERMISO*/
        boolean tp = false;
        // Runs before any write, so a caller with a wrong password or without "Agregar Aplicacion
        // Usuario" in "CORE SEGURIDAD" leaves the table untouched.
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Agregar Aplicacion Usuario", "CORE SEGURIDAD", "H");
        if (!tp)
            throw new ExcepcionNoTienePermiso ("El usuario no tiene permiso para ejecutar esta accion");
        
        
        ConfigXMLDB conf = new ConfigXMLDB();
        
        // The column list comes from configuration, but the six placeholders are fixed here. The
        // configured columns for sec_aplicacion_usuario must therefore number six and follow the
        // order of the param array below, or execution fails with a SQLException.
        String inserta_appu_sql = new StringBuilder(" Insert into  ")
                .append(conf.obtenerNTabla("sec_aplicacion_usuario"))
                .append(" (")
                .append(conf.obtenerColsTabla("sec_aplicacion_usuario"))
                .append(") values ")
                .append(" (?, ?, ?, ?, ?, ?)")
                .toString();

        QueryRunner qry = new QueryRunner();
        // Bound in order: application id, user id, creation date and creator, then null for the
        // last two configured columns, so a new link always starts with those two columns empty.
        Object[] param =
        {
            aplicacionUsuario.getSecaplicacionid(),
            aplicacionUsuario.getSecusuarioid(),
            aplicacionUsuario.getCreadoEl(),
            aplicacionUsuario.getCreadoPor(),
            null,
            null
        };
        
        qry.update(conn, inserta_appu_sql, param);
        
        // The user is looked up after the insert only to pass the acting user's record to the
        // audit log; autUsuario has already passed autenticaAutorizador.
        usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
        
        BitacoraDAO bitacora = new BitacoraDAO();
        // The link goes in the slot after null, with the INSERTAR label; elimina swaps the two
        // slots and uses ELIMINAR.
        bitacora.generaBitacora(conn, null, aplicacionUsuario, usrInserta, "sec_aplicacion_usuario", "INSERTAR");
    }

    
    /**
     * Removes the link matched by both the application id and the user id, behind the same
     * authenticate-then-authorize guard as insertar but with the Eliminar Aplicacion Usuario
     * permission.
     */
    private void elimina(Connection conn, SecAplicacionUsuario aplicacionUsuario,
                         String autUsuario, String autClave)
            throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas,
                   ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, 
                   ExcepcionNoTienePermiso {
        SecUsuario usrElimina = null;

        /*VALIDACION DE PERMISO*/
        boolean tp = false;
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Eliminar Aplicacion Usuario", "CORE SEGURIDAD", "H");
        if (!tp)
            throw new ExcepcionNoTienePermiso ("El usuario no tiene permiso para ejecutar esta accion");
        
        
        ConfigXMLDB conf = new ConfigXMLDB();
        String   elimina_tipel_sql = new StringBuilder("delete from ")
                .append(conf.obtenerNTabla("sec_aplicacion_usuario"))
                .append(" where ").append(conf.obtenerCTabla("sec_aplicacion_usuario", "secaplicacionid"))
                .append(" =  ? ")
                .append(" and ").append(conf.obtenerCTabla("sec_aplicacion_usuario", "secusuarioid"))
                .append(" = ?")
                .toString();

        QueryRunner qry = new QueryRunner();
        // The update count is ignored. If no row matches the two ids, nothing is deleted, yet the
        // user lookup and the ELIMINAR audit entry still run.
        qry.update(conn, elimina_tipel_sql,
                   new Object[]
                   {
                       aplicacionUsuario.getSecaplicacionid(),
                       aplicacionUsuario.getSecusuarioid()
                   });
        
        usrElimina = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
        
        BitacoraDAO bitacora = new BitacoraDAO();
        bitacora.generaBitacora(conn, aplicacionUsuario, null, usrElimina, "sec_aplicacion_usuario", "ELIMINAR");
    }
    
    /**
     * Runs the filtered query through FiltroPersonalizado, converting SQL and configuration errors
     * to ExcepcionSeguridad so callers catch one checked type.
     */
    private List<SecAplicacionUsuario> obtenerAplicacionesUsuario(Connection conn, List<Filtro> filtros,
                                                                  List<Orden> orden) throws ExcepcionSeguridad {
        List<SecAplicacionUsuario> ret = null;
        try {
            ret=FiltroPersonalizado.obtenerRegistrosFiltrado(conn,SecAplicacionUsuario.class,"sec_aplicacion_usuario",filtros,orden);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
        }
        return ret;
    }
    
    /**
     * Exceptions other than SQLException and ExcepcionConfiguracionXML, such as
     * ExcepcionNoTienePermiso or ExcepcionUsuarioNoExistente, pass through untouched.
     */
    protected void crearAplicacionUsuario(DataSource dts, SecAplicacionUsuario aplicacionUsuario,
                                          String autUsuario, String autClave)
                               throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas,
                                      ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada,
                                      ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            insertar(conn, aplicacionUsuario, autUsuario, autClave);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
        } finally {
            // Closing in finally releases the connection on success and on every exception; a
            // failure in close itself escapes as SQLException, which the method still declares.
            if (conn != null)
                conn.close();
            conn = null;
        }
        
    }
    
    /**
     * Same connection handling as crearAplicacionUsuario, delegating to elimina.
     */
    protected void eliminaAplicacionUsuario(DataSource dts, SecAplicacionUsuario aplicacionUsuario,
                                            String autUsuario, String autClave)                               
                               throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas,
                                      ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, 
                                      ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            elimina(conn, aplicacionUsuario, autUsuario, autClave);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
        } finally {
            if (conn != null)
                conn.close();
            conn = null;
        }        
    }
    
    protected List<SecAplicacionUsuario> obtenerAplicacionesUsuario(DataSource dts, List<Filtro> filtros,
                                                                    List<Orden> orden) 
                                                    throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        List<SecAplicacionUsuario> ret=null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret= obtenerAplicacionesUsuario(conn, filtros, orden);
        } catch (SQLException e) {
            // The private overload already turns query errors into ExcepcionSeguridad, so this
            // catch only sees a SQLException from obtenerConexion.
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } finally {
            if (conn != null)
                conn.close();
            conn = null;
        }
        return ret;
    }


}
