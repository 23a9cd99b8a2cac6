/*
 * Turns lists of Filtro conditions into SQL text with positional "?" placeholders plus a matching
 * value array, and runs filtered SELECTs whose rows are mapped onto a bean class through Commons
 * DbUtils. Table and column names in the SQL are resolved through ConfigXMLDB from the logical
 * names passed in the table argument, Filtro and Orden. generaFiltroSQL only produces the
 * condition fragment and its values, packed in a FiltroSQL. obtenerRegistrosFiltrado builds the
 * whole select, appends the conditions and an optional order by, and runs it on the caller's
 * connection, which it does not close. Both methods are static and share no state.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * Clase que maneja filtros
 * 
 *
 */
public class FiltroPersonalizado {

	/**
	 * Genera un FiltroSQL apartir de una lista de filtros
	 * 
	 * @param tabla
	 * @param filtros
	 * @param complemento
	 * @param agregaNTabla
	 * @return
	 * @throws ExcepcionConfiguracionXML
	 * @throws ExcepcionSeguridad
	 */
    public static FiltroSQL generaFiltroSQL(String tabla, List<Filtro> filtros, boolean complemento,
    		boolean agregaNTabla) throws ExcepcionConfiguracionXML, ExcepcionSeguridad {
        // Stays null when filtros is null, so the caller then gets no FiltroSQL at all rather than
        // an empty condition.
        FiltroSQL ret = null;
        String sql = "";
        String sqlAux = "";
        Filtro f = null;
        ConfigXMLDB conf = new ConfigXMLDB(); 
        // Arreglo directo de los valores
        Object[] params = null;
        // Columna direccionada
        String campo = "";
        // Numero de elementos validos
        int cont = 0;
        // contador de parametros
        int pamCont = 0;
        
        // First pass sizes the value array. Only operators that bind a "?" are counted, so "is
        // null", "is not null" and "in" are skipped because they add no placeholder.
        if ( filtros != null ) {
            for ( int i=0; i < filtros.size(); i++ ) {
                f = filtros.get(i);            
                if(!f.getOperador().equals("is null" )
                		&& !f.getOperador().equals("is not null"))
                	if(!f.getOperador().equals("in"))
                		cont++;
            }
            
            // Sized to the number of placeholders; with only null checks and "in" filters it is an
            // empty array.
            params = new Object[cont];
            
            // When requested, each column is prefixed with the resolved table name and a dot, so
            // the fragment can be used in a query over several tables.
            if(agregaNTabla) {
                sqlAux = new StringBuilder(String.valueOf(conf.obtenerNTabla(tabla))).append(".").toString();
            }
            
            for ( int i=0; i<filtros.size(); i++ ) {
                f = filtros.get( i );
               
                // Se obtiene el nombre de la columna
                campo = conf.obtenerCTabla(tabla, f.getCampo());
                
			    // Compensacion de busqueda
			    if ( f.getOperador().equals( "like" ) ) {
			       // For "like" the column, already qualified, is wrapped in upper(). The bound
			       // value is passed unchanged: this code neither upper-cases it nor adds
			       // wildcards.
			       campo = new StringBuilder("upper(").append(sqlAux).append(campo).append(")").toString(); 
			    }
			    
			    // The operator picks the shape of each condition. Null checks append only the
			    // operator, "in" appends the value text itself, and every other operator appends a
			    // "?" and stores its value.
			    if(!f.getOperador().equals("is null" ) 
			    		&& !f.getOperador().equals("is not null")){
	                if(!f.getOperador().equals("in")){
	                	if(!f.getOperador().equals("like")){
							// Preparacion de sentencia
							if ( i == 0 && !complemento ) {
								// The keyword depends on the filter's index i, not on how many
								// conditions were written. Only the filter at index 0 opens with "
								// where ", and only when complemento is false. With complemento
								// true every condition starts with " and ", so the fragment can
								// extend an existing where clause.
								sql = new StringBuilder(sql).append(" where ")
			    												.append(sqlAux)
			    											    .append(campo)			
															    .append(" ")
															    .append(f.getOperador())
															    .append(" ?")
															    .toString();
						    } else {
						    	sql = new StringBuilder(sql).append(" and ")
			    												.append(sqlAux)
			    												.append(campo)
			    												.append(" ")
			    												.append(f.getOperador())
			    												.append(" ?")
			    												.toString();
						    }
	                	} else {
	                		// La columna ya incluye el nombre de la tabla dentro de upper()
							if ( i == 0 && !complemento ) {
								// sqlAux is not added here because the "like" column already
								// carries the table prefix inside upper().
								sql = new StringBuilder(sql).append(" where ")
			    											    .append(campo)			
															    .append(" ")
															    .append(f.getOperador())
															    .append(" ?")
															    .toString();
						    } else {
						    	sql = new StringBuilder(sql).append(" and ")
			    												.append(campo)
			    												.append(" ")
			    												.append(f.getOperador())
			    												.append(" ?")
			    												.toString();
						    }
	                	}
						// Preparacion de arreglo
	                	params[pamCont] = filtros.get(i).getValor();
	                	// pamCont advances only for "?" conditions, which keeps params in the same
	                	// order as the placeholders in sql.
	                	pamCont++;
	                } else {
						// Preparacion de sentencia
						if ( i == 0 && !complemento ) {
							// For "in" the value is concatenated as text after the operator, so it
							// must already hold the complete parenthesised list in SQL form. It
							// gets no entry in params.
							sql = new StringBuilder(sql).append(" where ")
		    												.append(sqlAux)
		    											    .append(campo)			
														    .append(" ")
														    .append(f.getOperador())
														    .append(" ")
														    .append(f.getValor())
														    .toString();
					    } else {
					    	sql = new StringBuilder(sql).append(" and ")
	    												.append(sqlAux)
	    												.append(campo)
	    												.append(" ")
	    												.append(f.getOperador())
	    												.append(" ")
	    												.append(f.getValor())	    												
	    												.toString();
					    }
	                	
	                }
			    } else {
			    	// Null checks take no value, so nothing is written to params.
			    	if ( i == 0 && !complemento ) {
						sql = new StringBuilder(sql).append(" where ")
	    												.append(sqlAux)
	    											    .append(campo)			
													    .append(" ")
													    .append(f.getOperador())
													    .toString();
				    } else {
					sql = new StringBuilder(sql).append(" and ")
		    				  					.append(sqlAux)
		    				  					.append(campo)
		    				  					.append(" ")
		    				  					.append(f.getOperador())
		    				  					.toString();
			    }

			    	
			    }				
            }
            
            // Example: for filtros [nombre = "ACME", estado is null], with complemento and
            // agregaNTabla false, the result is " where N = ? and E is null" with params ["ACME"],
            // where N and E are the resolved column names.
            ret = new FiltroSQL();
            ret.setObjetoSentencia(params);
            ret.setSentenciaSQL(sql);
        }
        
        return ret;
    }	

	/**
	 * Ejecuta una sentencia SQL SELECT usando la lista de filtros proporcionado
	 * 
	 * @param conn
	 * @param clase
	 * @param tabla
	 * @param filtros
	 * @param orden
	 * @return
	 * @throws ExcepcionSeguridad 
	 * @throws ExcepcionConfiguracionXML 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List obtenerRegistrosFiltrado(Connection conn, Class clase, String tabla,  
			List<Filtro> filtros, List<Orden> orden)
	throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException {

		// Construye consulta con los filtros ingresados
    	ConfigXMLDB conf = new ConfigXMLDB();
        // Starts from the full select of the table's columns; conditions and ordering are appended
        // to this text.
        String query = new StringBuilder("select ")
        							.append(conf.obtenerColsAsTabla(tabla))
        							.append(" from ")
        							.append(conf.obtenerNTabla(tabla))
        							.toString();
        
        // Filtro
        Filtro f = null;
        // Orden
        Orden o = null;
        // Arreglo directo de los valores
        Object[] params = null;
        // Columna direccionada
        String campo = "";
        // Numero de elementos validos
        int cont = 0;
        // contador de parametros
        int pamCont = 0;

		// Here only the two null checks are excluded from the count. Every other operator, "in"
		// and "like" included, gets a "?" and a slot in params.
		if ( filtros != null ) {
            for ( int i = 0; i < filtros.size(); i++ ) {
                f = filtros.get(i);
                
                if(!f.getOperador().equals("is null" ) 
                		&& !f.getOperador().equals("is not null"))

                	cont++;

                
            }
            
            params = new Object[cont];
            
            for ( int i=0; i<filtros.size(); i++ ) {
                f = filtros.get( i );
               
                // Se obtiene el nombre de la columna
                campo = conf.obtenerCTabla(tabla, f.getCampo());
                
			    // Compensacion de busqueda
			    if ( f.getOperador().equals("like" ) ) {
			       // Unlike generaFiltroSQL, columns here are never prefixed with the table name.
			       campo = new StringBuilder("upper(").append(campo).append(")").toString(); 
			    }
			    
			    if(!f.getOperador().equals("is null" ) 
			    		&& !f.getOperador().equals("is not null")){
					// Preparacion de sentencia
					if ( i == 0 ) {
						// As in generaFiltroSQL, only the filter at index 0 opens the where
						// clause, and later ones are joined with " and ". There is no complemento
						// option here.
						query = new StringBuilder(query).append(" where ")
	    												.append(campo)
													    .append(" ")
													    .append(f.getOperador())
													    .append(" ?")
													    .toString();
				    } else {
				    	query = new StringBuilder(query).append(" and ")
	    												.append(campo)
	    												.append(" ")
	    												.append(f.getOperador())
	    												.append(" ?")
	    												.toString();
				    }
					// Preparacion de arreglo
                	params[pamCont] = filtros.get(i).getValor();
                	// Values are stored in filter order, matching the order of the "?" marks in
                	// query.
                	pamCont++;
			    } else {
			    	if ( i == 0 ) {
						query = new StringBuilder(query).append(" where ")
	    												.append(campo)
													    .append(" ")
													    .append(f.getOperador())
													    .toString();
				    } else {
				    	query = new StringBuilder(query).append(" and ")
				    				  					.append(campo)
				    				  					.append(" ")
				    				  					.append(f.getOperador())
				    				  					.toString();
			    }
                	
			    }				
            }
        }
        
        // Si existe definicion de orden
        if ( orden != null ) {
            // El primer elemento inicia la clausula order by
            for ( int i=0; i<orden.size(); i++ ) {
                // Each Orden contributes its resolved column and its getOrden() text as given. The
                // first follows " order by " and the rest follow a comma.
                o = orden.get( i );
                
                if ( i == 0 ) {
                    query = new StringBuilder(query).append(" order by ")
                                                   .append(conf.obtenerCTabla(tabla, o.getCampo()))
                                                   .append(" ")
                                                   .append(o.getOrden())
                                                   .toString();
                } else {
                    query = new StringBuilder(query).append(" , ")
                                                   .append(conf.obtenerCTabla(tabla, o.getCampo()))
                                                   .append(" ")
                                                   .append(o.getOrden())
                                                   .toString();
                }
            }
        }
        
        // Se crea el objeto queryRunner para ejecutar procedimientos y consultas
        QueryRunner qry = new QueryRunner();
        // Each result row becomes a new instance of clase, filled by BeanListHandler from the
        // selected columns.
        BeanListHandler blh = new BeanListHandler(clase);
        // Set by one of the two calls below. params are bound only when at least one filter
        // exists; with null or empty filtros the plain select runs without parameters.
        List lst = null;

    //Se ejecuta la consulta
    if ( filtros != null && filtros.size() > 0 ) {
        // Se enviaron condiciones a traves de los Filtros
        lst = (List) qry.query(conn, query, blh, params);
    } else {
        // No se envio ninguna condicion a traves de los Filtros
        lst = (List) qry.query(conn, query, blh);
    }
    // Example: filtros [nombre like "AC%"] and orden [nombre asc] on sec_empresa give "select ...
    // from T where upper(N) like ? order by N asc" with params ["AC%"]. The returned list is empty
    // when no row matches.
    return lst;
	}
	
    
}
