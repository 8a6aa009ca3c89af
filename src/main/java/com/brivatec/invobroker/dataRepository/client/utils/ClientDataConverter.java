/*
 * Declares static conversions between a GWParams object and a Vector of name-value entries,
 * callable without creating an instance.
 */
package com.brivatec.invobroker.dataRepository.client.utils;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;

import java.util.Vector;

public class ClientDataConverter {

	public static Vector convertGWParamsToNameValues( GWParams aParams ) {

		return null;
	}

	public static GWParams convertNameValuesToGWParams( Vector nameValues ) {

		return null;
	}

}
