/*
 * Supplies a fixed US English locale setup: one translation service, built with each manager,
 * answers every request, whatever UI language override or fallback language is asked for. That
 * service uses the US collator, the en_US language tag and an English data format context loaded
 * from the dictionary for that tag. Numbers use comma grouping, dot decimals and a minus sign.
 */
package com.calnolio.lnswmgr_console._internal;

import java.text.Collator;
import java.util.Locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManagerService;
import ln.base_locale.BaseTranslationService;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class USEnglishBaseLocaleManagerService implements BaseLocaleManagerService {
	private final BaseTranslationService translationService = new BaseTranslationService() {

		@Override
		public Collator getCollator() {
			return Collator.getInstance(Locale.US);
		}

		@Override
		public LanguageTag getLanguageTag() {
			return LanguageTag.en_US;
		}

		@Override
		public DataFormatContext getDataFormatContext() {
			return dataFormatContext;
		}
		// This is initialised while the anonymous service is constructed, so getDataFormatContext
		// returns it from the first call; getLanguageTag returns a constant, so calling it here
		// already yields en_US.
		private final DataFormatContext dataFormatContext = DefaultDataFormatContext.EN(
				DefaultDataFormatContext.loadDictionary(getLanguageTag()));
	};

	@Override
	public BaseTranslationService getUITranslationService() {
		return translationService;
	}

	@Override
	public BaseTranslationService getUITranslationService(String uiLangOverride) {
		return translationService;
	}

	@Override
	public BaseTranslationService getFallbackTranslationService(LanguageTag languageTag) {
		return translationService;
	}

	@Override
	public DataFormatContext getDataFormatContext() {
		// Delegates to the single service, so the manager and its service hand out the same
		// context object.
		return translationService.getDataFormatContext();
	}

	@Override
	public UINumberFormat getUINumberFormat() {
		return UINumberFormat.COMMA_GROUPING_SEPARATOR_WITH_DOT_DECIMAL_SEPARATOR;
	}

	@Override
	public UINegativeNumberFormat getUINegativeNumberFormat() {
		return UINegativeNumberFormat.MINUS_SIGN;
	}

	@Override
	public Text getUserDataLanguage() {
		return Text.NIL;
	}

}
