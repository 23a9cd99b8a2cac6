/*
 * Manages grouping records of the security module: creating, changing and deleting them, and
 * reading them by id, by name within a company, by filter, by company, by user, or by user and
 * portal. Each write runs on a caller's Connection, and a wrapper taking a DataSource turns
 * SQLException and ExcepcionConfiguracionXML into ExcepcionSeguridad. Reads by id, by name or by
 * generic filter go through FiltroPersonalizado. The company, user and portal reads build their
 * SQL here, appending the text from FiltroPersonalizado.generaFiltroSQL and passing its values to
 * QueryRunner separately. Ordering is appended last, with each direction reduced by direccionOrden
 * to asc, desc or nothing.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecAgrupacion;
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
 * Data access for groupings ("sec_agrupacion"). Table and column names always come from
 * ConfigXMLDB, never written in literally. Every insert, update or delete first authenticates the
 * acting user, checks its permission and then writes a log entry through BitacoraDAO. The
 * DataSource overloads open one connection per call and close it before returning.
 */
public class AgrupacionesDAO 
{
    /**
     * Runs on the caller's open connection, commits nothing itself and leaves it open, so whether
     * the new row persists depends on that connection's auto-commit setting. Order is
     * authenticate, check permission, insert, read the acting user, log.
     */
    private void insertar(Connection conn, SecAgrupacion agrupacion, 
                          String autUsuario, String autClave) 
                              throws SQLException, ExcepcionConfiguracionXML, 
                                     ExcepcionSeguridad, 
                                     ExcepcionClaveNoCumplePoliticas, 
                                     ExcepcionClaveNoValidaModsec,
                                     ExcepcionClaveExpirada, 
                                     ExcepcionUsuarioNoExistente, 
                                     ExcepcionNoTienePermiso
    {
        SecUsuario usrInserta = null;
        boolean tp = false;
        
        // The acting user is authenticated with autClave, then the permission is checked, before
        // any SQL is built or executed. Without the "Agregar Agrupacion" permission nothing is
        // inserted or logged.
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Agregar Agrupacion", "CORE SEGURIDAD", "H");
        if(!tp)
            throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
        
        ConfigXMLDB conf= new ConfigXMLDB();
        // The column list comes from the configuration and the values list has eight placeholders,
        // so the configured column list must hold exactly eight entries, in the same order as the
        // param array below.
        String inserta_app_sql = " Insert into  " + conf.obtenerNTabla("sec_agrupacion") + " (" + conf.obtenerColsTabla("sec_agrupacion") + ") values " +
        " (?, ?, ?, ?, ?, ?, ?, ?)";
        
        // The image is read whole into a byte array starting at position 1, because Blob positions
        // are 1-based; a null image is bound as SQL NULL.
        byte[] imagen = null;
        if(agrupacion.getImagen()!=null)
            imagen = agrupacion.getImagen().getBytes(1, (int)agrupacion.getImagen().length());

        QueryRunner qry = new QueryRunner();

        // The first slot and the last two are bound as null, and the rest come from the bean:
        // company id, name, image bytes, creation date and creator, in that order.
        Object[] param = {null,agrupacion.getSecempresaid(),agrupacion.getNombre(),
            imagen, agrupacion.getCreadoEl(),
            agrupacion.getCreadoPor(), null, null};
        
        // QueryRunner given an explicit connection runs the statement on it and does not close it,
        // so the later lookups and logging share this connection.
        qry.update(conn, inserta_app_sql, param);

        // The acting user is read only after the insert succeeded, so a failed insert throws
        // SQLException before anything is logged.
        usrInserta = new UsuariosDAO().obtenerUsuario(conn, autUsuario);

        BitacoraDAO bitacora = new BitacoraDAO();
        // The log gets null as the previous state and the caller's bean as the new one; the
        // inserted row is not read back, so what is logged is exactly what the caller passed in.
        bitacora.generaBitacora(conn, null, agrupacion, usrInserta, "sec_agrupacion", "INSERTAR");
    }
    
    /**
     * Updates one grouping by its id, writing company, name, image and the modification date and
     * user from the bean; creation date and creator are not touched.
     */
    private void actualiza(Connection conn, SecAgrupacion agrupacion, 
                           String autUsuario, String autClave) 
                               throws SQLException, ExcepcionSeguridad, 
                                      ExcepcionConfiguracionXML, 
                                      ExcepcionClaveNoCumplePoliticas, 
                                      ExcepcionClaveNoValidaModsec,
                                      ExcepcionClaveExpirada, 
                                      ExcepcionUsuarioNoExistente, 
                                      ExcepcionNoTienePermiso
    {
        SecUsuario usrModifica = null;
        boolean tp = false;
        
        // Without the acting user's right password or the "Actualizar Agrupacion" permission the
        // method throws before reading or changing any row.
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Actualizar Agrupacion", "CORE SEGURIDAD", "H");
        if(!tp)
            throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
        
        byte[] imagen = null;
        if(agrupacion.getImagen()!=null)
            imagen = agrupacion.getImagen().getBytes(1, (int)agrupacion.getImagen().length());
        
        ConfigXMLDB conf = new ConfigXMLDB();
        // The five SET columns and the WHERE column are each looked up by logical name, so the
        // param array below must keep this exact order: company, name, image, modification date,
        // modifier, then the id.
        String actualiza_app_sql = " update  " + conf.obtenerNTabla("sec_agrupacion") + " set" +
        " " + conf.obtenerCTabla("sec_agrupacion", "secempresaid") + " = ?, " + 
        " " + conf.obtenerCTabla("sec_agrupacion", "nombre") + " = ?, " + 
        " " + conf.obtenerCTabla("sec_agrupacion", "imagen") + " = ?, " + 
        " " + conf.obtenerCTabla("sec_agrupacion", "modificadoEl") + " = ?, " + 
        " " + conf.obtenerCTabla("sec_agrupacion", "modificadoPor") + " = ? " +
        " where  " + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + " = ?";
        
        // The stored row is read before the update so the log can show the old values; after the
        // update it would already hold the new ones. If no row has this id, agrupaMod is null, the
        // update changes zero rows without an exception, and the log still runs with a null
        // previous state.
        SecAgrupacion agrupaMod = obtenerAgrupacion(conn, agrupacion.getSecagrupacionid());
        
        QueryRunner qry = new QueryRunner();
        // Last element is the id bound to the WHERE clause; the other five match the SET columns
        // in order.
        Object[] param = {agrupacion.getSecempresaid(), agrupacion.getNombre(), 
            imagen, agrupacion.getModificadoEl(), agrupacion.getModificadoPor(), agrupacion.getSecagrupacionid()};
            qry.update(conn, actualiza_app_sql, param);
        
        usrModifica = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
        
        BitacoraDAO bitacora = new BitacoraDAO();
        // The log receives the row as read before the change and the caller's bean as the new
        // state, under operation "MODIFICAR".
        bitacora.generaBitacora(conn, agrupaMod, agrupacion, usrModifica, "sec_agrupacion", "MODIFICAR");
    }
    
    /**
     * Deletes by the bean's id alone; the other fields of the bean are not used to pick the row.
     */
    private void elimina(Connection conn, SecAgrupacion agrupacion, 
                         String autUsuario, String autClave) 
                             throws ExcepcionConfiguracionXML, 
                                    ExcepcionSeguridad, SQLException, 
                                    ExcepcionClaveNoCumplePoliticas, 
                                    ExcepcionClaveNoValidaModsec,
                                    ExcepcionClaveExpirada, 
                                    ExcepcionUsuarioNoExistente, 
                                    ExcepcionNoTienePermiso
    {
      SecUsuario usrElimina = null;
      boolean tp = false;

      // Without the acting user's right password or the "Eliminar Agrupacion" permission the
      // method throws before the delete.
      new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
      tp = new PermisosUsuarioDAO().tienePermiso(conn, autUsuario, "Eliminar Agrupacion", "CORE SEGURIDAD", "H");
      if(!tp)
          throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
          // ConfigXMLDB is only created after the permission check passes, so a caller without
          // permission never reaches the table configuration.
          ConfigXMLDB conf = new ConfigXMLDB();
          
          String elimina_app_sql = "delete from " + conf.obtenerNTabla("sec_agrupacion") + " where " + 
              conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + " =  ?";
          
          QueryRunner qry = new QueryRunner();
          
          // A delete that matches no row affects zero rows and raises nothing; the log entry below
          // is still written.
          qry.update(conn, elimina_app_sql, new Object[] { agrupacion.getSecagrupacionid() } );
          
          BitacoraDAO bitacora = new BitacoraDAO();
          usrElimina = new UsuariosDAO().obtenerUsuario(conn, autUsuario);
          // The logged previous state is the caller's bean, not a row read from the table, and the
          // new state is null, under operation "ELIMINAR".
          bitacora.generaBitacora(conn, agrupacion, null, usrElimina, "sec_agrupacion", "ELIMINAR");
    }
    
    /**
     * Looks up a grouping by name within one company by passing two equality filters to
     * obtenerAgrupaciones with no ordering. Returns the first row of the result or null when none
     * match; if several rows match, which one comes first is up to the database.
     */
    protected SecAgrupacion obtenerAgrupacion(Connection conn, String nombre, BigDecimal secempresaid) throws ExcepcionSeguridad
    {
      SecAgrupacion agrupacion = null;
      List<Filtro> filtro = new ArrayList<Filtro>();
      filtro.add(new Filtro("nombre","=",nombre));
      filtro.add(new Filtro("secempresaid","=",secempresaid));
      
      List<SecAgrupacion> lst = obtenerAgrupaciones(conn, filtro, null);
      if(lst.size()>0)
        agrupacion = lst.get(0);
        
      return agrupacion;
    }
    
    /**
     * Looks up a grouping by its id through the generic filter path; returns null when no row has
     * that id.
     */
    protected SecAgrupacion obtenerAgrupacion(Connection conn, BigDecimal secagrupacionid) throws ExcepcionSeguridad
    {
      SecAgrupacion agrupacion = null;
      List<Filtro> filtro = new ArrayList<Filtro>();
      filtro.add(new Filtro("secagrupacionid","=",secagrupacionid));
      
      List<SecAgrupacion> lst = obtenerAgrupaciones(conn, filtro, null);
      if(lst.size()>0)
        agrupacion = lst.get(0);
        
      return agrupacion;
    }
    
    /**
     * Delegates to FiltroPersonalizado with the bean class and logical table name and wraps both
     * its checked exceptions in ExcepcionSeguridad, so callers of this overload see only
     * ExcepcionSeguridad. The cast to List<SecAgrupacion> is unchecked.
     */
    protected List<SecAgrupacion> obtenerAgrupaciones(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad
    {
      List<SecAgrupacion> ret = null;
      try
      {
        ret = (List<SecAgrupacion>)FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecAgrupacion.class, "sec_agrupacion", filtros, orden);
      }
      catch(SQLException e)
      {
        throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
      }
      catch(ExcepcionConfiguracionXML e)
      {
        throw new ExcepcionSeguridad(getClass().getName() + ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
      }
      return ret;
    }
    
    /**
     * Selects the groupings of one company; the company id is written into the SQL text as a
     * number, not bound as a parameter. Filters and ordering are optional, and null or empty lists
     * add nothing.
     */
    private List<SecAgrupacion> obtenerAgrupacionesXEmpresa(Connection conn, List<Filtro> filtrosAplicacion, List<Orden> orden, SecEmpresa empresa) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException
    {
      List<SecAgrupacion> ret = null;

      ConfigXMLDB conf = new ConfigXMLDB();
      QueryRunner qry = new QueryRunner();
      // BeanListHandler turns each result row into a SecAgrupacion by matching column labels to
      // bean properties, so the selected columns have to be labelled with the property names.
      BeanListHandler blh = new BeanListHandler(SecAgrupacion.class);

      String query = "select " + conf.obtenerColsAsTabla("sec_agrupacion") + " " + 
                     "from   " + conf.obtenerNTabla("sec_agrupacion") + " " +
                     "where " + conf.obtenerCTabla("sec_agrupacion", "secempresaid") + " = " + empresa.getSecempresaid().toString() + " ";
                     
      FiltroSQL filtrado = null;
      // The text from generaFiltroSQL is appended right after the company condition, so it has to
      // continue that WHERE clause; filtrado stays null when there are no filters.
      if(filtrosAplicacion!=null && filtrosAplicacion.size()>0)
      {
        filtrado = FiltroPersonalizado.generaFiltroSQL("sec_agrupacion", filtrosAplicacion, true, false);
        query += filtrado.getSentenciaSQL();
      }
                     
      // The first entry opens "order by" and every later one adds a comma. Example: entries
      // (nombre, "desc") and (secempresaid, null) give " order by <nombre column> desc ,
      // <secempresaid column> ", the null direction adding nothing. An empty list adds no clause.
      Orden o = null;
      if(orden!=null)
      {
        for(int i=0;i<orden.size();i++)
        {
          o = orden.get(i);
          if(i==0)
            query += " order by " + conf.obtenerCTabla("sec_agrupacion", o.getCampo()) + " " + direccionOrden(o.getOrden());
          else
            query += " , " + conf.obtenerCTabla("sec_agrupacion", o.getCampo()) + " " + direccionOrden(o.getOrden());
        }
      }
       
      // The same test as above decides whether filter values are bound, so getObjetoSentencia is
      // only called when filtrado was set.
      if(filtrosAplicacion!=null && filtrosAplicacion.size()>0)
        ret = (List)qry.query(conn, query, blh, filtrado.getObjetoSentencia() );
      else
        ret = (List)qry.query(conn, query, blh);
       
      return ret;
    }
    
    /**
     * Returns the groupings of the company that hold at least one application in state 'ALTA'
     * linked to the given user. The subquery joins grouping, application and application-user and
     * keeps distinct grouping ids, so a grouping appears once however many of its applications the
     * user has. Both ids go into the text as literals.
     */
    protected List<SecAgrupacion> obtenerAgrupacionesXUsuario(Connection conn, List<Filtro> filtrosAplicacion, List<OrdenSQL> orden, SecUsuario usuario, SecEmpresa empresa) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException
    {
      List<SecAgrupacion> ret = null;
      
      ConfigXMLDB conf = new ConfigXMLDB();
      QueryRunner qry = new QueryRunner();
      BeanListHandler blh = new BeanListHandler(SecAgrupacion.class);
      
      String query = "select " + conf.obtenerNColsAsTabla("sec_agrupacion") + " " + 
                     "from   " + conf.obtenerNTabla("sec_agrupacion") + " " + 
                     "where  " + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + " in ( " +
                     "select distinct(" + conf.obtenerNTabla("sec_agrupacion") + "." + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + ")  " +
                     "from " + conf.obtenerNTabla("sec_agrupacion") + ", " + conf.obtenerNTabla("sec_aplicacion") + ", " + conf.obtenerNTabla("sec_aplicacion_usuario") + " " +
                     "where " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "secempresaid") + " = " + empresa.getSecempresaid().toString() + " " +
                     "and   " + conf.obtenerNTabla("sec_aplicacion_usuario") + "." + conf.obtenerCTabla("sec_aplicacion_usuario", "secusuarioid") + " = " + usuario.getSecusuarioid().toString() + " " +
                     "and   " + conf.obtenerNTabla("sec_agrupacion") + "." + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + " = " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "secagrupacionid") + " " +
                     "and   " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "estado") + " = 'ALTA' " +
                     "and   " + conf.obtenerNTabla("sec_aplicacion_usuario") + "." + conf.obtenerCTabla("sec_aplicacion_usuario", "secaplicacionid") + " = " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "secaplicacionid") + " ";

        FiltroSQL filtrado = null;
        if(filtrosAplicacion!=null && filtrosAplicacion.size()>0)
        {
            // Filter fields are resolved against "sec_aplicacion", not "sec_agrupacion". The
            // generated text goes inside the subquery, before its closing parenthesis.
            filtrado = FiltroPersonalizado.generaFiltroSQL("sec_aplicacion", filtrosAplicacion, true, true);
            query += filtrado.getSentenciaSQL();
        }
        // This parenthesis closes the IN subquery, so any filter text lands inside it and the
        // ordering below applies to the outer query.
        query += ") ";
                             
        // Each OrdenSQL names its own table and the column is qualified with it; since only the
        // grouping table is in the outer FROM, entries are expected to name "sec_agrupacion".
        OrdenSQL o = null;
        if(orden!=null)
        {
            for(int i=0;i<orden.size();i++)
            {
                o = orden.get(i);
                if(i==0)
                    query += " order by " + conf.obtenerNTabla(o.getTabla()) + "." + conf.obtenerCTabla(o.getTabla(), o.getCampo()) + " " + direccionOrden(o.getOrden());
                else
                    query += " , " + conf.obtenerNTabla(o.getTabla()) + "." + conf.obtenerCTabla(o.getTabla(), o.getCampo()) + " " + direccionOrden(o.getOrden());
            }
        }
            
        // Filter values are the only bound parameters here, because the subquery above has no
        // placeholders of its own.
        if(filtrosAplicacion!=null && filtrosAplicacion.size()>0)
                ret = (List)qry.query(conn, query, blh, filtrado.getObjetoSentencia() );
        else
                ret = (List)qry.query(conn, query, blh);
        return ret;
    }
    
    /**
     * Same selection as obtenerAgrupacionesXUsuario, further limited to applications whose portal
     * name equals nombrePortal or the fixed value '!cualquier!'. The portal column is not
     * qualified with a table name in the subquery.
     */
    protected List<SecAgrupacion> obtenerAgrupacionesPortalXUsuario(Connection conn, List<Filtro> filtrosAplicacion, List<OrdenSQL> orden, SecUsuario usuario, SecEmpresa empresa, String nombrePortal) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException
    {
      List<SecAgrupacion> ret = null;
      
      ConfigXMLDB conf = new ConfigXMLDB();
      QueryRunner qry = new QueryRunner();
      BeanListHandler blh = new BeanListHandler(SecAgrupacion.class);
      

      String query = "select " + conf.obtenerNColsAsTabla("sec_agrupacion") + " " + 
                     "from   " + conf.obtenerNTabla("sec_agrupacion") + " " + 
                     "where  " + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + " in ( " +
                     "select distinct(" + conf.obtenerNTabla("sec_agrupacion") + "." + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + ")  " +
                     "from " + conf.obtenerNTabla("sec_agrupacion") + ", " + conf.obtenerNTabla("sec_aplicacion") + ", " + conf.obtenerNTabla("sec_aplicacion_usuario") + " " +
                     "where " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "secempresaid") + " = " + empresa.getSecempresaid().toString() + " " +
                     "and   " + conf.obtenerNTabla("sec_aplicacion_usuario") + "." + conf.obtenerCTabla("sec_aplicacion_usuario", "secusuarioid") + " = " + usuario.getSecusuarioid().toString() + " " +
                     "and   " + conf.obtenerNTabla("sec_agrupacion") + "." + conf.obtenerCTabla("sec_agrupacion", "secagrupacionid") + " = " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "secagrupacionid") + " " +
                     "and   " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "estado") + " = 'ALTA' " +
                     "and   " + conf.obtenerNTabla("sec_aplicacion_usuario") + "." + conf.obtenerCTabla("sec_aplicacion_usuario", "secaplicacionid") + " = " + conf.obtenerNTabla("sec_aplicacion") + "." + conf.obtenerCTabla("sec_aplicacion", "secaplicacionid") + " " +
                     "and   (" + conf.obtenerCTabla("sec_aplicacion", "nombrePortal") + " = ? " +
                     "or " + conf.obtenerCTabla("sec_aplicacion", "nombrePortal") + " = '!cualquier!')";

        // Filters are again resolved against the application table and appended inside the
        // subquery, after the portal condition.
        FiltroSQL filtrado = null;
        if(filtrosAplicacion!=null && filtrosAplicacion.size()>0)
        {
            filtrado = FiltroPersonalizado.generaFiltroSQL("sec_aplicacion", filtrosAplicacion, true, true);
            query += filtrado.getSentenciaSQL();
        }
        query += ")";
                             
        OrdenSQL o = null;
        if(orden!=null)
        {
            for(int i=0;i<orden.size();i++)
            {
                o = orden.get(i);
                if(i==0)
                    query += " order by " + conf.obtenerNTabla(o.getTabla()) + "." + conf.obtenerCTabla(o.getTabla(), o.getCampo()) + " " + direccionOrden(o.getOrden());
                else
                    query += " , " + conf.obtenerNTabla(o.getTabla()) + "." + conf.obtenerCTabla(o.getTabla(), o.getCampo()) + " " + direccionOrden(o.getOrden());
            }
        }
            
        // The portal placeholder comes before any filter placeholders in the text, so its value
        // must be first in the parameter array. Example: nombrePortal "P" with filter values [a,
        // b] binds ["P", a, b]; with no filters only ["P"] is bound.
        if(filtrosAplicacion!=null && filtrosAplicacion.size()>0)
                ret = (List)qry.query(conn, query, blh, anteponerParametro(nombrePortal, filtrado.getObjetoSentencia()) );
        else
                ret = (List)qry.query(conn, query, blh, new Object[] { nombrePortal });
        return ret;
    }
    
    /**
     * Builds a new array with primero first and the values from resto after it. A null resto gives
     * a one-element array, an Object[] is copied after the first slot, and any other single object
     * is wrapped as one element, so ("P", 5) gives ["P", 5]. An array of primitives is not an
     * Object[] and would be wrapped whole.
     */
    private static Object[] anteponerParametro(Object primero, Object resto)
    {
        Object[] demas = resto == null ? new Object[0] :
                         (resto instanceof Object[] ? (Object[])resto : new Object[] { resto });
        Object[] todos = new Object[demas.length + 1];
        todos[0] = primero;
        System.arraycopy(demas, 0, todos, 1, demas.length);
        return todos;
    }
    
    /**
     * Only "asc" or "desc", in any case and with surrounding spaces trimmed, pass through, keeping
     * the caller's case; everything else, null included, becomes an empty string, so no other text
     * from the caller reaches the ORDER BY. Example: " DESC " gives "DESC", "descending" gives "".
     */
    private static String direccionOrden(String orden)
    {
        if(orden == null)
            return "";
        String d = orden.trim();
        if(d.equalsIgnoreCase("asc") || d.equalsIgnoreCase("desc"))
            return d;
        return "";
    }
    
    /* Metodos Envuelve */
    public void crearAgrupacion(DataSource dts, SecAgrupacion agrupacion, 
                                String autUsuario, String autClave) 
                                    throws ExcepcionSeguridad, SQLException,
                                           ExcepcionClaveNoCumplePoliticas,
                                           ExcepcionClaveNoValidaModsec,
                                           ExcepcionClaveExpirada,
                                           ExcepcionUsuarioNoExistente,
                                           ExcepcionNoTienePermiso
    {
        // The only public entry point for writes. An SQLException from getting the connection and
        // one from the insert both surface as ExcepcionSeguridad with the same message; the other
        // exception types pass through unchanged.
        Connection conn = null;
        try 
        {
          conn = Conexion.obtenerConexion(dts);
          insertar(conn, agrupacion, autUsuario, autClave);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } catch(ExcepcionConfiguracionXML e) 
                {
                  throw new ExcepcionSeguridad(getClass().getName() + 
                  ": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
                } finally 
                    {
                      // The connection is closed whether the insert succeeded or threw; close()
                      // can itself throw SQLException, and if it does while another exception is
                      // propagating, the one from close replaces it.
                      if(conn != null)
                        conn.close();
                      conn = null;
                    }
    }
    
    protected void actualizaAgrupacion(DataSource dts, SecAgrupacion agrupacion, 
                                       String autUsuario, String autClave) 
                                           throws ExcepcionSeguridad, 
                                                  SQLException, 
                                                  ExcepcionClaveNoCumplePoliticas,
                                                  ExcepcionClaveNoValidaModsec,
                                                  ExcepcionClaveExpirada,
                                                  ExcepcionUsuarioNoExistente,
                                                  ExcepcionNoTienePermiso
    {
        // Same connection handling as crearAgrupacion, around actualiza; the configuration failure
        // message here differs from the one used for inserts.
        Connection conn = null;
        try 
        {
          conn = Conexion.obtenerConexion(dts);
          actualiza(conn, agrupacion, autUsuario, autClave);
        }catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } catch(ExcepcionConfiguracionXML e)  
                {
                  throw new ExcepcionSeguridad(getClass().getName() + 
                  ": Error en la configuracion de Modulo de Seguridad en XML", e);
                } finally 
                    {
                      if(conn != null)
                        conn.close();
                      conn = null;
                    }
    }
    
    protected void eliminaAgrupacion(DataSource dts, SecAgrupacion agrupacion,
                                     String autUsuario, String autClave) 
                                         throws ExcepcionSeguridad, 
                                                SQLException, 
                                                ExcepcionClaveNoCumplePoliticas, 
                                                ExcepcionClaveNoValidaModsec,
                                                ExcepcionClaveExpirada,
                                                ExcepcionUsuarioNoExistente,
                                                ExcepcionNoTienePermiso
    {
        // Same connection handling around elimina; authentication and permission exceptions from
        // elimina reach the caller unwrapped.
        Connection conn = null;
        try 
        {
          conn = Conexion.obtenerConexion(dts);
          elimina(conn, agrupacion, autUsuario, autClave);
        }catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } catch(ExcepcionConfiguracionXML e)  
                {
                  throw new ExcepcionSeguridad(getClass().getName() + 
                  ": Error en la configuracion de Modulo de Seguridad en XML", e);
                } finally 
                    {
                      if(conn != null)
                        conn.close();
                      conn = null;
                    }
    }

    protected SecAgrupacion obtenerAgrupacion(DataSource dts, String nombre, 
                                              BigDecimal secempresaid) 
                                                  throws ExcepcionSeguridad, 
                                                         SQLException
    {
        // The Connection overload called here declares only ExcepcionSeguridad, so the
        // SQLException caught below can only come from obtaining the connection; no configuration
        // catch is needed for the same reason.
        Connection conn = null;
        SecAgrupacion ret = null;
        try 
        {
          conn = Conexion.obtenerConexion(dts);
          ret = obtenerAgrupacion(conn, nombre, secempresaid);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } finally 
                {
                  if(conn != null)
                    conn.close();
                  conn = null;
                }
        return ret;
    }
    
    protected SecAgrupacion obtenerAgrupacion(DataSource dts, 
                                              BigDecimal secagrupacionid) 
                                                  throws ExcepcionSeguridad, 
                                                         SQLException
    {
        // Returns null when no grouping has the id; the connection is closed before returning
        // either way.
        Connection conn = null;
        SecAgrupacion ret = null;
        try 
        {
          conn = Conexion.obtenerConexion(dts);
          ret = obtenerAgrupacion(conn, secagrupacionid);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } finally 
                {
                  if(conn != null)
                    conn.close();
                  conn = null;
                }
        return ret;
    }
    
    protected List<SecAgrupacion> obtenerAgrupaciones(DataSource dts, 
                                                      List<Filtro> filtros, 
                                                      List<Orden> orden) 
                                                          throws ExcepcionSeguridad, 
                                                                 SQLException
    {
        // Filters and ordering are passed through as given; this read path uses List<Orden>,
        // unlike the per-user reads, which take List<OrdenSQL>.
        Connection conn = null;
        List<SecAgrupacion> ret = null;
        try 
        {
          conn = Conexion.obtenerConexion(dts);
          ret = obtenerAgrupaciones(conn, filtros, orden);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } finally 
                {
                  if(conn != null)
                    conn.close();
                  conn = null;
                }
        return ret;
    }
    
    protected List<SecAgrupacion> obtenerAgrupacionesXEmpresa(DataSource dts, 
                                                              List<Filtro> filtros, 
                                                              List<Orden> orden, 
                                                              SecEmpresa empresa) 
                                                                  throws ExcepcionSeguridad, 
                                                                         SQLException
    {
        // The only way to reach the private company read from outside the class. A null empresa,
        // or one whose id is null, makes the call fail before any SQL runs, because the id's
        // toString() is used while building the query.
        Connection conn = null;
        List<SecAgrupacion> ret = null;
        try 
        {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerAgrupacionesXEmpresa(conn, filtros, orden, empresa);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } catch(ExcepcionConfiguracionXML e)  
                {
                  throw new ExcepcionSeguridad(getClass().getName() + 
                  ": Error en la configuracion de Modulo de Seguridad en XML", e);
                } finally 
                    {
                      if(conn != null)
                        conn.close();
                      conn = null;
                    }
        return ret;
    }
    
    protected List<SecAgrupacion> obtenerAgrupacionesXUsuario(DataSource dts, 
                                                              List<Filtro> filtros, 
                                                              List<OrdenSQL> orden, 
                                                              SecUsuario usuario, 
                                                              SecEmpresa empresa) 
                                                                  throws ExcepcionSeguridad, 
                                                                         SQLException
    {
        // Both SQLException and configuration errors from the per-user query are wrapped here,
        // since the Connection overload declares them instead of converting them itself.
        Connection conn = null;
        List<SecAgrupacion> ret = null;
        
        try 
        {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerAgrupacionesXUsuario(conn, filtros, orden, usuario, empresa);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } catch(ExcepcionConfiguracionXML e) 
                {
                  throw new ExcepcionSeguridad(getClass().getName() + 
                  ": Error en la configuracion de Modulo de Seguridad en XML", e);
                } finally 
                    {
                      if(conn != null)
                        conn.close();
                      conn = null;
                    }
        return ret;
    }
    
    protected List<SecAgrupacion> obtenerAgrupacionesPortalXUsuario(DataSource dts, 
                                                                    List<Filtro> filtros, 
                                                                    List<OrdenSQL> orden,
                                                                    SecUsuario usuario, 
                                                                    SecEmpresa empresa, 
                                                                    String nombrePortal) 
                                                                        throws ExcepcionSeguridad, 
                                                                               SQLException
    {
        // nombrePortal is passed through unchanged and bound as the first query parameter; the
        // connection is closed in finally whatever the outcome.
        Connection conn = null;
        List<SecAgrupacion> ret = null;
        
        try 
        {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerAgrupacionesPortalXUsuario(conn, filtros, orden, usuario, empresa, nombrePortal);
        } catch(SQLException e) 
            {
              throw new ExcepcionSeguridad(getClass().getName() + 
              ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
            } catch(ExcepcionConfiguracionXML e) 
                {
                  throw new ExcepcionSeguridad(getClass().getName() + 
                  ": Error en la configuracion de Modulo de Seguridad en XML", e);
                } finally 
                    {
                      if(conn != null)
                        conn.close();
                      conn = null;
                    }
        return ret;
    }
}
