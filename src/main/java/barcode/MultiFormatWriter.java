/*
 * Encodes contents into a BitMatrix by choosing a writer for the requested barcode format and
 * delegating to it with the same arguments.
 */
package barcode;

import barcode.AztecWriter;
import common.BitMatrix;
import app.barcode.DataMatrixWriter;
import linear.CodabarWriter;
import linear.Code128Writer;
import linear.Code39Writer;
import linear.Code93Writer;
import linear.Ean13Writer;
import linear.Ean8Writer;
import linear.ItfWriter;
import linear.UpcAWriter;
import linear.UpcEWriter;
import pdf417.Pdf417Writer;
import qrcode.QrCodeWriter;

import java.util.Map;

/**
 * This is a factory class which finds the appropriate writer for the
 * BarcodeFormat requested and encodes the barcode with the supplied contents.
 */
public final class MultiFormatWriter implements BarcodeWriter {

  @Override
  public BitMatrix encode(String contents,
                              BarcodeFormat format,
                              int width, 
                              int height,
                              Map<EncodeHint,?> hints) 
      throws EncodeException {
  
    // A new writer is created on every call, so no writer state carries over between encodings.
    BarcodeWriter writer;
    // A null format makes the switch itself throw NullPointerException, and a format without a
    // case below gets IllegalArgumentException.
    switch (format) {
      case EAN_8:
        writer = new Ean8Writer();
        break;
      case EAN_13:
        writer = new Ean13Writer();
        break;
      case UPC_A:
        writer = new UpcAWriter();
        break;
      case UPC_E:
        writer = new UpcEWriter();
        break;
      case CODABAR:
        writer = new CodabarWriter();
        break;
      case CODE_39:
        writer = new Code39Writer();
        break;
      case CODE_93:
        writer = new Code93Writer();
        break;
      case CODE_128:
        writer = new Code128Writer();
        break;
      case ITF:
        writer = new ItfWriter();
        break;
      case PDF_417:
        writer = new Pdf417Writer();
        break;
      case QR_CODE:
        writer = new QrCodeWriter();
        break;
      case DATA_MATRIX:
        writer = new DataMatrixWriter();
        break;
      case AZTEC:
        writer = new AztecWriter();
        break;
      default:
        throw new IllegalArgumentException("No encoder available for format " + format);
    }
    // Width, height and hints pass through untouched, and any EncodeException from the chosen
    // writer reaches the caller.
    return writer.encode(contents, format, width, height, hints);
    
  }

}
