package com.brivatec.invobroker.activationRegistry.utils;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;

/**
 * 
 * Location Url Generator. Is used to generate location url's for registering the gateway on
 * the ldap server. 
 * 
 */
public class LocationUrlGenerator
{
    private static final String URL_PREFIX = "ldap://";
    private static final String URL_DIVIDER_1 = ":";
    private static final String URL_DIVIDER_2 = "/";
    /**
     * Generate the LdapUrl, and return it.
     * @param aGatewayId the gatewayId.
     * @return String the ldapUrl.
     */
    public static String generateGatewayUrl(String aGatewayId)
    {
     String server = ConfigurationManager.getConfigFileValue("SERVERNAME");
     String port = ConfigurationManager.getConfigFileValue("SERVERPORT");
     String  gatewayName = ClientNameGenerator.generateGatewayName(aGatewayId);
     
     return URL_PREFIX + server + URL_DIVIDER_1 + port + URL_DIVIDER_2 + gatewayName;
    }

    public static String generateGatewayIdFromUrl(String aGatewayUrl)
    {
     // Takes the text between the first '=' and the first ','. For example, "cn=gw1,ou=x" gives
     // "gw1". If there is no ',', or the ',' comes before the '=', substring throws
     // StringIndexOutOfBoundsException.
     int idx1 = aGatewayUrl.indexOf("=");
     int idx2 = aGatewayUrl.indexOf(",");
     return aGatewayUrl.substring(idx1 + 1, idx2);
    }

}
