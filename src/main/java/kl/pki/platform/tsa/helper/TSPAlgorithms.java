/*
 * Checks time-stamp protocol identifiers against static tables that are filled once, when the
 * class loads. Each check has a String form and an ObjectIdentifier form. The String form parses
 * the text into an ObjectIdentifier and delegates to the other form, which looks the identifier up
 * in its map. None of the checks ever returns false: a missing key throws NoSuchAlgorithmException
 * with the identifier in the message. Callers therefore treat a normal return as acceptance and
 * must handle the exception as rejection.
 */
package kl.pki.platform.tsa.helper;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.nist.NistIdentifiers;
import kl.security.pki.pkcs1.Identifiers;

public class TSPAlgorithms
{
	/**
	 * Maps each digest algorithm identifier to its output length in bytes. Lookups rely on
	 * ObjectIdentifier equality and hashing, so an identifier parsed from a string finds the same
	 * entry as a library constant.
	 */
	private static final Map<ObjectIdentifier, Integer> hashAlgoMap = new HashMap<ObjectIdentifier, Integer>();
	private static final Map<ObjectIdentifier, Integer> policyIdMap = new HashMap<ObjectIdentifier, Integer>();
	private static final Map<ObjectIdentifier, Integer> extensionIdMap = new HashMap<ObjectIdentifier, Integer>();

	/**
	 * Lengths are in bytes: SHA-1 maps to 20, SHA-256 to 32 and SHA-512 to 64, and the SM3 entry
	 * also maps to 32.
	 */
	static
	{
		hashAlgoMap.put(Identifiers.md5, new Integer(16));
		hashAlgoMap.put(Identifiers.id_SHA1, new Integer(20));
		hashAlgoMap.put(NistIdentifiers.id_sha224, new Integer(28));
		hashAlgoMap.put(NistIdentifiers.id_sha256, new Integer(32));
		hashAlgoMap.put(NistIdentifiers.id_sha384, new Integer(48));
		hashAlgoMap.put(NistIdentifiers.id_sha512, new Integer(64));
		hashAlgoMap.put(kl.security.gb.Identifiers.id_cn_gmj_algo_sm3, new Integer(32));
		hashAlgoMap.put(kl.security.gb.Identifiers.id_cn_gmj_pm_md, new Integer(64));
	}

	public static boolean isAllowedAlgo(String strOid)
			throws NoSuchAlgorithmException
	{
		ObjectIdentifier oid = new ObjectIdentifier("tspHashOid");
		oid.setValue(strOid);
		return isAllowedAlgo(oid);
	}

	public static boolean isAllowedAlgo(ObjectIdentifier oid)
			throws NoSuchAlgorithmException
	{
		if (hashAlgoMap.get(oid) != null)
			return true;
		else
			throw new NoSuchAlgorithmException("TSP协议中不支持的摘要算法:" + oid);
	}

	public static boolean isAllowedPolicyId(String strPolicyId)
			throws NoSuchAlgorithmException
	{
		ObjectIdentifier oid = new ObjectIdentifier("tspPolicyId");
		oid.setValue(strPolicyId);
		return isAllowedPolicyId(oid);
	}

	public static boolean isAllowedPolicyId(ObjectIdentifier policyId)
			throws NoSuchAlgorithmException
	{
		if (policyIdMap.get(policyId) != null)
			return true;
		else
			throw new NoSuchAlgorithmException("TSP协议中不支持的策略:" + policyId);
	}

	public static boolean isAllowedExtension(String strExtensionId)
			throws NoSuchAlgorithmException
	{
		ObjectIdentifier oid = new ObjectIdentifier("tspExtensionId");
		oid.setValue(strExtensionId);
		return isAllowedExtension(oid);
	}

	public static boolean isAllowedExtension(ObjectIdentifier extensionId)
			throws NoSuchAlgorithmException
	{
		if (extensionIdMap.get(extensionId) != null)
			return true;
		else
			throw new NoSuchAlgorithmException("TSP协议中不支持的扩展项:" + extensionId);
	}

	public static int getHashAlgorithmLength(String strOid)
			throws NoSuchAlgorithmException
	{
		ObjectIdentifier oid = new ObjectIdentifier("tspHashOid");
		oid.setValue(strOid);
		return getHashAlgorithmLength(oid);
	}

	/**
	 * For example, the SM3 identifier returns 32. An unknown identifier throws instead of
	 * returning 0 or -1, so any value returned can be compared directly with the length of a
	 * received digest.
	 */
	public static int getHashAlgorithmLength(ObjectIdentifier oid)
			throws NoSuchAlgorithmException
	{
		Integer length = hashAlgoMap.get(oid);
		if (length != null)
			return length.intValue();
		else
			throw new NoSuchAlgorithmException("TSP协议中不支持的摘要算法:" + oid);
	}
}
