/*
 * An exception that carries an LDAP result code and optional server text; describe builds its
 * message once, from the code's name and the text. Names come from a table indexed by code, which
 * a static block fills from pairs of code and name. Codes that are not in the table get a generic
 * "result code" name. Server text arrives as bytes and is decoded as UTF-8.
 */
package com.ibm.ldap;

import com.ibm.ldap.ldapv3.LDAPResult;

import java.io.UnsupportedEncodingException;

/**
 * An LDAP operation that ended with a result code other than success, with the server's text.
 */
public class LDAPException extends Exception
{
  /**
   * Sized so that every listed code is a valid index; entries for unlisted codes stay null.
   */
  private static final String[] NAMES = new String[124];
  static
  {
    String[] pairs = {
      "0", "success", "1", "operationsError", "2", "protocolError", "3", "timeLimitExceeded",
      "4", "sizeLimitExceeded", "5", "compareFalse", "6", "compareTrue",
      "7", "authMethodNotSupported", "8", "strongerAuthRequired", "10", "referral",
      "11", "adminLimitExceeded", "12", "unavailableCriticalExtension",
      "13", "confidentialityRequired", "14", "saslBindInProgress", "16", "noSuchAttribute",
      "17", "undefinedAttributeType", "18", "inappropriateMatching", "19", "constraintViolation",
      "20", "attributeOrValueExists", "21", "invalidAttributeSyntax", "32", "noSuchObject",
      "33", "aliasProblem", "34", "invalidDNSyntax", "36", "aliasDereferencingProblem",
      "48", "inappropriateAuthentication", "49", "invalidCredentials",
      "50", "insufficientAccessRights", "51", "busy", "52", "unavailable",
      "53", "unwillingToPerform", "54", "loopDetect", "64", "namingViolation",
      "65", "objectClassViolation", "66", "notAllowedOnNonLeaf", "67", "notAllowedOnRDN",
      "68", "entryAlreadyExists", "69", "objectClassModsProhibited",
      "71", "affectsMultipleDSAs", "80", "other" };
    for (int i = 0; i < pairs.length; i += 2)
      NAMES[Integer.parseInt(pairs[i])] = pairs[i + 1];
  }

  private final int resultCode;
  private final String errorMessage;

  public LDAPException(int resultCode)
  {
    this(resultCode, null);
  }

  public LDAPException(LDAPResult result)
  {
    // The server's message bytes become text here; null stays null.
    this(result.resultCode, text(result.errorMessage));
  }

  /** The same result, with another text in place of the server's when text is not null. */
  public LDAPException(LDAPException e, String text)
  {
    // Keeps the original code; only the text changes.
    this(e.resultCode, text != null ? text : e.errorMessage);
  }

  private LDAPException(int resultCode, String errorMessage)
  {
    super(describe(resultCode, errorMessage));
    this.resultCode = resultCode;
    this.errorMessage = errorMessage;
  }

  public int getResultCode()
  {
    return resultCode;
  }

  /** The result code's name in RFC 4511. */
  public String getDescription()
  {
    return name(resultCode);
  }

  /** The diagnostic text the server sent, or null. */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  private static String describe(int code, String msg)
  {
    String s = name(code) + " (" + code + ")";
    // E.g. code 32 with text "x" gives "noSuchObject (32): x"; empty or null text leaves just
    // "noSuchObject (32)".
    return msg == null || msg.length() == 0 ? s : s + ": " + msg;
  }

  private static String name(int code)
  {
    String n = code >= 0 && code < NAMES.length ? NAMES[code] : null;
    return n != null ? n : "result code " + code;
  }

  private static String text(byte[] b)
  {
    try
    {
      return b == null ? null : new String(b, "UTF8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Falls back to the platform charset if the UTF8 name is rejected.
      return new String(b);
    }
  }
}
