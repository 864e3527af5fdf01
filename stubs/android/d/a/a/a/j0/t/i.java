// Stand-in for the HTTP library's request.
package d.a.a.a.j0.t;

public class i {
    public final String uri;

    public i(String uri) {
        this.uri = uri;
    }
}
