/*
 * Runs shell commands by writing them, one per line, to the stdin of a single sh process (or su
 * when root is asked for), then returns its exit status and, optionally, its output. Every
 * overload ends in the String[] form: a single command is wrapped in an array, a List is turned
 * into one, and output capture defaults to on. The core method writes all commands, then "exit",
 * reads stdout to its end, then stderr, and only then waits for the process.
 */
package com.syvitia.common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class ShellUtils {

	private ShellUtils() {
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	public static CommandResult execCmd(String command, boolean isRoot) {
		return execCmd(new String[] { command }, isRoot, true);
	}

	public static CommandResult execCmd(List<String> commands, boolean isRoot) {
		// A null list is passed on as a null array, so the core method returns -1 with null
		// messages.
		return execCmd((commands == null ? null : commands.toArray(new String[] {})), isRoot, true);
	}

	public static CommandResult execCmd(String[] commands, boolean isRoot) {
		return execCmd(commands, isRoot, true);
	}

	public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
		return execCmd(new String[] { command }, isRoot, isNeedResultMsg);
	}

	public static CommandResult execCmd(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
		return execCmd((commands == null ? null : commands.toArray(new String[] {})), isRoot, isNeedResultMsg);
	}

	public static CommandResult execCmd(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
		int result = -1;
		// Nothing is run here: the result is -1 and both messages are null.
		if (commands == null || commands.length == 0) {
			return new CommandResult(result, null, null);
		}

		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;
		DataOutputStream os = null;
		try {
			// All commands share one shell, so a cd or a variable set by one command still holds
			// for the next.
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				// Null entries are skipped; an array holding only nulls still starts a shell that
				// just exits.
				if (command == null) {
					continue;
				}
				os.write(command.getBytes());
				os.writeBytes("\n");
				os.flush();
			}
			// The closing "exit" ends the shell after the last command, which lets both readers
			// reach end of stream and lets waitFor return.
			os.writeBytes("exit\n");
			os.flush();
			if (isNeedResultMsg) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
				errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
				String s;
				// Lines are appended with no separator, so output "a\nb" becomes "ab".
				while ((s = successResult.readLine()) != null) {
					successMsg.append(s);
				}
				while ((s = errorResult.readLine()) != null) {
					errorMsg.append(s);
				}
			}
			// Waited for only after the output is read, so a full pipe can't block the shell.
			result = process.waitFor();
		} catch (Exception e) {
			// On any exception the result stays -1, and the messages keep whatever was read before
			// the failure.
			e.printStackTrace();
		} finally {
			IOUtil.close(os);
			IOUtil.close(successResult);
			IOUtil.close(errorResult);
			if (process != null) {
				process.destroy();
			}
		}
        // The messages are null when output capture was off.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
	}

	/**
	 * Holds the shell's exit status; after a bare exit this is the status of the last command run.
	 */
	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}
