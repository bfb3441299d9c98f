package com.ibm.jndi;

/**
 * STAND-IN for the Windows-only native library (registry, system folder, logon domain) that
 * LDAPDNS and LDAPUserInfo call. Every call of it stands behind an os.name check for Windows, so
 * on this platform it is never reached; if it is, it answers as a system without that value.
 */
class LDAPNative
{
  static String GetSystemDirectory()
  {
    return System.getenv("SystemRoot") != null ? System.getenv("SystemRoot") + "\\system32" : "";
  }

  static String GetLogonDomain() throws LDAPNativeException
  {
    throw new LDAPNativeException("no logon domain on this platform");
  }

  static Object GetRegistryValue(int hive, String path, String name)
  {
    return null;
  }

  static void SetRegistryValue(int hive, String path, String name, Object value)
      throws LDAPNativeException
  {
    throw new LDAPNativeException("no registry on this platform");
  }

  static void DeleteRegistryValue(int hive, String path, String name) throws LDAPNativeException
  {
    throw new LDAPNativeException("no registry on this platform");
  }
}
