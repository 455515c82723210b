/*
 * Pairs an Android View with its NuwaTag and reports exposure changes for it. sendExposureStatus
 * packs the flag and the tag's JSON content into ContentValues. It sends them as a fixed exposure
 * event through LiveDataManager, addressed by the tag's page, module and view names.
 */
package com.vivo.vipc.consumer.api;

import android.content.ContentValues;
import android.view.View;

import com.vivo.vipc.internal.nuwa.model.NuwaTag;
import com.vivo.vipc.internal.livedata.LiveDataManager;

public class NuwaView {

    private final View view;
    private final NuwaTag nuwaTag;

    public NuwaView(View view, NuwaTag nuwaTag) {
        this.view = view;
        this.nuwaTag = nuwaTag;
    }

    public View getView() {
        return view;
    }

    public void sendExposureStatus(boolean exposure) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("exposure", exposure);
        contentValues.put("nuwaJsonContent", nuwaTag.jsonContent);
        LiveDataManager.getInstance().sendEvent(view.getContext(), nuwaTag.pageName, nuwaTag.moduleName, nuwaTag.viewName,
                "___NUWA_VIEW_ON_EXPOSURE", contentValues);
    }
}
