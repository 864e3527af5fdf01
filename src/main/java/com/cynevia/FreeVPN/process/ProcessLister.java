package com.cynevia.FreeVPN.process;

import android.util.Log;

import com.cynevia.FreeVPN.process.model.ProcessInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for getting the full process list of the device.
 */
public class ProcessLister {
    private static boolean debug = false;

    /**
     * Gets the full list of running processes.
     *
     * @return The list with the running processes.
     */
    public static List<ProcessInfo> listProcesses() {
        List<ProcessInfo> processes = new ArrayList<>();

        // Take each folder (directory) under /proc.
        for (File folder : new File("/proc").listFiles()) {
            if (folder.isDirectory()) {
                int pid;

                // The name of the folder is the pid of the process
                // so if it is not a number it is not a process.
                try {
                    pid = Integer.parseInt(folder.getName());
                } catch (NumberFormatException nfe) {
                    // ok at this point the folder is not a process and
                    // we can continue searching.
                    continue;
                }

                // Now we can read the command line for the process
                // or else the stat file.
                try {
                    // Throws IOException when neither cmdline nor stat can be read, for example
                    // when the process exits after /proc was listed. That process is left out of
                    // the list.
                    ProcessInfo process = new ProcessInfo(pid);
                    processes.add(process);
                } catch (IOException e) {
                    logError(e, "Error reading from /proc/%d.", pid);
                }
            }
        }

        return processes;
    }

    /**
     * Logs only while debug is true. The format is applied only when args are given, so a message
     * with '%' and no args is logged as written.
     */
    public static void logError(Throwable err, String format, Object... args) {
        if (debug) {
            String message = args.length == 0 ? format : String.format(format, args);
            Log.d("AndroidProcesses", message, err);
        }
    }
}
