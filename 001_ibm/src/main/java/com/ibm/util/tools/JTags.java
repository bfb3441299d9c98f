/*
 * Writes an Emacs TAGS file for Java sources. main parses the options and opens the tags file for
 * append or truncation. It treats each remaining argument as either a .java file or a package name
 * resolved on the class path. genFileTags parses each source with the javac BatchEnvironment,
 * reads the file's bytes, and calls appendTag for every class and each of its fields. The entries
 * collect in a buffer that is written after a section header naming the file and the entry length.
 * With --oo-details each entry also carries class and member details built from the parsed
 * definitions.
 */
package com.ibm.util.tools;

import com.ibm.util.getopt.ArgEater;
import com.ibm.util.getopt.ArgList;
import com.ibm.util.getopt.FileData;
import com.ibm.util.getopt.GUITrigger;
import com.ibm.util.getopt.GetOptSpec;
import com.ibm.util.getopt.HelpOption;
import com.ibm.util.getopt.Option;
import com.ibm.util.getopt.OptionSet;
import com.ibm.util.getopt.PathData;
import com.ibm.util.getopt.StringData;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.ClassDefinition;
import sun.tools.java.ClassFile;
import sun.tools.java.ClassPath;
import sun.tools.java.Constants;
import sun.tools.java.FieldDefinition;
import sun.tools.java.Identifier;
import sun.tools.javac.BatchEnvironment;

public class JTags implements Constants {
    /**
     * Separator placed between the parts of the detail text.
     */
    static String DD="";
    /**
     * Compared by reference in genFileTags: extraTag stays this very object only while details are
     * off.
     */
    static String NODETAILS="";
    static String Srestargs = "Java source files or Java package qualifiers";
    static String Stagopt = "Write TAGS to this file" + 
	                    " (by default './TAGS')";
    static String Sclassopt = "The classpath where to look for packages" + 
	                      " and classes" ;
    static String Sprefix = "A path which is prefixed to all file names " +
	                    "emitted to a TAGS file";
    static String Sappend = "Append to the specified tags file. " +
	                    "Otherwise truncate it.";
    static String Soodetails = "Emit oo-details into the TAGS file. " + 
	"Normal etags.el will\nnot evaluate this information. " + 
	"You need a hacked version of etags.el.\n" +
	"The details allow you to resolve methods with respect to classes.\n" +
	"Try to find the toString of a certain class with normal tags :-)";

    /**
     * At least one source spec is required.
     */
    static ArgList restargs = new ArgList("src-spec", Srestargs, 
					  new StringData(null, null, null), 
					  1, 100000, false);

    static FileData tagfile = 
	new FileData("file", null, "TAGS", false, 0);

    static PathData classarg = 
	new PathData("path", null, System.getProperty("java.class.path"), 
		     0, null);

    static StringData prefix =
	new StringData("path", null, "");

    static Option prefixopt =
	new Option("--prefix", '\0', Sprefix, prefix);

    static Option tagopt =
	new Option("--tags", 't', Stagopt, tagfile);

    static Option classopt =
	new Option("--classpath", 'c', Sclassopt, classarg);

    static Option appendopt =
	new Option("--append", 'a', Sappend, null);

    static Option verbose =
	new Option("--verbose", 'v', 
		   "Print something about the progress", null);

    static Option oodetails =
	new Option("--oo-details", '\0', Soodetails, null);

    static Option guiopt =
	new GUITrigger();

    static Option[] opts = {
	new HelpOption(), guiopt, verbose, tagopt, appendopt, prefixopt, 
	   classopt, oodetails
    };

    static ArgEater[] args = { new OptionSet(opts, null), restargs };      

    static GetOptSpec cmd =
 	new GetOptSpec("jtags", null, args, 
		       20, 
		       true, guiopt, null);       

    /**
     * Writes an Emacs TAGS file for the given source files and packages.
     **/
    public static void main(String argv[]) {
	DataOutput output=null;
	

	cmd.parse(argv);
	// A non-empty prefix gets a trailing separator, so "src" becomes "src/" on Unix before it is
	// joined to each file path.
	String pathPrefix = prefix.getString();
	if (pathPrefix.length() > 0 &&
	    !pathPrefix.endsWith(File.separator)) {
	    pathPrefix += File.separator;
	}

	try {
	    // Appending opens the file read-write and seeks to its end; otherwise a new stream
	    // truncates it. Both types implement DataOutput, which is all genFileTags uses.
	    if (appendopt.isSet()) {
		RandomAccessFile output2 = 
		    new RandomAccessFile(tagfile.getFile(), "rw");
		output2.seek(output2.length());
		output = output2;
	    } else {
		output = new DataOutputStream
		    (new FileOutputStream(tagfile.getFile()));
	    }
	} catch (IOException e) {
	    System.err.println("cannot access TAGS file '" +
		tagfile.getFile() +
		"': " + e.getMessage());
	    // Exiting here means output is set whenever the loop below runs.
	    System.exit(1);
	}

	ClassPath classpath = new ClassPath(classarg.getPathString
					    (File.pathSeparatorChar));
	for (int i = 0, max = restargs.numberOfArgs(); i < max; i++) {
	    String spec = ((StringData)restargs.getNthArg(i,null)).getString();
	    // A spec counts as a file name only if it ends in .java and the first dot after the last
	    // separator is the suffix's. "src/Foo.java" is a file, while "java.lang" or "a.b.Foo.java"
	    // is looked up as a package.
	    if (spec.endsWith(".java") &&
		spec.indexOf('.', spec.lastIndexOf(File.separatorChar) + 1) == spec.length()-5) {
		// a file name
		genFileTags(output, classpath, new ClassFile(new File(spec)),
			    pathPrefix);
	    } else { try {
		// Each source file the package lookup finds on the class path gets its own section; an
		// IOException skips the whole package and moves on to the next spec.
		sun.tools.java.Package pack = new sun.tools.java.Package(classpath,
					   Identifier.lookup(spec));
		for (Enumeration x = pack.getSourceFiles(); 
		     x.hasMoreElements(); ) {
		    genFileTags(output, classpath, (ClassFile)x.nextElement(),
				pathPrefix);
		}
	    } catch (IOException e) {
		System.err.println("I/O Exception: " +
				   e.getMessage() + 
				   " - package ignored!");
	    }}
	}
    }

    /**
     * Progress output only when --verbose is set.
     */
    static void print (String ln) { if (verbose.isSet()) {
	System.out.println(ln);
    }}

    private static void genFileTags (DataOutput output, ClassPath classpath,
				     ClassFile file, String pathPrefix) {
	print ("Generating TAGS for file " + file.getPath());
	
	BatchEnvironment environment = new BatchEnvironment(classpath);
	StringBuffer tagbuffer = new StringBuffer();
	try {
	    environment.parseFile(file);

            // The raw bytes are kept because the parser's positions are offsets into this file,
            // and appendTag copies the tag line text from them.
            FileInputStream finput = new FileInputStream(file.getPath());
	    byte[] buffer = new byte[finput.available()];
	    finput.read(buffer);
	    finput.close();

	    Enumeration classes = environment.getClasses();
	    String extraTag;
	    // null when details are wanted, so the reference checks below differ from NODETAILS and
	    // detail text is built for each class and field.
	    extraTag = oodetails.isSet() ? null : NODETAILS;
	    while (classes.hasMoreElements()) {
		ClassDeclaration declaration = (ClassDeclaration)classes.nextElement();
		ClassDefinition definition = declaration.getClassDefinition();
		if (definition != null) {
		    print(" * " + definition);
		    if (extraTag != NODETAILS) {
			// Class detail: the full class name, then the superclass short name, "<" and the class
			// short name.
			ClassDeclaration xtend = definition.getSuperClass();
			extraTag = DD + definition.getName() + DD +
			    xtend.getName().getName() + "<" +
			    definition.getName().getName() + DD;
		    }
		    // Each class entry precedes its field entries, which follow getFirstField/getNextField
		    // order.
		    appendTag(tagbuffer, buffer,
			      definition.getWhere(), extraTag);
		    for (FieldDefinition field = definition.getFirstField();
			 field != null; field = field.getNextField()) {
			// Field detail: the field name with its class's short name, then the qualified form
			// Class.field.
			if (extraTag != NODETAILS) {
			    extraTag = DD + field.getName() + ":" +
				field.getClassDefinition().getName().getName() +
				DD + field.getClassDefinition().getName().getName() +
				"." + field.getName() + DD;
			}
			appendTag(tagbuffer, buffer,
				  field.getWhere(), extraTag);
		    }
		}
	    }
	    // Section header: a form feed line, then the prefixed path, a comma and the length of the
	    // collected entries.
	    output.writeBytes("\f\n" + pathPrefix + file.getPath() + "," + tagbuffer.length() + "\n");
	    output.writeBytes(tagbuffer.toString());
	    return;
	} catch (IOException e) {
	    // A failure while parsing or reading skips the file without writing anything for it, since
	    // nothing is written before all entries are built.
	    System.err.println("I/O exception - file ignored!");
	    return;
	}
    }

    /**
     * Builds one etags entry: the text from the start of the tag's line to the end of the
     * identifier, a DEL character, the extra text, the line number, a comma and the offset of the
     * line start. For position (12 << 18) | 300, the line is 12 and the offset 300. If that line
     * starts at 290 and "Foo" sits at 300, the text spans bytes 290 to 302 and the entry ends in
     * "12,290".
     */
    private static void appendTag(StringBuffer output, byte[] buffer, 
				  int position, String extra) {
	// the upper bits hold the line number, the lower 18 bits the file offset
	int line = position >>> 18;
	position = position & (1024 * 256 - 1);
	int lineStart = position;
	// Stops just after a newline or carriage return, or at the start of the file.
	while (lineStart > 0 &&
	       buffer[lineStart-1] != '\n' && buffer[lineStart-1] != '\r') {
	    lineStart--;
	}
	int identEnd = position;
	// Scans forward over ASCII letters, digits, '_' and '$'; any other byte ends the identifier.
	while (identEnd < buffer.length &&
	       (((buffer[identEnd] >= '0' &&buffer[identEnd] <= '9') ||
		 (buffer[identEnd] >= 'a' &&buffer[identEnd] <= 'z') ||
		 (buffer[identEnd] >= 'A' &&buffer[identEnd] <= 'Z') ||
		 buffer[identEnd] == '_' ||
		 buffer[identEnd] == '$'))) {
	    identEnd++;
	}
	// This byte constructor with high byte 0 turns each byte into one char.
	output.append(new String(buffer, 0, lineStart,
				 identEnd - lineStart));
	output.append("\u007f");
	output.append(extra);
	output.append(line);
	output.append(",");
	output.append(lineStart);
	output.append("\n");
    }
}
