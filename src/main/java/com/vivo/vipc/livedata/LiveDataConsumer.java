/*
 * Gives a client one entry point for receiving data published by a target package, split by
 * schema. Each call resolves its schema through getSchemaLiveDataConsumer, which creates one
 * SchemaLiveDataConsumer per schema on first use, registers it with LiveDataManager and caches it.
 * Listeners, adapters, fetches and card updates are then handed to that consumer. dispose clears
 * the shared map and context under the object's lock and then disposes each cached consumer, after
 * which any schema call throws NullPointerException.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.internal.livedata.SchemaLiveDataConsumer;
import com.vivo.vipc.internal.log.VipcLogger;

import java.util.HashMap;

/**
 * 描述：数据消费者，目前不作授权。只要注册了就能接收到相应的数据
 */
public final class LiveDataConsumer {

	private final String mTargetPkgName;

	private final static String TAG = "LiveDataConsumer";

	public static LiveDataConsumer create(Context context, String pkgName) {
		ConsumerManager manager = ConsumerManager.getInstance(context);
		if (manager == null || context == null) {
			// throw null raises a NullPointerException, so a null context or manager fails here
			// before anything is built.
			throw null;
		}
		if (TextUtils.isEmpty(pkgName)) {
			throw new RuntimeException("targetPkgName is empty!");
		}
		return new LiveDataConsumer(context, manager, pkgName);
	}

	/**
	 * Set to null by dispose; getSchemaLiveDataConsumer reads it once into a local and treats null
	 * as disposed.
	 */
	private HashMap<String, SchemaLiveDataConsumer> schemeConsuerrMap = new HashMap<String, SchemaLiveDataConsumer>();

	private ConsumerManager manager;
	private Context mContext;

	private LiveDataConsumer(Context context, ConsumerManager manager, String pkgName) {
		this.mTargetPkgName = pkgName;
		this.manager = manager;
		this.mContext = context;
	}

	private SchemaLiveDataConsumer getSchemaLiveDataConsumer(String schema) {
		HashMap<String, SchemaLiveDataConsumer> tmpMap = schemeConsuerrMap;
		if (tmpMap == null) {
			throw new NullPointerException("may be LiveDataConsumer is dispose!!!");
		}
		SchemaLiveDataConsumer consumer;
		synchronized (this) {
			// Checked again under the lock because dispose may run after the map was read above; a
			// null mContext is the sign of that.
			if(this.mContext == null){
				throw new NullPointerException(" LiveDataConsumer is dispose!!!");
			}
			consumer = tmpMap.get(schema);
			if (consumer == null) {
				VipcLogger.debug(TAG, "create SchemaLiveDataConsumer()");
				consumer = new SchemaLiveDataConsumer(schema, mContext, mTargetPkgName);
				// Registration happens only on the first use of a schema, so repeated calls with
				// the same schema share one registration.
				LiveDataManager.getInstance().register(mContext, consumer);
				tmpMap.put(schema, consumer);
			}
		}

		return consumer;
	}

	public final void addChangeListener(String schema,
			LiveData.ChangedListener changedListener) {
		SchemaLiveDataConsumer consumer = getSchemaLiveDataConsumer(schema);
		consumer.addChangeListener(changedListener);
	}

	/**
	 * 绑定适配器，会接收数据的变化
     * @param schema 标识
     * @param cmd 命令
     * @param adapter 适配器
	 */
	public final void bindNuwaAdpater(String schema, int cmd,
			NuwaAdapter adapter) {
		// The command is set even if the adapter is already bound, so binding it again with a new
		// cmd changes what it accepts without adding a second entry.
		adapter.setCmd(cmd);
		SchemaLiveDataConsumer consumer = getSchemaLiveDataConsumer(schema);
		synchronized (consumer.adapters) {
			if (consumer.adapters.contains(adapter)) {
				return;
			}
			consumer.adapters.add(adapter);
		}
	}

	/**
	 * 销毁
	 */
	public final void dispose() {
		// The map is captured before being nulled, so its consumers can be disposed outside the
		// lock.
		HashMap<String, SchemaLiveDataConsumer> tmpMap = schemeConsuerrMap;
		synchronized (this) {
			schemeConsuerrMap = null;
			mContext = null;
			manager = null;
		}
		if (tmpMap != null) {
			for (SchemaLiveDataConsumer node : tmpMap.values()) {
				node.dispose();
			}
			tmpMap.clear();
		}
	}

	public final void fetchData(FetchRequest fetchRequest, LiveData.GetListener getListener) {
		if (TextUtils.isEmpty(fetchRequest.getSchema())) {
			throw new RuntimeException("fetch schema not allow empty.");
		}
		// A timeout of zero or below is rejected; the other overloads skip these checks and pass a
		// fixed 5000.
		if (fetchRequest.getFetchTimeout() < 1) {
			throw  new RuntimeException("fetch timeout must be > 0");
		}
		getSchemaLiveDataConsumer(fetchRequest.getSchema()).fetchData(fetchRequest.getCmd(), fetchRequest.getParmas(), fetchRequest.getFetchTimeout(), getListener);
	}

	/**
	 * 主动查询数据
     * @param schema 查询内容的标识
     * @param cmd 命令
     * @param params 查询参数，可空
     * @param getListener 接收数据的回调
	 */
	public final void fetchData(String schema, int cmd, ContentValues params,
			LiveData.GetListener getListener) {
		getSchemaLiveDataConsumer(schema).fetchData(cmd, params, 5000L, getListener);
	}

	/**
	 * 主动查询数据
     * @param schema 查询内容的标识
     * @param cmd 命令
     * @param getListener 接收数据的回调
	 */
	public final void fetchData(String schema, int cmd, final LiveData.GetListener getListener) {
		getSchemaLiveDataConsumer(schema).fetchData(cmd, null, 5000L, getListener);
	}

	/**
	 * 取消数据变化的监听
     * @param schema 监听的标识
     * @param changedListener 数据变化的回调
	 */
	public final void removeChangeListener(String schema,
			LiveData.ChangedListener changedListener) {
		getSchemaLiveDataConsumer(schema).removeChangeListener(changedListener);
	}

	/**
	 * 取消监听
     * @param schema 标识
     * @param adapter 适配器
	 */
	public final void unbindNuwaAdapter(String schema,
			NuwaAdapter adapter) {
		SchemaLiveDataConsumer consumer = getSchemaLiveDataConsumer(schema);
		synchronized (consumer.adapters) {
			consumer.adapters.remove(adapter);
		}
	}

	/**
	 * 主动更新Nuwa组件的UI
     * @param schema 查询的标识
     * @param cmd 命令
	 */
	public final void updateNuwaCard(String schema, int cmd) {
		getSchemaLiveDataConsumer(schema).updateCard(cmd, null);
	}

	/**
	 * 主动更新Nuwa组件的UI
     * @param schema 查询的标识
     * @param cmd 命令
     * @param extra 参数，可空
	 */
	public final void updateNuwaCard(String schema, int cmd, ContentValues extra) {
		getSchemaLiveDataConsumer(schema).updateCard(cmd, extra);
	}
}
