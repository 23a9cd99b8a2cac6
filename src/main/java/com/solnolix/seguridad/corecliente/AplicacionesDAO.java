package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecAplicacion;
import com.solnolix.seguridad.orm.SecEmpresa;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * Clase que permite ejecutar las operaciones  que afectan la base de datos directamente para el objeto SecAplicacion
 * 
 */
public class AplicacionesDAO {
	
    // CONTROLADORES
    /**
     * Controlador que ejecuta la sentencia de sql para insertar un aplicacion
     * @param conn Conexion a base de datos
     * @param aplicacion Aplicacion a insertar
     * @throws SQLException SQLException
     * @throws ExcepcionConfiguracionXML Excepcion Configuracion XML
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     * @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
     */
	private  void insertar(Connection conn, SecAplicacion aplicacion, String autUsuario, String autClave) throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		// Inserts a row and its audit entry on the caller's connection. The connection is never
		// closed here; crearAplicacion opens and closes it.
		SecUsuario usrInserta = null;
		boolean tp = false;
		// The acting user's password, then its permission, are checked first. If either fails, the
		// method throws before the insert, so nothing is written and nothing is logged.
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Agregar Aplicacion", "CORE SEGURIDAD", "H");
		if(!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf = new ConfigXMLDB();
		// The column list comes from the configuration and is used as is. It must name exactly 16
		// columns in the same order as the param array below, because each value is bound by
		// position, not by name.
		String inserta_app_sql = new StringBuilder(" Insert into  ").append(conf.obtenerNTabla("sec_aplicacion")).append(" (")
				  										.append(conf.obtenerColsTabla("sec_aplicacion")).append(") values ")
				  										.append(" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
		byte[] imagen = null;
		// A null image stays null and the column is stored empty. Otherwise the whole content is
		// copied into a byte array, starting at position 1, with its length narrowed to int.
		if(aplicacion.getImagen() != null)
			imagen = aplicacion.getImagen().getBytes(1, (int) aplicacion.getImagen().length());
		QueryRunner qry = new QueryRunner();
		// Las posiciones 0, 11 y 12 se envian en null
		Object param[] = new Object[16];
		// Array index i binds placeholder i+1, so param[1] fills the second column of the
		// configured list. Unset slots are sent as SQL null.
		param[1] = aplicacion.getSecempresaid();		
		param[2] = aplicacion.getSecagrupacionid();
		param[3] = aplicacion.getNombre();
		param[4] = aplicacion.getUrl();
		
	    
	    param[5] = imagen;
		param[6] = aplicacion.getEtiqueta();
		param[7] = aplicacion.getDescripcion();
		param[8] = aplicacion.getEstado();		
		param[9] = aplicacion.getCreadoEl();
		param[10] = aplicacion.getCreadoPor();
		param[13] = aplicacion.getEnviaParametro();
		param[14] = aplicacion.getNuevaVentana();
		param[15] = aplicacion.getNombrePortal();
		
		// The audit entry is written only after the insert returns. An exception from the update
		// skips the user lookup and the log.
		qry.update(conn, inserta_app_sql, param);
		
		
		 //Obtener el usuario que ejecuta la accion
	    usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
	    //INICIO BITACORA
	    BitacoraDAO bitacora = new BitacoraDAO();
	    // For an insert there is no previous state, so the first object passed to the log is null
	    // and the new application is the second.
	    bitacora.generaBitacora(conn, null, 
			    					  aplicacion, 
			    					  usrInserta, 
			    					  "sec_aplicacion", 
			    					  "INSERTAR");
	    
	    //FIN BITACORA
	}
	
	/**
     * Controlador que ejecuta la sentencia sql que inserta un aplicacion
     * @param conn Conexion a base de datos
     * @param aplicacion Aplicacion a insertar
     * @throws SQLException SQLException
     * @throws ExcepcionConfiguracionXML Excepcion XML
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     * @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida modsec
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
     */
	protected  void insertarAplicacion(Connection conn, SecAplicacion aplicacion, String autUsuario, String autClave) throws SQLException, ExcepcionConfiguracionXML, ExcepcionSeguridad, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		// Same steps and same column order as insertar. This one is reachable by callers that
		// manage their own connection, so the two must be changed together.
		SecUsuario usrInserta = null;
		boolean tp = false;
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Agregar Aplicacion", "CORE SEGURIDAD", "H");
		if(!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		ConfigXMLDB conf = new ConfigXMLDB();
		String inserta_app_sql = new StringBuilder(" Insert into  ").append(conf.obtenerNTabla("sec_aplicacion")).append(" (")
				  										.append(conf.obtenerColsTabla("sec_aplicacion")).append(") values ")
				  										.append(" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
		byte[] imagen = null;
		if(aplicacion.getImagen() != null)
			imagen = aplicacion.getImagen().getBytes(1, (int) aplicacion.getImagen().length());
		QueryRunner qry = new QueryRunner();
		// Las posiciones 0, 11 y 12 se envian en null
		Object param[] = new Object[16];
		param[1] = aplicacion.getSecempresaid();		
		param[2] = aplicacion.getSecagrupacionid();
		param[3] = aplicacion.getNombre();
		param[4] = aplicacion.getUrl();
		
	    
	    param[5] = imagen;
		param[6] = aplicacion.getEtiqueta();
		param[7] = aplicacion.getDescripcion();
		param[8] = aplicacion.getEstado();		
		param[9] = aplicacion.getCreadoEl();
		param[10] = aplicacion.getCreadoPor();
		param[13] = aplicacion.getEnviaParametro();
		param[14] = aplicacion.getNuevaVentana();
		param[15] = aplicacion.getNombrePortal();
		
		qry.update(conn, inserta_app_sql, param);
		
		
		 //Obtener el usuario que ejecuta la accion
	    usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
	    //INICIO BITACORA
	    BitacoraDAO bitacora = new BitacoraDAO();
	    bitacora.generaBitacora(conn, null, 
			    					  aplicacion, 
			    					  usrInserta, 
			    					  "sec_aplicacion", 
			    					  "INSERTAR");
	    
	    //FIN BITACORA
	}
	
	
	/**
     * Controlador que ejecuta la sentencia sql que actualiza un aplicacion
     * @param conn conexion a base de datosconexion
     * @param aplicacion objeto a actualizar
     * @throws SQLException SQLException
     * @throws ExcepcionSeguridad Excepcion Seguridad
	 * @throws ExcepcionConfiguracionXML Excepcion Configuracion XML
	 * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     * @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
	 */
	private  void actualiza(Connection conn, SecAplicacion aplicacion, String autUsuario, String autClave) throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso
	{
		// Updates every mapped column of the row whose id is aplicacion.getSecaplicacionid(), then
		// writes a log entry holding the old and new state.
		SecUsuario usrModifica = null;
		boolean tp = false;
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Actualizar Aplicacion", "CORE SEGURIDAD", "H");
		if(!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
		
		// A null image writes null to the column. Every update therefore replaces the stored
		// image, including with nothing.
		byte[] imagen = null;
		if(aplicacion.getImagen() != null)
			imagen = aplicacion.getImagen().getBytes(1, (int) aplicacion.getImagen().length());
		ConfigXMLDB conf = new ConfigXMLDB();
		// The SET clause lists 13 columns, followed by the id in the WHERE clause. Its order
		// differs from the insert (url comes after descripcion), and param below follows this
		// order, not the insert's.
		String actualiza_app_sql = new StringBuilder(" update  ").append(conf.obtenerNTabla("sec_aplicacion"))
														   .append(" set")										   
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "secempresaid")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "secagrupacionid")).append(" = ?, ")
														   
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "nombre")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "etiqueta")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "descripcion")).append(" = ?, ")
														   
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "url")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "imagen")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "modificadoEl")).append(" = ?, ")
														   
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "modificadoPor")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "estado")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "enviaParametro")).append(" = ?, ")
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "nuevaVentana")).append(" = ?, ")
														   
														   .append(" ").append(conf.obtenerCTabla("sec_aplicacion", "nombrePortal")).append(" = ? ")
														   
														   .append(" where  ").append(conf.obtenerCTabla("sec_aplicacion", "secaplicacionid")).append(" = ?").toString();
		
		// The current row is read before the update so the log receives the previous values.
		// Reading it afterwards would log the new values twice. If no row has this id, appMod is
		// null.
		SecAplicacion appMod = this.obtenerAplicacion(conn, aplicacion.getSecaplicacionid());
		
		// Fourteen values: positions 0 to 12 fill the SET columns in the order built above, and
		// position 13 is the id for the WHERE clause.
		Object param[] = new Object[14];
		QueryRunner qry = new QueryRunner();
		
		param[0] = aplicacion.getSecempresaid();
		param[1] = aplicacion.getSecagrupacionid();
		param[2] = aplicacion.getNombre();
		param[3] = aplicacion.getEtiqueta();
		param[4] = aplicacion.getDescripcion();
		param[5] = aplicacion.getUrl();
		param[6] = imagen;
		param[7] = aplicacion.getModificadoEl();
		param[8] = aplicacion.getModificadoPor();
		param[9] = aplicacion.getEstado();
		param[10] = aplicacion.getEnviaParametro();
		param[11] = aplicacion.getNuevaVentana();
		param[12] = aplicacion.getNombrePortal();
		param[13] = aplicacion.getSecaplicacionid();
		
	    qry.update(conn, actualiza_app_sql, param);
	   
	    
	  //Obtener el usuario para la actualizacion
	    usrModifica = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
	    //INICIO BITACORA
	    BitacoraDAO bitacora = new BitacoraDAO();
	    // An update passes both states, previous first and new second.
	    bitacora.generaBitacora(conn, appMod, 
			    					aplicacion, 
			    					usrModifica, 
			    					"sec_aplicacion", 
			    					"MODIFICAR");
	    
	    //FIN BITACORA
	    
	}
	
		
    /**
     * Controlador que ejecuta la sentencia de sql para eliminar un aplicacion
     * @param conn conexion a base de datos
     * @param aplicacion aplicacion a eliminar
     * @throws SQLException SQLException
	 * @throws ExcepcionConfiguracionXML Excepcion Configuracion XML
     * @throws ExcepcionSeguridad Excepcion Seguridad
	 * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     * @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
     */
    private void elimina(Connection conn, SecAplicacion aplicacion, String autUsuario, String autClave) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
    	// Deletes by id only. The other fields of aplicacion are used only for the audit entry.
    	SecUsuario usrElimina = null;
		boolean tp = false;
		new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
		tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Eliminar Aplicacion", "CORE SEGURIDAD", "H");
		if(!tp)
		{
			throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
		}
    	
		ConfigXMLDB conf = new ConfigXMLDB();
    	String elimina_app_sql  = new StringBuilder(  "delete from ").append(conf.obtenerNTabla("sec_aplicacion"))
    																  .append(" where ") 
    																  .append(conf.obtenerCTabla("sec_aplicacion","secaplicacionid")).append(" =  ?").toString();
    	
    	QueryRunner qry = new QueryRunner();
    	// The affected row count is not read, so the log entry below is written even when no row
    	// matched the id.
    	qry.update(conn, elimina_app_sql, new Object[] {aplicacion.getSecaplicacionid()});    	
    	
    	 //Obtener el usuario que ejecuta la accion
	    usrElimina = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
		
	    //INICIO BITACORA
	    BitacoraDAO bitacora = new BitacoraDAO();
	    // For a delete the previous state is the object passed in and the new state is null.
	    bitacora.generaBitacora(conn,   aplicacion,
			    						null, 
			    						usrElimina, 
			    						"sec_aplicacion", 
			    						"ELIMINAR");
	    
	    //FIN BITACORA
    			                    
    }
    
    // SELECTORES 
    /**
     * Controlador que permite obtener un aplicacion filtrada opr nombre
     * @param conn conexion a base de datos
     * @param nombre nombre de la aplicacion a buscar
     * @return SecAplicacion con resultados de busqueda por nombre
     * @throws ExcepcionSeguridad Excepcion Seguridad
     */  
    protected SecAplicacion obtenerAplicacion(Connection conn, String nombre) throws ExcepcionSeguridad{
    	// Returns the first row whose name matches, or null when there is none. Any further
    	// matches are ignored.
    	SecAplicacion aplicacion = null;
    	List<Filtro> filtro = new ArrayList<Filtro>();
    	filtro.add(new Filtro("nombre","=",nombre));
    	List<SecAplicacion> lst = obtenerAplicaciones(conn, filtro, null);
    	if(lst.size() > 0)
    		aplicacion = lst.get(0);
    	return aplicacion;
    }
       
        
    /**
     * Controlador que permite obtener una aplicacion filtrada
     * @param conn conexion a base de datos
     * @param secaplicacionid identificador de la aplicacion a obtener
     * @return SecAplicacion con resultados de filtro por identificador
     * @throws ExcepcionSeguridad Excepcion Seguridad
     */  
    protected SecAplicacion obtenerAplicacion( Connection conn, BigDecimal secaplicacionid) throws ExcepcionSeguridad 
    {
    	// Returns the row with this id, or null when there is none.
    	SecAplicacion tipoElemento = null;
    	List<Filtro> filtro = new ArrayList<Filtro>();
    	filtro.add(new Filtro("secaplicacionid","=",secaplicacionid));
    	List<SecAplicacion> lst = obtenerAplicaciones(conn, filtro, null);
    	if(lst.size() > 0)
    		tipoElemento = lst.get(0);
    	return tipoElemento;
    }
       
      
   
    /**
     * Controlador que permite obtener todo el listado de aplicaciones que cumple con un filtro especifico
     * y un orden determinado
     * @param conn conexion a base de datos
     * @param filtros lista de filtros a ejecuta en la consulta
     * @param orden orden a aplicar a la consulta
     * @return List<SecAplicacion> con resultados de la consulta
     * @throws ExcepcionSeguridad
     */
    protected List<SecAplicacion> obtenerAplicaciones( Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad
    {
    	// SQL and configuration errors are rewrapped as ExcepcionSeguridad with the original as
    	// cause. Callers of this overload therefore never see SQLException from the query.
    	List<SecAplicacion> ret = null;
    	try {
    		ret = (List<SecAplicacion>) FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecAplicacion.class, "sec_aplicacion", filtros, orden);    			        	
        } catch (java.sql.SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        }
        return ret;
    }
    

    

    /**
     * Controlador que permite obtener la lista de aplicaciones agrupadas por empresa
     * @param conn conexion a base de datos
     * @param filtrosAplicacion filtor a aplicar a la consulta
     * @param orden orden a aplicar a la consulta
     * @param empresa empresa seleccionada para listar todos sus respectivos
     * @return List<SecAplicacion> con resultados agrupados por empresa
     * @throws ExcepcionConfiguracionXML Excepcion Configuracion XML
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected List<SecAplicacion> obtenerAplicacionesXEmpresa( Connection conn, List<Filtro> filtrosAplicacion, List<Orden> orden, SecEmpresa empresa) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException
    {
    	// Lists the applications of one company, with optional extra filters and ordering. A null
    	// empresa fails when its id is read.
    	List<SecAplicacion> ret = null;
    	ConfigXMLDB conf = new ConfigXMLDB();
    	QueryRunner qry = new QueryRunner();
    	BeanListHandler blh = new BeanListHandler(SecAplicacion.class);
    	
    	//Genera query base para obtener las aplicaciones por empresa
    	String query =  new StringBuilder("select ").append(conf.obtenerColsAsTabla("sec_aplicacion")).append(" ")
    											    .append("from   ").append(conf.obtenerNTabla("sec_aplicacion")).append(" ")
    											    .append("where ").append(conf.obtenerCTabla("sec_aplicacion", "secempresaid")).append(" = ").append(empresa.getSecempresaid()).append(" ").toString();
    	FiltroSQL filtrado = null;
    	// filtrado is set only when there is at least one filter. The identical test before the
    	// query relies on this, so both conditions must stay the same.
    	if(filtrosAplicacion != null && filtrosAplicacion.size() > 0)
    	{
    		//Como se utiliza el metodo generaFiltroSQL con parametro parentizar en true, este metodo retorna los filtros en formato SQL que se
    		//deben de agregar al query base (el WHERE) no se necesita agregar "where" al inicio ni "and" al final.
    		filtrado = FiltroPersonalizado.generaFiltroSQL("sec_aplicacion",filtrosAplicacion, true, false);
    		query += filtrado.getSentenciaSQL();
    	}
    	Orden o = null;
    	if( orden !=  null)
    		for(int i=0; i<orden.size(); i++){
    			o = orden.get(i);
    			if(i == 0)
    				query += " order by " + conf.obtenerCTabla("sec_aplicacion", o.getCampo()) +  " " + direccionOrden(o.getOrden());
    			else
    				query += " , "  + conf.obtenerCTabla("sec_aplicacion", o.getCampo()) + " " + direccionOrden(o.getOrden());
    		}
    	    	
    	// The bound values from filtrado must line up with the placeholders appended from the same
    	// object.
    	if( filtrosAplicacion != null && filtrosAplicacion.size() > 0)
    		//Se ajusta el orden :: Primero se ponen los valores y al final las clasulas where
    		ret = (List<SecAplicacion>) qry.query(conn, query, blh, filtrado.getObjetoSentencia());    	  	
    	else
    		ret = (List<SecAplicacion>) qry.query(conn, query, blh);    	
    	
    	return ret; 
    }
    
    /**
     * Controlador que permite generar el listado de todas l;as aplicaciones que tiene acceso un usuario especifico
     * @param conn conexion a base de datos
     * @param filtrosAplicacion filtros ejecuta en la consulta
     * @param orden orden a aplicar a la communitacion
     * @param usuario usuario a especificar para listar todas las respectivas aplicaciones
     * @return List<SecAplicacion> resultados ordenados por usuario
     * @throws ExcepcionConfiguracionXML Excepcion Configuracion XML
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected List<SecAplicacion> obtenerAplicacionesXUsuario( Connection conn, List<Filtro> filtrosAplicacion, List<OrdenSQL> orden, SecUsuario usuario) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException
    {
    	// Lists the applications linked to one user through sec_aplicacion_usuario. Only
    	// applications with a link row for that user are returned.
    	List<SecAplicacion> ret = null;
    	ConfigXMLDB conf = new ConfigXMLDB();
    	QueryRunner qry = new QueryRunner();
    	BeanListHandler blh = new BeanListHandler(SecAplicacion.class);
    	
    	//Genera query base para obtener las aplicaciones por usuario
    	String query =  new StringBuilder("select ").append(conf.obtenerNColsAsTabla("sec_aplicacion")).append(" ")
				.append("from   ").append(conf.obtenerNTabla("sec_aplicacion")).append(", ")
				                  .append(conf.obtenerNTabla("sec_aplicacion_usuario")).append(" ")
				.append("where ").append(conf.obtenerCTabla("sec_aplicacion_usuario", "secusuarioid" )).append(" = ").append(usuario.getSecusuarioid()).append(" ")
				.append("and   ").append(conf.obtenerNTabla("sec_aplicacion") ).append(".")
								  .append(conf.obtenerCTabla("sec_aplicacion", "secaplicacionid" )).append(" = ")
								  .append(conf.obtenerNTabla("sec_aplicacion_usuario") ).append(".")
								  .append(conf.obtenerCTabla("sec_aplicacion_usuario", "secaplicacionid")).append(" ").toString();
    	FiltroSQL filtrado = null;
    	if(filtrosAplicacion != null && filtrosAplicacion.size() > 0)
    	{
    		//Como se utiliza el metodo generaFiltroSQL con parametro parentizar en true, este metodo retorna los filtros en formato SQL que se
    		//deben de agregar al query base (el WHERE) no se necesita agregar "where" al inicio ni "and" al final.
    		filtrado = FiltroPersonalizado.generaFiltroSQL("sec_aplicacion",filtrosAplicacion, true, true);
    		query += filtrado.getSentenciaSQL();
    	}

    	OrdenSQL o = null;
    	if( orden !=  null)
    		for(int i=0; i<orden.size(); i++){
    			o = orden.get(i);
    			if(i == 0)
    				query += " order by " + conf.obtenerNTabla(o.getTabla()) + "." + conf.obtenerCTabla(o.getTabla(), o.getCampo()) +  " " + direccionOrden(o.getOrden());
    			else
    				query += " , "  + conf.obtenerNTabla(o.getTabla()) + "." + conf.obtenerCTabla(o.getTabla(), o.getCampo()) + " " + direccionOrden(o.getOrden());
    		}
    	    	
    	if( filtrosAplicacion != null && filtrosAplicacion.size() > 0)
    		//Se ajusta el orden :: Primero se ponen los valores y al final las clasulas where
    		ret = (List<SecAplicacion>) qry.query(conn, query, blh, filtrado.getObjetoSentencia());    	  	
    	else
    		ret = (List<SecAplicacion>) qry.query(conn, query, blh);    	
    	
    	return ret;
    }
       
    
    /**
     * Controlador que permite generar el listado de todas l;as aplicaciones que tiene acceso un usuario especifico
     * @param conn conexion a base de datos
     * @param usuario Usuario a vincular
     * @param aplicacion aplicacion a vincular
     * @return boolean que indica si es verdadero o falso
     * @throws ExcepcionConfiguracionXML Excepcion Configuracion XML
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected boolean tienePermisoAplicacion(  Connection conn,
			    					  SecUsuario usuario,
			    					  SecAplicacion aplicacion) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException{
		// True only when a link row exists between this user and this application. A null or empty
		// result counts as no permission.
		boolean ret = false;
		List<Filtro> filtros = new ArrayList<Filtro>();
		List<SecAplicacion> app = null;
		Filtro f = new Filtro("secaplicacionid", "=", aplicacion.getSecaplicacionid());
		filtros.add(f);
		app = obtenerAplicacionesXUsuario(conn, filtros, null, usuario);
		ret = app != null && app.size() > 0;
		return ret;
	}

    
    /**
     * Devuelve la direccion de orden (asc / desc) a utilizar en la clausula order by
     * @param orden direccion de orden indicada
     * @return String direccion de orden
     * @throws SQLException si la direccion de orden no es asc ni desc
     */
    private static String direccionOrden(String orden) throws SQLException {
    	// Only null, blank, "asc" or "desc" in any case reach the SQL text. Null gives an empty
    	// string, so the database default applies. A valid value is returned trimmed, for example
    	// " DESC " becomes "DESC". Anything else, such as "down", throws SQLException.
    	if (orden == null)
    		return "";
    	String d = orden.trim();
    	if (d.length() == 0 || d.equalsIgnoreCase("asc") || d.equalsIgnoreCase("desc"))
    		return d;
    	throw new SQLException("Direccion de orden no valida");
    }

    // CONTROLADORES MULTICONEXION    
    
    /**
     * Controlador que ejecuta la sentencia de sql para crear la aplicacion los parametros de SecAplicacion
     * @param dts fuente de datos a ajustar
     * @param aplicacion objeto Seguridad Aplicacion a generar
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     * @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida modsec
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
     */
	protected void crearAplicacion(DataSource dts, SecAplicacion aplicacion, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso{
		// Opens one connection per call and closes it in finally, whether insertar succeeds or
		// throws. Every SQLException from the insert is reported with the connection message,
		// whatever its cause.
		Connection conn = null;
		try {			
			conn = Conexion.obtenerConexion(dts);		
			this.insertar(conn, aplicacion, autUsuario, autClave);
        } catch (java.sql.SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        }catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        } finally {
        	 // An SQLException from close is not caught. It leaves the method unwrapped, which is
        	 // why the signature declares SQLException, and it replaces any exception already
        	 // thrown from the try block.
        	 if(conn != null)
        		 conn.close();
        	 conn = null;
        }		
	}    
	

	
	/**
     * Controlador que ejecuta la sentencia de sql para actualizar una aplicacion
     * segun los parametros de SecAplicacion
     * @param dts fuente de datos a ajustar
     * @param aplicacion objeto Seguridad Aplicacion a generar
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     * @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida modsec
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
     */
    protected void actualizaAplicacion(DataSource dts, SecAplicacion aplicacion, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso    {
    	// Same connection handling as crearAplicacion. A configuration error is reported with the
    	// XML module message instead.
    	Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			
	        this.actualiza(conn, aplicacion,autUsuario,autClave);
        	
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    }catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
	    }finally {
	    	if(conn != null)
		    	conn.close();
	    	conn = null;
	    }		
	}
	
	
    /**
     * Controlador que ejecuta la sentencia de sql para eliminar un aplicacion
     * @param dts fuente de datos al cual se ejecuta la operacion
     * @param aplicacion aplicacion a eliminar
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     * @throws ExcepcionClaveNoCumplePoliticas Excepcion clave no cumple politicas
     *  @throws ExcepcionClaveNoValidaModsec Excepcion clave no valida modsec
     * @throws ExcepcionClaveExpirada Excepcion clave expirada
	 * @throws ExcepcionUsuarioNoExistente Excepcion usuario no existe
     * @throws ExcepcionNoTienePermiso Excepcion no tiene permiso
     */
	protected void eliminaAplicacion(DataSource dts, SecAplicacion aplicacion, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso    {
		// Same connection handling as crearAplicacion, around elimina.
		Connection conn = null;
		try {
			conn = Conexion.obtenerConexion(dts);	    	
			this.elimina(conn, aplicacion,autUsuario,autClave);
			
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    } catch(ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
	    } finally {
	    	 if(conn != null)
	    		 conn.close();
	    	 conn = null;
	    }		
	}
   
	
	 /**
     * Controlador que permite obtener una aplicacion especifica por el nombre de la aplicacion
     * @param dts fuente de datos a especificar
     * @param nombre nombre de la aplicacion
     * @return SecAplicacion aplicacion encontrada
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected SecAplicacion obtenerAplicacion(DataSource dts,  String nombre) throws ExcepcionSeguridad, SQLException    {
    	// obtenerAplicacion on a connection throws only ExcepcionSeguridad, so this catch covers
    	// only getting the connection. A null result means no application has that name.
    	Connection conn = null;    	
    	SecAplicacion ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);	    	
			ret = this.obtenerAplicacion(conn,nombre);
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    } finally {
	    	if(conn != null)
	    		conn.close();
	    	conn = null;
	    }
	    return ret;
	}
    
    
    
    
    /**
     * Controlador que permite obtener una aplicacion especifica por el identificador de la aplicacion
     * @param dts fuente de datos a vincular
     * @param secaplicacionid identificador para la aplicacion
     * @return SecAplicacion aplicacion encontrada
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected SecAplicacion obtenerAplicacion(DataSource dts,  BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException    {
    	Connection conn = null;    	
    	SecAplicacion ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);	    	
			ret = this.obtenerAplicacion(conn,secaplicacionid);
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    } finally {
	    	if(conn != null)
	    		conn.close();
	    	conn = null;
	    }
	    return ret;
	}
    

    
    /**
     * Controlador que retorna todas las aplicaciones del sistema
     * @param dts fuente de datos a ejecutar la operacion
     * @param orden especifica el orden
     * @param filtros filtros a ejecutar en la operacion
     * @return List<SecAplicacion> los aplicaciones ordenadas y filtradas
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected List<SecAplicacion> obtenerAplicaciones(DataSource dts,  List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad, SQLException    {
    	// Filter and query errors are already wrapped by the connection overload. This catch
    	// handles failures in obtaining the connection.
    	Connection conn = null;
    	List<SecAplicacion> ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerAplicaciones(conn,filtros, orden);
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    } finally {
	    	if(conn != null)
	    		conn.close();
	    	conn = null;
	    }
	    return ret;
	}
	
    
    /**
     * Controlador que permite por demanda obtener un listado de aplicaciones agrupadas por una empresa
     * @param dts fuente de datos o fuente de datos
     * @param filtros filtros a ejecutra en la operacion
     * @param orden orden que de los resultados de la operacion
     * @param empresa empresa que se utiliza para agrupar los aplicaciones
     * @return List<SecAplicacion> aplicaciones encontradas
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected List<SecAplicacion> obtenerAplicacionesXEmpresa(DataSource dts,  List<Filtro> filtros, List<Orden> orden, SecEmpresa empresa) throws ExcepcionSeguridad, SQLException    {
    	// A configuration error from building the query is rewrapped as ExcepcionSeguridad. An
    	// SQLException from close still propagates as is.
    	Connection conn = null;
    	List<SecAplicacion> ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerAplicacionesXEmpresa(conn,filtros, orden, empresa);
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
	    } finally {
	    	if(conn != null)
	    		conn.close();
	    	conn = null;
	    }
	    return ret;
	}
    
    /**
     * Controlador que permite obtener la lista de aplicaciones por usuario
     * @param dts fuente de datos o fuente de datos
     * @param filtros filtros a ejecutar en la operacion
     * @param orden orden de resultado de la operacion
     * @param usuario usuario a sleeccionar para obtener el listado de aplicaciones
     * @return List<SecAplicacion> aplicaciones encontradas
     * @throws ExcepcionSeguridad Excepcion Seguridad
     * @throws SQLException SQLException
     */
    protected List<SecAplicacion> obtenerAplicacionesXUsuario(DataSource dts,  List<Filtro> filtros, List<OrdenSQL> orden, SecUsuario usuario) throws ExcepcionSeguridad, SQLException    {
    	// Same handling as obtenerAplicacionesXEmpresa. The order list holds OrdenSQL entries,
    	// which carry a table as well as a field.
    	Connection conn = null;
    	List<SecAplicacion> ret = null;
		try {
			conn = Conexion.obtenerConexion(dts);
			ret = this.obtenerAplicacionesXUsuario(conn,filtros, orden, usuario);
	    } catch (java.sql.SQLException e) {
	        throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
	    } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
	    } finally {
	    	if(conn != null)
	    		conn.close();
	    	conn = null;
	    }
	    return ret;
	}
    
 
}
