/*
 * STAND-IN for the native decoding engine "jniload" that DecodeManager loads. That library
 * cannot be had, so this Robolectric shadow takes the place of DecodeManager's native methods:
 * it keeps the engine's properties, decodes the enabled symbologies for real with ZXing and
 * honours the window properties. Its licence-manager calls stand in for a licence server and
 * always refuse. Until a test's own call to setLicensed(true) it decodes nothing.
 */
package stubs;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.Symbology;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(DecodeManager.class)
public class ShadowDecodeManager {

    private static final int WINDOW_MODE = 436211723;
    private static final int WINDOW_LEFT = 436211726;
    private static final int WINDOW_RIGHT = 436211727;
    private static final int WINDOW_TOP = 436211724;
    private static final int WINDOW_BOTTOM = 436211725;

    /** The symbologies that ZXing can read, with the format each one stands for. */
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Symbology.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbology.UPCE0, BarcodeFormat.UPC_E);
        FORMATS.put(Symbology.UPCE1, BarcodeFormat.UPC_E);
        FORMATS.put(Symbology.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbology.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbology.CODE128, BarcodeFormat.CODE_128);
        FORMATS.put(Symbology.GS1_128, BarcodeFormat.CODE_128);
        FORMATS.put(Symbology.CODE39, BarcodeFormat.CODE_39);
        FORMATS.put(Symbology.I25, BarcodeFormat.ITF);
        FORMATS.put(Symbology.CODE93, BarcodeFormat.CODE_93);
        FORMATS.put(Symbology.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Symbology.RSS_14, BarcodeFormat.RSS_14);
        FORMATS.put(Symbology.RSS_EXPANDED, BarcodeFormat.RSS_EXPANDED);
        FORMATS.put(Symbology.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Symbology.AZTEC, BarcodeFormat.AZTEC);
        FORMATS.put(Symbology.MAXICODE, BarcodeFormat.MAXICODE);
        FORMATS.put(Symbology.DATAMATRIX, BarcodeFormat.DATA_MATRIX);
        FORMATS.put(Symbology.QR, BarcodeFormat.QR_CODE);
    }

    /** Whether the engine is licensed; only a test's own call sets it. */
    private static boolean licensed = false;

    private boolean created = false;
    private int maxResults = 1;
    private String lastError = "";
    private byte[][] lastLicenceCall;
    private final Map<Integer, Integer> properties = new HashMap<>();
    private final Map<Integer, byte[]> stringProperties = new HashMap<>();
    private final List<Result> results = new ArrayList<>();
    private final List<int[]> bounds = new ArrayList<>();
    private double decodeTime;

    /** Sets the licensed state of the stand-in; tests set it back to false after each test. */
    public static void setLicensed(boolean isLicensed) {
        licensed = isLicensed;
    }

    /** The byte arguments of the last licence-manager call, as DecodeManager prepared them. */
    public byte[][] getLastLicenceCall() {
        return lastLicenceCall;
    }

    @Implementation
    protected int LoadBaseDecoder(Context context) {
        return 1;
    }

    @Implementation
    protected int LoadDecoderRemote(Context context, byte[] key, byte[] data) {
        return refuse("activation", key, data);
    }

    @Implementation
    protected int LoadDecoderOnPremise(Context context, byte[] key, byte[] data) {
        return refuse("activation with local licence data", key, data);
    }

    @Implementation
    protected int LoadDecoderLocalServer(Context context, byte[] key, byte[] lserver, byte[] data, byte[] deviceInfo) {
        return refuse("activation against local server " + text(lserver), key, lserver, data, deviceInfo);
    }

    @Implementation
    protected int Deactivate(Context context, byte[] key) {
        return refuse("deactivation", key);
    }

    @Implementation
    protected int DeactivateLocal(Context context, byte[] key, byte[] lserver, byte[] data) {
        return refuse("deactivation against local server " + text(lserver), key, lserver, data);
    }

    private int refuse(String what, byte[]... arguments) {
        lastLicenceCall = arguments;
        lastError = "Licence server stand-in: " + what + " refused, no licence server is available";
        return 0;
    }

    private static String text(byte[] nullTerminated) {
        int length = 0;
        while (length < nullTerminated.length && nullTerminated[length] != 0) {
            length++;
        }
        return new String(nullTerminated, 0, length, StandardCharsets.ISO_8859_1);
    }

    @Implementation
    protected String GetLMRevision() {
        return "licence manager stand-in";
    }

    @Implementation
    protected String GetLastLMErrorString() {
        return lastError;
    }

    @Implementation
    protected int CreateDecoder(int width, int height) {
        created = true;
        return 1;
    }

    @Implementation
    protected void DestroyDecoder() {
        created = false;
    }

    @Implementation
    protected int ReleaseDecoder() {
        created = false;
        return 1;
    }

    @Implementation
    protected void SetMaxResults(int max) {
        maxResults = max;
    }

    @Implementation
    protected int SetProperty(int propertyId, int value) {
        properties.put(propertyId, value);
        return 1;
    }

    @Implementation
    protected int GetProperty(int propertyId) {
        Integer value = properties.get(propertyId);
        return value == null ? 0 : value;
    }

    @Implementation
    protected int SetStringProperty(int propertyId, byte[] value) {
        stringProperties.put(propertyId, value);
        return 1;
    }

    @Implementation
    protected String GetStringProperty(int propertyId) {
        byte[] value = stringProperties.get(propertyId);
        return value == null ? "" : text(value);
    }

    @Implementation
    protected String ReportDecoderVersion(int level) {
        return "Decoder stand-in (ZXing) level " + level + "; ";
    }

    /** Decodes the frame's first width x height bytes as 8-bit luminance. */
    @Implementation
    protected int DecodeImage(byte[] frame, int width, int height) {
        long start = System.nanoTime();
        results.clear();
        bounds.clear();
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (GetProperty(entry.getKey()) != 0 && !formats.contains(entry.getValue())) {
                formats.add(entry.getValue());
            }
        }
        if (!licensed || !created || formats.isEmpty()) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] found;
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)));
            found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints);
        } catch (NotFoundException e) {
            found = new Result[0];
        }
        for (Result result : found) {
            int[] corners = corners(result, frame, width, height);
            if (results.size() < maxResults && inWindow(corners, width, height)) {
                results.add(result);
                bounds.add(corners);
            }
        }
        decodeTime = (System.nanoTime() - start) / 1e6;
        return results.size();
    }

    /**
     * The box around the result points: top left, top right, bottom left, bottom right. A linear
     * code reports one scan line; its box grows over the rows above and below that repeat it.
     */
    private static int[] corners(Result result, byte[] frame, int width, int height) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        for (ResultPoint point : result.getResultPoints()) {
            if (point == null) {
                continue;
            }
            left = Math.min(left, point.getX());
            right = Math.max(right, point.getX());
            top = Math.min(top, point.getY());
            bottom = Math.max(bottom, point.getY());
        }
        int l = Math.round(left), t = Math.round(top), r = Math.round(right), b = Math.round(bottom);
        if (t == b && r > l) {
            while (t > 0 && sameRow(frame, width, l, r, b, t - 1)) {
                t--;
            }
            while (b < height - 1 && sameRow(frame, width, l, r, t, b + 1)) {
                b++;
            }
        }
        return new int[] {l, t, r, t, l, b, r, b};
    }

    /** Whether nine tenths of the pixels from left to right are alike (dark or light) in both rows. */
    private static boolean sameRow(byte[] frame, int width, int left, int right, int row, int other) {
        int same = 0;
        for (int x = left; x <= right; x++) {
            if ((frame[row * width + x] & 0xFF) < 128 == (frame[other * width + x] & 0xFF) < 128) {
                same++;
            }
        }
        return same * 10 >= (right - left + 1) * 9;
    }

    /** WINDOWING (3) keeps barcodes inside the window, CENTERING (2) those that overlap it. */
    private boolean inWindow(int[] corners, int width, int height) {
        int mode = GetProperty(WINDOW_MODE);
        if (mode != 2 && mode != 3) {
            return true;
        }
        int left = GetProperty(WINDOW_LEFT) * width / 100;
        int right = GetProperty(WINDOW_RIGHT) * width / 100;
        int top = GetProperty(WINDOW_TOP) * height / 100;
        int bottom = GetProperty(WINDOW_BOTTOM) * height / 100;
        if (mode == 3) {
            return corners[0] >= left && corners[2] <= right && corners[1] >= top && corners[5] <= bottom;
        }
        return corners[0] <= right && corners[2] >= left && corners[1] <= bottom && corners[5] >= top;
    }

    @Implementation
    protected String GetResultString(int index) {
        return results.get(index).getText();
    }

    @Implementation
    protected byte[] GetResultByteData(int index) {
        return GetResultString(index).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected int GetLength(int index) {
        return GetResultByteData(index).length;
    }

    @Implementation
    protected String GetSymbologyString(int index) {
        return results.get(index).getBarcodeFormat().name();
    }

    @Implementation
    protected double GetDecodeTime(int index) {
        return decodeTime;
    }

    /** Symbology id, four zeros, then the AIM letter and modifier that ZXing reports. */
    @Implementation
    protected long[] GetSymIds(int index) {
        Result result = results.get(index);
        long symbologyId = 0;
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (entry.getValue() == result.getBarcodeFormat() && GetProperty(entry.getKey()) != 0) {
                symbologyId = entry.getKey();
                break;
            }
        }
        Object aim = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
        String id = aim == null ? "" : aim.toString();
        long letter = id.length() > 1 ? id.charAt(1) : 0;
        long modifier = id.length() > 2 ? id.charAt(2) : 0;
        return new long[] {symbologyId, 0, 0, 0, 0, letter, modifier};
    }

    @Implementation
    protected int[] GetBounds(int index) {
        return bounds.get(index);
    }
}
