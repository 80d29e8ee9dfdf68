// Stand-in for the ShjEccEngine native library of the SHJ0901BECC engine (tests only): a device holding ten SM2 key
// pairs at the indexes 0 to 9, each made in memory at its first use with OpenSSL 3's libcrypto, every private key
// guarded by the access password 12345678; not part of the product.
// Exports the fourteen natives ShjJniHelper calls. SM1 is unpublished: SM4 is computed in its place (same key and
// block size). Keys are ECCref blobs (bit count, little-endian, then x|y or d, 32 bytes each); signatures r|s;
// ciphertexts x|y|C|M with C 32 bytes. The natives return 0, or -0x65 before _jni_openDevice, -0x67 for a key index
// the device does not hold, -0x68 for a wrong password, -0x69 for a bad argument, -0x6a when the work fails, -0x6b for
// a signature that does not verify.
#include "standin.h"

#define NAME(f) Java_koal_common_emengine_impl_shjecc_JNINativeImpl__1jni_1##f
#define NKEYS 10
#define PASSWORD "12345678"
#define NOT_OPEN (-0x65)
#define NO_KEY (-0x67)
#define BAD_PASSWORD (-0x68)
#define BAD_ARG (-0x69)
#define FAILED (-0x6a)
#define BAD_SIGNATURE (-0x6b)

static int opened;
static EVP_PKEY *keys[NKEYS];
static unsigned char (*skeys)[17];	/* imported symmetric keys: in-use flag and 16 bytes; handle = place + 1 */
static int nskeys;

static EVP_PKEY *key(int i)
{
	if (i < 0 || i >= NKEYS)
		return NULL;
	if (!keys[i])
		keys[i] = EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
	return keys[i];
}

/* an ECCref public (68 bytes) or private (36 bytes) key blob as a key */
static EVP_PKEY *ref_key(JNIEnv *env, jbyteArray a, int priv)
{
	int n;
	unsigned char *b = jbytes(env, a, &n);
	EVP_PKEY *k = b && n >= (priv ? 36 : 68) ? sm2_key(priv ? b + 4 : NULL, priv ? NULL : b + 4) : NULL;

	free(b);
	return k;
}

/* the first len bytes of a Java array (len no more than its length), or NULL */
static unsigned char *part(JNIEnv *env, jbyteArray a, int len)
{
	int n;
	unsigned char *b = jbytes(env, a, &n);

	if (b && (len < 0 || len > n)) {
		free(b);
		return NULL;
	}
	return b;
}

JNIEXPORT jstring JNICALL NAME(getVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "ShjEccEngine stand-in 1.0");
}

JNIEXPORT jint JNICALL NAME(openDevice)(JNIEnv *env, jclass cls)
{
	opened = 1;
	return 0;
}

static int put_pub(JNIEnv *env, EVP_PKEY *k, jobject pub, jobject prv)
{
	unsigned char b[68], d[36];

	put_le32(b, 256);
	put_le32(d, 256);
	if (!sm2_raw(k, b + 4, prv ? d + 4 : NULL))
		return FAILED;
	set_value(env, pub, b, 68);
	if (prv)
		set_value(env, prv, d, 36);
	return 0;
}

JNIEXPORT jint JNICALL NAME(exportSignPublicKey)(JNIEnv *env, jclass cls, jint index, jobject pub)
{
	if (!opened)
		return NOT_OPEN;
	return key(index) ? put_pub(env, key(index), pub, NULL) : NO_KEY;
}

JNIEXPORT jint JNICALL NAME(genKeyPair)(JNIEnv *env, jclass cls, jint algo, jint bits, jobject pub, jobject prv)
{
	EVP_PKEY *k;
	int ret;

	if (!opened)
		return NOT_OPEN;
	if ((algo & ~0x700) != 0x20000 || bits != 256)
		return BAD_ARG;
	k = EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
	ret = k ? put_pub(env, k, pub, prv) : FAILED;
	EVP_PKEY_free(k);
	return ret;
}

/* SM3 (with Z of the public key, user id 1234567812345678, when a key is given), SHA-1 or SHA-256 */
JNIEXPORT jint JNICALL NAME(digestHash)(JNIEnv *env, jclass cls, jint algo, jbyteArray pub, jbyteArray data, jint len,
		jobject hash)
{
	int n, ret;
	unsigned char *p = jbytes(env, pub, &n), *d = part(env, data, len), h[32];
	unsigned int hl = 0;
	EVP_MD_CTX *md = EVP_MD_CTX_new();

	if (!opened)
		ret = NOT_OPEN;
	else if (!d || (algo != 1 && algo != 2 && algo != 4))
		ret = BAD_ARG;
	else
		ret = (algo == 1 && p && n >= 68 ? sm3_init_z(md, (const unsigned char *)"1234567812345678", 16, p + 4)
				: EVP_DigestInit_ex(md, algo == 1 ? EVP_sm3() : algo == 2 ? EVP_sha1() : EVP_sha256(), NULL))
				&& EVP_DigestUpdate(md, d, len) && EVP_DigestFinal_ex(md, h, &hl) ? 0 : FAILED;
	if (ret == 0)
		set_value(env, hash, h, hl);
	EVP_MD_CTX_free(md);
	free(p);
	free(d);
	return ret;
}

static int sign(JNIEnv *env, EVP_PKEY *k, jbyteArray hash, jint len, jobject sig)
{
	unsigned char *h = part(env, hash, len), rs[64];
	int ret = !h ? BAD_ARG : sm2_sign(k, h, len, rs) ? 0 : FAILED;

	if (ret == 0)
		set_value(env, sig, rs, 64);
	free(h);
	return ret;
}

JNIEXPORT jint JNICALL NAME(internalSign)(JNIEnv *env, jclass cls, jint index, jbyteArray auth, jbyteArray hash,
		jint len, jobject sig)
{
	int n;
	unsigned char *a = jbytes(env, auth, &n);
	int right = a && n == (int)strlen(PASSWORD) && !memcmp(a, PASSWORD, n);

	free(a);
	if (!opened)
		return NOT_OPEN;
	if (!key(index))
		return NO_KEY;
	return right ? sign(env, key(index), hash, len, sig) : BAD_PASSWORD;
}

JNIEXPORT jint JNICALL NAME(externalSign)(JNIEnv *env, jclass cls, jbyteArray prv, jbyteArray hash, jint len,
		jobject sig)
{
	EVP_PKEY *k = ref_key(env, prv, 1);
	int ret = !opened ? NOT_OPEN : k ? sign(env, k, hash, len, sig) : BAD_ARG;

	EVP_PKEY_free(k);
	return ret;
}

JNIEXPORT jint JNICALL NAME(externalVerify)(JNIEnv *env, jclass cls, jbyteArray pub, jbyteArray hash, jint len,
		jbyteArray sig)
{
	EVP_PKEY *k = ref_key(env, pub, 0);
	int n, ret;
	unsigned char *h = part(env, hash, len), *s = jbytes(env, sig, &n);

	if (!opened)
		ret = NOT_OPEN;
	else if (!k || !h || !s || n != 64)
		ret = BAD_ARG;
	else
		ret = sm2_verify(k, h, len, s) ? 0 : BAD_SIGNATURE;
	EVP_PKEY_free(k);
	free(h);
	free(s);
	return ret;
}

/* SM2 encryption of up to 32 bytes into x|y|C|M, C padded with zeros to 32 bytes, or its decryption */
static int ecc_crypt(JNIEnv *env, jint algo, jbyteArray keyblob, jbyteArray data, jint len, jobject out, int enc)
{
	EVP_PKEY *k = ref_key(env, keyblob, !enc);
	unsigned char *d = part(env, data, len), in[129], r[160];
	int n = -1, ret = BAD_ARG;

	if (!opened)
		ret = NOT_OPEN;
	else if (k && d && algo == 0x20400 && (enc ? len <= 32 : len == 128)) {
		in[0] = 4;
		memcpy(in + 1, d, len);
		memset(r, 0, sizeof r);
		n = enc ? sm2_crypt(k, 1, d, len, r) : sm2_crypt(k, 0, in, 129, r);
		ret = n < 0 ? FAILED : 0;
	}
	if (ret == 0 && enc) {
		memmove(r + 97, r + 65 + len, 32);
		memset(r + 65 + len, 0, 32 - len);
		set_value(env, out, r + 1, 128);
	} else if (ret == 0)
		set_value(env, out, r, n);
	EVP_PKEY_free(k);
	free(d);
	return ret;
}

JNIEXPORT jint JNICALL NAME(externalPubEncrypt)(JNIEnv *env, jclass cls, jint algo, jbyteArray pub, jbyteArray data,
		jint len, jobject out)
{
	return ecc_crypt(env, algo, pub, data, len, out, 1);
}

JNIEXPORT jint JNICALL NAME(externalPrvDecrypt)(JNIEnv *env, jclass cls, jint algo, jbyteArray prv, jbyteArray data,
		jint len, jobject out)
{
	return ecc_crypt(env, algo, prv, data, len, out, 0);
}

JNIEXPORT jint JNICALL NAME(importSymmKey)(JNIEnv *env, jclass cls, jbyteArray key, jint len, jobject handle)
{
	unsigned char *k = part(env, key, len);
	int i;

	if (!opened || !k || len != 16) {
		free(k);
		return opened ? BAD_ARG : NOT_OPEN;
	}
	for (i = 0; i < nskeys && skeys[i][0]; i++)
		;
	if (i == nskeys)
		skeys = realloc(skeys, ++nskeys * sizeof *skeys);
	skeys[i][0] = 1;
	memcpy(skeys[i] + 1, k, 16);
	free(k);
	(*env)->SetIntField(env, handle, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, handle), "handle", "I"), i + 1);
	return 0;
}

static unsigned char *skey(jlong h)
{
	return h >= 1 && h <= nskeys && skeys[h - 1][0] ? skeys[h - 1] + 1 : NULL;
}

JNIEXPORT jint JNICALL NAME(destorySymmKey)(JNIEnv *env, jclass cls, jlong h)
{
	if (!opened)
		return NOT_OPEN;
	if (!skey(h))
		return BAD_ARG;
	skeys[h - 1][0] = 0;
	return 0;
}

/* SM1 ECB (0x101) or CBC (0x102), computed as SM4 */
static int symm(JNIEnv *env, jlong h, jint algo, jbyteArray iv, jbyteArray data, jint len, jobject out, int enc)
{
	int n, ret = BAD_ARG;
	unsigned char *v = jbytes(env, iv, &n), *d = part(env, data, len), *r = malloc(len + 16);

	if (!opened)
		ret = NOT_OPEN;
	else if (skey(h) && d && r && len % 16 == 0 && (algo == 0x101 || (algo == 0x102 && v && n == 16))) {
		n = sym_crypt(algo == 0x101 ? EVP_sm4_ecb() : EVP_sm4_cbc(), enc, skey(h), algo == 0x101 ? NULL : v, d, len, r);
		ret = n < 0 ? FAILED : 0;
		if (ret == 0)
			set_value(env, out, r, n);
	}
	free(v);
	free(d);
	free(r);
	return ret;
}

JNIEXPORT jint JNICALL NAME(symmEncrypt)(JNIEnv *env, jclass cls, jlong h, jint algo, jbyteArray iv, jbyteArray data,
		jint len, jobject out)
{
	return symm(env, h, algo, iv, data, len, out, 1);
}

JNIEXPORT jint JNICALL NAME(symmDecrypt)(JNIEnv *env, jclass cls, jlong h, jint algo, jbyteArray iv, jbyteArray data,
		jint len, jobject out)
{
	return symm(env, h, algo, iv, data, len, out, 0);
}
