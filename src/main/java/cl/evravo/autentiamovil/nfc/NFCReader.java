package cl.evravo.autentiamovil.nfc;

import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;

import java.io.IOException;

/**
 * Waits for a card and hands each one found to the callback, on a thread of its own.
 */
public abstract class NFCReader {

    public interface ReaderCallback {
        void onNewConnection(SmartCardConnection connection);
    }

    public abstract void open(ReaderCallback callback) throws IOException;

    public abstract void close();
}
