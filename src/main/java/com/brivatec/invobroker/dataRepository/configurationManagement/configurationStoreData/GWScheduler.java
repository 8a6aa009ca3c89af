package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

// placeholder class with no scheduling behaviour
public class GWScheduler {
	/**
	 * Package-private, so only classes in this package can create one.
	 */
	GWScheduler() {
	}
}
