package cl.evravo.autentiamovil.utils.smartcardio;

import android.util.Log;

import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.eid.MRTDTools;
import cl.evravo.autentiamovil.utils.eid.crypto.DESede;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;

//TODO: documentation: indicate what functions are standard ISO7816 and those that aren't

public class SmartCard {

  static final int DO_TAG_LENGTH = 1;
  static final byte ISO_7816_SELECT_BY_EF = 0x02;
  static final byte ISO_7816_SELECT_BY_NAME = 0x04;

  protected static final APDU CMD_SELECT_AID = new APDU(0x00, 0xA4, ISO_7816_SELECT_BY_NAME, 0x0C, 0x03);
  protected static final APDU CMD_SELECT_AID_MOC = new APDU(0x00, 0xA4, ISO_7816_SELECT_BY_NAME, 0x0C, 0x02);
  protected static final APDU CMD_SELECT_FILE = new APDU(0x00, 0xA4, ISO_7816_SELECT_BY_EF, 0x0C, 0x01);
  protected static final APDU CMD_READ_BINARY = new APDU(0x00, 0xB0, 0x00, 0x00, 0x02);
  static final APDU CMD_GET_CARD_ID = new APDU(0xFF, 0xCA, 0x00, 0x00, 0x02);
  static final APDU CMD_GET_CHALLENGE = new APDU(0x00, 0x84, 0x00, 0x00, 0x02);
  static final APDU CMD_EXTERNAL_AUTHENTICATE = new APDU(0x00, 0x82, 0x00, 0x00, 0x03);
  static final APDU CMD_INTERNAL_AUTHENTICATE = new APDU(0x00, 0x88, 0x00, 0x00, 0x03);
  private static final String SCARD = "SCARD";

  private DESede m_des3enc;
  private SmartCardConnection m_connection;

  private byte[] m_KSenc = null; //secure channel's encryption key
  private byte[] m_KSmac = null; //secure channel's mac key
  private BigInteger m_SSC = null; //Send Sequence Counter

  // Preallocated buffer reused for serializing outgoing APDUs
  private ByteBuffer m_apduBuffer = ByteBuffer.allocate(1024);

  public SmartCard(SmartCardConnection connection) {
    m_connection = connection;
  }

  protected RespAPDU sendCommand(APDU cmd) throws SmartCardError {

    // A command is sent in plain form only while no channel keys are held.
    if (!hasSecureChannel()) {
      if (cmd.requiresSecureChannel()) {
        throw new SmartCardError("no secure channel");
      }
      return _sendCommand(cmd);
    } else {

      RespAPDU response = _sendSecuredCommand(cmd);

      //if the original command requested termination of the
      //secure channel, ensure that our local copy of the secure
      //channel credentials are also discarded
      if (cmd.resetsSecureChannel()) {
        // The reset happens after sending, so the terminating command itself still goes out
        // protected.
        resetSecureChannel();
      }

      return response;
    }
  }

  public RespAPDU _sendCommand(APDU cmd) throws SmartCardError {
    RespAPDU resp;
    long send_begin = System.currentTimeMillis();
    // This buffer is shared by every plain send on this instance. Clearing it before serializing
    // lets position() give the frame length.
    m_apduBuffer.clear();
    cmd.getBytes(m_apduBuffer);

    byte[] respBytes;

    respBytes = m_connection.transmit(m_apduBuffer.array(), m_apduBuffer.position());

    long send_end = System.currentTimeMillis();

    // Every response must at least contain the two status-word bytes.
    if (respBytes.length < 2) {
      throw new SmartCardError("short response");
    }

    resp = new RespAPDU(respBytes, send_end - send_begin);
    return resp;
  }

  public RespAPDU _sendCommandMoc2(byte[] dedo) throws SmartCardError {
    RespAPDU resp;
    long send_begin = System.currentTimeMillis();


    // Lc is a single byte, so dedo must be at most 255 bytes to be encoded correctly.
    byte len_bioInfo = (byte) (dedo.length);
    // OPERACION PARA HUELLAS

    byte[] header = new byte[]{(byte) 0x00, (byte) 0x21, (byte) 0x00, (byte) 0x91, len_bioInfo};
    byte[] cmmd = Utils.concatArrays(header, dedo);
    // The frame is sent as a raw byte array and does not pass through the APDU serializer or the
    // secure channel.
    byte[] respBytes = m_connection.transmit(cmmd, Utils.concatArrays(header, dedo).length);

    long send_end = System.currentTimeMillis();
    byte APDUenc[] = Arrays.copyOfRange(m_apduBuffer.array(), 0, m_apduBuffer.position());

    if (respBytes.length < 2) {
      throw new SmartCardError("short response");
    }

    resp = new RespAPDU(respBytes, send_end - send_begin);
    return resp;
  }

  public RespAPDU _sendCommandMoc(byte[] cmd) throws SmartCardError {
    RespAPDU resp;
    long send_begin = System.currentTimeMillis();
    m_apduBuffer.clear();
    byte[] respBytes;

    // cmd is transmitted unchanged, with no secure messaging even if a channel is established.
    respBytes = m_connection.transmit(cmd, cmd.length);
    long send_end = System.currentTimeMillis();
    byte APDUenc[] = Arrays.copyOfRange(m_apduBuffer.array(), 0, m_apduBuffer.position());
    if (respBytes.length < 2) {
      throw new SmartCardError("short response");
    }

    resp = new RespAPDU(respBytes, send_end - send_begin);
    return resp;
  }

  private RespAPDU _sendSecuredCommand(APDU cmd) throws SmartCardError {

    long cmd_create_begin = System.currentTimeMillis();

    //get the original command's byte representation
    ByteBuffer origBuffer = ByteBuffer.allocate(1024);
    cmd.getBytes(origBuffer);
    byte[] APDUsin_hexBytes = Arrays.copyOfRange(origBuffer.array(), 0, origBuffer.position());

    //encrypt the command
    APDU encrypted_apdu = encryptAPDU(cmd);

    RespAPDU erapdu = _sendCommand(encrypted_apdu);

    //if the encrypted command resulted in an unprotected error, return that result immediately
    //otherwise, if it was successful in the enclosing layers, proceed to decrypt it
    RespAPDU resp;
    // Responses with a status other than 0x9000 that carry no data objects are returned as
    // received, without MAC verification or decryption, and the counter is not advanced for them.
    if (erapdu.sw != 0x9000 && (erapdu.data == null || erapdu.data.length == 0)) {
      resp = erapdu;
    } else {
      resp = decryptRAPDU(erapdu);
    }

    long resp_create_end = System.currentTimeMillis();

    return resp;
  }

  public RespAPDU getCardSerial() throws SmartCardError {
    return sendCommand(CMD_GET_CARD_ID);
  }

  public void resetSecureChannel() {
    m_KSenc = null;
    m_KSmac = null;
    m_SSC = null;
  }

  protected void setSecureChannelParams(byte[] ks_enc, byte[] ks_mac, BigInteger ssc) {
    m_KSenc = ks_enc;
    // Only m_KSenc decides hasSecureChannel, so resetSecureChannel leaves m_des3enc in place but
    // unreachable.
    m_des3enc = new DESede(m_KSenc);
    m_KSmac = ks_mac;
    m_SSC = ssc;
  }

  protected void checkSuccess(String op, RespAPDU resp) throws SmartCardError {
    // 0x6983 is accepted as non-error alongside 0x9000.
    if ((resp.sw != 0x9000) && (resp.sw != 0x6983)) {
		  Log.i("resp.sw != 0x9000", "error: " + resp.sw + ", op: " + op);
		  throw new SmartCardError(resp.sw, op);
    }
  }

  protected byte[] iso7816_externalAuthenticate(byte[] eifd, byte[] mifd) throws SmartCardError {
    //INPUT: command data and the key used to verify the response's MAC
    //OUTPUT: the card's response data
    RespAPDU resp;

    APDU cmd_ext_auth = CMD_EXTERNAL_AUTHENTICATE.withData(eifd);
    // Le is set to the length of the command data sent.
    cmd_ext_auth.le = (short) eifd.length;
    resp = sendCommand(cmd_ext_auth);

    checkSuccess("iso7816_externalAuthenticate", resp);

    byte[] eic = resp.data;

    boolean mve = MRTDTools.macVerify(eic, mifd);

    if (!mve) {
      throw new SmartCardError("external auth response's mac failed");
    }

    return eic;
  }

  protected byte[] iso7816_internalAuthenticate(byte[] nonce) throws SmartCardError {
    APDU cmd_int_auth;
    RespAPDU resp;

    cmd_int_auth = CMD_INTERNAL_AUTHENTICATE.withData(nonce);
    cmd_int_auth.le = 0;
    resp = sendCommand(cmd_int_auth);
    checkSuccess("iso7816_internalAuthenticate", resp);

    return resp.data;
  }

  protected byte[] iso7816_getChallenge(int amount) throws SmartCardError {
    RespAPDU resp;
    APDU cmd_get_challenge = CMD_GET_CHALLENGE.withData(null);
    cmd_get_challenge.le = (short) amount;
    resp = sendCommand(cmd_get_challenge);
    checkSuccess("iso7816_getChallenge", resp);

    return resp.data;
  }

  protected void iso7816_selectFile(byte[] fid) throws SmartCardError {
    RespAPDU resp;

    APDU cmd_select_file = CMD_SELECT_FILE.withData(fid);
    resp = sendCommand(cmd_select_file);
    checkSuccess("iso7816_selectFile", resp);
  }

  protected byte[] iso7816_readBinary(int offset, int amount) throws SmartCardError {
    RespAPDU resp;
    APDU cmd_read_binary = CMD_READ_BINARY.withData(null);

    //set P1 and P2 to offsets higher byte and lower byte respetively
    cmd_read_binary.p1 = (byte) (offset >> 8);
    cmd_read_binary.p2 = (byte) (offset & 0xFF);

    cmd_read_binary.le = (short) amount;
    resp = sendCommand(cmd_read_binary);

    checkSuccess("iso7816_readBinary", resp);

    return resp.data;
  }


  /**
   * Reads a one, two or three byte ASN.1 length.
   *
   * @param in0 the input buffer
   * @param bytesRead receives the number of bytes consumed
   * @return the length
   */
  private int readASN1Length(ByteBuffer in0, int[] bytesRead) {
    // get the first byte
    short b = Utils.uint8(in0.get());

    // short form: the byte itself is the length
    if (b >= 0 && b <= 0x7f) {
      bytesRead[0] = 1;
      return b;
    }

    // long form: 0x81 is followed by one length byte, 0x82 by two
    if (b == 0x81) {
      bytesRead[0] = 2;
      return Utils.uint8(in0.get());
    } else if (b == 0x82) {
      bytesRead[0] = 3;
      // The two bytes are read big-endian. For example, 82 01 00 gives 256.
      return Utils.uint16((int) in0.get(), (int) in0.get());
    } else {
      // Lengths of three or more bytes (0x83 and above) or 0x80 are rejected.
      throw new RuntimeException("bad length");
    }
  }

  private DataObject readDONN(ByteBuffer in0, byte tag_bytes) {

    DataObject do_ = new DataObject();
    int[] bytesRead = new int[1];

    //try to read a type
    //if succeeded
    //length = read 7 or 15bit length
    //do_.bytes = read type+length+payload
    //else
    //return an empty data object

    in0.mark();
    byte do_tag = in0.get();
    if (do_tag != tag_bytes) {
      //reset buffer to recover possibly consumed byte in read above
      in0.reset();

      // If the tag is absent, the buffer position is left unchanged and an empty object is
      // returned. The caller therefore reads 0x87, 0x99 and 0x8E in that fixed order.
      return do_;
    }

    do_.payloadLen = readASN1Length(in0, bytesRead);
    // The offset counts the tag byte plus the length bytes. For example, 87 81 90 gives offset
    // 1+2=3, and bytes is 3+144 long.
    do_.payloadOffset = bytesRead[0] + 1; //+1 for skipping do tha byte

    do_.bytes = new byte[do_.payloadOffset + do_.payloadLen];

    // Rewinding to the mark makes bytes hold tag, length and payload together, which is the form
    // the MAC input needs.
    in0.reset();
    in0.get(do_.bytes);

    return do_;
  }

  private RespAPDU decryptRAPDU(RespAPDU erapdu) throws SmartCardError {

    DataObject d87, d99, d8e;
    RespAPDU resp;

    resp = new RespAPDU();
    // An empty success response carries no data objects, so it is returned with its plain status
    // and no MAC check.
    if (((erapdu.data == null) || (erapdu.data.length == 0)) && (erapdu.sw == 0x9000)) {
      resp.sw = erapdu.sw;
      resp.time = erapdu.time;
      return resp;
    } else {

      //step 0, parse data objects

      ByteBuffer in0 = ByteBuffer.wrap(erapdu.data);

      d87 = readDONN(in0, (byte) 0x87);

      d99 = readDONN(in0, (byte) 0x99);

      d8e = readDONN(in0, (byte) 0x8e);

      //step 1, mac check

      byte[][] to_mac_bytes = new byte[3][];
      // The counter is incremented before the response MAC is computed, so each protected exchange
      // advances it twice: once in encryptAPDU for the command and once here for the response.
      incSSC();
      to_mac_bytes[0] = MRTDTools.uInt64Bytes(m_SSC);
      to_mac_bytes[1] = d87.bytes;
      to_mac_bytes[2] = d99.bytes;
      byte[] to_mac = Utils.concatArrays(to_mac_bytes);

      to_mac = MRTDTools.padData(to_mac);
      byte[] mac = MRTDTools.desMac(m_KSmac, to_mac);

      if (!Arrays.equals(mac, d8e.getPayload())) {
        //TODO: define and throw a specific Exception
        throw new SmartCardError("encrypted response apdu's mac failed");
      }

      //step 2, set SW
      resp.sw = Utils.uint16(d99.bytes[2], d99.bytes[3]);
      //step 3, decrypt
      if (!d87.empty()) {
        byte[] ddata;
        try {
          // Payload byte 0 is the cryptogram indicator that buildDO87 writes, so decryption starts
          // after it.
          ddata = m_des3enc.decrypt(d87.getPayload(1));
        } catch (Exception e) {
          //TODO: define and throw a specific Exception
          throw new RuntimeException(e);
        }

        ddata = MRTDTools.unPadData(ddata);
        resp.data = ddata;
      }

      //step 4, return

      return resp;
    }
  }

  private void incSSC() {
    m_SSC = m_SSC.add(BigInteger.ONE);
  }

  private APDU encryptAPDU(APDU cmd) throws SmartCardError {
    if (!hasSecureChannel()) {
      throw new SmartCardError("no secure channel");
    }

    byte[] d87 = Const.EMPTY_BYTE_ARRAY;  //DO_87
    byte[] d97 = Const.EMPTY_BYTE_ARRAY;  //DO_97
    byte[] d8e = Const.EMPTY_BYTE_ARRAY;  //DO_8E
    byte[] padded4 = Const.EMPTY_BYTE_ARRAY;


    padded4 = maskClassAndPad(cmd);

    // Flag bit 0x1 means the command carries data (DO87). Bit 0x2 means it expects response data
    // (DO97).
    if ((cmd.flags & 0x1) != 0) {
      //command expects data
      d87 = buildDO87(cmd);
    }

    //check if command is of case 2/4
    if ((cmd.flags & 0x2) != 0) {
      d97 = buildDO97(cmd);
    }

    byte[][] to_mac = new byte[2][];

    byte[] concatedBytes = Utils.concatArrays(padded4, d87, d97);

    //increment SSC
    incSSC();

    //concatenate SSC with the padded header, d87 and d97
    to_mac[0] = MRTDTools.uInt64Bytes(m_SSC);
    to_mac[1] = concatedBytes;


    byte[] mac = Utils.concatArrays(to_mac);

    mac = MRTDTools.padData(mac);
    mac = MRTDTools.desMac(m_KSmac, mac);

    d8e = buildDO8E(mac);

    APDU enc_apdu = new APDU(padded4[0], padded4[1], padded4[2], padded4[3], (byte) 0, (byte) 0x03);
    enc_apdu.data = Utils.concatArrays(d87, d97, d8e);

    return enc_apdu;
  }

  protected boolean hasSecureChannel() {
    return m_KSenc != null;
  }

  private byte[] buildDO8E(byte[] mac) {
    //return with header
    ByteBuffer res = ByteBuffer.allocate(2 + mac.length);

    res.put((byte) 0x8E);
    res.put((byte) mac.length);
    res.put(mac);

    return res.array();
  }

  private byte[] buildDO97(APDU apdu) {

    byte res[] = new byte[3];

    //header
    res[0] = (byte) 0x97;
    res[1] = (byte) (1);

    //data
    res[2] = (byte) apdu.le;

    return res;
  }

  private byte[] buildDO87(APDU apdu) {

    byte[] padded_enc2 = padAndEncryptData(apdu);
    // The length includes the 0x01 indicator byte, so a 16-byte cryptogram gives length 17 (0x11).
    byte[] len = MRTDTools.toAsn1Length(padded_enc2.length + DO_TAG_LENGTH);

    //return with header
    ByteBuffer res = ByteBuffer.allocate(2 + len.length + padded_enc2.length);

    //put the magic byte (0x87)
    res.put((byte) 0x87);

    //followed by the length
    res.put(len);

    //prependend by the cryptogram id (constant)
    res.put((byte) 0x01);

    //and finally - the cryptogram
    res.put(padded_enc2);

    return res.array();
  }

  private byte[] padAndEncryptData(APDU apdu) {
    try {
      return m_des3enc.encrypt(MRTDTools.padData(apdu.data));
    } catch (Exception e) {
      Log.e("padAndEncryptData", e.toString());
      //TODO: replace with specific error
      throw new RuntimeException(e);
    }
  }

  private byte[] maskClassAndPad(APDU apdu) {
    // CLA is replaced by 0x0C before padding. The MAC covers this masked header, so the header
    // sent in the wrapped command comes from the same bytes.
    return MRTDTools.padData(new byte[]{(byte) 0x0c, apdu.ins, apdu.p1, apdu.p2});
  }

  public boolean close() {
    return m_connection.close();
  }
}
