// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.lnswmgr_core.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.dict.Dictionary;

public final class LocalizationUtil {

	private LocalizationUtil() {
	}

	/**
	 * @return the texts of this module in that language, from messages_LANGUAGETAG.properties; empty
	 *     for a language it has no texts in
	 */
	public static Dictionary loadDictionary(LanguageTag languageTag) {
		Map<String, String> texts = new HashMap<>();
		try (InputStream in = LocalizationUtil.class.getResourceAsStream("messages_" + languageTag + ".properties")) {
			if (in != null) {
				Properties properties = new Properties();
				properties.load(in);
				properties.stringPropertyNames().forEach(key -> texts.put(key, properties.getProperty(key)));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Dictionary(texts);
	}
}
