/*
 * Parcelable message that carries string headers and a byte payload, backed by a small free-list
 * pool. obtain reuses a pooled instance when one exists, and recycle clears the fields and returns
 * the instance while fewer than four are pooled. The parcel layout is the header count, then a key
 * and a value string per header, then the byte array.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.HashMap;
import java.util.Map;

public class Param implements Parcelable {

    public static final String KEY_FROM_PKG = "from_pkg";
    public static final String KEY_VERSION = "version";


    /**
     * Action 传递参数的头
     */
    private Map<String, String> headers;

    /**
     * Action 传递的参数
     */
    private byte[] data;
    private static final Object sPoolLock = new Object();
    private static Param sPool;
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 4;
    /**
     * Link in the pool's singly linked free list; it is transient and never written to the parcel.
     */
    private transient Param next;


    private Param(Map<String, String> headers, byte[] data) {
        this.headers = headers;
        this.data = data;
    }

    /**
     * Rejects null headers first, then pops the pool head under sPoolLock; an empty pool allocates
     * a new Param instead.
     */
    static Param obtain(Map<String, String> headers, byte[] data) {
        BusUtil.checkNull(headers, "headers can not be null");
        synchronized (sPoolLock) {
            if (sPool != null) {
                Param m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                m.headers = headers;
                m.data = data;
                return m;
            }
        }

        return new Param(headers, data);
    }

    public String getStringData() {
        // Decodes the bytes with the platform default charset.
        return data == null ? null : new String(data);
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }



    /**
     * Callers must not touch the instance after this, since obtain may hand it out again. With
     * four already pooled, the instance is simply dropped for garbage collection.
     */
    void recycle() {
        headers = null;
        data = null;
        synchronized (sPoolLock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    public Parcelable getParcelData(Class clazz) {
        BusUtil.checkNull(clazz, "Class can not be null");
        return ParcelHelp.getParcelable(clazz, data);
    }

    @Override
    public String toString() {
        return "{" +
                "next=" + next +
                ", headers=" + headers +
                ", data=" + data +
                '}';
    }

    /**
     * Reads in the order writeToParcel writes: the count, the key and value pairs, then the bytes,
     * which are null when a null array was written.
     */
    protected Param(Parcel in) {
        int size = in.readInt();
        headers = new HashMap<>(size);
        String key;
        String value;
        for (int i = 0; i < size; i++) {
            key = in.readString();
            value = in.readString();
            headers.put(key, value);
        }
        data = in.createByteArray();
    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(headers.size());
        for (Map.Entry<String, String> item : headers.entrySet()) {
            dest.writeString(item.getKey());
            dest.writeString(item.getValue());
        }
        dest.writeByteArray(data);
    }
}
