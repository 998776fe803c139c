/*
 * Queues store purchases that still need delivery and sends them one by one through the configured
 * PurchaseConfig. init must run first: it creates the ResupplyDao, keeps the PurchaseConfig and
 * reloads stored purchases on a background thread without writing them again. New purchases from
 * addTask, addTasks or the purchase dialog are stored and linked to their OrderInfo by developer
 * payload, with a missing payload recovered from product and timestamp. They are then put in a
 * shared LinkedBlockingDeque. dispatchTask takes the head and reDeliver sends it, removes its
 * records on success, requeues retryable failures at the tail, reports final results on the main
 * thread and then moves on to the next task.
 */
package com.lanrato.riversdk.core.resupply.control;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyDialogListener;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultListener;
import com.lanrato.riversdk.core.resupply.request.ResupplyRequest;
import com.lanrato.riversdk.core.resupply.request.RetryResupplyRequest;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.utils.ResupplyDispatcher;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * 补单插件
 */
public class ResupplyPlugin {

	private static final String TAG = "ResupplyPlugin";

	/**
	 * A retry-enabled task that fails goes back to the deque while its attempt count is below 2:
	 * at 0 or 1 it is requeued, and at 2 or more the failure is final and reported.
	 */
	private static final int MAX_RETRIES = 2;

	/**
	 * Shared by the init thread, ThreadHelper jobs and worker dispatches; head insertions put
	 * purchase-dialog tasks ahead of restored ones, and tail insertions hold retries.
	 */
	private final LinkedBlockingDeque<ResupplyRequest> pendingTasks = new LinkedBlockingDeque<>();

	/**
	 * Used by every send; showResupplyDialog can replace it with a non-null argument, which then
	 * applies to all later deliveries.
	 */
	private PurchaseConfig serverAction;

	private ResupplyDao store;

	private volatile static ResupplyPlugin instance;

	public static ResupplyPlugin getInstance() {
		if(instance == null) {
			synchronized (ResupplyPlugin.class) {
				if(instance == null) {
					instance = new ResupplyPlugin();
				}
			}
		}

		return instance;
	}

	private ResupplyPlugin() {}

	/**
	 * 补单插件初始化
	 */
	@RiverLogger
	public void init(Context context, PurchaseConfig serverAction) {
		LogHelper.d(TAG, "init context=" + context + " serverAction=" + serverAction);
		this.store = new ResupplyDao(context);
		this.serverAction = serverAction;

		ThreadHelper.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				restorePendingTasks();
			}
		});
	}

	/**
	 * 恢复未完成的任务
	 *
	 */
	private void restorePendingTasks() {
		// Without init there is no store, so nothing is restored.
		if(store == null) {
			return;
		}

		List<StorePurchaseData> purchaseDataList = store.queryAllStorePurchases();
		if(purchaseDataList == null || purchaseDataList.size() == 0) {
			return;
		}

		for(StorePurchaseData purchaseData : purchaseDataList) {
			// false because these purchases came from the store, so they are not added again; only
			// a repaired payload is written back.
			enqueueDelivery(purchaseData, false);
		}
	}

	/**
	 * 入队列
     */
	@RiverLogger
	private void enqueueDelivery(StorePurchaseData storePurchaseData, boolean isNeedToStored) {
		LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData + " insertDB=" + (isNeedToStored ? 1 : 0));
		if(storePurchaseData == null) {
			return;
		}

		// Starts true only when the payload is missing, then drops back to false if the repair
		// left it empty, so it ends true only when fixMissingDeveloperPayload actually copied a
		// payload in. Example: a restored purchase with an empty payload, whose product and
		// timestamp match an order carrying a payload, gets that payload, and confirmPurchase
		// rewrites its stored record.
		boolean isPayloadRepaired = false;
		OrderInfo orderInfo = null;
		// DeveloperPayload不为空
		if (!TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
			isPayloadRepaired = false;
			orderInfo = ResupplyDispatcher.getTaskByKey(store, storePurchaseData.getDeveloperPayload());
		} else {
			isPayloadRepaired = true;
			// 尝试修复DeveloperPayload丢失问题
			orderInfo = fixMissingDeveloperPayload(storePurchaseData);
		}

		// 修复失败时不更新
		if (TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
			isPayloadRepaired = false;
		}


		// New purchases (isNeedToStored true) are added to the store with whatever payload they
		// now have; for restored ones, only a repaired payload triggers a write.
		if (isNeedToStored) {
			ResupplyDispatcher.addPurchase(store, storePurchaseData);
		} else if (isPayloadRepaired) {
			// 修复DeveloperPayload丢失后,更新购买信息存储
			ResupplyDispatcher.confirmPurchase(store, storePurchaseData);
		}

		// Queued at the tail even when no OrderInfo was found, in which case the ResupplyInfo
		// carries null.
		pendingTasks.offer(new ResupplyRequest(new ResupplyInfo(orderInfo, storePurchaseData)));
	}

	/**
	 * 添加购买信息补单任务
     */
	@RiverLogger
	public void addTask(final StorePurchaseData storePurchaseData) {
		LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);

		if(storePurchaseData == null) {
			return;
		}

		// Run on a ThreadHelper thread so the store write and the delivery send happen off the
		// caller's thread; dispatch starts right after this purchase is queued.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 入队列
				enqueueDelivery(storePurchaseData, true);
				// 任务分发
				dispatchTask();
			}
		};

		ThreadHelper.getInstance().execute(runnable);
	}

	/**
	 * 添加补单购买信息
	 */
	@RiverLogger
	public void addTasks(final List<StorePurchaseData> storePurchaseDataList) {
		LogHelper.d(TAG, "addTaskPatch storePurchaseDataList=" + storePurchaseDataList);

		if(storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 入队列
				for(StorePurchaseData storePurchaseData : storePurchaseDataList) {
					// Every purchase in the list is stored and queued first, and a single dispatch
					// afterwards drains them together with anything already waiting.
					enqueueDelivery(storePurchaseData, true);
				}
				// 任务分发
				dispatchTask();
			}
		};

		ThreadHelper.getInstance().execute(runnable);
	}

	/**
	 * 下单成功后,存储订单信息
     */
	@RiverLogger
	public void saveOrderInfo(OrderInfo orderInfo) {
		LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
		
		ResupplyDispatcher.postAddToQueue(store, orderInfo);
	}

	/**
	 * 更新订单信息
	 */
	@WorkerThread
	@RiverLogger
	public void updateOrderInfo(OrderInfo orderInfo) {
		// Marked @WorkerThread, so callers are expected to be off the main thread.
		ResupplyDispatcher.addToQueue(store, orderInfo);
	}

	/**
	 * 根据orderId移除未完成的订单
     */
	@RiverLogger
	public void removeOrderInfo(String orderId) {
		LogHelper.d(TAG, "removeOrderInfo orderId=" + orderId);

		ResupplyDispatcher.postRemoveByKey(store, orderId);
	}

	/**
	 * 设置内付信息中的DeveloperPayload
	 * @return true成功 false失败
     */
	@RiverLogger
	public boolean setDeveloperPayload(StorePurchaseData storePurchaseData) {
		LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);

		if(storePurchaseData == null || StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
			return false;
		}

		OrderInfo orderInfo = fixMissingDeveloperPayload(storePurchaseData);
		// true means an order was matched, even if that order had no payload to copy onto the
		// purchase.
		if(orderInfo != null) {
			return true;
		}

		return false;
	}

	/**
	 * Mutates the given purchase by copying in the matched order's payload. Matching uses the
	 * product id plus the purchase's timestamp, falling back to the purchase time when the
	 * timestamp is empty. Returns null without a lookup when the payload is already set, and
	 * returns the matched OrderInfo even when it has no payload; the argument must not be null.
	 */
	@RiverLogger
	private OrderInfo fixMissingDeveloperPayload(StorePurchaseData storePurchaseData) {
		LogHelper.d(TAG, "fixMissingDeveloperPayload storePurchaseData=" + storePurchaseData);

		// 尝试修复DeveloperPayload丢失问题
		OrderInfo orderInfo = null;
		if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {

			String productId = storePurchaseData.getProductId();
			String purchaseSignData = storePurchaseData.getTimestamp();

			// timestamp缺失时使用购买时间
			if (StringUtils.isEmpty(purchaseSignData)) {
				purchaseSignData = storePurchaseData.getPurchaseTime();
			}

			orderInfo = ResupplyDispatcher.findTask(store, productId, purchaseSignData);
			if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getDeveloperPayload())) {
				storePurchaseData.setDeveloperPayload(orderInfo.getDeveloperPayload());
			}
		}

		return orderInfo;
	}

	/**
	 * 入服补单
     */
	@RiverLogger
	public void handleEnterServer(Activity activity) {
		LogHelper.d(TAG, "handleEnterServer activity=" + activity);

		// Nothing queued means no prompt; declining the prompt keeps the tasks queued for the next
		// call.
		if(isQueueEmpty()) {
			return;
		}

		// 弹出入服补单对话框
		ResupplyDialogs.showInGameResupplyDialog(activity, new ResupplyDialogListener() {
			@Override
			public void onConfirm() {
				// 点击确定,分发任务
				scheduleDispatch();
			}

			@Override
			public void onCancel() {
				// 放弃,不处理
			}

			@Override
			public void onError(Exception e) {
				// 异常不处理
				e.printStackTrace();
			}
		});
	}

	/**
	 * 判断任务队列是否为空
	 * @return true为空 false非空
     */
	private boolean isQueueEmpty() {
		return pendingTasks.isEmpty();
	}

	/**
	 * 调度补单任务
	 *
     */
	private void scheduleDispatch() {
		// Moves dispatch off the dialog callback onto a ThreadHelper worker, matching the
		// @WorkerThread marking on dispatchTask.
		ThreadHelper.getInstance().executeOnWorker(new Runnable() {
			@Override
			public void run() {
				dispatchTask();
			}
		});
	}

	/**
	 * 分发补单任务
	 *
	 */
	@WorkerThread
	@RiverLogger
	private void dispatchTask() {
		LogHelper.d(TAG, "dispatchTask");

		// pollFirst removes the head without blocking and returns null on an empty deque, which
		// ends the dispatch chain.
		ResupplyRequest task = pendingTasks.pollFirst();
		if(task == null) {
			return;
		}

		reDeliver(task);
	}

	/**
	 * 补单
     */
	@RiverLogger
	private void reDeliver(final ResupplyRequest task) {
		LogHelper.d(TAG, "reDeliver task=" + task);

		// With no PurchaseConfig, the task already taken from the deque is not sent, and the chain
		// stops here.
		if(serverAction == null) {
			return;
		}

		final ResupplyResult result = task.send(serverAction);
		// Tracks whether the task went back to the deque, so its listener hears only the final
		// result and not each failed try.
		boolean requeued = false;
		// 发货成功
		if(result.isSucceeded()) {
			// 补单成功,操作数据库
			resupplySuccess(task.getInfo());
		} else if(task.isRetryEnabled() && task.getAttemptCount() < MAX_RETRIES) {
			// 发货失败,重试加入到队列尾部
			pendingTasks.offerLast(task);
			requeued = true;
		}

		// 调用回调
		if(task.getCallback() != null && !requeued) {
			final ResupplyResultListener<JSONObject> listener = task.getCallback();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(result.isSucceeded()) {
						listener.onResupplySuccess(result.getData());
					} else {
						listener.onResupplyFailure(result.getErrorMessage());
					}
				}
			};
			// The listener runs on the main thread while this worker continues with the next task,
			// so callbacks may arrive after later sends have started.
			ThreadHelper.getInstance().runOnMainThread(runnable);
		}

		// 处理下一个补单任务
		dispatchTask();
	}

	/**
	 * 移除发货成功的补单订单
     */
	@RiverLogger
	private void resupplySuccess(ResupplyInfo resupplyInfo) {
		LogHelper.d(TAG, "resupplySuccess resupplyInfo=" + resupplyInfo);

		if(resupplyInfo == null || resupplyInfo.getPurchaseData() == null) {
			return;
		}

		// The developer payload serves as the order id key for both removals.
		String orderId = resupplyInfo.getPurchaseData().getDeveloperPayload();

		// 移除补单信息
		ResupplyDispatcher.removeByKey(store, orderId);
		// 移除订单信息
		ResupplyDispatcher.removeTask(store, orderId);
	}

	/**
	 * 购买流程补单
     */
	@RiverLogger
	public void showResupplyDialog(Activity activity, StorePurchaseData storePurchaseData,
								   PurchaseConfig serverAction, ResupplyCallback<JSONObject> callback) {
		LogHelper.d(TAG, "showResupplyDialog activity=" + activity
				+ " storePurchaseData=" + storePurchaseData
				+ " serverAction=" + serverAction
				+ " contactServiceAction=" + callback);

		// 补单时,优先使用参数的发货接口
		if(serverAction != null) {
			this.serverAction = serverAction;
		}

		// 补单信息为空,通知回调处理
		if(storePurchaseData == null) {
			// A null purchase ends the flow as a cancel, not a failure.
			if(callback != null) {
				callback.onResupplyCancel();
			}
			return;
		}

		// Final copies for the anonymous listener; cancelling the dialog leaves the callback
		// uncalled.
		final Activity finalActivity = activity;
		final StorePurchaseData finalStorePurchaseData = storePurchaseData;
		final ResupplyCallback<JSONObject> finalCallback = callback;
		ResupplyDialogs.showPurchaseResupplyDialog(activity, new ResupplyDialogListener() {
			@Override
			public void onConfirm() {
				// 点击确定,加入任务队列
				addResupplyTask(finalActivity, finalStorePurchaseData, finalCallback);
			}

			@Override
			public void onCancel() {
				// 放弃,不处理
			}

			@Override
			public void onError(Exception e) {
				// 异常处理,失败回调
				if(finalCallback != null) {
					finalCallback.onResupplyFailure(e.getMessage());
				}
			}
		});
	}

	/**
	 * 添加发货任务
     */
	@RiverLogger
	private void addResupplyTask(Activity activity, final StorePurchaseData storePurchaseData,
							 ResupplyCallback<JSONObject> callback) {
		LogHelper.d(TAG, "addResupplyTask activity=" + activity
				+ " storePurchaseData=" + storePurchaseData
				+ " contactServiceAction=" + callback);

		// Held weakly so a task waiting in the deque does not keep the activity reachable; if the
		// activity is collected, a failure is reported as a cancel instead of a dialog.
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		final WeakResupplyCallback weakCallback = new WeakResupplyCallback(activityRef,callback);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				OrderInfo orderInfo = null;
				// 补单任务是否包含DeveloperPayload
				boolean hasDeveloperPayload = false;
				// DeveloperPayload不为空
				if (!TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
					orderInfo = ResupplyDispatcher.getTaskByKey(store, storePurchaseData.getDeveloperPayload());
				} else {
					// 尝试修复DeveloperPayload丢失问题
					orderInfo = fixMissingDeveloperPayload(storePurchaseData);
				}

				// Always stored, unlike in enqueueDelivery, and only after the payload lookup or
				// repair, so the stored record includes any recovered payload.
				ResupplyDispatcher.addPurchase(store, storePurchaseData);

				if (!TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
					hasDeveloperPayload = true;
				}

				// A RetryResupplyRequest placed at the head, so this user-confirmed purchase is
				// sent before restored or failed tasks already waiting.
				ResupplyRequest resupplyTask = new RetryResupplyRequest(new ResupplyInfo(orderInfo, storePurchaseData));

				resupplyTask.setCallback(weakCallback);
				pendingTasks.offerFirst(resupplyTask);
				dispatchTask();
			}
		};

		ThreadHelper.getInstance().execute(runnable);
	}


	/**
	 * 发货失败,弹出提醒对话框
	 * @param originalError 原发货错误信息
     */
	@RiverLogger
	private void showRemindDialog(Activity activity, final String originalError, final ResupplyCallback<JSONObject> callback) {
		LogHelper.d(TAG, "showRemindDialog activity=" + activity
				+ " originalError=" + originalError
				+ " contactServiceAction=" + callback);

		// Confirm asks the callback to contact support and cancel reports a cancel. An error while
		// showing reports the original delivery error rather than the dialog's exception.
		ResupplyDialogs.showContactServiceDialog(activity, new ResupplyDialogListener() {
			@Override
			public void onConfirm() {
				// 点击确定,联系客服
				if(callback != null) {
					callback.onContactService();
				}
			}

			@Override
			public void onCancel() {
				// 点击放弃,通知取消
				if(callback != null) {
					callback.onResupplyCancel();
				}
			}

			@Override
			public void onError(Exception e) {
				// 异常处理,通知发货失败
				if(callback != null) {
					callback.onResupplyFailure(originalError);
				}
			}
		});


	}

	/**
	 * 若Activity已回收,则通知回调用户取消流程
	 */
	private class WeakResupplyCallback implements ResupplyResultListener<JSONObject> {

		/**
		 * The app's callback is held strongly; only the activity is weak.
		 */
		private ResupplyCallback<JSONObject> callback;
		private WeakReference<Activity> activityRef;

		public WeakResupplyCallback(WeakReference<Activity> activityRef, final ResupplyCallback<JSONObject> callback) {
			this.callback = callback;
			this.activityRef = activityRef;
		}

		@Override
		public void onResupplySuccess(JSONObject data) {
			if (callback != null) {
				callback.onResupplySuccess(data);
			}
		}

		@Override
		public void onResupplyFailure(String errorMessage) {
			// Success and cancel go to the callback whether or not the activity is alive; only a
			// failure needs the activity, to show the contact-service dialog.
			if (activityRef.get() != null) {
				showRemindDialog(activityRef.get(), errorMessage, callback);
			} else {
				onResupplyCancel();
			}
		}

		@Override
		public void onResupplyCancel() {
			if (callback != null) {
				callback.onResupplyCancel();
			}
		}
	}
}
