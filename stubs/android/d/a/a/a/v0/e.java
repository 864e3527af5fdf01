// Stand-in for the HTTP library's request context: d(name) gives an attribute of the request.
package d.a.a.a.v0;

public interface e {
    Object d(String name);
}
