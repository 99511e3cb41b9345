package com.norralix.battery.doctor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the processes that run under an application uid, read from /proc: each process's
 * "status" holds its uid and its "cmdline" its name.
 */
public class ProcessManager {

	public static List<Process> getRunningApps() {
		List<Process> apps = new ArrayList<Process>();
		File[] dirs = new File("/proc").listFiles();
		if (dirs == null) {
			return apps;
		}
		for (File dir : dirs) {
			if (!dir.getName().matches("\\d+")) {
				continue;
			}
			try {
				if (readUid(dir) >= android.os.Process.FIRST_APPLICATION_UID) {
					apps.add(new Process(readName(dir)));
				}
			} catch (IOException e) {
				// the process ended while it was read
			}
		}
		return apps;
	}

	/** The real uid, the first number of the "Uid:" line. */
	private static int readUid(File dir) throws IOException {
		for (String line : Files.readAllLines(new File(dir, "status").toPath(),
				StandardCharsets.UTF_8)) {
			if (line.startsWith("Uid:")) {
				return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
			}
		}
		return -1;
	}

	/** The command line up to its first NUL: the name the process gave itself. */
	private static String readName(File dir) throws IOException {
		String cmdline = new String(Files.readAllBytes(new File(dir, "cmdline").toPath()),
				StandardCharsets.UTF_8);
		int end = cmdline.indexOf('\0');
		return (end < 0 ? cmdline : cmdline.substring(0, end)).trim();
	}

	public static class Process {
		public final String name;

		public Process(String name) {
			this.name = name;
		}

		/** The package part of the name: "com.foo:remote" gives "com.foo". */
		public String getPackageName() {
			return name.split(":")[0];
		}
	}
}
