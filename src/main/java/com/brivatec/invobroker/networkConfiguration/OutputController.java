package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.controller.Controller;

/**
 * The topology agents' output controller: the network configuration database is their output and
 * the integration controllers write it, so there is nothing more to process or notify here.
 */
public class OutputController extends Controller
{

    // not used by this controller
    @Override
    protected void runProcess() {}

    // the integration controller has already written the database
    @Override
    public void newOutputDataAvaliable(){}

}
