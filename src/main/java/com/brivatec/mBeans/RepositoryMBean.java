/*
 * Empty standard MBean interface, so Repository publishes no attributes or operations.
 */
package com.brivatec.mBeans;

public interface RepositoryMBean {

}
