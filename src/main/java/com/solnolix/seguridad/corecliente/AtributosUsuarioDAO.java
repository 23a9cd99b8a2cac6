/*
 * Stores named values per user in the table configured as sec_atributo_usuario. The
 * connection-level methods build insert, update, delete and select statements from table and
 * column names supplied by ConfigXMLDB and run them with QueryRunner. The DataSource-level methods
 * open a connection through Conexion, call the matching connection method, close it in finally,
 * and rewrap SQL and configuration errors as ExcepcionSeguridad. Unlike the application-user
 * links, nothing here authenticates the caller, checks a permission or writes an audit entry.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecAtributoUsuario;
import com.solnolix.seguridad.orm.SecUsuario;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

public class AtributosUsuarioDAO {
    public AtributosUsuarioDAO() {
        super();
    }

    /**
     * Inserts one attribute. It is protected, so code in the package can add attributes on a
     * connection it already holds.
     */
    protected void insertar(Connection conn, SecAtributoUsuario atributo)
            throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad {

        ConfigXMLDB conf = new ConfigXMLDB();
        
        // Four placeholders against the configured column list: the list must have exactly four
        // columns, in the order of param below.
        String inserta_atr_sql = new StringBuilder(" Insert into  ")
                .append(conf.obtenerNTabla("sec_atributo_usuario"))
                .append(" (")
                .append(conf.obtenerColsTabla("sec_atributo_usuario"))
                .append(") values ")
                .append(" (?, ?, ?, ?)")
                .toString();

        QueryRunner qry = new QueryRunner();
        // The first column is always sent as null and the user id, name and value fill the other
        // three, so any secatributousuarioid set on the bean is ignored here.
        Object[] param =
        {
            null, atributo.getSecusuarioid(), atributo.getNombre(), atributo.getValor()
        };
        qry.update(conn, inserta_atr_sql, param);
    }

    /**
     * Changes only the value of the row whose id matches getSecatributousuarioid, leaving name and
     * owning user as stored. An id that matches no row updates nothing and raises no error.
     */
    private void actualiza(Connection conn, SecAtributoUsuario atributo)
            throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML {

        ConfigXMLDB conf = new ConfigXMLDB();
        
        String actualiza_atr_sql = new StringBuilder(" update  ")
                .append(conf.obtenerNTabla("sec_atributo_usuario"))
                .append(" set")
                .append(" ").append(conf.obtenerCTabla("sec_atributo_usuario", "valor"))
                .append(" = ? ")
                .append(" where  ").append(conf.obtenerCTabla("sec_atributo_usuario", "secatributousuarioid"))
                .append(" = ?")
                .toString();

        QueryRunner qry = new QueryRunner();
        Object[] param =
        {
            atributo.getValor(), atributo.getSecatributousuarioid()
        };
        qry.update(conn, actualiza_atr_sql, param);

    }
    
    /**
     * Deletes by attribute id alone; the bean's name, value and user are not read, and an id with
     * no row deletes nothing without error.
     */
    protected void elimina(Connection conn, SecAtributoUsuario atributo)
            throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException {
        
        ConfigXMLDB conf = new ConfigXMLDB();
        
        String elimina_atr_sql = new StringBuilder("delete from ")
                .append(conf.obtenerNTabla("sec_atributo_usuario"))
                .append(" where ").append(conf.obtenerCTabla("sec_atributo_usuario", "secatributousuarioid"))
                .append(" =  ?")
                .toString();

        QueryRunner qry = new QueryRunner();
        qry.update(conn, elimina_atr_sql, new Object[]
                   {
                       atributo.getSecatributousuarioid()
                   });
    }
    
    /**
     * Filters on exact name and owner id and returns the first element of the list, or null when
     * nothing matches. When several rows share the name, orden decides which one is returned.
     * usuario must not be null because its id is read directly.
     */
    protected SecAtributoUsuario obtenerAtributoUsuario(Connection conn, String nombre,
                                                         SecUsuario usuario, List<Orden> orden)
                                            throws ExcepcionSeguridad {
        SecAtributoUsuario atributo = null;
        List<Filtro> filtro =new ArrayList<Filtro>();
        filtro.add(new Filtro("nombre","=",nombre));
        filtro.add(new Filtro("secusuarioid","=",usuario.getSecusuarioid()));
        List<SecAtributoUsuario> lst = obtenerAtributosUsuario(conn,filtro,orden);
        if (lst.size()>0)
            atributo=lst.get(0);
        return atributo;
    }
    
    protected List<SecAtributoUsuario> obtenerAtributosUsuario(Connection conn, List<Filtro> filtros,
                                                               List<Orden> orden) 
                                        throws ExcepcionSeguridad {
        List<SecAtributoUsuario> ret = null;
        try {
            ret=FiltroPersonalizado.obtenerRegistrosFiltrado(conn,SecAtributoUsuario.class,"sec_atributo_usuario",filtros,orden);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos",e);
        }
        return ret;
    }

    /**
     * Lists every attribute of one user sorted by name, using a select built here instead of
     * FiltroPersonalizado. The user id is written into the SQL text rather than bound as a
     * parameter, so id 7 yields "where <column> = 7 order by <name column>".
     */
    protected List<SecAtributoUsuario> obtenerAtributosXUsuario(Connection conn,
                                                                          SecUsuario usuario)
                        throws ExcepcionConfiguracionXML, ExcepcionSeguridad,  SQLException {
        List<SecAtributoUsuario> ret = null;
        ConfigXMLDB conf = new ConfigXMLDB();
        QueryRunner qry = new QueryRunner();
        // BeanListHandler creates one SecAtributoUsuario per result row, setting the bean
        // properties whose names match the column labels.
        BeanListHandler blh = new BeanListHandler(SecAtributoUsuario.class);
        String query=new StringBuilder("select ")
                .append(conf.obtenerColsAsTabla("sec_atributo_usuario"))
                .append(" ")
                .append("from   ")
                .append(conf.obtenerNTabla("sec_atributo_usuario"))
                .append(" ")
                .append("where ")
                .append(conf.obtenerCTabla("sec_atributo_usuario", "secusuarioid"))
                .append(" = ")
                .append(usuario.getSecusuarioid())
                .append(" order by ")
                .append(conf.obtenerCTabla("sec_atributo_usuario", "nombre"))
                .toString();
        // The raw BeanListHandler makes query return Object, hence the unchecked cast; a user with
        // no attributes gets an empty list.
        ret = (List<SecAtributoUsuario>) qry.query(conn, query,blh);
        return ret;
    }
    
    /**
     * The wrappers below share one shape: obtain a connection, delegate, convert SQLException and
     * ExcepcionConfiguracionXML into ExcepcionSeguridad, and close in finally, where a failing
     * close still surfaces as SQLException.
     */
    protected void crearAtributoUsuario(DataSource dts, SecAtributoUsuario atributo)
                              throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            insertar(conn, atributo);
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
    
    protected void actualizaAtributoUsuario(DataSource dts, SecAtributoUsuario atributo)
                                  throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            actualiza(conn, atributo);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
        } finally {
            if (conn != null)
                conn.close();
            conn = null;
        }
    }

    protected void eliminaAtributoUsuario(DataSource dts, SecAtributoUsuario atributo)
                                throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            elimina(conn, atributo);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML",e);
        } finally {
            if (conn != null)
                conn.close();
            conn = null;
        }
    }
    
    /**
     * Passes a null orden, so among duplicate names the result is whichever row comes first when
     * no order is requested.
     */
    protected SecAtributoUsuario obtenerAtributoUsuario(DataSource dts, String nombre,
                                                        SecUsuario usuario)
                                 throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        SecAtributoUsuario ret=null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret=obtenerAtributoUsuario(conn, nombre, usuario, null);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } finally {
            if (conn != null)
                conn.close();
            conn = null;
        }
        return ret;
    }
    
    /**
     * Only SQLException is converted here; ExcepcionConfiguracionXML from building the query
     * reaches the caller as declared, unlike the other wrappers.
     */
    protected List<SecAtributoUsuario> obtenerAtributosXUsuario(DataSource dts, SecUsuario usuario)
                                 throws ExcepcionSeguridad, SQLException, ExcepcionConfiguracionXML {
        Connection conn = null;
        List<SecAtributoUsuario> ret=null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret=obtenerAtributosXUsuario(conn, usuario);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos",e);
        } finally {
            if (conn != null)
                conn.close();
            conn = null;
        }
        return ret;
    }
    

}
