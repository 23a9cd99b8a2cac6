/*
 * Tests SeguridadWeb queries and actions against data built in preparar. The data holds an active
 * company EMPRESA and a company ANTIGUA in BAJA, user jperez (master in EMPRESA, also linked to
 * ANTIGUA) and user lgomez, who has no application access. It also holds groupings G1 and G2 and
 * six applications spread over the portals intranet, extranet and '!cualquier!'. Most methods are
 * called through both their DataSource and their Connection overloads on the same data. conn is
 * opened in preparar and closed in cerrar, which also clears the ZK current execution that the
 * cierraSesionZK test sets.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecAgrupacion;
import com.solnolix.seguridad.orm.SecAplicacion;
import com.solnolix.seguridad.orm.SecAtributoUsuario;
import com.solnolix.seguridad.orm.SecEmpresa;
import com.solnolix.seguridad.orm.SecUsuario;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;

class SeguridadWebTest {

	private final SeguridadWeb web = new SeguridadWeb();
	private BaseDatosPrueba bd;
	/**
	 * One connection per test, shared by all Connection overloads; it is closed in cerrar.
	 */
	private Connection conn;
	private BigDecimal empresa;
	/**
	 * SECEMPRESAID of ANTIGUA, the company set to BAJA.
	 */
	private BigDecimal baja;
	private BigDecimal usuario;
	private BigDecimal g1;
	private BigDecimal g2;
	/**
	 * Loaded last, so it reflects jperez after every fixture row is in place.
	 */
	private SecUsuario usr;

	@BeforeEach
	void preparar() throws Exception {
		bd = new BaseDatosPrueba();
		conn = bd.conexion();
		empresa = bd.empresa("EMPRESA");
		baja = bd.empresa("ANTIGUA");
		bd.ejecutar("update SEC_EMPRESA set ESTADO = 'BAJA' where SECEMPRESAID = ?", baja);
		usuario = bd.usuario("jperez", "Clave123", empresa);
		// A non-master link (MASTER 0) from jperez to the BAJA company, added next to the master
		// link that bd.usuario created.
		bd.ejecutar("insert into SEC_USUARIO_EMPRESA (SECUSUARIOID, SECEMPRESAID, MASTER) values (?, ?, 0)", usuario, baja);
		bd.usuario("lgomez", "Clave123", empresa);
		// The multi-row insert goes through ejecutar, which returns no keys, so the ids are read
		// back by name.
		bd.ejecutar("insert into SEC_AGRUPACION (SECEMPRESAID, NOMBRE) values (?, 'G1'), (?, 'G2')", empresa, empresa);
		g1 = (BigDecimal) bd.valor("select SECAGRUPACIONID from SEC_AGRUPACION where NOMBRE = 'G1'");
		g2 = (BigDecimal) bd.valor("select SECAGRUPACIONID from SEC_AGRUPACION where NOMBRE = 'G2'");
		// Application data: VENTAS intranet G1, REPORTES '!cualquier!' G1, COMPRAS extranet G1,
		// NOMINA extranet G2. OCULTA is intranet G1 without access for jperez, and INACTIVA is
		// intranet G1 with access but in BAJA.
		aplicacion("VENTAS", "intranet", g1, true);
		aplicacion("REPORTES", "!cualquier!", g1, true);
		aplicacion("COMPRAS", "extranet", g1, true);
		aplicacion("NOMINA", "extranet", g2, true);
		aplicacion("OCULTA", "intranet", g1, false);
		bd.ejecutar("update SEC_APLICACION set ESTADO = 'BAJA' where SECAPLICACIONID = ?", aplicacion("INACTIVA", "intranet", g1, true));
		// Portal URLs read by obtenerUrlPortal and used by cierraSesionZK as the redirect target.
		bd.ejecutar("insert into SEC_PORTAL (NOMBRE, URL) values ('intranet', 'http://intranet.local'), ('extranet', 'http://extranet.local')");
		usr = web.obtenerUsuario(conn, "jperez");
	}

	@AfterEach
	void cerrar() throws Exception {
		conn.close();
		// Clears the thread's current ZK execution so the recording proxy does not stay installed
		// for later tests.
		ExecutionsCtrl.setCurrent(null);
	}

	/**
	 * Creates an application of EMPRESA, assigns its grouping and, when acceso is true, grants
	 * jperez access; returns the new id.
	 */
	private BigDecimal aplicacion(String nombre, String portal, BigDecimal agrupacion, boolean acceso) throws Exception {
		BigDecimal id = bd.aplicacion(nombre, empresa, portal);
		bd.ejecutar("update SEC_APLICACION set SECAGRUPACIONID = ? where SECAPLICACIONID = ?", agrupacion, id);
		if (acceso) {
			bd.acceso(usuario, id);
		}
		return id;
	}

	/**
	 * Resolves an application id by name; an unknown name yields a null application and a
	 * NullPointerException here.
	 */
	private BigDecimal id(String aplicacion) throws Exception {
		return web.obtenerAplicacion(conn, aplicacion).getSecaplicacionid();
	}

	/**
	 * getNombre is called reflectively so one helper serves lists of different ORM types; a null
	 * list gives an empty result.
	 */
	private static List<String> nombres(List<?> lista) throws Exception {
		List<String> ret = new ArrayList<String>();
		if (lista != null) {
			for (Object o : lista) {
				ret.add((String) o.getClass().getMethod("getNombre").invoke(o));
			}
		}
		return ret;
	}

	@Test
	void parametroDeInicioDeSesionUnico() throws Exception {
		// The portal parameter decrypts to text that starts with the user and ||.
		// encriptaParametro also carries the stored key in the second field and ends with
		// ||VENTAS.
		String param = web.encriptaParametroPortal(bd.dts, usr, "VENTAS");
		assertTrue(web.desencriptaParametro(param).startsWith("jperez||"));
		assertEquals("jperez", web.validaAutorizacion(bd.dts, param, "VENTAS").getUsuario());
		assertEquals("jperez", web.validaAutorizacion(conn, web.encriptaParametroPortal(conn, usr, "VENTAS"), "VENTAS").getUsuario());
		assertTrue(web.desencriptaParametro(web.encriptaParametro(bd.dts, usr, "VENTAS")).startsWith("jperez||" + usr.getClave() + "||"));
		assertTrue(web.desencriptaParametro(web.encriptaParametro(conn, usr, "VENTAS")).endsWith("||VENTAS"));

		// Builds by hand a parameter in the user||date||application layout, dated three minutes
		// before the database clock and encrypted with the same key string; both overloads must
		// reject it.
		String vencido = Cifrado.encrypt("jperez||" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
				.format(new Date(web.obtenerFechaSistema(conn).getTime() - 3 * 60 * 1000)) + "||VENTAS", "PCAORNASMYESTTREOC");
		assertThrows(ExcepcionSeguridad.class, () -> web.validaAutorizacion(bd.dts, vencido, "VENTAS"));
		assertThrows(ExcepcionSeguridad.class, () -> web.validaAutorizacion(conn, vencido, "VENTAS"));
		// Further rejections: a VENTAS parameter presented for COMPRAS, a valid parameter for
		// lgomez, who has no access to VENTAS, a short non-cipher string, and plain text given to
		// desencriptaParametro.
		assertThrows(ExcepcionSeguridad.class, () -> web.validaAutorizacion(bd.dts, param, "COMPRAS"));
		String sinAcceso = web.encriptaParametroPortal(conn, web.obtenerUsuario(conn, "lgomez"), "VENTAS");
		assertThrows(ExcepcionSeguridad.class, () -> web.validaAutorizacion(conn, sinAcceso, "VENTAS"));
		assertThrows(ExcepcionSeguridad.class, () -> web.validaAutorizacion(bd.dts, "ABCD", "VENTAS"));
		assertThrows(ExcepcionSeguridad.class, () -> web.desencriptaParametro("no cifrado"));
	}

	@Test
	void menuDeAplicacionesDelUsuario() throws Exception {
		// Results come in name order. OCULTA (no access) and INACTIVA (BAJA) never appear. Intra
		// gives only the intranet application, Extra gives the two extranet ones, and Ambos gives
		// the '!cualquier!' one.
		assertEquals(Arrays.asList("COMPRAS", "NOMINA", "REPORTES", "VENTAS"), nombres(web.obtenerAplicacionesXUsuario(bd.dts, null, usr, empresa)));
		assertEquals(Arrays.asList("VENTAS"), nombres(web.obtenerAplicacionesXUsuarioIntra(conn, null, usr, empresa)));
		assertEquals(Arrays.asList("COMPRAS", "NOMINA"), nombres(web.obtenerAplicacionesXUsuarioExtra(conn, null, usr, empresa)));
		assertEquals(Arrays.asList("REPORTES"), nombres(web.obtenerAplicacionesXUsuarioAmbos(conn, null, usr, empresa)));
		List<OrdenSQL> desc = Collections.singletonList(new OrdenSQL("sec_aplicacion", "nombre", "desc"));
		// Within G1 with a descending order, all three G1 applications come back. With portal
		// intranet, REPORTES comes back next to VENTAS, so '!cualquier!' applications count for
		// any portal; '!cualquier!' as the portal returns all three.
		assertEquals(Arrays.asList("VENTAS", "REPORTES", "COMPRAS"), nombres(web.obtenerAplicacionesXUsuarioAgrupacion(conn, desc, usr, empresa, g1)));
		assertEquals(Arrays.asList("REPORTES", "VENTAS"), nombres(web.obtenerAplicacionesXUsuarioAgrupacion(bd.dts, null, usr, empresa, g1, "intranet")));
		assertEquals(Arrays.asList("COMPRAS", "REPORTES", "VENTAS"), nombres(web.obtenerAplicacionesXUsuarioAgrupacion(conn, null, usr, empresa, g1, "!cualquier!")));

		SecEmpresa emp = web.obtenerEmpresa(conn, empresa);
		// Groupings come from the user's applications. For intranet only G1 remains, because
		// NOMINA, the only G2 application, is extranet; for extranet both G1 (through COMPRAS) and
		// G2 come back.
		assertEquals(Arrays.asList("G1", "G2"), nombres(web.obtenerAgrupacionXUsuario(bd.dts, null, null, usr, emp)));
		assertEquals(Arrays.asList("G2", "G1"), nombres(web.obtenerAgrupacionXUsuario(conn, null, Collections.singletonList(new OrdenSQL("sec_agrupacion", "nombre", "desc")), usr, emp)));
		assertEquals(Arrays.asList("G1"), nombres(web.obtenerAgrupacionXUsuario(bd.dts, null, null, usr, emp, "intranet")));
		assertEquals(Arrays.asList("G1", "G2"), nombres(web.obtenerAgrupacionXUsuario(conn, null, null, usr, emp, "extranet")));

		// jperez is also linked to ANTIGUA, yet only EMPRESA is listed. For lgomez, who has no
		// intranet application, the portal variant returns null rather than an empty list.
		assertEquals(Arrays.asList("EMPRESA"), nombres(web.obtenerEmpresasXUsuario(bd.dts, usr)));
		assertEquals(Arrays.asList("EMPRESA"), nombres(web.obtenerEmpresasXUsuario(conn, usr)));
		assertEquals(Arrays.asList("EMPRESA"), nombres(web.obtenerEmpresasXUsuarioXPortal(conn, usr, "intranet")));
		assertNull(web.obtenerEmpresasXUsuarioXPortal(conn, web.obtenerUsuario(conn, "lgomez"), "intranet"));

		// The URL comes from the portal of the named application; an unknown application raises
		// ExcepcionSeguridad.
		assertEquals("http://intranet.local", web.obtenerUrlPortal(bd.dts, "VENTAS"));
		assertEquals("http://extranet.local", web.obtenerUrlPortal(conn, "COMPRAS"));
		assertThrows(ExcepcionSeguridad.class, () -> web.obtenerUrlPortal(conn, "NO EXISTE"));
	}

	@Test
	void agrupacionesDelUsuarioFiltradasPorSusAplicaciones() throws Exception {
		SecEmpresa emp = web.obtenerEmpresa(conn, empresa);
		// The filters apply to the applications behind the groupings: an intranet portal filter
		// leaves G1, and a name filter for NOMINA with extranet leaves G2.
		assertEquals(Arrays.asList("G1"), nombres(web.obtenerAgrupacionXUsuario(bd.dts, Collections.singletonList(new Filtro("nombrePortal", "=", "intranet")), null, usr, emp)));
		assertEquals(Arrays.asList("G2"), nombres(web.obtenerAgrupacionXUsuario(conn, Collections.singletonList(new Filtro("nombre", "=", "NOMINA")), null, usr, emp, "extranet")));
	}

	@Test
	void consultasDeCatalogos() throws Exception {
		// Filtro takes field, operator and value; Orden takes field and direction; null stands for
		// no filter or default order.
		List<Filtro> filtro = Collections.singletonList(new Filtro("nombre", "like", "G%"));
		List<Orden> desc = Collections.singletonList(new Orden("nombre", "desc"));
		assertEquals(Arrays.asList("G2", "G1"), nombres(web.obtenerAgrupaciones(conn, filtro, desc)));
		assertEquals("G1", web.obtenerAgrupacion(bd.dts, g1).getNombre());
		assertEquals("G2", web.obtenerAgrupacion(conn, g2).getNombre());
		assertEquals(Arrays.asList("NOMINA"), nombres(web.obtenerAplicaciones(conn, Collections.singletonList(new Filtro("secagrupacionid", "=", g2)), null)));
		assertEquals("extranet", web.obtenerAplicacion(bd.dts, "COMPRAS").getNombrePortal());
		// obtenerAplicacion returns null for an unknown name, whereas obtenerUrlPortal throws for
		// it.
		assertNull(web.obtenerAplicacion(conn, "NO EXISTE"));
		bd.elemento(id("VENTAS"), "guardar", "Guardar", null);
		assertEquals(Arrays.asList("guardar"), nombres(web.obtenerElementos(bd.dts, Collections.singletonList(new Filtro("secaplicacionid", "=", id("VENTAS"))), null)));

		assertEquals("EMPRESA", web.obtenerEmpresa(bd.dts, empresa).getNombre());
		// Lookup by name also finds companies in BAJA.
		assertEquals(baja, web.obtenerEmpresa(bd.dts, "ANTIGUA").getSecempresaid());
		assertEquals("BAJA", web.obtenerEmpresa(conn, "ANTIGUA").getEstado());
		assertEquals(Arrays.asList("extranet", "intranet"), nombres(web.obtenerPortales(bd.dts, null, Collections.singletonList(new Orden("nombre", "asc")))));
		assertEquals("http://intranet.local", web.obtenerPortales(conn, Collections.singletonList(new Filtro("nombre", "=", "intranet")), null).get(0).getUrl());

		assertEquals("Perez", web.obtenerUsuario(bd.dts, "jperez").getApellido());
		assertEquals(Arrays.asList("jperez", "lgomez"), usuarios(web.obtenerUsuarios(bd.dts)));
		assertEquals(Arrays.asList("jperez", "lgomez"), usuarios(web.obtenerUsuarios(conn)));
		// jperez is listed for ANTIGUA through the non-master link; both users are listed for
		// EMPRESA.
		assertEquals(Arrays.asList("jperez"), usuarios(web.obtenerUsuariosXEmpresa(bd.dts, web.obtenerEmpresa(conn, baja))));
		assertEquals(Arrays.asList("jperez", "lgomez"), usuarios(web.obtenerUsuariosXEmpresa(conn, web.obtenerEmpresa(conn, empresa))));
		// 3 attempts and a 90-day cycle are the values that bd.empresa writes.
		assertEquals(new BigDecimal(3), web.obtenerConfiguracion(bd.dts, empresa).getIntentosFallidos());
		assertEquals(new BigDecimal(90), web.obtenerConfiguracion(conn, empresa).getCicloCambioClave());
		assertEquals(empresa, web.obtenerUsuarioEmpresaMaestra(bd.dts, usuario).getSecempresaid());
		assertEquals(empresa, web.obtenerUsuarioEmpresaMaestra(conn, usuario).getSecempresaid());
		// Linking lgomez to ANTIGUA through crearUsuarioEmpresa makes ANTIGUA the master company,
		// and lgomez still has exactly one row with MASTER 1.
		BigDecimal lgomez = web.obtenerUsuario(conn, "lgomez").getSecusuarioid();
		new UsuarioEmpresaDAO().crearUsuarioEmpresa(bd.dts, "lgomez", baja);
		assertEquals(baja, web.obtenerUsuarioEmpresaMaestra(conn, lgomez).getSecempresaid());
		assertEquals(1L, ((Number) bd.valor("select count(*) from SEC_USUARIO_EMPRESA where MASTER = 1 and SECUSUARIOID = ?", lgomez)).longValue());

		// The database clock must be within one minute of the JVM clock.
		assertTrue(Math.abs(web.obtenerFechaSistema(bd.dts).getTime() - System.currentTimeMillis()) < 60000);
		assertTrue(Math.abs(web.obtenerFechaSistema(conn).getTime() - System.currentTimeMillis()) < 60000);

		// An existing parameter returns its value; a missing name or a null name raises
		// ExcepcionSeguridad.
		bd.ejecutar("insert into SEC_PARAMETROS (NOMBRE_PARAMETRO, VALOR_PARAMETRO) values ('RUTA', '/datos')");
		assertEquals("/datos", web.obtieneParametro(conn, "RUTA"));
		assertThrows(ExcepcionSeguridad.class, () -> web.obtieneParametro(conn, "OTRO"));
		assertThrows(ExcepcionSeguridad.class, () -> web.obtieneParametro(conn, null));
	}

	private static List<String> usuarios(List<SecUsuario> lista) {
		List<String> ret = new ArrayList<String>();
		for (SecUsuario u : lista) {
			ret.add(u.getUsuario());
		}
		return ret;
	}

	@Test
	void aplicacionesFavoritas() throws Exception {
		// INACTIVA and OCULTA are accepted as favourites but never listed; adding VENTAS twice
		// raises ExcepcionSeguridad.
		web.insertarAplicacionFavorita(conn, usuario, empresa, id("VENTAS"));
		web.insertarAplicacionFavorita(conn, usuario, empresa, id("COMPRAS"));
		web.insertarAplicacionFavorita(conn, usuario, empresa, id("INACTIVA"));
		web.insertarAplicacionFavorita(conn, usuario, empresa, id("OCULTA"));
		assertThrows(ExcepcionSeguridad.class, () -> web.insertarAplicacionFavorita(conn, usuario, empresa, id("VENTAS")));
		assertEquals(Arrays.asList("COMPRAS", "VENTAS"), nombres(web.obtenerAplicacionesFavoritas(conn, usuario, empresa)));
		// Favourites are kept per company: ANTIGUA gives an empty list, not null.
		assertTrue(web.obtenerAplicacionesFavoritas(conn, usuario, baja).isEmpty());

		web.eliminarAplicacionFavorita(conn, usuario, id("COMPRAS"));
		assertEquals(Arrays.asList("VENTAS"), nombres(web.obtenerAplicacionesFavoritas(conn, usuario, empresa)));

		// A null company on insert or a null user on delete raises ExcepcionSeguridad.
		assertThrows(ExcepcionSeguridad.class, () -> web.insertarAplicacionFavorita(conn, usuario, null, id("VENTAS")));
		assertThrows(ExcepcionSeguridad.class, () -> web.eliminarAplicacionFavorita(conn, null, id("VENTAS")));
	}

	@Test
	void atributosDelUsuario() throws Exception {
		// Creates two attributes for jperez. The list comes back in name order (idioma, tema)
		// unless a descending Orden is given; a missing attribute yields null.
		for (String nombre : new String[] { "tema", "idioma" }) {
			SecAtributoUsuario atributo = new SecAtributoUsuario();
			atributo.setSecusuarioid(usuario);
			atributo.setNombre(nombre);
			atributo.setValor(nombre + "-valor");
			web.crearAtributoUsuario(conn, atributo);
		}
		assertEquals("tema-valor", web.obtenerAtributoUsuario(bd.dts, "tema", usr).getValor());
		assertNull(web.obtenerAtributoUsuario(conn, "otro", usr));
		assertEquals(Arrays.asList("idioma", "tema"), nombres(web.obtenerAtributosUsuario(bd.dts, usr)));
		assertEquals(Arrays.asList("tema", "idioma"), nombres(web.obtenerAtributosUsuario(conn, null, Collections.singletonList(new Orden("nombre", "desc")))));

		// Deletion takes the object returned by the lookup, after which only idioma is left.
		web.eliminaAtributoUsuario(conn, web.obtenerAtributoUsuario(conn, "tema", usr));
		assertEquals(Arrays.asList("idioma"), nombres(web.obtenerAtributosUsuario(conn, usr)));
	}

	/**
	 * Dynamic proxy that records each call as the method name plus its argument list in brackets
	 * and returns null; a method with a primitive return type would therefore throw on unboxing.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T doble(Class<T> tipo, List<String> llamadas) {
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (proxy, metodo, args) -> {
			llamadas.add(metodo.getName() + (args == null ? "" : Arrays.asList(args).toString()));
			return null;
		});
	}

	@Test
	void cierraSesionZK() throws Exception {
		List<String> llamadas = new ArrayList<String>();
		Execution ejecucion = doble(Execution.class, llamadas);
		Session sesion = doble(Session.class, llamadas);
		// Installs the recording proxy as ZK's current execution for this thread; cerrar removes
		// it.
		ExecutionsCtrl.setCurrent(ejecucion);

		// Same-window case: first sendRedirect to the portal URL with ?autoriza= and a parameter,
		// then invalidate. The parameter is cut out of the recorded text without its closing
		// bracket and must validate as jperez for VENTAS.
		web.cierraSesionZK(conn, "VENTAS", usr, sesion, ejecucion);
		assertEquals(2, llamadas.size());
		String prefijo = "sendRedirect[http://intranet.local?autoriza=";
		assertTrue(llamadas.get(0).startsWith(prefijo));
		String param = llamadas.get(0).substring(prefijo.length(), llamadas.get(0).length() - 1);
		assertEquals("jperez", web.validaAutorizacion(conn, param, "VENTAS").getUsuario());
		assertEquals("invalidate", llamadas.get(1));

		llamadas.clear();
		// With NUEVA_VENTANA set to 1 the order is reversed: the session is invalidated first,
		// then an AU response with window.close() is added.
		bd.ejecutar("update SEC_APLICACION set NUEVA_VENTANA = 1 where NOMBRE = 'VENTAS'");
		web.cierraSesionZK(conn, "VENTAS", usr, sesion, ejecucion);
		assertEquals("invalidate", llamadas.get(0));
		assertTrue(llamadas.get(1).startsWith("addAuResponse"));
		assertTrue(llamadas.get(1).contains("window.close()"));

		// An unknown application, a blank name and a null connection each raise
		// ExcepcionSeguridad.
		assertThrows(ExcepcionSeguridad.class, () -> web.cierraSesionZK(conn, "NO EXISTE", usr, sesion, ejecucion));
		assertThrows(ExcepcionSeguridad.class, () -> web.cierraSesionZK(conn, " ", usr, sesion, ejecucion));
		assertThrows(ExcepcionSeguridad.class, () -> web.cierraSesionZK(null, "VENTAS", usr, sesion, ejecucion));
	}
}
