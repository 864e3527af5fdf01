package com.cynevia.FreeVPN.process.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Holds information regarding a running process.
 */
public class ProcessInfo implements Parcelable {
    /**
     * The command line for the process.
     */
    public final String cmdline;

    /**
     * The process ID.
     */
    public final int pid;


    public ProcessInfo(int pid) throws IOException {
        this.pid = pid;
        this.cmdline = readCmdline(pid);
    }

    /**
     * An unreadable or blank cmdline, as with kernel threads, falls back to the comm name from
     * stat. trim also drops trailing NUL separators, so "com.app\0" becomes "com.app".
     */
    static String readCmdline(int pid) throws IOException {
        String cmdline = null;
        try {
            cmdline = ProcTextFile.readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException e) {
            // The file may not have permission to read it, so we quietly continue through.
        }

        if (TextUtils.isEmpty(cmdline)) {
            ProcStatFile statFile = ProcStatFile.ofPid(pid);
            cmdline = statFile.getCommName();
        }

        return cmdline;
    }

    /**
     * Drops the suffix after the first colon: "com.example.app:remote" gives "com.example.app".
     */
    public String getProcessName() {
        String[] parts = cmdline.split(":");
        return parts[0];
    }

    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmdline);
        dest.writeInt(pid);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected ProcessInfo(Parcel in) {
        cmdline = in.readString();
        pid = in.readInt();
    }
}
