// Stand-in for the HTTP library's response header, under the obfuscated name the app calls.
package d.a.a.a;

public class e {
    public final String name;
    public final String value;

    public e(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
