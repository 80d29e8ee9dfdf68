// Stand-in for the OpenSSLUtil native library of the FILE2048OPENSSL engine (tests only): loads a PEM private-key
// file and signs with it through OpenSSL 3's libcrypto; not part of the product.
// Exports the three natives FileEngineOpenssl calls. A key handle is the key's pointer in the caller's 8 bytes.
// _jni_FastSign returns 0, or 1 for no key, 2 for an unknown digest, 3 when OpenSSL fails.
#include <ctype.h>
#include <stdio.h>
#include <strings.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>
#include "standin.h"

#define NAME(f) Java_koal_common_emengine_util_OpenSSLUtil__1jni_1##f

static EVP_PKEY *key_of(JNIEnv *env, jbyteArray h)
{
	uint64_t v = 0;

	if (h && (*env)->GetArrayLength(env, h) == 8)
		(*env)->GetByteArrayRegion(env, h, 0, 8, (jbyte *)&v);
	return (EVP_PKEY *)(uintptr_t)v;
}

JNIEXPORT void JNICALL NAME(LoadPrvKey)(JNIEnv *env, jclass cls, jstring path, jobject handle)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "r");
	uint64_t v = (uintptr_t)(f ? PEM_read_PrivateKey(f, NULL, NULL, NULL) : NULL);

	if (f)
		fclose(f);
	(*env)->ReleaseStringUTFChars(env, path, p);
	set_value(env, handle, &v, 8);
}

/* signs data with the digest named before "with" in alg (SHA1WithRSA, SHA256WithRSA, ...) and the given padding */
JNIEXPORT jint JNICALL NAME(FastSign)(JNIEnv *env, jclass cls, jbyteArray handle, jbyteArray data, jstring alg,
		jint padding, jobject signature)
{
	EVP_PKEY *k = key_of(env, handle);
	const char *a = alg ? (*env)->GetStringUTFChars(env, alg, NULL) : NULL;
	char name[32];
	int i, j, n, ret = 3;
	unsigned char *d, sig[1024];
	size_t len = sizeof sig;
	const EVP_MD *md;
	EVP_MD_CTX *ctx;
	EVP_PKEY_CTX *pc;

	for (i = j = 0; a && a[i] && j < 31 && strncasecmp(a + i, "with", 4); i++)
		if (a[i] != '-')
			name[j++] = tolower(a[i]);
	name[j] = 0;
	if (a)
		(*env)->ReleaseStringUTFChars(env, alg, a);
	if (!k)
		return 1;
	if (!(md = EVP_get_digestbyname(name)))
		return 2;
	d = jbytes(env, data, &n);
	ctx = EVP_MD_CTX_new();
	if (d && EVP_DigestSignInit(ctx, &pc, md, NULL, k) > 0 && EVP_PKEY_CTX_set_rsa_padding(pc, padding) > 0
			&& EVP_DigestSign(ctx, sig, &len, d, n) > 0) {
		set_value(env, signature, sig, len);
		ret = 0;
	}
	EVP_MD_CTX_free(ctx);
	free(d);
	return ret;
}

JNIEXPORT void JNICALL NAME(FreePrvKey)(JNIEnv *env, jclass cls, jbyteArray handle)
{
	EVP_PKEY_free(key_of(env, handle));
}
