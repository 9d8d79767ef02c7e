// Stand-in for the identity web service that EvravoWSClient calls (the real service can't be had): a local
// HTTP server that answers every endpoint from seed.json, issuing tokens, numbering audits and comparing finger samples.
package cl.evravo.stubs.ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class WSStubServer {

    /** Finger names as the client reads them; the position is the finger index 1..10 (0 unknown). */
    private static final String[] DEDOS = {"unknown", "rthumb", "rindex", "rmiddle", "rring", "rpinkie",
            "lthumb", "lindex", "lmiddle", "lring", "lpinkie"};
    private static final Set<String> SIN_TOKEN = Set.of("getToken", "getInstitInfo", "terminosCondiciones");
    private static final String NO_DATOS = "Esta persona no tiene datos";
    private static final long DURACION_TOKEN = 3600_000L;
    /** Mean absolute grey difference (0..255) of two 64x64 images below which two samples match. */
    private static final double UMBRAL = 20;

    private record Huella(List<int[]> muestras, String fecha) {}

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JSONObject> auditorias = new HashMap<>();
    private final Map<Integer, Map<Integer, Huella>> huellas = new HashMap<>();
    private final List<JSONObject> callbacks = new ArrayList<>();
    private int ultimaAuditoria = 0;

    private WSStubServer() throws Exception {
        try (InputStream in = WSStubServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray personas = seed.getJSONArray("personas");
        for (int i = 0; i < personas.length(); i++) {
            JSONObject p = personas.getJSONObject(i), h = p.getJSONObject("huellas");
            Map<Integer, Huella> dedos = new TreeMap<>();
            for (var it = h.keys(); it.hasNext(); ) {
                String dedo = it.next();
                try (InputStream in = WSStubServer.class.getResourceAsStream("fingers/" + h.getString(dedo))) {
                    BufferedImage im = ImageIO.read(in);
                    int w = im.getWidth(), a = im.getHeight();
                    dedos.put(Integer.parseInt(dedo), new Huella(List.of(reducir(im.getRaster().getPixels(0, 0, w, a, (int[]) null), w, a)), p.getString("fechaEnrolamiento")));
                }
            }
            huellas.put(p.getInt("rut"), dedos);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/autentiaws/", this::servicio);
        server.createContext("/callback/", this::callback);
    }

    public static WSStubServer start() {
        try {
            WSStubServer s = new WSStubServer();
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/autentiaws/";
    }

    public String callbackUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/callback/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized List<JSONObject> callbacks() {
        return new ArrayList<>(callbacks);
    }

    /** The stored audit (as infoAuditoria answers it, without status), or null when the number was never issued. */
    public synchronized JSONObject audit(String nroAuditoria) {
        return auditorias.get(nroAuditoria);
    }

    /** Finger indexes 1..10 enrolled for "rut-dv" (empty when the person is unknown). */
    public synchronized List<Integer> enrolledFingers(String run) {
        try {
            JSONObject p = persona(run);
            return p == null ? List.of() : new ArrayList<>(huellas.get(p.getInt("rut")).keySet());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void servicio(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/autentiaws/".length());
        int codigo = 200;
        JSONObject r;
        try {
            JSONObject req = new JSONObject(cuerpo(ex));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Long vence = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
            if (!SIN_TOKEN.contains(op) && (vence == null || vence < System.currentTimeMillis())) {
                codigo = 401;
                r = error(401, "Token inválido o expirado").put("err", 401);
            } else {
                r = switch (op) {
                    case "getToken" -> getToken(req);
                    case "getInstitInfo" -> getInstitInfo(req);
                    case "terminosCondiciones" -> terminosCondiciones(req);
                    case "consultarCedula" -> consultarCedula(req);
                    case "validarNec" -> validarNec(req);
                    case "muestrasDisponibles" -> muestrasDisponibles(req, false);
                    case "muestrasDisponiblesEnrolamiento" -> muestrasDisponibles(req, true);
                    case "validarMuestra" -> validarMuestra(req);
                    case "validarMuestraLight" -> validarMuestraLight(req);
                    case "enrolarHuella" -> enrolarHuella(req);
                    case "infoAuditoria" -> infoAuditoria(req);
                    case "preAuditoria" -> preAuditoria(req);
                    case "generarAuditoria" -> generarAuditoria(req);
                    case "actualizarAuditoria" -> actualizarAuditoria(req);
                    default -> null;
                };
                if (r == null) {
                    codigo = 404;
                    r = error(404, "Servicio no existe");
                } else if (op.equals("terminosCondiciones") && r.getInt("status") != 0) {
                    // the client reads a terms error only from an HTTP error body
                    codigo = 400;
                }
            }
        } catch (Exception e) {
            codigo = 500;
            r = new JSONObject(Map.of("status", 500, "err", 500, "glosa", String.valueOf(e)));
        }
        responder(ex, codigo, r);
    }

    private synchronized void callback(HttpExchange ex) throws IOException {
        try {
            callbacks.add(new JSONObject(cuerpo(ex)));
            responder(ex, 200, ok());
        } catch (JSONException e) {
            responder(ex, 400, new JSONObject(Map.of("status", 400, "glosa", String.valueOf(e))));
        }
    }

    private JSONObject getToken(JSONObject req) throws JSONException {
        JSONObject inst = institucion(req.optString("institucion"));
        String serie = req.optString("nroSerie");
        if (inst == null || (!serie.isEmpty() && !lista(inst, "lectores").contains(serie))) {
            // the client stores the glosa of a failed token reply and shows it with INVALID_TOKEN
            return error(7, inst == null ? "Institución no existe" : "Huellero no registrado").put("token", "").put("expires", 0);
        }
        String token = UUID.randomUUID().toString();
        long vence = System.currentTimeMillis() + DURACION_TOKEN;
        tokens.put(token, vence);
        return ok().put("glosa", "Token generado").put("token", token).put("expires", vence);
    }

    private JSONObject getInstitInfo(JSONObject req) throws JSONException {
        String serie = req.optString("nroSerie");
        JSONArray insts = seed.getJSONArray("instituciones");
        for (int i = 0; i < insts.length(); i++) {
            JSONObject inst = insts.getJSONObject(i);
            if (lista(inst, "lectores").contains(serie)) {
                // no glosa: ConfigurationHandler takes the configuration only when glosa is null
                return ok().put("institucion", inst.getString("institucion")).put("rutInstitucion", inst.getString("rutInstitucion"))
                        .put("terminos", terminos(inst)).put("url", callbackUrl());
            }
            if (lista(inst, "lectoresBloqueados").contains(serie)) {
                return error(2, "Huellero bloqueado");
            }
        }
        return error(7, "Huellero no registrado");
    }

    private JSONObject terminosCondiciones(JSONObject req) throws JSONException {
        JSONObject inst = institucion(req.optString("institucion"));
        return inst == null ? error(1, "Institución no existe") : terminos(inst);
    }

    private JSONObject consultarCedula(JSONObject req) throws JSONException {
        JSONObject p = persona(req.optString("run"));
        JSONArray cedulas = seed.getJSONArray("cedulas");
        for (int i = 0; p != null && i < cedulas.length(); i++) {
            JSONObject c = cedulas.getJSONObject(i);
            if (c.getString("serie").equals(req.optString("nroSerie")) && c.getInt("rut") == p.getInt("rut")) {
                return ok().put("estado", c.getString("estado"));
            }
        }
        return error(1, "Cédula no encontrada");
    }

    private JSONObject muestrasDisponibles(JSONObject req, boolean enrolamiento) throws JSONException {
        JSONObject p = persona(req.optString("run"));
        Map<Integer, Huella> dedos = p == null ? Map.of() : huellas.get(p.getInt("rut"));
        String campo = enrolamiento ? "dedos" : "muestrasString";
        if (dedos.isEmpty()) {
            return error(1, NO_DATOS).put(campo, new JSONArray());
        }
        JSONArray nombres = new JSONArray(), indices = new JSONArray(), fechas = new JSONArray();
        dedos.forEach((dedo, h) -> {
            nombres.put(DEDOS[dedo]);
            indices.put(dedo - 1);
            fechas.put(h.fecha());
        });
        JSONObject r = ok().put(campo, nombres);
        return enrolamiento ? r.put("dedoIndex", indices).put("fechas", fechas)
                : r.put("nombre", p.getString("nombre")).put("fechaNac", p.getString("fechaNacimiento"));
    }

    private JSONObject validarMuestra(JSONObject req) throws JSONException {
        JSONObject p = persona(req.optString("run"));
        if (p == null || huellas.get(p.getInt("rut")).isEmpty()) {
            return error(202, "Sin huellas disponibles");
        }
        int dedo = comparar(p, muestra(req.getString("muestra"), false), 0);
        // the client counts the identity as verified exactly when nroAuditoria is present
        JSONObject r = dedo < 0 ? error(1, "Huella no corresponde") : conAuditoria(ok(), req, "0000", p, String.valueOf(dedo - 1));
        return r.put("nombre", p.getString("nombre")).put("fechaNac", p.getString("fechaNacimiento"));
    }

    private JSONObject validarMuestraLight(JSONObject req) throws JSONException {
        JSONObject p = persona(req.optString("run"));
        if (p == null || huellas.get(p.getInt("rut")).isEmpty()) {
            return error(202, "Sin huellas disponibles");
        }
        int solo = req.has("dedoUsuario") ? Integer.parseInt(req.getString("dedoUsuario")) + 1 : 0;
        int dedo = comparar(p, muestra(req.getString("muestra"), false), solo);
        return dedo < 0 ? error(1, "Huella no corresponde") : ok().put("dedoUsuario", String.valueOf(dedo - 1));
    }

    private JSONObject enrolarHuella(JSONObject req) throws JSONException {
        JSONObject p = persona(req.optString("rut"));
        if (p == null) {
            return error(202, "Sin huellas disponibles");
        }
        List<int[]> muestras = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            if (!req.optString("huella" + i).isEmpty()) {
                muestras.add(muestra(req.getString("huella" + i), false));
            }
        }
        int dedo = Integer.parseInt(req.getString("dedo")) + 1;
        huellas.get(p.getInt("rut")).put(dedo, new Huella(muestras, LocalDate.now().toString()));
        return ok().put("auditoria", registrar(nuevaAuditoria(), req, "0000", p, String.valueOf(dedo - 1)).getString("auditoria"));
    }

    private JSONObject validarNec(JSONObject req) throws JSONException {
        JSONObject p = persona(req.optString("run"));
        int dedo = Integer.parseInt(req.getString("dedo")) + 1;
        Huella h = p == null ? null : huellas.get(p.getInt("rut")).get(dedo);
        if (h == null) {
            return error(202, "Sin huellas disponibles");
        }
        // the client sends this sample turned by 180 degrees
        boolean coincide = comparar(p, muestra(req.getString("wsq"), true), dedo) > 0;
        return conAuditoria(coincide ? ok() : error(1, "Huella no corresponde"), req, coincide ? "0000" : "0003", p, String.valueOf(dedo - 1));
    }

    private JSONObject generarAuditoria(JSONObject req) throws JSONException {
        String resultado = req.optString("resultado");
        JSONObject p = persona(req.optString("run"));
        // status follows the result, as the offline path does (0 verified, 1 not)
        JSONObject r = "0000".equals(resultado) ? ok() : error(1, "Verificación no exitosa");
        return conAuditoria(r, req, resultado, p, req.optString("dedo"));
    }

    private JSONObject preAuditoria(JSONObject req) throws JSONException {
        JSONArray numeros = new JSONArray();
        for (int i = Integer.parseInt(req.getString("cantidad")); i > 0; i--) {
            numeros.put(nuevaAuditoria().put("institucion", req.optString("institucion")).getString("auditoria"));
        }
        return ok().put("auditorias", numeros);
    }

    private JSONObject actualizarAuditoria(JSONObject req) throws JSONException {
        JSONObject a = auditorias.get(req.optString("auditoria"));
        if (a == null) {
            return new JSONObject().put("err", 5000).put("glosa", "Auditoría no existe");
        }
        if (a.has("resultado")) {
            // RequestAuditUpdate then checks the stored status, as for err 0
            return new JSONObject().put("err", 5007).put("glosa", "Auditoría ya registrada");
        }
        registrar(a, req, req.optString("resultado"), null, req.optString("dedoId"));
        return new JSONObject().put("err", 0).put("status", 0);
    }

    private JSONObject infoAuditoria(JSONObject req) throws JSONException {
        JSONObject a = auditorias.get(req.optString("auditoria"));
        if (a == null) {
            return error(5000, "Auditoría no existe");
        }
        return a.has("resultado") ? new JSONObject(a.toString()).put("status", 0) : error(5007, "Auditoría no registrada");
    }

    private JSONObject nuevaAuditoria() throws JSONException {
        String nro = String.format("A%09d", ++ultimaAuditoria);
        JSONObject a = new JSONObject().put("auditoria", nro);
        auditorias.put(nro, a);
        return a;
    }

    /** Fills an audit with the request's data, in the fields of GetAuditInfoResponseDto (all text). */
    private JSONObject registrar(JSONObject a, JSONObject req, String resultado, JSONObject p, String dedoId) throws JSONException {
        JSONObject d = req.optJSONObject("descripcion");
        return a.put("institucion", req.optString("institucion"))
                .put("origen", req.optString("origen", d == null ? "" : d.optString("origen")))
                .put("operacion", req.optString("operacion", d == null ? "" : d.optString("operacion")))
                .put("rutOper", req.optString("rutOperador")).put("resultado", resultado)
                .put("descripcion", d == null ? "" : d.toString())
                .put("version", req.optString("versionApp", req.optString("version")))
                .put("rut", p == null ? req.optString("run", req.optString("rutPersona")) : p.getInt("rut") + "-" + p.getString("dv"))
                .put("nombre", p == null ? req.optString("nombre") : p.getString("nombre")).put("dedoId", dedoId)
                .put("sSerie", req.optString("nroSerie", req.optString("serieLector")))
                .put("texto1", req.optString("textoAdjunto", req.optString("texto1")))
                .put("valor1", req.optString("valorAdjunto"));
    }

    private JSONObject conAuditoria(JSONObject r, JSONObject req, String resultado, JSONObject p, String dedoId) throws JSONException {
        String nro = registrar(nuevaAuditoria(), req, resultado, p, dedoId).getString("auditoria");
        r.put("nroAuditoria", nro);
        if ("true".equals(req.optString("oti"))) {
            // the client reads these fields without checks when it asked for oti
            r.put("oti", new JSONObject().put("urlOti", baseUrl() + "oti/" + nro).put("validacion", new JSONObject()
                    .put("verificacion", new JSONObject().put("identificacionProveedor", "EVRAVO")
                            .put("fechaVerificacion", LocalDateTime.now().toString()).put("tipoVerificacion", "HUELLA"))));
        }
        return r;
    }

    /** The enrolled finger (1..10) that matches the sample, only finger solo when it is not 0; -1 when none. */
    private int comparar(JSONObject p, int[] m, int solo) throws JSONException {
        for (Map.Entry<Integer, Huella> e : huellas.get(p.getInt("rut")).entrySet()) {
            if (solo != 0 && e.getKey() != solo) {
                continue;
            }
            for (int[] h : e.getValue().muestras()) {
                long suma = 0;
                for (int i = 0; i < h.length; i++) {
                    suma += Math.abs(h[i] - m[i]);
                }
                if (suma < UMBRAL * h.length) {
                    return e.getKey();
                }
            }
        }
        return -1;
    }

    /** Decodes the stand-in WSQ: "SWSQ", width and height (big-endian ints), then 8-bit grey pixels. */
    private static int[] muestra(String base64, boolean girar) {
        ByteBuffer b = ByteBuffer.wrap(Base64.getMimeDecoder().decode(base64));
        byte[] magia = new byte[4];
        b.get(magia);
        // A real WSQ image holds wavelet-compressed data, not raw pixels; this stub reads only its
        // own "SWSQ" header followed by uncompressed 8-bit grey pixels. A genuine WSQ sample
        // therefore throws IllegalArgumentException here, and servicio answers it with a 500
        // reply.
        if (!"SWSQ".equals(new String(magia, StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("muestra no es WSQ");
        }
        int w = b.getInt(), h = b.getInt();
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[girar ? px.length - 1 - i : i] = b.get() & 0xff;
        }
        return reducir(px, w, h);
    }

    /** Box-averages a grey image down to 64x64. */
    private static int[] reducir(int[] px, int w, int h) {
        int[] r = new int[64 * 64];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                long suma = 0;
                int n = 0;
                for (int yy = y * h / 64; yy < (y + 1) * h / 64; yy++) {
                    for (int xx = x * w / 64; xx < (x + 1) * w / 64; xx++, n++) {
                        suma += px[yy * w + xx];
                    }
                }
                r[y * 64 + x] = (int) (suma / n);
            }
        }
        return r;
    }

    /** The seed person of "rut-dv", or null when the RUT is unknown or the check digit differs. */
    private JSONObject persona(String run) throws JSONException {
        String[] partes = run.split("-");
        JSONArray personas = seed.getJSONArray("personas");
        for (int i = 0; partes.length == 2 && i < personas.length(); i++) {
            JSONObject p = personas.getJSONObject(i);
            if (String.valueOf(p.getInt("rut")).equals(partes[0].trim()) && p.getString("dv").equalsIgnoreCase(partes[1].trim())) {
                return p;
            }
        }
        return null;
    }

    private JSONObject institucion(String nombre) throws JSONException {
        JSONArray insts = seed.getJSONArray("instituciones");
        for (int i = 0; i < insts.length(); i++) {
            if (insts.getJSONObject(i).getString("institucion").equals(nombre)) {
                return insts.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> lista(JSONObject o, String campo) throws JSONException {
        List<String> r = new ArrayList<>();
        JSONArray a = o.getJSONArray(campo);
        for (int i = 0; i < a.length(); i++) {
            r.add(a.getString(i));
        }
        return r;
    }

    private static JSONObject terminos(JSONObject inst) throws JSONException {
        return ok().put("institucion", inst.getString("institucion")).put("terminos", inst.getString("terminos"));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0);
    }

    private static JSONObject error(int status, String glosa) throws JSONException {
        return new JSONObject().put("status", status).put("glosa", glosa);
    }

    private static String cuerpo(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return s.isBlank() ? "{}" : s;
        }
    }

    private static void responder(HttpExchange ex, int codigo, JSONObject r) throws IOException {
        byte[] b = r.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
