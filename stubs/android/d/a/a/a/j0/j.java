// Stand-in for the HTTP library's retry-handler interface.
package d.a.a.a.j0;

import java.io.IOException;

public interface j {
    boolean a(IOException exception, int executionCount, d.a.a.a.v0.e context);
}
