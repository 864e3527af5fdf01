// Stand-in for the HTTP library's exception for a server that gave no response.
package d.a.a.a;

import java.io.IOException;

public class z extends IOException {
    public z(String message) {
        super(message);
    }
}
