package com.ibm.jndi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.naming.NamingException;

/**
 * protect and recover share one blob layout. It is SALT_LEN random salt bytes, a 4-byte big-endian
 * length, the cleartext, random filler, and a checksum in the last SALT_LEN bytes. The checksum is
 * DIGEST_LEN bytes long, so SALT_LEN and DIGEST_LEN must stay equal.
 */
final class LDAPEncrypt
{
  private static final int SALT_LEN = 20;
  private static final String DIGEST_ALG = "SHA";
  private static final int DIGEST_LEN = 20;
  /**
   * All methods on one instance share this digest state. Calls on the same instance must not
   * overlap.
   */
  private MessageDigest md;
  
  LDAPEncrypt()
    throws NamingException
  {
    try
    {
      // SHA digests are 20 bytes long, which matches DIGEST_LEN.
      md = MessageDigest.getInstance(DIGEST_ALG);
    }
    catch(NoSuchAlgorithmException ex)
    {
      throw new NamingException("no such algorithm");
    }
  }
  
  byte[] protect(byte[] cleartext, String key)
  {
    if (cleartext == null || key == null)
      throw new IllegalArgumentException();
    
    /* Generate mangled key */
    char[] unicodeKey = key.toCharArray();
    // Each key char becomes two big-endian bytes. recover must build k in exactly the same way.
    byte[] k = new byte[unicodeKey.length * 2];
    
    /* Obscure the password even within this JVM by setting all
     * its values to zero when we're done turning it into bytes
     */
    for(int i = 0, j = 0; i < unicodeKey.length; i++)
    {
      k[j++] = (byte)(unicodeKey[i] >> 8);
      k[j++] = (byte)unicodeKey[i];
      unicodeKey[i] = 0;
    }
    
    /* Create blob, which is salt+length+cleartext+entropy+checksum */
    SecureRandom rand = new SecureRandom();
    
    // The blob length is drawn from 0..1023 and raised when too small. For 10 cleartext bytes,
    // clearBytes is 14 and the minimum is 54, so a draw of 30 becomes 84. Long cleartexts can
    // exceed 1023.
    int random = (rand.nextInt() & 0x7fffffff) % 1024;
    // The 4 length bytes are counted as part of the XORed region.
    int clearBytes = cleartext.length + 4;
    if (random < clearBytes + SALT_LEN + DIGEST_LEN)
      random = random + clearBytes + SALT_LEN + DIGEST_LEN;
      
    byte[] blob = new byte[random];
    rand.nextBytes(blob);
    
    /* Stuff in the actual length of bytes */
    blob[SALT_LEN+0] = (byte)((clearBytes & 0xff000000) >> 24);
    blob[SALT_LEN+1] = (byte)((clearBytes & 0x00ff0000) >> 16);
    blob[SALT_LEN+2] = (byte)((clearBytes & 0x0000ff00) >> 8);
    blob[SALT_LEN+3] = (byte)(clearBytes & 0x000000ff);
      
    /* Finally, put in the actual cleartext */
    System.arraycopy(cleartext, 0, blob, (SALT_LEN + 4), cleartext.length);
    
    /* How many digests are needed to cover the clear bytes? */
    int numTurns = clearBytes / DIGEST_LEN;
    // This rounds up. 14 bytes need 1 turn; 45 bytes need 3 turns, and the last turn uses 5 bytes.
    if (clearBytes % DIGEST_LEN != 0)
      numTurns++;
    
    /* Generate rotating stream cipher */
    byte[] streamBytes = null, s = new byte[clearBytes];
    
    for(int i = 0, j = 0; i < numTurns; i++)
    {
      md.update(k);
      // The first digest is keyed over the salt; each later one chains on the previous digest.
      // recover repeats this chain.
      md.update((i == 0 ? blob : streamBytes), 0, (i == 0 ? SALT_LEN : streamBytes.length));
      streamBytes = md.digest();
      md.reset();
      
      if (i < numTurns-1)
      {
        /* Copy all stream bytes, we will use all of them */
        System.arraycopy(streamBytes, 0, s, j, streamBytes.length);
      }
      else
      {
        /* We are on the last swing, only partial useage of stream */
        System.arraycopy(streamBytes, 0, s, j, (s.length - j));
      }
      j+= DIGEST_LEN;
    }
    
    /* Create checksum */
    md.update(k);
    // The checksum is taken over the plaintext layout, before the XOR below, and covers everything
    // up to the checksum slot, including the salt and filler.
    md.update(blob, 0, blob.length - SALT_LEN);
    byte[] checkSum = md.digest();
    md.reset();
    
    /* Stamp in checksum */
    System.arraycopy(checkSum, 0, blob, blob.length-SALT_LEN, checkSum.length);
    
    /* Do XOR with clear bytes */
    for(int i = 0, j = SALT_LEN; i < clearBytes; i++, j++)
    {
      // Only the length field and cleartext are XORed. The salt, filler and checksum stay as
      // written.
      blob[j] = (byte)(blob[j] ^ s[i]);
    }
    
    /* Obfuscate here again... */
    for(int i = 0; i < k.length; i++)
      k[i] = 0;
    k = null;
    s = null;
    
    return blob;
  }
  
  /**
   * The result depends only on h, so the same bad input always yields the same bytes. Even h
   * builds a five-letter consonant/vowel string and odd h picks from the list. Bit 1 clear
   * capitalizes, and bit 2 clear appends h % 10.
   */
  private byte[] generatePassword(int h)
  {
    String[] words = new String[] {
      "anything", "andy", "kermit", "code", "kristie", "wendy", "plane",
      "anvils", "default", "wargames", "superstage", "extension", "desiree",
      "heinlein", "tarragon", "finite", "summer", "merlin", "rainbow",
      "golfer", "lisa", "toyota", "plover", "stratford", "eileen",
      "uranus", "duncan", "morley", "joy", "mara", "aria", "prince", "karen",
      "gnu", "establish", "jackie", "alphabet", "uucp", "network",
      "golf", "gucci", "system", "gardner", "steph", "sex", "nepenthe",
      "christine", "janice", "lock", "anthropogenic", "sondra", "hello",
      "lynn", "barber", "dieter", "grahm", "chem", "function", "computer",
      "brian", "warren", "suzie", "whatever", "create", "rabbit", "arlene",
      "rules", "sybil", "horse", "snatch", "guess", "daniel", "moguls",
      "pondering", "jody", "jenni", "ronald", "marcy", "persimmon", "laura",
      "virgin", "criminal", "jen", "kerrie", "manager", "word", "shell",
      "eatme", "simon", "bridget", "peter", "ripple", "kristen", "deborah",
      "mars", "console", "whitney", "daisy", "flower", "japan",
    };
    String[] consonants = new String[] {
      "b", "c", "d", "f", "g", "h", "j", "k", "l", "m",
      "n", "p", "q", "r", "s", "t", "v", "w", "x", "y", "z",
    };
    String[] vowels = new String[] { "a", "e", "i", "o", "u" };
    
    /* Clear the sign bit of h */
    h = (h & 0x7fffffff);
     
    String password = null;
    
    /* Build decoy password derived from h */
    if ((h&1) == 0)
      password = consonants[((h & 0x7C00) >> 10) % consonants.length] +
                 consonants[((h & 0x03E0) >> 5) % consonants.length] +
                 vowels[(h & 0007) % vowels.length] +
                 consonants[(h & 0x001F) % consonants.length] +
                 vowels[((h &0x0038) >> 3) % vowels.length];
    else
      password = new String(words[h % words.length]);
    
    /* Should I capitalize the password? */
    if ((h&0x02) == 0)
      password = password.substring(0,1).toUpperCase() + password.substring(1);
    
    /* Should I append a number? */
    if ((h&0x04) == 0)
      password += (h % 10);
    
    /* Return bytes in the platform encoding */
    return password.getBytes();
  }
  
  byte[] recover(byte[] blob, String key)
  {
    if (blob == null || key == null)
      throw new IllegalArgumentException();
    
    /* Seed for the decoy password returned on invalid input */
    int hashcode = new String(blob).hashCode() + key.hashCode();
    
    /* Check for invalid data, and punt */
    if (blob.length < SALT_LEN+4+DIGEST_LEN)
      return generatePassword(hashcode);
    
    /* Generate in array */
    char[] unicodeKey = key.toCharArray();
    byte[] k = new byte[unicodeKey.length * 2];
    
    /* Obscure the password by setting its bytes to zero */
    for(int i = 0, j = 0; i < unicodeKey.length; i++)
    {
      k[j++] = (byte)(unicodeKey[i] >> 8);
      k[j++] = (byte)unicodeKey[i];
      unicodeKey[i] = 0;
    }
    unicodeKey = null;
    
    /* Generate clear piece */
    byte[] clearBytes = blob.clone();
    md.update(k);
    md.update(clearBytes, 0, SALT_LEN);
    byte[] streamBytes = md.digest();
    md.reset();
    
    /* Read this as real length */
    int length = ((clearBytes[SALT_LEN+0] & 0xff)^(streamBytes[0] & 0xff)) << 24;
    length += ((clearBytes[SALT_LEN+1] & 0xff)^(streamBytes[1] & 0xff)) << 16;
    length += ((clearBytes[SALT_LEN+2] & 0xff)^(streamBytes[2] & 0xff)) << 8;
    length += ((clearBytes[SALT_LEN+3] & 0xff)^(streamBytes[3] & 0xff));
    
    /* Check for a sensible length */
    if (length < 4 || length > (clearBytes.length-SALT_LEN-DIGEST_LEN))
      return generatePassword(hashcode);
      
    /* Compute how many turns we need to make, then keep length the same */
    int numTurns = length / DIGEST_LEN;
    if (length % DIGEST_LEN != 0)
      numTurns++;
    
    /* Generate stream again */
    byte[] s = new byte[length];
    
    // The first turn's digest already exists, so at most length bytes of it are copied and the
    // loop starts at turn 1.
    System.arraycopy(streamBytes, 0, s, 0, (streamBytes.length < s.length ? streamBytes.length : s.length));
    
    for(int i = 1, j = DIGEST_LEN; i < numTurns; i++)
    {
      md.update(k);
      md.update(streamBytes);
      streamBytes = md.digest();
      md.reset();
      if (i < numTurns-1)
      {
        /* Copy all stream bytes, we will use all of them */
        System.arraycopy(streamBytes, 0, s, j, streamBytes.length);
      }
      else
      {
        /* We are on the last swing, only partial useage of stream */
        System.arraycopy(streamBytes, 0, s, j, (s.length - j));
      }
      j+= DIGEST_LEN;
    }
    
    /* Finally, get shifted clear text */
    for(int i = 0, j = SALT_LEN; i < length; i++, j++)
    {
      clearBytes[j] = (byte)(clearBytes[j]^s[i]);
    }
    
    /* Strip out interesting part */
    byte[] clearText = new byte[length-4];
    System.arraycopy(clearBytes, SALT_LEN+4, clearText, 0, clearText.length);
    streamBytes = null;
    s = null;
    
    /* Key goes first into the checksum */
    md.update(k);
    // The key is wiped only after being fed to the digest. Moving the wipe earlier would break the
    // checksum.
    for(int i = 0; i < k.length; i++)
      k[i] = 0;
    k = null;
    
    /* Create checksum over the decrypted blob */
    md.update(clearBytes, 0, clearBytes.length - SALT_LEN);
    byte[] checkSum = md.digest();
    md.reset();
    
    /* Verify checksum; on mismatch hand out a decoy password */
    for(int i=0, j=clearBytes.length-SALT_LEN; i < checkSum.length; i++, j++)
    {
      // On a mismatch the generated password is returned instead of an exception. Callers cannot
      // tell a wrong key from success.
      if (checkSum[i] != clearBytes[j])
      {
        clearText = generatePassword(hashcode);
        break;
      }
    }
    
    /* Wipe the decrypted copy */
    for(int i = 0; i < clearBytes.length; i++)
      clearBytes[i] = 0;
    clearBytes = null;
    
    return clearText;
  }

}
