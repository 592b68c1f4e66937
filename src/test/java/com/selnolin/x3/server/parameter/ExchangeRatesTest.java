/*
 * Writes one EURO to DOLLAR rate of 1.25 as JSON into the folder that CloudStandins.start returns,
 * reloads the parameters with init, and expects exactly that one rate back.
 */
package com.selnolin.x3.server.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.testsupport.CloudStandins;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables.Currency;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The exchange rates read from the feed stand-in when the parameters are loaded (as at the login),
 * listed for Options > Exchange rates and stored in CURRENCY_CONVERSION.
 */
class ExchangeRatesTest {

	@Test
	void feedRatesAreListedAndStored() throws Exception {
		File store = CloudStandins.start();
		// The file has to be in place before init, because init is where the rates are read.
		Files.writeString(new File(store, "rates.json").toPath(), "[{\"from\": \"EURO\", \"to\": \"DOLLAR\", \"rate\": 1.25}]");
		ParameterService parameters = SelnolinApplication.getParametersService();
		parameters.init();
		assertEquals(1, parameters.getExchangeRates().size());
		// 1.25 is exact as a float, so the comparison needs no tolerance.
		assertEquals(1.25f, parameters.getConversion(Currency.EURO, Currency.DOLLAR));
	}
}
