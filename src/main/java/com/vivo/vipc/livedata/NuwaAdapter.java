/*
 * Shows a card for one command's data in a given container: once setCmd has chosen a command,
 * accept matches it, and onChanged builds a card view through ConsumerManager on success or calls
 * the doError hook on failure.
 */
package com.vivo.vipc.livedata;

import android.content.Context;
import android.view.ViewGroup;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.internal.log.VipcLogger;

/**
 * 描述：Nuwa adapter
 */
public class NuwaAdapter implements LiveData.ChangedListener {

	private static final String TAG = "NuwaAdapter";
	private Integer mAcceptCmd = null;
	private Context context;
	private ViewGroup mAppletContainer;
	protected NuwaView mCardView;

	public boolean accept(int cmd) {
		// With no command set, the adapter accepts nothing; otherwise the Integer is unboxed and
		// compared by value.
		if (mAcceptCmd == null) {
			return false;
		}
		return mAcceptCmd == cmd;
	}

	public NuwaAdapter(Context context, ViewGroup appletContainer) {
		this.context = context;
		this.mAppletContainer = appletContainer;
	}

	protected NuwaView createCardView(LiveData livedata, ViewGroup container) {
		ConsumerManager manager = ConsumerManager.getInstance(null);
		if (manager == null) {
			VipcLogger.error(TAG, "consumerManager null");
			return null;
		}
		return manager.createAndBindCard(context, container, livedata);
	}

	public void despose() {
		mCardView = null;
	}

	protected void doError(LiveData livedata, ViewGroup container) {

	}

	protected void doSuccess(LiveData livedata, ViewGroup container) {

	}

	public NuwaView getNuwaView() {
		return mCardView;
	}

	@Override
	public final void onChanged(int cmd, LiveData livedata) {
		if (VipcLogger.isEnabled()) {
			VipcLogger.debug(TAG, "onChanged(), cmd = " + cmd + ", data = " + livedata);
		}
		if (livedata.isSuccess()) {
			// Each successful change replaces the previous card view; the new value is null when
			// no ConsumerManager was available.
			mCardView = createCardView(livedata, mAppletContainer);
			doSuccess(livedata, mAppletContainer);
		} else {
			doError(livedata, mAppletContainer);
		}
	}

	public void setCmd(int acceptCmd) {
		mAcceptCmd = acceptCmd;
	}
}
