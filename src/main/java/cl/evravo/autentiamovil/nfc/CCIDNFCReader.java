/*
 * Drives a USB CCID reader directly with bulk transfers. open picks the smart-card-class interface
 * and its bulk endpoints, claims it and starts a polling thread. Every half second the poller asks
 * for the slot status, powers on a newly inserted card and hands a CCIDConnection to the callback;
 * mCardSeen keeps a card from being reported twice until it leaves the slot. Every message goes
 * through exchange under mLock, whether from the poller or from transmit on the callback's side,
 * so request/answer pairs and the sequence counter never interleave. close stops the poller and
 * drops the connection, after which exchange throws.
 */
package cl.evravo.autentiamovil.nfc;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.tech.IsoDep;
import android.util.Log;

import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardError;

import java.io.IOException;
import java.util.Arrays;

/**
 * A USB CCID reader, slot 0, over bulk transfers. A thread polls the slot; when a card comes in it is
 * powered on and handed to the callback on that thread.
 */
public class CCIDNFCReader extends NFCReader {

    private static final String TAG = "CCIDNFCReader";

    /**
     * bMessageType values of the CCID header for the three messages this class sends.
     */
    private static final int PC_TO_RDR_ICC_POWER_ON = 0x62;
    private static final int PC_TO_RDR_GET_SLOT_STATUS = 0x65;
    private static final int PC_TO_RDR_XFR_BLOCK = 0x6F;
    /**
     * Every CCID message, sent or received, starts with this 10-byte header, and any payload
     * follows it.
     */
    private static final int HEADER = 10;
    private static final int TIMEOUT_MS = 10000;
    private static final int POLL_MS = 500;

    private final UsbManager mManager;
    private final UsbDevice mDevice;
    /**
     * Volatile so that exchange, running on another thread, sees close's null; exchange reads it
     * once into a local under mLock.
     */
    private volatile UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;
    /**
     * bSeq of each message, only changed under mLock; as a byte it wraps from 127 to -128.
     */
    private byte mSeq;
    private final Object mLock = new Object();

    private volatile ReaderCallback mCallback;
    /**
     * Set once a card has been reported, and cleared when a poll finds the slot empty or when open
     * is called.
     */
    private volatile boolean mCardSeen;
    private Thread mPoller;

    public CCIDNFCReader(UsbManager manager, UsbDevice device) {
        mManager = manager;
        mDevice = device;
    }

    /**
     * Calling open again while polling only swaps the callback and re-arms mCardSeen, so the card
     * already in the slot is reported again on the next poll.
     */
    @Override
    public synchronized void open(ReaderCallback callback) throws IOException {
        mCallback = callback;
        // a new open reads the card in the slot again, as reader mode does with a tag in the field
        mCardSeen = false;
        if (mPoller != null) {
            return;
        }
        if (mDevice == null) {
            throw new IOException("lector CCID no conectado");
        }
        // Falls back to interface 0; the loop then prefers the last interface of the smart card
        // class.
        mInterface = mDevice.getInterface(0);
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            if (mDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) {
                mInterface = mDevice.getInterface(i);
            }
        }
        // The last bulk IN and last bulk OUT endpoints found are used; endpoints of other types
        // are ignored.
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    mIn = ep;
                } else {
                    mOut = ep;
                }
            }
        }
        mConnection = mManager.openDevice(mDevice);
        // close undoes a half-done open by releasing and closing a connection that did open;
        // mPoller is still null at this point.
        if (mIn == null || mOut == null || mConnection == null || !mConnection.claimInterface(mInterface, true)) {
            close();
            throw new IOException("no se pudo abrir el lector CCID");
        }
        // Started only after the interface is claimed, so the first exchange finds a connection
        // unless close has run.
        mPoller = new Thread(this::poll, TAG);
        mPoller.start();
    }

    /**
     * The interrupt wakes a poller in sleep at once. A poller inside exchange finishes that
     * transfer, and its next exchange throws on the null connection.
     */
    @Override
    public synchronized void close() {
        if (mPoller != null) {
            mPoller.interrupt();
            mPoller = null;
        }
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    private void poll() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // bmICCStatus 2: no card in the slot
                boolean present = (exchange(PC_TO_RDR_GET_SLOT_STATUS, new byte[0])[7] & 0x03) != 2;
                // With byte 7 = 0x42, 0x42 & 0x03 = 2, so the slot reads as empty. 0x00 (active)
                // and 0x01 (inactive) both count as a card present, which is reported only while
                // mCardSeen is clear.
                if (present && !mCardSeen) {
                    mCardSeen = true;
                    byte[] atr = exchange(PC_TO_RDR_ICC_POWER_ON, new byte[0]);
                    // Bit 0x40 of byte 7 marks a failed command. On a failed power-on nothing is
                    // handed over, and mCardSeen stays set, so power-on is not retried until the
                    // card is removed.
                    if ((atr[7] & 0x40) == 0) {
                        // The callback runs on the poller thread, so polling pauses until it
                        // returns; its own exchanges share mLock with the poller.
                        mCallback.onNewConnection(new CCIDConnection());
                    }
                } else if (!present) {
                    mCardSeen = false;
                }
                Thread.sleep(POLL_MS);
            }
        } catch (IOException | InterruptedException e) {
            // Any failed exchange, such as a transfer timeout or an answer shorter than the
            // header, ends the loop just as close's interrupt does; polling does not resume on its
            // own.
            Log.d(TAG, "poll: " + e);
        }
    }

    /** Sends one CCID message to slot 0 and returns the reader's answer, header included. */
    private byte[] exchange(int type, byte[] data) throws IOException {
        synchronized (mLock) {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                throw new IOException("lector CCID cerrado");
            }
            // Header layout: byte 0 type, bytes 1-4 payload length little-endian, byte 5 slot 0,
            // byte 6 sequence, bytes 7-9 zero. Only the low 16 bits of the length are written, and
            // bytes 3 and 4 stay zero.
            byte[] msg = new byte[HEADER + data.length];
            msg[0] = (byte) type;
            msg[1] = (byte) data.length;
            msg[2] = (byte) (data.length >> 8);
            msg[6] = mSeq++;
            System.arraycopy(data, 0, msg, HEADER, data.length);
            // A short write, or a failed one with a negative count, becomes an IOException.
            if (connection.bulkTransfer(mOut, msg, msg.length, TIMEOUT_MS) != msg.length) {
                throw new IOException("CCID: envío fallido");
            }
            // The first read takes up to 1024 bytes; a longer answer is completed below.
            byte[] buf = new byte[1024];
            int n;
            do {
                // bmCommandStatus 2: the card asked for more time, another answer follows
                n = connection.bulkTransfer(mIn, buf, buf.length, TIMEOUT_MS);
                if (n < HEADER) {
                    throw new IOException("CCID: sin respuesta");
                }
            } while ((buf[7] & 0xC0) == 0x80);
            // The total is the header plus the little-endian length in bytes 1-3; for example 0x12
            // 0x01 0x00 gives 10 + 0x0112 = 284.
            int total = HEADER + ((buf[1] & 0xFF) | (buf[2] & 0xFF) << 8 | (buf[3] & 0xFF) << 16);
            // Grows the buffer to the total so the remaining reads fit; max keeps any bytes
            // already read beyond it.
            buf = Arrays.copyOf(buf, Math.max(total, n));
            while (n < total) {
                // Reads the rest at offset n; for example, a total of 1500 after a first read of
                // 1024 asks for 476 more.
                int r = connection.bulkTransfer(mIn, buf, n, total - n, TIMEOUT_MS);
                if (r <= 0) {
                    throw new IOException("CCID: respuesta incompleta");
                }
                n += r;
            }
            // Trims to exactly the total, dropping any extra bytes of the last read.
            return Arrays.copyOf(buf, total);
        }
    }

    /**
     * The card connection handed to the callback. It works through the reader's exchange, so it
     * stops working once the reader is closed.
     */
    private class CCIDConnection extends SmartCardConnection {

        @Override
        public byte[] transmit(byte[] frame, int max) throws SmartCardError {
            byte[] resp;
            try {
                // The XfrBlock payload is the first max bytes of frame, zero-padded when max
                // exceeds frame's length.
                resp = exchange(PC_TO_RDR_XFR_BLOCK, Arrays.copyOf(frame, max));
            } catch (IOException e) {
                throw new SmartCardError(e.getMessage());
            }
            // Uses the same failed-command bit as the power-on check; byte 8 is the reader's error
            // code.
            if ((resp[7] & 0x40) != 0) {
                throw new SmartCardError("CCID error " + (resp[8] & 0xFF));
            }
            // Strips the 10-byte header and returns only the payload.
            return Arrays.copyOfRange(resp, HEADER, resp.length);
        }

        @Override
        public boolean close() {
            // There is nothing to release per card, because the USB connection belongs to the
            // reader and closes with it.
            return true;
        }

        /** There is no IsoDep behind a USB reader: the PACE path, which needs one, can't run here. */
        @Override
        public IsoDep getIsoDep() {
            return null;
        }
    }
}
