package com.brivatec.invobroker.pm.samsung;

import com.brivatec.invobroker.controller.Controller;

/**
 * Fills the agent's output slot. It does no processing and sends no notifications.
 */
public class OutputController extends Controller 
{
   
    // not used by this controller
    @Override
    protected void runProcess() {}
    
    // nothing to notify for this controller
    @Override
    public void newOutputDataAvaliable(){}

}
