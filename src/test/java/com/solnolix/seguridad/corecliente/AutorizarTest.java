/*
 * Tests element and application authorization for one user in a VENTAS application with two
 * elements, plus create and update paths of several DAOs. Grants reach the user directly or
 * through profiles nested in other profiles, and the cases pin down conflict rules: H beats D
 * between inherited grants, a direct grant beats any inherited one, and grants in another
 * application never count. DAO cases require the caller's password and a grant in CORE SEGURIDAD,
 * and check that rejected changes leave the tables untouched.
 */
package com.solnolix.seguridad.corecliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.orm.SecAgrupacion;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecPermisoPerfil;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutorizarTest {

	private BaseDatosPrueba bd;
	private BigDecimal empresa;
	private BigDecimal usuario;
	private BigDecimal ventas;
	private BigDecimal guardar;
	private BigDecimal borrar;

	@BeforeEach
	void preparar() throws Exception {
		bd = new BaseDatosPrueba();
		empresa = bd.empresa("EMPRESA");
		usuario = bd.usuario("jperez", "Clave123", empresa);
		ventas = bd.aplicacion("VENTAS", empresa, "intranet");
		guardar = bd.elemento(ventas, "btnGuardar", "Guardar", null);
		borrar = bd.elemento(ventas, "btnBorrar", "Borrar", null);
	}

	/**
	 * Pairs each element name with its application id so an assertion fails both on a wrong
	 * element and on one from another application; the list order matters to the comparison.
	 */
	private static List<String> nombres(List<SecElemento> elementos) {
		List<String> ret = new ArrayList<String>();
		for (SecElemento e : elementos) {
			ret.add(e.getNombre() + ":" + e.getSecaplicacionid());
		}
		return ret;
	}

	@Test
	void tienePermisoSobreUnElementoPorSuEtiqueta() throws Exception {
		// In these helpers a non-null element with a null profile grants on the element, while a
		// null element with a profile assigns that profile.
		bd.permisoUsuario(usuario, guardar, null, "H");
		bd.permisoUsuario(usuario, borrar, null, "D");
		// Lookup is by the label "Guardar", not the element name, and the type must match exactly:
		// a D grant on Borrar does not answer a question about H.
		assertTrue(Autorizar.tienePermiso(bd.dts, "jperez", "Guardar", "VENTAS", "H"));
		assertFalse(Autorizar.tienePermiso(bd.dts, "jperez", "Borrar", "VENTAS", "H"));
		assertTrue(Autorizar.tienePermiso(bd.dts, "jperez", "Borrar", "VENTAS", "D"));
	}

	@Test
	void unPermisoHeredadoPorPerfilesEncadenadosSeEncuentra() throws Exception {
		BigDecimal p1 = bd.perfil(ventas, "P1");
		BigDecimal p2 = bd.perfil(ventas, "P2");
		BigDecimal p3 = bd.perfil(ventas, "P3");
		// The user reaches the element only through three nested profiles, P1 to P2 to P3, so
		// inheritance must follow the chain at least three levels deep.
		bd.permisoUsuario(usuario, null, p1, "H");
		bd.permisoPerfil(p1, null, p2, "H");
		bd.permisoPerfil(p2, null, p3, "H");
		bd.permisoPerfil(p3, guardar, null, "H");
		assertTrue(Autorizar.tienePermiso(bd.dts, "jperez", "Guardar", "VENTAS", "H"));
		assertEquals(nombres(Autorizar.elementosConPermiso(bd.dts, "jperez", "VENTAS", "T")), Arrays.asList("btnGuardar:" + ventas));
	}

	@Test
	void elementosConPermisoSegunElTipo() throws Exception {
		bd.permisoUsuario(usuario, guardar, null, "H");
		bd.permisoUsuario(usuario, borrar, null, "D");
		// Type T returns every granted element whatever its type, here both, while H keeps only
		// the Guardar grant.
		assertEquals(2, Autorizar.elementosConPermiso(bd.dts, "jperez", "VENTAS", "T").size());
		assertEquals(nombres(Autorizar.elementosConPermiso(bd.dts, "jperez", "VENTAS", "H")), Arrays.asList("btnGuardar:" + ventas));
	}

	@Test
	void entreDosPermisosHeredadosSobreElMismoElementoPrevaleceH() throws Exception {
		BigDecimal lector = bd.perfil(ventas, "LECTOR");
		BigDecimal editor = bd.perfil(ventas, "EDITOR");
		bd.permisoPerfil(lector, guardar, null, "D");
		bd.permisoPerfil(lector, borrar, null, "D");
		bd.permisoPerfil(editor, guardar, null, "H");
		bd.permisoPerfil(editor, borrar, null, "D");
		bd.permisoUsuario(usuario, null, lector, "H");
		// Both profiles reach each element, so the result must merge them into one entry per
		// element: Guardar gets D and H and resolves to H, Borrar gets D twice and stays D.
		bd.permisoUsuario(usuario, null, editor, "H");

		SecUsuario usr = new SeguridadWeb().obtenerUsuario(bd.dts, "jperez");
		List<SecPermisosGenerales> permisos = new SeguridadWeb().obtenerPermisosElemGeneralXUsuarioApp(bd.dts, usr, "VENTAS", "T");
		assertEquals(2, permisos.size());
		for (SecPermisosGenerales p : permisos) {
			assertEquals(p.getElementoPermiso().getSecelementoid().equals(guardar) ? "H" : "D", p.getPermiso());
		}
	}

	@Test
	void unPermisoHeredadoQueCedeAnteDosHNoSeLlevaOtroDelPerfil() throws Exception {
		BigDecimal jefe = bd.perfil(ventas, "JEFE");
		bd.permisoPerfil(jefe, guardar, null, "H");
		// Each entry is "profile:permission"; the three profiles give Borrar D, H and H under
		// JEFE, which also grants H on Guardar directly.
		for (String nombre : new String[] { "LECTOR:D", "EDITOR:H", "REVISOR:H" }) {
			BigDecimal perfil = bd.perfil(ventas, nombre.split(":")[0]);
			bd.permisoPerfil(perfil, borrar, null, nombre.split(":")[1]);
			bd.permisoPerfil(jefe, null, perfil, "H");
		}
		bd.permisoUsuario(usuario, null, jefe, "H");
		// The D that loses on Borrar must not take JEFE's own H on Guardar with it, and Borrar
		// must resolve to H.
		assertTrue(Autorizar.tienePermiso(bd.dts, "jperez", "Guardar", "VENTAS", "H"));
		assertTrue(Autorizar.tienePermiso(bd.dts, "jperez", "Borrar", "VENTAS", "H"));
	}

	@Test
	void unPermisoDirectoPrevaleceSobreElHeredadoAunqueQuedeSolo() throws Exception {
		BigDecimal jefe = bd.perfil(ventas, "JEFE");
		bd.permisoUsuario(usuario, borrar, null, "D");
		bd.permisoPerfil(jefe, borrar, null, "H");
		// The direct D on Borrar beats the H inherited through JEFE, so no element is left with H
		// and the check answers false.
		bd.permisoUsuario(usuario, null, jefe, "H");
		assertTrue(Autorizar.elementosConPermiso(bd.dts, "jperez", "VENTAS", "H").isEmpty());
		assertFalse(Autorizar.tienePermiso(bd.dts, "jperez", "Borrar", "VENTAS", "H"));
	}

	@Test
	void unPermisoDirectoPrevaleceAunqueSuIdSeaElDelHeredado() throws Exception {
		BigDecimal jefe = bd.perfil(ventas, "JEFE");
		bd.permisoUsuario(usuario, borrar, null, "N");
		bd.permisoPerfil(jefe, borrar, null, "H");
		bd.permisoUsuario(usuario, null, jefe, "H");
		// Confirms the direct and inherited rows really share the same id value, so the single N
		// entry expected below shows an id collision does not let the inherited H replace the
		// direct grant.
		assertEquals(bd.valor("select SECPERMISOUSUARIOID from SEC_PERMISO_USUARIO where PERMISO = 'N'"), bd.valor("select SECPERMISOPERFILID from SEC_PERMISO_PERFIL"));

		SecUsuario usr = new SeguridadWeb().obtenerUsuario(bd.dts, "jperez");
		List<SecPermisosGenerales> permisos = new SeguridadWeb().obtenerPermisosElemGeneralXUsuarioApp(bd.dts, usr, "VENTAS", "T");
		assertEquals(1, permisos.size());
		assertEquals("N", permisos.get(0).getPermiso());
	}

	@Test
	void unPerfilNoPuedeHeredarDeOtroQueYaLoContiene() throws Exception {
		BigDecimal core = bd.aplicacion("CORE SEGURIDAD", empresa, "intranet");
		// The user gets H on the CORE SEGURIDAD element for adding profile permissions, so the
		// rejection below comes from the loop, not from a missing right.
		bd.permisoUsuario(usuario, bd.elemento(core, "agregarPermisoPerfil", "Agregar Permisos por Perfil", null), null, "H");
		BigDecimal jefe = bd.perfil(ventas, "JEFE");
		BigDecimal base = bd.perfil(ventas, "BASE");
		bd.permisoPerfil(jefe, null, base, "H");
		SecPermisoPerfil ciclo = new SecPermisoPerfil();
		ciclo.setSecperfilid(base);
		// BASE already sits inside JEFE, so making JEFE part of BASE would close a loop; the DAO
		// must refuse it and keep the single existing row.
		ciclo.setSecperfilidPermiso(jefe);
		ciclo.setPermiso("H");

		assertThrows(ExcepcionSeguridad.class, () -> new PermisosPerfilDAO().crearPermisoPerfil(bd.dts, ciclo, "jperez", "Clave123"));
		assertEquals(1L, ((Number) bd.valor("select count(*) from SEC_PERMISO_PERFIL")).longValue());
	}

	@Test
	void sinPermisoOEnOtraAplicacionNoSeConcede() throws Exception {
		assertFalse(Autorizar.tienePermiso(bd.dts, "jperez", "Guardar", "VENTAS", "H"));
		assertTrue(Autorizar.elementosConPermiso(bd.dts, "jperez", "VENTAS", "T").isEmpty());

		BigDecimal compras = bd.aplicacion("COMPRAS", empresa, "intranet");
		// An element with the same name and label in COMPRAS, granted H, must not count for
		// VENTAS.
		bd.permisoUsuario(usuario, bd.elemento(compras, "btnGuardar", "Guardar", null), null, "H");
		assertFalse(Autorizar.tienePermiso(bd.dts, "jperez", "Guardar", "VENTAS", "H"));
		assertTrue(Autorizar.elementosConPermiso(bd.dts, "jperez", "VENTAS", "T").isEmpty());
	}

	@Test
	void tienePermisoAplicacionSoloConElAcceso() throws Exception {
		SecUsuario usr = new SeguridadWeb().obtenerUsuario(bd.dts, "jperez");
		assertFalse(Autorizar.tienePermisoAplicacion(bd.dts, usr, "VENTAS"));
		// No element grant exists here; the access row alone flips the answer from false to true.
		bd.acceso(usuario, ventas);
		assertTrue(Autorizar.tienePermisoAplicacion(bd.dts, usr, "VENTAS"));
		try (Connection conn = bd.conexion()) {
			assertTrue(Autorizar.tienePermisoAplicacion(conn, usr, "VENTAS"));
		}
	}

	@Test
	void crearAgrupacionConPermisoDejaSuBitacora() throws Exception {
		BigDecimal core = bd.aplicacion("CORE SEGURIDAD", empresa, "intranet");
		// The user gets the right to add groupings, but the first call passes a wrong password,
		// which must fail before anything is inserted.
		bd.permisoUsuario(usuario, bd.elemento(core, "agregarAgrupacion", "Agregar Agrupacion", null), null, "H");
		SecAgrupacion agrupacion = new SecAgrupacion();
		agrupacion.setSecempresaid(empresa);
		agrupacion.setNombre("Finanzas");
		agrupacion.setCreadoPor("jperez");

		assertThrows(ExcepcionClaveNoValidaModsec.class, () -> new AgrupacionesDAO().crearAgrupacion(bd.dts, agrupacion, "jperez", "Errada1"));
		assertEquals(0L, ((Number) bd.valor("select count(*) from SEC_AGRUPACION")).longValue());
		new AgrupacionesDAO().crearAgrupacion(bd.dts, agrupacion, "jperez", "Clave123");

		assertEquals("Finanzas", bd.valor("select NOMBRE from SEC_AGRUPACION where SECEMPRESAID = ?", empresa));
		// A successful insert also writes an audit row naming the table, the INSERTAR action and
		// the user's id, with the new values as text pairs; its FECHA is expected non-null, which
		// SecBitacora.getFecha supplies when no date is set.
		assertEquals("SEC_AGRUPACION", bd.valor("select TABLA from SEC_BITACORA where ACCION = 'INSERTAR' and SECUSUARIOID = ?", usuario));
		assertTrue(((String) bd.valor("select VALOR_NUEVO from SEC_BITACORA")).contains("NOMBRE = Finanzas<=>"));
		assertTrue(bd.valor("select FECHA from SEC_BITACORA") != null);
	}

	@Test
	void unElementoNoPuedeSerSuPropioPadre() throws Exception {
		bd.permisoUsuario(usuario, bd.elemento(bd.aplicacion("CORE SEGURIDAD", empresa, "intranet"), "actualizarElemento", "Actualizar Elemento", null), null, "H");
		SecElemento elemento = new ElementosDAO().obtenerElemento(bd.dts, guardar);
		// Setting the element as its own parent must be rejected, and the parent column must stay
		// null.
		elemento.setSecelementoidPadre(guardar);
		assertThrows(ExcepcionSeguridad.class, () -> new ElementosDAO().actualizaElemento(bd.dts, elemento, "jperez", "Clave123"));
		assertEquals(null, bd.valor("select SECELEMENTOID_PADRE from SEC_ELEMENTO where SECELEMENTOID = ?", guardar));
	}

	@Test
	void crearAgrupacionSinPermisoNoInsertaNada() throws Exception {
		// Here the CORE SEGURIDAD application exists but the user has no grant in it, so the
		// correct password is not enough and the create is refused with ExcepcionNoTienePermiso.
		bd.aplicacion("CORE SEGURIDAD", empresa, "intranet");
		SecAgrupacion agrupacion = new SecAgrupacion();
		agrupacion.setSecempresaid(empresa);
		agrupacion.setNombre("Finanzas");
		assertThrows(ExcepcionNoTienePermiso.class, () -> new AgrupacionesDAO().crearAgrupacion(bd.dts, agrupacion, "jperez", "Clave123"));
		assertEquals(0L, ((Number) bd.valor("select count(*) from SEC_AGRUPACION")).longValue());
	}
}
