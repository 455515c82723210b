/*
 * Parcelable carrier for a card: a path plus content held as a JSON string, which
 * createAndBindCard hands to the card factory from CardManager to build a View. writeToParcel and
 * the Parcel constructor must use the same order, path then content, or the fields swap after
 * unparceling.
 */
package com.vivo.vipc.databus.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.vipc.internal.card.CardManager;
import com.vivo.vipc.internal.log.VipcLogger;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import org.json.JSONException;

public class Nuwa implements Parcelable {

    String path;

    String content;

    protected Nuwa(Parcel parcel) {
        path = parcel.readString();
        content = parcel.readString();
    }

    public Nuwa(String path, NuwaJsonContent content) {
        this.path = path;
        try {
            // If serialization throws JSONException, the error is only logged and content stays
            // null.
            this.content = content.toJsonObj().toString();
        } catch (JSONException e) {
            VipcLogger.error("Nuwa", e.getMessage());
        }
    }

    public View createAndBindCard(Context mContext, ViewGroup parent) {
        // The manager is looked up with the application context, while the caller's context is
        // passed on for creating the card view.
        return CardManager.getInstance(mContext.getApplicationContext()).getFactory().createCard(mContext, parent, path, content);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Nuwa{" + "path='" + path + '\'' + ", content='" + content + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(content);
    }

    public static final Parcelable.Creator<Nuwa> CREATOR = new Parcelable.Creator<Nuwa>() {
        @Override
        public Nuwa createFromParcel(Parcel in) {
            return new Nuwa(in);
        }

        @Override
        public Nuwa[] newArray(int size) {
            return new Nuwa[size];
        }
    };

}
