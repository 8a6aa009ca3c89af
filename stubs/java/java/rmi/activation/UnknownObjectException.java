/*
 * Stand-in for the java.rmi.activation API (see Activatable): thrown for an id that is not
 * registered.
 */
package java.rmi.activation;

public class UnknownObjectException extends ActivationException {
    private static final long serialVersionUID = 1L;

    public UnknownObjectException(String message) {
        super(message);
    }
}
