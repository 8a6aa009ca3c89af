package com.brivatec.mBeans;

/**
 * SolutionMBean
 * Solution MBean interface
 */
public interface SolutionMBean {	
}
