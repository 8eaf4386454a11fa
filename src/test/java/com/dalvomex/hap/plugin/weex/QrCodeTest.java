/*
 * Checks the qrCode Weex module. Generated codes come back as a map whose data is a Base64 JPEG;
 * the test decodes it with BitmapFactory and reads it back with ZXing's QRCodeReader, and a red
 * logo must land at the image centre. For the scanner, the module asks host for CAMERA and starts
 * QrScanActivity for request 100; scan builds that activity, either shows its camera one made-up
 * NV21 frame or presses back, and relays the result to host so it reaches the page's callback.
 * reply is shared by every call in a test and read through last().
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.WeexPage.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.qrcode.lib.QrCode;
import com.dalvomex.hap.plugin.qrcode.lib.QrScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/** qrCode: QR images as Base64 JPEG; the scanner's answers reach the page through its host. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    /**
     * Mixes ASCII and CJK, so each round trip also checks multi-byte text.
     */
    private static final String TEXT = "HAP-设备-0001";
    private final Calls<Object> reply = new Calls<>();

    @Test
    public void createQrCodeGivesABase64JpegOfTheText() throws Exception {
        WXSDKInstance page = WeexPage.open().get().getWXSDKInstance();
        page.callModuleMethod("qrCode", "createQrCode", TEXT, 300, 300, reply);
        String plain = (String) ((Map<?, ?>) reply.last()).get("data");
        // Android's Base64.DEFAULT would break its output into lines; the module's string must
        // have none.
        assertFalse(plain.contains("\n"));
        assertEquals(TEXT, read(decode(plain)));

        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The logo goes in as DEFAULT Base64 with its line breaks, a 40x40 solid red PNG.
        page.callModuleMethod("qrCode", "createQrCodeWithLogo", TEXT, 300, 300, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), reply);
        Bitmap withLogo = decode((String) ((Map<?, ?>) reply.last()).get("data"));
        assertEquals(TEXT, read(withLogo));
        // (150, 150) is the centre of the 300x300 image; the loose red and green bounds allow for
        // JPEG loss while still telling red from black or white.
        int middle = withLogo.getPixel(150, 150);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
    }

    @Test
    public void scannerAnswersReachThePageThroughItsHost() throws Exception {
        HapWXPageActivity host = WeexPage.open().get();
        WXSDKInstance page = host.getWXSDKInstance();
        page.callModuleMethod("qrCode", "openQrCodeScanner", reply);
        // Opening the scanner first makes host ask for CAMERA; the denial is fed back through
        // host's permission callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The denied case still starts a scanner, whose answer is failed; scan handles one that
        // finishes on its own as well as one waiting for back.
        assertEquals(map("result", "failed", "msg", "扫描失败", "data", ""), scan(host, null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.callModuleMethod("qrCode", "openQrCodeScanner", reply);
        // With CAMERA granted, one frame holding the code is enough for a success answer carrying
        // TEXT.
        assertEquals(map("result", "success", "msg", "扫描成功", "data", TEXT), scan(host, frame()));
        page.callModuleMethod("qrCode", "openQrCodeScanner", reply);
        assertEquals(map("result", "cancel", "msg", "扫描取消", "data", ""), scan(host, null));
    }

    /** Runs the scanner the page started: its camera shows frame, or back is pressed; its answer goes to the host. */
    private Object scan(HapWXPageActivity host, byte[] frame) {
        // Each openQrCodeScanner start is taken off host's queue, so every scan must match one
        // call.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, started.intent).setup().get();
        if (frame != null) {
            // The preview SurfaceView is the first child of the first content child; Robolectric
            // never creates the surface, so its callbacks are run by hand before the camera field
            // is read.
            SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
            // The private camera field is read by reflection and one preview frame is pushed
            // through its callback.
            shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame);
        } else if (!scanner.isFinishing()) {
            scanner.onBackPressed();
        }
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass the result back on its own, so it is relayed to host, which
        // answers the page's callback.
        shadowOf(host).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return reply.last();
    }

    /** A 640x480 NV21 camera frame (the camera's default preview size) showing the QR code of TEXT. */
    private static byte[] frame() {
        Bitmap code = QrCode.createQrCode(TEXT, 400, 400);
        // NV21 is a full-size Y plane, 640*480 = 307200 bytes, then interleaved VU at quarter
        // size, 153600 bytes, so 460800 in all; only the Y plane is filled below.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400x400 code is centred: x from (640 - 400) / 2 = 120 to 519 and y from (480
                // - 400) / 2 = 40 to 439; its red channel is the luminance, and everything outside
                // is 255, white.
                boolean inCode = x >= 120 && x < 520 && y >= 40 && y < 440;
                nv21[y * 640 + x] = (byte) (inCode ? Color.red(code.getPixel(x - 120, y - 40)) : 255);
            }
        }
        return nv21;
    }

    private static Bitmap decode(String base64) {
        // BitmapFactory returns null for bytes it can't decode, so a bad JPEG fails later in read.
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static String read(Bitmap image) throws Exception {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // QRCodeReader throws when it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
