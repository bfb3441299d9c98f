package com.ibm.productivity.tools.core;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.container.XEnumeration;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * STAND-IN part of the office host: a headless LibreOffice (soffice from Debian's packages, or
 * the program the system property officehost.soffice names) started on first use with a profile
 * of its own, and reached over UNO on a loopback port.
 */
public class Office
{
  private static Process process;
  private static XComponentLoader loader;
  private static File profile;

  static
  {
    // however this JVM ends, an office it started ends with it
    Runtime.getRuntime().addShutdownHook(new Thread(Office::shutDown));
  }

  /** The office's URL of a file: file:///path. */
  public static String url(String path)
  {
    return new File(path).toURI().toString().replaceFirst("^file:/(?!/)", "file:///");
  }

  /** Loads url ("private:factory/swriter" and the like, or a file URL) as a hidden document. */
  public static synchronized XComponent load(String url, boolean readOnly) throws Exception
  {
    PropertyValue hidden = new PropertyValue();
    hidden.Name = "Hidden";
    hidden.Value = Boolean.TRUE;
    PropertyValue ro = new PropertyValue();
    ro.Name = "ReadOnly";
    ro.Value = Boolean.valueOf(readOnly);
    XComponent doc = loader().loadComponentFromURL(url, "_blank", 0, new PropertyValue[] { hidden, ro });
    // the office gives no document where it cannot load one (a file another office holds, say)
    if (doc == null)
      throw new IOException("the office cannot load " + url);
    return doc;
  }

  private static XComponentLoader loader() throws Exception
  {
    if (loader != null)
      return loader;
    int port;
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    profile = File.createTempFile("officehost", "");
    profile.delete();
    process = new ProcessBuilder(System.getProperty("officehost.soffice", "soffice"), "--headless",
        "--invisible", "--nologo", "--norestore", "--nodefault", "--nolockcheck",
        "-env:UserInstallation=" + profile.toURI(),
        "--accept=socket,host=127.0.0.1,port=" + port + ";urp;").inheritIO().start();
    XComponentContext local = Bootstrap.createInitialComponentContext(null);
    XUnoUrlResolver resolver = UnoRuntime.queryInterface(XUnoUrlResolver.class,
        local.getServiceManager().createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", local));
    Exception last = null;
    for (int i = 0; i < 120; i++)
    {
      try
      {
        XComponentContext remote = UnoRuntime.queryInterface(XComponentContext.class, resolver.resolve(
            "uno:socket,host=127.0.0.1,port=" + port + ";urp;StarOffice.ComponentContext"));
        loader = UnoRuntime.queryInterface(XComponentLoader.class, remote.getServiceManager()
            .createInstanceWithContext("com.sun.star.frame.Desktop", remote));
        return loader;
      }
      catch (com.sun.star.connection.NoConnectException e)
      {
        last = e;
        Thread.sleep(250);
      }
    }
    throw last;
  }

  /** Ends the office, if it was started, and removes its profile. */
  static synchronized void shutDown()
  {
    try
    {
      if (loader != null)
      {
        // closed first, unsaved, so that the office ends and leaves no lock files behind
        XDesktop desktop = UnoRuntime.queryInterface(XDesktop.class, loader);
        XEnumeration docs = desktop.getComponents().createEnumeration();
        while (docs.hasMoreElements())
        {
          XCloseable doc = UnoRuntime.queryInterface(XCloseable.class, docs.nextElement());
          if (doc != null)
            doc.close(true);
        }
        desktop.terminate();
        process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
      }
    }
    catch (Exception e)
    {
      // the office is going anyway
    }
    if (process != null)
    {
      process.descendants().forEach(ProcessHandle::destroy);
      process.destroy();
    }
    if (profile != null)
      try (Stream<Path> files = Files.walk(profile.toPath()))
      {
        files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
      catch (IOException e)
      {
        // nothing left to remove
      }
    loader = null;
    process = null;
    profile = null;
  }
}
