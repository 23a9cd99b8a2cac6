package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecAplicacion;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
import com.solnolix.seguridad.orm.SecUsuario;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.zkoss.zk.ui.Component;

/**
 * Clase que contiene los metodos que ayudan al parseo del arbol de componentes.
 */
public class SeguridadZK {

	/**
	 * These fields are rebuilt on every call, so calls on one instance must not overlap.
	 */
	List<Component> componentesPag;
	List<String> rutaComp;
	List<String> rutaEle;
	
	/**
	 * Metodo que oculta o deshabilita los componentes de una pagina segun los permisos
	 * @throws ExcepcionSeguridad 
	 */
	public void generacionComponentesSeguridad(DataSource dts,List<SecPermisosGenerales> permisos,List<SecElemento> elementos,Component comp, SecUsuario usr, BigDecimal secaplicacionid) throws ExcepcionSeguridad{
		// Collects every descendant of comp but not comp itself, so the root component is never
		// hidden or disabled.
		componentesPag = new ArrayList<Component>();
		obtenerCompsHijos(comp);
		Component c = null;
		SecElemento ele = null;
		
		try{

			Iterator<SecElemento> itrE = elementos.iterator();
			while(itrE.hasNext()){
				ele = itrE.next();

				Iterator<Component> itrH = componentesPag.iterator();
				while(itrH.hasNext()){
					c = itrH.next();
					// A component is handled only when its id equals the element name and its
					// ancestor ids cover the element's parent chain. Components with no matching
					// element are left unchanged.
					if(c.getId().equals(ele.getNombre())){
						if(haceMatchArbol(c,ele,elementos)){
							// Without a permission the component is hidden. An H permission keeps
							// it visible. A D permission keeps it visible but disabled, and only
							// if the component has setDisabled; otherwise it stays hidden.
							boolean flagNoVisible = true;				//Iniciamos asumiendo que no debe de ser visible
							SecPermisosGenerales p = null;
							
							//Buscamos todos los permisos para el elemento actual
							Iterator<SecPermisosGenerales> itrP = permisos.iterator();
							while(itrP.hasNext()){
								p = itrP.next();
								
								if(p.getElementoPermiso() != null && p.getElementoPermiso().getSecelementoid() != null && p.getElementoPermiso().getSecelementoid().equals(ele.getSecelementoid())){
									//Si hay un permiso de tipo H (Habilitado) visible se hace igual a TRUE
									if(p.getPermiso().equals("H")){
										flagNoVisible = false;
									}
			
									//Si hay un permiso de tipo D (deshabilitado) deshabilitado se hace igual a TRUE
									if(p.getPermiso().equals("D")){
										if(seteaDeshabilitado(c,true)){
											flagNoVisible = false;
										}
									}
								}
							}
							// Components that reject setVisible get the attribute visible=NO
							// instead.
							try{
								//Si se identifico que el componente no es visible se setea con un visible false
								if(flagNoVisible){
									c.setVisible(false);
								}
							}catch(java.lang.UnsupportedOperationException e){
								c.setAttribute("visible","NO");
							}
						}
					}
				}
			}

		}catch(Exception e) {
			// Any failure, including reflection errors from setDisabled, is rethrown as
			// ExcepcionSeguridad.
			e.printStackTrace();
			throw new ExcepcionSeguridad("Ocurrio un error al obtener los permisos del usuario, consulte a su administrador",e);
		}
	}
	
	/**
	 * Metodo que oculta o deshabilita los componentes de una pagina segun los permisos
	 * @throws ExcepcionSeguridad 
	 */
	public void generacionComponentesSeguridad(List<SecPermisosGenerales> permisos,List<SecElemento> elementos,Component comp, SecUsuario usr, BigDecimal secaplicacionid) throws ExcepcionSeguridad{
		componentesPag = new ArrayList<Component>();
		obtenerCompsHijos(comp);
		Component c = null;
		SecElemento ele = null;
		
		try{

			Iterator<SecElemento> itrE = elementos.iterator();
			while(itrE.hasNext()){
				ele = itrE.next();

				Iterator<Component> itrH = componentesPag.iterator();
				while(itrH.hasNext()){
					c = itrH.next();
					if(c.getId().equals(ele.getNombre())){
						if(haceMatchArbol(c,ele,elementos)){
							boolean flagNoVisible = true;				//Iniciamos asumiendo que no debe de ser visible
							SecPermisosGenerales p = null;
							
							//Buscamos todos los permisos para el elemento actual
							Iterator<SecPermisosGenerales> itrP = permisos.iterator();
							while(itrP.hasNext()){
								p = itrP.next();
								
								if(p.getElementoPermiso() != null && p.getElementoPermiso().getSecelementoid() != null && p.getElementoPermiso().getSecelementoid().equals(ele.getSecelementoid())){
									//Si hay un permiso de tipo H (Habilitado) visible se hace igual a TRUE
									if(p.getPermiso().equals("H")){
										flagNoVisible = false;
									}
			
									//Si hay un permiso de tipo D (deshabilitado) deshabilitado se hace igual a TRUE
									if(p.getPermiso().equals("D")){
										if(seteaDeshabilitado(c,true)){
											flagNoVisible = false;
										}
									}
								}
							}
							try{
								//Si se identifico que el componente no es visible se setea con un visible false
								if(flagNoVisible){
									c.setVisible(false);
								}
							}catch(java.lang.UnsupportedOperationException e){
								c.setAttribute("visible","NO");
							}
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad("Ocurrio un error al obtener los permisos del usuario, consulte a su administrador",e);
		}
	}

	
	/**
	 * Metodo que determina si un componente hace match 100% con un elemento
	 */
	private boolean haceMatchArbol(Component c, SecElemento e,List<SecElemento> elementos){
		// Example: element path [btn, panel, win] against component path [btn, panel, div, win,
		// page] brings contador to 0, so it matches. Extra component ancestors are allowed, and
		// order is not checked; each element name only has to appear somewhere in the component
		// path.
		boolean ret = false;
		int contador;
		//Obtiene lo rutas de componentes para saber el numero de hijos
		rutaComp = new ArrayList<String>();
		rutaEle = new ArrayList<String>();
		
		obtenerRutaComponente(c);
		obtenerRutaElemento(e,elementos);
		
		contador = rutaEle.size();
		
		Iterator<String> itrE = rutaEle.iterator();
		while(itrE.hasNext()){
			String elemento = itrE.next();
			
			Iterator<String> itrC = rutaComp.iterator();
			while(itrC.hasNext()){
				String componente = itrC.next();
				if(elemento.equals(componente)){
					contador--;
					break;
				}
			}
		}

		if(contador <= 0){
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Metodo que obtiene la jerarquia de los componentes fisicamente (actual)
	 */
	private void obtenerRutaComponente(Component c){
		// The path runs from the component itself up to the root.
		rutaComp.add(c.getId());
		if(c.getParent() != null){
			obtenerRutaComponente(c.getParent());
		}
	}
	
	/**
	 * Metodo que obtiene la jerarquia de los elementos hijos (objetivo)
	 */
	private void obtenerRutaElemento(SecElemento e,List<SecElemento> elementos){

		rutaEle.add(e.getNombre());

		// Parents are looked up only in the given list. If a parent is absent, the path ends
		// there.
		if(e.getSecelementoidPadre() != null){
			Iterator<SecElemento> itrE = elementos.iterator();
			while(itrE.hasNext()){
				SecElemento padre = itrE.next();
				if(padre.getSecelementoid().equals(e.getSecelementoidPadre())){
					obtenerRutaElemento(padre,elementos);
					break;
				}
			}
		}
	}
	
	/**
	 * Metodo que se encarga de determinar si un componente debe de ser deshabilitado o no
	 * @param obj Componente que debe de ser deshabilitado
	 * @param deshabilitado True = se deshabilita el componente
	 * @return true si el componente tiene un metodo setDisabled
	 */
	private boolean seteaDeshabilitado(Object obj, Boolean deshabilitado) throws IllegalArgumentException , IllegalAccessException , InvocationTargetException {
		Method[] metodos = obj.getClass().getMethods();
		Method m = null;
		boolean ret = false;
		
		// Every public method named setDisabled is invoked with the Boolean. Returns false when
		// the component has none.
		for(int i = 0; i < metodos.length; i++){
			if(metodos[i].getName().equals("setDisabled")) {
				m = metodos[i];
								
				m.invoke(obj, deshabilitado);
				ret = true;
			}
		}

		return ret;
	}
	
	/**
	 * Metodo que obtiene los permisos para un usuario
	 */
	public List<SecPermisosGenerales> obtenerPermisos(DataSource dts, SecUsuario usr, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException, InterruptedException{
		List<SecPermisosGenerales> permisosGenerales = null;
		Connection conn = null;
		
		try {
			// This overload opens the connection and closes it itself. The Connection overload
			// leaves closing to the caller.
			conn = dts.getConnection();
			SecAplicacion app = (new AplicacionesDAO()).obtenerAplicacion(conn,secaplicacionid);
			permisosGenerales = (new PermisosUsuarioDAO()).obtenerPermisosElemGeneralXUsuarioApp(conn,usr,app,"T");

		} catch (ExcepcionConfiguracionXML e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad("Existe un error en el archivo XML de configuracion.",e);
		} finally{
			if(conn != null){
				conn.close();
				conn = null;
			}
		}

		return permisosGenerales;
	}
	
	/**
	 * Metodo que obtiene los permisos para un usuario
	 */
	public List<SecPermisosGenerales> obtenerPermisos(Connection conn, SecUsuario usr, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException, InterruptedException{
		List<SecPermisosGenerales> permisosGenerales = null;
		
		try {
			SecAplicacion app = (new AplicacionesDAO()).obtenerAplicacion(conn,secaplicacionid);
			permisosGenerales = (new PermisosUsuarioDAO()).obtenerPermisosElemGeneralXUsuarioApp(conn,usr,app,"T");

		} catch (ExcepcionConfiguracionXML e) {
			e.printStackTrace();
			throw new ExcepcionSeguridad("Existe un error en el archivo XML de configuracion.",e);
		}

		return permisosGenerales;
	}
	
	
	/**
	 * metodo que obtiene todos los elementos configurados en cada aplicacion para sacar el menu
	 */
	public List<SecElemento> obtenerElementosApp(DataSource dts, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException, InterruptedException{
		List<SecElemento> elementos = null;
		
		List<Orden> ordenEle = new ArrayList<Orden>();
		// Elements are limited to the given application and sorted by nombre ascending.
		ordenEle.add(new Orden("nombre","asc"));
		
		List<Filtro> filtroEle = new ArrayList<Filtro>();
		filtroEle.add(new Filtro("secaplicacionid","=",secaplicacionid));
		
		
		elementos = (new ElementosDAO()).obtenerElementos(dts, filtroEle, ordenEle);
		return elementos;
	}
	
	/**
	 * metodo que obtiene todos los elementos configurados en cada aplicacion para sacar el menu
	 */
	public List<SecElemento> obtenerElementosApp(Connection conn, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException, InterruptedException{
		List<SecElemento> elementos = null;
		
		List<Orden> ordenEle = new ArrayList<Orden>();
		ordenEle.add(new Orden("nombre","asc"));
		
		List<Filtro> filtroEle = new ArrayList<Filtro>();
		filtroEle.add(new Filtro("secaplicacionid","=",secaplicacionid));
		
		
		elementos = (new ElementosDAO()).obtenerElementos(conn, filtroEle, ordenEle);
		return elementos;
	}
	
	/**
	 * Metodo utilizado para obtener lo componentes hijos de un componente padre
	 */
	private void obtenerCompsHijos(Component padre){
		List<Component> hijos = padre.getChildren();
		Component comp = null;
		
		Iterator<Component> itrH = hijos.iterator();
		while(itrH.hasNext()){
			comp = itrH.next();
			componentesPag.add(comp);
			obtenerCompsHijos(comp);
		}
	}
	
}
