package cl.evravo.autentiamovil.data;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The QR of the new ID card: a status URL whose query holds RUN ("rut-dv"), serial (document
 * number) and mrz (the 24-char BAC key: document number, birth date and expiry, each with its
 * check digit). A text without the three is refused.
 */
public class QrData {
    private String run;
    private String serial;
    private String mrz;
    // finger matched on the card, 1..10 ("0" none); set by the verification
    private String dedoCodificado = "0";

    public QrData(String barcode) throws UnsupportedEncodingException {
        int q = barcode.indexOf('?');
        for (String param : barcode.substring(q + 1).split("&")) {
            int eq = param.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = param.substring(0, eq);
            String value = URLDecoder.decode(param.substring(eq + 1), "UTF-8");
            if (key.equals("RUN")) {
                run = value;
            } else if (key.equals("serial")) {
                serial = value;
            } else if (key.equals("mrz")) {
                mrz = value;
            }
        }
        if (run == null || serial == null || mrz == null) {
            throw new UnsupportedEncodingException("not an ID card's QR: " + barcode);
        }
    }

    public String getRun() {
        return run;
    }

    public String getSerial() {
        return serial;
    }

    public String getMrz() {
        return mrz;
    }

    public String getDedoCodificado() {
        return dedoCodificado;
    }

    public void setDedoCodificado(String dedoCodificado) {
        this.dedoCodificado = dedoCodificado;
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("run", run);
        bundle.putString("serial", serial);
        bundle.putString("mrz", mrz);
        return bundle;
    }
}
