/*
 * Manages the rows of sec_permiso_usuario, each granting a user either a profile or an element
 * with a permission value, and works out a user's effective permissions from them. The three
 * writes (insertar, actualiza, elimina) authenticate the authorizing user and check that this user
 * holds the matching element of the CORE SEGURIDAD application with "H". They then validate the
 * request, run SQL through QueryRunner with table and column names taken from ConfigXMLDB, and
 * record an audit entry with BitacoraDAO. The reads start from obtenerPermisosDirectoXUsuario; the
 * other read methods expand its profile entries through PermisosPerfilDAO, mark the results as
 * inherited, and merge or filter them. Connection-based methods use the caller's connection; each
 * DataSource overload opens its own, delegates, turns SQL and XML configuration errors into
 * ExcepcionSeguridad, and closes it.
 */
package com.solnolix.seguridad.corecliente;

import com.solnolix.seguridad.excepciones.ExcepcionClaveExpirada;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoCumplePoliticas;
import com.solnolix.seguridad.excepciones.ExcepcionClaveNoValidaModsec;
import com.solnolix.seguridad.excepciones.ExcepcionConfiguracionXML;
import com.solnolix.seguridad.excepciones.ExcepcionNoTienePermiso;
import com.solnolix.seguridad.excepciones.ExcepcionSeguridad;
import com.solnolix.seguridad.excepciones.ExcepcionUsuarioNoExistente;
import com.solnolix.seguridad.orm.SecAplicacion;
import com.solnolix.seguridad.orm.SecElemento;
import com.solnolix.seguridad.orm.SecPerfil;
import com.solnolix.seguridad.orm.SecPermisoUsuario;
import com.solnolix.seguridad.orm.SecPermisosGenerales;
import com.solnolix.seguridad.orm.SecUsuario;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

/**
 *	DAO para los Permisos de Usuario
 */
@SuppressWarnings("rawtypes")
public class PermisosUsuarioDAO {

    /**
     * Funcion que agrega un permiso a un usuario, ya sea hacia un elemento o hacia un perfil
     * @param conn Conexión
     * @param permisoUsuario Objeto con la información de permiso por usuario
     * @param autUsuario Usuario que autoriza
     * @param autClave Contraseña del usuario
     * @throws SQLException Excepción por errores sq, conexión de la base de datos
     * @throws ExcepcionConfiguracionXML Excepción con la configuración del xml de conexión
     * @throws ExcepcionSeguridad Excepciones varias de seguridad
     * @throws ExcepcionUsuarioNoExistente Excepción de usuario que no existe
     * @throws ExcepcionClaveNoCumplePoliticas Excepción de clave que no cumple con las políticas de creación de contraseñas
     * @throws ExcepcionClaveNoValidaModsec Excepción de clave no válida para el usuario de correo electrónico
     * @throws ExcepcionClaveExpirada Excepción de contraseña expirada
     * @throws ExcepcionNoTienePermiso Excepción para el usuario sin permisos para ejecuta la acción
     */
    private void insertar(Connection conn, SecPermisoUsuario permisoUsuario, String autUsuario, String autClave) throws SQLException, ExcepcionConfiguracionXML,
        ExcepcionSeguridad, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec,
        ExcepcionClaveExpirada, ExcepcionNoTienePermiso {
        SecUsuario usrInserta = null;
        boolean tp            = false;
        // Authentication runs before the permission lookup, so a bad password for the authorizer
        // stops the call before any permission data is read for that user.
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        // The authorizer must hold the element "Agregar Permisos por Usuario" of application "CORE
        // SEGURIDAD" with exactly "H". The check goes through existePermiso, so a grant inherited
        // from a profile also counts.
        tp = tienePermiso(conn, autUsuario, "Agregar Permisos por Usuario", "CORE SEGURIDAD", "H");
        if(!tp) {
            throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
        }

        UsuariosDAO usuarios     = new UsuariosDAO();
        PerfilesDAO perfiles     = new PerfilesDAO();
        ElementosDAO elementos   = new ElementosDAO();
        AplicacionesDAO apps     = new AplicacionesDAO();

        // This is the user who receives the permission, not the authorizer. The application access
        // checks and duplicate checks below are made against this user.
        SecUsuario  usuario      = usuarios.obtenerUsuario(conn, permisoUsuario.getSecusuarioid());
        List<Filtro> filtros     = new ArrayList<>();

        // A row points to either an element or a profile, never both.
        // obtenerPermisosDirectoXUsuario relies on this when it chooses between the profile id and
        // the element id.
        if(permisoUsuario.getSecelementoid() != null && permisoUsuario.getSecperfilidPermiso() != null) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Solamente se puede asignar permiso hacia un elemento o perfil a la vez.");
        }

        // A profile grant can only carry "H". permiso must be set when a profile id is given,
        // because equals is called on it.
        if(permisoUsuario.getSecperfilidPermiso() != null && !permisoUsuario.getPermiso().equals("H")) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Solamente se puede asignar el permiso \"Habilitado\" a un perfil.");
        }

        /* Si el permiso es a un perfil */
        if(permisoUsuario.getSecperfilidPermiso() != null) {
            SecPerfil perfil = perfiles.obtenerPerfil(conn, permisoUsuario.getSecperfilidPermiso());
            /* Se revisa que el usuario tenga acceso a la aplicacion a la que pertenece el perfil */
            filtros.add(new Filtro("secaplicacionid", "=", perfil.getSecaplicacionid()));

            // The filter list holds a single condition on the profile's application id. An empty
            // result means the target user has no access to that application, so the grant is
            // refused.
            List<SecAplicacion> app  = apps.obtenerAplicacionesXUsuario(conn, filtros, null, usuario);
            if(app.size() < 1) {
                throw new ExcepcionSeguridad(this.getClass().getName() + ": No puede asignar permiso a un perfil de una aplicacion a la cual el usuario no tiene acceso");
            }

            /* Valida si el perfil ya se encuentra asignado al usuario */
            if(existePermiso(conn, usuario, perfil, null, null, false)) {
                throw new ExcepcionSeguridad(this.getClass().getName() + ": El perfil " + perfil.getNombre() + " ya se encuentra asignado directamente o por herencia.");
            }
        } else {
            /* Si el permiso es a un elemento */
            SecElemento elem = elementos.obtenerElemento(conn, permisoUsuario.getSecelementoid());

            /* Se revisa que el usuario tenga acceso a la aplicacion a la que pertenece el elemento */
            filtros.add(new Filtro("secaplicacionid", "=", elem.getSecaplicacionid()));
            List<SecAplicacion> app = apps.obtenerAplicacionesXUsuario(conn, filtros, null, usuario);
            if(app.size() < 1) {
                throw new ExcepcionSeguridad(this.getClass().getName() + ": No puede asignar permiso a un elemento de una aplicacion a la cual el usuario no tiene acceso");
            }

            /* Valida si el elemento ya se encuentra asignado al usuario */
            if(existePermiso(conn, usuario, null, elem, permisoUsuario.getPermiso(), true)) {
                throw new ExcepcionSeguridad(this.getClass().getName() + ": El elemento " + elem.getNombre() + " ya se encuentra asignado directamente o por herencia.");
            }

            /* Valida si el elemento ya se encuentra asignado al usuario por Herencia */
            if(existePermisoHeredado(conn, usuario, null, elem, permisoUsuario.getPermiso(), true)) {
                throw new ExcepcionSeguridad(this.getClass().getName() + ": El elemento " + elem.getNombre() + " ya se encuentra asignado directamente o por herencia.");
            }
        }

        ConfigXMLDB conf              = new ConfigXMLDB();
        // The nine placeholders follow the column list that ConfigXMLDB returns for
        // sec_permiso_usuario, so the param slots must line up with that column order.
        String inserta_permiso_sql = " Insert into  " + conf.obtenerNTabla("sec_permiso_usuario") +
                " (" +
                conf.obtenerColsTabla("sec_permiso_usuario") +
                ") values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        QueryRunner qry            = new QueryRunner();
        // Only slots 1 to 6 are filled from the object; slots 0, 7 and 8 are sent as null.
        Object[] param   = new Object[9];
        param[1] = permisoUsuario.getSecusuarioid();
        param[2] = permisoUsuario.getSecelementoid();
        param[3] = permisoUsuario.getSecperfilidPermiso();
        param[4] = permisoUsuario.getPermiso();
        param[5] = permisoUsuario.getCreadoEl();
        param[6] = permisoUsuario.getCreadoPor();

        // The audit entry is written only after the insert succeeds. An exception from the update
        // therefore leaves no audit entry.
        qry.update(conn, inserta_permiso_sql, param);

        UsuariosDAO usrdao = new UsuariosDAO();
        usrInserta   =  usrdao.obtenerUsuario(conn, autUsuario);

        BitacoraDAO bitacora = new BitacoraDAO();
        // The previous state is null and the new state is the object as passed in, tagged with the
        // action "INSERTAR".
        bitacora.generaBitacora(conn, null, permisoUsuario, usrInserta, "sec_permiso_usuario", "INSERTAR");
    }

    /**
     * Funcion que actualiza un permiso dado las nuevas especificaciones, valida que no exista el permiso ya, ni por herencia ni por
     * permiso directo.
     * @param conn Conexión
     * @param permisoUsuario Objeto con los permisos a actualizar
     * @param autUsuario Usuario que autoriza
     * @param autClave Contraseña del usuario
     * @throws SQLException Excepción por errores sq, conexión de la base de datos
     * @throws ExcepcionSeguridad Excepción de seguridad
     * @throws ExcepcionConfiguracionXML Excepción con la configuración del xml de conexión
     * @throws ExcepcionUsuarioNoExistente Excepción de usuario que no existe
     * @throws ExcepcionClaveNoCumplePoliticas Excepción de clave que no cumple con las políticas de creación de contraseñas
     * @throws ExcepcionClaveNoValidaModsec Excepción de clave no válida para el usuario de correo electrónico
     * @throws ExcepcionClaveExpirada Excepción de contraseña expirada
     * @throws ExcepcionNoTienePermiso Excepción para el usuario sin permisos para ejecuta la acción
     */
    private void actualiza(Connection conn, SecPermisoUsuario permisoUsuario, String autUsuario, String autClave) throws SQLException, ExcepcionSeguridad, ExcepcionConfiguracionXML,
        ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionNoTienePermiso {

        SecUsuario usrModifica = null;
        boolean tp             = false;
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        // Same gate as the insert, but the authorizer needs the element "Actualizar Permisos por
        // Usuario".
        tp = tienePermiso(conn, autUsuario, "Actualizar Permisos por Usuario", "CORE SEGURIDAD", "H");
        if(!tp) {
            throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
        }

        ElementosDAO elementos = new ElementosDAO();

        if(permisoUsuario.getSecelementoid() != null && permisoUsuario.getSecperfilidPermiso() != null) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Solamente se puede asignar permiso hacia un elemento o perfil a la vez.");
        }

        // Only the permission value of an element grant can be changed. A request that names only
        // a profile is refused here.
        if(permisoUsuario.getSecelementoid() == null && permisoUsuario.getSecperfilidPermiso() != null) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Solamente se puede modificar el tipo permiso a un elemento y no a un perfil.");
        }

        // Rejects the change when the target user already has this element with the requested
        // value in the merged list. The user and element are looked up here by id.
        if(existePermiso(conn, new UsuariosDAO().obtenerUsuario(conn, permisoUsuario.getSecusuarioid()), null, elementos.obtenerElemento(conn, permisoUsuario.getSecelementoid()), permisoUsuario.getPermiso(), true)) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": El permiso ya se encuentra asignado directamente o por herencia");
        }

        // Also checks the inherited-only list, for the same reason as in insertar: an inherited
        // grant hidden by a direct entry for the same element still counts as already assigned.
        if(existePermisoHeredado(conn, new UsuariosDAO().obtenerUsuario(conn, permisoUsuario.getSecusuarioid()), null, elementos.obtenerElemento(conn, permisoUsuario.getSecelementoid()), permisoUsuario.getPermiso(), true)) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": El permiso ya se encuentra asignado directamente o por herencia");
        }

        ConfigXMLDB conf              = new ConfigXMLDB();
        // Only permiso, modificadoEl and modificadoPor are updated. The row is chosen by
        // secpermisousuarioid; the user and element ids in the object do not change it.
        String actualiza_permiso_sql = " update  " + conf.obtenerNTabla("sec_permiso_usuario") +
                " set" +
                " " + conf.obtenerCTabla("sec_permiso_usuario", "permiso") + " = ?, " +
                " " + conf.obtenerCTabla("sec_permiso_usuario", "modificadoEl") + " = ?, " +
                " " + conf.obtenerCTabla("sec_permiso_usuario", "modificadoPor") + " = ? " +
                " where  " + conf.obtenerCTabla("sec_permiso_usuario", "secpermisousuarioid") + " = ? ";

        // The stored row is read before the update so the audit entry gets its old values. Reading
        // it after the update would log the new values as the previous state.
        SecPermisoUsuario permisoMod = obtenerPermisoUsuario(conn, permisoUsuario.getSecpermisousuarioid());
        QueryRunner qry              = new QueryRunner();

        Object[] param = new Object[] { permisoUsuario.getPermiso(),
                permisoUsuario.getModificadoEl(),
                permisoUsuario.getModificadoPor(),
                permisoUsuario.getSecpermisousuarioid() };

        UsuariosDAO usrdao = new UsuariosDAO();
        usrModifica =  usrdao.obtenerUsuario(conn, autUsuario);
        // Parameter order must match the placeholders in the statement: permiso, modificadoEl,
        // modificadoPor, then the row id.
        qry.update(conn, actualiza_permiso_sql, param);

        BitacoraDAO bitacora = new BitacoraDAO();
        // The audit entry gets the row as read before the update and the caller's object as the
        // new state.
        bitacora.generaBitacora(conn, permisoMod, permisoUsuario, usrModifica, "sec_permiso_usuario", "MODIFICAR");
    }

    /**
     * Función que elimina un permiso del usuario, si el usuario que autoriza tiene permiso para hacerlo
     * @param conn Conexión
     * @param permisoUsuario Objeto con la información de permiso por usuario
     * @param autUsuario Usuario que autoriza
     * @param autClave Contraseña del usuario
     * @throws ExcepcionConfiguracionXML Excepción con la configuración del xml de conexión
     * @throws ExcepcionSeguridad Excepciones varias de seguridad
     * @throws SQLException Excepción por errores sq, conexión de la base de datos
     * @throws ExcepcionClaveNoCumplePoliticas Excepción de clave que no cumple con las políticas de creación de contraseñas
     * @throws ExcepcionClaveNoValidaModsec Excepción de clave no válida para el usuario de correo electrónico
     * @throws ExcepcionClaveExpirada Excepción de contraseña expirada
     * @throws ExcepcionUsuarioNoExistente Excepción de usuario que no existe
     * @throws ExcepcionNoTienePermiso Excepción para el usuario sin permisos para ejecutar la acción
     */
    private void elimina(Connection conn, SecPermisoUsuario permisoUsuario, String autUsuario, String autClave) throws ExcepcionConfiguracionXML, ExcepcionSeguridad, SQLException,
        ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {

        SecUsuario usrElimina = null;
        boolean tp            = false;
        new UsuariosDAO().autenticaAutorizador(conn, autUsuario, autClave);
        // Same gate as the other writes, with the element "Eliminar Permisos por Usuario".
        tp = tienePermiso(conn, autUsuario, "Eliminar Permisos por Usuario", "CORE SEGURIDAD", "H");
        if(!tp) {
            throw new ExcepcionNoTienePermiso("El usuario no tiene permiso para ejecutar esta accion");
        }

        ConfigXMLDB conf              = new ConfigXMLDB();
        String elimina_permiso_sql = "delete from " + conf.obtenerNTabla("sec_permiso_usuario") + " where " +
                conf.obtenerCTabla("sec_permiso_usuario", "secpermisousuarioid") +
                " =  ?";
        QueryRunner qry               = new QueryRunner();

        UsuariosDAO usrdao = new UsuariosDAO();
        usrElimina =  usrdao.obtenerUsuario(conn, autUsuario);

        // Deletes by secpermisousuarioid only. Other fields of the object take no part in choosing
        // the row.
        qry.update(conn, elimina_permiso_sql, new Object[] { permisoUsuario.getSecpermisousuarioid() });

        BitacoraDAO bitacora = new BitacoraDAO();
        // The audit entry records the caller's object as the previous state, not a copy re-read
        // from the table, and null as the new state.
        bitacora.generaBitacora(conn, permisoUsuario, null, usrElimina, "sec_permiso_usuario", "ELIMINAR");
    }

    /**
     * Searches only the inherited entries (those coming from the user's directly assigned
     * profiles) and returns on the first match. When esElemento is false it matches by profile id,
     * and perfil must be non-null. When true it needs the same element id and exactly the same
     * permiso, so permiso must be non-null once an element matches. An empty list gives false.
     */
    protected boolean existePermisoHeredado(Connection conn, SecUsuario usuario, SecPerfil perfil, SecElemento elemento, String permiso, boolean esElemento) throws ExcepcionSeguridad, ExcepcionConfiguracionXML,
        SQLException {
        boolean ret = false;

        List<SecPermisosGenerales> permisos = obtenerPermisosHeredadosXUsuario(conn, usuario);
        Iterator<SecPermisosGenerales> i    = permisos.iterator();
        SecPermisosGenerales permisoGen     = null;

        while(i.hasNext()) {
            permisoGen = i.next();
            if(!esElemento) {
                if(permisoGen.getPerfilPermiso() != null &&
                        permisoGen.getPerfilPermiso().getSecperfilid().equals(perfil.getSecperfilid())) {
                    return true;
                }
            } else {
                if(permisoGen.getElementoPermiso() != null &&
                        permisoGen.getElementoPermiso().getSecelementoid() != null &&
                        elemento != null &&
                        elemento.getSecelementoid() != null &&
                        permisoGen.getElementoPermiso().getSecelementoid().equals(elemento.getSecelementoid())) {
                    if(permiso.equals(permisoGen.getPermiso())) {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same matching rules as existePermisoHeredado, but over the merged list from
     * obtenerPermisosGeneralXUsuario. Example: with esElemento true, element 9 and permiso "H", an
     * entry for element 9 carrying another value does not match and the search goes on.
     */
    protected boolean existePermiso(Connection conn, SecUsuario usuario, SecPerfil perfil, SecElemento elemento, String permiso, boolean esElemento)
        throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException {
        boolean ret = false;
        List<SecPermisosGenerales> permisos = obtenerPermisosGeneralXUsuario(conn, usuario);

        Iterator<SecPermisosGenerales> i = permisos.iterator();
        SecPermisosGenerales permisoGen  = null;

        while(i.hasNext()) {
            permisoGen = i.next();
            if(!esElemento) {
                if(permisoGen.getPerfilPermiso() != null &&
                        permisoGen.getPerfilPermiso().getSecperfilid().equals(perfil.getSecperfilid())) {
                    return true;
                }
            } else {
                if(permisoGen.getElementoPermiso() != null &&
                        permisoGen.getElementoPermiso().getSecelementoid() != null &&
                        elemento != null &&
                        elemento.getSecelementoid() != null &&
                        permisoGen.getElementoPermiso().getSecelementoid().equals(elemento.getSecelementoid())) {
                    if(permiso.equals(permisoGen.getPermiso())) {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Builds a flat list of element permissions. Direct element entries are kept as they are, and
     * each direct profile entry is replaced by the element entries PermisosPerfilDAO returns for
     * that profile. Entries are not marked as inherited here and duplicates are not removed.
     */
    protected List<SecPermisosGenerales> obtenerPermisosElemGeneralXUsuario(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad, ExcepcionConfiguracionXML,
        SQLException {
        List<SecPermisosGenerales> aux    = obtenerPermisosDirectoXUsuario(conn, usuario);
        List<SecPermisosGenerales> ret    = new ArrayList<SecPermisosGenerales>();
        Iterator<SecPermisosGenerales> i = aux.iterator();

        PermisosPerfilDAO permisos = new PermisosPerfilDAO();
        SecPermisosGenerales permiso = null;

        while(i.hasNext()) {
            permiso = i.next();
            if(!permiso.esPermisoPerfil()) {
                ret.add(permiso);
            } else {
                ret.addAll(permisos.obtenerPermisosElemGeneralXPerfil(conn,
                        permiso.getPerfilPermiso()));
            }
        }

        return ret;
    }

    /**
     * Returns the element permissions for one application. tipoPermiso "T" accepts every
     * permission value; any other value keeps only entries with exactly that value. The result
     * holds direct element grants first, then grants expanded from the user's profiles, and is
     * then cleaned so that a direct grant and a single inherited value win for each element.
     */
    protected List<SecPermisosGenerales> obtenerPermisosElemGeneralXUsuarioApp(Connection conn, SecUsuario usuario, SecAplicacion app, String tipoPermiso)
        throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException {
        List<SecPermisosGenerales> aux              = obtenerPermisosDirectoXUsuario(conn, usuario);
        List<SecPermisosGenerales> perDirectos      = new ArrayList<SecPermisosGenerales>();
        List<SecPermisosGenerales> ret              = new ArrayList<SecPermisosGenerales>();
        List<SecPermisosGenerales> permh            = null;
        Iterator<SecPermisosGenerales> i           = aux.iterator();
        Iterator<SecPermisosGenerales> j           = null;
        PermisosPerfilDAO permisos = new PermisosPerfilDAO();
        SecPermisosGenerales permiso = null;
        SecPermisosGenerales permisoh = null;

        while(i.hasNext()) {
            permiso = i.next();
            /* Permisos directos del usuario */
            if(tipoPermiso.equals("T") || tipoPermiso.equals(permiso.getPermiso())) {
                if(!permiso.esPermisoPerfil()) {
                    // The element's application id must equal app's. Direct grants to elements of
                    // other applications are left out.
                    if(permiso.getElementoPermiso().getSecaplicacionid().equals(app.getSecaplicacionid())) {
                        ret.add(permiso);
                    }
                }
            }
        }

        // Second pass over the same direct rows. Only profiles that belong to app are expanded,
        // and each expanded entry must itself belong to app and match the type filter.
        i = aux.iterator();
        while(i.hasNext()) {
            permiso = i.next();
            /* Permisos agregados por un perfil */
            if(permiso.esPermisoPerfil() && permiso.getPerfilPermiso().getSecaplicacionid().equals(app.getSecaplicacionid())) {
                permh = permisos.obtenerPermisosElemGeneralXPerfil(conn, permiso.getPerfilPermiso());
                j    = permh.iterator();

                while(j.hasNext()) {
                    permisoh = j.next();
                    if(tipoPermiso.equals("T") || tipoPermiso.equals(permisoh.getPermiso())) {
                        if(permisoh.getElementoPermiso().getSecaplicacionid().equals(app.getSecaplicacionid())) {
                            // Marking the entry as inherited lets the cleanup below tell it apart
                            // from direct grants.
                            permisoh.setHeredado(true);
                            ret.add(permisoh);
                        }
                    }
                }
            }
        }

        // En esta parte del metodo, se hace la limpieza de los resultados para poder presentarlos adecuadamente.

        SecPermisosGenerales perm = null;
        SecPermisosGenerales permAux = null;
        int size = ret.size();
        if(size > 0)
        {
            /// Se pasa los permisos directos a un nuevo ArrayList para poder validar los originales mitigando los heredados.
            perDirectos.addAll(aux);
            if(perDirectos.size()>0)
            {
                // Se compara todos los permisos por perfil contra los directos para dejar solamente aquellos que sean diferentes a los directos del usuario
                Iterator<SecPermisosGenerales> iDirectos = perDirectos.iterator();
                SecPermisosGenerales permisoD = null;
                while(iDirectos.hasNext())
                {
                    permisoD = iDirectos.next();
                    if(!permisoD.esPermisoPerfil())
                    {
                        for(int i1 = 0; i1<ret.size();i1++)
                        {
                            perm = ret.get(i1);
                            if(perm.esHeredado() && !perm.esPermisoPerfil() && perm.getElementoPermiso().getSecelementoid().equals(permisoD.getElementoPermiso().getSecelementoid()))
                            {
                                // Stepping the index back after remove keeps the loop on the entry
                                // that slid into this position.
                                ret.remove(i1);
                                i1--;
                            }
                        }
                    }
                }
            }
            // Se ponen las validaciones para finalizar la limpieza de los datos
            for(int i1 = 0; i1<ret.size();i1++)
            {
                perm = ret.get(i1);
                for(int j1 = 0; j1<ret.size();j1++)
                {
                    permAux = ret.get(j1);
                    // Se hace la comparacion de los objetos que son permisos de elementos y a su vez heredados
                    if(!perm.esPermisoPerfil() && !permAux.esPermisoPerfil() && perm.getElementoPermiso().getSecelementoid().equals(permAux.getElementoPermiso().getSecelementoid()) && !perm.getSecpermisoperfilid().equals(permAux.getSecpermisoperfilid()) && perm.esHeredado() && permAux.esHeredado())
                    {
                        // Si uno de los dos permisos es H prevalece ese; si son iguales se elimina el duplicado
                        if(perm.getPermiso().equals("H"))
                        {
                            // When perm is "H", the other entry is dropped and the inner loop
                            // steps back to see the next one.
                            ret.remove(j1);
                            j1--;
                        }else if(permAux.getPermiso().equals("H") || perm.getPermiso().equals(permAux.getPermiso()))
                        {
                            // perm is dropped when the other entry is "H" or carries the same
                            // value. The break leaves the inner loop because perm is gone.
                            // Example: two inherited entries for element 7 with equal values end
                            // as the second one. An "H" and another value end as the "H". Two
                            // different values, neither "H", both stay.
                            ret.remove(i1);
                            i1--;
                            break;
                        }
                    }
                }
            }
            // la validacion de permisos heredados termina
            return ret;
        }else
        {
            return ret;
        }
    }

    /**
     * Expands each direct profile entry with PermisosPerfilDAO, passing 0 as the last argument,
     * and marks every expanded entry as inherited. The direct entries themselves are not part of
     * the result, and a user without profile grants gets an empty list.
     */
    protected List<SecPermisosGenerales> obtenerPermisosHeredadosXUsuario(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException {
        List<SecPermisosGenerales> ret   = obtenerPermisosDirectoXUsuario(conn, usuario);
        List<SecPermisosGenerales> aux   = new ArrayList<SecPermisosGenerales>();
        Iterator<SecPermisosGenerales> i = ret.iterator();

        PermisosPerfilDAO permisos = new PermisosPerfilDAO();
        SecPermisosGenerales permiso = null;

        if(ret == null) {
            /* Si no hay permisos del usuario, entonces no hay nada que regresar */
            return null;
        }

        while(i.hasNext()) {
            permiso = i.next();
            if(permiso.esPermisoPerfil() == true) {
                aux.addAll(permisos.obtenerPermisosGeneralXPerfil(conn, permiso.getPerfilPermiso(), 0));
            }
        }

        i = aux.iterator();
        while(i.hasNext()) {
            i.next().setHeredado(true);
        }

        return aux;
    }

    /**
     * Returns the direct entries followed by each inherited entry not already covered by a direct
     * one. A profile is covered by a direct grant of the same profile, and an element by a direct
     * grant of the same element id whatever its value.
     */
    protected List<SecPermisosGenerales> obtenerPermisosGeneralXUsuario(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad, ExcepcionConfiguracionXML,
        SQLException {
        List<SecPermisosGenerales> ret   = obtenerPermisosDirectoXUsuario(conn, usuario);
        List<SecPermisosGenerales> aux   = new ArrayList<SecPermisosGenerales>();
        Iterator<SecPermisosGenerales> i = ret.iterator();

        PermisosPerfilDAO permisos = new PermisosPerfilDAO();
        SecPermisosGenerales permiso = null;

        if(ret == null) {
            /* Si no hay permisos del usuario, entonces no hay nada que regresar */
            return null;
        }

        while(i.hasNext()) {
            permiso = i.next();
            if(permiso.esPermisoPerfil() == true) {
                aux.addAll(permisos.obtenerPermisosGeneralXPerfil(conn, permiso.getPerfilPermiso(), 0));
            }
        }

        i = aux.iterator();
        while(i.hasNext()) {
            i.next().setHeredado(true);
        }

        boolean flag = false;
        int ic = 0;
        int jc = 0;
        // The size is taken before appending, so inherited entries are compared only with the
        // direct ones. Two inherited entries for the same element are both kept.
        int size = ret.size();
        SecPermisosGenerales iPer = null;
        SecPermisosGenerales jPer = null;

        /* Se agregan los permisos heredados que no esten asignados directamente */
        for(jc = 0; jc < aux.size(); jc++) {
            flag = true;
            iPer = aux.get(jc);
            for(ic = 0; ic < size; ic++) {
                jPer = ret.get(ic);
                // A profile entry is compared only with profile entries and an element entry only
                // with element entries. Example: an inherited element 3 is dropped when the user
                // has a direct grant on element 3, but kept when the user has only a direct grant
                // on a profile.
                if((iPer.esPermisoPerfil() && jPer.esPermisoPerfil() && iPer.getPerfilPermiso().getSecperfilid().equals(jPer.getPerfilPermiso().getSecperfilid())) ||
                        (!iPer.esPermisoPerfil() && jPer.esPermisoPerfil() == false && iPer.getElementoPermiso().getSecelementoid().equals(jPer.getElementoPermiso().getSecelementoid()))) {
                    flag = false;
                    break;
                }
            }

            if(flag == true && iPer != null) {
                ret.add(iPer);
            }
        }

        return ret;
    }

    /**
     * Reads every sec_permiso_usuario row of the user, one condition on secusuarioid, and builds
     * one SecPermisosGenerales per row in the order the query returns them.
     */
    protected List<SecPermisosGenerales> obtenerPermisosDirectoXUsuario(Connection conn, SecUsuario usuario) throws ExcepcionSeguridad, ExcepcionConfiguracionXML,
        SQLException {
        List<SecPermisosGenerales> ret     = new ArrayList<SecPermisosGenerales>();
        List<Filtro> filtros               = new ArrayList<Filtro>();
        List<SecPermisoUsuario> lstPermisos = null;
        filtros.add(new Filtro("secusuarioid", "=", usuario.getSecusuarioid()));
        lstPermisos = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecPermisoUsuario.class, "sec_permiso_usuario", filtros, null);
        Iterator i             = lstPermisos.iterator();

        SecPermisoUsuario secpermiso = null;
        SecPermisosGenerales secpermgen = null;

        PerfilesDAO perfiles   = new PerfilesDAO();
        ElementosDAO elementos = new ElementosDAO();

        while(i.hasNext()) {
            secpermiso = (SecPermisoUsuario)i.next();

            secpermgen = new SecPermisosGenerales();
            // Follows the one-target-per-row rule: a row with a profile id becomes a profile
            // entry, any other row becomes an element entry looked up by its element id.
            if(secpermiso.getSecperfilidPermiso() != null) {
                secpermgen.setPerfilPermiso(perfiles.obtenerPerfil(conn, secpermiso.getSecperfilidPermiso()));
            } else {
                secpermgen.setElementoPermiso(elementos.obtenerElemento(conn, secpermiso.getSecelementoid()));
            }
            secpermgen.setPermiso(secpermiso.getPermiso());
            // The row's own secpermisousuarioid is stored in the secpermisoperfilid field. The
            // cleanup in obtenerPermisosElemGeneralXUsuarioApp uses that field to tell entries
            // apart.
            secpermgen.setSecpermisoperfilid(secpermiso.getSecpermisousuarioid());
            ret.add(secpermgen);
        }

        return ret;
    }

    /**
     * Looks up one row by its id. Returns the first match, or null when the query finds nothing.
     */
    private SecPermisoUsuario obtenerPermisoUsuario(Connection conn, BigDecimal secpermisousuarioid) throws ExcepcionSeguridad, SQLException {
        SecPermisoUsuario ret = null;

        List<Filtro> filtro                 = new ArrayList<Filtro>();
        filtro.add(new Filtro("secpermisousuarioid", "=", secpermisousuarioid));
        List<SecPermisoUsuario> lst = obtenerPermisosUsuario(conn, filtro, null);
        if(lst.size() > 0) {
            ret = lst.get(0);
        }

        return ret;
    }

    /**
     * Resolves the profile or the element by name within the given application first, then looks
     * for the user's row that points to that id. Returns the first match or null.
     */
    private SecPermisoUsuario obtenerPermisoUsuario(Connection conn, BigDecimal secusuarioid, String nombre, boolean esPerfil, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException {

        PerfilesDAO perfiles                = new PerfilesDAO();
        ElementosDAO elementos              = new ElementosDAO();
        SecPermisoUsuario ret               = null;
        List<Filtro> filtro                 = new ArrayList<Filtro>();
        SecPerfil perfil                    = null;
        SecElemento elemento                = null;
        List<SecPermisoUsuario> lst;

        if(esPerfil) {
            perfil = perfiles.obtenerPerfil(conn, nombre, secaplicacionid);
            filtro.add(new Filtro("secperfilidPermiso", "=", perfil.getSecperfilid()));
        } else {
            elemento = elementos.obtenerElemento(conn, nombre, secaplicacionid, false);
            filtro.add(new Filtro("secelementoid", "=", elemento.getSecelementoid()));
        }

        filtro.add(new Filtro("secusuarioid", "=", secusuarioid));

        lst = obtenerPermisosUsuario(conn, filtro, null);
        if(lst.size() > 0) {
            ret = lst.get(0);
        }

        return ret;
    }

    /**
     * Same lookup as the name-based overload, but with the profile or element id given directly,
     * so no name resolution is done.
     */
    private SecPermisoUsuario obtenerPermisoUsuario(Connection conn, BigDecimal secusuarioid, BigDecimal id, boolean esPerfil) throws ExcepcionSeguridad, SQLException {
        SecPermisoUsuario ret               = null;
        List<Filtro> filtro                 = new ArrayList<Filtro>();

        if(esPerfil) {
            filtro.add(new Filtro("secperfilidPermiso", "=", id));
        } else {
            filtro.add(new Filtro("secelementoid", "=",id));
        }

        filtro.add(new Filtro("secusuarioid", "=", secusuarioid));

        List<SecPermisoUsuario> lst = obtenerPermisosUsuario(conn, filtro, null);
        if(lst.size() > 0) {
            ret = lst.get(0);
        }

        return ret;
    }

    /**
     * The shared query for the single-row lookups. SQL and XML configuration errors are rethrown
     * as ExcepcionSeguridad with the cause kept.
     */
    private List<SecPermisoUsuario> obtenerPermisosUsuario(Connection conn, List<Filtro> filtros, List<Orden> orden) throws ExcepcionSeguridad {
        List<SecPermisoUsuario> ret = null;

        try {
            ret = FiltroPersonalizado.obtenerRegistrosFiltrado(conn, SecPermisoUsuario.class, "sec_permiso_usuario", filtros, orden);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        }
        return ret;
    }

    /**
     * Opens a connection from the DataSource and runs insertar on it. An SQLException from the
     * insert is wrapped in ExcepcionSeguridad, while one thrown by close in the finally block
     * reaches the caller unchanged.
     */
    protected void crearPermisoUsuario(DataSource dts, SecPermisoUsuario permisoUsuario,String autUsuario, String autClave)
        throws ExcepcionSeguridad, SQLException, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionNoTienePermiso {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            insertar(conn, permisoUsuario,autUsuario, autClave);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la configuracion de tablas de base de datos", e);
        }finally {
            if(conn!=null){
                // Closing in finally returns the connection whether the insert succeeded or threw,
                // including the authentication and permission exceptions that pass through
                // unwrapped.
                conn.close();
            }
            conn=null;
        }
    }

    /**
     * Same connection handling as crearPermisoUsuario, delegating to actualiza.
     */
    protected void actualizaPermisoUsuario(DataSource dts, SecPermisoUsuario permisoUsuario,String autUsuario, String autClave)
        throws ExcepcionSeguridad, SQLException, ExcepcionUsuarioNoExistente, ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionNoTienePermiso {
        Connection conn = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            actualiza(conn, permisoUsuario, autUsuario, autClave);
        } catch(SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch(ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Error en la configuracion de Modulo de Seguridad en XML", e);
        } finally {
            if(conn != null){
                conn.close();
            }
            conn = null;
        }
    }

    /**
     * Same connection handling as crearPermisoUsuario, delegating to elimina.
     */
    protected void eliminaPermisoUsuario(DataSource dts, SecPermisoUsuario permisoUsuario, String autUsuario, String autClave) throws ExcepcionSeguridad, SQLException,
        ExcepcionClaveNoCumplePoliticas, ExcepcionClaveNoValidaModsec, ExcepcionClaveExpirada, ExcepcionUsuarioNoExistente, ExcepcionNoTienePermiso {
        Connection conn = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            elimina(conn, permisoUsuario, autUsuario, autClave);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
        }finally{
            if(conn!=null){
                conn.close();
            }
            conn=null;
        }
    }

    /**
     * DataSource form of the direct-permission read, with the same wrapping and closing as the
     * other overloads.
     */
    protected List<SecPermisosGenerales> obtenerPermisosDirectoXUsuario(DataSource dts, SecUsuario usuario) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        List<SecPermisosGenerales> ret = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisosDirectoXUsuario(conn, usuario);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }

        return ret;
    }

    /**
     * DataSource form of obtenerPermisosElemGeneralXUsuario. The connection is closed before the
     * list is returned.
     */
    protected List<SecPermisosGenerales> obtenerPermisosElemGeneralXUsuario(DataSource dts, SecUsuario usuario) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        List<SecPermisosGenerales> ret = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisosElemGeneralXUsuario(conn, usuario);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }
        return ret;
    }

    /**
     * DataSource form of the per-application element read. permiso is passed on as tipoPermiso, so
     * "T" again means every value.
     */
    protected List<SecPermisosGenerales> obtenerPermisosElemGeneralXUsuarioApp(DataSource dts, SecUsuario usuario, SecAplicacion app, String permiso) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        List<SecPermisosGenerales> ret = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisosElemGeneralXUsuarioApp(conn, usuario, app, permiso);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }
        return ret;
    }

    /**
     * DataSource form of the inherited-only read.
     */
    protected List<SecPermisosGenerales> obtenerPermisosHeredadosXUsuario(DataSource dts, SecUsuario usuario) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        List<SecPermisosGenerales> ret = null;

        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisosHeredadosXUsuario(conn, usuario);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }
        return ret;
    }

    /**
     * DataSource form of the merged read used by existePermiso.
     */
    protected List<SecPermisosGenerales> obtenerPermisosGeneralXUsuario(DataSource dts, SecUsuario usuario) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        List<SecPermisosGenerales> ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisosGeneralXUsuario(conn, usuario);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } catch (ExcepcionConfiguracionXML e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Error en la configuracion de Modulo de Seguridad en XML", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }
        return ret;
    }

    /**
     * Only SQLException is caught and wrapped here. The id-based lookup reports configuration
     * problems through obtenerPermisosUsuario as ExcepcionSeguridad already.
     */
    protected SecPermisoUsuario obtenerPermisoUsuario(DataSource dts, BigDecimal secusuarioid, BigDecimal id, boolean esPerfil) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        SecPermisoUsuario ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisoUsuario(conn, secusuarioid, id, esPerfil);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName() + ": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }
        return ret;
    }

    /**
     * DataSource form of the name-based lookup, with the same wrapping as the id-based one.
     */
    protected SecPermisoUsuario obtenerPermisoUsuario(DataSource dts, BigDecimal secusuarioid, String nombre, boolean esPerfil, BigDecimal secaplicacionid) throws ExcepcionSeguridad, SQLException {
        Connection conn = null;
        SecPermisoUsuario ret = null;
        try {
            conn = Conexion.obtenerConexion(dts);
            ret = obtenerPermisoUsuario(conn, secusuarioid, nombre, esPerfil, secaplicacionid);
        } catch (SQLException e) {
            throw new ExcepcionSeguridad(this.getClass().getName()+": Ocurrio un error al obtener la conexion hacia la base de datos", e);
        } finally {
            if(conn != null) {
                conn.close();
            }
            conn = null;
        }
        return ret;
    }

    /**
     * Resolves the user by name, the application by name, and the element by name within that
     * application, then asks existePermiso for that element with exactly tipoPermiso. Returns true
     * only on an exact value match in the user's merged permissions.
     */
    protected boolean tienePermiso(Connection conn, String usuario, String nombreElemento, String nombreAplicacion,
                                   String tipoPermiso) throws ExcepcionSeguridad, ExcepcionConfiguracionXML, SQLException,
        ExcepcionUsuarioNoExistente {
        boolean ret              = false;
        UsuariosDAO usuarios     = new UsuariosDAO();
        ElementosDAO elementos   = new ElementosDAO();
        AplicacionesDAO apps     = new AplicacionesDAO();

        ret = existePermiso(conn, usuarios.obtenerUsuario(conn, usuario), null, elementos.obtenerElemento(conn, nombreElemento, apps.obtenerAplicacion(conn, nombreAplicacion).getSecaplicacionid(), true), tipoPermiso, true);

        return ret;
    }

}
