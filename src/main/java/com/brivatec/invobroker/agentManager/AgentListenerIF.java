/*
 * Empty class with only a package-private no-argument constructor.
 */
package com.brivatec.invobroker.agentManager;

public class AgentListenerIF {

    AgentListenerIF() {
    }
}
