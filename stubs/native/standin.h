// Helpers shared by the native stand-in libraries in this folder (tests only): Java byte arrays, and SM2/SM3/
// symmetric work through OpenSSL 3's libcrypto; not part of the product.
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/core_names.h>
#include <openssl/ec.h>
#include <openssl/evp.h>
#include <openssl/obj_mac.h>
#include <openssl/param_build.h>
#include <openssl/rand.h>

/* a malloc'd copy of a Java byte array (NULL for null), its length in *n */
static inline unsigned char *jbytes(JNIEnv *env, jbyteArray a, int *n)
{
	unsigned char *b;

	*n = a ? (*env)->GetArrayLength(env, a) : 0;
	if (!a || !(b = malloc(*n + 1)))
		return NULL;
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)b);
	return b;
}

/* hands bytes back through the holder's setValue(byte[]) */
static inline void set_value(JNIEnv *env, jobject holder, const void *b, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);

	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
	(*env)->CallVoidMethod(env, holder, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, holder), "setValue",
			"([B)V"), a);
}

static inline void put_le32(unsigned char *p, int v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

/* an SM2 key from the 32-byte private value d and/or the 64-byte point x|y (either may be NULL) */
static inline EVP_PKEY *sm2_key(const unsigned char *d, const unsigned char *xy)
{
	unsigned char pt[65] = { 4 };
	OSSL_PARAM_BLD *b = OSSL_PARAM_BLD_new();
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
	BIGNUM *bn = d ? BN_bin2bn(d, 32, NULL) : NULL;
	OSSL_PARAM *p;
	EVP_PKEY *k = NULL;

	OSSL_PARAM_BLD_push_utf8_string(b, OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0);
	if (xy) {
		memcpy(pt + 1, xy, 64);
		OSSL_PARAM_BLD_push_octet_string(b, OSSL_PKEY_PARAM_PUB_KEY, pt, 65);
	}
	if (bn)
		OSSL_PARAM_BLD_push_BN(b, OSSL_PKEY_PARAM_PRIV_KEY, bn);
	p = OSSL_PARAM_BLD_to_param(b);
	if (EVP_PKEY_fromdata_init(c) <= 0 || EVP_PKEY_fromdata(c, &k, d ? EVP_PKEY_KEYPAIR : EVP_PKEY_PUBLIC_KEY, p) <= 0)
		k = NULL;
	OSSL_PARAM_free(p);
	OSSL_PARAM_BLD_free(b);
	EVP_PKEY_CTX_free(c);
	BN_free(bn);
	return k;
}

/* the 64-byte point x|y of an SM2 key, and its 32-byte d when d is not NULL; 1 on success */
static inline int sm2_raw(EVP_PKEY *k, unsigned char *xy, unsigned char *d)
{
	unsigned char pt[65];
	size_t n = 0;
	BIGNUM *bn = NULL;
	int ok = k && EVP_PKEY_get_octet_string_param(k, OSSL_PKEY_PARAM_PUB_KEY, pt, sizeof pt, &n) && n == 65;

	memcpy(xy, pt + 1, 64);
	if (ok && d)
		ok = EVP_PKEY_get_bn_param(k, OSSL_PKEY_PARAM_PRIV_KEY, &bn) && BN_bn2binpad(bn, d, 32) == 32;
	BN_free(bn);
	return ok;
}

/* SM2 signature of the hash e as r|s (64 bytes); 1 on success */
static inline int sm2_sign(EVP_PKEY *k, const unsigned char *e, int n, unsigned char *rs)
{
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(k, NULL);
	unsigned char der[128];
	const unsigned char *p = der;
	size_t len = sizeof der;
	ECDSA_SIG *s = NULL;
	int ok = c && EVP_PKEY_sign_init(c) > 0 && EVP_PKEY_sign(c, der, &len, e, n) > 0
			&& (s = d2i_ECDSA_SIG(NULL, &p, len)) != NULL && BN_bn2binpad(ECDSA_SIG_get0_r(s), rs, 32) == 32
			&& BN_bn2binpad(ECDSA_SIG_get0_s(s), rs + 32, 32) == 32;

	ECDSA_SIG_free(s);
	EVP_PKEY_CTX_free(c);
	return ok;
}

/* 1 when r|s is the SM2 signature of the hash e */
static inline int sm2_verify(EVP_PKEY *k, const unsigned char *e, int n, const unsigned char *rs)
{
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(k, NULL);
	ECDSA_SIG *s = ECDSA_SIG_new();
	unsigned char *der = NULL;
	int len, ok;

	ECDSA_SIG_set0(s, BN_bin2bn(rs, 32, NULL), BN_bin2bn(rs + 32, 32, NULL));
	len = i2d_ECDSA_SIG(s, &der);
	ok = c && len > 0 && EVP_PKEY_verify_init(c) > 0 && EVP_PKEY_verify(c, der, len, e, n) == 1;
	OPENSSL_free(der);
	ECDSA_SIG_free(s);
	EVP_PKEY_CTX_free(c);
	return ok;
}

/* DER tag-length header; returns its size */
static inline int der_head(unsigned char *p, int tag, int n)
{
	p[0] = tag;
	if (n < 128)
		return p[1] = n, 2;
	if (n < 256)
		return p[1] = 0x81, p[2] = n, 3;
	return p[1] = 0x82, p[2] = n >> 8, p[3] = n, 4;
}

/* a DER INTEGER from a 32-byte unsigned value */
static inline int der_int(unsigned char *p, const unsigned char *v)
{
	int i = 0, pad;

	while (i < 31 && !v[i])
		i++;
	pad = v[i] >> 7;
	p[2] = 0;
	memcpy(p + 2 + pad, v + i, 32 - i);
	return der_head(p, 2, 32 - i + pad) + 32 - i + pad;
}

/* the content of the next DER element of the given tag, its length in *n; NULL when it is not there */
static inline const unsigned char *der_get(const unsigned char **p, const unsigned char *end, int tag, int *n)
{
	const unsigned char *q = *p;
	int k;

	if (end - q < 2 || *q++ != tag)
		return NULL;
	*n = *q++;
	if (*n & 0x80) {
		k = *n & 0x7f;
		if (k > 2 || end - q < k)
			return NULL;
		for (*n = 0; k--;)
			*n = *n << 8 | *q++;
	}
	if (end - q < *n)
		return NULL;
	*p = q + *n;
	return q;
}

/* a DER INTEGER's value as 32 bytes; 1 on success */
static inline int der_int32(const unsigned char **p, const unsigned char *end, unsigned char *v)
{
	int n;
	const unsigned char *q = der_get(p, end, 2, &n);

	while (q && n > 32 && !*q)
		q++, n--;
	if (!q || n > 32)
		return 0;
	memset(v, 0, 32 - n);
	memcpy(v + 32 - n, q, n);
	return 1;
}

/*
 * SM2 encryption (enc = 1) or decryption of n bytes; the ciphertext is C1|C2|C3 = 04|x|y|C2|C3, which OpenSSL
 * holds as DER SEQUENCE { x, y, C3, C2 }. Returns the output length, -1 on failure; out takes n + 97 bytes.
 */
static inline int sm2_crypt(EVP_PKEY *k, int enc, const unsigned char *in, int n, unsigned char *out)
{
	EVP_PKEY_CTX *c = EVP_PKEY_CTX_new(k, NULL);
	unsigned char *der = malloc(n + 128), *q = der + 4;
	const unsigned char *p = der, *c2, *c3, *end;
	size_t len = n + 128;
	int l2, l3, ret = -1;

	if (!c || !der)
		goto done;
	if (enc) {
		if (EVP_PKEY_encrypt_init(c) <= 0 || EVP_PKEY_encrypt(c, der, &len, in, n) <= 0)
			goto done;
		end = der + len;
		if (!(p = der_get(&p, end, 0x30, &l2)) || !der_int32(&p, end, out + 1) || !der_int32(&p, end, out + 33)
				|| !(c3 = der_get(&p, end, 4, &l3)) || l3 != 32 || !(c2 = der_get(&p, end, 4, &l2)))
			goto done;
		out[0] = 4;
		memcpy(out + 65, c2, l2);
		memcpy(out + 65 + l2, c3, 32);
		ret = l2 + 97;
	} else {
		if (n < 97 || in[0] != 4)
			goto done;
		q += der_int(q, in + 1);
		q += der_int(q, in + 33);
		q += der_head(q, 4, 32);
		memcpy(q, in + n - 32, 32);
		q += 32;
		q += der_head(q, 4, n - 97);
		memcpy(q, in + 65, n - 97);
		q += n - 97;
		l2 = q - der - 4;
		l3 = der_head(der, 0x30, l2);
		memmove(der + l3, der + 4, l2);
		len = n;
		if (EVP_PKEY_decrypt_init(c) > 0 && EVP_PKEY_decrypt(c, out, &len, der, l2 + l3) > 0)
			ret = len;
	}
done:
	free(der);
	EVP_PKEY_CTX_free(c);
	return ret;
}

/* starts an SM3 digest with Z = SM3(ENTL|ID|a|b|xG|yG|x|y) of the 64-byte point xy, ready for the message */
static inline int sm3_init_z(EVP_MD_CTX *md, const unsigned char *id, int idlen, const unsigned char *xy)
{
	EC_GROUP *g = EC_GROUP_new_by_curve_name(NID_sm2);
	BIGNUM *v[4] = { BN_new(), BN_new(), BN_new(), BN_new() };
	unsigned char buf[2 + 128], z[32];
	int i, ok = g && EC_GROUP_get_curve(g, NULL, v[0], v[1], NULL)
			&& EC_POINT_get_affine_coordinates(g, EC_GROUP_get0_generator(g), v[2], v[3], NULL);

	buf[0] = idlen * 8 >> 8;
	buf[1] = idlen * 8;
	for (i = 0; i < 4; i++) {
		ok = ok && BN_bn2binpad(v[i], buf + 2 + 32 * i, 32) == 32;
		BN_free(v[i]);
	}
	EC_GROUP_free(g);
	return ok && EVP_DigestInit_ex(md, EVP_sm3(), NULL) && EVP_DigestUpdate(md, buf, 2) && EVP_DigestUpdate(md, id, idlen)
			&& EVP_DigestUpdate(md, buf + 2, 128) && EVP_DigestUpdate(md, xy, 64) && EVP_DigestFinal_ex(md, z, NULL)
			&& EVP_DigestInit_ex(md, EVP_sm3(), NULL) && EVP_DigestUpdate(md, z, 32);
}

/* n bytes through a block cipher without padding (iv NULL for ECB); returns the output length, -1 on failure */
static inline int sym_crypt(const EVP_CIPHER *ci, int enc, const unsigned char *key, const unsigned char *iv,
		const unsigned char *in, int n, unsigned char *out)
{
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int l1 = 0, l2 = 0, ok = c && EVP_CipherInit_ex(c, ci, NULL, key, iv, enc) && EVP_CIPHER_CTX_set_padding(c, 0)
			&& EVP_CipherUpdate(c, out, &l1, in, n) && EVP_CipherFinal_ex(c, out + l1, &l2);

	EVP_CIPHER_CTX_free(c);
	return ok ? l1 + l2 : -1;
}
