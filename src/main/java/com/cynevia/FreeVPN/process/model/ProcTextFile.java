package com.cynevia.FreeVPN.process.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base class for a text file of the proc file system. This class is only a container. It does not
 * provide a parsing mechanism for specific types. That responsibility is that of the subclasses.
 */
public class ProcTextFile extends File implements Parcelable {
    /**
     * The contents of the file, loaded into memory.
     */
    public final String contents;


    protected ProcTextFile(String pathname) throws IOException {
        super(pathname);

        contents = readFile(pathname);
    }

    /**
     * Joins lines with "\n" and adds no trailing newline: "a\nb\n" is read as "a\nb", and an empty
     * file gives "". The reader is closed even when reading fails.
     */
    protected static String readFile(String path) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            String separator = "";
            while (line != null) {
                sb.append(separator).append(line);
                separator = "\n";
                line = reader.readLine();
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    public long length() {
        return contents.length();
    }
    public static final Creator<ProcTextFile> CREATOR = new Creator<ProcTextFile>() {
        @Override
        public ProcTextFile createFromParcel(Parcel in) {
            return new ProcTextFile(in);
        }

        @Override
        public ProcTextFile[] newArray(int size) {
            return new ProcTextFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path comes first and then the contents. Subclasses append their own fields after
        // these, matching the read order of the Parcel constructor.
        dest.writeString(this.getAbsolutePath());
        dest.writeString(contents);
    }

    protected ProcTextFile(Parcel in) {
        super(in.readString());
        contents = in.readString();
    }
}
