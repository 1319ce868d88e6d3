/*
 * Shows a map bitmap full screen: a FULL_SCREEN_MAP_VIEW_KICKED message puts its bitmap into a
 * draggable image view, zooms it to scale 2 and centers it, and every other message is ignored.
 */
package info.evravo.android.amedes.app.ctrl;

import android.graphics.Bitmap;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.view.DraggableImageView;

public class FullScreenMapController extends ViewControllerBase {
    @Override
    protected int getRootViewId() {
        return R.layout.full_screen_map_view;
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.FULL_SCREEN_MAP_VIEW_KICKED)) {
            Bitmap image = getMessageBody(envelope, Bitmap.class);
            getView().setImage(image);
            getView().setScale(2.f);
            getView().center();
        }
    }

    /**
     * Looks the view up on each call instead of keeping a reference.
     */
    private DraggableImageView getView() {
        return findViewById(R.id.fullscreenMapViewImage, DraggableImageView.class);
    }

}
