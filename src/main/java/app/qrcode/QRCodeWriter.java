package app.qrcode;

import ae.a_2;
import ae.c_2;
import ae.g_2;
import ae.h_2;

import de.b_2;

import java.util.Map;

import me.f_2;

public final class QRCodeWriter implements g_2 {

    private static final int QUIET_ZONE_SIZE = 4;

    /**
     * Scales the module matrix by the largest whole factor that fits the requested size and
     * centres it. The output is never smaller than the code plus its quiet zone.
     */
    private static b_2 renderResult(f_2 code, int width, int height, int quietZone) {
        me.b_2 input = code.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.e();
        int inputHeight = input.d();
        // The quiet zone is added on both sides. For example, a 25-module code with quiet zone 4
        // gives 33.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Integer division. Because each output side is at least the QR side, multiple is at least
        // 1.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        b_2 output = new b_2(outputWidth, outputHeight);

        // Module (x, y) starts at (leftPadding + x * multiple, topPadding + y * multiple). Only
        // modules equal to 1 are written.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.b(inputX, inputY) == 1) {
                    output.k(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }


    @Override
    public b_2 a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints)
            throws h_2 {
        // A null contents throws NullPointerException here, before the format is checked.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted. The output is then the QR plus quiet zone at a multiple of 1.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // Defaults are level L and a 4-module margin. Hint values are read through toString, so an
        // enum or a String both work. An unknown level name or a non-numeric margin throws.
        le.a_2 errorCorrectionLevel = le.a_2.L;
        int quietZone = QUIET_ZONE_SIZE;
        if (hints != null) {
            c_2 errorCorrectionLevelSetting = c_2.ERROR_CORRECTION;
            if (hints.containsKey(errorCorrectionLevelSetting)) {
                errorCorrectionLevel = le.a_2.valueOf(hints.get(errorCorrectionLevelSetting).toString());
            }
            c_2 quietZoneSetting = c_2.MARGIN;
            if (hints.containsKey(quietZoneSetting)) {
                quietZone = Integer.parseInt(hints.get(quietZoneSetting).toString());
            }
        }

        f_2 code = me.c_2.n(contents, errorCorrectionLevel, hints);
        return renderResult(code, width, height, quietZone);
    }


}
