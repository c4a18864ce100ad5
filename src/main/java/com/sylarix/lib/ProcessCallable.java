/*
 * Runs an external command in a given working directory with stderr merged into stdout, drains
 * that output line by line (logging each line when asked), and returns the exit code. The running
 * process is kept in a field so killProcess can destroy it. call always destroys the process in
 * its finally block, and returns null if starting, reading or waiting throws.
 */
package com.sylarix.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class ProcessCallable implements Callable<Integer> {
    private static String TAG = "ProcessCallable";
    private List<String> mCmd;
    private File mDirectory;
    private boolean mLogOutput;
    private Process mProc = null;

    ProcessCallable(List<String> cmd, File directory, boolean logOutput) {
        // The command is copied, so later changes to the caller's list do not alter what runs.
        this.mCmd = new ArrayList();
        this.mCmd.addAll(cmd);
        this.mDirectory = directory;
        this.mLogOutput = logOutput;
    }

    public Integer call() {
        try {
            // Merging stderr lets one reader drain both streams, and reading to end-of-stream
            // before waitFor keeps the child from stalling on a full output pipe.
            this.mProc = new ProcessBuilder().directory(this.mDirectory).command(this.mCmd).redirectErrorStream(true).start();
            BufferedReader inReader = new BufferedReader(new InputStreamReader(this.mProc.getInputStream()));
            while (true) {
                String line = inReader.readLine();
                if (line == null) {
                    break;
                }
                if (this.mLogOutput) {
                    Log.d(TAG, line);
                }
            }
            return this.mProc.waitFor();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        } finally {
            // Runs on success and failure alike, so the process is destroyed and the field cleared
            // before call returns.
            killProcess();
        }
    }

    void killProcess() {
        if (this.mProc != null) {
            Log.d(TAG, "destroying");
            this.mProc.destroy();
            this.mProc = null;
        }
    }
}
