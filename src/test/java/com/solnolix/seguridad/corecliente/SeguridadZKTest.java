/*
 * Checks how SeguridadZK applies element permissions to a ZK component tree. preparar creates
 * application VENTAS with element panel and its children guardar, borrar, titulo and exportar.
 * jperez gets H on panel and guardar and D on borrar and titulo; exportar has no permission row. A
 * Window holds components with the same ids, plus a second Window otroPanel with its own exportar.
 * Both tests expect the same result, one through the DataSource calls and one through the
 * Connection calls.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

class SeguridadZKTest {

	private BaseDatosPrueba bd;
	private BigDecimal ventas;
	private SecUsuario usr;
	private Window pagina;
	private Button guardar;
	private Button borrar;
	private Label titulo;
	private Button exportar;
	private Button exportarDeOtroPanel;

	/**
	 * Sets the id before appending, so the component is placed in its parent's id space under that
	 * name.
	 */
	private static <T extends Component> T agregar(Component padre, T hijo, String id) {
		hijo.setId(id);
		padre.appendChild(hijo);
		return hijo;
	}

	@BeforeEach
	void preparar() throws Exception {
		bd = new BaseDatosPrueba();
		BigDecimal empresa = bd.empresa("EMPRESA");
		BigDecimal usuario = bd.usuario("jperez", "Clave123", empresa);
		ventas = bd.aplicacion("VENTAS", empresa, "intranet");
		// panel is the parent element, through SECELEMENTOID_PADRE, of the four elements created
		// below.
		BigDecimal panel = bd.elemento(ventas, "panel", "Panel", null);
		bd.permisoUsuario(usuario, panel, null, "H");
		bd.permisoUsuario(usuario, bd.elemento(ventas, "guardar", "Guardar", panel), null, "H");
		bd.permisoUsuario(usuario, bd.elemento(ventas, "borrar", "Borrar", panel), null, "D");
		bd.permisoUsuario(usuario, bd.elemento(ventas, "titulo", "Titulo", panel), null, "D");
		bd.elemento(ventas, "exportar", "Exportar", panel);
		usr = new SeguridadWeb().obtenerUsuario(bd.dts, "jperez");

		pagina = new Window();
		Div div = agregar(pagina, new Div(), "panel");
		guardar = agregar(div, new Button(), "guardar");
		borrar = agregar(div, new Button(), "borrar");
		titulo = agregar(div, new Label(), "titulo");
		exportar = agregar(div, new Button(), "exportar");
		// A Window is its own ZK id space, so this second exportar can share the id of the one in
		// panel.
		Window otro = agregar(pagina, new Window(), "otroPanel");
		exportarDeOtroPanel = agregar(otro, new Button(), "exportar");
	}

	/**
	 * Expected result: H leaves guardar shown and enabled, D leaves borrar shown but disabled,
	 * while the D label titulo and exportar, which has no permission, are hidden; the exportar
	 * outside panel stays visible.
	 */
	private void comprobarPagina() {
		assertTrue(guardar.isVisible());
		assertFalse(guardar.isDisabled());
		assertTrue(borrar.isVisible());
		assertTrue(borrar.isDisabled());
		assertFalse(titulo.isVisible());
		assertFalse(exportar.isVisible());
		assertTrue(exportarDeOtroPanel.isVisible());
	}

	@Test
	void laPaginaMuestraDeshabilitaUOcultaSegunLosPermisos() throws Exception {
		SeguridadZK zk = new SeguridadZK();
		// Four permission rows for jperez and five elements for VENTAS; borrar comes first, as it
		// would in name order.
		List<SecPermisosGenerales> permisos = zk.obtenerPermisos(bd.dts, usr, ventas);
		List<SecElemento> elementos = zk.obtenerElementosApp(bd.dts, ventas);
		assertEquals(4, permisos.size());
		assertEquals("borrar", elementos.get(0).getNombre());
		assertEquals(5, elementos.size());

		zk.generacionComponentesSeguridad(bd.dts, permisos, elementos, pagina, usr, ventas);
		comprobarPagina();
	}

	@Test
	void lasVariantesConConexionDanLoMismo() throws Exception {
		SeguridadZK zk = new SeguridadZK();
		try (Connection conn = bd.conexion()) {
			// The elements are read over the same connection, which is closed before the page is
			// checked.
			zk.generacionComponentesSeguridad(zk.obtenerPermisos(conn, usr, ventas), zk.obtenerElementosApp(conn, ventas), pagina, usr, ventas);
		}
		comprobarPagina();
	}
}
