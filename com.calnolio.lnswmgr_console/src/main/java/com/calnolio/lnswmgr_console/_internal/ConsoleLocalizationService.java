/*
 * Provides a language's Dictionary, loading it through LocalizationUtil the first time that tag is
 * requested and returning the cached instance from a plain HashMap afterwards.
 */
package com.calnolio.lnswmgr_console._internal;

import com.calnolio.lnswmgr_core.i18n.LocalizationUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.LocalizationService;
import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.dict.Dictionary;

public class ConsoleLocalizationService implements LocalizationService {

	private Map<LanguageTag, Dictionary> dictionaries = new HashMap<>();

	@Override
	public Dictionary getDictionary(LanguageTag languageTag) {
		return dictionaries.computeIfAbsent(languageTag, LocalizationUtil::loadDictionary);
	}
}
