/*
 * Checked exception for a bad parameter, built from either a message or a wrapped exception.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception;

public class BadParameterException extends Exception
{
   public BadParameterException(String aMessage) {
      super(aMessage);
   } 

   /**
    * Keeps the given exception as the cause.
    */
   public BadParameterException(Exception anException) {
      super(anException);
   } 

}
