// Stand-in for the platform's log; not the platform's code.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(Throwable t);

    void error(String message, Throwable t);
}
