// Stand-in for the SJK1014JniNativeImpl native library of the SJK1014RSA/SJK1014ECC engines (tests only): a card
// holding an RSA-2048 pair, an SM2 pair and a 16-byte key-encryption key at each of the indexes 1 to 10, each made in
// memory at its first use with OpenSSL 3's libcrypto; not part of the product.
// Exports the natives SJK1014Manager calls. SM1 is unpublished: SM4 is computed in its place (same key and block
// size). Handles are 4-byte big-endian numbers. Keys are RSAref blobs (bit count, little-endian; m, e, d in 256 bytes,
// p, q, dp, dq, qinv in 128) and ECCref blobs (bit count, then x|y or d, 32 bytes each); SM2 ciphertexts are
// C1|C2|C3, SM2 signatures r|s. Algorithm ids: SM3 1; symmetric SM1 0x01xx, SM4 0x20xx, AES 0x04xx, 3DES 0x08xx,
// DES 0x40xx, low byte 1 ECB and 2 CBC. The natives return 0, or 1 for a bad handle, 2 for a key index the card does
// not hold, 3 for a bad argument, 4 when the work fails.
#include <openssl/provider.h>
#include <openssl/rsa.h>
#include "standin.h"

#define NAME(f) Java_koal_common_emengine_jni_sjk1014_SJK1014JniNativeImpl__1jni_1##f
#define NKEYS 10
#define BAD_HANDLE 1
#define NO_KEY 2
#define BAD_ARG 3
#define FAILED 4

static int opened;
static EVP_PKEY *rsa[NKEYS], *ecc[NKEYS];
static unsigned char kek[NKEYS][17];	/* made flag and SM4 key */
static EVP_MD_CTX **sess;		/* the hash state of each session, NULL once closed */
static int nsess;
static unsigned char (*skeys)[33];	/* session keys: length and key */
static int nskeys;

static void put_handle(JNIEnv *env, jobject out, int h)
{
	unsigned char b[4] = { h >> 24, h >> 16, h >> 8, h };

	set_value(env, out, b, 4);
}

static int handle(JNIEnv *env, jbyteArray a)
{
	unsigned char b[4];

	if (!a || (*env)->GetArrayLength(env, a) != 4)
		return 0;
	(*env)->GetByteArrayRegion(env, a, 0, 4, (jbyte *)b);
	return b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3];
}

static EVP_MD_CTX *session(JNIEnv *env, jbyteArray s)
{
	int h = handle(env, s);

	return opened && h >= 1 && h <= nsess ? sess[h - 1] : NULL;
}

#define SESSION() if (!session(env, s)) return BAD_HANDLE

static EVP_PKEY *rsa_key(int i)
{
	if (i < 1 || i > NKEYS)
		return NULL;
	if (!rsa[i - 1])
		rsa[i - 1] = EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)2048);
	return rsa[i - 1];
}

static EVP_PKEY *ecc_key(int i)
{
	if (i < 1 || i > NKEYS)
		return NULL;
	if (!ecc[i - 1])
		ecc[i - 1] = EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
	return ecc[i - 1];
}

static unsigned char *kek_key(int i)
{
	if (i < 1 || i > NKEYS)
		return NULL;
	if (!kek[i - 1][0])
		kek[i - 1][0] = RAND_bytes(kek[i - 1] + 1, 16);
	return kek[i - 1][0] ? kek[i - 1] + 1 : NULL;
}

/* stores a session key and hands back its handle */
static int new_skey(JNIEnv *env, const unsigned char *k, int n, jobject out)
{
	if (n != 8 && n != 16 && n != 24 && n != 32)
		return BAD_ARG;
	skeys = realloc(skeys, ++nskeys * sizeof *skeys);
	skeys[nskeys - 1][0] = n;
	memcpy(skeys[nskeys - 1] + 1, k, n);
	put_handle(env, out, nskeys);
	return 0;
}

/* a random session key of the given bits */
static int gen_skey(JNIEnv *env, int bits, jobject out)
{
	unsigned char k[32];

	if (bits <= 0 || bits > 256 || bits % 64)
		return BAD_ARG;
	return RAND_bytes(k, bits / 8) ? new_skey(env, k, bits / 8, out) : FAILED;
}

static const EVP_CIPHER *cipher(int alg, int klen)
{
	int cbc = (alg & 0xff) == 2;

	if ((alg & 0xff) != 1 && !cbc)
		return NULL;
	if ((alg >> 8 == 0x01 || alg >> 8 == 0x20) && klen == 16)
		return cbc ? EVP_sm4_cbc() : EVP_sm4_ecb();
	if (alg >> 8 == 0x04 && klen == 16)
		return cbc ? EVP_aes_128_cbc() : EVP_aes_128_ecb();
	if (alg >> 8 == 0x08 && klen == 24)
		return cbc ? EVP_des_ede3_cbc() : EVP_des_ede3_ecb();
	if (alg >> 8 == 0x40 && klen == 8)
		return cbc ? EVP_des_cbc() : EVP_des_ecb();
	return NULL;
}

static const char *rsa_names[] = { OSSL_PKEY_PARAM_RSA_N, OSSL_PKEY_PARAM_RSA_E, OSSL_PKEY_PARAM_RSA_D,
	OSSL_PKEY_PARAM_RSA_FACTOR1, OSSL_PKEY_PARAM_RSA_FACTOR2, OSSL_PKEY_PARAM_RSA_EXPONENT1,
	OSSL_PKEY_PARAM_RSA_EXPONENT2, OSSL_PKEY_PARAM_RSA_COEFFICIENT1 };

/* an RSA key as an RSAref public (516 bytes) or private (1412 bytes) blob */
static int put_rsa(JNIEnv *env, EVP_PKEY *k, jobject out, int priv)
{
	unsigned char b[1412] = { 0 };
	int i, n = 4, w;
	BIGNUM *bn;

	put_le32(b, EVP_PKEY_get_bits(k));
	for (i = 0; i < (priv ? 8 : 2); i++, n += w) {
		bn = NULL;
		w = i < 3 ? 256 : 128;
		if (!EVP_PKEY_get_bn_param(k, rsa_names[i], &bn) || BN_bn2binpad(bn, b + n, w) < 0) {
			BN_free(bn);
			return FAILED;
		}
		BN_free(bn);
	}
	set_value(env, out, b, n);
	return 0;
}

/* an SM2 key as an ECCref public (68 bytes) or private (36 bytes) blob */
static int put_ecc(JNIEnv *env, EVP_PKEY *k, jobject out, int priv)
{
	unsigned char b[68], d[36];

	put_le32(b, 256);
	put_le32(d, 256);
	if (!sm2_raw(k, b + 4, priv ? d + 4 : NULL))
		return FAILED;
	set_value(env, out, priv ? d : b, priv ? 36 : 68);
	return 0;
}

/* an ECCref public or private blob as a key */
static EVP_PKEY *ecc_ref(JNIEnv *env, jbyteArray a, int priv)
{
	int n;
	unsigned char *b = jbytes(env, a, &n);
	EVP_PKEY *k = b && n == (priv ? 36 : 68) ? sm2_key(priv ? b + 4 : NULL, priv ? NULL : b + 4) : NULL;

	free(b);
	return k;
}

/* an RSAref public blob as a key */
static EVP_PKEY *rsa_ref(JNIEnv *env, jbyteArray a)
{
	int n;
	unsigned char *b = jbytes(env, a, &n);
	OSSL_PARAM_BLD *pb = OSSL_PARAM_BLD_new();
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new_from_name(NULL, "RSA", NULL);
	BIGNUM *m = b && n == 516 ? BN_bin2bn(b + 4, 256, NULL) : NULL, *e = m ? BN_bin2bn(b + 260, 256, NULL) : NULL;
	OSSL_PARAM *p = NULL;
	EVP_PKEY *k = NULL;

	if (e && OSSL_PARAM_BLD_push_BN(pb, OSSL_PKEY_PARAM_RSA_N, m) && OSSL_PARAM_BLD_push_BN(pb, OSSL_PKEY_PARAM_RSA_E, e)
			&& (p = OSSL_PARAM_BLD_to_param(pb)) && EVP_PKEY_fromdata_init(c) > 0)
		EVP_PKEY_fromdata(c, &k, EVP_PKEY_PUBLIC_KEY, p);
	OSSL_PARAM_free(p);
	OSSL_PARAM_BLD_free(pb);
	EVP_PKEY_CTX_free(c);
	BN_free(m);
	BN_free(e);
	free(b);
	return k;
}

/* SM2 encryption or decryption of a Java array with a key */
static int ecc_crypt(JNIEnv *env, EVP_PKEY *k, int enc, jbyteArray data, jobject out)
{
	int n, ret = BAD_ARG;
	unsigned char *d = jbytes(env, data, &n), *r = d ? malloc(n + 97) : NULL;

	if (k && r) {
		n = sm2_crypt(k, enc, d, n, r);
		ret = n < 0 ? FAILED : 0;
		if (ret == 0)
			set_value(env, out, r, n);
	}
	free(d);
	free(r);
	return ret;
}

/* RSA decryption with PKCS#1 (type 2) padding, or the raw private-key operation (padding RSA_NO_PADDING) */
static int rsa_dec(EVP_PKEY *k, int padding, const unsigned char *in, int n, unsigned char *out, size_t *len)
{
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(k, NULL);
	int ok = c && EVP_PKEY_decrypt_init(c) > 0 && EVP_PKEY_CTX_set_rsa_padding(c, padding) > 0
			&& EVP_PKEY_decrypt(c, out, len, in, n) > 0;

	EVP_PKEY_CTX_free(c);
	return ok;
}

JNIEXPORT jint JNICALL NAME(OpenDevice)(JNIEnv *env, jclass cls, jobject dev)
{
	/* DES is in OpenSSL's legacy provider; without it DES alone fails */
	if (!opened && OSSL_PROVIDER_load(NULL, "default"))
		OSSL_PROVIDER_load(NULL, "legacy");
	opened = 1;
	put_handle(env, dev, 1);
	return 0;
}

JNIEXPORT jint JNICALL NAME(CloseDevice)(JNIEnv *env, jclass cls, jbyteArray dev)
{
	if (!opened || handle(env, dev) != 1)
		return BAD_HANDLE;
	opened = 0;
	return 0;
}

JNIEXPORT jint JNICALL NAME(OpenSession)(JNIEnv *env, jclass cls, jbyteArray dev, jobject s)
{
	if (!opened || handle(env, dev) != 1)
		return BAD_HANDLE;
	sess = realloc(sess, ++nsess * sizeof *sess);
	sess[nsess - 1] = EVP_MD_CTX_new();
	put_handle(env, s, nsess);
	return 0;
}

JNIEXPORT jint JNICALL NAME(CloseSession)(JNIEnv *env, jclass cls, jbyteArray s)
{
	SESSION();
	EVP_MD_CTX_free(sess[handle(env, s) - 1]);
	sess[handle(env, s) - 1] = NULL;
	return 0;
}

JNIEXPORT jstring JNICALL NAME(GetVersion)(JNIEnv *env, jclass cls, jbyteArray s)
{
	return (*env)->NewStringUTF(env, "SJK1014 stand-in 1.0");
}

JNIEXPORT jint JNICALL NAME(GenerateKeyPairRSA)(JNIEnv *env, jclass cls, jbyteArray s, jint bits, jobject pub,
		jobject prv)
{
	EVP_PKEY *k;
	int ret;

	SESSION();
	if (bits != 1024 && bits != 2048)
		return BAD_ARG;
	k = EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)bits);
	ret = !k ? FAILED : put_rsa(env, k, pub, 0) ? FAILED : put_rsa(env, k, prv, 1);
	EVP_PKEY_free(k);
	return ret;
}

JNIEXPORT jint JNICALL NAME(GenerateKeyPairECC)(JNIEnv *env, jclass cls, jbyteArray s, jint alg, jint bits, jobject pub,
		jobject prv)
{
	EVP_PKEY *k;
	int ret;

	SESSION();
	if (alg >> 16 != 2 || bits != 256)
		return BAD_ARG;
	k = EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
	ret = !k ? FAILED : put_ecc(env, k, pub, 0) ? FAILED : put_ecc(env, k, prv, 1);
	EVP_PKEY_free(k);
	return ret;
}

JNIEXPORT jint JNICALL NAME(ExportSignPublicKeyRSA)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jobject pub)
{
	SESSION();
	return rsa_key(index) ? put_rsa(env, rsa_key(index), pub, 0) : NO_KEY;
}

JNIEXPORT jint JNICALL NAME(ExportSignPublicKeyECC)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jobject pub)
{
	SESSION();
	return ecc_key(index) ? put_ecc(env, ecc_key(index), pub, 0) : NO_KEY;
}

JNIEXPORT jint JNICALL NAME(GenerateRandom)(JNIEnv *env, jclass cls, jbyteArray s, jint len, jobject out)
{
	unsigned char *r;
	int ret;

	SESSION();
	if (len <= 0 || len > 65536)
		return BAD_ARG;
	r = malloc(len);
	ret = r && RAND_bytes(r, len) ? 0 : FAILED;
	if (ret == 0)
		set_value(env, out, r, len);
	free(r);
	return ret;
}

JNIEXPORT jint JNICALL NAME(ImportKey)(JNIEnv *env, jclass cls, jbyteArray s, jbyteArray key, jobject h)
{
	int n, ret;
	unsigned char *k;

	SESSION();
	k = jbytes(env, key, &n);
	ret = k ? new_skey(env, k, n, h) : BAD_ARG;
	free(k);
	return ret;
}

/* a session key sent under the public key of an internal pair, RSA (PKCS#1) or SM2 */
static int import_isk(JNIEnv *env, EVP_PKEY *k, jbyteArray key, jobject h)
{
	int n, ret = BAD_ARG;
	unsigned char *d = jbytes(env, key, &n), r[512];
	size_t len = sizeof r;

	if (!k)
		ret = NO_KEY;
	else if (d && EVP_PKEY_get_base_id(k) == EVP_PKEY_RSA)
		ret = rsa_dec(k, RSA_PKCS1_PADDING, d, n, r, &len) ? new_skey(env, r, len, h) : FAILED;
	else if (d && n < (int)sizeof r)
		ret = (n = sm2_crypt(k, 0, d, n, r)) < 0 ? FAILED : new_skey(env, r, n, h);
	free(d);
	return ret;
}

JNIEXPORT jint JNICALL NAME(ImportKeyWithISKRSA)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jbyteArray key,
		jobject h)
{
	SESSION();
	return import_isk(env, rsa_key(index), key, h);
}

JNIEXPORT jint JNICALL NAME(ImportKeyWithISKECC)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jbyteArray key,
		jobject h)
{
	SESSION();
	return import_isk(env, ecc_key(index), key, h);
}

JNIEXPORT jint JNICALL NAME(GenerateKeyWithIPKRSA)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jint bits,
		jobject h)
{
	SESSION();
	return rsa_key(index) ? gen_skey(env, bits, h) : NO_KEY;
}

/* the engine passes the key length in bits in the place of the algorithm id */
JNIEXPORT jint JNICALL NAME(GenerateKeyWithIPKECC)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jint alg,
		jobject h)
{
	SESSION();
	return ecc_key(index) ? gen_skey(env, alg, h) : NO_KEY;
}

JNIEXPORT jint JNICALL NAME(GenerateKeyWithEPKRSA)(JNIEnv *env, jclass cls, jbyteArray s, jint bits, jbyteArray pub,
		jobject h)
{
	EVP_PKEY *k;
	int ret;

	SESSION();
	k = rsa_ref(env, pub);
	ret = k ? gen_skey(env, bits, h) : BAD_ARG;
	EVP_PKEY_free(k);
	return ret;
}

/* the engine sends the key length in bits, then the algorithm id */
JNIEXPORT jint JNICALL NAME(GenerateKeyWithEPKECC)(JNIEnv *env, jclass cls, jbyteArray s, jint bits, jint alg,
		jbyteArray pub, jobject h)
{
	EVP_PKEY *k;
	int ret;

	SESSION();
	k = ecc_ref(env, pub, 0);
	ret = k && alg >> 16 == 2 ? gen_skey(env, bits, h) : BAD_ARG;
	EVP_PKEY_free(k);
	return ret;
}

/* the engine sends the key length in bits, then the algorithm id */
JNIEXPORT jint JNICALL NAME(GenerateKeyWithKEK)(JNIEnv *env, jclass cls, jbyteArray s, jint bits, jint alg, jint index,
		jobject h)
{
	SESSION();
	if (!kek_key(index))
		return NO_KEY;
	return cipher(alg, bits / 8) ? gen_skey(env, bits, h) : BAD_ARG;
}

/* a session key encrypted (SM4, ECB) under the key-encryption key */
JNIEXPORT jint JNICALL NAME(ImportKeyWithKEK)(JNIEnv *env, jclass cls, jbyteArray s, jint alg, jint index,
		jbyteArray key, jobject h)
{
	int n, ret = BAD_ARG;
	unsigned char *d, r[48];

	SESSION();
	if (!kek_key(index))
		return NO_KEY;
	d = jbytes(env, key, &n);
	if (d && n <= 32 && n % 16 == 0)
		ret = (n = sym_crypt(EVP_sm4_ecb(), 0, kek_key(index), NULL, d, n, r)) < 0 ? FAILED : new_skey(env, r, n, h);
	free(d);
	return ret;
}

static int symm(JNIEnv *env, jbyteArray s, jbyteArray h, jint alg, jbyteArray iv, jobject ivout, jbyteArray data,
		jobject out, int enc)
{
	int k = handle(env, h), n, vn, ret = BAD_ARG;
	const EVP_CIPHER *c = k >= 1 && k <= nskeys ? cipher(alg, skeys[k - 1][0]) : NULL;
	unsigned char *d, *v, *r;

	SESSION();
	d = jbytes(env, data, &n);
	v = jbytes(env, iv, &vn);
	r = d ? malloc(n + 32) : NULL;
	if (c && r && n % EVP_CIPHER_get_block_size(c) == 0
			&& (EVP_CIPHER_get_mode(c) == EVP_CIPH_ECB_MODE || (v && vn >= EVP_CIPHER_get_iv_length(c)))) {
		n = sym_crypt(c, enc, skeys[k - 1] + 1, EVP_CIPHER_get_mode(c) == EVP_CIPH_ECB_MODE ? NULL : v, d, n, r);
		ret = n < 0 ? FAILED : 0;
	}
	if (ret == 0) {
		set_value(env, out, r, n);
		set_value(env, ivout, v ? v : r, v ? vn : 0);
	}
	free(d);
	free(v);
	free(r);
	return ret;
}

JNIEXPORT jint JNICALL NAME(SymmEncrypt)(JNIEnv *env, jclass cls, jbyteArray s, jbyteArray h, jint alg, jbyteArray iv,
		jobject ivout, jbyteArray data, jobject out)
{
	return symm(env, s, h, alg, iv, ivout, data, out, 1);
}

JNIEXPORT jint JNICALL NAME(SymmDecrypt)(JNIEnv *env, jclass cls, jbyteArray s, jbyteArray h, jint alg, jbyteArray iv,
		jobject ivout, jbyteArray data, jobject out)
{
	return symm(env, s, h, alg, iv, ivout, data, out, 0);
}

/* the raw private-key operation on a block as long as the modulus; the usage argument is not read */
JNIEXPORT jint JNICALL NAME(InternalPrivateKeyOperationRSA)(JNIEnv *env, jclass cls, jbyteArray s, jint index,
		jint usage, jbyteArray data, jobject out)
{
	int n, ret = BAD_ARG;
	unsigned char *d, r[256];
	size_t len = sizeof r;

	SESSION();
	if (!rsa_key(index))
		return NO_KEY;
	d = jbytes(env, data, &n);
	if (d && n == EVP_PKEY_get_size(rsa_key(index)))
		ret = rsa_dec(rsa_key(index), RSA_NO_PADDING, d, n, r, &len) ? 0 : FAILED;
	if (ret == 0)
		set_value(env, out, r, len);
	free(d);
	return ret;
}

JNIEXPORT jint JNICALL NAME(InternalSignECC)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jbyteArray data,
		jobject sig)
{
	int n, ret;
	unsigned char *d, rs[64];

	SESSION();
	if (!ecc_key(index))
		return NO_KEY;
	d = jbytes(env, data, &n);
	ret = !d || n != 32 ? BAD_ARG : sm2_sign(ecc_key(index), d, n, rs) ? 0 : FAILED;
	if (ret == 0)
		set_value(env, sig, rs, 64);
	free(d);
	return ret;
}

JNIEXPORT jint JNICALL NAME(ExternalEncryptECC)(JNIEnv *env, jclass cls, jbyteArray s, jint alg, jbyteArray pub,
		jbyteArray data, jobject out)
{
	EVP_PKEY *k;
	int ret;

	SESSION();
	k = ecc_ref(env, pub, 0);
	ret = ecc_crypt(env, k, 1, data, out);
	EVP_PKEY_free(k);
	return ret;
}

JNIEXPORT jint JNICALL NAME(ExternalDecryptECC)(JNIEnv *env, jclass cls, jbyteArray s, jint alg, jbyteArray prv,
		jbyteArray data, jobject out)
{
	EVP_PKEY *k;
	int ret;

	SESSION();
	k = ecc_ref(env, prv, 1);
	ret = ecc_crypt(env, k, 0, data, out);
	EVP_PKEY_free(k);
	return ret;
}

JNIEXPORT jint JNICALL NAME(InternalDecryptECC)(JNIEnv *env, jclass cls, jbyteArray s, jint index, jint alg,
		jbyteArray data, jobject out)
{
	SESSION();
	return ecc_key(index) ? ecc_crypt(env, ecc_key(index), 0, data, out) : NO_KEY;
}

/* SM3 only; with a public key and a user id the digest starts with Z */
JNIEXPORT jint JNICALL NAME(HashInit)(JNIEnv *env, jclass cls, jbyteArray s, jint alg, jbyteArray pub, jbyteArray id)
{
	int n, ok;
	unsigned char *p, *u;

	SESSION();
	if (alg != 1)
		return BAD_ARG;
	p = jbytes(env, pub, &n);
	u = p && n == 68 ? jbytes(env, id, &n) : NULL;
	ok = u ? sm3_init_z(session(env, s), u, n, p + 4) : !p && EVP_DigestInit_ex(session(env, s), EVP_sm3(), NULL);
	free(p);
	free(u);
	return ok ? 0 : BAD_ARG;
}

JNIEXPORT jint JNICALL NAME(HashUpdate)(JNIEnv *env, jclass cls, jbyteArray s, jbyteArray data)
{
	int n, ok;
	unsigned char *d;

	SESSION();
	d = jbytes(env, data, &n);
	ok = d && EVP_MD_CTX_get0_md(session(env, s)) && EVP_DigestUpdate(session(env, s), d, n);
	free(d);
	return ok ? 0 : BAD_ARG;
}

JNIEXPORT jint JNICALL NAME(HashFinal)(JNIEnv *env, jclass cls, jbyteArray s, jobject out)
{
	unsigned char h[EVP_MAX_MD_SIZE];
	unsigned int n;

	SESSION();
	if (!EVP_MD_CTX_get0_md(session(env, s)) || !EVP_DigestFinal_ex(session(env, s), h, &n))
		return BAD_ARG;
	set_value(env, out, h, n);
	return 0;
}
