// Stand-in for the SimpleEngine native library of the SJY15_V_1_0 engine (tests only): a device holding ten RSA-1024
// key pairs under the handles 1 to 10, each made in memory at its first use with OpenSSL 3's libcrypto; not part of
// the product. Exports the four natives SJY15_v_1_0_Engine calls; they return 0, or -1 before initEMC, -2 for a
// handle the device does not hold, -3 when the work fails.
#include <stdio.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>
#include "standin.h"

#define NAME(f) Java_com_zentafen_engine_SimpleEngine_##f
#define NKEYS 10

static int opened;
static EVP_PKEY *keys[NKEYS];

static EVP_PKEY *key(int h)
{
	if (h < 1 || h > NKEYS)
		return NULL;
	if (!keys[h - 1])
		keys[h - 1] = EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)1024);
	return keys[h - 1];
}

JNIEXPORT jint JNICALL NAME(initEMC)(JNIEnv *env, jobject self, jobject params)
{
	opened = 1;
	return 0;
}

/* "private handle,public handle,Base64 PKCS#1 public key," for each pair, into the caller's buffer */
JNIEXPORT jint JNICALL NAME(getALLPubKeyStoreInEmc)(JNIEnv *env, jobject self, jbyteArray buf)
{
	char s[8192];
	unsigned char der[300], b64[404], *p;
	int h, n = 0;

	if (!opened)
		return -1;
	for (h = 1; h <= NKEYS; h++) {
		p = der;
		if (!key(h) || i2d_PublicKey(key(h), NULL) > (int)sizeof der)
			return -3;
		EVP_EncodeBlock(b64, der, i2d_PublicKey(key(h), &p));
		n += snprintf(s + n, sizeof s - n, "%d,%d,%s,", h, h, b64);
	}
	if (n >= (int)sizeof s || n > (*env)->GetArrayLength(env, buf))
		return -3;
	(*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *)s);
	return 0;
}

/* the private-key operation with PKCS#1 padding: type 1 (sign) or type 2 decryption */
static jint rsa_op(JNIEnv *env, jstring handle, jbyteArray in, jobject out, int sign)
{
	const char *hs = handle ? (*env)->GetStringUTFChars(env, handle, NULL) : NULL;
	EVP_PKEY *k = hs ? key(atoi(hs)) : NULL;
	EVP_PKEY_CTX *c;
	unsigned char *d, r[512];
	size_t len = sizeof r;
	int n, ret = -3;
	jbyteArray a;

	if (hs)
		(*env)->ReleaseStringUTFChars(env, handle, hs);
	if (!opened || !k)
		return opened ? -2 : -1;
	d = jbytes(env, in, &n);
	c = EVP_PKEY_CTX_new(k, NULL);
	if (d && (sign ? EVP_PKEY_sign_init(c) : EVP_PKEY_decrypt_init(c)) > 0
			&& EVP_PKEY_CTX_set_rsa_padding(c, RSA_PKCS1_PADDING) > 0
			&& (sign ? EVP_PKEY_sign(c, r, &len, d, n) : EVP_PKEY_decrypt(c, r, &len, d, n)) > 0) {
		a = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)r);
		(*env)->SetObjectField(env, out, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, out), "value", "[B"), a);
		ret = 0;
	}
	EVP_PKEY_CTX_free(c);
	free(d);
	return ret;
}

/* priEnc(String prvKeyHandle, byte[] in, ReturnByteArray out) */
JNIEXPORT jint JNICALL NAME(priEnc__Ljava_lang_String_2_3BLcom_zentafen_engine_data_ReturnByteArray_2)(JNIEnv *env,
		jobject self, jstring handle, jbyteArray in, jobject out)
{
	return rsa_op(env, handle, in, out, 1);
}

/* priDec(String prvKeyHandle, byte[] in, int nEncType, ReturnByteArray out): PKCS#1 v1.5, the type is not read */
JNIEXPORT jint JNICALL NAME(priDec__Ljava_lang_String_2_3BILcom_zentafen_engine_data_ReturnByteArray_2)(JNIEnv *env,
		jobject self, jstring handle, jbyteArray in, jint type, jobject out)
{
	return rsa_op(env, handle, in, out, 0);
}
