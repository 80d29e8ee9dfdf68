// Stand-in for the SJK1219JniNativeImpl native library of the SJK1219RSA/SJK1219ECC engines and SJK1219ManagerTools
// (tests only): a card whose containers "00" to "09" hold RSA-1024 pairs and "10" to "19" SM2 pairs, one per key id
// (0 exchange, 1 signature), each made in memory at its first use with OpenSSL 3's libcrypto; not part of the product.
// Exports the natives SJK1219Manager calls. The user PIN is 12345678; every call but the version, load and log-in
// ones needs a log-in. SM1 (SCB2, 0x05000001) and SSF33 (0x06000001) are unpublished: SM4 in ECB mode is computed in
// their place (same key and block size). Key blobs are big-endian word counts, each followed by that many 4-byte
// words: RSA n, e, d with their words in reverse order, SM2 x|y and d in order. A symmetric key is a 24-byte blob:
// its algorithm id 0x03000001 little-endian, 4 zero bytes, the 16-byte key. RSA signs and verifies a 20-byte SHA-1
// hash (PKCS#1 type 1) and encrypts with PKCS#1 type 2; SM2 signs a 32-byte hash as r|s, its ciphertexts are
// C1|C2|C3. A call that fails returns its SJK1219Error code; before the log-in, KL_ERR_LOGIN.
#include <openssl/rsa.h>
#include "standin.h"

#define NAME(f) Java_koal_common_emengine_jni_sjk1219_SJK1219JniNativeImpl__1jni_1##f
#define PIN "12345678"
#define SYM_KEY_ALG 0x03000001
#define ERR_LOGIN -100003
#define ERR_GET_LIB_VER -100101
#define ERR_GEN_RANDOM -100102
#define ERR_GEN_KP_EX -100103
#define ERR_GEN_KP -100104
#define ERR_GET_PK -100105
#define ERR_GEN_KEY -100106
#define ERR_ENCRYPT -100109
#define ERR_DECRYPT -100110
#define ERR_PKE -100111
#define ERR_SKD -100112
#define ERR_SIGN -100113
#define ERR_VERIFY -100114

static int loaded, logged_in;
static EVP_PKEY *keys[20][2];	/* by container and key id */

#define LOGGED_IN() if (!logged_in) return ERR_LOGIN

/* the container's number, 0-19, from its name; -1 for a container the card does not hold */
static int container(JNIEnv *env, jstring name)
{
	const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	int n = s && strlen(s) == 2 && s[0] >= '0' && s[0] <= '1' && s[1] >= '0' && s[1] <= '9' ? (s[0] - '0') * 10 + s[1]
			- '0' : -1;

	if (s)
		(*env)->ReleaseStringUTFChars(env, name, s);
	return n;
}

/* a new pair of the container's algorithm */
static EVP_PKEY *new_pair(int c)
{
	return c < 10 ? EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)1024) : EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
}

/* the pair held in a container under a key id, made at its first use */
static EVP_PKEY *key(JNIEnv *env, jstring name, int id)
{
	int c = container(env, name);

	if (c < 0 || id < 0 || id > 1)
		return NULL;
	if (!keys[c][id])
		keys[c][id] = new_pair(c);
	return keys[c][id];
}

static int is_rsa(EVP_PKEY *k)
{
	return EVP_PKEY_get_base_id(k) == EVP_PKEY_RSA;
}

/* a big-endian word count, then the n bytes of v as words, in reverse order when rev; returns the end */
static unsigned char *put_words(unsigned char *p, const unsigned char *v, int n, int rev)
{
	int i, w = n / 4;

	p[0] = w >> 24; p[1] = w >> 16; p[2] = w >> 8; p[3] = w;
	for (i = 0; i < w; i++)
		memcpy(p + 4 + 4 * i, v + 4 * (rev ? w - 1 - i : i), 4);
	return p + 4 + n;
}

/* a key as the card's public-key blob, or key-pair blob when priv; 0 on failure */
static int put_key(JNIEnv *env, EVP_PKEY *k, int priv, jobject out)
{
	static const char *names[] = { OSSL_PKEY_PARAM_RSA_N, OSSL_PKEY_PARAM_RSA_E, OSSL_PKEY_PARAM_RSA_D };
	static const int sizes[] = { 128, 4, 128 };
	unsigned char b[288], v[128], d[32], *p = b;
	BIGNUM *bn;
	int i, ok = 1;

	if (!is_rsa(k)) {
		if (!sm2_raw(k, v, priv ? d : NULL))
			return 0;
		p = put_words(p, v, 64, 0);
		if (priv)
			p = put_words(p, d, 32, 0);
	}
	for (i = 0; is_rsa(k) && ok && i < (priv ? 3 : 2); i++) {
		bn = NULL;
		ok = EVP_PKEY_get_bn_param(k, names[i], &bn) && BN_bn2binpad(bn, v, sizes[i]) == sizes[i];
		p = put_words(p, v, sizes[i], 1);
		BN_free(bn);
	}
	if (ok)
		set_value(env, out, b, p - b);
	return ok;
}

/* RSA: PKCS#1 signature of a SHA-1 hash (sign), its check, encryption (enc) or decryption; 1 on success */
static int rsa_op(EVP_PKEY *k, int op, const unsigned char *in, int n, unsigned char *out, size_t *len)
{
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(k, NULL);
	int ok = c && (op == 's' ? EVP_PKEY_sign_init(c) : op == 'v' ? EVP_PKEY_verify_init(c) : op == 'e'
			? EVP_PKEY_encrypt_init(c) : EVP_PKEY_decrypt_init(c)) > 0 && EVP_PKEY_CTX_set_rsa_padding(c,
			RSA_PKCS1_PADDING) > 0;

	if (ok && (op == 's' || op == 'v'))
		ok = n == 20 && EVP_PKEY_CTX_set_signature_md(c, EVP_sha1()) > 0;
	if (ok)
		ok = (op == 's' ? EVP_PKEY_sign(c, out, len, in, n) : op == 'v' ? EVP_PKEY_verify(c, out, *len, in, n)
				: op == 'e' ? EVP_PKEY_encrypt(c, out, len, in, n) : EVP_PKEY_decrypt(c, out, len, in, n)) == 1;
	EVP_PKEY_CTX_free(c);
	return ok;
}

JNIEXPORT jstring JNICALL NAME(getVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "SJK1219 stand-in 1.0");
}

JNIEXPORT jint JNICALL NAME(GetLibVer)(JNIEnv *env, jclass cls, jobject version)
{
	jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, version), "append",
			"(Ljava/lang/String;)Ljava/lang/StringBuffer;");

	if (!loaded)
		return ERR_GET_LIB_VER;
	(*env)->CallObjectMethod(env, version, append, (*env)->NewStringUTF(env, "1.0"));
	return 0;
}

JNIEXPORT jint JNICALL NAME(OnLoad)(JNIEnv *env, jclass cls)
{
	loaded = 1;
	return 0;
}

JNIEXPORT jint JNICALL NAME(UnOnLoad)(JNIEnv *env, jclass cls)
{
	loaded = logged_in = 0;
	return 0;
}

JNIEXPORT jboolean JNICALL NAME(AMS_1ULogon)(JNIEnv *env, jclass cls, jstring pin)
{
	const char *s = pin ? (*env)->GetStringUTFChars(env, pin, NULL) : NULL;

	logged_in = loaded && s && !strcmp(s, PIN);
	if (s)
		(*env)->ReleaseStringUTFChars(env, pin, s);
	return logged_in ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NAME(AMS_1Logoff)(JNIEnv *env, jclass cls)
{
	logged_in = 0;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL NAME(GenRandom)(JNIEnv *env, jclass cls, jint len, jobject out)
{
	unsigned char *r;
	int ok;

	LOGGED_IN();
	if (len <= 0 || len > 65536)
		return ERR_GEN_RANDOM;
	r = malloc(len);
	ok = r && RAND_bytes(r, len);
	if (ok)
		set_value(env, out, r, len);
	free(r);
	return ok ? 0 : ERR_GEN_RANDOM;
}

/* a pair of the container's algorithm, handed out and not kept */
JNIEXPORT jint JNICALL NAME(GenKPEx)(JNIEnv *env, jclass cls, jstring name, jobject out)
{
	int c = container(env, name), ok;
	EVP_PKEY *k;

	LOGGED_IN();
	k = c < 0 ? NULL : new_pair(c);
	ok = k && put_key(env, k, 1, out);
	EVP_PKEY_free(k);
	return ok ? 0 : ERR_GEN_KP_EX;
}

/* a new pair in the container under the key id, in place of the one there */
JNIEXPORT jint JNICALL NAME(GenKP)(JNIEnv *env, jclass cls, jstring name, jint id)
{
	int c = container(env, name);
	EVP_PKEY *k;

	LOGGED_IN();
	if (c < 0 || id < 0 || id > 1 || !(k = new_pair(c)))
		return ERR_GEN_KP;
	EVP_PKEY_free(keys[c][id]);
	keys[c][id] = k;
	return 0;
}

JNIEXPORT jint JNICALL NAME(GetPK)(JNIEnv *env, jclass cls, jstring name, jint id, jobject out)
{
	EVP_PKEY *k;

	LOGGED_IN();
	k = key(env, name, id);
	return k && put_key(env, k, 0, out) ? 0 : ERR_GET_PK;
}

JNIEXPORT jint JNICALL NAME(GenKey)(JNIEnv *env, jclass cls, jint alg, jobject out)
{
	unsigned char b[24] = { 0 };

	LOGGED_IN();
	put_le32(b, alg);
	if (alg != SYM_KEY_ALG || !RAND_bytes(b + 8, 16))
		return ERR_GEN_KEY;
	set_value(env, out, b, 24);
	return 0;
}

/* SM1 or SSF33 (as SM4, ECB) with a key blob from GenKey, on whole blocks */
static int symm(JNIEnv *env, jint alg, jbyteArray key, jbyteArray data, jobject out, int enc)
{
	int kn, n, ok = 0;
	unsigned char *k, *d, *r, head[8] = { 0 };

	LOGGED_IN();
	k = jbytes(env, key, &kn);
	d = jbytes(env, data, &n);
	r = d ? malloc(n + 16) : NULL;
	put_le32(head, SYM_KEY_ALG);
	if ((alg == 0x05000001 || alg == 0x06000001) && k && kn == 24 && !memcmp(k, head, 8) && r && n > 0
			&& n % 16 == 0 && (n = sym_crypt(EVP_sm4_ecb(), enc, k + 8, NULL, d, n, r)) >= 0) {
		set_value(env, out, r, n);
		ok = 1;
	}
	free(k);
	free(d);
	free(r);
	return ok ? 0 : enc ? ERR_ENCRYPT : ERR_DECRYPT;
}

JNIEXPORT jint JNICALL NAME(Encrypt)(JNIEnv *env, jclass cls, jint alg, jbyteArray key, jbyteArray data, jobject out)
{
	return symm(env, alg, key, data, out, 1);
}

JNIEXPORT jint JNICALL NAME(Decrypt)(JNIEnv *env, jclass cls, jint alg, jbyteArray key, jbyteArray data, jobject out)
{
	return symm(env, alg, key, data, out, 0);
}

/* public-key encryption (enc) or private-key decryption with a container's pair */
static int pk_crypt(JNIEnv *env, jstring name, jint id, jbyteArray data, jobject out, int enc)
{
	EVP_PKEY *k;
	int n, ok = 0;
	unsigned char *d, *r;
	size_t len;

	LOGGED_IN();
	k = key(env, name, id);
	d = jbytes(env, data, &n);
	r = d ? malloc(n + 256) : NULL;
	len = n + 256;
	if (k && r && is_rsa(k))
		ok = rsa_op(k, enc ? 'e' : 'd', d, n, r, &len);
	else if (k && r)
		ok = (n = sm2_crypt(k, enc, d, n, r)) >= 0, len = n;
	if (ok)
		set_value(env, out, r, len);
	free(d);
	free(r);
	return ok ? 0 : enc ? ERR_PKE : ERR_SKD;
}

JNIEXPORT jint JNICALL NAME(PKE)(JNIEnv *env, jclass cls, jstring name, jint id, jbyteArray data, jobject out)
{
	return pk_crypt(env, name, id, data, out, 1);
}

JNIEXPORT jint JNICALL NAME(SKD)(JNIEnv *env, jclass cls, jstring name, jint id, jbyteArray data, jobject out)
{
	return pk_crypt(env, name, id, data, out, 0);
}

JNIEXPORT jint JNICALL NAME(Sign)(JNIEnv *env, jclass cls, jstring name, jint id, jbyteArray data, jobject out)
{
	EVP_PKEY *k;
	int n, ok = 0;
	unsigned char *d, r[128];
	size_t len = sizeof r;

	LOGGED_IN();
	k = key(env, name, id);
	d = jbytes(env, data, &n);
	if (k && d && is_rsa(k))
		ok = rsa_op(k, 's', d, n, r, &len);
	else if (k && d)
		ok = n == 32 && sm2_sign(k, d, n, r), len = 64;
	if (ok)
		set_value(env, out, r, len);
	free(d);
	return ok ? 0 : ERR_SIGN;
}

/* 0 when the signature is the container's over the hash, ERR_VERIFY when it is not or cannot be checked */
JNIEXPORT jint JNICALL NAME(VerifyEx)(JNIEnv *env, jclass cls, jstring name, jint id, jbyteArray data, jbyteArray sig)
{
	EVP_PKEY *k;
	int n, sn, ok = 0;
	unsigned char *d, *s;
	size_t len;

	LOGGED_IN();
	k = key(env, name, id);
	d = jbytes(env, data, &n);
	s = jbytes(env, sig, &sn);
	len = sn;
	if (k && d && s && is_rsa(k))
		ok = rsa_op(k, 'v', d, n, s, &len);
	else if (k && d && s)
		ok = n == 32 && sn == 64 && sm2_verify(k, d, n, s);
	free(d);
	free(s);
	return ok ? 0 : ERR_VERIFY;
}
