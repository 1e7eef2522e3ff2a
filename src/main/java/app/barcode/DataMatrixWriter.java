package app.barcode;

import ae.BarcodeFormat;
import ae.Dimension;
import ae.EncodeHintType;
import ae.Writer;

import de.BitMatrix;

import encoding2.DefaultPlacement;
import encoding2.ErrorCorrection;
import encoding2.HighLevelEncoder;
import encoding2.SymbolInfo;
import encoding2.SymbolShapeHint;

import me.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements Writer {

  /**
   * Transforms an {@code ByteMatrix} to a {@code BitMatrix}
   * @param byteMatrix The input matrix
   * @return The output matrix
   */
  private static BitMatrix toBitMatrix(ByteMatrix byteMatrix) {
    int symWidth = byteMatrix.e();
    int symHeight = byteMatrix.d();
    BitMatrix matrix = new BitMatrix(symWidth, symHeight);
    matrix.c();

    for (int x = 0; x < symWidth; x++) {
      for (int y = 0; y < symHeight; y++) {
        // Only cells equal to 1 are set in the output; any other value is skipped.
        if (byteMatrix.b(x, y) == 1) {
          matrix.j(x, y);
        }
      }
    }
    return matrix;
  }

  /**
   * matrixX and matrixY index the output matrix, which runs ahead of x and y because extra rows
   * and columns are interleaved with the placement data. The ByteMatrix is sized from
   * symbolInfo.j() and i(), so those must cover every inserted line.
   */
  private static BitMatrix buildMatrix(DefaultPlacement codewordPlacer, SymbolInfo symbolInfo) {
    int symbolWidth = symbolInfo.h();
    int symbolHeight = symbolInfo.g();

    ByteMatrix matrixByte = new ByteMatrix(symbolInfo.j(), symbolInfo.i());

    // Advances once per data row, plus once per inserted top row and once per inserted bottom row,
    // so after the first inserted row it no longer equals y.
    int matrixY = 0;

    for (int y = 0; y < symbolHeight; y++) {

      // Top edge of each row of data regions
      if (y % symbolInfo.e == 0) {
        int matrixX = 0;
        for (int x = 0; x < symbolInfo.j(); x++) {
          // Alternate black and white
          matrixByte.g(matrixX, matrixY, x % 2 == 0);
          matrixX++;
        }
        matrixY++;
      }

      // matrixX restarts at 0 on every row; the top-edge loop above uses its own block-scoped
      // counter.
      int matrixX = 0;
      for (int x = 0; x < symbolWidth; x++) {

        // Left most column, always set
        if (x % symbolInfo.d == 0) {
          matrixByte.g(matrixX, matrixY, true);
          matrixX++;
        }

        // Plot its assigned bit
        matrixByte.g(matrixX, matrixY, codewordPlacer.e(x, y));
        matrixX++;

        // write the right most column
        if (x % symbolInfo.d == symbolInfo.d - 1) {
          // The right column alternates on the parity of the data row y, not of matrixY.
          matrixByte.g(matrixX, matrixY, y % 2 == 0);
          matrixX++;
        }
      }
      matrixY++;

      // Bottom edge of each row of data regions, always set
      if (y % symbolInfo.e == symbolInfo.e - 1) {
        int matrixofX = 0;
        for (int x = 0; x < symbolInfo.j(); x++) {
          matrixByte.g(matrixofX, matrixY, true);
          matrixofX++;
        }
        matrixY++;
      }
    }

    return toBitMatrix(matrixByte);
  }

  @Override
  public BitMatrix encode(String contents,
                                            BarcodeFormat format,
                                            int width,
                                            int height,
                                            Map<EncodeHintType, ?> hints) {
    // A null contents fails here with NullPointerException before any other check.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    // Zero passes this check; width and height are not used anywhere else in this method.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Requested dimensions are too small: " + width + 'x' + height);
    }

    // Try to get force shape & min / max size
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      // Each hint is cast directly, so a value of another type throws ClassCastException.
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (requestedMinSize != null) {
        minSize = requestedMinSize;
      }
      Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (requestedMaxSize != null) {
        maxSize = requestedMaxSize;
      }
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.b(contents, shape, minSize, maxSize);

    // The symbol is picked from the encoded length, so this must follow step 1 and use the same
    // shape and size limits.
    SymbolInfo symbolInfo = SymbolInfo.l(encoded.length(), shape, minSize, maxSize, true);
    //2. step: ECC generation
    String codewords = ErrorCorrection.c(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    DefaultPlacement placement = new DefaultPlacement(codewords,
                                                                   symbolInfo.h(),
                                                                   symbolInfo.g());
    // Runs before buildMatrix reads codewordPlacer.e(x, y).
    placement.h();

    //4. step: low-level encoding
    return buildMatrix(placement, symbolInfo);
  }

}
