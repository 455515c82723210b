/*
 * An immutable reply that can cross processes as a Parcel. writeToParcel and CREATOR must handle
 * the same three fields in the same order, and obtainError builds a reply with no data for
 * failures.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

/** A reply on the bus: a code (negative for the bus's own errors), a message and the data. */
public class Response implements Parcelable {
    private final int code;
    private final String message;
    private final byte[] data;

    public Response(int code, String message, byte[] data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Error replies carry no data, so getData() returns null for them.
     */
    public static Response obtainError(int code, String message) {
        return new Response(code, message, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // Leaves the data out, so logging a reply never prints its bytes.
        return "Response{code=" + code + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, string, byte array) must match the read order in createFromParcel;
        // a null data array comes back as null.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeByteArray(data);
    }

    /**
     * ParcelHelp.getParcelable finds this field by reflection through the name CREATOR, so it must
     * stay public, static and named this way.
     */
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in.readInt(), in.readString(), in.createByteArray());
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
