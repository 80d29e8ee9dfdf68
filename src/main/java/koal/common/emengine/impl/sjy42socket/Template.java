/*
 * Holds an ordered list of typed attributes and converts it to and from a single byte array.
 * CreateFromBytes parses back-to-back records, each a 4-byte type, a 4-byte length and that many
 * value bytes, until the input is used up. ToBytes sizes its buffer with getLength and joins each
 * attribute's own byte form in insertion order. getAttributeValue returns the first value whose
 * type matches. Two static builders return fixed attribute sets for public-key and private-key
 * generation, using the CKK_RSA key type.
 */
package koal.common.emengine.impl.sjy42socket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于设置属性或读取属性结果
 */

public class Template {
    /**
     * Keeps insertion order and allows duplicate types.
     */
    private List<CkAttribute> attributeList = new ArrayList<CkAttribute>();

    public void addAttribute(CkAttribute attribute) {
        this.attributeList.add(attribute);
    }

    public static Template CreateFromBytes(byte[] bytes) {
        Template template = new Template();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Headers are read in ByteBuffer's default big-endian order. For example, 12 bytes holding
        // type 3, length 4 and four value bytes give one attribute. A record cut short throws
        // BufferUnderflowException.
        while (buffer.position() < buffer.limit()) {
            int type = buffer.getInt();
            int valueLen = buffer.getInt();
            byte[] value = new byte[valueLen];
            buffer.get(value);
            template.addAttribute(new CkAttribute(type, valueLen, value));
        }
        return template;
    }

    public byte[] ToBytes() {
        // The capacity comes from getLength, so the ToBytes output of the attributes must fit it.
        // Longer output throws BufferOverflowException, and shorter output leaves trailing zero
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(getLength());
        for (CkAttribute attribute : this.attributeList) {
            buffer.put(attribute.ToBytes());
        }
        return buffer.array();
    }

    public int getLength() {
        int length = 0;
        for (CkAttribute attribute : this.attributeList) {
            length += attribute.getLength();
        }
        return length;
    }

    /**
     * Returns null when no attribute has this type.
     */
    public byte[] getAttributeValue(int type) {
        for (CkAttribute attribute : this.attributeList) {
            if (attribute.getType() == type) {
                return attribute.getValue();
            }
        }
        return null;
    }

    public int getAttributeCount() {
        return this.attributeList.size();
    }

    public static Template createPubKeyGenAttr(int keyLen, byte[] idBytes, byte[] lableBytes) {

        Template pubKeyAttrs = new Template();
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_CLASS, 4, Constants.CKO_PUBLIC_KEY));
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_KEY_TYPE, 4, Constants.CKK_RSA));
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_TOKEN, 1, Constants.FALSE_BYTES));
        // The declared lengths here (4 for the id, 8 for the label) are fixed and do not depend on
        // the size of the arrays passed in.
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_ID, 4, idBytes));
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_LABEL, 8, lableBytes));
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_ENCRYPT, 1, Constants.TRUE_BYTES));
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_VERIFY, 1, Constants.TRUE_BYTES));
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_DECRYPT, 1, Constants.TRUE_BYTES));
        // The modulus bit count is written little-endian, unlike the big-endian headers parsed by
        // CreateFromBytes. For example, 2048 becomes bytes 00 08 00 00.
        ByteBuffer keyLenBytes = ByteBuffer.allocate(4);
        keyLenBytes.order(ByteOrder.LITTLE_ENDIAN);
        keyLenBytes.putInt(keyLen);
        pubKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_MODULUS_BITS, 4, keyLenBytes.array()));
        return pubKeyAttrs;
    }

    public static Template createPrvKeyGenAttr(byte[] subjectBytes, byte[] labelBytes) {

        Template prvKeyAttrs = new Template();
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_CLASS, 4, Constants.CKO_PRIVATE_KEY));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_KEY_TYPE, 4, Constants.CKK_RSA));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_TOKEN, 1, Constants.FALSE_BYTES));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_PRIVATE, 1, Constants.TRUE_BYTES));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_SUBJECT, 1, subjectBytes));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_LABEL, 8, labelBytes));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_SENSITIVE, 1, Constants.FALSE_BYTES));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_DECRYPT, 1, Constants.TRUE_BYTES));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_SIGN, 1, Constants.TRUE_BYTES));
        prvKeyAttrs.addAttribute(new CkAttribute(Constants.CKA_UNWRAP, 1, Constants.TRUE_BYTES));

        return prvKeyAttrs;
    }
}
