/*
 * Declares the JNA memory layouts and the native handle wrapper that the device library's RSA and
 * ECC routines read and write. JNA lays out each Structure subclass's fields in the order that
 * getFieldOrder returns, so that list must match the native record field for field. Array sizes
 * come from SDFConstants, which gives fixed buffers that native code fills in place, for example
 * 256 bytes for an RSA modulus. The ByRef nested types let a handle or structure be passed as a
 * pointer, so the native call can store its output there.
 */
package com.zentafen.common2.jna.sdf;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

import static com.zentafen.common2.jna.sdf.SDFConstants.ECCref_MAX_CIPHER_LEN;
import static com.zentafen.common2.jna.sdf.SDFConstants.ECCref_MAX_LEN;
import static com.zentafen.common2.jna.sdf.SDFConstants.RSAref_MAX_LEN;
import static com.zentafen.common2.jna.sdf.SDFConstants.RSAref_MAX_PLEN;

/**
 * 密码服务组件接口规范 密钥句柄、密钥结构 定义
 */
public interface SDFDefines {
    //---- 提供者和用户句柄类型定义　 ----
    class SGD_HANDLE extends Pointer {
        public SGD_HANDLE(long peer) {
            super(peer);
        }
        public static class ByRef extends PointerByReference {
            public SGD_HANDLE handle() {
                // Reads the value the native call stored in the referenced memory as a NativeLong.
                // It maps zero to null, so callers get null instead of a handle that wraps address
                // 0.
                long peer = this.getPointer().getNativeLong(0).longValue();
                return peer == 0 ? null : new SGD_HANDLE(peer);
            }
        }
    }

    //---- 3.3 RSA密码算法专用数据结构 ------
    //3.3.1 RSA公钥数据结构
    class RSArefPublicKey extends Structure {
        public int bits;
        /**
         * 256 bytes, from (2048 + 7) / 8. Both m and e keep this fixed size whatever bits says.
         */
        public byte[] m = new byte[RSAref_MAX_LEN];     // * RSA_MAX_MODULUS_BITS/8=256]
        public byte[] e = new byte[RSAref_MAX_LEN];

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList(new String[]{ "bits", "m", "e" });
        }

        /**
         * Implementing Structure.ByReference makes JNA pass this structure's address, so native
         * code can write a public key into these fields.
         */
        public static class ByRef extends RSArefPublicKey implements ByReference{}
    }

    //3.3.2 RSA私钥数据结构
    class RSArefPrivateKey extends Structure {
        public int bits;
        public byte[] m = new byte[RSAref_MAX_LEN];
        public byte[] e = new byte[RSAref_MAX_LEN];
        public byte[] d = new byte[RSAref_MAX_LEN];
        /**
         * 128 bytes each for prime1 through coef, from (2048 + 1) / 2 = 1024 bits and then (1024 +
         * 7) / 8.
         */
        public byte[] prime1 = new byte[RSAref_MAX_PLEN];
        public byte[] prime2= new byte[RSAref_MAX_PLEN];
        public byte[] pexp1 = new byte[RSAref_MAX_PLEN];
        public byte[] pexp2 = new byte[RSAref_MAX_PLEN];
        public byte[] coef  = new byte[RSAref_MAX_PLEN];

        /**
         * Package-private, so only code in this package, including the ByRef subclass, can create
         * instances.
         */
        RSArefPrivateKey() {}

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList(new String[]{ "bits", "m", "e", "d", "prime1", "prime2", "pexp1", "pexp2", "coef" });
        }

        public static class ByRef extends RSArefPrivateKey implements ByReference{}
    }

    //---- 3.4 ECC密码算法专用数据结构 ------
    //3.4.1 ECC公钥数据结构
    class ECCrefPublicKey extends Structure {
        public int bits;
        /**
         * 32 bytes each, from (256 + 7) / 8.
         */
        public byte x[] = new byte[ECCref_MAX_LEN];
        public byte y[] = new byte[ECCref_MAX_LEN];

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList("bits", "x", "y");
        }
    }

    //3.4.2 ECC私钥数据结构
    class ECCrefPrivateKey extends Structure {
        public int    bits;
        public byte[] D = new byte[ECCref_MAX_LEN];

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList("bits", "D");
        }
    }

    //3.4.3 ECC密文数据结构
    class ECCCipher extends Structure {
        public int      uiLength;
        public byte[]   x = new byte[ECCref_MAX_LEN];   // 椭圆曲线点坐标X
        public byte[]   y = new byte[ECCref_MAX_LEN];   // 椭圆曲线点坐标Y
        public byte[]   C = new byte[ECCref_MAX_CIPHER_LEN];   // 该字节数组[0~uiLength]有效
        public byte[]   M = new byte[ECCref_MAX_LEN];

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList("uiLength", "x", "y", "C", "M");
        }
    }

    //3.4.3 OSCCA 目录定义的 ECC密文数据结构
    class OsccaECCCipher extends Structure {
        /**
         * Unlike ECCCipher, this layout has no leading length field and its C is only 32 bytes, so
         * the two records are not interchangeable in memory.
         */
        public byte[] x = new byte[ECCref_MAX_LEN];
        public byte[] y = new byte[ECCref_MAX_LEN];
        public byte[] C = new byte[ECCref_MAX_LEN];
        public byte[] M = new byte[ECCref_MAX_LEN];

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList(new String[]{ "x", "y", "C", "M" });
        }
    }

    //3.4.4 ECC签名数据结构
    class ECCSignature extends Structure {
        public byte[] r = new byte[ECCref_MAX_LEN];
        public byte[] s = new byte[ECCref_MAX_LEN];

        @Override
        protected List<?> getFieldOrder() {
            return Arrays.asList(new String[]{ "r", "s" });
        }
    }
}
