package com.ibm.j9.jce.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Keystore whose key entries are held serialized and encrypted under each entry's own password,
 * with that entry's salt and iteration count stored beside the ciphertext.
 */
public class EncryptedKeyStore extends com.ibm.oti.security.provider.KeyStore {

	protected int getKeyStoreMagic() {
		return 0x309;
	}

	protected int getKeyStoreVersion() {
		return 1;
	}

	protected int getKeyStoreOldVeresion() {
		return 0;
	}

	/**
	 * Entries are serialized as whole objects, so salt and iterationCount travel with the
	 * ciphertext. The fixed serialVersionUID keeps entries written earlier readable after the
	 * class changes.
	 */
	public static class EncryptedKeyStoreKey extends KeyStoreKey implements Serializable {

		private static final long serialVersionUID = -8460109054647078657L;

		byte[] salt;
		int iterationCount;

		/**
		 * Each entry gets a fresh random 8-byte salt, so the same key and password give different
		 * ciphertext per entry. The count is fixed at 1024 for new entries, but decryption uses
		 * whatever count the entry stored.
		 */
		public EncryptedKeyStoreKey(Key theKey, char[] password, Certificate[] theChain) throws KeyStoreException {
			super();
			try {
				salt = getSalt();
			} catch (NoSuchAlgorithmException e) {
				// The original exception is dropped, so callers see only this message.
				throw new KeyStoreException("Algorithm not found");
			}
			iterationCount = 1024;
			key = encryptKey(theKey, password, salt, iterationCount);
			chain = theChain;
		}

		private static byte[] getSalt() throws NoSuchAlgorithmException {
			byte[] salt = new byte[8];
			SecureRandom.getInstance("SHA1PRNG").nextBytes(salt);
			return salt;
		}

		/**
		 * Closing the ObjectOutputStream flushes its buffer, so it must happen before toByteArray
		 * or the encoding comes out truncated.
		 */
		private static byte[] encode(Object entry) throws IOException  {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(entry);
			oos.close();
			return os.toByteArray();
		}

		/**
		 * Anything that deserializes to a non-Key is rejected with IOException, which decryptKey
		 * reports as a KeyStoreException.
		 */
		private Key decode(byte[] data) throws java.io.IOException, java.lang.ClassNotFoundException {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object obj = ois.readObject();
			ois.close();
			if (obj instanceof Key) {
				return (Key) obj;
			} else {
				throw new IOException();
			}
		}

		/**
		 * The algorithm name, salt and iteration count here must match decryptKey exactly or the
		 * stored bytes cannot be recovered. Every failure is rethrown as KeyStoreException
		 * carrying only the message.
		 */
		private static byte[] encryptKey(Key key, char[] password, byte[] salt, int iterationCount) throws KeyStoreException {
			try {
				byte[] encodedKey = encode(key);
				PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterationCount);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5andTripleDES");
				SecretKey secretKey = keyFactory.generateSecret(keySpec);

				Cipher cipher = Cipher.getInstance("PBEWithMD5andTripleDES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				return cipher.doFinal(encodedKey);
			} catch (java.security.InvalidKeyException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (java.security.spec.InvalidKeySpecException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (javax.crypto.NoSuchPaddingException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (java.lang.IllegalStateException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (javax.crypto.IllegalBlockSizeException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (javax.crypto.BadPaddingException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			} catch (IOException e) {
				throw new KeyStoreException("Could not encrypt key: " + e.getMessage());
			}
		}

		/**
		 * A wrong password usually fails the padding check or yields bytes that do not
		 * deserialize; both end up as KeyStoreException.
		 */
		private Key decryptKey(char[] password) throws KeyStoreException  {
			try {
				PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterationCount);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5andTripleDES");
				SecretKey secretKey = keyFactory.generateSecret(keySpec);

				Cipher cipher = Cipher.getInstance("PBEWithMD5andTripleDES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				// Here key holds the encrypted serialized bytes, not a Key object.
				byte[] decryptedEncoding = cipher.doFinal(key);
				return decode(decryptedEncoding);
			} catch (java.security.InvalidKeyException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (java.security.spec.InvalidKeySpecException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (javax.crypto.NoSuchPaddingException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (java.lang.IllegalStateException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (javax.crypto.IllegalBlockSizeException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (javax.crypto.BadPaddingException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (IOException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			} catch (ClassNotFoundException e) {
				throw new KeyStoreException("Could not decrypt key: " + e.getMessage());
			}
		}

	} // EncryptedKeyStoreKey

	/**
 	 * Returns the key associated with the alias.
 	 *
 	 * @param alias String the alias used when the key was put into KeyStore
 	 * @param password char[] used when the key was put into KeyStore
 	 * @return the associated key, or null if no key.
 	 * @exception NoSuchAlgorithmException If the algorithm for recovering the key cannot be found
	 * @exception UnrecoverableKeyException If the key cannot be recovered
	 */
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		// Null is returned both for an unknown alias and for a certificate entry. Any failure
		// while decrypting, including a missing algorithm or a wrong password, becomes an
		// UnrecoverableKeyException with no cause.
		Object entry = database.get(alias);
		if (entry == null) {
			return null;
		} else if (entry instanceof EncryptedKeyStoreKey) {
			try {
				return ((EncryptedKeyStoreKey) entry).decryptKey(password);
			} catch (KeyStoreException e) {
				throw new UnrecoverableKeyException();
			}
		} else {
			return null;
		}
	}

	/**
	 * Sets the entry associated with the alias as <code>cert</code>.
	 *
	 * @param alias String containing the alias
	 * @param cert Certificate to associate with alias
	 * @exception KeyStoreException If the alias corresponds to an existing
	 * key.
	 */
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		// An existing certificate entry is replaced, but a key entry under the same alias is never
		// overwritten.
		KeyStoreEntry entry = (KeyStoreEntry) database.get(alias);
		if (entry == null || !(entry instanceof KeyStoreKey)) {
			database.put(alias, new KeyStoreCertificate(cert));
		} else {
			throw new KeyStoreException(Msg.getString("K0185")); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the entry associated with the alias as <code>key</code>. The password used to protect the
	 * key is used to encrypt it before storage.
	 *
	 * @param alias String containing the alias
	 * @param key A key.
	 * @param password Password used to protect the key
	 * @param chain Certificate chain associated with the key
	 * @exception KeyStoreException If the key cannot be encrypted.
	 */
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		// Encryption runs before the put, so if it fails the previous entry under this alias stays
		// in place. Otherwise any existing entry, key or certificate, is replaced without a check.
		KeyStoreKey entry = new EncryptedKeyStoreKey(key, password, chain);
		database.put(alias, entry);
	}

}
