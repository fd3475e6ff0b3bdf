package com.quanorio.hero.utils;

import android.content.Context;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * A ZXing scanner view that turns autofocus on whenever the camera preview is set up.
 */
public class ZXingAutofocusScannerView extends ZXingScannerView {

    public ZXingAutofocusScannerView(Context context) {
        super(context);
    }

    @Override
    public void setupCameraPreview(CameraWrapper cameraWrapper) {
        super.setupCameraPreview(cameraWrapper);
        setAutoFocus(true);
    }
}
