package com.cynevia.FreeVPN.process.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * Text file holding system information of a PID, often stored at
 * /proc/[pid]/stat
 */
public final class ProcStatFile extends ProcTextFile {
    /**
     * The content of this file, split into a list by spaces.
     */
    private final String[] statFields;


    /**
     * Utility method for instantiating a stat file for a running PID.
     *
     * @param pid The process ID of a running process
     * @return A {@link ProcStatFile}
     * @throws IOException if the file cannot be read
     */
    public static ProcStatFile ofPid(int pid) throws IOException {
        return new ProcStatFile(String.format("/proc/%d/stat", pid));
    }

    private ProcStatFile(String pathname) throws IOException {
        super(pathname);
        // The fields are split on runs of whitespace. A comm name containing spaces is spread over
        // several fields.
        statFields = contents.split("\\s+");
    }

    /**
     * Retrieve the "comm" field of the contents of this file, which happens to be the second
     * column of data, but the first column that actually holds useful information.  The name of
     * the executable file is wrapped in parentheses, which are removed by this method to make
     * this data point more readable.
     *
     * @return The name of the executable file (with the path stripped out).
     */
    public String getCommName() {
        // Every parenthesis is removed, not only the outer pair. For "123 (foo bar) S" this
        // returns "foo", because the name was split at its space.
        return statFields[1].replace("(", "").replace(")", "");
    }
    public static final Creator<ProcStatFile> CREATOR = new Creator<ProcStatFile>() {
        @Override
        public ProcStatFile createFromParcel(Parcel in) {
            return new ProcStatFile(in);
        }

        @Override
        public ProcStatFile[] newArray(int size) {
            return new ProcStatFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first and the stat fields after them. The Parcel constructor
        // reads them in that same order.
        super.writeToParcel(dest, flags);
        dest.writeStringArray(statFields);
    }

    private ProcStatFile(Parcel in) {
        super(in);
        statFields = in.createStringArray();
    }
}
