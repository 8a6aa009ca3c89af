package com.brivatec.invobroker.gateway;

import org.apache.log4j.Logger;

public class TcpStringProcessor {

    public static String getHostNamePart(String aFullTcpString, Logger aLog) throws Exception {
        String hostName;
        if (null == aFullTcpString || "".equals(aFullTcpString)) {
            throw new Exception("The incoming String to parse is NULL/empty:" + aFullTcpString);
        }
        aLog.debug("Parsing String:" + aFullTcpString);
        // let us parse the aHostName element starting at the @ till upto the first occurrence of :
        // that comes after
        int startIndex = aFullTcpString.indexOf("@");
        int endIndex = aFullTcpString.indexOf(":", startIndex);
        hostName = aFullTcpString.substring((startIndex + 1), endIndex);
        aLog.debug("The hostname from the tcpString:" + aFullTcpString + " is:" + hostName);
        return hostName;
    }

    public static String getProtocolPart(String aFullTcpString, Logger aLog) throws Exception {
        String protocol;
        if (null == aFullTcpString || "".equals(aFullTcpString)) {
            throw new Exception("The incoming String to parse is NULL/empty:" + aFullTcpString);
        }
        aLog.debug("Parsing String:" + aFullTcpString);
        // let us parse the aProtocol element starting from 0 index, till upto the first occurrence
        // of :
        int startIndex = 0;
        int endIndex = aFullTcpString.indexOf(":", startIndex);
        protocol = aFullTcpString.substring(startIndex, endIndex);
        aLog.debug("The protocol from the tcpString:" + aFullTcpString + " is:" + protocol);
        return protocol;
    }

    public static int getPortNumberPart(String aFullTcpString, Logger aLog) throws Exception {
        int portNumber;
        String portNumberStr;
        if (null == aFullTcpString || "".equals(aFullTcpString)) {
            throw new Exception("The incoming String to parse is NULL/empty:" + aFullTcpString);
        }
        aLog.debug("Parsing String:" + aFullTcpString);
        // let us parse the portNumber element in two steps....get the last index of the : and
        // parse from
        // there onwards to the next occurrence of /
        int startIndex = aFullTcpString.lastIndexOf(":");
        int endIndex = aFullTcpString.indexOf("/", startIndex);
        portNumberStr = aFullTcpString.substring((startIndex + 1), endIndex);
        aLog.debug("The portNumber String from the tcpString:" + aFullTcpString + " is:" + portNumberStr);
        portNumber = Integer.parseInt(portNumberStr);
        return portNumber;
    }

    public static String getUsernamePart(String aFullTcpString, Logger aLog) throws Exception {
        String username;
        if (null == aFullTcpString || "".equals(aFullTcpString)) {
            throw new Exception("The incoming String to parse is NULL/empty:" + aFullTcpString);
        }
        aLog.debug("Parsing String:" + aFullTcpString);
        // let us parse the aUsername element starting at the index of the first occurrence of //
        // till
        // the
        // next occurrence of :
        int startIndex = aFullTcpString.indexOf("//");
        int endIndex = aFullTcpString.indexOf(":", startIndex);
        username = aFullTcpString.substring((startIndex + 2), endIndex);
        aLog.debug("The username from the tcpString:" + aFullTcpString + " is:" + username);
        return username;
    }

    public static String getPasswordPart(String aFullTcpString, Logger aLog) throws Exception {
        String password;
        if (null == aFullTcpString || "".equals(aFullTcpString)) {
            throw new Exception("The incoming String to parse is NULL/empty:" + aFullTcpString);
        }
        aLog.debug("Parsing String:" + aFullTcpString);
        // let us parse the password element starting at the index of the first occurrence of :
        // from
        // the 6th character, and ending at the occurrence of @
        int startIndex = aFullTcpString.indexOf(":", 5);
        int endIndex = aFullTcpString.indexOf("@");
        password = aFullTcpString.substring(startIndex + 1, endIndex);
        aLog.debug("The password from the tcpString:" + aFullTcpString + " was parsed");
        return password;
    }

    public static String getDirectoryPart(String aFullTcpString, Logger aLog) throws Exception {
        String tcpDirectory;
        if (null == aFullTcpString || "".equals(aFullTcpString)) {
            throw new Exception("The incoming String to parse is NULL/empty:" + aFullTcpString);
        }
        aLog.debug("Parsing String:" + aFullTcpString);
        // let us parse the directory element starting after the first occurrence of / at or
        // beyond index 7 and going to the end of the URI
        int startIndex = aFullTcpString.indexOf("/",7);
        tcpDirectory = aFullTcpString.substring((startIndex + 1));
        aLog.debug("The tcp directory from the tcpString:" + aFullTcpString + " is:" + tcpDirectory);
        return tcpDirectory;
    }
}
