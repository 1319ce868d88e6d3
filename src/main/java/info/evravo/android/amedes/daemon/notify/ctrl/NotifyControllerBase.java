/*
 * Shared base for the per-content notification controllers. On NOTIFY_LOCATION_GOT each controller
 * stores the location and tries reverse geocoding. Only the controller whose
 * getContentTypeInCharge matches the widget's configured content type then requests the current
 * rainfall image URL and calls onLocationGot. The result of that request comes back through
 * GetCurrentUrlHandler, either as onCurrentImageUrlGot, which does nothing by default, or as
 * onError, which subclasses must supply.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import android.location.Address;
import android.location.Location;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageUrlModel;
import info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.notify.ctrl.msg.AmedesNotifyMessageTypeEnum;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 通知コントローラ基底クラス。
 * <p/>
 * このクラスは、通知コントローラの基底クラスである。
 *
 */
public abstract class NotifyControllerBase extends DaemonControllerBase {
    /**
     * 小さい通知用アイコンの接尾辞。
     * 大きい通知用アイコンの名前に''_small''を付け加えたものが小さい通知用アイコンとなる。
     */
    protected final String SMALL_ICON_SUFFIX = "_small";

    /* (非 Javadoc)
     * @see info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase#receiveMessage(info.evravo.android.chocochip.msg.GlobalMessageEnvelope)
     */
    @Override
    public void receiveMessage(GlobalMessageEnvelope message) {
        super.receiveMessage(message);

        if (message.getGlobalMessageType().equals(AmedesNotifyMessageTypeEnum
                .NOTIFY_LOCATION_GOT)) {
            // The location is taken from the message body and stored on this controller.
            Location location = getMessageBody(message, Location.class);
            setLocation(location);

            IGeocoder geocoder = GeocoderFactory.create(getContext());
            try {
                // Up to REVERSE_GEOCODING_MAX_ADDRESS_NUM addresses are asked for. A null result
                // leaves whatever addresses were stored before, and an IOException is swallowed,
                // so it does not stop the rainfall request below.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), AmedesConstants.REVERSE_GEOCODING_MAX_ADDRESS_NUM);
                if (addresses != null) {
                    setAddresses(addresses);
                }
            } catch (IOException e) {
                //何もしない
            }

            // Geocoding above runs in every controller that gets the message, while this check
            // limits the network request and onLocationGot to the configured type. The request is
            // started before onLocationGot is called.
            if (getContentType().equals(getContentTypeInCharge())) {
                GetCurrentRainfallAreaImageUrlModel.get(location, new GetCurrentUrlHandler());
                onLocationGot(location);
            }
        }
    }

    /**
     * URL取得までを処理させるハンドラ。
     * このハンドラはURL取得までの処理を行う。
     */
    private class GetCurrentUrlHandler implements IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> {

        /**
         * Passes a successful response to the overridable hook, so subclasses decide what to do
         * with the URL.
         */
        @Override
        public void onSuccess(GetCurrentRainfallAreaImageUrlResponseObject responseObject) {
            onCurrentImageUrlGot(responseObject);
        }

        /**
         * Any failure collapses to the argument-less onError, and the connection and error objects
         * are dropped.
         */
        @Override
        public void onFailure(HttpURLConnection httpUrlConnection, Throwable error) {
            onError();
        }
    }

    /**
     * URL取得時に呼び出されるイベント。
     * このイベントは、URL取得時に呼び出されるイベントハンドラメソッドである。
     *
     * @param responseObject URL取得の時のレスポンスオブジェクト
     */
    protected void onCurrentImageUrlGot(GetCurrentRainfallAreaImageUrlResponseObject responseObject) {
        // nothing to do
    }

    /**
     * このコントローラで対応する内容のデータ種別を返す。
     * <p/>
     * このメソッドは、このコントローラを見ることになっている、設定上のContentType種別を返すメソッドである。
     *
     * @return ContentType対応時のContentType種別
     */
    protected abstract ContentTypePreferenceModel.ContentType getContentTypeInCharge();

    /**
     * 位置情報取得時に呼び出される。
     * このイベントは、位置情報取得時に呼び出されるイベントである。
     *
     * @param location 位置情報
     */
    protected abstract void onLocationGot(Location location);

    /**
     * エラー時に呼び出される。
     * このイベントは、エラー時に呼び出されるイベントである。
     */
    protected abstract void onError();
}
