package callador.deviceAd;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin receiver that Game.adminPM asks the user to activate.
 */
public class DeviceAdminDemo extends DeviceAdminReceiver {
}
