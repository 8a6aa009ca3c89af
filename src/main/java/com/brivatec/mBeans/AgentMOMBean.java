/*
 * Management interface implemented by AgentMO: read-only state and operational status, read-write
 * controllers, log level, type, additional info and domain, plus start, stop, enable, disable and
 * audit operations.
 */
package com.brivatec.mBeans;

public interface AgentMOMBean {
    public String getState();
    public String getOperationalStatus();

    public String getControllers();
    public void   setControllers(String ctrls);
    
    public String getLogLevel();
    public void   setLogLevel(String logLevel);

    public String getType();
    public void   setType(String type);

    public String getAdditionalInfo();
    public void   setAdditionalInfo(String additionalInfo);

    public String getDomain();
    public void   setDomain(String domain);

    public String start();
    public void   stop();

    public void   enable();
    public void   disable();
    public void   audit();
}
