/*
 * Bit masks and values for BER tag and length bytes (class, constructed bit, long-form markers),
 * plus the universal SEQUENCE, SET and OBJECT IDENTIFIER tags.
 */
package cl.evravo.autentiamovil.utils.tlv;

public interface TLVConst {

     long TAG_CLASS_MASK = 0xc0;
     long EXT_LENGTH = 0x0080;
     long TAG_STRUCT_MASK = 0x20;
     long TAG_TAIL_MASK = 0x80;
     long LONG_TAG = 0x1f;

     long TAG_UNIVERSAL = 0x00;
     long TAG_APPLICATIVE = 0x40;
     long TAG_CONTEXTUAL = 0x80;
     long TAG_PRIVATE = 0xc0;

     long TAG_PRIMITIVE = 0x00;
     long TAG_CONSTRUCTED = 0x20;

     long TAG_TAIL = 0x00;
     long TAG_SEQUENCE = 0x30;
     long TAG_SET = 0x31;
     long TAG_OBJECT_IDENTIFIER = 6;
}
