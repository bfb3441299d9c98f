package com.ibm.util.tools;

import com.ibm.util.FileName;
import com.ibm.util.RegExp;
import com.ibm.util.getopt.ArgEater;
import com.ibm.util.getopt.ArgList;
import com.ibm.util.getopt.FileData;
import com.ibm.util.getopt.GUITrigger;
import com.ibm.util.getopt.GetOptSpec;
import com.ibm.util.getopt.HelpOption;
import com.ibm.util.getopt.Option;
import com.ibm.util.getopt.OptionSet;
import com.ibm.util.getopt.StringData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.tools.java.Constants;

/**
 * A tool to automate translation of string constants.
 *
 * <p>The tool processes a set of class file, collecting all
 * string constants that are tagged for translation. It then creates
 * the source for a special class that holds these strings and modifies
 * the class files so that all the tagged strings are being replaced by
 * a special pattern that can be resolved at runtime.</p>
 */

public class NLSTool
  implements Constants
{
  static final String cmd = "nlstool";                                           /* Name of the tool as printed to the user */
  static final String doc = "Process class file and collect tagged strings in a Java class file."; /* Descriptive string */

  static Option   verbose = new Option  ("--verbose",  'v',"Verbose", null);      /* -v or --verbose */

  static Option   recurse = new Option  ("--recurse",  'r',
                                          "Recurse into directories", null);     /* -r or --recurse */
  static Option   stdin   = new Option  ("--stdin",  '@', "Read file list from stdin", null); /* -@ or --stdin */

  static FileData    outFile = new FileData
                                          ("outclass",
                                           "A fully qualified Java class name. The output is placed\n" +
                                           "in a file in the current directory named according to the qualified\n" +
                                           "name (a.b.C -> C.java)", null,
                                           false, 0);                            /* Output class name */

  static StringData  file    = new StringData("file|pattern", null, null);      /* One file specification */

  static ArgList     files   = new ArgList
                                          ("{[-x|-i] files}...",
                                           "List of class files to be scanned. Leading -x|-i means exclude|include", file,
                                           0, Integer.MAX_VALUE, false);         /* List of class files to be scanned */

  static Option gui = new GUITrigger(); /* Notice if GUI was requested */

  static Option         opts []                                                 /* The options permitted */
                          = { new HelpOption (),verbose,stdin,recurse };

  static ArgEater       args []                                                 /* The arguments eaten by the applications */
                          = { new OptionSet (opts,null),outFile,files };

  static GetOptSpec     spec = new GetOptSpec (cmd, doc, args ,20,true,null,null); /* GetOpt spec */

  //
  // CRC bytes
  //

  static boolean [] parity  = null;             // Precalculated parity bits


  public static void main (String [] xargs)
  {
    try                                                             // Catch ExitError and others

    {
      spec.parse(xargs);                                            // Parse args

      Hashtable     fl = expandFiles();                             // Expand the file list

      Vector        ss = new Vector();                              // List of strings to be considered
      Hashtable     si = new Hashtable();                           // Map strings into indices


      // All files share ss and si, so a string repeated in several classes receives one index in
      // the bundle.
      for (Enumeration files = fl.keys();files.hasMoreElements();)  // For each file in the list
      {
        String      file = files.nextElement().toString();
        try
        {

          patchFile(file,ss,si);                                    // Do the patching
        }
        catch (Exception exc)
        {
          String msg =
            "Failed to patch class file `" + file + "': "
            + exc;
          System.err.println(cmd + ": "
                             + msg);

          // The first failing file stops the run; files already patched stay patched and no bundle
          // is written.
          throw  new ExitError();
        }

      }

      try
      {
        // The bundle is written only after every file is patched, since indices are assigned
        // during patching.
        dumpStrings(ss,outFile.getString());                        // Dump the repatched strings
      }
      catch (Exception exc)
      {
        String msg =
          "Can't write output file `" + outFile.getString() + "': "
          + exc;
        System.err.println(cmd + ": "
                           + msg);

        throw  new ExitError();
      }
    }
    catch (ExitError err)                                           // If explicitly exiting
    {
      System.exit(1);                                               // Signal an error
    }
    catch (Exception exc)                                           // Other uncaught exceptions are considered as problems
    {
      if (System.getProperty("PRINT.STACKTRACE") != null)           // If requested
        exc.printStackTrace();                                      // Show the stack trace

      System.err.println("Something failed: "
                         + exc);

      System.exit(1);                                               // Signal an error
    }
  }

  /**
   * Expand list of file names and patterns to selection of real existing files.
   *
   * <p>List of files with leading <code>-i</code> (included) and
   * <code>-x</code> (excluded) specification.</p>
   *
   * <p>The plain files must exist -- patterns not.</p>
   *
   * @return A hashtable keyed by the selected file names.
   */

  static Hashtable expandFiles ()
  {
    Hashtable     fl = new Hashtable();                             // The flags hashtable

    Vector        fs;                                               // File list

    if (stdin.isSet())                                              // If reading stdin
    {
      fs = parseFileList(System.in);                                // Parse it
    }
    else                                                            // Otherwise...
    {
      fs = new Vector();                                            // A dummy list
    }

    // The leading "-i" puts the first explicit command-line entry into include mode, also after a
    // stdin list that ended in exclude mode.
    fs.addElement("-i");                                            // Trick to include first file/regexp

    for (Enumeration elems = ((Vector)files.getValue()).elements();  // Iterate over files and patterns
         elems.hasMoreElements();
         )                                                          // collecting them for expansion
    {
      fs.addElement((String)elems.nextElement());                   // Collect them all into one list
    }

    boolean       good    = true;                                   // Exclude->include or include->exclude
    boolean       escape  = false;                                  // Flag for escaped

    for (int up = fs.size(),i = 0;i < up;i++)                       // For all files
    {
      String   pt = (String)fs.elementAt(i);                        // Current pattern

      // A mode flag applies only to the entry directly following it; escape makes a literal "-x"
      // or "-i" after a flag count as a file name.
      if (!escape && pt.compareTo("-x") == 0)                       // Exclude mode
      {
        good   = false;
        escape = true;
      }
      else if (!escape && pt.compareTo("-i") == 0)                     // Include mode
      {
        good   = true;
        escape = true;
      }
      else                                                             // Check include/exclude mode
      {
        escape = false;                                                // A mode flag applies to the next entry only

        if (!good)                                                     // If exclude mode
        {
          String   epe = null;                                         // RegExp exception

          RegExp   re = null;                                          // The RegExp

          try
          {
            re = new RegExp(pt);                                       // Compile the RegExp
          }
          catch (Exception exc)                                        // On trouble...
          {
            epe = exc.toString();                                      // Store exception
          }

          if (epe != null || re == null)                               // Mop up exception
          {
            String msg =
              "Bad regular expression: "
              + epe;
            System.err.println(cmd + ": "
                               + msg);
            throw  new ExitError();
          }

          // Exclusion only removes names collected by earlier entries; files included later are
          // not affected by this pattern.
          for (Enumeration elems = fl.keys();
               elems.hasMoreElements();)                               // Compare all file names
          {
            String      fn = (String )elems.nextElement();           // ...to the pattern

            if (fn.endsWith(".class") && re.match(fn))               // Only class files are excluded by pattern
            {
              // Removing while enumerating a Hashtable's keys may skip or repeat keys; the order
              // of removal follows that enumeration.
              fl.remove(fn);                                            // Eliminate
            }
          }
        }
        else                                                        // Otherwise include mode
        {
          File         file  = new File(FileName.canonicalize(pt,FileName.allSeparators,
                                                              File.separatorChar));
          String       cname = FileName.canonicalize(pt,
                                                      FileName.allSeparators,'/');  // A canonical version
          if (!file.exists())                                          // If doesn't exists
          {
            System.err.println(cname
                               + " does not exist - ignored."); // Not interested in it
          }
          else                                                              // If exists
          {
            // Without --recurse a directory is stored as a single key, whose value is the File
            // rather than Boolean.TRUE; main then tries to patch it as a file.
            if (file.isDirectory() && !recurse.isSet())                     // Directory selected
            {
              fl.put(cname,file);
            }
            else
            {
              // Only names ending in ".class" are kept from the expansion, so other files are
              // silently skipped.
              String []  nms = FileName.recurse(cname,null); // Recurse down the names

              for (int n = nms.length,j = 0;j < n;j++)                      // Put all the files into the list
              {
                if (nms[j].endsWith(".class"))
                  fl.put(nms[j],Boolean.TRUE);
              }
            }
          }
        }
      }
    }

    return  fl;
  }

  /**
   * Parse a file list.
   *
   * @param in Input stream to read the files from
   */

  static Vector parseFileList (InputStream in)
  {
    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // The reader
      Vector        fl = new Vector();                                     // The result

      boolean       glob    = true;                // Glob names


      // Lines starting with '#' are comments; leading blanks and tabs are stripped and empty lines
      // skipped.
      for (String line,l,raw;(line = reader.readLine()) != null;)
                                                                      // For all lines
      {
        char []     buff = null;                                      // General buffer
        int         off;                                              // General offset
        int         len = (line.length());                     // # character in the line

        // A '#' only counts as a comment marker in column one, before leading spaces are stripped.
        if (len > 0 && line.charAt(0) == '#')                           // If comment
          continue;                                                     // Go to the next line

        for (off = 0;                                                   // Find first non-space
             off < len && (line.charAt(off) == ' ' || line.charAt(off) == '\t');
             off++);                                                    // Skip leading spaces

        raw = line.substring(off); len -= off;                            // Skip them

        if (raw.length() == 0)                                          // If empty string
          continue;                                                     // Next line

        if (raw.compareTo("-x") == 0)                                 // Look for include/exclude mode
        {
          glob = false;
          fl.addElement(raw);
        }
        else if (raw.compareTo("-i") == 0)                            // Look for include/exclude mode
        {
          glob = true;
          fl.addElement(raw);
        }
        else                                                            // Neither of them...
        {
          boolean  globbed = false;                  // Once-only globbing

          // Include names are globbed at once against the file system; exclude entries stay raw so
          // that expandFiles compiles them as regular expressions.
          if (glob)                                                     // In include mode glob the name
          {
            String []  nms = FileName.match("\0\uffff\0\uff00\u00ff",raw); // Glob the names

            // An unmatched pattern only warns, so the run continues with the other entries.
            if (nms.length == 0)                                        // No matches
            {
              System.err.println("(Warning) "
                                 + raw
                                 + " did not match anything."); // Not interested in it
            }

            for (int up = nms.length,i = 0;i < up;i++)                  // Put all the files into the list
              fl.addElement(nms[i]);
          }
          else
          {
            fl.addElement(raw);                      // Add to list
          }

        }
      }

      return  fl;
    }
    catch (Exception err)
    {
      String msg =
        "Failed to read stdin: " + err.toString();
      System.err.println(cmd + ": "
                         + msg);

      throw  new ExitError();
    }
  }

  /**
   * Patch a class file.
   *
   * @param filename Name of the file to patch
   * @param ss       List of strings processed so far
   * @param si       Hash of strings processed for a quick check
   */

  static void patchFile (String filename,Vector ss,Hashtable si)
    throws IOException
  {
    File        oldfile = new File(filename);                     // Reference file
    File        newfile = new File(filename
                                   + ".patched"); // New file

    // Output goes to a ".patched" sibling so that the original stays intact until the patch
    // completes.
    DataInputStream oldstr = new DataInputStream(new BufferedInputStream(new FileInputStream(oldfile))); // Input stream

    DataOutputStream newstr = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(newfile)));

    boolean patched;
    try
    {
      patched = patch(oldstr,newstr,ss,si,filename);
    }
    catch (IOException exc)
    {
      newfile.delete();                                             // Remove tmp file
      throw   exc;                                                  // Propagate new exception
    }
    catch (RuntimeException exc)
    {
      newfile.delete();                                             // Remove tmp file
      throw   exc;                                                  // Propagate new exception
    }

    // The output must be flushed and closed before renaming; an open stream could leave the file
    // incomplete or the rename refused.
    newstr.close();                         // Close the top one now
    oldstr.close();

    if (!patched)                                                   // Not a 45.3 class file
    {
      newfile.delete();                                             // The original stays as it was
      return;
    }

    // The original is removed first because renameTo may refuse to overwrite an existing target.
    oldfile.delete();

    // If renaming fails after the delete, the patched file is kept, as it is the only copy left.
    if (!newfile.renameTo(oldfile))                         // Rename the file to the old file
    {
      System.err.println("nlstool: Can't rename patched file to original file: " + newfile);
      throw  new ExitError();

    }
  }

  /**
   * Patch the contents of the class file for NLS purposes.
   *
   * <p>We recognize string constants tagged for NLS, and convert them into
   * string pointers suitable for fast execution.
   *
   * @param  in   Stream to be used to read the class file (but only the relevant parts)
   * @param  out  Stream to hold the output (real results)
   * @param  ss   List of strings identified so far
   * @param  si   Map string to indices
   * @param  path File name to be used for diagnostics
   * @return <code>false</code> if it is not a 45.3 class file, which is left as it is
   **/

  static boolean patch (DataInputStream in,DataOutputStream out,
                     Vector ss,Hashtable si,String path)
    throws IOException
  {
    //
    // Read the magic number (0xcafebabe)
    //

    int magic = in.readInt();

    if (magic != 0xCAFEBABE)                                        // Must be a Java class file
    {
      System.err.println("nlstool: Not a class file (bad magic) - ignored: "
                         + path);
      // patchFile then drops the output and keeps the original.
      return false;
    }

    out.writeInt(magic);                                            // Write out magic

    //
    // Accept class file format version 45.3 only.
    //

    short       minor   = in.readShort();                  // Minor format version
    short       major   = in.readShort();                  // Major format version

    if (minor != 3 || major != 45)                                  // Check the version
    {
      System.err.println("nlstool: Wrong class file version: "
                         + minor + "." + major);

      // As with a bad magic, the original is kept.
      return false;
    }

    out.writeShort(minor);                                          // Write out minor version
    out.writeShort(major);                                          // Write out major version
    // Read as a signed short, so a pool count above 32767 turns negative and the loop copies no
    // entries.
    short       maxcon = in.readShort();                   // The number of constants in the pool
    out.writeShort(maxcon);                                         // Write out constant pool count

    // Pool entries are numbered from 1 to maxcon - 1, so entry count is maxcon - 1.
    for (int i = 1;i < maxcon;i++)                                  // Go thru contants in the pool
    {
      byte        ckind = in.readByte();                    // Read the kind of constants

      out.writeByte(ckind);                                         // Write the kind

      String      s;                                      // A string
      String      x;                                      // ..and it's extension

      switch (ckind)
      {
        case CONSTANT_UTF8:                                 // String kind
          s = in.readUTF();
          if (isNLSString(s))
          {
            if (verbose.isSet())
              System.out.println("patching NLS string '"
                                 + s + "'");

            //  Strings already collected from any scanned file reuse
            //  their index; new strings are appended to the list.

            int   indx = 0;                                // Index of the string


            // The four-char header is dropped, so the bundle holds only the visible text. The same
            // text from different files maps to one index.
            String      ss_s = s.substring(4);          // String value

            Object      olookup = si.get(ss_s);     // Search in the table

            if (olookup != null)                                        // If string is present
            {
              indx = ((Integer )olookup).intValue();
            }
            else                                                        // If string has to be added
            {
              // New strings get the next free slot, so an index equals the position in ss and thus
              // the array index in the generated bundle class.
              indx = ss.size();                                      // Index of the string

              ss.addElement(ss_s);                  // Collect new string

              si.put(ss_s,new Integer(indx));             // Remember the string
            }

            // Only the four header chars are rewritten, so the string length and the rest of the
            // body are unchanged.
            s = patchString(s,indx);                     // Patch the string body

          }

          out.writeUTF(s);

          break;

        case CONSTANT_INTEGER:
          out.writeInt(in.readInt());

          break;

        case CONSTANT_FLOAT:
          out.writeFloat(in.readFloat());

          break;

        // Long and double constants take two pool slots, so the loop counter skips the unused
        // second slot.
        case CONSTANT_LONG:                                 // 2-item
          out.writeLong(in.readLong());
          i++;

          break;

        // Same two-slot rule as for long constants.
        case CONSTANT_DOUBLE:                               // 2-item
          out.writeDouble(in.readDouble());
          i++;

          break;

        case CONSTANT_CLASS:
        case CONSTANT_STRING:                               // Items with single index

          out.writeShort(in.readShort());

          break;

        case CONSTANT_FIELD:
        case CONSTANT_METHOD:
        case CONSTANT_INTERFACEMETHOD:                           // Items with double index
        case CONSTANT_NAMEANDTYPE:
          out.writeShort(in.readShort());
          out.writeShort(in.readShort());

          break;

        default:
          // An unknown tag makes the layout of the rest unreadable, so the file is rejected and
          // patchFile removes the temporary output.
          throw  new IOException("invalid tag: " + ckind);
      }
    }

    //
    // We're now outside the constant pool. Just copy out everything that's coming.
    //

    byte []     buff = new byte [8 * 1024];                             // Buffer for copying
    int         i    = 0;                                       // Read counter

    // Everything after the pool holds no string bodies and is copied byte for byte; pool indices
    // stay valid because no entry was added or removed.
    while ((i = in.read(buff,0,buff.length)) > 0)
    {
      out.write(buff,0,i);
    }
    return true;
  }

  /**
   * Check if string contains a valid NLS pattern inside.
   *
   * @return <code>true</code> if the pattern is found.
   **/

  static boolean isNLSString (String s)
  {
    // Tagged strings carry a four-char header, so anything of length four or less can't hold both
    // header and text.
    if (s.length() < 5)
      return  false;
    else
    {

      char [] buff = new char [4];

      s.getChars(0,4,buff,0);

      //
      // If the string really holds a dynamic value, it's
      // contain a kid of a digital signature, built by
      // crc0/crc1 pair.
      //

      if (buff[2] < 0x80 && buff[3] < 0x80                     // A tag holds no char above 127
          && buff[1] == crc1(buff[2],buff[3])                    // Check CRC1
          && buff[0] == crc0(buff[1],buff[2],buff[3]))        // Check CRC0
      {
        return  true;
      }
      else
      {
        return  false;
      }
    }
  }

  /**
   * Patch string.
   *
   * @param  s    String to be patched.
   * @param  indx  Index to embed into the string.
   * @return  Patched string
   **/

  static String patchString (String s,int indx)
  {
    char [] buff = new char [s.length()];

    s.getChars(0,s.length(),buff,0);

    //
    // Encode the index in base 127: low digit in position 3,
    // high digit in position 2 (both offset by one)
    //

    buff [3] = (char)((indx % 0x7f) + 1);
    // Index is split into two base-127 digits, each shifted up by one so neither slot is ever
    // zero. Example: indx 300 gives buff[3] = 300 % 127 + 1 = 47 and buff[2] = 300 / 127 + 1 = 3.
    // Indices of 127*127 or more make buff[2] exceed 127 and fall outside the parity table.
    buff [2] = (char)((indx / 0x7f) + 1);

    //
    // Add a single controll byte
    //

    buff [1] = crc1(buff[2],buff[3]);

    //
    // Calculate for the first position the parity-based check
    // character, so we can detect that the string is not a
    // "natural" one
    //

    buff [0] = crc0(buff[1],buff[2],buff[3]);

    return  new String(buff);
  }

  //
  // Use the computed CRC values to compute the parity checks
  // CRC1 -- multiply LowByte and HighByte, take modulo 127 and add 1
  // CRC0 -- calculate odd/even parity on buffer [1], [2], [3]
  //

  static char crc1 (char l,char h)
  {
    // Result always lies in 1..127. Example: l = 3, h = 47 gives 141 % 127 + 1 = 15.
    return  (char)((l * h) % 0x7f + 1);
  }

  static char crc0 (char m,char l,char h)
  {
    // Result always lies in 1..4, the sum of three parity bits plus one. Arguments must be below
    // 128, because parity() indexes a 128-entry table.
    return  (char)(parity(m) + parity(l) + parity(h) + 0x01);
  }

  /**
   * Calculate parity of the character given.
   *
   * @param  ch  Character to be checked.
   * @return Value <code>0</code> if parity is even, <code>1</code> if parity is odd
   **/
  static int parity (char ch)
  {
    //
    // Use the look-up table to get the job done
    //

    if (parity == null)                                             // If the bit array hasn't been initialized yet
    {
      parity = new boolean [128];

      for (int i = 0;i < 128;i++)                                   // For all possible chars
      {
        int         par = 0;                                // Parity counter

        for (int cmp = 0;cmp < 8;cmp++)
        {
          if ((i & (1 << cmp)) > 0) par++;                         // Count a bit
        }

        parity [i] = ((par & 0x01) > 0);                                        // Odd number of bits set
      }
    }

    // A char of 128 or more throws ArrayIndexOutOfBoundsException here; isNLSString passes none.
    if (parity [ch])
      return  1;
    else
      return  0;
  }

  static void dumpStrings (Vector ss,String ofn)
    throws IOException
  {
    String      cn    = ofn;                          // Qualified name of the string bundle class
    String      pn = cn;                        // Name of the output file
    String      cls   = cn;                       // Class name of the string bundle class
    String      pkg   = "";                                       // Package name

    int         inx   = cn.lastIndexOf('.');             // Find the package/class boundary

    // A leading dot (inx 0) counts as no package, so the whole name becomes the class name.
    if (inx > 0)                                                    // If package specified
    {
      pkg          = cn.substring(0,inx);           // Use it
      pn = cls      = cn.substring(inx + 1);
    }

    // The file goes in the current directory under the simple class name, e.g. "a.b.C" gives
    // "C.java".
    pn += ".java";                                         // Add the source suffix

    DataOutputStream   out = new DataOutputStream
                               (new BufferedOutputStream
                                (new FileOutputStream(pn)));

    out.writeBytes(
                   (inx > 0 ? "package " + pkg + ";\n" : "") + "public class " + cls + " extends com.ibm.util.StringBundle {\n\n" + "  public " + cls + "() {\n" + "    super(new String[] {\n");

    // The comment shows each entry's index, which must match the index embedded in the patched
    // constants.
    for (int i = 0;i < ss.size();i++)
    {
      out.writeBytes("          /* " + i + " */ ");

      quoteString(((String )ss.elementAt(i)),out);

      out.writeBytes(",\n");
    }
    out.writeBytes("        });\n  }\n\n}\n");

    out.close();
  }

  static void quoteString (String s,DataOutputStream out)
    throws IOException
  {
    char [] buff = new char [s.length()];

    s.getChars(0,s.length(),buff,0);

    out.write('\"');

    for (int i = 0;i < buff.length;i++)
    {
      char        c = buff [i];

      // Chars above Latin-1 and control chars are escaped because writeBytes keeps only the low
      // byte of each char.
      if (c > 0xff || Character.isISOControl(c))                    // If not latin1 or an ISO control character
      {
        if (c == '\n') out.writeBytes("\\n");                               // If newline
        else if (c == '\r') out.writeBytes("\\r");                          // If carriage return
        else if (c == '\t') out.writeBytes("\\t");                          // If tab
        else
        {
          // Prefix zeros then keep the last four digits, e.g. 0x1f gives "001f".
          String      s_hex = "0000" + Integer.toHexString(c & 0xffff); // zero-pad

          out.writeBytes("\\u"            // Unicode substitution
                         + s_hex.substring(s_hex.length() - 4));
        }
      }
      else                                                              // Latin1 or ASCII
      {
        // Only backslash and double quote need escaping inside a Java string literal.
        if (c == '\\' || c == '\"') out.write('\\');                 // Escape backslash and double-quotes

        out.write(c);
      }
    }

    out.write('\"');
  }

  static void error (String msg)
  {
    System.err.println(cmd + ": "
                       + msg);

    // Callers stop here; main turns ExitError into exit status 1.
    throw  new ExitError();
  }


  /**
   * An Error rather than an Exception, so the per-file catch blocks of Exception in main don't
   * swallow it.
   */
  private static class ExitError
    extends Error
  {
    ExitError()
    {
    }
  }
}
