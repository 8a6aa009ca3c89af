package com.brivatec.invobroker.gateway.protocol;

/**
 * Signals errors raised while transferring files to or from a remote host
 */
public class FileTransferException extends Exception
{
    private String msg;
        
    /**
     * Default empty constructor
     */
    public FileTransferException()
    {
                super();
    }
    
    /**
     * Message only constructor 
     * @param msg - The detail message
     */
    public FileTransferException(String msg)
    {
                super(msg);
                this.msg = msg;
    }

    /**
     * Message & cause constructor 
     * @param msg - The detail message
     * @param e - The underlying cause for the error signaled by
     * this instance
     */
    public FileTransferException(String msg, Throwable e)
    {
        super(msg);
        this.msg = msg;
        // The cause is kept in the public field detail and not passed to super, so getCause()
        // below returns it. The one-argument constructor leaves detail null.
        detail = e;
    }

     /**
     * Returns the detail message
     * @return The detail message of this <code>FileTransferException</code>
     * object 
     */ 
    public String getMessage()
    {
                // Returns the stored msg, which stays null after the no-argument constructor.
                return msg;
    }

    /**
     * Returns the underlying cause for the error signalled by this instance or null
     * if no underlying cause exists
     * @return - The underlying cause 
     */
    public Throwable getCause()
    {
                return detail;
    }
        
    public Throwable detail;
}
