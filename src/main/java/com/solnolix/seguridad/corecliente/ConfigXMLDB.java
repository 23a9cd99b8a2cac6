package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 
 * Clase encargada del manejo de la configuracion de las tablas de base de datos
 *
 */
public class ConfigXMLDB {
	/**
	 * These fields are static so the parsed tree is shared by all instances of the class.
	 */
	private static SAXBuilder xconstructor = null;
	private static Document xdoc;
	private static Element xroot;

	/**
	 * Constructor de la clase
	 * @throws ExcepcionConfiguracionXML En caso no se pueda leer el archivo
	 */
	public ConfigXMLDB() throws ExcepcionConfiguracionXML {
		// Only the first instance that loads the file parses it, and later instances reuse the
		// static tree. The lock makes a concurrent first instance wait for that tree.
		synchronized (ConfigXMLDB.class) {
			if (xroot == null){
				inicializar();
			}
		}
	}
	
	/**
	 * Funcion para cargar el arbol XML
	 * 
	 * @throws ExcepcionConfiguracionXML En caso el archivo no se pueda leer o interpretar
	 */
	private void inicializar() throws ExcepcionConfiguracionXML{		
		// If loading fails, xroot stays null and the next constructor tries again.
		xconstructor = new SAXBuilder();
		xdoc = null;
		xroot = null;				
				
		try {					
			try{
				// The relative path climbs the four package levels to the classpath root. When the
				// resource is absent, getResource returns null and the build fails with the
				// NullPointerException handled below.
				URL recurso = getClass().getResource("../../../../ConfDB.xml");
				xdoc = xconstructor.build(recurso);
			}catch(NullPointerException e){
				// Si no se encuentra en la raiz, se busca junto a la clase
				URL recursoLocal = getClass().getResource("ConfDB.xml");
				if (recursoLocal == null) {
					throw new ExcepcionConfiguracionXML(this.getClass().getName()
							+ ": No se encuentra el archivo ConfDB.xml.");
				}
				xdoc = xconstructor.build(recursoLocal);
			}
			xroot = xdoc.getRootElement();
		} catch (JDOMException e) {
			throw new ExcepcionConfiguracionXML(this.getClass().getName()
					+ ": Ocurrio un error al tratar"
					+ " de utilizar el recurso xml.", e);
		} catch (IOException e) {
			throw new ExcepcionConfiguracionXML(this.getClass().getName()
					+ ": Ocurrio un error al tratar"
					+ " de acceder al archivo xml.", e);
		} 
	}
	
	/**
	 * Funcion para obtener el nombre real de una tabla dada su alias en el xml
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @return String - Nombre real de la tabla
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla indicada
	 */
	public String obtenerNTabla(String nombreTabla) throws ExcepcionSeguridad{
		String ret = ""; 		
		try {
			// A missing table or nombre_tabla element causes a NullPointerException, which the
			// broad catch turns into ExcepcionSeguridad.
			ret = xroot.getChild(nombreTabla).getChild("nombre_tabla").getText();
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener el valor de un campo especificado por nombreCampo
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @param nombreCampo - Nombre del campo en la tabla (alias)
	 * @return String - Nombre real del campo
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla o el campo indicado
	 */
	public String obtenerCTabla(String nombreTabla, String nombreCampo) throws ExcepcionSeguridad {
		String ret = ""; 		
		try {
			ret = xroot.getChild(nombreTabla).getChild(nombreCampo).getText();
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener el valor de un campo en la tabla indicada unido a su alias
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @param nombreCampo - Nombre del campo en la tabla (alias)
	 * @return String - Nombre real del campo concatenado con el alias del mismo
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla o el campo indicado
	 */
	public String obtenerCAsTabla(String nombreTabla, String nombreCampo) throws ExcepcionSeguridad {
		String ret = ""; 		
		try {
			// Example: with <ciudad><ciudadid>ID</ciudadid></ciudad>, the arguments ("ciudad",
			// "ciudadid") give "ID as ciudadid".
			ret = xroot.getChild(nombreTabla).getChild(nombreCampo).getText() + " as "  + nombreCampo; 
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}

	/**
	 * Funcion para obtener el valor de un campo en la tabla indicada unido al nombre de la tabla y su alias
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @param nombreCampo - Nombre del campo en la tabla (alias)
	 * @return String - Nombre real del campo con el prefijo de la tabla y el alias del mismo
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla o el campo indicado
	 */
	public String obtenerNCAsTabla(String nombreTabla, String nombreCampo) throws ExcepcionSeguridad {
		String ret = ""; 		
		try {
			// Example: if <nombre_tabla>T_CIUDAD</nombre_tabla> is added to that table element,
			// the same arguments give "T_CIUDAD.ID as ciudadid".
			ret = obtenerNTabla(nombreTabla) + "." + xroot.getChild(nombreTabla).getChild(nombreCampo).getText() + " as "  + nombreCampo; 
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}

	/**
	 * Funcion para obtener el nombre real de una campo en la tabla con el formato tabla.campo
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @param nombreCampo - Nombre del campo en la tabla (alias)
	 * @return String - Nombre real de la tabla y el nombre real del campo concatenado con un punto
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla o el campo indicado
	 */
	public String obtenerNCTabla(String nombreTabla, String nombreCampo) throws ExcepcionSeguridad {
		String ret = ""; 		
		try {
			ret = obtenerNTabla(nombreTabla) + "." + xroot.getChild(nombreTabla).getChild(nombreCampo).getText();
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo objetosdb.xml ", e);					
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener una lista separada por comas de los campos de una tabla en la base de datos
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @return String - Nombre de las columnas de la tabla separadas por ,
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla indicada
	 */
	public String obtenerColsTabla(String nombreTabla) throws ExcepcionSeguridad{
		String ret = "";
		try {
			// Every child except nombre_tabla counts as a column, in document order.
			Iterator i = xroot.getChild(nombreTabla).getChildren().iterator();
			while (i.hasNext()) {
				Element e = (Element) i.next();
				if (!e.getName().equals("nombre_tabla")) {
					ret = ret + e.getText() + ", ";
				}
			}
			// Drops the final separator. A table with no column elements yields an empty string.
			if (ret.endsWith(", ")) {
				ret = ret.substring(0, ret.length() - 2);
			}
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener una lista separada por comas de los campos de una tabla en la base de datos con sus alias
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @return String - Nombre de las columnas en la tabla separadas por , y con el formato NColumna as AliasColumna
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla indicada
	 */
	public String obtenerColsAsTabla(String nombreTabla) throws ExcepcionSeguridad{
		String ret = "";
		try {
			Iterator i = xroot.getChild(nombreTabla).getChildren().iterator();
			while (i.hasNext()) {
				Element e = (Element) i.next();
				if (!e.getName().equals("nombre_tabla")) {
					// Example: children ciudadid=ID and nombre=NOM give "ID as ciudadid, NOM as
					// nombre".
					ret = ret + e.getText() + " as " + e.getName() + ", ";
				}
			}
			if (ret.endsWith(", ")) {
				ret = ret.substring(0, ret.length() - 2);
			}
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}
	
	/**
	 * Funcion para obtener una lista separada por comas de los campos de una tabla especificada en el XML utilizando el nombre de la tabla y 
	 * el nombre del campo
	 * 
	 * @param nombreTabla - Nombre de la tabla en la tabla (alias)
	 * @return String - Nombre de las columnas separadas por coma utilizando el nombre de la tabla y su columna correspondiente y el nombre de la columna como alias
	 * @throws ExcepcionSeguridad - En caso la configuracion XML no contenga la tabla indicada
	 */
	public String obtenerNColsAsTabla(String nombreTabla) throws ExcepcionSeguridad{
		String ret = "";
		try {
			Iterator i = xroot.getChild(nombreTabla).getChildren().iterator();
			while (i.hasNext()) {
				Element e = (Element) i.next();
				if (!e.getName().equals("nombre_tabla")) {
					// The table name is looked up again for every column. With T_CIUDAD the result
					// reads "T_CIUDAD.ID as ciudadid, T_CIUDAD.NOM as nombre".
					ret = ret + this.obtenerNTabla(nombreTabla) + "." + e.getText() + " as " + e.getName() + ", ";
				}
			}
			if (ret.endsWith(", ")) {
				ret = ret.substring(0, ret.length() - 2);
			}
		}catch (Exception e) {
			throw new ExcepcionSeguridad(this.getClass().getName() + 
					": Error en la configuracion de base de datos en archivo XML. ", e);					
		}
		return ret;
	}
}
