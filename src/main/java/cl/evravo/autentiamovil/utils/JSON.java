package cl.evravo.autentiamovil.utils;

import com.google.gson.Gson;

public class JSON {

    /** JSON text of an object or array. */
    public static String toString(Object value) {
        return new Gson().toJson(value);
    }
}
