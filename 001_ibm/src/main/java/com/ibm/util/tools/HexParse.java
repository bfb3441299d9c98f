/*
 * Reads a hex dump from stdin and writes the bytes it describes to a file or stdout. main parses
 * argv through spec and opens the output from outFile. It then copies decoded bytes from a
 * HexInputStream over System.in in 8192-byte blocks. Exit status is 0 on success and 1 after an
 * I/O error.
 */
package com.ibm.util.tools;

import com.ibm.util.HexInputStream;
import com.ibm.util.getopt.ArgEater;
import com.ibm.util.getopt.FileData;
import com.ibm.util.getopt.GUITrigger;
import com.ibm.util.getopt.GetOptSpec;
import com.ibm.util.getopt.HelpOption;
import com.ibm.util.getopt.Option;
import com.ibm.util.getopt.OptionSet;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HexParse {
    static final String cmd = "hexparse";
    static final String doc = "Parse hex dumps and write binary data.";

    static FileData outFile =
	new FileData("output", 
		     "Write binary data to this file.\n" +
		     "If file is - then write to sdtout",
		     "-", true, 0);

    static Option labelsOpt =
	new Option("--labels", 'l',
		   "Skip offset labels in front of each line",
		   null);

    static Option gui =
	new GUITrigger();

    static Option[] opts = {
        new HelpOption(), gui, labelsOpt
    };

    static ArgEater[] args = { new OptionSet(opts, null), outFile };

    static GetOptSpec spec =
	new GetOptSpec(cmd, doc, args, 15,
		       true, gui, null);



    /**
     * Reads a hex dump from stdin and writes the binary data to the output file.
     **/
    public static void main(String argv[]) {

	spec.parse(argv);
	try {
	    OutputStream file = outFile.getOutputStream();
	    // PrintStream does not override equals, so this matches only when System.out itself was
	    // returned. The binary data then goes straight to the standard output descriptor instead
	    // of through the PrintStream.
	    if (file.equals(System.out)) {
		file = new FileOutputStream(FileDescriptor.out);
	    }
	    HexInputStream in = new HexInputStream(System.in);
	    // With --labels set, the hex stream is told that lines begin with offset labels to skip.
	    in.offset = labelsOpt.isSet();
	    byte[] buffer = new byte[8192];
	    int readBytes;
	    while ((readBytes = in.read(buffer)) > 0) {
		file.write(buffer, 0, readBytes);
	    }
	    // Both streams are closed only on success; after an exception the process exits directly.
	    in.close();
	    file.close();
	    System.exit(0);
	} catch (IOException e) {
	    System.err.println("Cannot process hex data from file `" + 
			       outFile.getString() + "': " + e.getMessage());
	    System.exit(1);
	}
    }
}
