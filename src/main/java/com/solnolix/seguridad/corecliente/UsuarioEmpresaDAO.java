package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecUsuario;
import com.solnolix.seguridad.orm.SecUsuarioEmpresa;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

/**
 * UsuarioEmpresaDAO permite la manipulacion de Usuario Empresa mediante Conexiones.
 */
public class UsuarioEmpresaDAO {

    /**
     * Permite la insercion del objeto <b>SecUsuarioEmpresa</b> utilizando una Conexion Generada.
     * @param conn : objeto <b>Connection</b>
     * @param usrempresa : objeto <b>SecUsuarioEmpresa</b>
     * @throws SQLException : Si existiera problema con la conexion hacia la base de datos arroja un error.
     * @throws ExcepcionConfiguracionXML : Si existiera algun error con el XML de seguridad.
     * @throws ExcepcionSeguridad : Si existiera algun error al ingresar los datos a la base de datos.
     */
    private void insertar(Connection conn, SecUsuarioEmpresa usrempresa)
                  throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad{

        ConfigXMLDB conf = new ConfigXMLDB();
        String inserta_usrempresa_sql = new StringBuilder(" Insert into  ")
                                            .append(conf.obtenerNTabla("sec_usuario_empresa"))
                                            .append(" (")
                                            .append(conf.obtenerColsTabla("sec_usuario_empresa"))
                                            .append(") values ")
                                            .append(" (?, ?, ?)").toString();
        if(usrempresa.getMaster() == null)
            usrempresa.setMaster(new BigDecimal(1));

        QueryRunner qry = new QueryRunner();
        Object [] param = {    usrempresa.getSecusuarioid(),
                               usrempresa.getSecempresaid(),
                               usrempresa.getMaster()    };
        qry.update(conn, inserta_usrempresa_sql, param);
        // como al actualizar: si la nueva empresa es la maestra, las demas del usuario dejan de serlo
        actualiza(conn, usrempresa);

    }
    /**
     * Actualiza un <b>SecUsuarioEmpresa</b> utilizando una Conexion Generada
     * @param conn : Objeto <b>Connection</b>
     * @param usrempresa : Objeto <b>SecUsuarioEmpresa</b>.
     * @throws SQLException : Si existiera algun error.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     * @throws ExcepcionConfiguracionXML : Si existiera algun error relacionado con el XML que contiene los valores de configuracion.
     */
    private void actualiza(Connection conn, SecUsuarioEmpresa usrempresa)
                 throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML{

    	ConfigXMLDB conf = new ConfigXMLDB();
        String actualiza_usrempresa_sql = new StringBuilder(" update  ")
                                            .append(conf.obtenerNTabla("sec_usuario_empresa"))
                                            .append(" set").append(" ")
                                            .append(conf.obtenerCTabla("sec_usuario_empresa", "master"))
                                            .append(" = ? ")
                                            .append(" where  ")
                                            .append(conf.obtenerCTabla("sec_usuario_empresa", "secempresaid"))
                                            .append(" = ?")
                                            .append(" and ")
                                            .append(conf.obtenerCTabla("sec_usuario_empresa", "secusuarioid"))
                                            .append(" = ?").toString();

        String actualiza_empresas_sql = new StringBuilder(" update  ")
        .append(conf.obtenerNTabla("sec_usuario_empresa"))
        .append(" set").append(" ")
        .append(conf.obtenerCTabla("sec_usuario_empresa", "master"))
        .append(" = ? ")
        .append(" where  ")        
        .append(conf.obtenerCTabla("sec_usuario_empresa", "secusuarioid"))
        .append(" = ?").toString();


        Object [] param = null;
        QueryRunner qry = new QueryRunner();
        if(usrempresa.getMaster() != null && usrempresa.getMaster().equals(new BigDecimal(1))){
            // al marcar una empresa como maestra, las demas del usuario dejan de serlo
            param = new Object[]{   new BigDecimal("0"),
                                        usrempresa.getSecusuarioid() };

            qry.update(conn, actualiza_empresas_sql, param);
        }

        param = new Object[]{  usrempresa.getMaster(),
                               usrempresa.getSecempresaid(),
                               usrempresa.getSecusuarioid()  };
        qry.update(conn, actualiza_usrempresa_sql, param);

    }

    /**
     * Permite la eliminacion del objeto <b>SecUsuarioEmpresa</b> utilizando una Conexion Generada.
     * @param conn : Conexion obtenida mediante el metodo <code>obtenerConexion(DataSource dts)</code>.
     * @param usrempresa : Objeto <b>SecUsuarioEmpresa</b> con el id de la empresa e id de usuario.
     * @throws ExcepcionConfiguracionXML : Si existiera algun error con el XML de seguridad.
     * @throws ExcepcionSeguridad : Si existiera algun error al actualizar los datos en la base de datos.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    private void elimina(Connection conn, SecUsuarioEmpresa usrempresa)
                 throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException{

    	
        ConfigXMLDB conf = new ConfigXMLDB();
        String elimina_usrempresa_sql = new StringBuilder("delete from ")
                                            .append(conf.obtenerNTabla("sec_usuario_empresa"))
                                            .append(" where ")
                                            .append(conf.obtenerCTabla("sec_usuario_empresa", "secempresaid"))
                                            .append(" =  ? and ")
                                            .append(conf.obtenerCTabla("sec_usuario_empresa", "secusuarioid"))
                                            .append(" =  ?").toString();

        QueryRunner qry = new QueryRunner();                                    
        qry.update(conn, elimina_usrempresa_sql, new Object[]{usrempresa.getSecempresaid(), usrempresa.getSecusuarioid()});

    }

    /**
     * Permite obtener un <b>SecUsuarioEmpresa</b> mediante la utilizacion de una <b>Connection</b>
     * @param conn : Objeto <b>Connection</b>.
     * @param secempresaid : Id de Empresa.
     * @param secusuarioid : Id de Usuario.
     * @return Objeto <b>SecUsuarioEmpresa</b>.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     */
    private SecUsuarioEmpresa obtenerUsuarioEmpresa(Connection conn, BigDecimal secempresaid, BigDecimal secusuarioid)
                               throws ExcepcionSeguridad{

        SecUsuarioEmpresa usrempresa = null;
        List<Filtro> filtro = new ArrayList<Filtro>();
        filtro.add(new Filtro("secempresaid", "=", secempresaid));
        filtro.add(new Filtro("secusuarioid", "=", secusuarioid));
        List<SecUsuarioEmpresa> lst = obtenerUsuarioEmpresa(conn, filtro, null);
        if(lst.size() > 0)
            usrempresa = lst.get(0);
        return usrempresa;

    }

    /**
     * Permite obtener un listado de <b>SecUsuarioEmpresa</b> mediante una lista de <b>Filtros</b> y mediante una <b>Connection</b>
     * @param conn : Objeto <b>Connection</b>.
     * @param filtros : Lista de objetos <b>Filtro</b>.
     * @param orden : Lista de objetos <b>Orden</b>
     * @return Lista de objetos <b>SecUsuarioEmpresa</b>
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     */
    private List<SecUsuarioEmpresa> obtenerUsuarioEmpresa(Connection conn, List<Filtro> filtros, List<Orden> orden)
                                      throws ExcepcionSeguridad{

        List<SecUsuarioEmpresa> ret = null;
        try {
            ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecUsuarioEmpresa.class, "sec_usuario_empresa", filtros, orden);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        }
        return ret;
    }

    /**
     * @param conn : Conexion obtenida mediante el metodo <code>obtenerConexion(DataSource dts)</code>
     * @param secusuarioid : Id del usuario
     * @return la relacion <b>SecUsuarioEmpresa</b> maestra del usuario
     * @throws ExcepcionSeguridad
     */
    protected SecUsuarioEmpresa obtenerUsuarioEmpresaMaestra(Connection conn, BigDecimal secusuarioid)throws ExcepcionSeguridad{

        List<Filtro> filtros = new ArrayList<Filtro>();
        SecUsuarioEmpresa ret = null;
        filtros.add(new Filtro("secusuarioid", "=", secusuarioid));
        filtros.add(new Filtro("master", "=", new BigDecimal(1)));

        List<SecUsuarioEmpresa> list= obtenerUsuarioEmpresa(conn, filtros, null);
        if(list.size() > 0)
           ret = list.get(0);
        return ret;
    }

    /**
     * Permite obtener un <b>SecUsuarioEmpresa</b> mediante un <b>DataSource</b>.
     * @param dts : Objeto <b>DataSource</b>.
     * @param secusuarioid : Id del usuario.
     * @return Objeto <b>SecUsuarioEmpresa</b> correspondiente al id del usuario.
     * @throws ExcepcionSeguridad : Si existiera algun error con la conexion hacia la base de datos.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    protected SecUsuarioEmpresa obtenerUsuarioEmpresaMaestra(DataSource dts, BigDecimal secusuarioid)throws ExcepcionSeguridad, SQLException{

        Connection conn = null;
        SecUsuarioEmpresa ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerUsuarioEmpresaMaestra(conn, secusuarioid);
        }catch(SQLException e){
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        }finally{
            if(conn != null)
              conn.close();
            conn = null;
        }
        return ret;
    }

    /**
     * Permite crear un objeto <b>SecUsuarioEmpresa</b> para un usuario y una empresa utilizando una Conexion Obtenida.
     * @param conn : Objeto <b>Connection</b>.
     * @param usuario : Nombre del usuario para el cual se creara la relacion.
     * @param secempresaid : Id de la empresa para la cual se creara la relacion.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    protected void crearUsuarioEmpresa(Connection conn, String usuario, BigDecimal secempresaid)
                   throws ExcepcionSeguridad, SQLException{

        try {
            UsuariosDAO usrdao = new UsuariosDAO();
            SecUsuario usr = usrdao.obtenerUsuario(conn, usuario);
            SecUsuarioEmpresa usrempresa = new SecUsuarioEmpresa();
            usrempresa.setSecusuarioid(usr.getSecusuarioid());
            usrempresa.setSecempresaid(secempresaid);
            usrempresa.setMaster(new BigDecimal(1));
            insertar(conn, usrempresa);

        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Error en la configuracion de Modulo de Seguridad en XML", e);
        } catch (ExcepcionUsuarioNoExistente e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Error al obtener usuario para insertar asociacion de empresa con usuario", e);
        }
    }

    /**
     * Permite crear una relacion entre un usuario y una empresa utilizando un DataSource.
     * @param dts : Objeto <b>DataSource</b>.
     * @param usuario : Nombre del usuario.
     * @param secempresaid : Id de la empresa.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    protected void crearUsuarioEmpresa(DataSource dts, String usuario, BigDecimal secempresaid)
    throws ExcepcionSeguridad, SQLException{

	Connection conn = null;
	try {
		conn = Conexion.obtenerConexion(dts);
	    UsuariosDAO usrdao = new UsuariosDAO();
	    SecUsuario usr = usrdao.obtenerUsuario(conn, usuario);
	    SecUsuarioEmpresa usrempresa = new SecUsuarioEmpresa();
	    usrempresa.setSecusuarioid(usr.getSecusuarioid());
	    usrempresa.setSecempresaid(secempresaid);
	    usrempresa.setMaster(new BigDecimal(1));
	    insertar(conn, usrempresa);
	
	} catch (SQLException e) {
	    throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	} catch (ExcepcionConfiguracionXML e) {
	    throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
	} catch (ExcepcionUsuarioNoExistente e) {
	    throw new ExcepcionSeguridad(this.getClass().getName()+ ": Error al obtener usuario para insertar asociacion de empresa con usuario", e);
	}finally{
	    if(conn != null)
	      conn.close();
	    conn = null;
	}
    }

    /**
     * Actualiza una relacion <b>SecUsuarioEmpresa</b> mediante un <b>DataSource</b>.
     * @param dts : Objeto <b>DataSource</b>.
     * @param usrempresa : Objeto <b>SecUsuarioEmpresa</b> para actualizar.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    protected void actualizaUsuarioEmpresa(DataSource dts, SecUsuarioEmpresa usrempresa)throws ExcepcionSeguridad, SQLException{

        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            actualiza(conn, usrempresa);
        } catch (SQLException e){
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Error en la configuracion de Modulo de Seguridad en XML", e);
        }finally{
            if(conn != null)
              conn.close();
            conn = null;
        }
    }
    
    /**
     * Permite obtener un objeto <b>SecUsuarioEmpresa</b> para un id de empresa y un id de usuario especificos mediante un <b>DataSource</b>.
     * @param dts : Objeto <b>DataSource</b>.
     * @param secempresaid : Id de la empresa.
     * @param secusuarioid : Id de el usuario.
     * @return : objeto <b>SecUsuarioEmpresa</b>.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    protected SecUsuarioEmpresa obtenerUsuarioEmpresa(DataSource dts, BigDecimal secempresaid, BigDecimal secusuarioid)
                                throws ExcepcionSeguridad, SQLException{

        Connection conn = null;
        SecUsuarioEmpresa ret = null;
        try{
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerUsuarioEmpresa(conn, secempresaid, secusuarioid);
        }catch(SQLException e){
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        }finally{
            if(conn != null)
               conn.close();
            conn = null;
        }
        return ret;
    }

    /**
     * Permite obtener un listado de <b>SecUsuarioEmpresa</b> mediante una lista de <b>Filtros</b> y utilizando un <b>DataSource</b>.
     * @param dts : Objeto <b>DataSource</b>.
     * @param filtros : Listado de objetos <b>Filtro</b>.
     * @return Listado de objetos <b>SecUsuarioEmpresa</b>.
     * @throws ExcepcionSeguridad : Si existiera algun error con el contexto de seguridad.
     * @throws SQLException : Si existiera algun error con la conexion hacia la base de datos.
     */
    protected List<SecUsuarioEmpresa> obtenerUsuarioEmpresa(DataSource dts, List<Filtro> filtros)
                                   throws ExcepcionSeguridad, SQLException{

        Connection conn = null;
        List<SecUsuarioEmpresa> ret = null;
        try{
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerUsuarioEmpresa(conn, filtros, null);
        }catch(SQLException e){
            throw new ExcepcionSeguridad(this.getClass().getName()+ ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        }finally{
            if(conn != null)
                conn.close();
            conn = null;
        }
        return ret;
    }
    
}
