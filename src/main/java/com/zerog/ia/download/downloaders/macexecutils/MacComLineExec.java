/*
 * Splits a command line into tokens, URL-encodes each token when MRJ_20 is set, and starts the
 * result as a process. execCommandLine calls formatCommandLine, which runs getArgArray and then
 * formatCommandsForPlatform on the same array. MRJ_20 is fixed once, at class load, and decides
 * whether encoding happens.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

public class MacComLineExec {

    public static boolean MRJ_20;

    static {
        // MRJ_20 is true only when java.version is exactly "1.1.3"; any other version string
        // leaves arguments unencoded.
        if (System.getProperty("java.version").equals("1.1.3")) {
            MRJ_20 = true;
        } else {
            MRJ_20 = false;
        }
    }
    
	public static boolean execCommandLine( String line, boolean debug) {

		Process p = null; 
   		String finalArgs[] = formatCommandLine(line); 
		
		try {
			if(debug) System.err.println("EXEC 2----------------------------- BEGIN");
				
			// The environment is a one-element array holding an empty string, and the process is
			// not waited on, so true means only that exec started it; false comes only from an
			// IOException.
			p = Runtime.getRuntime().exec(finalArgs, new String[]{""});
		
		} catch (IOException e) {

		    System.err.println("EXEC ------------------------------ ERROR");
            System.err.println("Your arguments were " + finalArgs);
			e.printStackTrace();
			System.err.println("EXEC ------------------------------ END");
			return false;
		}
		
        System.err.println("not waiting for process to complete.");
		if(debug) System.err.println("EXEC ------------------------------ END");
		
		return true;
	}


	public static  String[] formatCommandLine(String line) {
		
		String commandsArray[] = getArgArray(line);
		
		formatCommandsForPlatform(commandsArray);
		
		return commandsArray;
		
	}
	
	
	/*
	 * Encodes the individual arguments:
	 * 			- for MRJ 2.0 all characters not
	 * 			legal in URLs will be escaped
	 */
	
	public static void formatCommandsForPlatform(String[] commands) {
		
		for (int i = 0; i < commands.length; i++) {
			// Rewrites the caller's array in place; with MRJ_20 false the array is left unchanged.
			if(MRJ_20) commands[i] =  MacURLEncoder.encode(commands[i]);
		}
		
	}
	
	/*
	 * Breaks up the command into individual commands
	 */
	
	public static String[] getArgArray(String line) {
		
		Vector commands = new Vector();
		MacQuotStrmTok st = new MacQuotStrmTok(new StringReader(line));
        String command = null;
        try {
        	// keep only tokens of the three quoting types
        	while ((command = st.getNextToken()) != null) {
            		// Only token types -10, -11 and -12 are kept; tokens of any other type are
            		// dropped.
            		if(st.getType() == -10) {
                		commands.addElement(command);
            		} else if (st.getType() == -11) {
            		    commands.addElement(command);
            		} else if (st.getType() == -12) {
                		commands.addElement(command);
            		}
        	}
		} catch (Exception e) {
			// On an exception the tokens gathered so far are still returned.
			e.printStackTrace();
		}
		
		String commandsArray[] = new String[commands.size()];
		commands.copyInto(commandsArray);
		
		return commandsArray;
	}
	
	
}
