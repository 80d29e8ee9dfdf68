/*
 * Converts RSA private keys into DER files in an output directory, using one of two modes chosen
 * by the argument count. With two arguments, main Base64-decodes a PKCS#8 key, extracts the inner
 * RSA key and writes it to a randomly numbered file. With three, it loads a JKS keystore and a
 * properties file of Base64 public keys keyed by alias, then exports each key entry that has a
 * matching public key. Both modes hand the RSA key to writeToFile, which reports failures on
 * standard output rather than throwing.
 */
package koal.common.emengine.util.sjy42a;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.RSAPrivateKey;
import kl.security.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.Properties;

import koal.common.emengine.EMUtils;

public class PrivateKeyImportPrepare {

	private static String	version		= "0.1.1";

	/**
	 * Serves as both the keystore password and every entry's key password; entries whose key
	 * cannot be recovered with it are skipped.
	 */
	public static final String	KOAL_JKS_PWD	= "koaljkspasswd";

	/**
	 * Writes the DER encoding of the key, replacing any existing file; a null name or key only
	 * prints a message, and an encoding failure is silently ignored.
	 */
	private static void writeToFile(String fileName, RSAPrivateKey rsaPrvKey) {
		if (fileName == null) {
			outln("write to fileName not exist :" + fileName);
		} else if (rsaPrvKey == null) {
			outln("write to rsaKey is null");
		} else {
			try {
				FileOutputStream os = new FileOutputStream(fileName);
				try {
					os.write(rsaPrvKey.encode());
				} finally {
					os.close();
				}
			} catch (FileNotFoundException e) {
				outln("outfile  cann't create " + fileName);
			} catch (EncodeException e) {// NOSONAR
			} catch (IOException e) {
				outln("outfile  cann't write " + fileName);
			}
		}
	}

	public static void main(String[] args) {
		outln("PrivateKeyImportPrepare Tools Ver " + version);

		if (args.length < 2 || args.length > 3) {
			outHelp();
			return;
		}

		// The output directory is the last argument in both modes, so one existence and directory
		// check covers both forms.
		String outdir = args[args.length - 1];
		File f = new File(outdir);
		if (!f.exists()) {
			outln("outdir not exist :" + outdir);
		} else if (!f.isDirectory()) {
			outln("outdir not directory :" + outdir);
		} else if (args.length == 2) {
			String b64SunPrviateKey = args[0];
			// Strings shorter than ten characters are rejected before any decoding is attempted.
			if (b64SunPrviateKey == null || b64SunPrviateKey.length() < 10) {
				outln("b64SunPrviateKey format check fail  :"
						+ b64SunPrviateKey);
			} else {
				byte[] privateKey = null;

				try {
					privateKey = Base64.decode(b64SunPrviateKey.getBytes());
				} catch (Exception ex) {
					outln("b64SunPrviateKey Base64.decode fail  :"
							+ b64SunPrviateKey);
				}

				// Yields 0 to 100 inclusive, e.g. 0.995 * 101 = 100.49, truncated to 100, giving
				// privateKey100.dat; a repeated number overwrites an earlier file.
				int num = (int) (Math.random() * 101) + 0;
				File out = new File(outdir + "/privateKey" + num + ".dat");
				if (privateKey != null) {
					RSAPrivateKey rsaPrvKey = null;
					try {
						PrivateKeyInfo keyInfo = new PrivateKeyInfo(
								"private key info");
						// The PKCS#8 wrapper is decoded first; its privateKey field holds the raw
						// RSA key encoding, which is decoded second.
						keyInfo.decode(privateKey);
						rsaPrvKey = new RSAPrivateKey("rsa");
						rsaPrvKey.decode((byte[]) keyInfo.getPrivateKey()
								.getValue());

						writeToFile(out.getAbsolutePath(), rsaPrvKey);
					} catch (DecodeException ex) {
						outln("b64SunPrviateKey  parse fail  :"
								+ b64SunPrviateKey);
					}

				}

			}
		} else if (args.length == 3) {
			String jksFile = args[0];
			String pubkeyFile = args[1];
			// 公钥
			Properties m_pubkeyPool = new Properties();
			File fpub = new File(pubkeyFile);
			if (fpub.exists()) {
				FileInputStream fin;
				try {
					fin = new FileInputStream(pubkeyFile);
					try {
						m_pubkeyPool.load(fin);
					} finally {
						fin.close();
					}
				} catch (IOException e) {
					outln("pubkeyFile  load  fail  :" + pubkeyFile);
				}
			} else {
				outln("pubkeyFile  not  exist  :" + pubkeyFile);
			}

			// 私钥
			KeyStore store = null;
			File fjks = new File(jksFile);
			int storeSize = 0;
			if (fjks.exists()) {

				try {
					store = KeyStore.getInstance("JKS");
				} catch (KeyStoreException e) {// NOSONAR
				}
				try {
					FileInputStream fis = new FileInputStream(fjks);
					try {
						store.load(fis, KOAL_JKS_PWD.toCharArray());
					} finally {
						fis.close();
					}
				} catch (Exception ex) {

					outln("jksFile  load  fail  :" + jksFile);
				}

				try {
					storeSize = store.size();
				} catch (KeyStoreException e) {// NOSONAR
				}
			} else {
				outln("jksFile  not  exist  :" + jksFile);
			}

			// An empty public key pool, an unloaded store or an empty store each end the run with
			// this single message.
			if (m_pubkeyPool.size() == 0 || store == null || storeSize == 0) {
				outln("no key in store");
			} else {

				int validsize = 0;
				int processsize = 0;
				try {
					// 统计有效数量
					if (storeSize > 0) {
						Key key = null;
						String keyAlias = null;
						for (Enumeration enumeration = store.aliases(); enumeration
								.hasMoreElements();) {
							keyAlias = (String) enumeration.nextElement();

							if (store.isKeyEntry(keyAlias)) {
								try {
									key = store.getKey(keyAlias,
											KOAL_JKS_PWD.toCharArray());
									validsize++;
									key = null;
								} catch (Exception ex) {
									continue;
								}
							}
						}
					}

					// 开始遍历
					if (validsize > 0) {
						KeyPair[] kps = new KeyPair[validsize];

						PrivateKey key = null;
						String keyAlias = null;
						int i = 0;
						int nNotFind = 0;
						for (Enumeration enumeration = store.aliases(); enumeration
								.hasMoreElements();) {
							keyAlias = (String) enumeration.nextElement();
							if (store.isKeyEntry(keyAlias)) {
								try {

									key = (PrivateKey) store.getKey(keyAlias,
											KOAL_JKS_PWD.toCharArray());

									// 检查公钥
									String strPubKey = m_pubkeyPool
											.getProperty(keyAlias);
									if (strPubKey == null) {
										outln("Can't find it's pub key in store:"
												+ keyAlias);

										// Advancing i here ties file numbers to entry position, so
										// skipped aliases leave gaps, e.g. if the second entry
										// lacks a public key the third is written to PrivateKey3.
										i++;
										nNotFind++;
										continue;
									} else {
										outln("KeyPair " + keyAlias + ":");
										outln("==Base64 PublicKey: "
												+ strPubKey);
									}

									RSAPrivateKey rsaPrvKey = EMUtils
											.getRSAPrivateKey(key);
									int num = i + 1;
									// The file gets no extension, unlike the .dat file of the
									// two-argument mode.
									String fileName = outdir + "/PrivateKey"
											+ num;
									writeToFile(fileName, rsaPrvKey);
									outln("==Base64 PrivateKey: "
											+ new String(Base64.encode(key
													.getEncoded())));

									outln("Success write PrivateKey Der RSA Value "
											+ num);
									processsize++;

									i++;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

						}

					}
				} catch (KeyStoreException ex) {
					outln("keystore parse fail");
				}
				// processsize counts only entries written here, so it can be below validsize when
				// public keys are missing.
				outln("process compelet, process size is " + processsize);
			}

		} else {
			outHelp();
		}

	}

	private static void outHelp() {
		outln("java -classpath .;koal_emengine-1.5.6.1.jar koal.common.emengine.util.sjy42a.PrivateKeyImportPrepare b64SunPrviateKey outdir");
		outln("java -classpath .;koal_emengine-1.5.6.1.jar koal.common.emengine.util.sjy42a.PrivateKeyImportPrepare F:/FileEngineStore.jks F:/FileEngineStore.pub outdir");
	}

	private static void outln(String s) {
		System.out.println(s);
	}

}
