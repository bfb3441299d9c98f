/*
 * Command-line tool that writes a hex dump of a file or stdin to stdout. The static fields declare
 * the options and the input argument and bind each to a data holder. main parses argv into those
 * holders through spec, skips to the chosen offset, and reads in 8192-byte blocks. Each block goes
 * to a HexOutputStream configured from the option values. Exit status is 0 on success and 1 after
 * an I/O error.
 */
package com.ibm.util.tools;

import com.ibm.util.HexOutputStream;
import com.ibm.util.getopt.ArgEater;
import com.ibm.util.getopt.FileData;
import com.ibm.util.getopt.GUITrigger;
import com.ibm.util.getopt.GetOptSpec;
import com.ibm.util.getopt.HelpOption;
import com.ibm.util.getopt.IntegerData;
import com.ibm.util.getopt.Option;
import com.ibm.util.getopt.OptionSet;

import java.io.IOException;
import java.io.InputStream;

public class HexDump {
    static final String cmd = "hexdump";
    static final String doc = "Print hex dumps of binary data.";

    static FileData inFile =
	new FileData("input", "Source file or - from stdin", "-", true,
		     0);

    static IntegerData offset =
	new IntegerData(null, null, 0, 0, Long.MAX_VALUE, null, null);

    static Option offOpt =
	new Option("--offset", 'o',
		   "Start reading at this file offset", offset);

    static IntegerData perLine =
	new IntegerData(null, null, 32, 1, Long.MAX_VALUE, null, null);

    static Option perLineOpt =
	new Option("--bytes-per-line", 'n',
		   "Bytes per line", perLine);

    static IntegerData cluster =
	new IntegerData(null, null, 2, 1, Long.MAX_VALUE, null, null);

    static Option clusterOpt =
	new Option("--cluster-bytes", 'c',
		   "Cluster bytes", cluster);

    static IntegerData label =
	new IntegerData(null, null, 4, 1, Long.MAX_VALUE, null, null);

    static Option labelOpt =
	new Option("--label-digits", 'd',
		   "Number of label digits", label);

    static Option labelsOpt =
	new Option("--labels", 'l',
		   "Put offset labels in front of each line",
		   null);

    static Option upperCase =
	new Option("--upper-case", 'u',
		   "Print digits in upper case",
		   null);

    static Option gui =
	new GUITrigger();

    static Option[] opts = {
        new HelpOption(), gui, offOpt, perLineOpt, clusterOpt,
	     labelOpt, labelsOpt, upperCase
    };

    /**
     * Options come first, then the single input file argument.
     */
    static ArgEater[] args = { new OptionSet(opts, null), inFile };

    static GetOptSpec spec =
	new GetOptSpec(cmd, doc, args, 15,
		       true, gui, null);



    /**
     * Writes a hex dump of the input file to stdout.
     **/
    public static void main(String argv[]) {

	// Fills the data holders that the following lines read.
	spec.parse(argv);
	try {
	    InputStream file = inFile.getInputStream();
	    file.skip(offset.getInt());
	    HexOutputStream out = new HexOutputStream(System.out);
	    out.lowercase = !upperCase.isSet();
	    out.newline = perLine.getInt();
	    out.separate = cluster.getInt();
	    // Either --labels or --label-digits turns labels on; -d 6 alone gives six-digit labels,
	    // while -l alone uses whatever value label currently holds.
	    out.offset = labelsOpt.isSet() || labelOpt.isSet() ? 
			  label.getInt() : 0;
	    byte[] buffer = new byte[8192];
	    int readBytes;
	    // read returns -1 at end of input, which ends the loop.
	    while ((readBytes = file.read(buffer)) > 0) {
		out.write(buffer, 0, readBytes);
	    }
	    file.close();
	    out.close();
	    // An IOException from opening, skipping, reading or writing goes to the handler below
	    // instead and exits with status 1.
	    System.exit(0);
	} catch (IOException e) {
	    System.err.println("Cannot open or read file `" + 
			       inFile.getString() + "': " + e.getMessage());
	    System.exit(1);
	}
    }
}
