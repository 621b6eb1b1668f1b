package melmevan.constant;

import melmevan.util.ByteArray;

public interface IADR {
	/**
	 * The columns of a LECADR line, in the order of the command fields and of the reply fields.
	 */
	public final static String[] BLOC_LECADR = { "Mode", "DateReference", "NumSerieCarteVitale", "NirAssu",
			"CleNirAssu", "Regime", "Caisse", "Centre", "NirBene", "CleNirBene", "DateCertNirBene", "DateNaisBene",
			"RangNais" };

	/**
	 * Trace lines of an ADR reply, skipped by SSVUtil.conversionTrace.
	 */
	public final static ByteArray ADRTRACE = new ByteArray("ADRTRACE|");
}
