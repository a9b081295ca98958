/*
 * Starts one of three activity-result requests through the given launcher, chosen by kind. Kind 0
 * asks for camera and microphone permissions, plus notifications on API 33 and above. Kind 1 asks
 * for the microphone alone, and any other kind opens a portrait QR scanner. The launcher must
 * accept the input each kind passes: a String array, a single String or ScanOptions.
 */
package app.ui2;

import android.os.Build;

import com.journeyapps.barcodescanner.ScanOptions;
import com.torbevio.app.qr.PortraitCaptureActivity;

import app.localization.Localizer;
import androidx.activity.result.ActivityResultLauncher;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.functions.Function0;

public final class PermissionLauncher implements Function0 {
    public final int kind;
    public final ActivityResultLauncher launcher;

    public PermissionLauncher(ActivityResultLauncher launcher, int kind) {
        this.kind = kind;
        this.launcher = launcher;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                ListBuilder permissions = new ListBuilder(10);
                permissions.add("android.permission.CAMERA");
                permissions.add("android.permission.RECORD_AUDIO");
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // are not asked for it.
                if (Build.VERSION.SDK_INT >= 33) {
                    permissions.add("android.permission.POST_NOTIFICATIONS");
                }
                this.launcher.launch(CollectionsKt.build(permissions).toArray(new String[0]));
                return unit;
            case 1:
                this.launcher.launch("android.permission.RECORD_AUDIO");
                return unit;
            default:
                // The scanner reads QR codes only, shows a translated prompt and makes no beep.
                ScanOptions scanOptions = new ScanOptions().setDesiredBarcodeFormats("QR_CODE").setPrompt(Localizer.translate("Escanea el código QR que muestra PhoneCam Pro en el PC")).setBeepEnabled(false).setOrientationLocked(true).setCaptureActivity(PortraitCaptureActivity.class);
                this.launcher.launch(scanOptions);
                return unit;
        }
    }
}
