import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/*
MarvinEditorHost is a Java application that lets the Marvin sketcher be used as a structure editor in Spotfire.

Communication is performed via the application's standard input and output.
Each reply is written to standard output prefixed with "Spotfire.ProcessCommunication ",
followed by a line on standard error with the same prefix and the base64 encoded error text
(empty when there was no error).

(Note: Spaces are used as separators in the communication, so any strings containing spaces 
must be base 64 encoded.)

The following commands are supported:

GetSupportedFormats
	Is called with no parameters. Lists the structure formats supported by the editor, base64 encoded.
	
SetParameter <base64encoded parameter name: string> [<base64encoded value: string>]
	Sets a parameter. Value is optional. Repeatably calling it with the same parameter name will
	overwrite the old value.
	Used parameters are:
	- structureformat
	- structure
	
GetResult <base64encoded parameter name: string>
	Retrieves the value of one of the following parameters, base64 encoded:
	- dialogresult
	- structure

ShowEditor
	Shows the editor dialog.
*/

public class MarvinEditorHost {

	private static String communicationPreamble = "Spotfire.ProcessCommunication ";

	private static HashMap<String, String> sentParameters = new HashMap<String, String>();
	private static HashMap<String, String> results = new HashMap<String, String>();
	private static String[] supportedFormats = new String[] {"MolFile"};
	
	private static void showEditor(PrintWriter debugWriter) throws InterruptedException {
        String structureFormat = sentParameters.get("structureformat");
        String structure = sentParameters.get("structure");
        EditorDialog dialog = new EditorDialog(structureFormat, structure);
        String dialogResult = dialog.showModal();
        String editedStructure = dialog.getStructure();
        results.put("dialogresult", dialogResult);
        results.put("structure", editedStructure);
	}
	
	private static void setParameter(String[] requestTokens) {
		String parameterName = Base64.decodeString(requestTokens[1]);
		String parameterValue = "";
		if (requestTokens.length > 2) {
			parameterValue = Base64.decodeString(requestTokens[2]);
		}
		// Names are stored lowercased to match the lowercase keys read in showEditor and
		// getResult. A missing value is stored as "".
		sentParameters.put(parameterName.toLowerCase(), parameterValue);
	}
	
	private static String getSupportedFormats(String[] requestTokens) {
		StringBuilder stringBuilder = new StringBuilder(128);
		boolean first = true;
		for (String formatStr : supportedFormats) {
			if (first) first = false;
			else stringBuilder.append(' ');
			stringBuilder.append(formatStr);
		}
				
		// The format names are joined with spaces and encoded as a single token.
		return Base64.encodeString(stringBuilder.toString());
	}

	private static String getResult(String[] requestTokens, PrintWriter debugWriter) {
		String parameterNameString = Base64.decodeString(requestTokens[1]);
		String returnValue = results.get(parameterNameString.toLowerCase());
		// If no value is stored for the name, encodeString receives null, and the resulting
		// exception is reported on the error line.
		return Base64.encodeString(returnValue);
	}

	public static String processCall(String requestString, PrintWriter debugWriter) throws InterruptedException {
		// Tokens are split on single spaces, so values containing spaces must arrive base64
		// encoded.
		String[] requestTokens = requestString.split(" ");
		if (requestTokens != null && requestTokens.length >= 1) {
			String command = requestTokens[0];
			// This debug line goes to standard output without the preamble, ahead of the reply
			// line.
			debugWriter.println("processCall command: " + command);
			if (command.equalsIgnoreCase("GetSupportedFormats")) {
				return getSupportedFormats(requestTokens);
			}
			else if (command.equalsIgnoreCase("SetParameter") && requestTokens.length >= 2) {
				setParameter(requestTokens);
				return "";
			}
			else if (command.equalsIgnoreCase("ShowEditor")) {
				// This blocks until the dialog closes, so no further request is read meanwhile.
				showEditor(debugWriter);
				return "";
			}
			else if (command.equalsIgnoreCase("GetResult") && requestTokens.length == 2) {
				return getResult(requestTokens, debugWriter);
			}
		}
		return "";
	}

	public static void main(String[] args) {
        try {
			// If the system look and feel cannot be set, the trace is printed and the default one
			// stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		
		BufferedReader stdIn = null;
		PrintWriter stdOut = null;
		PrintWriter stdErr = null;
		try {
			stdIn = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			stdOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out, "UTF-8")));
			stdErr = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.err, "UTF-8")));
		} catch (Exception e1) {
			return;
		}
		
		boolean exit = false;
		while (!exit) {
			try {
				String requestString = stdIn.readLine();
				if (requestString == null) {
					exit = true;
					continue;
				}
				String result = null;
				String error = ""; // Empty means no error
				try {
					result = processCall(requestString, stdOut);
				}
				catch (Exception e) {
					error = e.toString();
				}
				// Every request gets one line on standard output and one on standard error, even
				// when processCall throws.
				stdOut.println(communicationPreamble + result);
				stdOut.flush();
				// An empty error encodes to an empty string.
				String encodedError = Base64.encodeString(error);
				stdErr.println(communicationPreamble + encodedError);
				stdErr.flush();
			}
			catch (Exception e) {
				exit = true;
			}
		}
		// The explicit exit ends the process even while Swing threads are still alive.
		System.exit(0);
	}
}
