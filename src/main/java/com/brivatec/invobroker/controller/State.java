package com.brivatec.invobroker.controller;

/**
 * The states a controller can be in, from added to config through upgrading.
 */
public enum State {
  
  /* DOWN means the controller has been added to Broker's config but not
   * bootstrapped yet
   */
  DOWN, 
  
  /* Alive and running  */
  UP, 
  
  BUSY, 
  
  /* Used when setting state to disable the controller */
  DISABLED, 
  
  /* Used when controllers are being upgraded */
  UPGRADING;
    
}
