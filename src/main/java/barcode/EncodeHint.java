package barcode;

/**
 * These are a set of hints that you may pass to Writers to specify their
 * behavior.
 */
public enum EncodeHint {

	/**
	* Specifies what degree of error correction to use.
	*/
	ERROR_CORRECTION,

	/**
	* Specifies what character encoding to use where applicable.
	*/
	CHARACTER_SET,

	/**
	* Specifies the shape to use for Data Matrix codes.
	*/
	DATA_MATRIX_SHAPE,

	/**
	 * These constants are deprecated but kept. Removing or reordering any constant changes the
	 * ordinal() of the ones after it.
	 */
	@Deprecated
	MIN_SIZE,

	@Deprecated
	MAX_SIZE,

	/**
	* Specifies margin to use when generating the barcode.
	*/
	MARGIN,

	/*
	* Specifies whether to use compact mode for PDF417.
	*/
	PDF417_COMPACT,

	/*
	* Specifies what compaction mode to use for PDF417.
	*/
	PDF417_COMPACTION,

	/*
	* Specifies the dimensions to use for PDF417.
	*/
	PDF417_DIMENSIONS,

	/**
	* Specifies the required number of layers for an Aztec code.
	*/
	AZTEC_LAYERS,

	/**
	* Specifies the exact version of QR code to be encoded.
	*/
	QR_VERSION
}
