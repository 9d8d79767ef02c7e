/*
 * Exports every stored evidence as a JSON file and returns the file paths to the activity that
 * started it. onCreate runs the export at once. For each evidence, jsonData is parsed, its fields
 * are copied into an UpdateAuditRequestDto together with the Base64 fingerprint data, and the DTO
 * is written to EvravoMovil/<audit code>.json under external storage. On success the activity
 * finishes with RESULT_OK and an evidencias list of absolute paths. Any exception ends it with
 * RESULT_CANCELED and no list, but files written before the failure remain.
 */
package cl.evravo.autentiamovil.realmObjects;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.data.remote.models.request.CheckFingerprintRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.UpdateAuditRequestDto;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class PullFromRealm extends AppCompatActivity {

    /*
    * Baja evidencias de realm asi como las deja
    * Crea un array con el path de la ubicacion
    * de los archivos de evidencia
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        retrieveData();
    }

    public void retrieveData(){
        try {
            ArrayList<String> evidencerPaths = new ArrayList<>();
            for (Evidence_ evidence_ : Evidence_.getAllEvicences()) {
                // getString throws when a key is missing, which aborts the whole export through
                // the outer catch.
                JSONObject nuevo = new JSONObject(evidence_.getJsonData());
                String type = nuevo.getString("type");
                String codigoAuditoria = nuevo.getString("codigoAuditoria");
                String institucion = nuevo.getString("institucion");
                String origen = nuevo.getString("origen");
                String operacion = nuevo.getString("operacion");
                String numeroSerieLector = nuevo.getString("numeroSerieLector");
                String rutOperador = nuevo.getString("rutOperador");
                String resultado = nuevo.getString("resultado");
                String descripcion2 = nuevo.toString();
                String version = nuevo.getString("versionApp");
                // Joins rut and dv with a hyphen, so 12345678 and 9 give 12345678-9.
                String rutPersona = String.format("%s-%s", nuevo.getString("rut"), nuevo.getString("dv"));
                String Nombre = nuevo.getString("nombre");
                String DedoId = nuevo.getString("dedoCodificado");
                String DedoFecha = nuevo.getString("dedoFecha");
                String Ubicacion = nuevo.getString("ubicacion");
                String tipolector = nuevo.getString("tipoLector");
                String Texto2 = "";
                String Texto1 = "";
                // Only the type Evidencia fills Texto1 and Texto2; every other type leaves both
                // empty.
                if (type.equals("Evidencia")) {
                    Texto1 = "indicio";
                    Texto2 = "Toma de Evidencia, LA VERIFICACION ES RESPONSABILIDAD DEL CLIENTE";
                }
                Gson gson = new Gson();
                // The whole evidence JSON is also mapped onto a CheckFingerprintRequestDto and set
                // as the description.
                CheckFingerprintRequestDto Descripcion = gson.fromJson(descripcion2, CheckFingerprintRequestDto.class);
                UpdateAuditRequestDto g = new UpdateAuditRequestDto();

                g.setAuditoria(codigoAuditoria);
                g.setInstitucion(institucion);
                g.setOrigen(origen);
                g.setOperacion(operacion);
                g.setNroSerie(numeroSerieLector);
                g.setTipoLector(tipolector);
                g.setRutOperador(rutOperador);
                g.setResultado(resultado);
                g.setDescripcion(Descripcion);
                g.setVersion(version);
                g.setRutPersona(rutPersona);
                g.setNombre(Nombre);
                g.setDedoId(DedoId);
                g.setDedoFecha(DedoFecha);
                g.setUbicacion(Ubicacion);
                g.setTexto1(Texto1);
                // Base64.DEFAULT wraps its output with line breaks, so they are stripped to get
                // one continuous string.
                g.setMuestra(Base64.encodeToString(evidence_.getFingerprint(), Base64.DEFAULT).replace("\n", ""));
                g.setBitmap(Base64.encodeToString(evidence_.getFingerprintBmp(), Base64.DEFAULT).replace("\n", ""));
                g.setTexto2(Texto2);
                JSONObject nuecvoo = new JSONObject(new Gson().toJson(g));

                File baseDir = new File(Environment.getExternalStorageDirectory() + "/EvravoMovil/");
                // The audit code becomes the file name, so a code such as ../x would resolve
                // outside the base folder, and the check below rejects that.
                File toWrite = new File(Environment.getExternalStorageDirectory() + "/EvravoMovil/" + codigoAuditoria + ".json");
                if (!isInsideDirectory(baseDir, toWrite)) {
                    throw new IOException("Ruta de evidencia inválida: " + codigoAuditoria);
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(toWrite));
                bw.write(nuecvoo.toString());
                bw.close();

                // Absolute path of each written file, in the order the evidences were read.
                evidencerPaths.add(toWrite.getAbsolutePath());
            }
            Intent intent=new Intent();
            intent.putStringArrayListExtra("evidencias",evidencerPaths);
            setResult(RESULT_OK,intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        // Adding the separator keeps a sibling such as EvravoMovilX from passing as inside
        // EvravoMovil; canonical paths resolve .. and links first.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

}
