/*
 * Barcode capture screen; it inherits every behavior from CaptureActivity unchanged.
 */
package com.torbevio.app.qr;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class PortraitCaptureActivity extends CaptureActivity {}
