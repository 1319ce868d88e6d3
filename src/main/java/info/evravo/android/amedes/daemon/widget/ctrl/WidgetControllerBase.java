/*
 * Base class for widget controllers. It works out from the widget's mode and per-widget
 * preferences whether current and future rainfall data are needed and at what forecast interval.
 * It records, per message body, which asynchronous fetch tasks have finished, in a static map
 * shared by every instance under one lock. Once the image and every enabled extra have arrived,
 * and the intent asks for a post action, it renders the widget's RemoteViews to a bitmap and posts
 * a launch of the share or save activity. receiveMessage must run before the other methods, since
 * they all read messageBody.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.amedes.common.util.ImageExportUtil;
import info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel.ContentType;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel.OnClickAction;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody.AddressDisplayPolicy;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetAddressPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetForecastIntervalPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetRainfallProbabilityPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetTemperaturePreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetWarningPreferenceModel;
import info.evravo.android.amedes.hub.BitmapSaveActivity;
import info.evravo.android.amedes.hub.BitmapShareActivity;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WidgetControllerBase extends DaemonControllerBase {
	/**
	 * Set by receiveMessage and used as the key into syncMap, so controllers whose bodies compare
	 * equal under WidgetMessageBody's equals and hashCode share one completion set.
	 */
	private WidgetMessageBody messageBody;
	
	/**
	 * Lock for syncMap; it is static so that controller instances finishing different tasks for
	 * the same widget update see the same state.
	 */
	private static final Object SYNC = new Object();
	/**
	 * An entry lives from the first finished task until the full set is reached. If a required
	 * task never reports, its entry stays.
	 */
	private static Map<WidgetMessageBody, Set<AsyncTasks>> syncMap =
		new HashMap<WidgetMessageBody, Set<AsyncTasks>>(); 

	/*
	 * メッセージ受信時の処理
	 */
    @Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		super.receiveMessage(message);
		
		// Must precede any other call on this controller, because every helper below dereferences
		// messageBody.
		messageBody = getMessageBody(message, WidgetMessageBody.class);
	}
    
	/**
	 * 現在の降水データが必要か
	 * @return 現在の降水データが必要か
	 */
	protected final boolean isCurrentRainfallRequired() {
		ContentType contentType = getContentType();
		
		// LARGE mode always needs current rainfall. SMALL needs it only for the current or
		// most-amount/immediate content types, or when the rain-beginning alarm is on.
		boolean required = messageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE) ||
			contentType.equals(ContentType.CURRENT_RAINFALL) ||
			contentType.equals(ContentType.MOST_AMOUNT_OF_RAINFALL) ||
			contentType.equals(ContentType.MOST_AMOUNT_OF_RAINFALL_15H) ||
			contentType.equals(ContentType.MOST_IMMEDIATE_RAINFALL) ||
			isRainBeginningAlarmEnabled();
		
		return required;
	}

	/**
	 * 未来の降水データが必要か
	 * @return 未来の降水データが必要か
	 */
	protected final boolean isFutureRainfallRequired() {
		ContentType contentType = getContentType();
		
		// LARGE mode always needs future rainfall. SMALL needs it for the most-amount/immediate
		// types, any of the one-to-six-hour forecast types, or when the forecast alarm is on.
		boolean required = messageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE) ||
			contentType.equals(ContentType.MOST_AMOUNT_OF_RAINFALL) ||
			contentType.equals(ContentType.MOST_AMOUNT_OF_RAINFALL_15H) ||
			contentType.equals(ContentType.MOST_IMMEDIATE_RAINFALL) ||
			contentType.equals(ContentType.ONE_HOUR_FUTURE_RAINFALL) ||
			contentType.equals(ContentType.TWO_HOUR_FUTURE_RAINFALL) ||
			contentType.equals(ContentType.THREE_HOUR_FUTURE_RAINFALL) ||
			contentType.equals(ContentType.FOUR_HOUR_FUTURE_RAINFALL) ||
			contentType.equals(ContentType.FIVE_HOUR_FUTURE_RAINFALL) ||
			contentType.equals(ContentType.SIX_HOUR_FUTURE_RAINFALL) ||
			isForecastAlarmEnabled();

		return required;
	}
	
	/**
	 * 未来の降水量表示間隔を返す
	 * @return 未来の降水量表示間隔
	 */
	protected final ForecastIntervalEnum getFutureRainfallInterval() {
		ContentType contentType = getContentType();
		
		// SMALL mode maps the content type to a fixed interval. LARGE mode reads the per-widget
		// preference. A SMALL content type not listed falls out of the switch and throws.
		if (messageBody.getWidgetMode().equals(AmedesWidgetMode.SMALL)) {
			switch (contentType) {
			case MOST_AMOUNT_OF_RAINFALL:
			case CURRENT_RAINFALL:
				return ForecastIntervalEnum.EVERY_1_HOUR;
			case MOST_AMOUNT_OF_RAINFALL_15H:
			case MOST_IMMEDIATE_RAINFALL:
				// These two types use ForecastIntervalEnum.ALL rather than the hourly interval
				// used by the other listed types.
				return ForecastIntervalEnum.ALL;
			case ONE_HOUR_FUTURE_RAINFALL:
			case TWO_HOUR_FUTURE_RAINFALL:
			case THREE_HOUR_FUTURE_RAINFALL:
			case FOUR_HOUR_FUTURE_RAINFALL:
			case FIVE_HOUR_FUTURE_RAINFALL:
			case SIX_HOUR_FUTURE_RAINFALL:
				return ForecastIntervalEnum.EVERY_1_HOUR;
			}
		} else if (messageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE)) {
			return WidgetForecastIntervalPreferenceModel.load(getAppWidgetId(), getContext());
		}
		
		// Also reached when the widget mode is neither SMALL nor LARGE.
		throw new RuntimeException("Internal Error");
	}
	
	@Override
	protected final ContentType getContentType() {
		// The content type is stored per widget, keyed by the app widget id.
		return ContentTypePreferenceModel.load(getAppWidgetId(), getContext());
	}
	
	/**
	 * Called by each async task as it finishes. Example: temperature and probability off, warning
	 * off, address on. After GET_IMAGE alone the result is incomplete and the method returns.
	 * After GET_ADDRESS as well it is complete, so the entry is removed and rendering starts. With
	 * no post action, nothing is tracked at all.
	 */
	protected final void notifyAsyncTasksComplete(AsyncTasks task) {
		if (getPostAction() == null)
			return;
		
		boolean complete = false;
	
		// 画像の取得が完了していることに加え、
		// 気温・降水確率の表示が有効な場合はその取得が、
		// 警報の表示が有効な場合はその取得が、
		// 住所の表示が有効な場合はその取得が
		// それぞれ完了していれば全タスク完了とみなす
		synchronized(SYNC) {
			Set<AsyncTasks> completedTasks = syncMap.get(messageBody);

			// The first task to finish for this body creates its set.
			if (completedTasks == null) {
				completedTasks = new HashSet<AsyncTasks>();
				syncMap.put(messageBody, completedTasks);
			}

			completedTasks.add(task);

			WidgetTemperaturePreferenceModel temperaturePreference = 
				new WidgetTemperaturePreferenceModel();
			WidgetRainfallProbabilityPreferenceModel rainfallProbabilityPreference =
				new WidgetRainfallProbabilityPreferenceModel();
			WidgetWarningPreferenceModel warningPreference = 
				new WidgetWarningPreferenceModel();
			WidgetAddressPreferenceModel addressPreference =
				new WidgetAddressPreferenceModel();

			complete = 
				completedTasks.contains(AsyncTasks.GET_IMAGE) &&
				(!(temperaturePreference.load(getAppWidgetId(), getContext()) || 
						rainfallProbabilityPreference.load(getAppWidgetId(), getContext())) ||
					completedTasks.contains(AsyncTasks.GET_TEMPERATURE_AND_PROBABILITY)) &&
				(!warningPreference.load(getAppWidgetId(), getContext()) ||
					completedTasks.contains(AsyncTasks.GET_WARNING)) &&
				(!addressPreference.load(getAppWidgetId(), getContext()) ||
					completedTasks.contains(AsyncTasks.GET_ADDRESS));

			// Removing the entry lets a later update with an equal body start counting from empty.
			// Rendering below runs outside the lock.
			if (complete)
				syncMap.remove(messageBody);
		}

		if (!complete)
			return;

		final RemoteViews remoteViews = messageBody.getRemoteViews();
		// Inflates the RemoteViews into a real view with no parent, so it can be measured and
		// drawn off-screen.
		View view = remoteViews.apply(getContext(), null);
		
		AddressDisplayPolicy addressDisplayPolicy = getAddressDisplayPolicy();
		
		// SHORTEN replaces the address text with the shortened form of getAddresses(), and
		// NO_DISPLAY blanks it. A null or any other policy keeps the text already in the
		// RemoteViews.
		if (addressDisplayPolicy != null &&
				addressDisplayPolicy.equals(WidgetMessageBody.AddressDisplayPolicy.SHORTEN)) {
			String address = AddressUtil.toShortenedAddressString(getAddresses());
			
			TextView tv = view.findViewById(R.id.widget_address);
			tv.setText(address);
		} else if (addressDisplayPolicy != null &&
				addressDisplayPolicy.equals(WidgetMessageBody.AddressDisplayPolicy.NO_DISPLAY)) {
			TextView tv = view.findViewById(R.id.widget_address);
			tv.setText("");
		}
		
		TextView tv = view.findViewById(R.id.widget_address);
		// Applied whatever the policy, so a long address wraps in the exported image.
		tv.setSingleLine(false);
		
		if (messageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE)) {
			// In LARGE mode the refresh and config buttons are hidden so they do not appear in the
			// image.
			view.findViewById(R.id.widget_refresh).setVisibility(View.GONE);
			view.findViewById(R.id.widget_config).setVisibility(View.GONE);
		}

		// ビットマップに描画
		view.measure(-2, -2);
		// The bitmap takes the measured size, and layout must follow measure before draw, or the
		// view would draw with zero bounds.
		final Bitmap bitmap = Bitmap.createBitmap(
				view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
		
		// Post actions other than these two render the bitmap but launch nothing.
		if (getPostAction().equals(OnClickAction.SHARE_WIDGET)) {
			post(new Runnable() {
				public void run() {
					kickActivity(bitmap, "info.evravo.android.amedes.hub.BitmapShareActivity.launch", 
							BitmapShareActivity.class);
				}
			});
		} else if (getPostAction().equals(OnClickAction.SAVE_WIDGET_AS_IMAGE)) {
			post(new Runnable() {
				public void run() {
					kickActivity(bitmap, "info.evravo.android.amedes.hub.BitmapSaveActivity.launch", 
							BitmapSaveActivity.class);
				}
			});
		}
	}
	
	/**
	 * Writes the bitmap to a temporary file and hands only its URI to the activity, under the
	 * extra key the activity reads. NEW_TASK is needed because the context starting it is not
	 * required to be an Activity.
	 */
	private void kickActivity(Bitmap bitmap, String action, Class<? extends Activity> clazz) {
		// 画像をTMPファイルに保存し、URIを取得
		Uri uri = ImageExportUtil.saveToTmpFile(bitmap, getContext());

		// 指定のアクティビティを起動
		Intent intent = new Intent(getContext().getApplicationContext(),	clazz);
		intent.putExtra("info.evravo.amedes.extra.bitmap_tmp_file_uri", uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(action);
		getContext().startActivity(intent);
	}
	
	/**
	 * Read from the intent that started this run; null when the extra is absent.
	 */
	private AddressDisplayPolicy getAddressDisplayPolicy() {
		return (AddressDisplayPolicy)getChocochipContext().getIntent().getSerializableExtra(
				"info.evravo.amedes.widget.image.address.display_policy");
	}
	
	/**
	 * Null when the intent has no such extra, which makes notifyAsyncTasksComplete return at once.
	 */
	private OnClickAction getPostAction() {
		// 画像の表示が完了した後に必要な処理
		return (OnClickAction)getChocochipContext().getIntent().getSerializableExtra(
				"info.evravo.amedes.widget.update.post_action");
	}
	
	/**
	 * GET_IMAGE is always required for completion; the other three count only when their display
	 * preference is on.
	 */
	protected enum AsyncTasks {
		GET_IMAGE,
		GET_TEMPERATURE_AND_PROBABILITY,
		GET_WARNING,
		GET_ADDRESS
	}
}
