/*
 * Turns a URI into a new connector by matching its scheme, ignoring case, with the extra type
 * string consulted only for http URIs. If nothing matches, the result is null, so callers must
 * check it before opening a connection. The one-argument overload passes an empty type, so an http
 * URI given there always yields null.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import java.net.URI;

/**
 * This class is used to create appropriate connectors using the URI scheme
 */
public class ConnectorFactory
{
	
	private static final String FTP_SCHEME = "ftp";
	private static final String SFTP_SCHEME = "sftp";
	private static final String LDAP_SCHEME = "ldap";
	private static final String FILE_SCHEME = "file";
	private static final String JDBC_SCHEME = "jdbc";
	private static final String HTTP_SCHEME = "http";
	private static final String LFTP_SCHEME = "lftp";
	//NW-IF
	private static final String ALARM_IRP_TYPE = "alarmirp";
	private static final String NOTIF_IRP_TYPE = "notificationirp";
	//Netflow connector
	private static final String NETFLOW_SCHEME = "netflow";
	//Concert connector
	private static final String CONCERT_SCHEME = "rmi";
	//Mail connector
	private static final String MAIL_SCHEME = "mail";

	public static ConnectorIF getConnector(URI uri, String type)
	{
		// A relative URI has a null scheme; equalsIgnoreCase(null) is false, so every branch is
		// skipped and null is returned.
		String uriScheme = uri.getScheme();
		ConnectorIF cm = null;
		if (FTP_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new FtpConnector(uri);
		} else if (SFTP_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new SftpConnector(uri);
		} else if (LDAP_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new LdapConnector(uri);
		} else if (FILE_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new FileConnector(uri);
		} else if (JDBC_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new JdbcConnector(uri);
		} else if (HTTP_SCHEME.equalsIgnoreCase(uriScheme)) {
			// For example, scheme "HTTP" with type "AlarmIRP" gives an AlarmIrpConnector; any
			// other type leaves cm null.
			if(ALARM_IRP_TYPE.equalsIgnoreCase(type)) {
				cm = new AlarmIrpConnector(uri);
			}
			else if(NOTIF_IRP_TYPE.equalsIgnoreCase(type)) {
				cm = new NotifIrpConnector(uri);
			}
		} else if (LFTP_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new LftpConnector(uri);
		} else if (MAIL_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new MailConnector(uri);
		} else if (NETFLOW_SCHEME.equalsIgnoreCase(uriScheme)) {
			cm = new NetFlowConnector(uri);
		}
		else if (CONCERT_SCHEME.equalsIgnoreCase(uriScheme))
		{
			cm = new ConcertConnector(uri);	
		}
		
		return cm;
	}
	
	public static ConnectorIF getConnector(URI uri)
	{
		// The empty type matches neither IRP constant.
		return getConnector(uri, "");
	}

}
