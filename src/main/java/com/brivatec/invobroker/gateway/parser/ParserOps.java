/*
 * Declares what a parser component offers: setup from a gateway, links to protocol and mapper
 * components, parsing with or without a schema, a liveness check, configuration refresh and
 * shutdown.
 */
package com.brivatec.invobroker.gateway.parser;

import com.brivatec.invobroker.gateway.Gateway;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.exception.IGMParserException;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

/**
 * Ops interdface 
 */
public interface ParserOps {
	public void init(Gateway theGateway) throws InvobrokerGatewayException;
	/**
	 * Failures surface as IGMParserException, which InvalidXMLException extends, so callers can
	 * catch either.
	 */
	public void validateAndParse(String xmlSource, String xmlSchema) throws IGMParserException;	
	public void parse(Object xmlSource);
	public void parse(Object xmlSource, String xmlSchema);
	public void setProtocolRef(ProtocolOps protocol);
	public void setMapperRef(MapperOps mapper);
	public void ping() throws Exception;
	public void shutdown();
	public void refreshConfiguration() throws InvobrokerGatewayException;
}
