/*
 * Encodes text as an Aztec symbol and renders it into a BitGrid at least as large as requested.
 * encode reads optional hints for the charset (ISO-8859-1 by default), the error correction
 * percentage (33) and the layer count (0). encodeAztec turns the text into bytes and runs
 * AztecEncoder. renderMatrix then scales the module grid by a whole factor and centers it.
 */
package barcode;

import aztec.AztecEncoder;
import aztec.AztecSymbol;

import grid.BitGrid;

import java.nio.charset.Charset;
import java.util.Map;

import symbology.EncodeOption;
import symbology.SymbolFormat;
import symbology.SymbolWriter;

public final class AztecWriter implements SymbolWriter {

    private static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

    private static BitGrid encodeAztec(String contents,
                                       SymbolFormat format,
                                       int width,
                                       int height,
                                       Charset charset,
                                       int eccPercent,
                                       int layers) {

        // Any other format is rejected even though the common SymbolWriter interface accepts it.
        if (format != SymbolFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        byte[] contentsToEncode = contents.getBytes(charset);
        AztecSymbol aztec = AztecEncoder.encode(contentsToEncode, eccPercent, layers);
        return renderMatrix(aztec, width, height);
    }

    // Scales the symbol by a whole factor and centers it in the requested size.
    private static BitGrid renderMatrix(AztecSymbol aztec, int width, int height) {
        BitGrid matrix = aztec.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The output is never smaller than the symbol, so a request below the symbol size yields
        // the symbol at scale 1.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        // A 15x15 symbol in 100x80 gets scale min(6, 5) = 5, a 75x75 image with padding (100-75)/2
        // = 12 on the left and (80-75)/2 = 2 on top.
        int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

        int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
        int topPadding = (outputHeight - (matrixHeight * scale)) / 2;

        BitGrid output = new BitGrid(outputWidth, outputHeight);

        // Each set module fills a square of scale by scale pixels, and unset modules stay clear.
        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += scale) {
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += scale) {
                if (matrix.get(inputX, inputY)) {
                    output.setRegion(outputX, outputY, scale, scale);
                }
            }
        }
        return output;
    }

    @Override
    public BitGrid encode(String contents,
                          SymbolFormat format,
                          int width,
                          int height,
                          Map<EncodeOption, ?> hints) {
        Charset charset = DEFAULT_CHARSET;
        int eccPercent = 33;
        int layers = 0;

        // Values are read through toString, so strings or numbers both work; a non-numeric value
        // throws NumberFormatException.
        if (hints != null) {
            if (hints.containsKey(EncodeOption.CHARACTER_SET)) {
                charset = Charset.forName(hints.get(EncodeOption.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeOption.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeOption.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeOption.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeOption.AZTEC_LAYERS).toString());
            }
        }

        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

}
