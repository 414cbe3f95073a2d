/*
 * Reads and writes the performance analyzer's enabled flag and interval as user-independent
 * EssbaseProperties entries, with limits and defaults taken from the JSON resource hpa.json. store
 * first checks the interval against the resource's min and max, then writes the two properties in
 * two separate transactions. get reads both properties and puts the resource default in place of
 * any empty value before parsing. getDefaultSettings returns the parsed resource itself, with
 * failures wrapped as EssDBException.
 */
package oracle.essbase.platform.config.hpa;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

import oracle.essbase.platform.db.EssbaseProperties;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.PlatformLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.apache.commons.lang.StringUtils;

public class HPAConfig {
	/**
	 * Class.getResourceAsStream resolves this name relative to the class's package, so the file
	 * must sit beside HPAConfig on the classpath.
	 */
	private static final String JSON_FILE = "hpa.json";
	private static PlatformLogger LOG = CommonLogger.createLogger(HPAConfig.class);

	public static void store(HPA hpa) throws EssDBException, PlatformSecurityException {
		validate(hpa);
		EssbaseProperties.setBoolean(null, HPAEnum.ENABLED.getValue(), hpa.isEnabled());
		EssbaseProperties.setLong(null, HPAEnum.INTERVAL.getValue(), hpa.getInterval());
	}

	public static HPA get() throws EssDBException, PlatformSecurityException {
		HPA hpa = new HPA();
		String enabledStr = EssbaseProperties.get(null, HPAEnum.ENABLED.getValue());
		String intervalStr = EssbaseProperties.get(null, HPAEnum.INTERVAL.getValue());
		String enabled;
		String interval;
		try {
			// getDefaults parses the JSON again on each call, and only when the stored value is
			// empty.
			enabled = StringUtils.isEmpty(enabledStr) ? getDefaults().getEnabled().getDefault() : enabledStr;
			interval = StringUtils.isEmpty(intervalStr) ? getDefaults().getInterval().getDefault() : intervalStr;
		} catch (Exception e) {
			LOG.error(e);
			throw new EssDBException(e);
		}
		// Boolean.valueOf gives true only for "true" in any letter case; any other text becomes
		// false.
		hpa.setEnabled(Boolean.valueOf(enabled));
		// A non-numeric stored interval throws NumberFormatException here, outside the try, so it
		// is not wrapped in EssDBException.
		hpa.setInterval(Long.valueOf(interval));
		return hpa;
	}

	private static HPAValidation getDefaults() throws Exception {
		InputStream configuration = HPAConfig.class.getResourceAsStream(HPAConfig.JSON_FILE);
		ObjectMapper oMapper = new ObjectMapper();
		try {
			return oMapper.readValue(configuration, HPAValidation.class);
		} catch (Exception e1) {
			throw e1;
		}
	}

	private static void validate(HPA hpa) throws EssDBException {
		InputStream configuration = HPAConfig.class.getResourceAsStream(HPAConfig.JSON_FILE);
		ObjectMapper oMapper = new ObjectMapper();
		try {
			HPAValidation hpaValidation = oMapper.readValue(configuration, HPAValidation.class);
			// Both bounds are inclusive: with min 5 and max 60, intervals 5 and 60 pass and 61 is
			// rejected.
			if (hpa.getInterval() < hpaValidation.getInterval().getMin()
					|| hpa.getInterval() > hpaValidation.getInterval().getMax()) {
				throw new EssDBException(LOG.getFormattedMessage("HPA_PROP_VALIDATION",
						new String[] { HPAEnum.INTERVAL.getValue(), String.valueOf(hpaValidation.getInterval().getMin()),
								String.valueOf(hpaValidation.getInterval().getMax()) }));
			}
		} catch (Exception e) {
			LOG.error(e);
			// The range EssDBException is rethrown as is, so its formatted message reaches the
			// caller; parse and read errors are wrapped.
			throw e instanceof EssDBException ? (EssDBException) e : new EssDBException(e);
		}
	}

	public static HPAValidation getDefaultSettings() throws EssDBException, PlatformSecurityException {
		try {
			return getDefaults();
		} catch (Exception ex) {
			LOG.error(ex);
			throw ex instanceof EssDBException ? (EssDBException) ex : new EssDBException(ex);
		}
	}
}
